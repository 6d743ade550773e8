/*
 * Binds one row of the history list to an agent's history entry and turns its gestures into
 * actions. bindData fills avatar, title, subtitle, pin icon and unread dot, stores the resolved
 * botId and isTop in fields, logs a page view and installs fresh long-press and touch listeners. A
 * long press opens a menu whose pin and remove actions go back through HistoryAdapter.onItemClick
 * with a JSON payload {"bot": id}. In the touch handler, a release that barely moved opens the
 * agent's details through gotoDetail, which first marks the entry read. A leftward drag past 40dp
 * asks, over EventBus, for the history page to close.
 */
package com.torrator.qingyan.history.viewholder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.bean.history.XiaoZhiHistoryData;
import com.torrator.qingyan.history.HistoryAdapter;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.history.HistroyData;
import com.torrator.qingyan.login.LoginActivity;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;
import com.torrator.qingyan.view.CustomRoundedCornerImageView;

import app.popup.AgentPopupMenus;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import logging.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = "AgentViewHolder ";
    /**
     * Set by the long-press listener so that the release ending that press is not also treated as
     * a tap.
     */
    private boolean isLongClick;
    private final View mIconUnread;
    private CustomRoundedCornerImageView mIvAtAgentAvatar;
    private TextView mIvAgentTitle;
    private TextView mIvAgentSubtitle;
    private ImageView mIvAgentTop;
    private final RelativeLayout mParentLayout;
    private float startX;
    private float endX;
    /**
     * True while the current drag is past the left-swipe threshold; read on release to decide
     * whether to close the page.
     */
    private boolean mTouchClose;
    /**
     * botId and isTop are overwritten on every bind, and the listeners read them when an event
     * arrives, so they always reflect the latest bind.
     */
    private String botId;
    private boolean isTop;

    public AgentViewHolder(@NonNull View itemView) {
        super(itemView);
        mIvAtAgentAvatar = itemView.findViewById(R.id.iv_at_agent_avatar);
        mIvAgentTitle = itemView.findViewById(R.id.iv_agent_title);
        mIvAgentSubtitle = itemView.findViewById(R.id.iv_agent_subtitle);
        mIvAgentTop = itemView.findViewById(R.id.iv_agent_top);
        mParentLayout = itemView.findViewById(R.id.rl_agent_parent);
        mIconUnread = itemView.findViewById(R.id.iv_unread);


    }

    /**
     * 绑定智能体数据
     */
    public void bindData(HistroyData histroyData, Activity activity, HistoryAdapter.onItemClick itemClick) {
        int adapterPosition = getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION; an unattached holder is left untouched.
        if (histroyData == null || histroyData.xiaoZhiHistoryData == null || adapterPosition == -1) {
            return;
        }
        XiaoZhiHistoryData xiaoZhiHistoryData = histroyData.xiaoZhiHistoryData;
        Assistant assistant = null;
        // When assistant data is present it supplies the id, avatar, title and badge. Otherwise
        // the row falls back to the history entry's own key, avatar, name and summary, and shows
        // no unread icon.
        if (xiaoZhiHistoryData != null && xiaoZhiHistoryData.assistant != null) {
            assistant = xiaoZhiHistoryData.assistant;
            botId = assistant.getAssistant_id();
            RequestBuilder<Bitmap> builder = Glide.with(AppContext.getInstance().getContext()).asBitmap().load(xiaoZhiHistoryData.assistant.getAvatar());
            builder = builder.error(R.drawable.ic_news_default).placeholder(R.drawable.shape_news_bg).error(R.drawable.ic_news_default);
            builder.into(mIvAtAgentAvatar);
            mIvAgentTitle.setText(xiaoZhiHistoryData.assistant.getName());
            // A recent prompt, when non-empty, takes the subtitle in place of the assistant's
            // description.
            if (!TextUtils.isEmpty(xiaoZhiHistoryData.recent_prompt)) {
                mIvAgentSubtitle.setText(xiaoZhiHistoryData.recent_prompt);
            } else {
                mIvAgentSubtitle.setText(xiaoZhiHistoryData.assistant.getDescription());
            }
            isTop = xiaoZhiHistoryData.assistant.is_top();
            if (xiaoZhiHistoryData.assistant.is_top()) {
                mIvAgentTop.setVisibility(View.VISIBLE);
            } else {
                mIvAgentTop.setVisibility(View.GONE);
            }
            // A non-empty badge means unread; the same test decides whether markRead contacts the
            // server and whether gotoDetail adds the unread fields.
            if (!TextUtils.isEmpty(xiaoZhiHistoryData.assistant.getBadge())) {
                mIconUnread.setVisibility(View.VISIBLE);
            } else {
                mIconUnread.setVisibility(View.GONE);
            }
        } else if (xiaoZhiHistoryData != null) {
            botId = xiaoZhiHistoryData.getKey();
            RequestBuilder<Bitmap> builder = Glide.with(AppContext.getInstance().getContext()).asBitmap().load(xiaoZhiHistoryData.avatar);
            builder = builder.error(R.drawable.ic_news_default).placeholder(R.drawable.shape_news_bg).error(R.drawable.ic_news_default);
            builder.into(mIvAtAgentAvatar);
            mIvAgentTitle.setText(xiaoZhiHistoryData.name);
            mIvAgentSubtitle.setText(xiaoZhiHistoryData.summary);
            isTop = xiaoZhiHistoryData.is_top;
            if (xiaoZhiHistoryData.is_top) {
                mIvAgentTop.setVisibility(View.VISIBLE);
            } else {
                mIvAgentTop.setVisibility(View.GONE);
            }
            mIconUnread.setVisibility(View.GONE);
        }
        //埋点
        HashMap<String, String> pageProperties = new HashMap<>();
        // The page view is logged on every bind, so a row scrolled back into view is counted
        // again. "" + botId yields "null" when no id was resolved.
        pageProperties.put("ct", "sdbar_assistant_pop");
        pageProperties.put("ctid", "" + botId);
        pageProperties.put("ctnm", "" + adapterPosition);
        Analytics.getInstance().trackPageView("sdbar", pageProperties);


        // Replaced on every bind, so it captures this bind's activity and callback.
        mParentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongClick = true;
                JSONObject jsonObject = new JSONObject();
                // On a JSONException the payload stays an empty object and the menu still opens.
                try {
                    jsonObject.put("bot", botId);
                } catch (JSONException e) {
                }
                AgentPopupMenus.showAgentActionMenu(activity, isTop, mParentLayout,
                        false, false,
                        new AgentPopupMenus.MenuListener() {
                            @Override
                            public void onTopToggle() {
                                // A logged-out user is sent to the login screen and the pin state
                                // is left unchanged.
                                if (!AppConfig.getInstance().isLogin()) {
                                    LoginActivity.gotoLoginActivity(activity);
                                    return;
                                }
                                // Toggles on the isTop cached at bind time: a pinned row is
                                // unpinned, any other row is pinned.
                                if (isTop) {
                                    itemClick.onItemCancelTop(jsonObject.toString());
                                } else {
                                    itemClick.onItemTop(jsonObject.toString());
                                }
                            }

                            @Override
                            public void onRemove() {
                                itemClick.onItemDelete(jsonObject.toString());
                            }
                        });

                return true;
            }
        });


        // onTouch always returns false, so the layout's own touch handling still runs and can
        // detect the long press.
        mParentLayout.setOnTouchListener((v, event) -> onTouch(xiaoZhiHistoryData, activity, itemClick, v, event));

    }


    private boolean onTouch(XiaoZhiHistoryData xiaoZhiHistoryData, Activity activity, HistoryAdapter.onItemClick itemClick, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            mTouchClose = false;
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Both UP and CANCEL after a long press only clear the flag, so the menu press does
            // not open details.
            if (isLongClick) {
                isLongClick = false;
                return false;
            }
            Logger2.debug("lyl", "bindData:" + event.getAction());
            // 触摸结束，允许父布局拦截触摸事件
            mParentLayout.requestDisallowInterceptTouchEvent(false);
            endX = event.getX();
            float dx = Math.abs(endX - startX);
            //关闭页面
            if (mTouchClose && event.getAction() == MotionEvent.ACTION_UP) {
                mTouchClose = false;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> AgentViewHolder.closeHistoryPage());
                return false;
            }
            // Tap threshold is 2 pixels of horizontal travel: startX 100 and endX 101.5 give dx
            // 1.5 and open details, while endX 104 gives 4 and does nothing.
            if (dx <= 2 && event.getAction() == MotionEvent.ACTION_UP) {
                if (getAdapterPosition() > -1) {
                    gotoDetail(xiaoZhiHistoryData, activity, getBindingAdapterPosition(), itemClick);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            endX = event.getX();
            float dx = endX - startX;
            //左滑大于40dp，拦截其他的事件
            if (dx < (-40 * AppConfig.getInstance().getDensity())) {
                // 拦截触摸事件
                mParentLayout.requestDisallowInterceptTouchEvent(true);
                mTouchClose = true;
            } else {
                mTouchClose = false;
            }
        }
        return false;
    }

    public static void closeHistoryPage() {
        // Broadcasts a TreeItem tagged "close_history_page" on the default EventBus.
        EventBus.getDefault().post(new TreeItem("close_history_page"));
    }


    //跳转智能体详情
    public final void gotoDetail(XiaoZhiHistoryData xiaoZhiHistoryData, Activity activity, int position, HistoryAdapter.onItemClick itemClick) {
        //已读
        markRead(xiaoZhiHistoryData, itemClick);

        HashMap<String, String> agentClick = new HashMap<>();
        agentClick.put("ct", "sdbar_assistant_click");
        agentClick.put("ctid", "" + botId);
        agentClick.put("ctnm", "" + position);
        Analytics.getInstance().trackClickWithParams("sdbar", agentClick);

        // Ids and model_version are always sent when data is present. Assistant fields are added
        // only when an assistant exists, and the unread fields only when its badge is non-empty.
        // If any put throws, the event is never posted and the error is only logged.
        JSONObject jsonObject = new JSONObject();
        try {
            if (xiaoZhiHistoryData != null) {
                jsonObject.put("assistant_id", xiaoZhiHistoryData.assistant_id);
                jsonObject.put("id", xiaoZhiHistoryData.conversationId);
                jsonObject.put("key", xiaoZhiHistoryData.key);
                jsonObject.put("model_version", xiaoZhiHistoryData.model_version);
                if (xiaoZhiHistoryData.assistant != null) {
                    jsonObject.put("avatar", xiaoZhiHistoryData.assistant.getAvatar());
                    jsonObject.put("name", xiaoZhiHistoryData.assistant.getName());
                    jsonObject.put("enabled", xiaoZhiHistoryData.assistant.getEnabled());
                    jsonObject.put("sharable", xiaoZhiHistoryData.assistant.getSharable());
                    jsonObject.put("show_msg", xiaoZhiHistoryData.assistant.getShow_msg());
                    jsonObject.put("show_status", xiaoZhiHistoryData.assistant.getShow_status());
                    jsonObject.put("user_nickname", xiaoZhiHistoryData.assistant.getUser_nickname());
                    jsonObject.put("botFrom", "recent_agent");
                    jsonObject.put("assistant_info", xiaoZhiHistoryData.assistant.toJSON());
                    jsonObject.put("description", xiaoZhiHistoryData.assistant.getDescription());
                    if (!TextUtils.isEmpty(xiaoZhiHistoryData.assistant.getBadge())) {
                        jsonObject.put("subscribe_id", "");
                        //未读
                        jsonObject.put("subscribe_is_read", false);
                    }
                }
            }
            EventBus.getDefault().post(new HistoryEvent("history_record_to_bot_details", jsonObject.toString()));
        } catch (Exception e) {
            Logger2.error(TAG, "gotoDetail: " + e.getMessage());
        }
    }

    public final void markRead(XiaoZhiHistoryData xiaoZhiHistoryData, HistoryAdapter.onItemClick itemClick) {
        // Only entries with an assistant and a non-empty badge proceed; everything else returns
        // with no visible change.
        if (xiaoZhiHistoryData == null || xiaoZhiHistoryData.assistant == null || TextUtils.isEmpty(xiaoZhiHistoryData.assistant.getBadge())) {
            return;
        }
        // The dot is hidden and the adapter callback fired before the server is contacted.
        mIconUnread.setVisibility(View.GONE);
        if (itemClick != null) itemClick.onLoadMore();
        try {
            // The server's reply and any exception are ignored, so the dot stays hidden even if
            // the request fails.
            AMServer.assistantRead(xiaoZhiHistoryData.assistant.getAssistant_id(), new AMRetrofitCallback<Object>() {
                @Override
                public void success(Object data) {

                }

                @Override
                public void failed(int error, String errmsg) {

                }
            });
        } catch (Exception e) {

        }
    }

}
