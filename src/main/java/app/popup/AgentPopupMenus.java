/*
 * Builds, positions and shows four anchored popup menus: one for a home-page assistant, one for
 * conversation actions, one for search results and one for model selection. Each reports the
 * user's choice through MenuListener. Each show method inflates a layout, toggles rows, wires
 * click handlers and calls showAtLocation with coordinates derived from an anchor's screen
 * position. Home menu rows require login, log analytics events and call AMServer endpoints whose
 * asynchronous results reach the listener; the other menus mostly forward clicks straight to it.
 * Every home menu build reassigns the static topItemLayout. Only the home and model select menus
 * forward dismissal to onDismiss.
 */
package app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialog.CustomDialog;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.MainItemAgentData;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.DarkModeUtils;
import app.util.PopupManager;
import app.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import app.home.ScreenUtils;

public abstract class AgentPopupMenus {
    /**
     * Holds the top row of the most recently inflated home menu. Each showHomeAgentMenu call
     * overwrites it, so it refers to an earlier popup's row only until the next menu is built.
     */
    public static LinearLayout topItemLayout;

    /**
     * Listener for menu callbacks from popup windows.
     */
    public interface MenuListener {
        /** Called when the popup is dismissed. */
        default void onDismiss() {
            // Each default body passes itself to a matching MenuListenerNoop method that does
            // nothing. An implementer therefore overrides only the callbacks its screen uses, and
            // every other event is silently dropped.
            MenuListenerNoop.ignoreDismiss(this);
        }
        /** Called when user switches to Chuangyi mode. */
        default void onSwitchChuangyi() {
            MenuListenerNoop.ignoreSwitchChuangyi(this);
        }
        /** Called after a top-plus assistant has been unpinned. */
        default void onUnpinSuccess() {
            MenuListenerNoop.ignoreUnpinSuccess(this);
        }
        /** Called when AI is removed from list. */
        default void onRemove() {
            MenuListenerNoop.ignoreRemove(this);
        }
        /** Called when user switches to PPT mode. */
        default void onSwitchPpt() {
            MenuListenerNoop.ignoreSwitchPpt(this);
        }
        /** Called when AI is pinned to top. */
        default void onPinSuccess() {
            MenuListenerNoop.ignorePinSuccess(this);
        }
        /** Called when user wants to rename an agent. */
        default void onRename() {
            MenuListenerNoop.ignoreRename(this);
        }
        /** Called when user wants to delete history. */
        default void onDeleteHistory() {
            MenuListenerNoop.ignoreDeleteHistory(this);
        }
        /** Called when user wants to batch operate. */
        default void onBatchOperate() {
            MenuListenerNoop.ignoreBatchOperate(this);
        }
        /** Called when the top action is chosen or pinning to the home page succeeds. */
        default void onTopToggle() {
            MenuListenerNoop.ignoreTopToggle(this);
        }
    }
    /**
     * 首页对话
     *
     * */
    public static void showHomeAgentMenu(Activity activity, View v, MainItemAgentData.AssistantItem assistantItem, MenuListener listener) {
        // A null activity returns before anything is inflated, so no popup appears and no callback
        // ever fires. v and assistantItem are dereferenced below and must be non-null.
        if (activity == null) return;
        final PopupWindow popupWindow = new PopupWindow(activity);
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.menu_home_agent_layout, null);
        popupWindow.setContentView(rootView);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.more_popup_window_bg));
        popupWindow.setElevation(50);
        // Being focusable and outside-touchable with a background set, the popup closes on a tap
        // outside or a back press, and that also fires the dismiss listener registered at the end.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Worked example at density 3 on a 1080 px wide screen: 192 dp is 576 px, so offsetX =
        // (1080 - 576) / 2 = 252, which centres the menu horizontally.
        int popupWidth = ScreenUtils.dp2px(activity, 192);

        int offsetX = (ScreenUtils.getScreenWidth(activity) - popupWidth) / 2;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Only the anchor's screen y is kept; x comes from the centring above, so the anchor's
        // horizontal position never moves the menu.
        int offsetY = location[1];

        LinearLayout llHomemenuTop = (LinearLayout) rootView.findViewById(R.id.ll_homemenu_top);
        topItemLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);

        TextView tvTopText = (TextView) rootView.findViewById(R.id.tv_top_text);
        ImageView ivTop = (ImageView) rootView.findViewById(R.id.iv_top);
        View dividerView = rootView.findViewById(R.id.view_divider);
        // The divider colour follows the app-wide night mode state, read through the application
        // context rather than the activity.
        if (DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext())) {
            dividerView.setBackgroundColor(Color.parseColor("#1FE7E8E9"));
        } else {
            dividerView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }

        // The pin-to-home row and its divider are hidden for items already on top and for one
        // hard-coded assistant id. Otherwise the row is shown, and its exposure is logged as a
        // "pin" page view with ct "pin_button_pop" and ctvl "home".
        if (assistantItem.isTop() || "65940acff94777010aa6b796".equals(assistantItem.getAssistantId())) {
            llHomemenuTop.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            llHomemenuTop.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            Map<String, String> params = new HashMap<>();
            params.put("ct", "pin_button_pop");
            params.put("asid", assistantItem.getAssistantId());
            params.put("ctvl", "home");
            Analytics.getInstance().trackPageView("pin", params);
        }

        // The remove row's label, colour and icon depend on both category and isTop. The click
        // routing in handleAssistantCategoryClick looks only at category, so a topped recommend
        // item shows the plain remove label yet still cancels the recommendation.
        TextView tvRemove = (TextView) rootView.findViewById(R.id.tv_homemenu_remove);
        ImageView ivRemove = (ImageView) rootView.findViewById(R.id.iv_homemenu_remove);

        // 推荐中，不在置顶的 页面/模块
        if (TextUtils.equals("recommend", assistantItem.getCategory()) && !assistantItem.isTop() ) {
            tvRemove.setText("不感兴趣");
            tvRemove.setTextColor(Color.parseColor("#1A2029"));
            ivRemove.setImageResource(R.drawable.icon_homemenu_nolike);
        } else {
            tvRemove.setText("移除");
            tvRemove.setTextColor(Color.parseColor("#F94242"));
            ivRemove.setImageResource(R.drawable.icon_popmenu_remove);
        }
        // This runs after the pin-row block, so for a top item the divider hidden there is made
        // visible again. Example: isTop true hides the divider, then this block shows it alongside
        // the top row. A "topped_plus" item offers unpinning; any other top item offers pinning,
        // and each logs its own exposure event.
        if (assistantItem.isTop()) {
            topItemLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            if (TextUtils.equals("topped_plus", assistantItem.getCategory())) {
                tvTopText.setText("取消置顶");
                ivTop.setImageResource(R.drawable.icon_remove_top);

                Map<String, String> params = new HashMap<>();
                params.put("ct", "untop_button_pop");
                params.put("asid", assistantItem.getAssistantId());
                params.put("ctvl", "glms");
                Analytics.getInstance().trackPageView("pin", params);
            } else {
                tvTopText.setText("置顶");
                ivTop.setImageResource(R.drawable.icon_top);

                Map<String, String> params = new HashMap<>();
                params.put("ct", "top_button_pop");
                params.put("asid", assistantItem.getAssistantId());
                params.put("ctvl", "glms");
                Analytics.getInstance().trackPageView("pin", params);
            }
        } else {
            topItemLayout.setVisibility(View.GONE);
        }
        // The top row's handler picks its endpoint from the category at click time, not from the
        // label chosen above; the two agree because both test "topped_plus".
        topItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to the login screen and the popup closes, with no
                // analytics event and no server request.
                if (!AppConfig.getInstance().isLogin()) {
                    LoginActivity.gotoLoginActivity(activity);
                    popupWindow.dismiss();
                    return;
                }

                // "topped_plus" items call cancelTopPlusAssistant and end in onUnpinSuccess; all
                // others call topAssistant and end in onPinSuccess. Both the event logging and the
                // request happen only when a listener is supplied.
                if (TextUtils.equals("topped_plus", assistantItem.getCategory())) {
                    if (listener != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("ct", "untop_button_click");
                        params.put("asid", assistantItem.getAssistantId());
                        params.put("ctvl", "glms");
                        Analytics.getInstance().trackClickWithParams("pin", params);

                        // The response arrives after the popup is already dismissed. Only success
                        // notifies the listener; a failure shows the server message as a toast.
                        AMServer.cancelTopPlusAssistant(assistantItem.getAssistantId(), new AMRetrofitCallback() {
                            @Override
                            public void success(Object response) {
                                listener.onUnpinSuccess();
                                ToastUtils.showToastAsync("已取消置顶");
                            }

                            @Override
                            public void failed(int code, String msg) {
                                ToastUtils.showToastAsync(msg);
                            }
                        });


                    }
                } else {
                    if (listener != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("ct", "top_button_click");
                        params.put("asid", assistantItem.getAssistantId());
                        params.put("ctvl", "glms");
                        Analytics.getInstance().trackClickWithParams("pin", params);

                        AMServer.topAssistant(assistantItem.getAssistantId(), new AMRetrofitCallback() {
                            @Override
                            public void success(Object response) {
                                listener.onPinSuccess();
                                ToastUtils.showToastAsync("置顶成功");
                            }

                            @Override
                            public void failed(int code, String msg) {
                                ToastUtils.showToastAsync(msg);
                            }
                        });
                    }
                }
                // The dismissal runs immediately, whether or not a request was sent. As a result,
                // listener.onDismiss runs before the asynchronous onPinSuccess or onUnpinSuccess.
                popupWindow.dismiss();
            }
        });

        // The result is handled by TopAssistantCallback, which closes the popup only once the
        // server answers.
        llHomemenuTop.setOnClickListener(clicked -> pinToHomeOrLogin(activity, popupWindow, assistantItem, listener, clicked));

        LinearLayout llHomemenuRemove = (LinearLayout) rootView.findViewById(R.id.ll_homemenu_remove);
        // The remove row shares this callback for every category. The popup stays open until the
        // server responds; on success onRemove runs before the dismissal, so onDismiss follows it.
        // A failure toasts the server message and closes without notifying the listener.
        AMRetrofitCallback aiItemRemoveCallback = new AMRetrofitCallback() {
            @Override
            public void success(Object response) {
                listener.onRemove();
                popupWindow.dismiss();
            }

            @Override
            public void failed(int code, String msg) {
                ToastUtils.showToastAsync(msg);
                popupWindow.dismiss();
            }
        };

        // handleAssistantCategoryClick chooses the endpoint; every route ends in
        // aiItemRemoveCallback above.
        llHomemenuRemove.setOnClickListener(clicked -> handleAssistantCategoryClick(activity, popupWindow, assistantItem, aiItemRemoveCallback, clicked));

        // The popup's top edge sits 20 dp above the anchor's bottom edge. Example at density 3:
        // anchor top at 800 px with height 200 px gives y = 800 + 200 - 60 = 940.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, offsetX, offsetY + v.getHeight() - ScreenUtils.dp2px(activity, 20));
        // Fires for every dismissal, including the ones triggered by row clicks, so onDismiss
        // follows those callbacks.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });

    }

    /**
     * This handles the pin-to-home row: it checks login, logs the click, then requests
     * topAssistant. The popup stays visible until TopAssistantCallback dismisses it on either
     * outcome.
     */
    public static void pinToHomeOrLogin(Activity activity, PopupWindow popupWindow, MainItemAgentData.AssistantItem assistantItem,
                                        MenuListener listener, View clicked) {
        if (!AppConfig.getInstance().isLogin()) {
            LoginActivity.gotoLoginActivity(activity);
            popupWindow.dismiss();
            return;
        }

        // The click is logged before the request, so it is counted even when the server call
        // fails.
        Map<String, String> params = new HashMap<>();
        params.put("ct", "pin_button_click");
        params.put("asid", assistantItem.getAssistantId());
        params.put("ctvl", "home");
        Analytics.getInstance().trackClickWithParams("pin", params);

        AMServer.topAssistant(assistantItem.getAssistantId(), new TopAssistantCallback(popupWindow, listener));
    }

    /**
     * Routes a removal by category: "recommend" goes to cancleRecommend, "notification" to
     * assistantRead, and "topped" or any other value, including null or "topped_plus", to
     * cancelTopAssitant. Logged-out users go to login instead and the popup closes.
     */
    public static void handleAssistantCategoryClick(Activity activity, PopupWindow popupWindow, MainItemAgentData.AssistantItem assistantItem,
                                                    AMRetrofitCallback aiItemRemoveCallback, View clicked) {
        if (!AppConfig.getInstance().isLogin()) {
            LoginActivity.gotoLoginActivity(activity);
            popupWindow.dismiss();
            return;
        }
        if (TextUtils.equals("recommend", assistantItem.getCategory())) {
            AMServer.cancleRecommend(assistantItem.getAssistantId(), aiItemRemoveCallback);
        } else if (TextUtils.equals("notification", assistantItem.getCategory())) {
            AMServer.assistantRead(assistantItem.getAssistantId(), aiItemRemoveCallback);
        } else if (TextUtils.equals("topped", assistantItem.getCategory())) {
            AMServer.cancelTopAssitant(assistantItem.getAssistantId(), aiItemRemoveCallback);
        } else {
            AMServer.cancelTopAssitant(assistantItem.getAssistantId(), aiItemRemoveCallback);
        }
    }

    /**
     * 展示更多的菜单提示
     *
     * */
    public static void showAgentActionMenu(Activity activity, boolean open, View v, boolean isManage, boolean shiftUp, MenuListener listener) {
        // A null activity shows nothing. The remaining parameters only toggle rows and labels;
        // they issue no requests.
        if (activity == null) return;
        final PopupWindow popupWindow = new PopupWindow(activity);
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.menu_agent_action_layout, null);
        popupWindow.setContentView(rootView);
        // Requests a stable fullscreen layout with hidden navigation and sticky immersive
        // behaviour for the popup's own window, so the popup can show without bringing the
        // navigation bar back.
        popupWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.more_popup_window_bg));
        popupWindow.setElevation(50);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        int popupWidth = ScreenUtils.dp2px(activity, 192);

        int offsetX = (ScreenUtils.getScreenWidth(activity) - popupWidth) / 2;
        int offsetY = 0;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        offsetY = location[1];
        // With shiftUp, the menu is raised by 110 dp. Example at density 3: 330 px, so an anchor
        // top at 1500 px becomes 1170 px before the final height adjustment.
        if (shiftUp) {
            offsetY -= ScreenUtils.dp2px(activity, 110);
        }

        LinearLayout llTop = (LinearLayout) rootView.findViewById(R.id.ll_agent_top);
        LinearLayout llRemove = (LinearLayout) rootView.findViewById(R.id.ll_agent_remove);
        LinearLayout llHistoryDelete = (LinearLayout) rootView.findViewById(R.id.ll_history_delete);
        View topDivider = rootView.findViewById(R.id.view_divider1);
        // batch manage
        LinearLayout llBatchOp = (LinearLayout) rootView.findViewById(R.id.ll_batch_operate);
        LinearLayout llRename = (LinearLayout) rootView.findViewById(R.id.ll_rename);
        View middleDivider1 = rootView.findViewById(R.id.view_divider2);
        View middleDivider2 = rootView.findViewById(R.id.view_divider3);

        // isManage selects one of two disjoint row sets. In manage mode, history delete, batch and
        // rename are shown with the first two dividers. Otherwise only top and remove are shown,
        // separated by the third divider.
        if (isManage) {
            llHistoryDelete.setVisibility(View.VISIBLE);
            llBatchOp.setVisibility(View.VISIBLE);
            llRename.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.GONE);
            llRemove.setVisibility(View.GONE);
            topDivider.setVisibility(View.VISIBLE);
            middleDivider1.setVisibility(View.VISIBLE);
            middleDivider2.setVisibility(View.GONE);
        } else {
            llHistoryDelete.setVisibility(View.GONE);
            llBatchOp.setVisibility(View.GONE);
            llRename.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
            middleDivider1.setVisibility(View.GONE);
            middleDivider2.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.VISIBLE);
            llRemove.setVisibility(View.VISIBLE);
        }

        TextView tvTopAgent = (TextView) rootView.findViewById(R.id.tv_top_agent);
        ImageView ivAgentTop = (ImageView) rootView.findViewById(R.id.iv_agent_top);
        // open changes only the top row's label and icon. The click always calls onTopToggle, and
        // the listener decides which way to toggle.
        if (open) {
            tvTopAgent.setText("取消置顶");
            ivAgentTop.setImageResource(R.drawable.icon_cancle_agent);
        } else {
            tvTopAgent.setText("置顶对话");
            ivAgentTop.setImageResource(R.drawable.icon_top_agent);
        }

        // Unlike the remove row, history deletion has no login check.
        llHistoryDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteHistory();
                }
                popupWindow.dismiss();
            }
        });
        // Like the rename and batch rows, the top row has no login check and makes no server call;
        // it only notifies the listener.
        llTop.setOnClickListener(clicked -> runTopToggle(listener, popupWindow, clicked));

        llBatchOp.setOnClickListener(clicked -> runBatchOperate(listener, popupWindow, clicked));

        llRename.setOnClickListener(clicked -> runRename(listener, popupWindow, clicked));

        // After the login check this only notifies onRemove and closes the menu; no request is
        // sent from here.
        llRemove.setOnClickListener(clicked -> pinAssistantOrLogin(activity, popupWindow, listener, clicked));

        // Uses the same placement rule as the home menu, after any shiftUp adjustment has been
        // applied to offsetY.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, offsetX, offsetY + v.getHeight() - ScreenUtils.dp2px(activity, 20));
        // This menu never calls onDismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }

        });

    }

    /**
     * This helper and the two below notify the listener when one is present and always dismiss the
     * popup, even with a null listener.
     */
    public static void runTopToggle(MenuListener listener, PopupWindow popupWindow, View clicked) {
        if (listener != null) {
            listener.onTopToggle();
        }
        popupWindow.dismiss();
    }

    public static void runBatchOperate(MenuListener listener, PopupWindow popupWindow, View clicked) {
        if (listener != null) {
            listener.onBatchOperate();
        }
        popupWindow.dismiss();
    }

    public static void runRename(MenuListener listener, PopupWindow popupWindow, View clicked) {
        if (listener != null) {
            listener.onRename();
        }
        popupWindow.dismiss();
    }

    /**
     * A logged-out user goes to login and onRemove is skipped; otherwise onRemove fires, and the
     * popup closes in both cases.
     */
    public static void pinAssistantOrLogin(Activity activity, PopupWindow popupWindow, MenuListener listener, View clicked) {
        if (!AppConfig.getInstance().isLogin()) {
            LoginActivity.gotoLoginActivity(activity);
            popupWindow.dismiss();
            return;
        }
        if (listener != null) {
            listener.onRemove();
        }
        popupWindow.dismiss();
    }

    /**
     * 全局搜索展示更多菜单提示
     *
     * */
    public static void showSearchResultMenu(Context context, View v, MenuListener listener) {
        // Accepts any Context, since nothing in this menu opens a login screen or needs an
        // Activity.
        if (context == null) return;
        final PopupWindow popupWindow = new PopupWindow(context);
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.menu_search_result_action_layout, null);
        popupWindow.setContentView(rootView);
        popupWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.more_popup_window_bg));
        popupWindow.setElevation(50);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // The history delete row is the only row wired in this menu.
        LinearLayout llHistoryDelete = (LinearLayout) rootView.findViewById(R.id.ll_history_delete);
        llHistoryDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteHistory();
                }
                popupWindow.dismiss();
            }
        });

        int popupWidth = ScreenUtils.dp2px(context, 192);

        // Uses the same centring and the same 20 dp overlap with the anchor's bottom as the other
        // menus, without any vertical shift option.
        int offsetX = (ScreenUtils.getScreenWidth(context) - popupWidth) / 2;
        int offsetY = 0;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        offsetY = location[1];

        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, offsetX, offsetY + v.getHeight() - ScreenUtils.dp2px(context, 20));
        // This empty listener means the search menu never reports onDismiss.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }

        });
    }

    /** Model selection popup: PPT mode (PPT) vs Chuangyi mode (ChuangYi). */
    public static PopupWindow showModelSelectMenu(Activity activity, boolean shiftLeft, boolean fullScreen,
                                                  View rootView, View anchorView, boolean showDialog, MenuListener listener) {
        // Returns null when activity or anchorView is null, so callers must check the result
        // before using the window.
        if (activity == null || anchorView == null) return null;

        final PopupWindow popupWindow = new PopupWindow(activity);
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.menu_modelselect_layout, null);
        popupWindow.setContentView(contentView);
        if (fullScreen) {
            popupWindow.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setElevation(50);
        // Focus is skipped when the global focusDisabled flag is set; in every other case the
        // popup is focusable, like the other menus.
        if (!AppConfig.getInstance().focusDisabled) {
            popupWindow.setFocusable(true);
        }
        popupWindow.setOutsideTouchable(true);

        LinearLayout llPpt = contentView.findViewById(R.id.ll_ppt_mode);
        LinearLayout llChuangyi = contentView.findViewById(R.id.ll_chuangyi_model);

        llPpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With showDialog, a confirmation dialog must be accepted before the switch. The
                // popup stays open behind the dialog until the positive button is pressed.
                if (showDialog) {
                    final CustomDialog dialog = new CustomDialog(activity).build();
                    dialog.setTitle("切换模式将开启新对话")
                            .setMessage("切换后将自动开启新对话，未完成对话在后台继续，是否确认切换？")
                            .setTipVisible(true)
                            .setNegativeButton("取消", R.color.gray, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling closes only the dialog; the mode popup remains
                                    // open.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            }).setPositiveButton("开启新对话", R.color.phone_code_resend, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The popup closes before onSwitchPpt, so onDismiss runs
                                    // ahead of the switch callback.
                                    popupWindow.dismiss();
                                    listener.onSwitchPpt();
                                }
                            }).show();
                } else {
                    popupWindow.dismiss();
                    // The direct path uses the same order as the confirmed one: dismissal first,
                    // then the switch callback.
                    listener.onSwitchPpt();
                }
            }
        });

        llChuangyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Chuangyi row follows the same dialog-or-direct flow and ends in
                // onSwitchChuangyi instead.
                if (showDialog) {
                    new CustomDialog(activity).build().setTitle("切换模式将开启新对话")
                            .setMessage("切换后将自动开启新对话，未完成对话在后台继续，是否确认切换？")
                            .setTipVisible(true)
                            .setNegativeButton("取消", R.color.gray, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).setPositiveButton("开启新对话", R.color.phone_code_resend, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                    listener.onSwitchChuangyi();
                                }
                            }).show();
                } else {
                    popupWindow.dismiss();
                    listener.onSwitchChuangyi();
                }
            }
        });

        // Both measure specs are 0, meaning UNSPECIFIED with no size, which yields the content's
        // natural size before showing. That height is needed to place the popup above the anchor.
        contentView.measure(0, 0);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int offsetX = location[0];
        int offsetY = location[1];

        // shiftLeft adds 42 dp to x, converted with the one-argument dp2px overload.
        if (shiftLeft) {
            offsetX += ScreenUtils.dp2px(42);
        }
        // In both directions, y = anchor top - popup height + 6 dp, so the popup's bottom overlaps
        // the anchor by 6 dp. Example for LTR at density 3: anchor x 100, root width 1080 and
        // popup width 400 give x = 100 + 540 - 200 + 12 = 452. For RTL the x is the anchor x minus
        // 8 dp.
        if (ScreenUtils.isRtl(activity)) {
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, offsetX - ScreenUtils.dp2px(activity, 8), offsetY - height + ScreenUtils.dp2px(6));
        } else { // ltr
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, offsetX + rootView.getWidth() / 2 - width / 2 + ScreenUtils.dp2px(activity,4), offsetY - height + ScreenUtils.dp2px(6));
        }

        // Forwards every dismissal, including the ones made before a mode switch, so onDismiss
        // precedes onSwitchPpt and onSwitchChuangyi.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }

        });

        // The window is registered with PopupManager and also returned, so the caller can dismiss
        // it directly.
        PopupManager.addPopupWindow(popupWindow);

        return popupWindow;
    }
}
