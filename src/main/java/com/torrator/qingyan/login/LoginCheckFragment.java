/*
 * Shows the SMS code entry page. It takes the phone number from the sticky check_page_enter event,
 * posts check_phone_code when all code boxes are filled, and posts get_phone_code when resend is
 * tapped. A 60-second CountDownTimer blocks resending, and its running state is mirrored in
 * mTimering and in the global AppConfig fields. The subscription lasts from onResume to onPause;
 * hiding the fragment does not pause it, so it keeps receiving events while hidden and the
 * activity is resumed.
 */
package com.torrator.qingyan.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torrator.qingyan.R;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.ToastUtils;
import app.util.WindowUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logging.Logger2;
import org.greenrobot.eventbus.ThreadMode;

public class LoginCheckFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private String mPhoneNum;
    private TextView mTips;
    private EditText mCodeEdit;
    private TextView mCodeResend;
    private CodeInputView2 mCodeInputView;
    private ImageView mIvBack;
    private View mRootView;
    /**
     * True while the countdown runs. A repeated check_page_enter for the same number keeps the
     * current timer, and an error re-enables resend only once the timer has ended.
     */
    private boolean mTimering = false;
    CountDownTimer mCountTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_login_check, container, false);
        mIvBack = mRootView.findViewById(R.id.iv_login_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                EventBus.getDefault().post(new LoginEvent("backto_login_page"));
            }
        });
        mTips = mRootView.findViewById(R.id.tv_login_code_tip);
        mCodeEdit = mRootView.findViewById(R.id.et_login_code);
        mCodeResend =  mRootView.findViewById(R.id.tv_login_code_resend);
        mCodeInputView =mRootView.findViewById(R.id.ev_code_input_view);
        mCodeInputView.setOnCompleteListener(new CodeInputView2.Listener() {
            @Override
            public void onComplete(String content) {
                if(TextUtils.isEmpty(content)){
                    return;
                }
                // Sends the completed code with the number from the last check_page_enter; empty
                // content is dropped.
                EventBus.getDefault().post(new LoginEvent("check_phone_code",mPhoneNum, content));
            }
        });

        mCodeResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown restarts at once, before the result of the resend is known.
                EventBus.getDefault().post(new LoginEvent("get_phone_code",mPhoneNum));
                Map<String, String> kv = new HashMap<>();
                kv.put("ct", "re_get_code");
                kv.put("pds", "短信验证码");
                Analytics.getInstance().trackClickWithParams("denglu", kv);
                startCountDown();
                ToastUtils.showToastOnMain( mRootView.getContext(),"已重新发送");
            }
        });

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        mCodeInputView.setFocus(true);
        return mRootView;
    }

    /**
     * Inserts a space after the 3rd and 7th characters: "13812345678" becomes "138 12345678" and
     * then "138 1234 5678". The input needs at least 7 characters, or the second insert throws
     * StringIndexOutOfBoundsException.
     */
    public String formatPhoneNum(String phoneNum){
        StringBuffer stringBuffer=new StringBuffer(phoneNum);
        stringBuffer.insert(3," ");
        stringBuffer.insert(8," ");
        return stringBuffer.toString();
    }
    public final void hideKeyboard(){
        WindowUtils.hideKeyboard(mRootView.getContext(),getActivity());
        if (getActivity().getCurrentFocus() != null) {
            // 清除当前的焦点
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    public void clearCodeInput(){
        mCodeInputView.clearCode();
    }

    /**
     * Cancels any previous timer first so only one countdown drives the label. The timer ticks
     * every second for 60 s, and (millis + 999) / 1000 rounds up, so 59400 ms left shows "60s" and
     * 58999 ms shows "59s". onFinish clears the local and global flags and makes resend clickable
     * again.
     */
    public void startCountDown(){
        mCodeResend.setClickable(false);
        if (mCountTimer != null) {
            mCountTimer.cancel();
            mCountTimer = null;
        }
        mTimering=true;

        AppConfig.getInstance().isCodeCountingDown = true;
        AppConfig.getInstance().countingDownPhone = mPhoneNum;

        mCodeResend.setText("60s后重新发送");
        mCodeResend.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.phone_code_tip));
        mCountTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCodeResend.setText((millisUntilFinished + 999) / 1000 + "s后重新发送");
            }

            @Override
            public void onFinish() {
                mTimering = false;
                AppConfig.getInstance().isCodeCountingDown = false;
                AppConfig.getInstance().countingDownPhone = null;

                mCodeResend.setText("重新发送验证码");
                mCodeResend.setClickable(true);
                mCodeResend.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.phone_code_resend));
            }
        }.start();
    }

    /**
     * Sticky, so the number posted by enterCheckPage arrives even if this fragment registered
     * after the post; the event is then removed so it is not replayed on the next resume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        String action = event.getAction();
        if (TextUtils.isEmpty(action)) return;
        if (action.equals("check_page_enter")) { //进入验证码页面
            Logger2.log("get phone code event");
            EventBus.getDefault().removeStickyEvent(event);
            String phoneNum = event.getPhoneNum();
            mCodeInputView.setFocus(true);
            // If the number is unchanged and the timer is still running, the current countdown and
            // label are kept instead of restarting at 60 s.
            if(!TextUtils.isEmpty(mPhoneNum)&& mPhoneNum.equals(phoneNum)
            && mTimering){
                return;
            }
            mPhoneNum = phoneNum;
            mTips.setText("短信验证码已发至 " + formatPhoneNum(phoneNum));

            startCountDown();
        } else if (action.equals("check_phone_code_error")) {
            Map<String, String> kv = new HashMap<>();
            kv.put("ct", "error_code");
            kv.put("pds", "短信验证码");
            Analytics.getInstance().trackPageView("denglu", kv);
            mCodeInputView.showError();
            hideKeyboard();
            mCodeInputView.clearCode();
            if(!mTimering){
                mCodeResend.setText("重新发送验证码");
                mCodeResend.setClickable(true);
                mCodeResend.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.phone_code_resend));
            }
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        EventBus.getDefault().register(this);
        super.onResume();
    }
}
