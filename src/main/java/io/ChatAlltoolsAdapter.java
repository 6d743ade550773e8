/*
 * Renders one chat row that reports the status of a tools lookup. The row has an icon (a Lottie
 * animation or a static image), a status line, an optional title and a horizontal list of result
 * link cards that can be expanded or collapsed. Each bind reads flags from the item
 * (ChatAlltoolsData) and from the owning message (ChatLeftData) captured at construction. Tapping
 * the header flips expansion for this item and for every hidden-title sibling in the message, then
 * posts a full refresh of the chat adapter taken from ChatDataUtil.getInstance. When the success
 * animation ends, it writes loadingType back to both objects so later binds show the static
 * success icon.
 */
package io;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatAlltoolsData;
import com.torrator.qingyan.bean.chatdata.ChatData;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.home.ChatDataUtil;

import app.util.CollectionUtils;

import java.util.ArrayList;

import app.home.ScreenUtils;

import vh.BaseChatItemProvider;
import adapter.ChatAdapter;

import app.decor.SpacingItemDecoration;

public class ChatAlltoolsAdapter extends BaseChatItemProvider {

    public ArrayList clickSpans;

    public FragmentActivity activity;
    /**
     * Owning message. Its loadingType, totalResultList and isError decide the status of every
     * tools item bound by this provider, and its data list is walked when toggling.
     */
    public ChatLeftData chatData;
    public int mode;
    /**
     * Supplies the chat RecyclerView and adapter used for the refresh after a toggle; toggleExpand
     * changes nothing while this is null.
     */
    public ChatDataUtil chatDataUtil;

    public ChatAlltoolsAdapter(FragmentActivity activity, ChatLeftData chatData, int mode) {
        super();
        this.activity = activity;
        this.clickSpans = chatData.clickSpan;
        this.chatData = chatData;
        this.mode = mode;
        this.chatDataUtil = ChatDataUtil.getInstance(activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindAlltools((AlltoolsViewHolder) holder, (ChatAlltoolsData) item);
    }

    /**
     * The order of the steps matters because later blocks override earlier ones. The expand icon
     * image set when results exist is replaced by the isExpand block, and status text from the
     * loading section is replaced by the end and error texts at the bottom. Example: with isEnd
     * true and chatData.loadingType 1, the success text is set first and then overwritten by the
     * stop text.
     */
    public void bindAlltools(final AlltoolsViewHolder holder, final ChatAlltoolsData alltools) {
        // A non-empty tip makes the expand icon visible; bind never sets that icon to GONE.
        if (!TextUtils.isEmpty(alltools.tipText)) {
            holder.titleText.setText(alltools.tipText);
            AlltoolsViewHolder.getExpandIcon(holder).setVisibility(View.VISIBLE);
        }
        // A non-empty list builds a fresh nested adapter on each bind, and an empty one clears the
        // adapter so a recycled holder shows no old cards.
        if (!CollectionUtils.isEmpty(alltools.resultList)) {
            setupResultList(holder, alltools.resultList);
            AlltoolsViewHolder.getExpandIcon(holder).setVisibility(View.VISIBLE);
            AlltoolsViewHolder.getExpandIcon(holder).setImageResource(R.drawable.icon_toolsdata_up);
        } else {
            holder.resultRecycler.setAdapter(null);
        }

        // Finished state: the message has loadingType > 0 (success animation pending) or the item
        // has -1 (already done). The count comes from the message-wide totalResultList, not this
        // item's resultList, so 3 entries give the "read 3 references" wording.
        if (this.chatData.loadingType > 0 || alltools.loadingType == -1) {
            if (!CollectionUtils.isEmpty(this.chatData.totalResultList)) {
                holder.statusText.setText("查询成功，阅读了"+this.chatData.totalResultList.size()+"个参考资料");
                AlltoolsViewHolder.getExpandIcon(holder).setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setText("查询成功");
            }
        } else if (!CollectionUtils.isEmpty(this.chatData.totalResultList)) {
            if (alltools.isReading) {
                holder.statusText.setText("正在阅读"+this.chatData.totalResultList.size()+"个参考资料...");
            } else {
                holder.statusText.setText("找到了"+this.chatData.totalResultList.size()+"个参考资料");
            }

            AlltoolsViewHolder.getExpandIcon(holder).setVisibility(View.VISIBLE);
        }

        // Items with hideTitle have no visible header. They are expanded and collapsed together
        // with the tapped item in toggleExpand.
        if (alltools.hideTitle) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
            // Icon choice. Message loadingType 1 plays the one-shot success animation. Item
            // loadingType -1 shows a static success bitmap. Item loadingType 0 loops the loading
            // animation, or shows the error icon when the message failed. Any other value leaves
            // the icon unchanged.
            if (this.chatData.loadingType == 1) {
                playSuccessAnimation(holder, alltools);
            } else if (alltools.loadingType == -1 && (alltools.isEnd || !(alltools.isError || alltools.isFailed || this.chatData.isError))) {
                Glide.with(holder.lottieView.getContext())
                        .asBitmap()
                        .load(R.drawable.icon_chat_success)
                        .into(holder.lottieView);
            } else if (alltools.loadingType == 0) {
                if (this.chatData.isError) {
                    holder.lottieView.setImageResource(R.drawable.icon_chat_error);
                } else {
                    holder.lottieView.setAnimation("zp_chat_alltools_loading.json");
                    holder.lottieView.setRepeatMode(LottieDrawable.RESTART);
                    holder.lottieView.setRepeatCount(ValueAnimator.INFINITE);
                    holder.lottieView.playAnimation();
                }
            }
        }
        // The listener is rebound on every bind so that the captured alltools matches the item now
        // in this holder.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTitleClick(alltools, view);

            }
        });
        // Results are shown only while expanded, and the title only when it is expanded and
        // tipText is non-empty.
        if (alltools.isExpand) {
            AlltoolsViewHolder.getExpandIcon(holder).setImageResource(R.drawable.icon_toolsdata_up);
            holder.resultRecycler.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(alltools.tipText)) {
                holder.titleText.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
        } else {
            AlltoolsViewHolder.getExpandIcon(holder).setImageResource(R.drawable.icon_toolsdata_down);
            holder.resultRecycler.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
        }
        // Checked in priority isEnd, isError, isFailed, then message error, and only the first
        // match applies. isEnd changes the text but keeps the icon chosen above.
        if (alltools.isEnd) {
            holder.statusText.setText("停止联网查询");
        } else if (alltools.isError) {
            holder.statusText.setText("查询失败");
            holder.lottieView.setImageResource(R.drawable.icon_chat_error);
        } else if (alltools.isFailed) {
            holder.statusText.setText("联网查询，阅读资料失败");
            holder.lottieView.setImageResource(R.drawable.icon_chat_error);
        } else if (this.chatData.isError) {
            holder.lottieView.setImageResource(R.drawable.icon_chat_error);
        }
    }

    /**
     * Forwards to toggleExpand with the message captured at construction; the clicked view is not
     * used.
     */
    private void onTitleClick(ChatAlltoolsData alltools, View view) {
        toggleExpand(alltools, chatData);
    }

    /**
     * Builds a horizontal nested list whose ChatAdapter maps MetaDataList items to
     * LinkCardAdapter. The same list is given to the card adapter and set as the items. Setting
     * the initial prefetch count to 0 stops the outer list from prefetching nested cards.
     */
    public final void setupResultList(AlltoolsViewHolder holder, ArrayList list) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.container.getContext(), LinearLayoutManager.HORIZONTAL, false);
        holder.resultRecycler.setLayoutManager(linearLayoutManager);
        ChatAdapter chatAdapter = new ChatAdapter();
        chatAdapter.register(ChatLeftData.MetaDataList.class, new LinkCardAdapter(list, activity));
        holder.resultRecycler.setAdapter(chatAdapter);
        chatAdapter.setItems(list);
        chatAdapter.notifyDataSetChanged();
        ((LinearLayoutManager) holder.resultRecycler.getLayoutManager()).setInitialPrefetchItemCount(0);
    }

    @Override
    public AlltoolsViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.item_chat_left_alltools, parent, false);
        return new AlltoolsViewHolder(view);
    }

    /**
     * Each call replaces the animator listeners of the view.
     */
    public final void playSuccessAnimation(AlltoolsViewHolder alltoolsViewHolder, ChatAlltoolsData data) {
        // A repeat count of 0 means the success animation plays once.
        alltoolsViewHolder.lottieView.setAnimation("zp_chat_alltools_success.json");
        alltoolsViewHolder.lottieView.setRepeatMode(LottieDrawable.RESTART);
        alltoolsViewHolder.lottieView.setRepeatCount(0);
        alltoolsViewHolder.lottieView.playAnimation();
        alltoolsViewHolder.lottieView.removeAllAnimatorListeners();
        alltoolsViewHolder.lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // These writes send the next bind into the static success branch instead of
                // replaying the animation; no refresh is triggered here.
                chatData.loadingType = 0;
                data.loadingType = -1;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Every ChatAlltoolsData with hideTitle gets the same new value, whatever its own state was.
     * Example: the tapped item is collapsed (false), so it and all hidden siblings become true.
     * Null entries are skipped. The refresh is posted to the chat list, so it runs after the click
     * handling has finished.
     */
    public final void toggleExpand(ChatAlltoolsData data, ChatLeftData chatData) {
        boolean expand = !data.isExpand;
        if (chatDataUtil != null) {
            data.isExpand = expand;
            for (ChatData item : chatData.data) {
                if ((item != null) && (item instanceof ChatAlltoolsData)) {
                    ChatAlltoolsData toolsData = (ChatAlltoolsData) item;
                    if (toolsData.hideTitle) {
                        toolsData.isExpand = expand;
                    }
                }
            }
            chatDataUtil.getChatList().post(() -> notifyDataChanged());
        }
    }

    /**
     * Rebinds every row of the chat adapter, not just this item.
     */
    private void notifyDataChanged() {
        chatDataUtil.adapter.notifyDataSetChanged();
    }

    public static class AlltoolsViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public LottieAnimationView lottieView;
        public TextView statusText;
        public RecyclerView resultRecycler;
        public TextView titleText;
        public ImageView expandIcon;

        public AlltoolsViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_all_tools);
            lottieView = itemView.findViewById(R.id.iv_alltools_lottie);
            statusText = itemView.findViewById(R.id.tv_text_alltools);
            resultRecycler = itemView.findViewById(R.id.rl_tools_data);
            titleText = itemView.findViewById(R.id.tv_tools_tile);
            expandIcon = itemView.findViewById(R.id.iv_tools_expand);
            // A cache size of 0 keeps no off-screen cards cached in the nested list. The
            // decoration is added once in the constructor, with 15dp and 8dp converted to pixels,
            // because adding it in bind would stack another decoration on each rebind.
            resultRecycler.setItemViewCacheSize(0);
            resultRecycler.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dp2px(itemView.getContext(),15.0f),ScreenUtils.dp2px(itemView.getContext(),8.0f)));
        }
        public static ImageView getExpandIcon(AlltoolsViewHolder holder){
            return holder.expandIcon;
        }
    }

}
