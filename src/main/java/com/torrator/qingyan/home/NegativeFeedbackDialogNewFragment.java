/*
 * Shows a bottom-sheet dialog where the user gives negative feedback by picking tags, typing a
 * comment, or following report and tester-program links. onCreate reads a FeedbackDialogModel from
 * the arguments. onCreateDialog builds the dialog once, then wires the tag list and views. Its
 * `from` field chooses the title, the visible sections and the tag set. The text watcher and the
 * tag callback share inputTextFilled, tagSelected and selectedTags, and both re-evaluate whether
 * submit is enabled. SubmitClickListener and SubmitCallback drive submission through the static
 * accessors at the end. The "memory" source goes through submitMemoryFeedback, and other sources
 * go through a JSON request followed by analytics.
 */
package com.torrator.qingyan.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.torrator.qingyan.OriginWebViewActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.FeedbackDialogModel;
import com.torrator.qingyan.bean.ReqMemoryEvaluate;
import com.torrator.qingyan.bean.news.TagsData;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.setting.CWebviewActivity;

import app.util.Analytics;
import app.util.ApiUrls;
import app.util.DarkModeUtils;
import app.util.ToastUtils;

import app.tagselect.TagGradeAdapter;

import logging.Logger2;

import app.home.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 底部弹窗样式：聊天 chat
 */
public class NegativeFeedbackDialogNewFragment extends DialogFragment {

    /**
     * Built once in onCreateDialog and then reused by this fragment instance. The fragment is not
     * retained, so a configuration change builds a new dialog for the new activity.
     */
    public Dialog dialog;

    /**
     * Created in setupLabelList; it must exist before bindTagData runs at the end of initView,
     * because bindTagData submits the tag list to it.
     */
    public TagGradeAdapter labelAdapter;
    public TextView titleView;
    public EditText commentInput;
    public TextView reportButton;
    public TextView experienceButton;
    public ImageView reportIcon;
    public ImageView experienceIcon;
    public View spacingView;
    public LinearLayout bottomMenu;
    public TextView submitButton;

    public FeedbackDialogModel feedbackModel;

    /**
     * Kept current by the comment watcher and the tag callback; submit is enabled when either this
     * or tagSelected is true, and disabled only when both are false.
     */
    public boolean inputTextFilled;
    public boolean tagSelected;

    /**
     * Names of the tags switched on, in the order chosen; the toggle removes a name already
     * present, so no name is held twice. It is sent as the request's tags.
     */
    public ArrayList<String> selectedTags = new ArrayList<>();

    /**
     * Runs from the show listener, once the layout has been measured. It sets the window height to
     * the measured height of layout_feedback, capped at half the screen, or 0 when that view is
     * missing. It returns early once the fragment has no activity.
     */
    private void adjustDialogHeight(int maxHeight, Window window, int minHeight, final DialogInterface dialog) {
        if (getActivity() == null) {
            Logger2.error("NegativeFeedbackDialogNewFragment failed to onShow, because activity is null.");
            return;
        }

        int height = 0;
        View root = this.dialog.findViewById(R.id.layout_feedback);
        if (root != null) {
            height = root.getMeasuredHeight();
        }
        // Example: a 2000px screen caps the window at 1000px, so a measured height of 1400 becomes
        // 1000 while 800 stays 800.
        int maxWindowHeight = (int) (maxHeight * 0.5f);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        height = Math.min(height, maxWindowHeight);
        layoutParams.height = height;
        window.setAttributes(layoutParams);
    }

    /**
     * The model is stored under "key_arguments" and read back in onCreate, so it survives fragment
     * recreation; the fragment must be created here, because onCreate dereferences getArguments()
     * without a null check.
     */
    public static NegativeFeedbackDialogNewFragment newInstance(FeedbackDialogModel feedbackDialogModel) {
        NegativeFeedbackDialogNewFragment fragment = new NegativeFeedbackDialogNewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_arguments", feedbackDialogModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Dismisses when detached from an activity, but still calls super so the lifecycle call
        // completes.
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Every later step reads feedbackModel.from or its ids, so this must be set before
        // onCreateDialog runs.
        feedbackModel = (FeedbackDialogModel) args.getSerializable("key_arguments");

        /*4、添加默认设置。*/
        setCancelable(true);
        // Not retained, so rotation recreates the fragment from its arguments and the dialog is
        // built again against the new activity.
        setRetainInstance(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Built only once per fragment instance. If this is called again, the views and chosen
        // tags must not be reset.
        if (dialog == null) {
            /*1、建立Dialog之前设置风格。*/
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            // Window flags and the no-title feature are applied before setContentView; requesting
            // a window feature after content is set is rejected by the platform.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            /*2、加载弹窗布局。*/
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Inflated with no parent, so the dialog's size comes from the window attributes set
            // below and from adjustDialogHeight.
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_negative_feedback_new, null);
            ImageView close = dialogView.findViewById(R.id.iv_close);
            close.setOnClickListener(view -> getDialog().dismiss());
            /*3、建立Dialog之后设置属性。*/
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Anchored to the bottom edge at full screen width, with a half-strength dim behind
            // it.
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ScreenUtils.getScreenWidth(getActivity());
            layoutParams.alpha = 1f;
            layoutParams.dimAmount = 0.5f;
            window.setAttributes(layoutParams);

            /*4、设置OnShowListener。*/
            final int maxHeight = ScreenUtils.getScreenHeight(getActivity());
            int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dp_375);
            // The height can only be read once the dialog is shown and measured, so the sizing is
            // deferred to the show listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    adjustDialogHeight(maxHeight, window, maxWidth, dialog);
                }
            });

            /*5、设置数据。*/
            setupLabelList(dialogView);
            // Runs after setupLabelList, because its last step, bindTagData, submits tags to
            // labelAdapter.
            initView(dialogView);
        }
        // Applied on every call, including when the cached dialog is returned, so the navigation
        // bar stays hidden each time it is shown.
        dialog.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        return dialog;
    }

    public final void initView(View dialogView) {
        // Touching anywhere in the input area focuses the field and asks for the keyboard;
        // returning false lets the touch continue to normal handling.
        dialogView.findViewById(R.id.layout_input).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 点击输入区域时聚焦输入框并弹出软键盘
                commentInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
                return false;
            }
        });

        titleView = dialogView.findViewById(R.id.tv_title);
        commentInput = dialogView.findViewById(R.id.et_feedback);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Example: clearing the text with no tag chosen disables submit; typing "a" or
                // having any tag selected enables it.
                inputTextFilled = !TextUtils.isEmpty(text);
                if (!inputTextFilled && !tagSelected) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });
        spacingView = dialogView.findViewById(R.id.v_spacing);
        bottomMenu = dialogView.findViewById(R.id.bottom_menu);
        reportIcon = dialogView.findViewById(R.id.iv_jubao);
        reportButton = dialogView.findViewById(R.id.layout_jubao);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().trackClick("gerenye", "go_to_report");
                Intent intent = new Intent(getContext(), CWebviewActivity.class);
                intent.putExtra("url", ApiUrls.getReportUrl());
                intent.putExtra("title", getResources().getString(R.string.go_to_report));
                startActivity(intent);
                // The dialog is dismissed after the report page is launched, so returning from
                // that page does not show the feedback sheet again.
                getFeedbackDialog(NegativeFeedbackDialogNewFragment.this).dismiss();
            }
        });

        experienceIcon = dialogView.findViewById(R.id.iv_tiyan);
        experienceButton = dialogView.findViewById(R.id.layout_tiyan);
        experienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), OriginWebViewActivity.class);
                intent.putExtra("url", "https://wiki.example/tester-program");
                intent.putExtra("title", "加入体验官");
                startActivity(intent);
                getFeedbackDialog(NegativeFeedbackDialogNewFragment.this).dismiss();
            }
        });

        // Link text is a muted colour in night mode and blue otherwise.
        if (DarkModeUtils.isNightModeActive(getContext())) {
            reportButton.setTextColor(reportButton.getResources().getColor(R.color.text_b3));
            experienceButton.setTextColor(experienceButton.getResources().getColor(R.color.text_b3));
        } else {
            reportButton.setTextColor(reportButton.getResources().getColor(R.color.text_Blue1));
            experienceButton.setTextColor(experienceButton.getResources().getColor(R.color.text_Blue1));
        }

        experienceIcon.setImageResource(R.drawable.icon_tiyan_new);
        reportIcon.setImageResource(R.drawable.icon_jubao_new);

        // One JSONArray is shared with SubmitClickListener for this dialog's lifetime. Each
        // non-memory submit refills it, and on success the same array is sent as the analytics tag
        // value.
        JSONArray array = new JSONArray();
        submitButton = dialogView.findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(new SubmitClickListener(this,array));

        bindTagData();
    }

    /**
     * Submits feedback for the "memory" source with the chosen tags, the comment and the model's
     * id and historyId. On failure it logs and toasts, leaving the dialog open for a retry; on
     * success it toasts and dismisses. Unlike the JSON path, this path sends no analytics.
     */
    public final void submitMemoryFeedback(String comment) {
        FeedbackDialogModel model = feedbackModel;
        AMServer.memoryNegativeFeedback(new ReqMemoryEvaluate(false, model.id, selectedTags, comment, model.historyId), new AMRetrofitCallback() {
            @Override
            public void failed(int errCode, String errMsg) {
                Logger2.error("NegativeFeedbackDialogNewFragment failed to submit feedback: errorCode=" + errCode + ", errMsg" + errMsg);
                ToastUtils.showToastOnMain(getContext(), "提交失败, 请重试！");
            }

            @Override
            public void success(Object data) {
                ToastUtils.showToastOnMain(getContext(), "提交成功！");
                getFeedbackDialog(NegativeFeedbackDialogNewFragment.this).dismiss();
            }
        });
    }

    public final void setupLabelList(View dialogView) {
        RecyclerView labelList = dialogView.findViewById(R.id.rv_label);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        // Flexbox direction 0 is a row and wrap 1 wraps, so tags flow left to right onto as many
        // lines as needed.
        layoutManager.setFlexDirection(0);
        layoutManager.setFlexWrap(1);
        labelList.setLayoutManager(layoutManager);
        // Each tap toggles one tag. Example: tapping "A" gives [A] and enables submit; tapping it
        // again gives [] and disables submit unless a comment is typed. The callback's return
        // value is unused, so it returns null.
        labelAdapter = new TagGradeAdapter(ratingCategoryBean -> {
            // A null item is ignored, leaving the selection and the button unchanged.
            if (ratingCategoryBean == null) {
                return null;
            }
            if (selectedTags.contains(ratingCategoryBean.getName())) {
                selectedTags.remove(ratingCategoryBean.getName());
            } else {
                selectedTags.add(ratingCategoryBean.getName());
            }

            tagSelected = !selectedTags.isEmpty();
            if (!inputTextFilled && !tagSelected) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
            return null;
        });
        labelList.setAdapter(labelAdapter);
    }

    /**
     * True for the two writing-chat sources and the reading-chat source, which share the English
     * tag set and analytics.
     */
    public final boolean isWritingOrReadingChat() {
        return TextUtils.equals(feedbackModel.from, "writting_example_chat") || TextUtils.equals(feedbackModel.from, "writting_evaluate_chat") || TextUtils.equals(feedbackModel.from, "reading_chat");
    }

    /**
     * Sends a click event only for the photo sources and the chat sources; an empty or other
     * source sends nothing. ctvl carries the submitted tag array, pds a product label chosen by
     * source, extra the comment, and asid the assistant id. Both extra and asid fall back to an
     * empty string.
     */
    public final void trackNegativeFeedback(JSONArray array) {
        if (TextUtils.isEmpty(feedbackModel.from)) {
            return;
        }

        if (TextUtils.equals("photo_mistake", feedbackModel.from) ||
                TextUtils.equals("photo_question", feedbackModel.from) || isWritingOrReadingChat()) {
            Map<String, String> map = new HashMap<>();
            map.put("ct", "pie_downvote_click");
            map.put("ctvl", array.toString());
            if (TextUtils.equals("photo_question", feedbackModel.from)) {
                map.put("pds", "拍照解题");
            } else if (TextUtils.equals("photo_mistake", feedbackModel.from)) {
                map.put("pds", "错题解析");
            } else if (TextUtils.equals("writting_example_chat", feedbackModel.from) || TextUtils.equals("writting_evaluate_chat", feedbackModel.from)) {
                map.put("pds", "英语作文");
            } else if (TextUtils.equals("reading_chat", feedbackModel.from)) {
                map.put("pds", "拓展阅读");
            }
            String assistantId = "";
            if (!TextUtils.isEmpty(feedbackModel.assistantId)) {
                assistantId = feedbackModel.assistantId;
            }
            String feedbackInput = commentInput.getText().toString();
            if (!TextUtils.isEmpty(feedbackInput)) {
                map.put("extra", feedbackInput);
            } else {
                map.put("extra", "");
            }
            map.put("asid", assistantId);
            Analytics.getInstance().trackClickWithParams("", map);
        }
    }

    public final void bindTagData() {
        // "memory" replaces the title and hides the report and tester links; the photo and chat
        // sources keep the links and use their own tag sets. Any other source hides the spacer and
        // uses the generic feedback tags.
        if (TextUtils.equals(feedbackModel.from, "memory")) {
            titleView.setText("感谢反馈！请告诉我们如何改进");
            bottomMenu.setVisibility(View.GONE);
            spacingView.setVisibility(View.VISIBLE);
            labelAdapter.submitList(TagsData.Companion.generateMemory());
        } else if (TextUtils.equals(feedbackModel.from, "photo_question")) {
            spacingView.setVisibility(View.VISIBLE);
            labelAdapter.submitList(TagsData.Companion.generateHaiPaiPhotoQuestion());
        } else if (TextUtils.equals(feedbackModel.from, "photo_mistake")) {
            spacingView.setVisibility(View.VISIBLE);
            labelAdapter.submitList(TagsData.Companion.generateHaiPaiPhotoMistake());
        } else if (isWritingOrReadingChat()) {
            spacingView.setVisibility(View.VISIBLE);
            labelAdapter.submitList(TagsData.Companion.generateHaiPaiEnglish());
        } else {
            spacingView.setVisibility(View.GONE);
            labelAdapter.submitList(TagsData.Companion.generateFeedbacks());
        }
    }


    /**
     * These static accessors let SubmitClickListener and SubmitCallback read and drive this
     * fragment's state. getFeedbackDialog returns the cached dialog, which is null before
     * onCreateDialog has run.
     */
    public static Dialog getFeedbackDialog(NegativeFeedbackDialogNewFragment fragment) {
        return fragment.dialog;
    }

    public static EditText getCommentInput(NegativeFeedbackDialogNewFragment fragment) {
        return fragment.commentInput;
    }

    public static boolean getInputTextFilled(NegativeFeedbackDialogNewFragment fragment) {
        return fragment.inputTextFilled;
    }

    public static boolean getTagSelected(NegativeFeedbackDialogNewFragment fragment) {
        return fragment.tagSelected;
    }

    public static FeedbackDialogModel getFeedbackModel(NegativeFeedbackDialogNewFragment fragment) {
        return fragment.feedbackModel;
    }

    public static TextView getSubmitButton(NegativeFeedbackDialogNewFragment fragment) {
        return fragment.submitButton;
    }

    public static ArrayList<String> getSelectedTags(NegativeFeedbackDialogNewFragment fragment) {
        return fragment.selectedTags;
    }

    /**
     * These setters only store the flag; they do not re-evaluate the submit button's enabled
     * state.
     */
    public static void setInputTextFilled(NegativeFeedbackDialogNewFragment fragment, boolean inputTextFilled) {
        fragment.inputTextFilled = inputTextFilled;
    }

    public static void setTagSelected(NegativeFeedbackDialogNewFragment fragment, boolean tagSelected) {
        fragment.tagSelected = tagSelected;
    }

    public static void callSubmitMemoryFeedback(NegativeFeedbackDialogNewFragment fragment, String comment) {
        fragment.submitMemoryFeedback(comment);
    }

    /**
     * Reached from SubmitCallback after a successful non-memory submit, with the array that
     * listener just filled.
     */
    public static void callTrackNegativeFeedback(NegativeFeedbackDialogNewFragment fragment, JSONArray array) {
        fragment.trackNegativeFeedback(array);
    }
}
