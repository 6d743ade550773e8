/*
 * Lets the user rename a timbre. The item arrives as a Parcelable extra under PARAM_TIMBRE_ITEM,
 * and the input field gets focus with the soft keyboard requested. Confirming sends the new title
 * with the item's model voice id through the shared online data source. On success the activity
 * sets RESULT_OK and closes; on failure it logs and shows a retry toast. The close icon, cancel,
 * the placeholder area and the back gesture all route through finishActivity, which hides the
 * keyboard first. The finish override adds a slide-down transition to every close.
 */
package com.torrator.qingyan.setting.timbre;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.OnlineTimbreDataSource;
import com.torrator.qingyan.network.datasource.TimbreDataSource;

import app.util.WindowUtils;
import app.util.ToastUtils;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import logging.Logger2;
public class TimbreEditActivity extends AppCompatActivity {
    private static final String TAG = "TimbreEditActivity";

    /**
     * 音色起名的最大输入字数
     */
    private static final int MAX_INPUT_LENGTH = 0xf;

    /**
     * 落地页的请求参数的信息。
     */
    public static final String PARAM_TIMBRE_ITEM = "param_timbre_item";

    private ImageView mIvClose;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private ImageView mIvDelete;
    private EditText mEtNewTag;

    private TimbreDataSource mTimbreDataSource;
    private TimbreItem mTimbreItem;

    private static final int USER_CUSTOM_TAG_TYPE = 2;

    /**
     * Hides the IME through the insets controller of the edit text before finishing, so the
     * keyboard does not linger during the exit animation.
     */
    private void finishActivity() {
        ViewCompat.getWindowInsetsController(mEtNewTag)
                .hide(WindowInsetsCompat.Type.ime());
        finish();
    }

    /**
     * 获取音色列表的数据源实例。
     */
    private void getTimbreDataSourceInstance() {
        mTimbreDataSource = OnlineTimbreDataSource.INSTANCE;
    }

    private void initView() {
        mIvClose = findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        mTvConfirm = findViewById(R.id.tv_confirm);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button passes the raw text on. Emptiness is rechecked in
                // onUpdateTimbreTitle, and the TextWatcher keeps the button disabled while the
                // field is empty.
                String updateTitle = mEtNewTag.getText().toString();
                onUpdateTimbreTitle(updateTitle);
            }
        });

        mIvDelete = findViewById(R.id.iv_delete);
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtNewTag.setText("");
            }
        });

        mEtNewTag = findViewById(R.id.et_input);

        mEtNewTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty Done action is still consumed (returns true), so the keyboard action
                // does nothing. Actions other than Done return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String updateTitle = mEtNewTag.getText().toString();
                    if (TextUtils.isEmpty(updateTitle)) {
                        return true;
                    }

                    onUpdateTimbreTitle(updateTitle);
                    return true;
                }

                return false;
            }
        });

        mEtNewTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon and the confirm button both follow whether the field is empty.
                // Text longer than MAX_INPUT_LENGTH (0xf, i.e. 15) is cut down: pasting 20
                // characters keeps the first 15. setText re-enters this watcher once with 15
                // characters, which passes the length check. The cursor is then moved to the end
                // because setText resets it.
                String tag = mEtNewTag.getText().toString();
                mIvDelete.setVisibility(TextUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
                mTvConfirm.setEnabled(!TextUtils.isEmpty(tag));
                if (tag.length() > MAX_INPUT_LENGTH) {
                    tag = tag.substring(0, MAX_INPUT_LENGTH);
                    mEtNewTag.setText(tag);
                    mEtNewTag.setSelection(mEtNewTag.getText().length());
                }
            }
        });

        // The field must be focusable and focused before showSoftInput, which only attaches to the
        // view that has focus.
        mEtNewTag.setFocusableInTouchMode(true);
        mEtNewTag.requestFocus();

        // 打开软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEtNewTag, InputMethodManager.SHOW_IMPLICIT);
    }

    private void onUpdateTimbreTitle(String updateTitle) {
        // Guards against an empty title, and against a missing item when the intent carried no
        // PARAM_TIMBRE_ITEM extra. Both cases log and send nothing.
        if (TextUtils.isEmpty(updateTitle)) {
            Logger2.d(TAG, "failed to onUpdateTimbreTitle, updateTitle is empty.");
            return;
        }

        if (null == mTimbreItem) {
            Logger2.d(TAG, "failed to onUpdateTimbreTitle, mTimbreItem is null.");
            return;
        }

        String modelVoiceId = mTimbreItem.getModel_voice_id();
        mTimbreDataSource.changeTimbreTitle(modelVoiceId, updateTitle, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object netResp) {
                // The result is set before finishing so the calling screen receives RESULT_OK and
                // can reload the renamed item.
                TimbreEditActivity.this.setResult(RESULT_OK);
                finishActivity();
            }

            @Override
            public void failed(int httpCode, String msg) {
                Logger2.d(TAG, "failed to changeTimbreTitle, errorCode:" + httpCode + ", errorMsg:" + msg);
                ToastUtils.showToastAsync("修改名称失败，请重试");
            }
        });

    }

    private void parseIntentArg() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }

        // mTimbreItem stays null if the extra is absent, which makes every later confirm a logged
        // no-op.
        mTimbreItem = intent.getParcelableExtra(PARAM_TIMBRE_ITEM);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every close path, including finishActivity and the back callback, because
        // they all end in this method.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timbre_edit);
        // The data source is assigned before any click listener can fire a rename request.
        getTimbreDataSourceInstance();
        findViewById(R.id.view_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        initView();

        // This enabled callback replaces default back handling. It hides the keyboard and then
        // calls finishActivity, which hides it again and finishes with the slide transition.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ViewCompat.getWindowInsetsController(mEtNewTag)
                        .hide(WindowInsetsCompat.Type.ime());
                finishActivity();
            }
        });

        WindowUtils.setStatusBarColor(this, R.color.transparent);
        // Parsed after the views are set up; this is harmless because mTimbreItem is read only
        // when a rename is confirmed.
        parseIntentArg();
    }
}
