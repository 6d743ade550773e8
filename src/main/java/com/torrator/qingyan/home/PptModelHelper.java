/*
 * Drives the chat-mode chip in a fragment's bottom input area, where a logged-in user picks the
 * PPT or creative-poster engine. setupModeSelector decides whether the chip is shown.
 * bindModeSelector styles the chip, draws the current engine and wires clicks to
 * onModeSelectClick. A click opens the popup menu when no engine is set, and clears the engine
 * when one is set, possibly after a confirm dialog. The only shared state is the engine string in
 * ChatModeState (empty for normal chat, "engine_ppt" or "engine_poster"). Every view update reads
 * it, so setEngine must run before the views are redrawn.
 */
package com.torrator.qingyan.home;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.dialog.CustomDialog;

import com.torrator.qingyan.R;
import com.torrator.qingyan.homepager.ChatPagerActivity;
import com.torrator.qingyan.login.LoginActivity;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.DarkModeUtils;

import java.util.HashMap;
import java.util.Map;

import app.popup.AgentPopupMenus;

/**
 * PPT 和创意海报模式选择相关逻辑
 */
public abstract class PptModelHelper {
    /**
     * 识别 Fragment 中的 PPT / 海报 模式状态。
     */
    public interface ChatModeState {
        /**
         * Current engine: empty or null means no mode, while "engine_ppt" and "engine_poster" are
         * the two modes this helper renders.
         */
        String getEngine();

        void setEngine(String engine);

        /**
         * When true, the menu is told so, and clearing a mode asks for confirmation unless
         * AppConfig.skipNewChatConfirm() is set.
         */
        boolean hasUnfinishedChat();
    }

    public static void setupModeSelector(
            androidx.fragment.app.Fragment fragment,
            boolean isSearchMode,
            String defaultModel,
            View bottomArea,
            ChatModeState state) {
        // With no bottom area there is nothing to look up, so the chip is left untouched.
        if (bottomArea == null) return;
        View cItemPPT = bottomArea.findViewById(R.id.ll_chatmode_select);
        TextView cTvPPTName = bottomArea.findViewById(R.id.tv_model_name);
        ImageView cIvPptTag = bottomArea.findViewById(R.id.iv_chatmodel_tag);
        View cViewChatmodeNetwork = bottomArea.findViewById(R.id.ll_chatmode_network);
        View cViewChatmodeZero = bottomArea.findViewById(R.id.ll_chatmode_zero);
        View cRvBottomTip = bottomArea.findViewById(R.id.rv_bottom_tip);
        View cEtSearch = bottomArea.findViewById(R.id.et_search);
        // The chip appears only for this fixed default-model id, when the app mode is not 1 and
        // the screen is not in search mode. Otherwise the chip and the network and zero chips are
        // hidden.
        if (TextUtils.equals(defaultModel, "65940acff94777010aa6b796")
                && AppConfig.getInstance().getAppMode(fragment.getContext()) != 1
                && !isSearchMode) {
            cItemPPT.setVisibility(View.VISIBLE);
            bindModeSelector(
                    fragment,
                    cItemPPT,
                    cTvPPTName,
                    cIvPptTag,
                    cViewChatmodeNetwork,
                    cViewChatmodeZero,
                    cRvBottomTip,
                    cEtSearch,
                    state);
        } else {
            cItemPPT.setVisibility(View.GONE);
            cViewChatmodeNetwork.setVisibility(View.GONE);
            cViewChatmodeZero.setVisibility(View.GONE);
        }
    }

    public static void bindModeSelector(
            androidx.fragment.app.Fragment fragment,
            View cItemPPT,
            TextView cTvPPTName,
            ImageView cIvPptTag,
            View cViewChatmodeNetwork,
            View cViewChatmodeZero,
            View cRvBottomTip,
            View cEtSearch,
            ChatModeState state) {
        Activity activity = fragment.getActivity();
        // Returning here attaches no click listener, so a detached fragment or a missing required
        // view leaves the chip inert.
        if (activity == null || cItemPPT == null || cTvPPTName == null || cIvPptTag == null || state == null) {
            return;
        }

        // Resets the chip to its unselected background and text colour for the current day/night
        // theme before the engine state is drawn on top.
        if (DarkModeUtils.isNightModeActive(activity)) {
            cItemPPT.setBackgroundResource(R.drawable.shape_chatmode_unselect_dark_bg);
            cTvPPTName.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            cItemPPT.setBackgroundResource(R.drawable.shape_chatmode_unselect_bg);
            cTvPPTName.setTextColor(activity.getResources().getColor(R.color.engine_text));
        }
        String engine = state.getEngine();
        // An empty or null engine restores the plain "模式" label; any other value goes through
        // showPptSelectMode.
        if (TextUtils.isEmpty(engine)) {
            resetModeSelector(
                    cTvPPTName, cIvPptTag, cViewChatmodeNetwork, cViewChatmodeZero, cRvBottomTip, activity);
        } else {
            applyPptSelectMode(
                    state, cTvPPTName, cIvPptTag, cViewChatmodeNetwork, cViewChatmodeZero, cRvBottomTip, activity);
        }
        // The listener captures these views and the state object. Each click re-reads
        // state.getEngine(), so changes made elsewhere are seen.
        cItemPPT.setOnClickListener(v -> {
            onModeSelectClick(
                    activity,
                    fragment,
                    state,
                    cIvPptTag,
                    cItemPPT,
                    cTvPPTName,
                    cViewChatmodeNetwork,
                    cViewChatmodeZero,
                    cRvBottomTip,
                    cEtSearch,
                    v);
        });
    }

    public static void onModeSelectClick(
            Activity activity,
            androidx.fragment.app.Fragment fragment,
            ChatModeState state,
            ImageView cIvPptTag,
            View cItemPPT,
            TextView cTvPPTName,
            View cViewChatmodeNetwork,
            View cViewChatmodeZero,
            View cRvBottomTip,
            View cEtSearch,
            View v) {
        // Logged-out users are sent to the login screen and nothing else happens.
        if (!AppConfig.getInstance().isLoggedIn()) {
            LoginActivity.gotoLoginActivity(activity);
            return;
        }
        // Stays false for any fragment that is neither a HomeFragment nor a MainFragment.
        boolean explainMode = false;
        if (fragment instanceof HomeFragment) {
            explainMode = ((HomeFragment) fragment).isInputLong;
        } else if (fragment instanceof MainFragment) {
            explainMode = ((MainFragment) fragment).inPromptMode;
        }
        // With no engine set, the arrow flips up while the menu is open; the menu's onDismiss
        // turns it back down.
        if (TextUtils.isEmpty(state.getEngine())) {
            cIvPptTag.setImageResource(R.drawable.icon_aidraw_up);
            showModeMenu(
                    cItemPPT,
                    cTvPPTName,
                    cIvPptTag,
                    cViewChatmodeNetwork,
                    cViewChatmodeZero,
                    cRvBottomTip,
                    cEtSearch,
                    state,
                    explainMode,
                    activity);
        } else {
            // With an engine set, the chip acts as a close button, which is why showPptSelectMode
            // swaps its tag for a delete icon.
            onModeSwitchClick(
                    cTvPPTName, cIvPptTag, cViewChatmodeNetwork, cViewChatmodeZero, cRvBottomTip, state, activity);
        }
    }

    public static void showModeMenu(
            View itemPpt,
            TextView tvModelName,
            ImageView ivChatmodelTag,
            View viewChatmodeNetwork,
            View viewChatmodeZero,
            View rvBottomTip,
            View etSearch,
            ChatModeState state,
            boolean explainMode,
            Activity activity) {
        // When preventRepeatClick is on, the chip stays disabled while the menu is open. onDismiss
        // re-enables it 200 ms later on the main looper so a quick second tap cannot open another
        // menu.
        if (AppConfig.getInstance().preventRepeatClick) {
            //防止重复点击
            itemPpt.setEnabled(false);
        }
        // Passes whether the host is a ChatPagerActivity and whether a chat is still unfinished,
        // so the menu can adapt its content.
        AgentPopupMenus.showModelSelectMenu(
                activity,
                explainMode,
                activity instanceof ChatPagerActivity,
                itemPpt,
                etSearch,
                state.hasUnfinishedChat(),
                new AgentPopupMenus.MenuListener() {
                    @Override
                    public void onDismiss() {
                        ivChatmodelTag.setImageResource(R.drawable.icon_aidraw_down);
                        Log.d("PPtModelHelper", "onClose: ");
                        if (AppConfig.getInstance().preventRepeatClick) {
                            //防止重复点击，延迟后再启用
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> {
                                itemPpt.setEnabled(true);
                            }, 200);
                        }
                    }

                    @Override
                    public void onSwitchPpt() {
                        // The engine must be stored first because showPptSelectMode reads it from
                        // state to pick the label and icon.
                        state.setEngine("engine_ppt");
                        applyPptSelectMode(
                                state, tvModelName, ivChatmodelTag, viewChatmodeNetwork, viewChatmodeZero, rvBottomTip, activity);
                        Map<String, String> params = new HashMap<>();
                        params.put("ct", "main_chat_ppt_mode_click");
                        // Each switch-in is tracked under "main_chat" with a ct value naming the
                        // chosen mode.
                        Analytics.getInstance().trackClickWithParams("main_chat", params);
                    }

                    @Override
                    public void onSwitchChuangyi() {
                        state.setEngine("engine_poster");
                        applyPptSelectMode(
                                state, tvModelName, ivChatmodelTag, viewChatmodeNetwork, viewChatmodeZero, rvBottomTip, activity);
                        Map<String, String> params = new HashMap<>();
                        params.put("ct", "main_chat_poster_mode_click");
                        Analytics.getInstance().trackClickWithParams("main_chat", params);
                    }
                });
    }

    public static void resetModeSelector(
            TextView tvModelName, ImageView ivChatmodelTag, View viewChatmodeNetwork, View viewChatmodeZero, View rvBottomTip, Activity activity) {
        // Kept as a separate entry point for the reset; it only forwards to resetSelectView.
        resetSelectView(tvModelName, ivChatmodelTag, viewChatmodeNetwork, viewChatmodeZero, rvBottomTip, activity);
    }

    public static void applyPptSelectMode(
            ChatModeState state,
            TextView tvModelName,
            ImageView ivChatmodelTag,
            View viewChatmodeNetwork,
            View viewChatmodeZero,
            View rvBottomTip,
            Activity activity) {
        // Forwards to showPptSelectMode, which takes the label and icon from the engine already
        // stored in state.
        showPptSelectMode(state, tvModelName, ivChatmodelTag, viewChatmodeNetwork, viewChatmodeZero, rvBottomTip, activity);
    }

    public static void onModeSwitchClick(
            TextView tvModelName,
            ImageView ivChatmodelTag,
            View viewChatmodeNetwork,
            View viewChatmodeZero,
            View rvBottomTip,
            ChatModeState state,
            Activity activity) {
        // In each branch that clears the mode, reportModeClose runs before setEngine("") because
        // it reads the engine to name the event. For example, "engine_ppt" gives
        // "main_chat_ppt_mode_close", while clearing first would make it report the poster close.
        if (AppConfig.getInstance().skipNewChatConfirm()) {
            reportModeClose(state);
            state.setEngine("");
            resetSelectView(tvModelName, ivChatmodelTag, viewChatmodeNetwork, viewChatmodeZero, rvBottomTip, activity);
        } else {
            // With an unfinished chat, the user must confirm. "取消" leaves the engine and views as
            // they are; "开启新对话" reports the close, clears the engine and resets the chip.
            if (state.hasUnfinishedChat()) {
                CustomDialog customDialog = new CustomDialog(activity);
                customDialog
                        .build()
                        .setTitle("切换模式将开启新对话")
                        .setMessage("切换后将自动开启新对话，未完成对话在后台继续，是否确认切换？")
                        .setTipVisible(true)
                        .setNegativeButton("取消", R.color.gray, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .setPositiveButton("开启新对话", R.color.phone_code_resend, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeMode(state);
                                state.setEngine("");
                                resetModeSelector(
                                        tvModelName, ivChatmodelTag, viewChatmodeNetwork, viewChatmodeZero, rvBottomTip, activity);
                            }
                        })
                        .show();
            } else {
                reportModeClose(state);
                state.setEngine("");
                resetSelectView(tvModelName, ivChatmodelTag, viewChatmodeNetwork, viewChatmodeZero, rvBottomTip, activity);
            }
        }
    }

    public static void closeMode(ChatModeState state) {
        reportModeClose(state);
    }

    /**
     * The network, zero and tip views may be null and are skipped then. The label returns to "模式",
     * the left icon is removed via the -1 sentinel, and the arrow points down.
     */
    public static void resetSelectView(TextView tvModelName, ImageView ivChatmodelTag, @Nullable View viewChatmodeNetwork, @Nullable View viewChatmodeZero, @Nullable View rvBottomTip, Activity activity) {
        if (viewChatmodeNetwork != null) viewChatmodeNetwork.setVisibility(View.VISIBLE);
        if (viewChatmodeZero != null) viewChatmodeZero.setVisibility(View.VISIBLE);
        if (rvBottomTip != null) rvBottomTip.setVisibility(View.VISIBLE);
        tvModelName.setText("模式");
        setLeftIcon(activity, -1, tvModelName);
        ivChatmodelTag.setImageResource(R.drawable.icon_aidraw_down);
    }

    public static void showPptSelectMode(
            ChatModeState state,
            TextView tvModelName,
            ImageView ivChatmodelTag,
            View viewChatmodeNetwork,
            View viewChatmodeZero,
            View rvBottomTip,
            Activity activity) {
        String engine = state.getEngine();
        Log.d("PPtModelHelper", "setPPTSelectMode: " + engine);
        // Engine values other than the two known ones keep the previous label and icon, but still
        // get the delete tag and hide the extra chips below.
        if (TextUtils.equals(engine, "engine_ppt")) {
            tvModelName.setText("PPT模式");
            setLeftIcon(activity, R.drawable.icon_ppt_mode, tvModelName);
        } else if (TextUtils.equals(engine, "engine_poster")) {
            tvModelName.setText("创意海报");
            setLeftIcon(activity, R.drawable.icon_chuangyi_mode, tvModelName);
        }
        if (DarkModeUtils.isNightModeActive(activity)) {
            ivChatmodelTag.setImageResource(R.drawable.icon_del_white);
        } else {
            ivChatmodelTag.setImageResource(R.drawable.icon_del_black);
        }
        if (viewChatmodeNetwork != null) viewChatmodeNetwork.setVisibility(View.GONE);
        if (viewChatmodeZero != null) viewChatmodeZero.setVisibility(View.GONE);
        if (rvBottomTip != null) rvBottomTip.setVisibility(View.GONE);
    }

    public static void setLeftIcon(Activity activity, int drawableRes, TextView textView) {
        // -1 is the sentinel for "no icon" and clears all four compound drawables.
        if (drawableRes == -1) {
            textView.setCompoundDrawables(null, null, null, null);
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(activity, drawableRes);
        if (drawable != null) {
            // setCompoundDrawables draws nothing useful without bounds, so the icon is sized to
            // 15dp square; at a density of 3.0 that is 45×45 px.
            drawable.setBounds(
                    0,
                    0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, textView.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, textView.getResources().getDisplayMetrics()));
        }
        // If the drawable could not be loaded, null is passed and the left icon is cleared.
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    public static void reportModeClose(ChatModeState state) {
        String engine = state.getEngine();
        Map<String, String> params = new HashMap<>();
        // Any engine other than "engine_ppt", including an empty one, is reported as a poster-mode
        // close.
        params.put("ct", TextUtils.equals("engine_ppt", engine) ? "main_chat_ppt_mode_close" : "main_chat_poster_mode_close");
        Analytics.getInstance().trackClickWithParams("main_chat", params);
    }
}
