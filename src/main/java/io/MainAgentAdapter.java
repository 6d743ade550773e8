/*
 * Binds the home list's assistant rows for a ChatAdapter and runs the row animations that menu
 * actions trigger. bindAgentItem fills a row from MainAgentData. Only the row at binding position
 * 1 can show the welcome text, and each row with an assistant item shows its name, avatar,
 * content, recommend tag, badge and top icon, reporting analytics for non-cached data. A long
 * press opens AgentPopupMenus with an AssistantCallback, which calls back through the static
 * helpers here. After animateOut, pinning ends in moveToPosition and removal ends in removeItem,
 * both working on the ChatAdapter's item list.
 */
package io;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.bean.MainItemAgentData;
import com.torrator.qingyan.bean.MainItemLogoData;
import com.torrator.qingyan.bean.chatdata.MainAgentData;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.AppContext;
import app.util.CollectionUtils;
import app.util.DarkModeUtils;
import app.home.IconTextSpan;
import app.home.ScreenUtils;
import app.popup.AgentPopupMenus;
import app.chat.util.BannerNavigator;

import vh.BaseChatItemProvider;
import adapter.ChatAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainAgentAdapter extends BaseChatItemProvider {

    public FragmentActivity activity;
    /**
     * List adapter whose items this class reorders and removes; getAdapter exposes it to
     * AssistantCallback and ResetPositionRunnable.
     */
    public ChatAdapter adapter;
    public boolean swiping;
    public OnItemClickListener itemClickListener;
    public Set pendingIds = new HashSet();

    /**
     * onItemTopped is called on a plain tap of a row, onEditCancel after an unpin from the menu,
     * and onAssistantIdSelected just before a menu removal.
     */
    public interface OnItemClickListener {
        void onItemTopped(MainItemAgentData.AssistantItem assistantItem);

        void onEditCancel();

        void onAssistantIdSelected(String assistantId);
    }

    public MainAgentAdapter(FragmentActivity fragmentActivity, ChatAdapter chatAdapter) {
        activity = fragmentActivity;
        adapter = chatAdapter;
    }

    public static FragmentActivity getActivity(MainAgentAdapter agentAdapter) {
        return agentAdapter.activity;
    }

    public static OnItemClickListener getItemClickListener(MainAgentAdapter agentAdapter) {
        return agentAdapter.itemClickListener;
    }

    public static ChatAdapter getAdapter(MainAgentAdapter agentAdapter) {
        return agentAdapter.adapter;
    }

    /**
     * Forwards to animateDismiss, which removes the row at the holder's current position once the
     * exit animation ends.
     */
    public static void dismissHolder(MainAgentAdapter agentAdapter, MainAgentViewHolder holder, int position) {
        agentAdapter.animateDismiss(holder, position);
    }

    public static void reorderItem(MainAgentAdapter agentAdapter, ChatAdapter chatAdapter, int fromPosition, int toPosition) {
        agentAdapter.moveToPosition(chatAdapter, fromPosition, toPosition);
    }

    public void setSwiping(boolean swiping) {
        this.swiping = swiping;
    }

    public void animateOut(RecyclerView.ViewHolder viewHolder, Runnable runnable) {
        // Fades the row out and lifts it by 30% of its height over 250 ms; for a 200 px row that
        // is a 60 px shift.
        final View view = viewHolder.itemView;
        view.animate()
                .alpha(0f)
                .translationY(-view.getHeight() * 0.3f)
                .setDuration(250)
                .withEndAction(new Runnable() {
                    public void run() {
                        resetViewAndRun(view, runnable);
                    }
                })
                .start();
    }

    public static void resetViewAndRun(View view, Runnable runnable) {

        // Restores the two values animateOut changed before the callback runs, because the same
        // view is reused for whatever item is bound to it next.
        view.setAlpha(1f);
        view.setTranslationY(0f);

        runnable.run();
    }

    // Moves the item to the target position and marks it as topped
    public final void moveToPosition(ChatAdapter chatAdapter, int fromPosition, int toPosition) {
        if (chatAdapter == null) {
            return;
        }
        List items = chatAdapter.getItems();
        // Both indices must lie inside the list and differ, or nothing changes; this also covers a
        // holder position of -1, which RecyclerView reports as NO_POSITION.
        if (items != null && fromPosition >= 0 && toPosition >= 0 && fromPosition < items.size()
                && toPosition < items.size() && fromPosition != toPosition) {
            MainAgentData data = (MainAgentData) items.get(fromPosition);
            data.getAssistantItem().setCategory("topped_plus");
            // toPosition indexes the list after removal. Moving from 5 to 2 removes index 5 and
            // inserts at 2, so the items formerly at 2 to 4 end at 3 to 5. The separate remove and
            // insert notices let the RecyclerView animate the change without a full refresh.
            items.remove(fromPosition);
            chatAdapter.notifyItemRemoved(fromPosition);
            items.add(toPosition, data);
            chatAdapter.notifyItemInserted(toPosition);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mainAgentModel, Object mainAgentData) {
        bindAgentItem((MainAgentViewHolder) mainAgentModel, (MainAgentData) mainAgentData);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public MainAgentViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.item_main_agent_layout, viewGroup, false);
        return new MainAgentViewHolder(view);
    }

    public void bindAgentItem(MainAgentViewHolder mainAgentHolder, MainAgentData mainAgentModel) {
        // Captured at bind time. The welcome text, the pop-up report's ctnm and the long-press
        // callback use this value, while the click handler rereads the position when tapped.
        int adapterPosition = mainAgentHolder.getBindingAdapterPosition();
        if (mainAgentModel == null) {
            return;
        }

        // Only binding position 1 can carry the welcome text; every other row hides it, since the
        // holder may be recycled from position 1.
        if (adapterPosition == 1) {
            if (mainAgentModel.getMainLogoData() != null) {
                mainAgentHolder.welcomeTextView.setVisibility(View.VISIBLE);
                if (mainAgentModel.getMainLogoData() != null) {
                    SpannableString spannableString = buildLogoText(mainAgentHolder, mainAgentModel.getMainLogoData());
                    Log.d("MainAgentItem", "onBindViewHolder:是 " + TextUtils.isEmpty(spannableString.toString().trim()));
                    // The text is shown only when it is non-blank after trimming; for a
                    // non-greeting type, empty or blank content yields only spaces and is hidden.
                    if (!TextUtils.isEmpty(spannableString.toString().trim())) {
                        mainAgentHolder.welcomeTextView.setText(spannableString);
                        mainAgentHolder.welcomeTextView.setVisibility(View.VISIBLE);
                    } else {
                        mainAgentHolder.welcomeTextView.setVisibility(View.GONE);
                    }
                    if (DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext())) {
                        mainAgentHolder.welcomeTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        mainAgentHolder.welcomeTextView.setTextColor(Color.parseColor("#1A2029"));
                    }
                }
                mainAgentHolder.welcomeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the read with empty callbacks, so neither outcome affects the
                        // click handling that follows.
                        AMServer.assistantRead("65940acff94777010aa6b796", new AMRetrofitCallback() {
                            @Override
                            public void failed(int code, String msg) {

                            }

                            @Override
                            public void success(Object o) {
                            }
                        });
                        AppConfig.getInstance().topRecommendClicked = true;
                        if (mainAgentModel.getMainLogoData() != null) {
                            // Both content types navigate through BannerNavigator with link type 4
                            // and the same link. Greeting passes the content as greeting text and
                            // prompt passes it as a prompt to send. Any other type navigates
                            // nowhere but is still tracked below.
                            if (TextUtils.equals("greeting", mainAgentModel.getMainLogoData().getContentType())) {
                                HomeWelcomeData.BannerBean bannerBean = new HomeWelcomeData.BannerBean();
                                bannerBean.setLink_type(4);
                                bannerBean.setLink("65940acff94777010aa6b796");
                                bannerBean.setNeed_login(mainAgentModel.getMainLogoData().isNeed_login());
                                bannerBean.setGreetContent(mainAgentModel.getMainLogoData().getContent());
                                BannerNavigator.navigateWithLogin(bannerBean, activity, null);
                            } else if (TextUtils.equals("prompt", mainAgentModel.getMainLogoData().getContentType())) {
                                HomeWelcomeData.BannerBean bannerBean = new HomeWelcomeData.BannerBean();
                                bannerBean.setLink_type(4);
                                bannerBean.setLink("65940acff94777010aa6b796");
                                bannerBean.setNeed_login(mainAgentModel.getMainLogoData().isNeed_login());
                                bannerBean.setSendPrompt(mainAgentModel.getMainLogoData().getContent());
                                BannerNavigator.navigateWithLogin(bannerBean, activity, null);
                            }
                        }

                        Map paramMap = new HashMap();
                        paramMap.put("ct", "app_top_recommend_click");
                        paramMap.put("ctvl", mainAgentModel.getMainLogoData().getContentType());
                        Analytics.getInstance().trackClickWithParams("home", paramMap);
                    }
                });
                // Cached data is not reported. Each non-cached bind reports again, rebinds
                // included.
                if (!mainAgentModel.isCache()) {
                    Map paramMap = new HashMap();
                    paramMap.put("ct", "app_top_recommend_pop");
                    paramMap.put("ctvl", mainAgentModel.getMainLogoData().getContentType());
                    Analytics.getInstance().trackPageView("home", paramMap);
                }
            } else {
                mainAgentHolder.welcomeTextView.setVisibility(View.GONE);
            }
        } else {
            mainAgentHolder.welcomeTextView.setVisibility(View.GONE);
        }

        MainItemAgentData.AssistantItem assistantItem = mainAgentModel.getAssistantItem();
        // A model without an assistant item hides rootLayout and returns before analytics and
        // listeners are set.
        if (assistantItem == null) {
            mainAgentHolder.rootLayout.setVisibility(View.GONE);
            return;
        } else {
            mainAgentHolder.rootLayout.setVisibility(View.VISIBLE);
        }

        if (mainAgentModel.isCache()) {
            Log.d("MainAgentItem", "onBindViewHolder: 缓存不上报" + adapterPosition);
        } else {
            Log.d("MainAgentItem", "onBindViewHolder: 上报" + adapterPosition);
            Map paramMap = new HashMap();
            paramMap.put("ct", "app_msg_area_pop");
            // ctvl prefers bizType and falls back to category when bizType is empty.
            paramMap.put("ctvl", TextUtils.isEmpty(mainAgentModel.getAssistantItem().getBizType()) ? mainAgentModel.getAssistantItem().getCategory() : mainAgentModel.getAssistantItem().getBizType());
            paramMap.put("ctid", mainAgentModel.getAssistantItem().getAssistantId());
            // ctnm counts assistant rows from position 2, so position 2 reports "0" and position 5
            // reports "3"; positions below 2 omit it.
            if (adapterPosition >= 2) {
                paramMap.put("ctnm", "" + (adapterPosition - 2));
            }
            paramMap.put("extra", mainAgentModel.getAssistantItem().getContent());
            Analytics.getInstance().trackPageView("home", paramMap);
        }

        mainAgentHolder.nameView.setText(assistantItem.getName());
        // Center-crops, then rounds the corners by 24 dp; the same round shape serves as both
        // placeholder and error image.
        Glide.with(AppContext.getInstance().getContext()).load(assistantItem.getAvatar())
                .placeholder(R.drawable.shape_round_bg)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.d("MainAgentItem", "onLoadFailed: "+ e.getMessage());
                        Map paramMap = new HashMap();
                        paramMap.put("ct", "image_load_error");
                        paramMap.put("extra", "首页列表"+e.getMessage());
                        Analytics.getInstance().trackPfWithParams("home", paramMap);
                        // Returning false leaves Glide to apply the error drawable after the
                        // failure has been logged and reported.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(ScreenUtils.dp2px(24.0F))))
                .error(R.drawable.shape_round_bg)
                .into(mainAgentHolder.avatarView);
        mainAgentHolder.contentView.setText(assistantItem.getContent());

        // The recommend tag shows only for the category recommend.
        mainAgentHolder.recommendView.setVisibility(TextUtils.equals("recommend", assistantItem.getCategory()) ? View.VISIBLE : View.GONE);
        if (DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext())) {
            mainAgentHolder.recommendView.setBackgroundResource(R.drawable.shape_main_recommand_dark_bg);
            mainAgentHolder.rootLayout.setBackgroundResource(R.drawable.select_home_item_dark_bg);
            mainAgentHolder.nameView.setTextColor(Color.parseColor("#FFFFFF"));
            MainAgentViewHolder.getTopIconView(mainAgentHolder).setImageResource(R.drawable.icon_list_top_dark);
        } else {
            mainAgentHolder.recommendView.setBackgroundResource(R.drawable.shape_main_recommand_bg);
            mainAgentHolder.rootLayout.setBackgroundResource(R.drawable.select_home_item_bg);
            mainAgentHolder.nameView.setTextColor(Color.parseColor("#1A2029"));
            MainAgentViewHolder.getTopIconView(mainAgentHolder).setImageResource(R.drawable.icon_list_top_nodark);
        }
        //newTips推荐展示
        MainAgentViewHolder.getNewTipsView(mainAgentHolder).setVisibility(TextUtils.isEmpty(assistantItem.getBadge()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(assistantItem.getBadge())) {
            MainAgentViewHolder.getNewTipsView(mainAgentHolder).setText(assistantItem.getBadge());
            // A one-character badge such as "3" gets the circle background; anything longer, such
            // as "12", gets the oval.
            if(assistantItem.getBadge().length()==1){
                MainAgentViewHolder.getNewTipsView(mainAgentHolder).setBackgroundResource(R.drawable.shape_circle_red);
            }else{
                MainAgentViewHolder.getNewTipsView(mainAgentHolder).setBackgroundResource(R.drawable.shape_oval_red);
            }
        }
        // The topped_plus category, set by moveToPosition and by the pin callback at position 2,
        // is the only thing that shows the top icon.
        if (TextUtils.equals("topped_plus", assistantItem.getCategory())) {
            MainAgentViewHolder.getTopIconView(mainAgentHolder).setVisibility(View.VISIBLE);
        } else {
            MainAgentViewHolder.getTopIconView(mainAgentHolder).setVisibility(View.GONE);
        }

        mainAgentHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Read at tap time so a row that moved after binding, for example by a pin,
                    // reports its current index.
                    int currentPosition = mainAgentHolder.getBindingAdapterPosition();
                    Map paramMap = new HashMap();
                    paramMap.put("ct", "app_msg_area_click");
                    paramMap.put("ctvl", TextUtils.isEmpty(mainAgentModel.getAssistantItem().getBizType()) ? mainAgentModel.getAssistantItem().getCategory() : mainAgentModel.getAssistantItem().getBizType());
                    paramMap.put("ctid", mainAgentModel.getAssistantItem().getAssistantId());
                    if (currentPosition >= 2) {
                        paramMap.put("ctnm", "" + (currentPosition - 2));
                    }
                    paramMap.put("extra", mainAgentModel.getAssistantItem().getContent());
                    Analytics.getInstance().trackClickWithParams("home", paramMap);
                    // Without a listener, neither the click report nor the callback happens.
                    itemClickListener.onItemTopped(assistantItem);
                }
            }
        });

        // The lambda captures the bind-time adapterPosition, which AssistantCallback receives as
        // position.
        mainAgentHolder.rootLayout.setOnLongClickListener(
                view -> onAssistantLongPress(mainAgentHolder, assistantItem, mainAgentModel, adapterPosition, view));
    }

    public final void animateDismiss(MainAgentViewHolder holder, int position) {
        // Taken before the 250 ms animation; the removal afterwards uses this index.
        int currentPosition = holder.getBindingAdapterPosition();
        animateOut(holder, () -> {
            removeItem(currentPosition);
        });
    }

    private void removeItem(int position) {
        // Works on a copy and hands it back through setItems only after the checks below pass.
        List<MainAgentData> mutableList = new ArrayList<>(adapter.getItems());
        if (position< 0 || position >= mutableList.size()) return;
        mutableList.remove(position);
        // A list left empty, or with two entries or fewer, is not applied. The adapter keeps its
        // old items, and the row, already reset by animateOut, stays shown. For example, removing
        // from three items leaves two, so nothing changes.
        if (CollectionUtils.isEmpty(mutableList)) {
            return;
        }
        if (mutableList.size() <= 2) {
            return;
        }
        adapter.setItems(mutableList);

        // Position 1 is where the welcome text is bound, and the row shifting into it must be
        // rebound to show it, so that case refreshes the whole list; elsewhere only the removal is
        // notified.
        if (position == 1) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * Marks the row selected until the menu reports onDismiss. Returning true consumes the long
     * press.
     */
    private boolean onAssistantLongPress(MainAgentViewHolder holder,
                                         MainItemAgentData.AssistantItem assistantItem,
                                         MainAgentData mainAgentData,
                                         int pos,
                                         View view) {
        holder.rootLayout.setSelected(true);
        // Menu actions come back through the AssistantCallback built here, which holds this row's
        // holder, data and bind-time position.
        AgentPopupMenus.showHomeAgentMenu(
                activity,
                holder.itemView,
                assistantItem,
                new AssistantCallback(
                        this,
                        holder,
                        mainAgentData,
                        assistantItem,
                        pos));
        return true;
    }


    public static SpannableString buildLogoText(MainAgentViewHolder holder, MainItemLogoData data) {
        Paint paint = new Paint();
        paint.setTextSize(holder.welcomeTextView.getTextSize());
        String text = data.getContent();
        // By default the result is the content plus one trailing space, with no span.
        SpannableString result = new SpannableString(text + " ");
        try {
            if (TextUtils.equals("greeting", data.getContentType())) {
                // For greeting content a four-character suffix is appended and the span covers
                // exactly that suffix: with ten characters of content it runs from 10 to 14. Its
                // color and icon follow night mode.
                String suffix = "去了解X";
                result = new SpannableString(text + suffix);
                int start = text.length();
                int end = result.length();
                IconTextSpan span =
                        new IconTextSpan(
                                holder.welcomeTextView.getContext(),
                                "去了解",
                                Color.parseColor(DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext()) ? "#FF9D83FF" : "#FF5434F4"),
                                holder.welcomeTextView.getTextSize(),
                                DarkModeUtils.isNightModeActive(AppContext.getInstance().getContext()) ? R.drawable.icon_right_click_dark : R.drawable.icon_right_click,
                                4);
                result.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Holds the row's views, looked up by id once when the holder is created; the static getters
     * expose the top icon, badge and welcome views to other code.
     */
    public static class MainAgentViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView newTipsView;
        public ImageView avatarView;
        public RelativeLayout rootLayout;
        public TextView recommendView;
        public TextView contentView;
        public final TextView welcomeTextView;
        public final ImageView topIconView;

        public MainAgentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_main_agent_name);
            newTipsView = itemView.findViewById(R.id.view_main_new_tips);
            avatarView = itemView.findViewById(R.id.iv_main_agent_avatar);
            rootLayout = itemView.findViewById(R.id.rl_parent);
            recommendView = itemView.findViewById(R.id.tv_main_recommand);
            contentView = itemView.findViewById(R.id.tv_main_content);
            welcomeTextView = itemView.findViewById(R.id.tv_welcome_text);
            topIconView = itemView.findViewById(R.id.iv_top_icon);
        }

        public static ImageView getTopIconView(MainAgentViewHolder holder) {
            return holder.topIconView;
        }

        public static TextView getNewTipsView(MainAgentViewHolder holder) {
            return holder.newTipsView;
        }

        public static TextView getWelcomeTextView(MainAgentViewHolder holder) {
            return holder.welcomeTextView;
        }
    }
}
