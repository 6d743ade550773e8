/*
 * Shows the privacy consent dialog and turns two key phrases of its text into blue, un-underlined
 * links that open the agreement and privacy pages in PrivacyWebViewActivity. For the Samsung
 * pre-install channel, checked in onViewCreated, it uses alternate text, a 300dp scroll area and
 * bundled asset pages instead of the configured URLs. Declining clears the agreed flag and exits
 * the app. Agreeing records the time and the flag in AppConfig, then notifies the optional
 * listener.
 */
package com.torrator.qingyan.setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torrator.qingyan.AMApplication;
import com.torrator.qingyan.PrivacyWebViewActivity;
import com.torrator.qingyan.R;

import app.util.AppConfig;
import app.home.ChannelUtils;
import app.home.ScreenUtils;

public class PrivacyDialog extends DialogFragment {

    private String TAG = "PrivacyDialog";

    private View mRootView;

    /**
     * Set in onViewCreated before any span is built; the click spans read it later, when tapped.
     */
    private boolean isSamsungPreInstallChannel=false;

    /**
     * Both methods run from the button handlers before the dialog is dismissed.
     */
    public interface OnClickListener {
        void onEnter();

        void onExit();
    }

    /**
     * Set only by the one-argument constructor. With the no-argument one it stays null, and the
     * buttons skip it.
     */
    private OnClickListener mOnClickListener;

    public PrivacyDialog() {
    }

    public PrivacyDialog(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView=inflater.inflate(R.layout.fragment_privacy,container,false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isSamsungPreInstallChannel= ChannelUtils.isSamsungPre(getContext());
        TextView privacyTips = mRootView.findViewById(R.id.tv_privacy_tips);
        ScrollView scrollView=mRootView.findViewById(R.id.scrollview_privacy);
        // Fixes the scroll area height at 300dp, converted to pixels by ScreenUtils.
        if(isSamsungPreInstallChannel){
            ViewGroup.LayoutParams layoutParams= scrollView.getLayoutParams();
            int targetHeight= ScreenUtils.dp2px(getContext(), 300);
            layoutParams.height=targetHeight;
            scrollView.setLayoutParams(layoutParams);
        }

        String text = getResources().getString(R.string.privacy_tips);
         if(isSamsungPreInstallChannel){
            text =getString(R.string.privacy_tips_samsung);
        }
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // indexOf finds only the first occurrence of each key. Both keys must be present in the
        // chosen text: a missing one gives -1, and setSpan rejects a negative start.
        int keyPosition1 = text.indexOf(key1);
        int keyPosition2 = text.indexOf(key2);

        Spannable spannable = new SpannableString(text);
        // The color spans and the click spans cover the same ranges; for key1 found at 10 with
        // length 4, both cover characters 10 to 13.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue, null)), keyPosition1, keyPosition1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue, null)), keyPosition2, keyPosition2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String urlTerm = getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_url);
                if(isSamsungPreInstallChannel){
                    urlTerm ="file:///android_asset/zhiqiAgreement.html";
                }
                Intent intent = new Intent(mRootView.getContext(), PrivacyWebViewActivity.class);
                intent.putExtra("url", urlTerm);
                intent.putExtra("title", getResources().getString(com.torrator.qingyan.core.widget.R.string.agreement_title));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline; the text color still comes from the
                // ForegroundColorSpan set earlier.
                ds.setUnderlineText(false);
            }
        }, keyPosition1, keyPosition1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String urlPrivacy = getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_url);
                if(isSamsungPreInstallChannel){
                    urlPrivacy ="file:///android_asset/zhiqiPrivacy.html";
                }
                Intent intent = new Intent(mRootView.getContext(), PrivacyWebViewActivity.class);
                intent.putExtra("url", urlPrivacy);
                intent.putExtra("title", getResources().getString(com.torrator.qingyan.core.widget.R.string.privacy_title));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, keyPosition2, keyPosition2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        privacyTips.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTips.setText(spannable);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Clears the window's default background, then sets the dialog width to 80% of the display
        // width, so a 1080-pixel-wide screen gives 864.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.width = (int) (metrics.widthPixels * 0.80);
        getDialog().getWindow().setAttributes(p);

        TextView btnExit = mRootView.findViewById(R.id.btn_exit);
        TextView btnEnter = mRootView.findViewById(R.id.btn_enter);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit order: notify the listener, dismiss, store not-agreed, then exit the whole
                // app.
                if (mOnClickListener !=null){
                    mOnClickListener.onExit();
                }
                getDialog().dismiss();
                AppConfig.getInstance().setPrivacyAgreed(getContext(),false);
                AMApplication.getInstance().exitApp();
            }
        });

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same timestamp goes into both the agree time and the last agree time, before
                // the agreed flag is set and onPrivacyAgreed runs.
                long curTime = System.currentTimeMillis();
                AppConfig.getInstance().setPrivacyAgreeTime(curTime);
                AppConfig.getInstance().setLastPrivacyAgreeTime(curTime);
                AppConfig.getInstance().setPrivacyAgreed(getContext(),true);
                // Uses the dialog's context, which is read here before the dismiss below.
                AppConfig.getInstance().onPrivacyAgreed(getDialog().getContext());
                if (mOnClickListener !=null){
                    mOnClickListener.onEnter();
                }
                getDialog().dismiss();
            }
        });
    }

}
