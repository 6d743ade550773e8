/*
 * Lets the user edit their nickname. The field is prefilled with the stored name, and the confirm
 * button is enabled only while the text is non-empty and differs from that name. Confirming posts
 * the trimmed text to the server behind a loading dialog. On success the name is saved to
 * AppConfig and the activity finishes with RESULT_OK; on failure a toast is shown and the screen
 * stays open. onCreate must call initView before initData, because initData uses the views that
 * initView looks up.
 */
package com.torrator.qingyan.setting;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.ToastUtils;
import app.util.WindowUtils;

import app.dialog.LoadingDialogManager;
import org.json.JSONObject;

public class NickNameModifyActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIvModifyBack;
    private ImageView mIvModifyDel;
    private EditText mEtModifyName;
    private TextView mTvModifyOk;

    private void initData() {
        WindowUtils.setStatusBarColor(this, R.color.background_gray);
        // Starts disabled because the prefilled text equals the stored name; the watcher below is
        // added after setText, so it does not run for the prefill.
        mTvModifyOk.setEnabled(false);
        mEtModifyName.setText(AppConfig.getInstance().getNickName());
        // Puts the cursor after the last character, so a stored name "abc" gives selection index
        // 3.
        mEtModifyName.setSelection(mEtModifyName.getText().toString().length());
        // Focus the input and bring up the keyboard once the view is laid out
        mEtModifyName.postDelayed(() -> {
            mEtModifyName.setFocusableInTouchMode(true);
            mEtModifyName.requestFocus();
            WindowUtils.toggleKeyboard(this);
        }, 100);
        mEtModifyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Three cases. Empty text disables confirm and hides the delete icon. Text equal
                // to the stored name disables confirm and leaves the icon as it was. Any other
                // text enables confirm and shows the icon.
                if (editable!=null && editable.toString().length() > 0) {
                    if(AppConfig.getInstance().getNickName().equals(editable.toString())){
                        mTvModifyOk.setTextColor(Color.parseColor("#802454FF"));
                        mTvModifyOk.setEnabled(false);
                    }else{
                        mTvModifyOk.setTextColor(Color.parseColor("#2454FF"));
                        mTvModifyOk.setEnabled(true);

                        mIvModifyDel.setVisibility(View.VISIBLE);
                    }
                } else {
                    mTvModifyOk.setTextColor(Color.parseColor("#802454FF"));
                    mTvModifyOk.setEnabled(false);
                    mIvModifyDel.setVisibility(View.GONE);
                }
            }
        });
        mIvModifyDel.setOnClickListener(this);
        mIvModifyBack.setOnClickListener(this);
        mTvModifyOk.setOnClickListener(this);
    }

    private void initView() {
        mIvModifyBack = findViewById(R.id.iv_modify_back);
        mTvModifyOk = findViewById(R.id.tv_modify_ok);
        mEtModifyName = findViewById(R.id.et_modify_name);
        mIvModifyDel = findViewById(R.id.iv_modify_del);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickename_modify);
        initView();
        initData();
        Analytics.getInstance().trackPageEnter("gerenye","nickname_page");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by id among the three views registered in initData.
        if(v.getId() == R.id.iv_modify_del){
            // Clearing the field makes the watcher see empty text, which disables confirm and
            // hides this icon.
            this.mEtModifyName.setText("");
        } else if(v.getId() == R.id.iv_modify_back){
            finish();
            Analytics.getInstance().trackClick("gerenye","nickname_page_back");
        } else if(v.getId() == R.id.tv_modify_ok){
            Analytics.getInstance().trackClick("gerenye","nickname_page_done");
            String inputName = mEtModifyName.getText().toString();
            // Only whitespace-only input such as "  " is rejected here with a toast. The watcher
            // keeps confirm disabled for empty text, so empty input does not normally reach this
            // branch.
            if(!TextUtils.isEmpty(inputName) && inputName.trim().length()==0) {
                Analytics.getInstance().trackPageEnter("gerenye","empty_nickname_toast");
                ToastUtils.showToastOnMain(this, "没有输入昵称，请重新填写");
            }else {
                upDateNickName();
            }
        }
    }

    public void upDateNickName() {
        // The dialog stays up until one of the callback branches dismisses it.
        LoadingDialogManager.getInstance().showWithMessage(getFragmentManager(), "审核中...");
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the exception is swallowed and the request is still sent with
            // whatever the object holds.
            jsonObject.put("nickname", this.mEtModifyName.getText().toString().trim());
        } catch (Exception ignored) {
        }
        AMServer.upDateNickName(jsonObject, new AMRetrofitCallback<Object>() {
            @Override
            public void failed(int code, String message) {
                LoadingDialogManager.getInstance().dismiss();
                Analytics.getInstance().trackPageEnter("gerenye","audit_fail_toast");
                // Code 40001 shows the server's own message; every other failure code gets a fixed
                // retry toast.
                if(code == 40001) {
                    ToastUtils.showToastOnMain(NickNameModifyActivity.this, message);
                } else {
                    ToastUtils.showToastOnMain(NickNameModifyActivity.this, "昵称修改失败，请重新尝试");
                }
            }

            @Override
            public void success(Object result) {
                LoadingDialogManager.getInstance().dismiss();
                setResult(Activity.RESULT_OK);
                finish();
                // The field is read and trimmed the same way as the request body, so the stored
                // name matches what was sent.
                AppConfig.getInstance().setNickName(mEtModifyName.getText().toString().trim());
            }
        });
    }
}
