/*
 * Shows one assistant conversation entry in a history list and turns raw touch events on its row
 * into tap, swipe and long-press actions. bindData fills the views from the wrapped
 * XiaoZhiHistoryData and installs a long-press popup menu and a touch listener. handleTouch then
 * measures horizontal travel between down, move and up events to decide among closing the history
 * page on a left swipe, toggling selection in batch mode, or opening the conversation. The fields
 * startX, endX, mTouchClose and isLongClick carry gesture state across the events of one touch
 * sequence. The long-press handler sets isLongClick so that the up event ending that press is not
 * taken as a tap. Deletion goes through showDeleteDialog, which asks for confirmation before
 * deleteHistory hands the work to HistoryDataUtil.
 */
package com.torrator.qingyan.history.viewholder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.bean.history.XiaoZhiHistoryData;
import com.torrator.qingyan.history.HistoryAdapter;
import com.torrator.qingyan.history.HistoryDataUtil;
import com.torrator.qingyan.history.HistoryEvent;
import com.torrator.qingyan.history.HistroyData;
import com.torrator.qingyan.TreeItem;
import app.dialog.CustomDialog;
import app.home.ScreenUtils;
import logging.Logger2;
import app.popup.AgentPopupMenus;
import app.dialog.LoadingDialogManager;
import app.popup.RoundedCornersTransformation2;
import app.text.DrawableSpan;
import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.DarkModeUtils;
import app.util.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class BotViewHolder extends RecyclerView.ViewHolder {
    public static final String TAG = "HistoryViewHolder ";
    /**
     * Image used as a checkbox through its selected state; it is visible only when bindData is
     * called with showCheckBtn true.
     */
    private ImageView checkBox;
    public TextView mTvText;
    public RelativeLayout mTextLayout;
    public ImageView mIconImg;

    /**
     * Visible only when subscribeIsRead is explicitly false; a null value keeps it hidden.
     */
    public View mIconUnread;
    private final ImageView mPromtTag;

    private final ImageView mImgText;

    private LinearLayout mParentLayout;
    private TextView mTime;
    private final TextView mCategoryName;

    /**
     * Visible whenever the entry's status is non-zero.
     */
    private final TextView misReading;
    /**
     * X coordinate of the latest move or up event, compared with startX to measure horizontal
     * travel.
     */
    private float endX;
    /**
     * X coordinate recorded on ACTION_DOWN; every later event of the gesture is measured against
     * it.
     */
    private float startX;
    /**
     * Set when the long-press menu opens and cleared by the next up or cancel event, which is then
     * ignored.
     */
    private boolean isLongClick;
    private ImageView mIvFlag;
    /**
     * True while the current gesture has moved far enough left to count as a close swipe; it is
     * acted on only at ACTION_UP.
     */
    private boolean mTouchClose;


    public BotViewHolder(View view) {
        super(view);
        mTvText = view.findViewById(R.id.tv_history_item_text);
        checkBox = view.findViewById(R.id.checkbox);
        mTextLayout = view.findViewById(R.id.ll_history_text_item);
        mIconImg = view.findViewById(R.id.iv_history_img);
        mParentLayout = view.findViewById(R.id.ll_xiaozhi_parent);
        mTime = view.findViewById(R.id.tv_history_time);
        mCategoryName = view.findViewById(R.id.tv_history_category);
        mImgText = view.findViewById(R.id.iv_text_img);
        mPromtTag = view.findViewById(R.id.iv_prompt_tag);
        mIconUnread = view.findViewById(R.id.iv_unread);
        misReading = view.findViewById(R.id.tv_isreplying);
        mIvFlag = view.findViewById(R.id.iv_flag);

    }

    /**
     * A position of -1 means the holder is not attached to an adapter position, and the method
     * returns without touching any view, so a recycled row keeps its previous contents.
     */
    public void bindData(final HistroyData historyData, final boolean showCheckBtn, final HistoryAdapter historyAdapter, final Activity activity, final boolean isDialogHistory, final HistoryAdapter.onItemClick itemClick) {
        final int position = getAdapterPosition();
        if (historyData == null || historyData.xiaoZhiHistoryData == null || position == -1) {
            return;
        }
        final XiaoZhiHistoryData xiaoZhiData = historyData.xiaoZhiHistoryData;
        // The checkbox background is chosen on every bind because recycled holders may have been
        // bound under the other theme.
        if (DarkModeUtils.isDarkModeLocked()) {
            checkBox.setBackgroundResource(R.drawable.bg_history_checkbox_dark);
        } else {
            checkBox.setBackgroundResource(R.drawable.bg_history_checkbox);
        }
        checkBox.setVisibility(showCheckBtn ? View.VISIBLE : View.GONE);
        checkBox.setSelected(historyData.checked);
        mIconImg.setVisibility(View.GONE);
        mIconUnread.setVisibility(xiaoZhiData.subscribeIsRead != null && !xiaoZhiData.subscribeIsRead
                ? View.VISIBLE : View.GONE);
        misReading.setVisibility(xiaoZhiData.status == 0 ? View.GONE : View.VISIBLE);
        // With a cover, Glide loads it as a bitmap with the default picture as placeholder and on
        // error, centre-crops it and then rounds it using an 8dp value. Without a cover, both the
        // cover and the overlay are hidden.
        if (!TextUtils.isEmpty(xiaoZhiData.cover)) {

            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_news_default);
            Glide.with(AppContext.getInstance().getContext()).asBitmap().
                    load(xiaoZhiData.cover).error(R.drawable.ic_news_default)
                    .placeholder(R.drawable.ic_news_default).error(R.drawable.ic_news_default)
                    .apply(requestOptions)
                    .transform(new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation2(ScreenUtils.dp2px(activity, 8f), 0, 0, 0)))
                    .into(mIconImg);
            mIconImg.setVisibility(View.VISIBLE);
            // The text-to-image overlay uses INVISIBLE rather than GONE when a cover exists, so it
            // keeps its space in the layout.
            if ("text2img".equals(xiaoZhiData.answer_type)) {
                mImgText.setVisibility(ImageView.VISIBLE);
            } else {
                mImgText.setVisibility(ImageView.INVISIBLE);
            }
        } else {
            mIconImg.setVisibility(View.GONE);
            mImgText.setVisibility(View.GONE);
        }
        mPromtTag.setVisibility(View.GONE);

        // For is4o entries the model object itself is changed, taking if_plus_model from the
        // current app config on every bind.
        if (xiaoZhiData.is4o) {
            xiaoZhiData.if_plus_model = AppConfig.getInstance().isPlusModel();
        }

        // In dialog history the timestamp goes into mCategoryName and a flag icon may be chosen
        // from eduSource. Otherwise the timestamp goes into mTime and mCategoryName shows the
        // assistant name.
        if (isDialogHistory) {
            // When update_time is 0 or negative, setText is skipped, so a recycled row keeps
            // whatever time it showed before.
            if (xiaoZhiData.update_time > 0) {
                mCategoryName.setText(DateUtils.formatTimestamp(xiaoZhiData.update_time));
            }
            mIvFlag.setVisibility(View.GONE);
            if (xiaoZhiData.metaData != null) {
                String eduSource = xiaoZhiData.metaData.eduSource;
                Logger2.debug("-----> eduSource =" + eduSource);
                // Any eduSource not matched below leaves the flag hidden, because it was set to
                // GONE just above.
                if (TextUtils.equals(eduSource, "english_write_req") || TextUtils.equals(eduSource, "english_write_content")) {
                    mIvFlag.setVisibility(View.VISIBLE);
                    mIvFlag.setImageResource(R.drawable.icon_english_writting_flag);
                } else if (TextUtils.equals(eduSource, "english_read_req")) {
                    mIvFlag.setVisibility(View.VISIBLE);
                    mIvFlag.setImageResource(R.drawable.icon_english_reading_flag);
                } else if (TextUtils.equals(eduSource, "chinese_read_req")) {
                    mIvFlag.setVisibility(View.VISIBLE);
                    mIvFlag.setImageResource(R.drawable.icon_chinese_reading_analysis);
                } else if (TextUtils.equals(eduSource, "chinese_write_content") || TextUtils.equals(eduSource, "chinese_write_req")) {
                    mIvFlag.setVisibility(View.VISIBLE);
                    mIvFlag.setImageResource(R.drawable.icon_chinese_essay_writing);
                }

            }
        } else {
            mIvFlag.setVisibility(View.GONE);
            if (xiaoZhiData.update_time > 0) {
                mTime.setText(DateUtils.formatTimestamp(xiaoZhiData.update_time));
            }
            if (xiaoZhiData.assistant != null && !TextUtils.isEmpty(xiaoZhiData.assistant.getName())) {
                mCategoryName.setText(xiaoZhiData.assistant.getName());
            } else {
                // Text is cleared explicitly so that a recycled row does not keep another
                // assistant's name.
                mCategoryName.setText("");
            }
        }

        mParentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In batch mode the long press returns false, so no menu appears and the touch
                // continues as an ordinary gesture.
                if (showCheckBtn) {
                    return false;
                }
                AgentPopupMenus.showAgentActionMenu(activity, false, getParentLayout(),
                        true, isDialogHistory, new AgentPopupMenus.MenuListener() {

                            @Override
                            public void onRename() {
                                itemClick.onItemClicked(xiaoZhiData);
                            }

                            @Override
                            public void onDeleteHistory() {
                                BotViewHolder.this.showDeleteDialog(historyAdapter, activity, isDialogHistory, itemClick, xiaoZhiData);
                            }

                            @Override
                            public void onBatchOperate() {
                                HistoryEvent event = new HistoryEvent("history_switch_edit_state", isDialogHistory);
                                event.isEditState = true;
                                EventBus.getDefault().post(event);

                            }
                        }
                );
                // Marks the press as a long click so the up event that ends it does not also open
                // the conversation.
                setLongClickState(true);
                return true;
            }
        });

        // handleTouch always returns false, so the view still receives the events itself and its
        // long-click detection keeps working.
        mParentLayout.setOnTouchListener((view, motionEvent) ->
                handleTouch(showCheckBtn, historyData, itemClick, xiaoZhiData,
                        historyAdapter, isDialogHistory, view, motionEvent));
        bindTitle(xiaoZhiData);
    }

    /**
     * Example at density 2: the swipe threshold is -80 px. A down event at x=100 followed by a
     * move to x=10 gives deltaX -90, which sets mTouchClose, and the up event then posts the close
     * event. An up event at x=101 travels 1 px, which counts as a tap.
     */
    private boolean handleTouch(boolean showCheckBtn, HistroyData historyData,
                                HistoryAdapter.onItemClick itemClick, XiaoZhiHistoryData xiaoZhiData,
                                HistoryAdapter historyAdapter, boolean isDialogHistory, View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The up or cancel event that ends a long press only resets the flag and is not
                // handled further.
                if (isLongClick) {
                    isLongClick = false;
                    return false;
                }
                Logger2.debugWithTag("xyz", "bindData:" + motionEvent.getAction());
                // Lets the parent intercept touches again, undoing the block that a close swipe
                // set during ACTION_MOVE.
                mParentLayout.requestDisallowInterceptTouchEvent(false);
                endX = motionEvent.getX();
                float v = Math.abs(endX - startX);
                if (mTouchClose && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    mTouchClose = false;
                    // The close event is posted to the main looper so that it runs after the
                    // current touch dispatch has finished.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(BotViewHolder::postCloseHistoryPage);
                    return false;
                }
                //模拟点击事件
                if (v <= 2 && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    int position = getAdapterPosition();
                    // In batch mode a tap flips the selection from the checkbox's current state
                    // and reports it through onDataEmpty instead of opening anything.
                    if (showCheckBtn) {
                        historyData.checked = !checkBox.isSelected();
                        checkBox.setSelected(historyData.checked);
                        itemClick.onDataEmpty();
                    } else if (position > -1) {
                        Boolean subscribeIsRead = xiaoZhiData.subscribeIsRead;
                        // An unread entry is marked read and its row refreshed before opening. The
                        // detail still receives the original false value, captured before the
                        // change.
                        if (subscribeIsRead != null && !subscribeIsRead) {
                            //未读消息 置为已读
                            xiaoZhiData.subscribeIsRead = true;
                            historyAdapter.notifyItemChanged(position);
                        }
                        openHistoryDetail(xiaoZhiData, isDialogHistory, itemClick, subscribeIsRead);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                Logger2.debugWithTag("xyz", "bindData:" + motionEvent.getAction());
                startX = motionEvent.getX();
                // Reset on every down event, so a swipe left over from an earlier gesture cannot
                // close the page.
                mTouchClose = false;
                break;
            case MotionEvent.ACTION_MOVE:

                endX = motionEvent.getX();
                float deltaX = endX - startX;
                // The threshold is 40dp to the left. Any later move that comes back inside it, or
                // goes right, clears the close state again.
                if (deltaX < -40 * AppConfig.getInstance().getDensity()) {
                    // Once a left swipe is recognised, the parent is stopped from taking the
                    // gesture over, so the row keeps receiving the move and up events.
                    mParentLayout.requestDisallowInterceptTouchEvent(true);
                    mTouchClose = true;
                } else {
                    mTouchClose = false;
                }

                break;
        }
        return false;
    }

    /**
     * Does nothing; used as the handler for the cancel button of the delete dialog.
     */
    public static void ignoreClick(View view) {
    }

    /**
     * Static so that it can be posted as a method reference; it only broadcasts a TreeItem event
     * for a subscriber to act on.
     */
    public static void postCloseHistoryPage() {
        EventBus.getDefault().post(new TreeItem("close_history_page"));
    }


    /**
     * Shows a "正在删除" loading dialog when the activity has a fragment manager, then hands deletion
     * of this entry, with the holder's current adapter position, to HistoryDataUtil.
     */
    private void deleteHistory(Activity activity, XiaoZhiHistoryData xiaoZhiData, HistoryAdapter historyAdapter,
                               boolean isDialogHistory, HistoryAdapter.onItemClick itemClick, View view) {
        if (activity != null && activity.getFragmentManager() != null) {
            LoadingDialogManager.getInstance().showWithMessage(
                    activity.getFragmentManager(),
                    "正在删除"
            );
        }
        HistoryDataUtil.deleteHistory(xiaoZhiData.id, xiaoZhiData.assistant_id, getAdapterPosition(), historyAdapter, isDialogHistory, itemClick);
    }

    /**
     * Deleting an unread subscription sets the global deletedUnreadSubscribe flag before any
     * confirmation. Analytics are recorded under "detail" or "cebianlan" depending on
     * isDialogHistory, and the dialog appears only when itemClick accepts the id through
     * canSelect.
     */
    public final void showDeleteDialog(HistoryAdapter historyAdapter, Activity activity,
                                  boolean isDialogHistory, HistoryAdapter.onItemClick itemClick, XiaoZhiHistoryData xiaoZhiData) {
        if (xiaoZhiData != null) {
            Boolean subscribeIsRead = xiaoZhiData.subscribeIsRead;
            if (subscribeIsRead != null && !subscribeIsRead) {
                AppConfig.getInstance().deletedUnreadSubscribe = true;
            }
            if (getAdapterPosition() != -1) {
                Map<String, String> map = new HashMap<>();
                map.put("ct", "del_history");
                map.put("ssid", xiaoZhiData.id);
                map.put("ctvl", "assistant_" + xiaoZhiData.assistant_id);
                if (isDialogHistory) {
                    Analytics.getInstance().trackClickWithParams("detail", map);
                } else {
                    Analytics.getInstance().trackClickWithParams("cebianlan", map);
                }
                if (itemClick != null && itemClick.canSelect(xiaoZhiData.id)) {
                    CustomDialog dialog = new CustomDialog(activity).build();
                    // The title is built for one item being deleted, and only the positive button
                    // starts deleteHistory.
                    dialog.reset()
                            .setTitle(HistoryDataUtil.buildDeleteConfirmTips(1, activity))
                            .setNegativeButton(R.string.cancel, R.color.text_b1, BotViewHolder::ignoreClick)
                            .setPositiveButton(R.string.confirm_delete, R.color.phone_code_resend,
                                    view -> deleteHistory(activity, xiaoZhiData, historyAdapter, isDialogHistory, itemClick, view))
                            .show();
                }
            }
        }
    }

    /**
     * Takes one of two paths. In dialog history with a callback present, onItemEdited is called,
     * passing the subscribe id only when the entry was unread. Otherwise the JSON payload built
     * here is posted as a "history_record_to_bot_details" event.
     */
    public final void openHistoryDetail(XiaoZhiHistoryData xiaoZhiData, boolean isDialogHistory, HistoryAdapter.onItemClick itemClick, Boolean subscribeIsRead) {
        if (xiaoZhiData != null) {
            if (isDialogHistory) {
                Analytics.getInstance().trackClickWithValue("detail", "open_history",
                        "assistant_" + xiaoZhiData.assistant_id);
            } else {
                Analytics.getInstance().trackClickWithValue("cebianlan", "open_history",
                        "assistant_" + xiaoZhiData.assistant_id);
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", "assistant_" + xiaoZhiData.assistant_id);
                jsonObject.put("id", xiaoZhiData.id);
                String outerSubscribeId = xiaoZhiData.subscribeId;
                // Subscription entries add their subscribe id and read state and call onLoadMore
                // before the conversation opens.
                if (outerSubscribeId != null) {
                    jsonObject.put("subscribe_id", outerSubscribeId);
                    jsonObject.put("subscribe_is_read", subscribeIsRead);
                    if (itemClick != null) {
                        itemClick.onLoadMore();
                    }

                }
                if (xiaoZhiData.assistant != null) {
                    jsonObject.put("title", xiaoZhiData.assistant.getName());
                    jsonObject.put("avatar", xiaoZhiData.assistant.getAvatar());
                    jsonObject.put("greeting", "");
                    jsonObject.put("page_type", "xiaozhi");
                    jsonObject.put("role_id", "");
                    jsonObject.put("bot", "assistant_" + xiaoZhiData.assistant_id);
                    jsonObject.put("botFrom", "history");
                    jsonObject.put("model_version", xiaoZhiData.model_version);
                    jsonObject.put("assistant_id", xiaoZhiData.assistant_id);
                    jsonObject.put("from_source", "history");
                    // current_pptmode is added only for the ppt and poster chat models.
                    if (xiaoZhiData.metaData != null && ("engine_ppt".equals(xiaoZhiData.metaData.chatModel) || "engine_poster".equals(xiaoZhiData.metaData.chatModel))) {
                        jsonObject.put("current_pptmode", xiaoZhiData.metaData.chatModel);
                    }
                    if (xiaoZhiData.assistant != null) {
                        Assistant assistant = xiaoZhiData.assistant;
                        jsonObject.put("description", assistant.getDescription());
                        jsonObject.put("enabled", assistant.getEnabled());
                        jsonObject.put("hit", assistant.getHit());
                        jsonObject.put("scope", assistant.getScope());
                        jsonObject.put("sharable", assistant.getSharable());
                        jsonObject.put("show_msg", assistant.getShow_msg());
                        jsonObject.put("show_status", assistant.getShow_status());
                        jsonObject.put("user_nickname", assistant.getUser_nickname());
                        jsonObject.put("name", assistant.getName());
                    }
                }
                if (isDialogHistory && itemClick != null) {
                    if (outerSubscribeId != null
                            && subscribeIsRead != null && !subscribeIsRead) {
                        itemClick.onItemEdited(
                                xiaoZhiData.id, outerSubscribeId,
                                xiaoZhiData.metaData != null ? xiaoZhiData.metaData.chatModel : ""
                        );
                    } else {
                        itemClick.onItemEdited(
                                xiaoZhiData.id, null,
                                xiaoZhiData.metaData != null ? xiaoZhiData.metaData.chatModel : ""
                        );
                    }
                } else {
                    EventBus.getDefault().post(new HistoryEvent("history_record_to_bot_details", jsonObject.toString()));
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * is4o takes priority over the share flag. The icon is drawn by a DrawableSpan covering the
     * placeholder word "image", followed by a space and the trimmed title; for example, an is4o
     * entry titled " Plan " becomes the icon plus " Plan".
     */
    public final void bindTitle(XiaoZhiHistoryData xiaoZhiData) {
        if (xiaoZhiData.is4o || (xiaoZhiData.metaData != null && xiaoZhiData.metaData.isFromShare)) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append("");
            Drawable drawable = null;
            if (xiaoZhiData.is4o) {
                drawable = ContextCompat.getDrawable(mTvText.getContext(), R.drawable.icon_history_4o_flag);
            } else if (xiaoZhiData.metaData != null && xiaoZhiData.metaData.isFromShare) {
                drawable = ContextCompat.getDrawable(mTvText.getContext(), R.drawable.icon_history_share_flag);
            }
            if (drawable != null) {
                DrawableSpan drawableSpan = new DrawableSpan(drawable);
                SpannableString spannableString
                        = new SpannableString("image");
                spannableString.setSpan(drawableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.append(spannableString);
            }
            stringBuilder.append(" " + xiaoZhiData.title.trim());
            mTvText.setText(stringBuilder);
        } else {
            mTvText.setText(xiaoZhiData.title.trim());
        }
    }

    private LinearLayout getParentLayout() {
        return mParentLayout;
    }

    private void setLongClickState(boolean isLongClick) {
        this.isLongClick = isLongClick;
    }
}
