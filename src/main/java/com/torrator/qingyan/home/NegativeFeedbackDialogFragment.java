/*
 * Shows a bottom-sheet dialog that collects negative feedback on a task, either as selected tags,
 * typed text or both, and sends it to the server. It can instead open a report web page. onCreate
 * reads the task id, task form and assistant id from the arguments. onCreateDialog builds the
 * window and calls initView, which wires the listeners and fills the tag list through
 * populateTags. The submit button's enabled state comes from two flags, tagSelected and
 * inputNotEmpty, and each flag is updated by its own listener. After a successful submit, some
 * task forms also send an analytics event, and then the dialog closes.
 */
package com.torrator.qingyan.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.news.Tag;
import com.torrator.qingyan.bean.news.TagsData;
import com.torrator.qingyan.core.widget.tag.TagGroup;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.setting.CWebviewActivity;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.CollectionUtils;
import app.util.ToastUtils;

import app.home.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NegativeFeedbackDialogFragment extends DialogFragment {

    /**
     * Argument keys that onCreate reads, so the caller must put these entries in the arguments
     * bundle before the fragment is created.
     */
    private static final String KEY_TASK_ID = "key_task_id";
    private static final String KEY_TASK_FORM = "key_task_form";
    private static final String KEY_TASK_ASSISTANT_ID = "key_task_assistant_id";

    public String taskId;
    public String taskForm;
    public String assistantId;
    /**
     * Both flags start false; submit is enabled whenever at least one of them is true.
     */
    public boolean tagSelected;
    public boolean inputNotEmpty;
    public Dialog dialog;
    public TagGroup tagGroup;
    public EditText feedbackInput;
    public TextView submitView;
    public View reportView;

    /**
     * Sets the window height to the measured height of layout_feedback, capped at
     * maxWindowContentHeight. If that view is not found, the height stays 0.
     * maxWindowContentHeight is half the screen, e.g. 2400 px gives 1200 px.
     */
    private void adjustWindowHeight(int screenHeight, Window window, int maxWindowHeight, DialogInterface di) {
        // Leaves the window size untouched when the fragment has no activity.
        if (getActivity() == null) {
            Logger2.error("NegativeFeedbackDialogFragment failed to onShow, because activity is null.");
            return;
        }
        View contentView = dialog.findViewById(R.id.layout_feedback);
        int windowContentHeight = 0;

        if (contentView != null) {
            windowContentHeight = contentView.getMeasuredHeight();
        }
        float maxWindowContentHeight = screenHeight * 0.5f;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // For a 2400 px screen the cap is 1200 px: content measured at 900 px gives a 900 px
        // window, while content at 1500 px is clipped to 1200 px.
        layoutParams.height = Math.min(windowContentHeight, (int) maxWindowContentHeight);
        window.setAttributes(layoutParams);
    }

    public final void initView(View rootView) {
        tagGroup = rootView.findViewById(R.id.view_tag_group);
        // Selecting more tags than the group allows triggers no reaction here; only changes in
        // whether any tag is selected are handled.
        tagGroup.setOnTagSelectedCountBoundaryListener(new TagGroup.OnTagSelectedCountBoundaryListener() {
            @Override
            public void onSelectedLimitExceeded() {
            }

            @Override
            public void onSelectedStateChanged(boolean tagSelected) {
                // Stores the new tag state first so the check below and the text watcher both see
                // it.
                NegativeFeedbackDialogFragment.this.tagSelected = tagSelected;
                if (!inputNotEmpty && !NegativeFeedbackDialogFragment.this.tagSelected) {
                    submitView.setEnabled(false);
                } else {
                    submitView.setEnabled(true);
                }
            }
        });

        // Touching anywhere in the input area focuses the text field and asks for the soft
        // keyboard. Returning false lets the touch carry on to other handlers.
        rootView.findViewById(R.id.layout_input).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                feedbackInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(feedbackInput, InputMethodManager.SHOW_IMPLICIT);
                return false;
            }
        });

        feedbackInput = rootView.findViewById(R.id.et_feedback);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String inputStr = editable.toString();
                // TextUtils.isEmpty only tests for length zero, so input made only of spaces still
                // counts as non-empty and enables submit.
                inputNotEmpty = !TextUtils.isEmpty(inputStr);
                if (!inputNotEmpty && !tagSelected) {
                    submitView.setEnabled(false);
                } else {
                    submitView.setEnabled(true);
                }
            }
        });

        reportView = rootView.findViewById(R.id.layout_jubao);
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the click, opens CWebviewActivity with the report URL and title as
                // extras, then closes this dialog.
                Analytics.getInstance().trackClick("gerenye", "go_to_report");
                Intent intent = new Intent(getContext(), CWebviewActivity.class);
                intent.putExtra("url", ApiUrls.getReportUrl());
                intent.putExtra("title", getResources().getString(R.string.go_to_report));
                startActivity(intent);
                dialog.dismiss();
            }
        });

        // Each submit builds one array shared by the submit handler and its success callback. The
        // callback reports the same tag names as the analytics value ctvl.
        submitView = rootView.findViewById(R.id.tv_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the request body with the task id, a fixed "bad" score and a "submit"
                // type.
                JSONObject jsonObject = new JSONObject();
                JSONArray tags = new JSONArray();
                try {
                    jsonObject.put("task_id", taskId);
                    jsonObject.put("score", "bad");
                    jsonObject.put("type", "submit");

                    List<Tag> tagList = tagGroup.getSelectedTagList();
                    // The "tags" key is added only when the selected list is non-empty. Null tags
                    // and blank names are skipped, so selecting [null, "x"] sends ["x"]. If every
                    // name is blank, an empty array is sent.
                    if (!CollectionUtils.isEmpty(tagList)) {
                        for (Tag tag : tagList) {
                            if (tag == null) {
                                continue;
                            }
                            String tagStr = tag.getName();
                            if (!TextUtils.isEmpty(tagStr)) {
                                tags.put(tagStr);
                            }
                        }
                        jsonObject.put("tags", tags);
                    }

                    String feedback = feedbackInput.getText().toString();
                    // "comments" is always present and holds the typed text as it stands.
                    jsonObject.put("comments", (feedback == null) ? "" : feedback);
                } catch (JSONException e) {
                    Logger2.error("NegativeFeedbackDialogFragment failed to submit negative feedback, its upload params is error.");
                    return;
                }

                // On failure the dialog stays open and shows a toast, so the user can press submit
                // again.
                AMServer.submitNegativeFeedback(jsonObject, new AMRetrofitCallback() {
                    @Override
                    public void failed(int code, String errMsg) {
                        Logger2.error("NegativeFeedbackDialogFragment failed to submit feedback: errorCode=" + code + ", errMsg" + errMsg);
                        ToastUtils.showToastOnMain(getContext(), "提交失败, 请重试！");
                    }

                    @Override
                    public void success(Object result) {
                        Logger2.info("NegativeFeedbackDialogFragment successful to submit feedback .");
                        ToastUtils.showToastOnMain(getContext(), "提交成功！");
                        // Only photo_question, photo_mistake and the three chat forms send the
                        // analytics event; any other form goes straight to dismiss.
                        if (TextUtils.equals("photo_question", taskForm)
                                || TextUtils.equals("photo_mistake", taskForm)
                                || isChatTaskForm()) {
                            Map<String, String> params = new HashMap<>();
                            params.put("ct", "pie_downvote_click");
                            // The tag array is serialized as a JSON string, for example ["a","b"].
                            params.put("ctvl", tags.toString());
                            if (TextUtils.equals("photo_question", taskForm)) {
                                params.put("pds", "拍照解题");
                            } else if (TextUtils.equals("photo_mistake", taskForm)) {
                                params.put("pds", "错题解析");
                            } else if (TextUtils.equals("writting_example_chat", taskForm)
                                    || TextUtils.equals("writting_evaluate_chat", taskForm)) {
                                params.put("pds", "英语作文");
                            } else if (TextUtils.equals("reading_chat", taskForm)) {
                                params.put("pds", "拓展阅读");
                            }
                            // A null or empty assistant id is replaced with "" and written back to
                            // the field, so later submits also see "".
                            if (TextUtils.isEmpty(assistantId)) {
                                assistantId = "";
                            }
                            // Reads the text again when the callback runs, so it reflects the
                            // field at that moment.
                            String feedback = feedbackInput.getText().toString();
                            params.put("extra", TextUtils.isEmpty(feedback) ? "" : feedback);
                            params.put("asid", assistantId);
                            Analytics.getInstance().trackClickWithParams("", params);
                        }
                        // The dialog closes only after a successful submit.
                        dialog.dismiss();
                    }
                });
            }
        });
        populateTags();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Without an activity the fragment dismisses itself, but it still calls super so the
        // lifecycle continues.
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; a key that is absent leaves its field null.
        taskId = getArguments().getString(KEY_TASK_ID);
        taskForm = getArguments().getString(KEY_TASK_FORM);
        assistantId = getArguments().getString(KEY_TASK_ASSISTANT_ID);
        // Back press and outside touch can close the dialog.
        setCancelable(true);
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog is built once per hosting activity and reused while that activity remains,
        // because setRetainInstance keeps this instance alive across configuration changes.
        // Listeners and tags are wired by initView each time a dialog is built.
        if (dialog == null || dialog.getOwnerActivity() != getActivity()) {
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            // The no-title feature is requested before setContentView below, which Android
            // requires for window features.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_negative_feedback, null);
            ImageView closeView = dialogView.findViewById(R.id.iv_close);
            // The close icon dismisses through getDialog(), meaning the dialog currently attached
            // to this fragment.
            closeView.setOnClickListener(v -> getDialog().dismiss());
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // The dialog spans the full screen width, is pinned to the bottom and dims what lies
            // behind it by half.
            params.width = ScreenUtils.getScreenWidth(getActivity());
            params.alpha = 1.0f;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            int screenHeight = ScreenUtils.getScreenHeight(getActivity());
            int maxWindowHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp_375);
            // The window height is not fixed here; adjustWindowHeight sets it when the dialog is
            // shown, using the content height measured at that point.
            dialog.setOnShowListener((DialogInterface.OnShowListener) di -> adjustWindowHeight(screenHeight, window,
                    maxWindowHeight, di));
            // initView runs only when a new dialog is built, so a reused dialog keeps its
            // listeners and its current tag selection.
            initView(dialogView);
        }

        // The immersive flags are applied on every call, including when an existing dialog is
        // reused.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return dialog;
    }

    /**
     * Groups the three chat forms that share the English tag set and the analytics event.
     */
    public final boolean isChatTaskForm() {
        return TextUtils.equals(taskForm, "writting_example_chat")
                || TextUtils.equals(taskForm, "writting_evaluate_chat")
                || TextUtils.equals(taskForm, "reading_chat");
    }

    public final void populateTags() {
        // Starts from the generic negative-feedback tags. A null, empty or unrecognized form keeps
        // that default, while the photo forms and the chat forms each get their own set.
        List<Tag> tagList = TagsData.Companion.generateNegativeFeedbacks();
        if (!TextUtils.isEmpty(taskForm)) {
            if (TextUtils.equals("photo_question", taskForm)) {
                tagList = TagsData.Companion.generateHaiPaiJieTiTags();
            } else if (TextUtils.equals("photo_mistake", taskForm)) {
                tagList = TagsData.Companion.generateHaiPaiCuoTiJieXiTags();
            } else if (isChatTaskForm()) {
                tagList = TagsData.Companion.generateHaiPaiEnglishTags();
            }
        }
        // Replaces whatever tags the group held before with the chosen list.
        tagGroup.setTags(tagList);
    }
}
