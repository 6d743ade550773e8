/*
 * Top-of-screen banner dialog for one notification item. It slides and fades in when started,
 * hides itself after four seconds and closes on an upward swipe; on a tap it records analytics and
 * opens the community page, message center or assistant chat for the item. initView sets up the
 * window, measures the content to get hiddenOffsetY and wires the touch handling. onStart and
 * animateOut move contentView between hiddenOffsetY and 0, and animateOut dismisses when its
 * animation ends. The window takes no focus and does not block touches outside it, so the screen
 * below stays usable.
 */
package app.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.AgentUtils;
import com.torrator.qingyan.bean.NotificationData;
import com.torrator.qingyan.community.AgentCommunityActivity;
import com.torrator.qingyan.setting.CWebviewActivity;

import app.util.ActivityChecker;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.DarkModeUtils;

import java.util.HashMap;
import java.util.Map;

import app.home.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TopNotificationDialog extends Dialog {

    public View contentView;
    /**
     * Negative translation that puts the content fully above its resting place; the enter and exit
     * animations both use it as their off-screen end.
     */
    public int hiddenOffsetY; // 动画的初始Y轴偏移量

    public TopNotificationDialog(Activity context, NotificationData.TaskItem item) {
        super(context, R.style.dialog);
        // With a null item nothing is inflated, and contentView stays null.
        if (item != null) {
            initView(context, item);
        }
    }

    public final void initView(Activity activity, NotificationData.TaskItem item) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_top_popup, null);

        setContentView(contentView);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.y = ScreenUtils.dp2px(20); // 向下偏移一段距离
            // Assigning flags replaces the window's existing flags. NOT_TOUCH_MODAL passes touches
            // outside the banner to the window below, and NOT_FOCUSABLE leaves keyboard focus
            // there.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setAttributes(lp);
            // Both are turned off, so the banner closes only through the timer, a swipe, a tap or
            // code.
            setCanceledOnTouchOutside(false); // 禁止外部触摸关闭
            setCancelable(false); // 禁止返回键关闭
        }

        // Measuring with unspecified specs (0) gives the content's natural height before any
        // layout pass, which the hidden offset needs.
        contentView.measure(0, 0);
        int height = contentView.getMeasuredHeight();
        contentView.setAlpha(0f); // 初始透明状态
        // The offset is the height plus a 30 dp margin: a 240 px banner at 3x density gives -(240
        // + 90) = -330 px.
        hiddenOffsetY = -(height + ScreenUtils.dp2px(30)); // 初始隐藏位置
        contentView.setTranslationY(hiddenOffsetY);

        // The four-second timer starts here, while the dialog is being built, not when it is
        // shown; autoHide does nothing if the dialog is not showing by then.
        new Handler(Looper.getMainLooper()).postDelayed(this::autoHide, 4000);

        TextView tv_pop_title = findViewById(R.id.tv_pop_title);
        TextView tv_pop_jump = findViewById(R.id.tv_pop_jump);
        TextView tv_pop_subtitle = findViewById(R.id.tv_pop_subtitle);
        ImageView iv_pop_icon = findViewById(R.id.iv_pop_icon);
        //数据
        tv_pop_title.setText(item.getTitle());
        tv_pop_subtitle.setText(item.getContent());

        // One page-view event is sent for each dialog built, tagged by the item's event type.
        Map<String, String> params = new HashMap<>();
        params.put("ct", "app_top_msg_pop");

        // Night mode changes only the title and button text colours and the button background; the
        // subtitle keeps its layout colour.
        boolean isNightModeActive = DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext());
        if (isNightModeActive) {
            tv_pop_title.setTextColor(Color.parseColor("#E6FFFFFF"));
            tv_pop_jump.setTextColor(Color.parseColor("#E6FFFFFF"));
            tv_pop_jump.setBackgroundResource(R.drawable.bg_popup_btn_dark);
        }

        // Only the event type "forum" selects the community icon and tag; every other type gets
        // the DR icon and tag.
        if (TextUtils.equals("forum", item.getEvent_type())) {
            iv_pop_icon.setImageResource(R.drawable.icon_message_done);
            params.put("ctvl", "社区");
        } else {
            iv_pop_icon.setImageResource(R.drawable.icon_dr_done);
            params.put("ctvl", "DR");
        }
        Analytics.getInstance().trackPageView("home", params);

        // Down and up are both consumed, so touches do not reach views behind the banner; moves
        // and other actions return false.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            private float downY = 0;
            private long downTime = 0;
            private final int swipeThreshold = 50; // 滑动触发消失的阈值
            private final int tapTimeout = 200; // 点击时间阈值

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        downTime = System.currentTimeMillis();
                        return true; // 消费事件，防止传递给背后控件
                    case MotionEvent.ACTION_UP:
                        float upY = event.getY();
                        long upTime = System.currentTimeMillis();
                        // A tap needs less than 10 px of vertical travel and less than 200 ms. An
                        // upward move of more than 50 px, such as down at y=120 and up at y=40, is
                        // a swipe. Downward or slow moves do nothing.
                        if (Math.abs(upY - downY) < 10 && (upTime - downTime) < tapTimeout) {
                            handleItemClick(activity,item);
                            // After a tap is handled, the dialog is dismissed at once, without the
                            // exit animation.
                            TopNotificationDialog.this.dismiss();
                        } else if ((downY - upY) > swipeThreshold && isShowing()) { // 滑动逻辑，上滑消失
                            animateOut();
                        }
                        return true; // 消费事件
                }
                return false;
            }
        });
    }

    private void autoHide() {
        if (isShowing()) {
            animateOut();
        }
    }

    public final void handleItemClick(Activity activity, NotificationData.TaskItem item) {
        Map<String, String> params = new HashMap<>();
        params.put("ct", "app_top_msg_click");
        if (TextUtils.equals("forum", item.getEvent_type())) {
            params.put("ctvl", "社区");
        } else {
            params.put("ctvl", "DR");
        }
        Analytics.getInstance().trackClickWithParams("home", params);

        // Navigation happens only while the activity is still alive; the click event above is sent
        // either way.
        if (!ActivityChecker.isReleased(activity)) {

            if (TextUtils.equals("forum", item.getEvent_type())) {
                // Aggregated forum items open the message center in the web view; single items
                // open the post page for their topic and assistant.
                if (item.isAggregation()) {
                    Intent intent = new Intent(activity, CWebviewActivity.class);
                    intent.putExtra("url", AppConfig.getInstance().baseUrl + "messageCenter");
                    intent.putExtra("is_show_more", true); //是否显示三点
                    intent.putExtra("title", "消息中心");
                    activity.startActivity(intent);
                } else {
                    openCommunityPage(item.getTopic_id(), item.getAssistant_id(), activity);
                }
                // Forum items return here and leave closing to the touch handler.
                return;
            } else {
                try {
                    // If building the chat parameters throws, the exception is ignored, dismiss is
                    // skipped, and the exit animation below runs instead.
                    openAssistantChat(activity,item);
                    this.dismiss();
                } catch (Exception e) {
                }
            }
        }
        // Reached when the activity has been released, or when opening the chat threw before
        // dismiss ran.
        if (isShowing()) {
            animateOut();
        }
    }

    public final void openAssistantChat(Activity activity, NotificationData.TaskItem item) throws JSONException {
        // The target assistant is fixed; only the conversation id comes from the item.
        String assistantId = "65940acff94777010aa6b796";// 需要打开的智能体的assistant_id
        JSONObject params = new JSONObject();
        params.put("assistant_id", assistantId);
        params.put("navigate_from", "native");
        params.put("subscribe_is_read", false);
        params.put("subscribe_id", "");
        params.put("id", item.getConversation_id());
        AgentUtils.startAgentActivityWithKey(activity, assistantId, params, "history_record_to_bot_details");
    }

    public final void openCommunityPage(int topicId, String assistantId, Activity activity) {
        //社区跳转到具体的文章
        Intent intent = new Intent(activity, AgentCommunityActivity.class);

        // For topicId 42 and assistantId "a1" this gives baseUrl + "posts/42?assistant_id=a1".
        String url = AppConfig.getInstance().baseUrl + "posts/" + topicId + "?assistant_id=" + assistantId;
        Log.d("dev", "openNewAgentCommunityPage: " + url);

        intent.putExtra("url", url);
        intent.putExtra("agent_id", assistantId);
        intent.putExtra("params", "");
        intent.putExtra("forceDarkAllowed", true);
        activity.startActivity(intent);
    }

    /**
     * Mirror of the enter animation in onStart: alpha goes from 1 to 0 and translationY from 0 to
     * hiddenOffsetY, together, over 500 ms.
     */
    public final void animateOut() {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f);
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(contentView, "translationY", 0f, hiddenOffsetY);

        AnimatorSet outAnimatorSet = new AnimatorSet();
        outAnimatorSet.playTogether(fadeOut, slideUp);
        outAnimatorSet.setInterpolator(new DecelerateInterpolator());
        outAnimatorSet.setDuration(500);
        outAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The isShowing check skips dismissal when a tap or another exit animation has
                // already closed the dialog; any exception thrown by dismiss is ignored.
                try {
                    // 确保 Dialog 仍然显示
                    if (isShowing() && getWindow() != null) {
                        dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
        outAnimatorSet.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every show, so showing again after a dismiss replays the enter animation
        // from hiddenOffsetY and sets the elevation again.
        contentView.setElevation(50f);

        // 动画：淡入并滑入屏幕
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(contentView, "translationY", hiddenOffsetY, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(fadeIn, slideDown);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(500);
        animatorSet.start();
    }
}
