/*
 * Collects the name for a custom tag. On open the input takes focus and the keyboard is requested.
 * The text is cut to 15 characters, and the confirm button's look follows whether the input is
 * empty. Confirm, or the keyboard Done action, sends the name with tag_type 2 to
 * AMServer.checkTag. A sensitive result shows a toast and keeps the page open. Otherwise the page
 * posts a sticky TreeItem ("action_create_new_tag", name) and closes. The close paths go through
 * hideKeyboardAndFinish, and finish adds the slide animation.
 */
package com.torrator.qingyan.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.news.CheckResult;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.ToastUtils;
import app.util.WindowUtils;

import logging.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

/**
 * 新建标签页
 */
public class NewsTagNewActivity extends BaseActivity {
    public TextView cancelView;
    public TextView confirmView;
    public EditText tagInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_tag_new);

        // Tapping outside the dialog area closes the page without posting any event.
        findViewById(R.id.view_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndFinish();
            }
        });

        // 初始化视图
        initView();

        // Back hides the IME here and then calls hideKeyboardAndFinish, which hides it again
        // before finishing.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback( true) {
            @Override
            public void handleOnBackPressed() {
                // Hide keyboard.
                ViewCompat.getWindowInsetsController(tagInput).hide(WindowInsetsCompat.Type.ime());

                hideKeyboardAndFinish();
            }
        });

        WindowUtils.setStatusBarColor(this, R.color.transparent);
    }

    /**
     * Uses tagInput's window insets controller, so initView must already have assigned tagInput.
     */
    public final void hideKeyboardAndFinish() {
        ViewCompat.getWindowInsetsController(tagInput).hide(WindowInsetsCompat.Type.ime());

        finish();
    }

    public final void checkTagName(String tagName) {
        final String name = tagName;

        JSONObject postParams = new JSONObject();
        try {
            postParams.put("name", name);
            postParams.put("tag_type", 2);
        } catch (JSONException e) {
            Logger2.error("NewsTagNewActivity failed to create a custom tag.");
            ToastUtils.showToastOnMain(NewsTagNewActivity.this, "提交失败，请重试");
        }

        // A JSONException while building the body shows a toast, but the check request is still
        // sent with whatever fields were set.
        AMServer.checkTag(postParams, new AMRetrofitCallback() {
            @Override
            public void success(Object response) {
                // The callback's response is cast to CheckResult.
                handleCheckResult((CheckResult) response);
            }

            @Override
            public void failed(int code, String msg) {
                ToastUtils.showToastOnMain(NewsTagNewActivity.this, "提交失败，请重试");
            }

            public void handleCheckResult(CheckResult checkResult) {
                if(checkResult.isSensitive()) {
                    ToastUtils.showToastOnMain(NewsTagNewActivity.this, "请重写一个标签");
                } else {
                    // Posted as a sticky event, so it waits until NewsTagListActivity registers in
                    // onResume after this page finishes. The name comes from the tagName argument.
                    EventBus.getDefault().postSticky(new TreeItem("action_create_new_tag", tagName));

                    hideKeyboardAndFinish();
                }

            }
        });
    }

    @Override
    public void finish() {
        super.finish();

        // 页面动画
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    public final void initView() {
        // 取消按钮
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndFinish();
            }
        });

        // 确认按钮
        confirmView = findViewById(R.id.tv_confirm);
        // This listener does not test for empty text. It relies on afterTextChanged disabling the
        // button; before any edit, the enabled state comes from the layout.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tagName = tagInput.getText().toString();

                checkTagName(tagName);
            }
        });

        // 标签输入框
        tagInput = findViewById(R.id.et_new_tag);
        tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done with empty text is consumed (returns true) but sends no request. Any other
                // action returns false, so default editor handling applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String tagName = tagInput.getText().toString();

                    if(TextUtils.isEmpty(tagName)) {
                        return true;
                    }
                    checkTagName(tagName);

                    return true;
                }

                return false;
            }
        });
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String tagName = tagInput.getText().toString();

                if(TextUtils.isEmpty(tagName)) {
                    confirmView.setEnabled(false);
                    // The disabled color is the enabled color with an 0x80 alpha prefix, so it
                    // shows as a faded version of the same blue.
                    confirmView.setTextColor(Color.parseColor("#802454FF"));
                } else {
                    confirmView.setEnabled(true);
                    confirmView.setTextColor(Color.parseColor("#2454FF"));
                }
                // Keeps the first 15 characters. For example, pasting 20 characters leaves
                // characters 0–14. setText runs this watcher again with 15 characters, which does
                // not cut again. The cursor is then moved to the end.
                if(tagName.length() > 15) {
                    // 最多保留15个字符
                    String substring = tagName.substring(0, 15);
                    tagInput.setText(substring);
                    tagInput.setSelection(tagInput.getText().length());
                }
            }
        });

        // Takes focus first so that showSoftInput has a focused view to attach the keyboard to.
        tagInput.setFocusableInTouchMode(true);
        tagInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(tagInput, InputMethodManager.SHOW_IMPLICIT);
    }
}
