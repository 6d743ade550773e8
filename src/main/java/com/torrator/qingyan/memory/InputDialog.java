/*
 * Dialog docked to the bottom of the window for adding a memory or editing an existing one, with
 * text capped at 80 characters. newInstance puts the mode and optional bean into arguments;
 * onViewCreated runs initView and then applyArguments, which reads them and sets title, button
 * label and prefilled text. Submitting trims the text, starts a spinning loading icon and sends an
 * INSERT or UPDATE request through AMServer.addMemory. On success the callback dismisses and
 * notifies the Listener; on failure it toasts by the server message and restores the label, and
 * "need_confirm" passes the error result's facts to Listener.onFactsConfirm.
 */
package com.torrator.qingyan.memory;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import kotlin.Unit;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.ItemMemoryBean;
import com.torrator.qingyan.bean.ReqUpdateMemory;
import com.torrator.qingyan.bean.ResUpdateMemory;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.JsonUtils;
import app.util.ToastUtils;
import app.util.ViewExtensionsKt;
import app.util.WindowUtils;

import java.util.List;

import logging.Logger2;

public class InputDialog extends DialogFragment {
    public EditText contentEdit;
    public TextView titleText;
    public ImageView cancelIcon;
    public TextView submitText;
    public Listener listener;
    
    public LinearLayout submitContainer;
    public ImageView loadingIcon;
    /**
     * Set only in update mode. onUpdated receives this same object; nothing here writes the
     * submitted text into it.
     */
    public ItemMemoryBean memoryBean = null;
    /**
     * In practice either "key_type_memory_update" or "key_type_memory_add"; with any other value
     * the labels keep their layout text and submitting starts the spinner but sends no request.
     */
    public String memoryType;

    /**
     * An empty type or null data is left out of the bundle, so applyArguments then reads null for
     * that key.
     */
    public static InputDialog newInstance(String memoryType, ItemMemoryBean data) {
        InputDialog inputDialog = new InputDialog();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(memoryType)) {
            bundle.putString("key_type", memoryType);
        }
        if (data != null) {
            bundle.putParcelable("key_type_memory", data);
        }
        inputDialog.setArguments(bundle);
        return inputDialog;
    }

    /**
     * Must run before applyArguments, which writes into the views found here. The 0.4 alpha is
     * only a visual cue: taps still reach validateAndSubmit, which rejects empty text itself.
     */
    public final void initView(View view) {
        loadingIcon = view.findViewById(R.id.iv_loading);
        titleText = view.findViewById(R.id.tv_title);
        cancelIcon = view.findViewById(R.id.iv_cancel);
        cancelIcon.setOnClickListener(this::onCancelClick);
        submitText = view.findViewById(R.id.tv_submit);
        submitContainer = view.findViewById(R.id.ll_submit);
        submitContainer.setAlpha(0.4f);

        // onSubmitClick returns Unit so it fits the function type this helper takes; 1000 ms is
        // passed as its interval.
        ViewExtensionsKt.throttleClick(submitContainer, 1000L, this::onSubmitClick);
        contentEdit = view.findViewById(R.id.et_evaluate);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Over 80 characters the text is cut to its first 80, and setText re-enters this
                // method with exactly 80, which passes the check, so pasting 85 characters gives
                // one cut and one toast.
                String newInputStr = contentEdit.getText().toString();
                if (newInputStr.length() > 80) {
                    String newStr = newInputStr.substring(0, 80);
                    contentEdit.setText(newStr);
                    // 移动光标到文本末尾
                    contentEdit.setSelection(contentEdit.getText().length());

                    ToastUtils.showToastAsync("字数已达上限");
                }

                // Alpha follows the untrimmed length, so whitespace-only input shows the button
                // active although submit then rejects it.
                if (newInputStr.length() > 0) {
                    submitContainer.setAlpha(1f);
                } else {
                    submitContainer.setAlpha(0.4f);
                }
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as memoryType and listener across configuration
        // changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_input_dialog, container);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs 100 ms later and rechecks activity and view, since the fragment may have been
        // detached in between.
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && contentEdit != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    //主动显示软键盘
                    inputMethodManager.showSoftInput(contentEdit, 0);
                }
            }
        }, 100);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Neither outside taps nor back close the dialog; it closes only through the cancel icon,
        // a successful submit, or a need_confirm reply.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            //设置窗口动画
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.animate_dialog);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                // contentEdit is already set here because onViewCreated runs before onStart.
                contentEdit.requestFocus();
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        applyArguments();
    }

    private Unit onSubmitClick(View view) {
        validateAndSubmit();
        return null;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Every outcome cancels the animator passed in. All failures arrive in the three-argument
     * overload, because AMRetrofitCallback calls that one; the two-argument one is left empty.
     */
    public final void submitMemory(ReqUpdateMemory reqUpdateMemory, ObjectAnimator animator) {

        AMServer.addMemory(reqUpdateMemory, new AMRetrofitCallback<ResUpdateMemory>() {
            @Override
            public void success(ResUpdateMemory result) {
                // The spinner and the "提交中..." label are left as they are, since the dialog is
                // dismissed right after.
                animator.cancel();
                dismiss();
                if (TextUtils.equals("key_type_memory_update", memoryType)) {
                    ToastUtils.showToastAsync("修改成功");
                    if (listener != null) {
                        listener.onUpdated(memoryBean);
                    }
                } else if (TextUtils.equals("key_type_memory_add", memoryType)) {
                    ToastUtils.showToastAsync("提交成功");
                    if (listener != null) {
                        listener.onAdded();
                    }
                }
            }

            @Override
            public void failed(int status, String msg) {
            }

            @Override
            public void failed(int status, String msg, String errResJson) {
                // Branches on the server message string; need_confirm dismisses first and forwards
                // the error result JSON together with the memory id carried by the request.
                if (TextUtils.equals("memory_sensitive", msg)) {
                    ToastUtils.showToastAsync("请修改后重新提交");
                } else if (TextUtils.equals("memory_no_sense", msg)) {
                    ToastUtils.showToastAsync("助手暂未发现有效信息");
                } else if (TextUtils.equals("memory_duplicated", msg)) {
                    ToastUtils.showToastAsync("已有相同记忆");
                } else if (TextUtils.equals("reject", msg)) {
                    ToastUtils.showToastAsync("请修改后重新提交");
                } else if (TextUtils.equals("need_confirm", msg)) {
                    dismiss();
                    parseConfirmFacts(errResJson, reqUpdateMemory.getMemory_id());
                } else {
                    ToastUtils.showToastAsync("助手繁忙，请稍后重试");
                }

                // Runs for every failure, including need_confirm, resetting spinner and label so
                // the user can submit again.
                loadingIcon.setVisibility(View.GONE);
                animator.cancel();
                if (TextUtils.equals("key_type_memory_update", memoryType)) {
                    submitText.setText("更新记忆");
                } else if (TextUtils.equals("key_type_memory_add", memoryType)) {
                    submitText.setText("添加记忆");
                }
                Logger2.log("---> 添加记忆/更新：" + msg);
            }
        });
    }

    /**
     * The keyboard is hidden before validation, so it closes even when the check fails; input of
     * only spaces and newlines trims to empty, toasts and returns before any spinner starts.
     */
    public final void validateAndSubmit() {
        // 隐藏软键盘
        WindowUtils.hideKeyboard(getContext(), getActivity());
        String content = contentEdit.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToastAsync("请您填写后再进行提交");
            return;
        }

        loadingIcon.setVisibility(View.VISIBLE);
        // A new infinite one-second rotation per submit; submitMemory cancels it on every outcome.
        ObjectAnimator animator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();

        submitText.setText("提交中...");

        // Update mode needs memoryBean, else no request is sent. Only updates collapse blank
        // lines, e.g. "a\r\n\r\n\nb" becomes "a\nb", while inserts send the trimmed text
        // unchanged.
        if (TextUtils.equals("key_type_memory_update", memoryType) && memoryBean != null) {
            // 替换文本中多个连续的换行符为一个换行符
            //  \r?\n用于匹配一个换行符（\r是回车符）
            // {2,}表示匹配前面的模式至少两次（即两个或更多）
            String fixedText = content.replaceAll("(\r?\n){2,}", "\n"); // 将多个连续的换行符替换为一个换行符

            ReqUpdateMemory reqUpdateMemory = new ReqUpdateMemory("UPDATE", "main_chat", fixedText, memoryBean.getId());
            submitMemory(reqUpdateMemory, animator);
        }
        // Insert requests carry an empty memory id; the two mode checks exclude each other, so at
        // most one request is sent.
        if (TextUtils.equals("key_type_memory_add", memoryType)) {
            ReqUpdateMemory reqAddMemory = new ReqUpdateMemory("INSERT", "main_chat", content, "");
            submitMemory(reqAddMemory, animator);
        }
    }

    /**
     * Prefilling through setText fires the text watcher, so a stored memory over 80 characters is
     * cut to 80 and the submit button turns fully opaque. Without arguments the method returns and
     * memoryType stays null.
     */
    public final void applyArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        memoryType = bundle.getString("key_type");
        if (TextUtils.equals("key_type_memory_update", memoryType)) {
            memoryBean = bundle.getParcelable("key_type_memory");
            titleText.setText("修改记忆");
            submitText.setText("更新记忆");
            if (memoryBean != null && memoryBean.getMemory() != null) {
                contentEdit.setText(memoryBean.getMemory());
            }
        }

        if (TextUtils.equals("key_type_memory_add", memoryType)) {
            titleText.setText("添加记忆");
            submitText.setText("添加记忆");
        }
    }

    /**
     * With no listener set, results show only as toasts and need_confirm facts are logged, not
     * delivered.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * onUpdated and onAdded follow a successful submit in the matching mode; onFactsConfirm
     * receives the facts of a need_confirm reply and the request's memory id.
     */
    public interface Listener {
        void onUpdated(ItemMemoryBean memoryData);

        void onAdded();

        void onFactsConfirm(List<String> facts, String sourceId);
    }

    /**
     * Reads errResJson as a ResUpdateMemory and forwards its facts only when the list is
     * non-empty; a parse error is caught and logged, so the user sees nothing further.
     */
    public final void parseConfirmFacts(String errResJson, String sourceId) {
        if (!TextUtils.isEmpty(errResJson) && listener != null) {
            try {
                ResUpdateMemory res = JsonUtils.fromJson(errResJson, ResUpdateMemory.class);
                if (res.getFacts() != null && res.getFacts().size() > 0) {
                    listener.onFactsConfirm(res.getFacts(), sourceId);
                }
            } catch (Exception e) {
                Logger2.log("---> 获取记忆 二次确认数据转换 errorMsg：" + e);
            }

        } else {
            Logger2.log("---> 获取记忆 二次确认数据转换 date = null");
        }

    }
}
