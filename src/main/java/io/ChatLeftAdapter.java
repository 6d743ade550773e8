/*
 * Renders one assistant (left-side) chat message as a list item. bindLeftItem sets the agent
 * header, the sensitive notice, the background and margin, the bottom action row and the AI tag.
 * When the message has parts, setupInnerTable builds a nested RecyclerView whose ChatAdapter sends
 * each part, by its data class, to its own item provider (text, image, tools, API tools, code).
 * Clicks from those providers and from the copy, share and play buttons go to the single
 * ChatLeftListener. That field is read when each callback fires, so setListener can be called
 * after binding.
 */
package io;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeBottomData;
import com.torrator.qingyan.bean.chatdata.ChatAlltoolsData;
import com.torrator.qingyan.bean.chatdata.ChatAlltoolsDataNew;
import com.torrator.qingyan.bean.chatdata.ChatApitoolsData;
import com.torrator.qingyan.bean.chatdata.ChatCodeData;
import com.torrator.qingyan.bean.chatdata.ChatImgData;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.ChatTextData;
import com.torrator.qingyan.bean.tts.TTSData;
import com.torrator.qingyan.home.ChatDataUtil;
import com.torrator.qingyan.home.chatnative.util.NonScrollableLayoutManager;
import com.torrator.qingyan.view.CustomRoundedCornerImageView;

import app.home.ClipboardUtils;
import app.home.ScreenUtils;
import app.chat.util.ChatTextUtils;
import app.util.Analytics;
import app.util.CollectionUtils;
import app.util.DarkModeUtils;
import app.util.ToastUtils;

import adapter.ChatAdapter;
import vh.BaseChatItemProvider;

import io.noties.markwon.recycler.MarkwonAdapter;
import io.noties.markwon.recycler.table.TableEntry;

import org.commonmark.ext.gfm.tables.TableBlock;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatLeftAdapter extends BaseChatItemProvider {
    private ChatLeftListener listener;
    private FragmentActivity activity;
    private ChatDataUtil chatDataUtil;
    public LinearLayoutManager layoutManager;
    /**
     * Replaced on every setupInnerTable call, so it holds the nested adapter of the most recently
     * built message.
     */
    private ChatAdapter nestedAdapter;
    /**
     * Play icon of the last bound item that showed the bottom row; its tag holds that message's
     * chatId so refreshTtsIcon can match TTS events to it.
     */
    private ImageView voiceIcon;

    public ChatLeftAdapter(FragmentActivity activity, LinearLayoutManager layoutManager) {
        this.activity = activity;
        // Shared helper that the bind code reads at bind time: the recommendCanceled flag,
        // expandedUrls, stream state and message counts.
        chatDataUtil = ChatDataUtil.getInstance(activity);
        this.layoutManager = layoutManager;
    }

    /**
     * Caches the view lookups from item_chat_left_recycleview so binding does not search the view
     * tree again.
     */
    public static class LeftViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView innerRecycler;
        LinearLayout leftBg;
        RelativeLayout leftParent;
        LinearLayout agentLayout;
        TextView agentName, sensitiveText;
        CustomRoundedCornerImageView agentAvatar;

        // 底部容器
        private final LinearLayout bottomLayout;
        // 分享容器
        LinearLayout shareLayout;
        ImageView shareIcon;
        // 复制容器
        LinearLayout copyLayout;
        ImageView copyIcon;
        // 语音容器
        LinearLayout ttsPlayLayout;
        ImageView ttsPlayIcon;
        private final TextView aiTag;

        public LeftViewHolder(View itemView) {
            super(itemView);
            innerRecycler = itemView.findViewById(R.id.rv_item_chat);
            leftParent = itemView.findViewById(R.id.ll_left_parent);
            sensitiveText = itemView.findViewById(R.id.tv_text_senstive);
            agentLayout = itemView.findViewById(R.id.ll_agent_layout);
            agentAvatar = itemView.findViewById(R.id.iv_agent_url);
            agentName = itemView.findViewById(R.id.tv_agent_name);
            leftBg = itemView.findViewById(R.id.ll_left_bg);

            bottomLayout = itemView.findViewById(R.id.ll_bottom);
            ttsPlayIcon = itemView.findViewById(R.id.iv_tts_play);
            copyIcon = itemView.findViewById(R.id.iv_chat_copy);
            shareIcon = itemView.findViewById(R.id.iv_chat_share);

            ttsPlayLayout = itemView.findViewById(R.id.ll_tts_play);
            copyLayout = itemView.findViewById(R.id.ll_chat_copy);
            shareLayout = itemView.findViewById(R.id.ll_chat_share);
            aiTag = itemView.findViewById(R.id.tv_ai_tag);

        }
    }

    @Override
    public ChatLeftAdapter.LeftViewHolder onCreateViewHolder(LayoutInflater mInflater, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View leftView = mInflater.inflate(R.layout.item_chat_left_recycleview, parent, false);
        return new ChatLeftAdapter.LeftViewHolder(leftView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object object) {
        // The casts require that this provider only receives ChatLeftData items in
        // LeftViewHolders; any other object throws ClassCastException.
        bindLeftItem((ChatLeftAdapter.LeftViewHolder) holder, (ChatLeftData) object);
    }


    /**
     * Builds a fresh nested adapter and listeners on each bind. The listeners capture this model
     * and holder, so their callbacks always refer to the message bound here.
     */
    public final void setupInnerTable(LeftViewHolder holder, ChatLeftData model) {
        // The same manager instance is also handed to ApiToolsDelegate below.
        NonScrollableLayoutManager nonScrollableLayoutManager = new NonScrollableLayoutManager(holder.itemView.getContext());
        holder.innerRecycler.setLayoutManager(nonScrollableLayoutManager);
        // RecyclerView's default animator, DefaultItemAnimator, extends SimpleItemAnimator, which
        // makes this cast valid while the default is in place.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) holder.innerRecycler.getItemAnimator();
//关闭条目刷新动画
        itemAnimator.setSupportsChangeAnimations(false);
        nestedAdapter = new ChatAdapter();
        // Markdown table blocks render through TableEntry using the layouts set in
        // configureTableBuilder; other blocks use the view_table_entry_cell layout with its
        // tv_table_text view.
        MarkwonAdapter tableAdapter = MarkwonAdapter.builder(R.layout.view_table_entry_cell,R.id.tv_table_text)
                .include(TableBlock.class, TableEntry.create(ChatLeftAdapter::configureTableBuilder))
                .build();

        // The adapter position is read once here and passed in, so it stays fixed for this build.
        ChatLeftTextItem leftTextItem = new ChatLeftTextItem(holder.getAdapterPosition(), model, activity, tableAdapter);
        leftTextItem.setListener(new ChatLeftListener() {
            @Override
            public void onTextClick(String text) {

            }

            @Override
            public void onItemClickToMemory() {

            }

            @Override
            public void unPraiseOnclick(String chatId) {
                if (listener != null) {
                    listener.unPraiseOnclick(chatId);
                }

            }

            @Override
            public void onTTsPlay(String chatId, String text) {
                // Ignores the text argument: it rebuilds plain text from the whole message with
                // buildTextOnly and strips markdown links, so speech covers every part.
                if (listener != null && chatDataUtil != null) {
                    listener.onTTsPlay(chatId, ChatTextUtils.removeMarkdownLinks(chatDataUtil.buildTextOnly(model)));
                }
            }

            @Override
            public void onBottomItemClick(HomeBottomData.BottomData data) {

            }

            @Override
            public void on4oClick(String chatId) {

            }

            @Override
            public void onEnterEdit(boolean isIn) {

            }

            @Override
            public void onShareClick(int position, boolean isshare) {
                // The text item forwards the position it was given, while the image and code items
                // below forward holder.getLayoutPosition(). Error messages never report a share.
                if (listener != null && !model.isError) {
                    listener.onShareClick(position, isshare);
                }
            }
        });

        nestedAdapter.register(ChatTextData.class, leftTextItem);
        // The error and sensitive flags are fixed when the image item is built.
        ChatLeftImageItem leftImageItem = new ChatLeftImageItem(activity, model.isError, model.isSensitive);
        leftImageItem.setListener(new ChatLeftListener() {
            @Override
            public void onTextClick(String text) {

            }

            @Override
            public void onItemClickToMemory() {

            }

            @Override
            public void unPraiseOnclick(String chatId) {
                // do nothing
            }


            @Override
            public void onTTsPlay(String chatId, String content) {

            }

            @Override
            public void onBottomItemClick(HomeBottomData.BottomData data) {

            }

            @Override
            public void on4oClick(String chatId) {

            }

            @Override
            public void onEnterEdit(boolean isIn) {

            }

            @Override
            public void onShareClick(int position, boolean isshare) {
                if (listener != null && !model.isError) {
                    listener.onShareClick(holder.getLayoutPosition(), isshare);
                }

            }
        });

        nestedAdapter.register(ChatImgData.class, leftImageItem);

        // The older tools provider receives the whole model and position; the newer one receives
        // only the error flag.
        nestedAdapter.register(ChatAlltoolsData.class, new ChatAlltoolsAdapter(activity, model, holder.getAdapterPosition()));
        nestedAdapter.register(ChatAlltoolsDataNew.class, new ChatAlltoolsAdapter2(activity, model.isError));
        nestedAdapter.register(ChatApitoolsData.class, new ApiToolsDelegate(activity, nonScrollableLayoutManager));

        ChatLeftCodeItem leftCodeItem = new ChatLeftCodeItem(activity);
        nestedAdapter.register(ChatCodeData.class, leftCodeItem);
        leftCodeItem.setShareListener(new ChatLeftListener() {
            @Override
            public void onTextClick(String text) {

            }

            @Override
            public void onItemClickToMemory() {

            }

            @Override
            public void unPraiseOnclick(String chatId) {

            }

            @Override
            public void onTTsPlay(String chatId, String content) {

            }

            @Override
            public void onBottomItemClick(HomeBottomData.BottomData data) {

            }

            @Override
            public void on4oClick(String chatId) {

            }

            @Override
            public void onEnterEdit(boolean isIn) {

            }

            @Override
            public void onShareClick(int position, boolean isshare) {
                if (listener != null && !model.isError) {
                    listener.onShareClick(holder.getLayoutPosition(), isshare);
                }
            }
        });

        holder.innerRecycler.setAdapter(nestedAdapter);
        // With nested scrolling off, the outer chat list handles scroll gestures.
        holder.innerRecycler.setNestedScrollingEnabled(false);
        holder.innerRecycler.setItemViewCacheSize(600);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        holder.innerRecycler.setRecycledViewPool(viewPool);


        // Shallow copy: the adapter gets its own list, but the part objects are shared with the
        // model.
        ArrayList data = new ArrayList<>();
        data.addAll(model.data);
        nestedAdapter.setItems(data);
        // Forces every nested row to rebind with the new items.
        nestedAdapter.notifyDataSetChanged();
    }


    public void bindLeftItem(LeftViewHolder holder, ChatLeftData model) {

        // 有agent
        if (model.getMeta_data() != null && !TextUtils.isEmpty(model.getMeta_data().getMention_assistant_avatar())) {
            holder.agentLayout.setVisibility(View.VISIBLE);
            holder.agentName.setText(model.getMeta_data().getMention_assistant_name());
            Glide.with(holder.agentLayout.getContext())
                    .load(model.getMeta_data().getMention_assistant_avatar())
                    .into(holder.agentAvatar);

        } else {
            holder.agentLayout.setVisibility(View.GONE);
        }

        // When model.data is empty, the inner list is cleared instead of rebuilt on this bind.
        if (!CollectionUtils.isEmpty(model.data)) {
            setupInnerTable(holder, model);
        } else {
            // Detaches the previous message's parts from a recycled holder.
            holder.innerRecycler.setAdapter(null);
        }
        if (model.isSensitive) {
            holder.sensitiveText.setVisibility(View.VISIBLE);
        } else {
            holder.sensitiveText.setVisibility(View.GONE);
        }

        // Both branches below change this margin, and it is applied once at the end of the
        // branches.
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) holder.leftBg.getLayoutParams();

        // When recommendCanceled is set, the bottom row is hidden and the margin is 45dp. The
        // background uses the select drawable only if this chatId is in expandedUrls. Taps on the
        // nested list report onShareClick(position, false).
        if (chatDataUtil != null && chatDataUtil.recommendCanceled) {
            holder.bottomLayout.setVisibility(View.GONE);
            if (!CollectionUtils.isEmpty(chatDataUtil.expandedUrls) && chatDataUtil.expandedUrls.contains(model.chatId)) {
                holder.leftBg.setBackgroundResource(R.drawable.shape_chat_left_select_bg);
            } else {
                holder.leftBg.setBackgroundResource(R.drawable.shape_chat_left_bg);
            }
            leftParams.leftMargin = ScreenUtils.dp2px(activity, 45f);
            // Returning true consumes every touch, so nested items get no clicks in this mode.
            // onTouch runs for each event (down, move, up); only the up event reports
            // onShareClick.
            holder.innerRecycler.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // -1 is RecyclerView.NO_POSITION, returned while the holder has no valid
                    // adapter position; such taps are dropped.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null && !model.isError && holder.getAdapterPosition() != -1) {
                        listener.onShareClick(holder.getAdapterPosition(), false);
                    }
                    return true;

                }
            });
        } else {
            leftParams.leftMargin = ScreenUtils.dp2px(activity, 15f);
            // Clears any touch listener a recycled holder kept from the other mode, so nested
            // items get clicks again.
            holder.innerRecycler.setOnTouchListener(null);
            // final 消息bottom才显示
            if (chatDataUtil != null && !model.isSplash && chatDataUtil.isStreamIdle() && !model.isError && !model.isSensitive && holder.getBindingAdapterPosition() == chatDataUtil.countExcludingLoadingAndRecommend() - 1) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
                voiceIcon = holder.ttsPlayIcon;
                // The chatId tag is what refreshTtsIcon compares against incoming TTS events.
                voiceIcon.setTag(model.chatId);
                updateVoiceIcon(holder.ttsPlayIcon, model.chatId);
            } else {
                holder.bottomLayout.setVisibility(View.GONE);

            }
            holder.leftBg.setBackgroundResource(R.drawable.shape_chat_left_bg);
        }
        holder.leftBg.setLayoutParams(leftParams);


        // The text copied comes from buildCopyText. The analytics event and the toast fire even
        // when chatDataUtil is null.
        holder.copyLayout.setOnClickListener(v -> {

            // 复制到剪贴板
            if (chatDataUtil != null) {
                ClipboardUtils.copyToClipboard(activity, chatDataUtil.buildCopyText(model));
            }
            // 埋点上报
            HashMap<String, String> extParams = new HashMap<>();
            extParams.put("ct", "copy");
            extParams.put("pds", "index_glm4");
            Analytics.getInstance().trackClickWithParams("share", extParams);

            // toast
            ToastUtils.showToastOnMain(activity, "复制成功");
        });
        holder.shareLayout.setOnClickListener(v -> {
            // Error messages skip both the analytics event and the callback. This button always
            // reports isshare as true.
            if (listener != null && !model.isError) {
                // 埋点上报
                HashMap<String, String> extParams = new HashMap<>();
                extParams.put("ct", "share");
                extParams.put("pds", "index_glm4");
                Analytics.getInstance().trackClickWithParams("share", extParams);

                listener.onShareClick(holder.getLayoutPosition(), true);
            }
        });
        holder.ttsPlayLayout.setOnClickListener(v -> {
            if (listener != null && chatDataUtil != null) {
                HashMap<String, String> extParams = new HashMap<>();
                extParams.put("ct", "play");
                Analytics.getInstance().trackClickWithParams("detail", extParams);
                // Passes model.messageId as the id, with text built from the whole message and
                // markdown links removed.
                listener.onTTsPlay(model.messageId, ChatTextUtils.removeMarkdownLinks(chatDataUtil.buildTextOnly(model)));

            }
        });

        // The AI tag follows model.isEnd on each bind, so recycled holders do not keep an old
        // state.
        if (model.isEnd) {
            holder.aiTag.setVisibility(View.VISIBLE);
        } else {
            holder.aiTag.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the shared TTS player about chatId. While it is playing, the playing drawable loads
     * through Glide; while it is paused, the pause icon shows; otherwise the idle icon shows.
     * Nothing changes if chatDataUtil is null.
     */
    public void updateVoiceIcon(ImageView voiceIconView, String chatId) {
        if (voiceIconView == null || voiceIconView.getContext() == null) {
            return;
        }
        if (chatDataUtil != null) {
            if (chatDataUtil.getTtsPlayer().isPlaying(chatId)) {
                Glide.with(voiceIconView.getContext()).asDrawable().load(R.drawable.icon_chat_voice_playing_bottom).into(voiceIconView);
            } else if (chatDataUtil.getTtsPlayer().isPaused(chatId)) {
                voiceIconView.setImageResource(R.drawable.icon_chat_voice_bottom_pause);

            } else {
                if (DarkModeUtils.isNightModeActive(activity)) {
                    voiceIconView.setImageResource(R.drawable.icon_chat_voice_bottom);
                } else {
                    voiceIconView.setImageResource(R.drawable.icon_chat_voice_bottom);
                }

            }
        }
    }

    /**
     * Outer callbacks for a message item. In this adapter only unPraiseOnclick, onTTsPlay and
     * onShareClick are forwarded to the registered listener.
     */
    public interface ChatLeftListener {
        void onTextClick(String text);

        void onItemClickToMemory();

        void unPraiseOnclick(String chatId);

        void onTTsPlay(String chatId, String content);

        void onBottomItemClick(HomeBottomData.BottomData data);

        void on4oClick(String chatId);

        void onEnterEdit(boolean isIn);

        void onShareClick(int position, boolean isshare);
    }

    /**
     * Table blocks inflate adapter_table_block and add rows into its table_layout container. Each
     * cell inflates view_table_entry_cell, whose root view is the cell's text view.
     */
    static void configureTableBuilder(TableEntry.Builder builder) {
        builder.tableLayout(
                R.layout.adapter_table_block,
                R.id.table_layout
        ).textLayoutIsRoot(
                R.layout.view_table_entry_cell
        );
    }

    public void refreshTtsIcon(TTSData data) {
        // Only the remembered icon is updated, and only when its tag string equals data.getId();
        // other icons pick up the state on their next bind.
        if (data != null && voiceIcon != null && voiceIcon.getTag() != null && TextUtils.equals(String.valueOf(voiceIcon.getTag()), data.getId())) {
            updateVoiceIcon(voiceIcon, data.getId());
        }
    }

    public void setListener(ChatLeftListener listener) {
        this.listener = listener;
    }
}
