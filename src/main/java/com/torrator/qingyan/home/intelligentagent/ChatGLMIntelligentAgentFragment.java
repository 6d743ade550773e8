/*
 * Adds an agent chat page on top of HomeFragment, with an "@agent" mode. In that mode, typing "@"
 * or tapping the switch controls launches AgentListActivity for a result, and the chosen agent is
 * stored in selectedAgent and sent to the web page through dispatchWebEvent("switchAgentChat").
 * The "more" popup menu is rebuilt on every open, after refreshMenu has fetched the assistant's
 * feedback status. Its rows start a new session, open history, share, rate, pin or create a
 * shortcut, mostly through AMServer callbacks. updateTitleView refreshes the title, alert banner
 * and voice controls from its JSON each time it runs. Host entry callbacks such as
 * onHandleGlobalHistoryEntry, onPresetEntry and onMoonEvent feed session data in and forward
 * events to the web layer.
 */
package com.torrator.qingyan.home.intelligentagent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.LoginData;
import com.torrator.qingyan.bean.SearchImg;
import com.torrator.qingyan.bean.agent.AgentSubScribeItem;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.bean.agent.AssistantMeetCondition;
import com.torrator.qingyan.bean.agent.AssistantStatus;
import com.torrator.qingyan.bean.agent.IntelligentAgent;
import com.torrator.qingyan.bean.history.Bot;
import com.torrator.qingyan.data.DataEvent;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.home.AgentManagerActions;
import com.torrator.qingyan.home.AgentManagerDialogFragment;
import com.torrator.qingyan.home.EvaluateActivity;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.network.datasource.AssistantFeedbackDataSource;

import app.home.DeviceUtils;
import app.home.ScreenUtils;

import app.dialog.CustomDialog;

import logging.Logger2;

import subscription.SubscriptionTracker;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.DarkModeUtils;
import app.util.MainHandler;
import app.util.ModelIdMatcher;
import app.util.ActionSheet;
import app.util.ShortcutCompat;
import app.util.ToastUtils;
import app.util.ViewExtensionsKt;
import app.util.WindowUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intelligent Agent
 */
public class ChatGLMIntelligentAgentFragment extends HomeFragment {
    public String inputDraft;
    /**
     * The "more" menu popup. showMoreMenu reuses it unless hasPromptText() is true. Menu actions
     * dismiss it, and onConfigurationChanged sets it to null so the next open builds a new window.
     */
    public PopupWindow menuPopup;
    public View agentAlertLayout;
    public TextView agentAlertText;
    public ImageView vipBadge;
    /**
     * Registered in onCreate, so openAgentList can only launch it after onCreate has run. Its
     * callback restores ADJUST_RESIZE and applies the chosen agent.
     */
    public ActivityResultLauncher<Intent> agentListLauncher;
    /**
     * Set by refreshMenu right before each showMoreMenu call. It is null when there is no agent,
     * the agent is GLM-3, or the request failed, and in all those cases canEvaluate returns false.
     */
    public AssistantStatus assistantStatus;
    /**
     * Holds the 6 second auto-close timer of the community guide popup. It is disposed when that
     * popup is dismissed and again in onDestroyView.
     */
    public Disposable timerDisposable;
    public boolean hasFocus = false;
    public boolean isExpanded = false;
    /**
     * Its size plus one is reported as the message index when a prompt-optimized search is sent.
     * clearChatState empties it.
     */
    public ArrayList chatItems2 = new ArrayList<>();
    /**
     * True when the agent list was opened from the avatar or name controls, false when a typed "@"
     * opened it. Only the false case makes onAgentSelected trim the typed "@" from the input.
     */
    public boolean atSwitchMode = true;
    /**
     * Set by onAgentSelected when the trimmed text still ends with "@". The next afterInputChanged
     * that sees that trailing "@" then clears the flag instead of reopening the list.
     */
    public boolean atRemoved = false;

    /**
     * Posted 150 ms after startNewSession has requested focus on the input, then toggles the soft
     * keyboard.
     */
    private void showKeyboardDelayed() {
        // 显示键盘
        WindowUtils.toggleKeyboard(getActivity());
    }

    /**
     * Wires the @-agent bar. Tapping the avatar (backButton) or the name (subtitleText) logs
     * "at_item_switch" with the agent code and reopens the list in switch mode. The clear icon
     * leaves @ mode.
     */
    @Override
    public void initAtAgentViews() {
        super.initAtAgentViews();
        /**
         * 切换智能体:智能体列表 --> 对应的智能体对话页面
         */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> txtMap = new HashMap<String, Object>();
                txtMap.put("ct", "at_item_switch");
                txtMap.put("pds", getAgentCode());
                Analytics.getInstance().trackClickWithParams("chat", txtMap);
                openAgentList(true);
            }
        });
        subtitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> txtMap = new HashMap<String, Object>();
                txtMap.put("ct", "at_item_switch");
                txtMap.put("pds", getAgentCode());
                Analytics.getInstance().trackClickWithParams("chat", txtMap);
                openAgentList(true);
            }
        });
        /**
         * 退出@智能体状态，显示推荐列表
         */
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Suggestions are hidden when an agent is picked in the onCreate result callback,
                // so clearing shows them again before collapseInput resets the rest.
                suggestionList.setVisibility(View.VISIBLE);
                collapseInput();
            }
        });
    }

    /**
     * Called from onClick after the back button has been handled. It re-enables sending, lifts the
     * copy-to-edit block and resets the input text to the engine_text colour.
     */
    public void restoreInputState() {
        isExpanded = true;
        isCopyToEditBlocked = false;
        sendButton.setEnabled(true);
        inputEditText.setTextColor(getActivity().getColor(R.color.engine_text));
    }

    /**
     * Always makes the coordinator and web view backgrounds transparent and applies the day or
     * night input style. Only when hasPromptText() is true does it go on to recolour the whole
     * page as a dark translucent overlay: light text, white back icon, fullscreen input
     * backgrounds. Colours are ARGB hex, so "#E6FFFFFF" is white with alpha 0xE6. It runs last in
     * onViewCreated.
     */
    public void applyFullscreenTheme() {

        rootView.findViewById(R.id.coordinatorLayout).setBackgroundColor(
                getResources().getColor(R.color.transparent));
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        webView.getWebView().setBackgroundColor(getResources().getColor(R.color.transparent));
        updateInputStyle();
        // Without prompt text, the page keeps its normal colours and only the backgrounds set
        // above change.
        if (!hasPromptText()) {
            return;
        }

        rootView.findViewById(R.id.layout_home_root).setBackgroundColor(getResources().getColor(R.color.transparent));
        rootView.setBackgroundColor(Color.parseColor("#4D000000"));
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        headerText.setTextColor(Color.parseColor("#E6FFFFFF"));
        ((ImageView) rootView.findViewById(R.id.iv_back)).setImageResource(R.drawable.icon_back_white);
        titleView.setTextColor(Color.parseColor("#E6FFFFFF"));
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_title_forward_dark, 0);
        titleText.setTextColor(Color.parseColor("#80FFFFFF"));
        shareCancelView.setTextColor(getResources().getColor(R.color.white));
        rootView.findViewById(R.id.layout_content).setBackgroundColor(getResources().getColor(R.color.transparent));
        rootView.findViewById(R.id.layout_content2).setBackgroundColor(getResources().getColor(R.color.transparent));
        ((TextView) rootView.findViewById(R.id.tv_ai_usage_statement)).setTextColor(Color.parseColor("#59E8EDF4"));
        chatLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        rootView.findViewById(R.id.layout_bottom_op_area).setBackgroundResource(R.drawable.icon_input_bg_fullscreen_mode);
        inputBackgroundIcon.setImageResource(R.drawable.icon_input_bg_fullscreen);
        inputEditText.setHintTextColor(Color.parseColor("#8CE8EDF4"));
        inputEditText.setTextColor(Color.parseColor("#E6FFFFFF"));
        secondInputEditText.setHintTextColor(Color.parseColor("#8CE8EDF4"));
        voiceTextView.setTextColor(Color.parseColor("#E6FFFFFF"));
        fileOperateLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        actionBarLayout.setBackgroundResource(R.drawable.full_bg_at_agent_input_bg);
        ((TextView) rootView.findViewById(R.id.tv_at_agent_end)).setTextColor(Color.parseColor("#8CE8EDF4"));
        subtitleText.setTextColor(Color.parseColor("#E6FFFFFF"));
        ((TextView) rootView.findViewById(R.id.tv_at_agent_start)).setTextColor(Color.parseColor("#8CE8EDF4"));
        fileOperateLayout.setIconTint(Color.parseColor("#BFE8EDF4"));
    }

    /**
     * Leaves @ mode. Input height returns to 241 dp (216 dp is used while an agent is chosen), and
     * the chat mode toggles return to full opacity after the result callback dimmed them to 0.4.
     */
    public void collapseInput() {
        inputEditText.setMaxHeight(ScreenUtils.dp2px(getContext(), 241f));
        // 折叠时隐藏@文本
        actionBarLayout.setVisibility(View.GONE);
        // selectedAgent must be null before the next two calls. callJsSwitchAgentChat then sends
        // "{}" to the page, and updateAtHint shows the generic voice hint; run in the other order,
        // both would still use the old agent.
        selectedAgent = null;
        callJsSwitchAgentChat();
        updateAtHint();
        llChatModeNetwork.setAlpha(1f);
        llChatModeZero.setAlpha(1f);
    }

    /**
     * Runs together with collapseInput when the delete icon is tapped. Dropping promptOptData
     * makes the next search log a plain "keyboard_send" click.
     */
    public void clearChatState() {
        chatItems2.clear();
        inputDraft = "";
        promptOptData = null;
    }

    /**
     * Bar visibility and voice hint share one condition: an agent is selected and modelName is
     * "GLM-4". Otherwise the hint is the generic "按住 说话" at 15 sp.
     */
    public final void updateAtHint() {
        // 更新@文本显示
        if (selectedAgent != null && TextUtils.equals(modelName, "GLM-4")) {
            actionBarLayout.setVisibility(View.VISIBLE);
        } else {
            actionBarLayout.setVisibility(View.GONE);
        }

        String hintText;
        if (selectedAgent != null && TextUtils.equals(modelName, "GLM-4")) {
            String name = selectedAgent.name;
            // Names longer than four characters are cut to four plus "...", so "ABCDEF" becomes
            // "ABCD..." and the hint reads 按住与“ABCD...”说话 at 14 sp. selectedAgent.name must be
            // non-null here.
            if (name.length() > 4) {
                name = name.substring(0, 4) + "...";
            }
            hintText = "按住与“" + name + "”说话";
            voiceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            voiceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            hintText = "按住 说话";
        }
        voiceTextView.setText(hintText);
    }

    /**
     * Only on devices where DeviceUtils.isHuawei() is true does this clear and re-request focus
     * and toggle the keyboard; elsewhere it does nothing. The agent list callback uses it on every
     * path that does not pick an agent, and onAgentSelected calls it before showing the chosen
     * agent.
     */
    public final void requestInputFocus() {
        if (DeviceUtils.isHuawei()) {
            // 重新获取输入框焦点并弹出键盘
            inputEditText.clearFocus();
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            WindowUtils.toggleKeyboard(getActivity());
        }
    }

    /**
     * Night mode uses the fullscreen-style input background with a light hint colour. Day mode
     * uses the regular @-agent background with a grey hint.
     */
    public final void updateInputStyle() {
        if (DarkModeUtils.isNightModeActive(getContext())) {
            bottomRelativeLayout.setBackgroundResource(R.drawable.full_bg_at_agent_input_bg);
            hintText.setTextColor(Color.parseColor("#8CE8EDF4"));
        } else {
            bottomRelativeLayout.setBackgroundResource(R.drawable.at_agent_input_bg);
            hintText.setTextColor(Color.parseColor("#838A95"));
        }
    }

    @Override
    public void refreshPage() {
        super.refreshPage();
    }

    @Override
    public void refreshTitleBar() {
        super.refreshTitleBar();
    }

    /**
     * For GLM-3 it returns before touching the TTS controls. The button is only made visible here,
     * never hidden. Voice mode 3 gets the normal icon and any other value the stream icon,
     * matching the 3/2 toggle in the ttsButtonLayout click handler.
     */
    public void updateVoiceIcon() {
        if (TextUtils.equals(modelName, "GLM-3")) {
            return;
        }
        if (isChatEnabled()) {
            ttsButtonLayout.setVisibility(View.VISIBLE);
        }
        if (AppConfig.get().getVoiceMode(AppContext.getInstance().getContext()) == 3) {
            ttsVoiceTypeIcon.setImageResource(getTtsIconRes(false));
        } else {
            ttsVoiceTypeIcon.setImageResource(getTtsIconRes(true));
        }
    }

    /**
     * Shows the guide only when AppConfig allows it and a context exists. The popup is 240×85 dp,
     * placed at the top left of chatLayout 78 dp down. Because it is focusable and
     * outside-touchable, a tap elsewhere closes it; otherwise a 6 s main-thread timer closes it.
     */
    public final void showCommunityGuide() {
        if (!AppConfig.get().shouldShowCommunityGuide()) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.view_agent_community_guide, null));

        popupWindow.setWidth(ScreenUtils.dp2px(getContext(), 240));
        popupWindow.setHeight(ScreenUtils.dp2px(getContext(), 85));

        // 设置背景透明，这样阴影就不会有背景颜色
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置 elevation 添加阴影
        popupWindow.setElevation(50);

        // 设置可以获取焦点，点击外部区域消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(chatLayout, Gravity.TOP | Gravity.LEFT, 0, ScreenUtils.dp2px(getContext(), 78));
        // 6s 后自动关闭
        timerDisposable = Observable.timer(6L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((tick) -> {
                    dismissWindow(popupWindow, tick);
                });
        // Whichever closes the popup first, timer or user, triggers this listener, so the timer is
        // disposed on both paths.
        popupWindow.setOnDismissListener(() -> disposeTimer());
    }

    /**
     * Static helper for the timer lambda. The isShowing check matters because an outside tap may
     * already have closed the window before the timer fires.
     */
    public static void dismissWindow(PopupWindow window, Long tick) {
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    private void disposeTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    /**
     * The disabled colour keeps the same RGB as the enabled one with alpha 0x4C (76), which
     * matches the drawable alpha of 76, against 255 when enabled. The TextView must have a left
     * compound drawable, since index 0 is dereferenced.
     */
    public static void setTextEnabledState(boolean enabled, TextView textView) {
        if (enabled) {
            textView.setEnabled(true);
            textView.setTextColor(Color.parseColor("#1A2029"));
            textView.getCompoundDrawables()[0].setAlpha(255);
        } else {
            textView.setEnabled(false);
            textView.setTextColor(Color.parseColor("#4C1A2029"));
            textView.getCompoundDrawables()[0].setAlpha(76);
        }
    }

    /**
     * Handler for the periodic-task row, reached through throttleClick. Tracking is reported
     * before the login check, so guests are counted too. Subscribed users go to onSubscribeClick
     * with the first subscribe item, or null when the list is empty; others trigger
     * queryAgentSubscription(true). It returns null to satisfy the Kotlin Unit callback.
     */
    private Unit handleEntryClick(View view) {
        SubscriptionTracker.INSTANCE.reportDetailMenu(getAssistantId());
        if (!AppConfig.get().isLoggedIn()) {
            LoginActivity.gotoLoginActivity(getActivity());
            return null;
        }
        if (subscribed) {
            if (getContext() != null) {
                AgentSubScribeItem actionItem = (subscribeItems == null || subscribeItems.isEmpty()) ?
                        null : (AgentSubScribeItem) subscribeItems.get(0);
                onSubscribeClick(actionItem);
            }
        } else {
            queryAgentSubscription(true);
        }
        return null;
    }

    /**
     * Closes the menu, then asks the server whether the user may rate this assistant. Only a
     * non-null reply with has_condition true opens EvaluateActivity with the agent id and name. A
     * null reply, a false reply or a request failure all end in showRateDialog.
     */
    public void checkRateCondition() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }

        if (intelligentAgent == null) {
            return;
        }
        String assistantId = intelligentAgent.getAssistant_id();
        AssistantFeedbackDataSource.INSTANCE
                .meetCondition(assistantId, new AMRetrofitCallback<AssistantMeetCondition>() {
                    @Override
                    public void success(AssistantMeetCondition data) {
                        handleMeetCondition(data);
                    }

                    @Override
                    public void failed(int errCode, String errMsg) {
                        // 查询接口失败，按照无法跳转处理
                        showRateDialog(null);
                    }

                    private void handleMeetCondition(AssistantMeetCondition data) {
                        if (data == null) {
                            // 查询接口失败，按照无法跳转处理
                            showRateDialog(null);
                        } else if (data.getHas_condition()) {
                            // 符合跳转
                            Intent intent = new Intent(getActivity(), EvaluateActivity.class);
                            intent.putExtra("agent_id", intelligentAgent.getAssistant_id());
                            intent.putExtra("agent_name", intelligentAgent.getName());
                            startActivity(intent);
                        } else {
                            // 不符合跳转
                            showRateDialog(data);
                        }
                    }
                });


    }

    /**
     * Logs the page entry and shows a dialog saying the user has not chatted enough to rate. Both
     * buttons only close the dialog; the positive one also logs "glms_norate_cl".
     */
    public final void showRateDialog(AssistantMeetCondition data) {
        Analytics.getInstance().trackPageEnter("glms", "glms_norate_pop");

        CustomDialog dialog = new CustomDialog(getContext()).build();
        dialog.setTitle("您与该智能体对话次数不足，无法评分。请您体验后再进行评分和反馈，感谢！")
                .setNegativeButton("取消", R.color.gray, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton("去对话", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.getInstance().trackClick("glms", "glms_norate_cl");

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Logs the click, shows the permission hint dialog, asks ShortcutCompat to create the shortcut
     * and closes the menu. The dialog says creation was only attempted, because no result is
     * checked here.
     */
    private void onShortcutClick(View view) {
        Map<String, Object> txtMap = new HashMap<String, Object>();
        txtMap.put("ct", "shortcut");
        txtMap.put("pds", agentCode);
        Analytics.getInstance().trackClickWithParams("glms", txtMap);
        showDesktopShortcutDialog();
        ShortcutCompat.createAgentShortcut(getActivity(), intelligentAgent);
        menuPopup.dismiss();
    }

    /**
     * Stores the mode flag that onAgentSelected reads. It also switches the window to
     * ADJUST_NOTHING so the page does not resize while the list activity is up; the onCreate
     * callback restores ADJUST_RESIZE. The list slides up and out with custom animations.
     */
    public final void openAgentList(boolean isSwitch) {
        atSwitchMode = isSwitch;
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        Intent intent = new Intent(getActivity(), AgentListActivity.class);
        intent.putExtra("key_pds", getAgentCode());
        intent.putExtra("key_is_at_agent_switch", isSwitch);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(
                getActivity(), R.anim.slide_in_up, R.anim.slide_out_down
        );
        agentListLauncher.launch(intent, options);
    }

    public void showPeriodicTaskHint() {
        TextView hintView = new TextView(getContext());
        int padding = ScreenUtils.dp2px(12f);
        hintView.setPadding(ScreenUtils.dp2px(16f), padding, padding, padding);
        hintView.setText(getString(R.string.support_set_periodic_task));
        hintView.setTextColor(Color.WHITE);
        hintView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Reached through refreshMenu, so assistantStatus is fresh when canEvaluate runs below. It
     * hides the keyboard, inflates new content every time (tablet or phone layout) and sizes the
     * popup from measure(0, 0), both dimensions unspecified, so the window fits its content.
     */
    public void showMoreMenu() {
        inputEditText.clearFocus();
        WindowUtils.hideKeyboard(getActivity(), getActivity());
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A new window is created when none exists or when prompt text is present; otherwise the
        // previous window is reused with the new content.
        if (menuPopup == null || hasPromptText()) {
            menuPopup = new PopupWindow(activity);
        }
        int layoutRes = DeviceUtils.isPad(getContext()) ? R.layout.menu_layout_tablet : R.layout.menu_layout;
        View contentView = (ViewGroup) LayoutInflater.from(activity).inflate(layoutRes, null);
        menuPopup.setContentView(contentView);
        menuPopup.getContentView().setSystemUiVisibility(5890);
        ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.more_popup_window_bg);
        Drawable[] layers = {transparentDrawable, backgroundDrawable};
        new LayerDrawable(layers);
        menuPopup.setBackgroundDrawable(backgroundDrawable);
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        TextView evaluateView = (TextView) contentView.findViewById(R.id.tv_intelligent_agent_evaluate);
        // The evaluate and shortcut rows are shown only to logged-in users, and the pin row is
        // hidden in ZhiQi mode.
        evaluateView.setVisibility(AppConfig.get().isLoggedIn() ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.view_intelligent_agent_shortcut)
                .setVisibility(AppConfig.get().isLoggedIn() ? View.VISIBLE : View.GONE);
        TextView topView = (TextView) contentView.findViewById(R.id.tv_intelligent_agent_top);
        if (isZhiQiMode()) {
            topView.setVisibility(View.GONE);
            contentView.findViewById(R.id.view_intelligent_agent_top).setVisibility(View.GONE);
        } else {
            topView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.view_intelligent_agent_top).setVisibility(View.VISIBLE);
        }
        contentView.measure(0, 0);
        int measuredWidth = contentView.getMeasuredWidth();
        int measuredHeight = contentView.getMeasuredHeight();
        menuPopup.setWidth(measuredWidth);
        menuPopup.setHeight(measuredHeight);
        menuPopup.setElevation(50f);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        TextView newSessionView = (TextView) contentView.findViewById(R.id.tv_bot_new_session);
        View unreadView = contentView.findViewById(R.id.tv_bot_history_unread);
        View historyView = (TextView) contentView.findViewById(R.id.tv_bot_history_query);
        TextView shareView = (TextView) contentView.findViewById(R.id.tv_agent_share);
        TextView shortcutView = (TextView) contentView.findViewById(R.id.tv_intelligent_agent_shortcut);
        // Only phones get the periodic-task handler. The 1000 ms throttle drops repeat taps within
        // a second.
        if (!DeviceUtils.isPad(getContext())) {
            ViewExtensionsKt.throttleClick((TextView) contentView.findViewById(R.id.tv_intelligent_setup_timed_task),
                    1000L, clicked -> handleEntryClick(clicked));
        }
        IntelligentAgent agent = intelligentAgent;
        // New session follows the agent's enabled flag, and share follows its sharable flag.
        // Shortcut needs API 26 or higher and a model that is not GLM-3. Without an agent, these
        // three rows keep their layout state.
        if (agent != null) {
            boolean sharable = agent.getSharable();
            boolean enabled = intelligentAgent.getEnabled();
            boolean isGlm3 = TextUtils.equals(intelligentAgent.getModel_version(), "GLM-3");
            // 桌面快捷方式需要 Android 8.0 及以上
            boolean shortcutSupported = Build.VERSION.SDK_INT >= 26 && !isGlm3;
            setTextEnabledState(enabled, newSessionView);
            setTextEnabledState(shortcutSupported, shortcutView);
            setTextEnabledState(sharable, shareView);
        }
        setTextEnabledState(canEvaluate(), evaluateView);
        // The async reply sets the unread badge and the pin label. The pin click later compares
        // this label text to pick pin or unpin, so until the reply arrives the layout's own text
        // decides.
        AMServer.getUnreadSubscribleList(assistantId, new AMRetrofitCallback<Bot>() {
            @Override
            public void success(Bot bot) {
                if (bot != null) {
                    if (bot.getUnread_count() > 0) {
                        unreadView.setVisibility(View.VISIBLE);
                    } else {
                        unreadView.setVisibility(View.GONE);
                    }
                    // A pinned assistant gets the "从首页移除" (remove from home) label with the remove
                    // icon; otherwise it gets "固定到首页" (pin to home) with the pin icon.
                    if (bot.is_top()) {
                        topView.setText("从首页移除");
                        Drawable icon = ContextCompat.getDrawable(AppContext.getInstance().getContext(),
                                R.drawable.icon_homemenu_remove);
                        topView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    } else {
                        topView.setText("固定到首页");
                        Drawable icon = ContextCompat.getDrawable(AppContext.getInstance().getContext(),
                                R.drawable.icon_homemenu_top);
                        topView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    }
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {
            }
        });
        // Logged-in users reset the session at once. Guests first ask getChatStatus: has_chance
        // resets the session, a false value or a failure opens login. The menu closes right away
        // without waiting for that reply.
        newSessionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> txtMap = new HashMap<String, Object>();
                txtMap.put("ct", "kit_new_session");
                txtMap.put("pds", agentCode);
                Analytics.getInstance().trackClickWithParams("detail", txtMap);
                if (AppConfig.get().isLoggedIn()) {
                    resetSession();
                } else {
                    AMServer.getChatStatus(new AMRetrofitCallback<LoginData>() {
                        @Override
                        public void failed(int errCode, String errMsg) {
                            LoginActivity.gotoLoginActivity(getActivity());
                        }

                        @Override
                        public void success(LoginData data) {
                            if (data.has_chance) {
                                resetSession();
                            } else {
                                LoginActivity.gotoLoginActivity(getActivity());
                            }
                        }
                    });
                }
                // Reads the field into a local so the null check and dismiss use the same window.
                PopupWindow window = menuPopup;
                if (window != null) {
                    window.dismiss();
                }
            }
        });
        // Logs the click, closes the menu and opens the history list for the current agent code.
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> txtMap = new HashMap<String, Object>();
                txtMap.put("ct", "kit_history");
                txtMap.put("pds", agentCode);
                Analytics.getInstance().trackClickWithParams("detail", txtMap);
                menuPopup.dismiss();
                openHistoryListPage(getAgentCode());
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareAgent(false);
            }
        });
        // Logs the rate click; checkRateCondition closes the menu itself.
        evaluateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> txtMap = new HashMap<String, Object>();
                txtMap.put("ct", "glms_rate");
                txtMap.put("pds", agentCode);
                Analytics.getInstance().trackClickWithParams("glms", txtMap);
                checkRateCondition();
            }
        });
        shortcutView.setOnClickListener(clicked -> onShortcutClick(clicked));
        // Anchored to moreLayout's window at the top right, 10 dp from the edge and 72 dp down.
        menuPopup.showAtLocation(moreLayout, Gravity.TOP | Gravity.RIGHT,
                ScreenUtils.dp2px(getContext(), 10f), ScreenUtils.dp2px(getContext(), 72f));
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // A page-view event is logged every time the menu is shown, separate from the pin click
        // event below.
        Map<String, Object> popMap = new HashMap<String, Object>();
        popMap.put("ct", "pin_button_pop");
        popMap.put("ctid", assistantId);
        popMap.put("ctvl", "glms");
        Analytics.getInstance().trackPageView("pin", popMap);
        // pinButtonClicked is set before the login check, so guests set it too. Pin or unpin is
        // chosen by the label text, and both server calls close the menu and toast either the
        // server's error message or a success text.
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> txtMap = new HashMap<String, Object>();
                txtMap.put("ct", "pin_button_click");
                txtMap.put("ctid", assistantId);
                txtMap.put("ctvl", "glms");
                Analytics.getInstance().trackClickWithParams("pin", txtMap);
                AppConfig.get().pinButtonClicked = true;
                if (!AppConfig.get().isLoggedIn()) {
                    LoginActivity.gotoLoginActivity(getActivity());
                    menuPopup.dismiss();
                    return;
                }
                if (TextUtils.equals("固定到首页", topView.getText().toString())) {
                    AMServer.topAssistant(assistantId, new AMRetrofitCallback() {
                        @Override
                        public void failed(int errCode, String errMsg) {
                            ToastUtils.showToastAsync(errMsg);
                            menuPopup.dismiss();
                        }

                        @Override
                        public void success(Object data) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync("已固定到首页");
                        }
                    });
                } else {
                    AMServer.cancelTopAssitant(assistantId, new AMRetrofitCallback() {
                        @Override
                        public void failed(int errCode, String errMsg) {
                            ToastUtils.showToastAsync(errMsg);
                            menuPopup.dismiss();
                        }

                        @Override
                        public void success(Object data) {
                            menuPopup.dismiss();
                            ToastUtils.showToastAsync("已从首页移除");
                        }
                    });
                }
            }
        });
    }

    /**
     * Each path ends in exactly one showMoreMenu call. No agent or a GLM-3 agent calls it directly
     * with a null status; otherwise it is called after the feedback-is-self request succeeds or
     * fails. For example, a reply with is_self true greys out the evaluate row.
     */
    public void refreshMenu() {
        IntelligentAgent agent = intelligentAgent;
        if (agent == null) {
            assistantStatus = null;
            showMoreMenu();
            return;
        }
        if (TextUtils.equals(agent.getModel_version(), "GLM-3")) {
            assistantStatus = null;
            showMoreMenu();
            return;
        }
        AssistantFeedbackDataSource.INSTANCE.assistantFeedbackIsSelf(intelligentAgent.getAssistant_id(),
                new AMRetrofitCallback<AssistantStatus>() {
                    @Override
                    public void success(AssistantStatus data) {
                        assistantStatus = data;
                        showMoreMenu();
                    }

                    @Override
                    public void failed(int errCode, String errMsg) {
                        assistantStatus = null;
                        showMoreMenu();
                    }
                });
    }

    /**
     * True only when an agent and its status are loaded, the user is not the creator (is_self
     * false) and the model is not GLM-3.
     */
    public final boolean canEvaluate() {
        IntelligentAgent agent = intelligentAgent;
        if (agent == null) {
            return false;
        }
        if (assistantStatus == null) {
            return false;
        }
        boolean isGlm3 = TextUtils.equals(agent.getModel_version(), "GLM-3");
        return !assistantStatus.is_self() && !isGlm3;
    }

    /**
     * Tells the user a shortcut was attempted. The positive button opens the app's system settings
     * through ActionSheet so the shortcut permission can be granted.
     */
    public void showDesktopShortcutDialog() {
        CustomDialog dialog = new CustomDialog(getContext()).build();
        dialog.setTitle("已尝试添加到桌面")
                .setMessage("若添加失败，请开通添加桌面快捷方式权限后重试")
                .setNegativeButton("取消", R.color.gray, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton("去开通", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ActionSheet(getActivity()).openAppSettings();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Analytics differ by source. fromHome logs "pie_home_click" with assistantId; otherwise it
     * logs "share_btn_click" with the id resolved from agentCode. Then it closes the menu,
     * requires login and requires an agent with a non-empty id; otherwise it toasts "分享失败" (share
     * failed) and logs.
     */
    public void shareAgent(boolean fromHome) {
        Map<String, Object> txtMap = new HashMap<String, Object>();
        if (fromHome) {
            txtMap.put("ct", "pie_home_click");
            txtMap.put("ctvl", "更多-分享智能体");
            txtMap.put("asid", assistantId);
        } else {
            txtMap.put("ct", "share_btn_click");
            txtMap.put("asid", resolveAssistantId(agentCode));
            txtMap.put("pds", "对话页");
        }
        Analytics.getInstance().trackClickWithParams("glms", txtMap);
        menuPopup.dismiss();
        if (!AppConfig.get().isLoggedIn()) {
            LoginActivity.gotoLoginActivity(getActivity());
            return;
        }
        IntelligentAgent agent = intelligentAgent;
        if (agent == null) {
            ToastUtils.showToastOnMain(getContext(), "分享失败");
            Logger2.error("BotXiaozhiDetailsFragment", "share failed mIntelligentAgent is null");
            return;
        }
        String shareAssistantId = agent.getAssistant_id();
        if (TextUtils.isEmpty(shareAssistantId)) {
            ToastUtils.showToastOnMain(getContext(), "分享失败");
            Logger2.error("BotXiaozhiDetailsFragment", "share failed assistantId is empty");
            return;
        }
        // Opens the share sheet with channel "4" and source "对话页". A null return means no sheet,
        // so no listener is attached.
        AgentManagerDialogFragment dialogFragment = AgentManagerDialogFragment.showShareFragment(this,
                shareAssistantId, "4", "对话页");
        if (dialogFragment == null) {
            return;
        }
        // Home-page add/remove and share success are forwarded to AgentManagerActions. Delete and
        // edit go to the web layer as JSON {"agent_id": id}, under "deleteAgent" and "editAgent".
        dialogFragment.setOnAgentManagerListener(new AgentManagerDialogFragment.ShareActionListener() {
            @Override
            public void onAddToHomePageSuc(String agentId) {
                AgentManagerActions.onAddToHomePageSuc(this, agentId);
            }

            @Override
            public void onCreateShortcut(String id, String name, String icon) {
                showDesktopShortcutDialog();
                ShortcutCompat.createShortcutForAgent(getActivity(), id, name, icon);
            }

            // Closes the share sheet first, then asks for confirmation. The title quotes the name
            // when it is non-empty and uses the unquoted form otherwise. Only the confirm button
            // sends "deleteAgent".
            @Override
            public void onDeleteAgent(String agentId, String agentName) {
                dialogFragment.dismiss();
                String defaultTitle = "删除" + agentName + "后，历史记录将会被一起删除";
                String title = !TextUtils.isEmpty(agentName)
                        ? "删除“" + agentName + "”后，历史记录将会被一起删除" : defaultTitle;
                CustomDialog dialog = new CustomDialog(getContext()).build();
                dialog.setTitle(title).setNegativeButton("取消", R.color.gray, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }).setPositiveButton("确认删除", R.color.phone_code_resend, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("agent_id", agentId);
                            dispatchWebEvent("deleteAgent", jsonObject.toString());
                        } catch (JSONException e) {
                            Logger2.info("BotXiaozhiDetailsFragment failed to delete agent, e:" + e.getMessage());
                        }
                    }
                }).show();
            }

            @Override
            public void onEditAgent(String agentId) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("agent_id", agentId);
                    dispatchWebEvent("editAgent", jsonObject.toString());
                } catch (JSONException e) {
                    Logger2.info("BotXiaozhiDetailsFragment failed to edit agent, e:" + e.getMessage());
                }
                dialogFragment.dismiss();
            }

            @Override
            public void onRemovedFromHomePageSuc(String agentId) {
                AgentManagerActions.onRemovedFromHomePageSuc(this, agentId);
            }

            @Override
            public void onShareSuccess() {
                AgentManagerActions.onShareSuccess(this);
            }

            @Override
            public void onImageSaveToPhoto(String path) {
            }

            @Override
            public void onImageToChat(String path) {
            }

            @Override
            public void onImageToMoments(String path) {
            }
        });
    }

    /**
     * GLM-3 only limits the input and hides the bar, and sends nothing to the page. Otherwise the
     * page is told first, and a null selection falls back to collapseInput.
     */
    public void onAgentSelected() {
        if (TextUtils.equals("GLM-3", modelName)) {
            inputEditText.setMaxHeight(ScreenUtils.dp2px(getContext(), 241f));
            actionBarLayout.setVisibility(View.GONE);
            return;
        }
        callJsSwitchAgentChat();
        if (selectedAgent == null) {
            collapseInput();
            return;
        }
        // Typed mode removes the last character, the "@" that opened the list: "hi@" becomes "hi".
        // For "a@@" the result "a@" still ends with "@", and "@@" leaves exactly "@"; both set
        // atRemoved. An empty input returns here, before any focus or bar update.
        if (!atSwitchMode) {
            // 获取当前输入内容并删除最后一个字符
            String currentText = inputEditText.getText().toString();
            if (TextUtils.isEmpty(currentText)) {
                return;
            }
            currentText = currentText.substring(0, currentText.length() - 1);
            // 判断删除后末尾是否仍为@
            if (TextUtils.equals(currentText, "@")) {
                atRemoved = true;
            } else if (!TextUtils.isEmpty(currentText)) {
                String last = currentText.substring(currentText.length() - 1);
                if (TextUtils.equals(last, "@")) {
                    atRemoved = true;
                }
            }
            inputEditText.setText(currentText);
            inputEditText.setSelection(currentText.length());
        }

        // The 216 dp limit is lower than the 241 dp used without an agent. The avatar loads
        // through Glide with the default avatar as both placeholder and error image.
        requestInputFocus();
        inputEditText.setMaxHeight(ScreenUtils.dp2px(getContext(), 216f));

        // 更新至对应的 @智能体 展示界面
        String avatarUrl = selectedAgent.avatar;
        Glide.with(getContext())
                .load(avatarUrl)
                .error(R.drawable.icon_title_avatar_default) // 设置错误图
                .placeholder(R.drawable.icon_title_avatar_default) // 设置占位图
                .into(backButton);
        String agentName = selectedAgent.name;
        subtitleText.setText(agentName);
        actionBarLayout.setVisibility(View.VISIBLE);

        applyGuideSetting(AppConfig.get().getSessionSource(getContext()));
    }


    /**
     * After super handles the input, the text is wrapped as {"value": data, "type": "2"} and sent
     * to the web page as "searchStream".
     */
    @Override
    public void onExternalInput(String data) {
        super.onExternalInput(data);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("value", data);
            jsonObject.put("type", "2");
            Logger2.info("BotXiaozhiDetailsFragment 收到来自Acme的输入: " + jsonObject);
            dispatchWebEvent("searchStream", jsonObject.toString());
        } catch (JSONException e) {
            Logger2.info("BotXiaozhiDetailsFragment failed to call acme searchStream: " + e.getMessage());
        }
    }

    public final void triggerPlaceholderAction() {

    }

    @Override
    public void onBackClicked() {
        super.onBackClicked();
    }

    /**
     * After super, tells the page to show a normal session, then copies text from the page.
     */
    @Override
    public void onAgentChanged(String data) {
        super.onAgentChanged(data);
        notifyNormalSession();
        copyTextFromH5(data);
    }

    public final void notifyTextToText(String data) {
        dispatchWebEvent("showTextToText", data);
    }

    public final void notifyNormalSession() {
        dispatchWebEvent("showNormalSession", "");
    }

    /**
     * Malformed JSON throws in the constructor before any assignment. logId and chatMode then keep
     * their previous values, botId stays empty and fromPush stays false. onAgentDataUpdated must
     * leave intelligentAgent non-null, because its subscribe fields are read next.
     */
    @Override
    public void onHandleGlobalHistoryEntry(String data) {
        super.onHandleGlobalHistoryEntry(data);
        boolean fromPush = false;
        String botId = "";

        try {
            JSONObject jsonObject = new JSONObject(data);
            logId = jsonObject.optString("log_id", "");
            botId = jsonObject.optString("id", "");
            fromPush = jsonObject.optBoolean("from_push", false);
            chatMode = jsonObject.optString("current_pptmode", "");
        } catch (JSONException e) {
            Logger2.info("BotXiaozhiDetailsFragment failed to onHandleGlobalHistoryEntry. e:" + e);
        }
        onAgentDataUpdated(data);

        String subscribeId = intelligentAgent.getSubscribe_id();
        Boolean isRead = intelligentAgent.getSubscribe_is_read();
        Log.d("BotXiaozhiDetailsFragment", "onHandleGlobalHistoryEntry: 1");
        // 如果有订阅信息且没读过，或者是从推送过来的，获取任务详情
        if ((isRead != null && !(boolean) isRead) || fromPush) {
            hasUnreadSubscription = true;
            requestAgentTask(subscribeId, botId);
            SubscriptionTracker.INSTANCE.reportRead(getAssistantId(), fromPush);
        }

        // A non-empty id opens that history session, and a non-empty mode prepares the chat page
        // and loads its content.
        if (!TextUtils.isEmpty(botId)) {
            onHistoryEvent(new HistoryEvent("session_open", botId));
        }

        if (!TextUtils.isEmpty(chatMode)) {
            prepareChatPage();
            loadChatContent();
        }
    }

    /**
     * Updates the agent from the payload, sends the preset content and logs ai_type "preset".
     */
    @Override
    public void onPresetEntry(String data) {
        super.onPresetEntry(data);
        onAgentDataUpdated(data);
        sendPresetContent(data);
        Analytics.getInstance().trackPfWithValue("home", "ai_type", "preset");
    }

    /**
     * Updates the agent from the payload, then forwards the same payload to the page as
     * "showTextToText".
     */
    @Override
    public void onTextToTextEntry(String data) {
        super.onTextToTextEntry(data);
        onAgentDataUpdated(data);
        notifyTextToText(data);
    }

    /**
     * Voice controls refresh before the agent check, so they update even without an agent, which
     * only hides the "来自" line. With an agent, it refreshes the subscription and shows "来自：" plus
     * the sharer's nickname when present. A disabled agent swaps the bottom input area for the
     * alert banner text.
     */
    @Override
    public void updateTitleView(String data) {
        super.updateTitleView(data);
        // 每次解析都需要刷新这几个按钮的状态
        updateVoiceIcon();
        updateVoiceButton();

        if (intelligentAgent == null) {
            titleText.setVisibility(View.GONE);
            return;
        }
        // 更新订阅信息
        queryAgentSubscription(false);
        String sharedBy = intelligentAgent.getUser_nickname();
        if (TextUtils.isEmpty(sharedBy)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("来自：" + sharedBy);
        }
        if (intelligentAgent.isAgentDisabled()) {
            agentAlertLayout.setVisibility(View.VISIBLE);
            agentAlertText.setText(intelligentAgent.getAgentDisableContent());
            bottomOpArea.setVisibility(View.GONE);
        } else {
            agentAlertLayout.setVisibility(View.GONE);
            bottomOpArea.setVisibility(View.VISIBLE);
        }

        intelligentAgent.getSharable();
        // ZhiQi mode titles the page "智启", may show the VIP badge for VIP level 2, hides the "来自"
        // line and sets a 1 dp right margin. Other agents hide the badge and keep a 90 dp margin.
        if (isZhiQiMode()) {
            titleView.setText("智启");
            if (AppConfig.get().getVipLevel() == 2) {
                vipBadge.setVisibility(View.VISIBLE);
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleText.setVisibility(View.GONE);
            // 同时更新 marginEnd
            ViewGroup.MarginLayoutParams newLp = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            newLp.rightMargin = ScreenUtils.dp2px(getActivity(), 1f);
            titleView.setLayoutParams(newLp);
        } else {
            vipBadge.setVisibility(View.GONE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (TextUtils.isEmpty(sharedBy)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("来自：" + sharedBy);
            }
            ViewGroup.MarginLayoutParams newLp = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            newLp.rightMargin = ScreenUtils.dp2px(getActivity(), 90f);
            titleView.setLayoutParams(newLp);
        }
        if (!isZhiQiMode() && !ModelIdMatcher.isKnownModel(getAssistantId())) {
            showPeriodicTaskHint();
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // forum_enabled defaults to false when absent. The forward arrow is changed only when
            // prompt text is present; otherwise the icon is left as is.
            boolean forumEnabled = jsonObject.optBoolean("forum_enabled", false);
            // 跳转论坛入口
            if (hasPromptText()) {
                if (forumEnabled) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_title_forward_dark, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            // The guide is scheduled 6 s later only for forum-enabled agents outside ZhiQi mode
            // that are neither cabi nor known models. showCommunityGuide then rechecks AppConfig
            // and the context, and closes itself after another 6 s.
            if (!isZhiQiMode() && forumEnabled && !ModelIdMatcher.isCabiModel(getAssistantId())
                    && !ModelIdMatcher.isKnownModel(getAssistantId())) {
                // 显示智能体社区引导
                MainHandler mainHandler = new MainHandler();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCommunityGuide();
                    }
                }, 6 * 1000L); // 6s 之后检查
            }
        } catch (JSONException e) {
            Logger2.error("BotXiaozhiDetailsFragment", "failed to parse in onUpdateTitleView. e:" + e);
        }
    }

    /**
     * After super, puts the default avatar on the title.
     */
    @Override
    public void resetTitleAvatar() {
        super.resetTitleAvatar();
        avatarView.setImageResource(R.drawable.icon_title_avatar_default);
    }

    /**
     * Local handling runs before super in both branches. Delete collapses @ mode and clears chat
     * state; back calls onBackClicked and re-enables the input.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_del) {
            // 点击删除按钮时，折叠输入区域
            collapseInput();
            clearChatState();
            super.onClick(v);
        } else if (v.getId() == R.id.ll_back_btn) {
            onBackClicked();
            restoreInputState();
            super.onClick(v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate meets the Activity Result API rule that launchers exist before
        // the fragment starts. The callback always restores ADJUST_RESIZE first; a cancelled
        // result, missing data or a missing assistant only refocus the input.
        agentListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        getActivity().getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        if (result.getResultCode() != Activity.RESULT_OK) {
                            requestInputFocus();
                            return;
                        }
                        Intent intent = result.getData();
                        if (intent == null) {
                            requestInputFocus();
                            return;
                        }
                        Assistant assistant = (Assistant) intent.getParcelableExtra("key_action_agent");
                        if (assistant == null) {
                            requestInputFocus();
                            return;
                        }
                        // The result's Assistant becomes a SearchImg.Agent with its id, name and
                        // avatar. After onAgentSelected, suggestions are hidden and the chat mode
                        // toggles are dimmed to 0.4 until collapseInput restores them.
                        selectedAgent = new SearchImg.Agent(assistant.getAssistant_id(),
                                assistant.getName(), assistant.getAvatar());
                        onAgentSelected();
                        suggestionList.setVisibility(View.GONE);
                        llChatModeNetwork.setAlpha(0.4f);
                        llChatModeZero.setAlpha(0.4f);
                    }
                });
    }

    /**
     * Stops the guide timer so it cannot fire after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moreLayout.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.VISIBLE);
        refreshTitleBar();
        aiuRoleIcon.setVisibility(View.GONE);
        // For delta-model assistants in batch editing, the menu is blocked with a toast. Otherwise
        // the tap is logged, the device vibrates and refreshMenu fetches the status before showing
        // the menu.
        moreLayout.setOnClickListener(v -> {
            if (ModelIdMatcher.isDeltaModel(assistantId) && isBatchEditing) {
                ToastUtils.showToastAsync("请先退出“批量操作”");
            } else {
                Map<String, Object> txtMap = new HashMap<String, Object>();
                txtMap.put("ct", "detail_kit");
                txtMap.put("pds", getAgentCode());
                Analytics.getInstance().trackClickWithParams("detail", txtMap);

                AppUtils.vibrate(v.getContext());
                refreshMenu();
            }
        });
        // updateTitleView dereferences these three views, so it must not run before they are
        // looked up here.
        agentAlertLayout = rootView.findViewById(R.id.layout_agent_alert);
        agentAlertText = ((TextView) rootView.findViewById(R.id.tv_agent_alert));
        vipBadge = (ImageView) rootView.findViewById(R.id.iv_title_vip);

        updateVoiceIcon();
        updateVoiceButton();
        // Guests are sent to login; the 1000 ms throttle drops repeat taps.
        ViewExtensionsKt.throttleClick(agentEntryLayout, 1000L, clicked -> {
            if (!AppConfig.get().isLoggedIn()) {
                LoginActivity.gotoLoginActivity(getActivity());
            } else {
                triggerPlaceholderAction();
            }
            return null;
        });
        // Guests go to login. For others it vibrates and toggles the stored voice mode: 3 becomes
        // 2 with the stream icon, and any other value becomes 3 with the normal icon and playback
        // stopped. Then it saves the mode and refreshes the input bar.
        ttsButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果没有登录，直接跳转登录
                if (!AppConfig.get().isLoggedIn()) {
                    LoginActivity.gotoLoginActivity(getActivity());
                } else {
                    AppUtils.vibrate(AppContext.getInstance().getContext());
                    int voiceMode = AppConfig.get().getVoiceMode(AppContext.getInstance().getContext());
                    int newVoiceMode = 3;
                    if (voiceMode == 3) {
                        // 开启流式
                        ttsVoiceTypeIcon.setImageResource(getTtsIconRes(true));
                        // When auto-report was off and the model is not cabi, the toast also
                        // points to choosing a voice in personal settings.
                        if (!AppConfig.get().isVoiceAutoReport(AppContext.getInstance().getContext())) {
                            if (ModelIdMatcher.isCabiModel(getAssistantId())) {
                                ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "已开启自动播报");
                            } else {
                                ToastUtils.showToastOnMain(
                                        AppContext.getInstance().getContext(), "已开启自动播报，可以在个人设置中选择音色");
                            }
                        } else {
                            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "已开启自动播报");
                        }

                        Map<String, Object> txtMap = new HashMap<String, Object>();
                        txtMap.put("pds", getAgentCode());
                        // On teach pages the event uses "pie_teach_process_click", with the prompt
                        // title as pds when it is visible; otherwise it logs "voice_on" under
                        // "detail".
                        if (isTeachChatPage()) {
                            if (promptTitleView.getVisibility() == View.VISIBLE) {
                                txtMap.put("pds", promptTitleView.getText().toString());
                            }
                            txtMap.put("ct", "pie_teach_process_click");
                            txtMap.put("ctvl", "开启发音");
                            txtMap.put("asid", assistantId);
                            Analytics.getInstance().trackClickWithParams("", txtMap);
                        } else {
                            txtMap.put("pds", getAgentCode());
                            txtMap.put("ct", "voice_on");
                            Analytics.getInstance().trackClickWithParams("detail", txtMap);
                        }
                        newVoiceMode = 2;
                    } else {
                        // 关闭
                        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "已关闭自动播报");
                        ttsVoiceTypeIcon.setImageResource(getTtsIconRes(false));
                        ttsPlayer.stop();

                        Map<String, Object> txtMap = new HashMap<String, Object>();
                        // Mirrors the on-branch: teach pages log "关闭发音", others log "voice_off".
                        if (isTeachChatPage()) {
                            txtMap.put("ct", "pie_teach_process_click");
                            txtMap.put("ctvl", "关闭发音");
                            if (promptTitleView.getVisibility() == View.VISIBLE) {
                                txtMap.put("pds", promptTitleView.getText().toString());
                            }
                            txtMap.put("asid", assistantId);
                            Analytics.getInstance().trackClickWithParams("", txtMap);
                        } else {
                            txtMap.put("pds", getAgentCode());
                            txtMap.put("ct", "voice_off");
                            Analytics.getInstance().trackClickWithParams("detail", txtMap);
                        }
                    }
                    AppConfig.get().setVoiceMode(AppContext.getInstance().getContext(), newVoiceMode);
                    refreshInputBar();
                }
            }
        });
        applyFullscreenTheme();
    }

    /**
     * A valid dialog id restarts the agent activity with {"assistant_id", "navigate_from":
     * "native"}. Opened from a chat page, the activity finishes with RESULT_OK; otherwise a new
     * session starts in place.
     */
    public void resetSession() {
        if (isDialogIdValid()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("assistant_id", assistantId);
                jsonObject.put("navigate_from", "native");
                AgentUtils.startAgentActivity(getActivity(), assistantId, jsonObject);
            } catch (Exception e) {
            }
            return;
        }
        if (fromChatPage) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else {
            startNewSession();
        }
    }

    /**
     * When chatMode2 is 0, it re-enables the input and refocuses it, with the keyboard toggled 150
     * ms later through the input's postDelayed. It then posts a TreeItem "add_new_seesion" on the
     * default EventBus.
     */
    public final void startNewSession() {
        prepareNewSession();
        if (chatMode2 == 0) {
            setInputEnabled(true);
            inputEditText.clearFocus();
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputEditText.postDelayed(() -> showKeyboardDelayed(), 150L);
        }
        EventBus.getDefault().post(new TreeItem("add_new_seesion"));
    }

    /**
     * With prompt text, the fullscreen theme is active, so the input keeps the light "#E6FFFFFF"
     * colour that applyFullscreenTheme set. Otherwise super's colour applies.
     */
    @Override
    public void resetInputTextColor() {
        if (!hasPromptText()) {
            super.resetInputTextColor();
            return;
        }
        inputEditText.setTextColor(Color.parseColor("#E6FFFFFF"));
    }

    /**
     * The Boolean is unboxed, so it must not be null. True returns the stream icon, false the
     * normal one.
     */
    public final int getTtsIconRes(Boolean streamMode) {
        return streamMode ? R.drawable.icon_tts_play_type_stream : R.drawable.icon_tts_play_type_normal;
    }

    /**
     * A typed "@" at the end opens the agent list. The "@" that onAgentSelected leaves at the end
     * (atRemoved) opens nothing.
     */
    @Override
    public void afterInputChanged(Editable editable) {
        super.afterInputChanged(editable);
        // Only a trailing "@" counts; text like "a@b" opens nothing. The flag is consumed by a
        // single change, so a later typed "@" opens the list again.
        if (editable != null && editable.toString().endsWith("@")) {
            if (atRemoved) {
                atRemoved = false;
            } else {
                openAgentList(false);
            }
        }
    }

    /**
     * GLM-3 sends nothing. Otherwise "switchAgentChat" is always sent, carrying id, name and
     * avatar when an agent is selected, or "{}" after collapseInput has cleared selectedAgent.
     */
    @Override
    public void callJsSwitchAgentChat() {
        if (TextUtils.equals("GLM-3", modelName)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        SearchImg.Agent agent = selectedAgent;
        if (agent != null) {
            try {
                jsonObject.put("id", agent.id);
                jsonObject.put("name", selectedAgent.name);
                jsonObject.put("avatar", selectedAgent.avatar);
            } catch (JSONException e) {
                Logger2.info("BotXiaozhiDetailsFragment callJsSwitchAgentChat failed to put, e:" + e.getMessage());
            }
        }
        dispatchWebEvent("switchAgentChat", jsonObject.toString());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Ignored when the view is absent, before super runs. It fixes botType to "xiaozhi", takes
     * aiType and preset from the event, refreshes the input bar and marks the session open.
     */
    @Override
    public void onMoonEvent(DataEvent dataEvent) {
        if (getView() == null) {
            return;
        }
        super.onMoonEvent(dataEvent);

        avatarView.setVisibility(View.VISIBLE);
        // 固定字段
        botType = "xiaozhi";
        aiType = dataEvent.getType();
        presetInfo = dataEvent.getData();

        refreshInputBar();

        dispatchWebEvent("showNormalSession", "");
        isSessionOpen = true;
        moreLayout.setVisibility(View.VISIBLE);
        aiuRoleIcon.setVisibility(View.GONE);

        String preset = dataEvent.getData();
        // The keyboard is raised only when chatMode2 is 0, aiType is not 1 and there is no preset
        // text.
        if (chatMode2 == 0 && aiType != 1 && TextUtils.isEmpty(preset)) {
            inputEditText.clearFocus();
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            WindowUtils.toggleKeyboard(getActivity());
        }
        inputEditText.setHint(getSessionTitle());

        // 上报
        Analytics.getInstance().trackPfWithValue("home", "ai_type", "normal");
        refreshTitleBar();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        // Keeps the latest focus state from the input after super has handled it.
        this.hasFocus = hasFocus;
    }

    /**
     * agentEntryLayout is visible only when ModelIdMatcher.isBetaModel(assistantId) is true.
     */
    public final void updateVoiceButton() {
        if (ModelIdMatcher.isBetaModel(assistantId)) {
            agentEntryLayout.setVisibility(View.VISIBLE);
        } else {
            agentEntryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void search(String content) {
        super.search(content);
        // With promptOptData set, ctnm is the next message index: two items give "3". extra is
        // "unchange" only when the sent content exactly equals the optimized prompt. Without
        // prompt data, a plain click is logged.
        if (promptOptData != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("ct", "keyboard_send");
            map.put("ctnm", "" + (chatItems2.size() + 1));
            map.put("pds", getAgentCode());
            map.put("ctvl", promptOptData.getOptimization_id());
            map.put("ctid", "" + promptOptData.getParam_idx());
            // 用户是否修改了优化后的提示词
            map.put("extra", content.equals(promptOptData.getPrompt()) ? "unchange" : "change");

            Analytics.getInstance().trackPageView("shuru", map);
        } else {
            Analytics.getInstance().trackClick("shuru", "keyboard_send");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The menu is dismissed and dropped before super, so the next open inflates a new popup
        // for the new configuration.
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        super.onConfigurationChanged(newConfig);
    }

}
