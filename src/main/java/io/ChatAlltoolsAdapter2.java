/*
 * Renders a chat item for a web-search tool step: a Lottie status icon, a title, a row of source
 * icons, a horizontal list of citation cards and an expandable vertical list of search entries.
 * onBindViewHolder hands each item to renderState. renderState picks the UI by loadingType, then
 * applies the expand flag and the end, error or failed styles in that order, so later steps
 * override earlier ones. The item object holds the shared UI state. isAnimation records that the
 * success animation already ran. isShowExpandContent is flipped by a tap through toggleExpand,
 * which refreshes the whole chat adapter so renderState runs again for every item.
 */
package io;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatAlltoolsDataNew;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.MSearchData;
import com.torrator.qingyan.home.ChatDataUtil;

import app.util.AppContext;
import app.util.CollectionUtils;
import app.home.ScreenUtils;
import app.popup.RoundedCornersTransformation2;
import app.decor.SpacingItemDecoration;

import logging.Logger2;
import java.util.ArrayList;
import java.util.List;

import vh.BaseChatItemProvider;
import adapter.ChatAdapter;

public class ChatAlltoolsAdapter2 extends BaseChatItemProvider {
    public FragmentActivity activity;
    public ChatDataUtil chatDataUtil;
    /**
     * When true and none of the end, error or failed flags is set, renderState swaps the status
     * icon to the error image at the end of every bind.
     */
    public boolean showErrorIcon= false;

    public ChatAlltoolsAdapter2(FragmentActivity activity, boolean showErrorIcon){
        this.activity=activity;
        this.showErrorIcon=showErrorIcon;
        // The shared ChatDataUtil is fetched once here; toggleExpand later uses it to reach the
        // chat list and its adapter.
        chatDataUtil=ChatDataUtil.getInstance(activity);
    }


    @NonNull
    @Override
    public AllToolsViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_chat_new_alltools, parent, false);
        return new AllToolsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts assume this provider is registered only for ChatAlltoolsDataNew items; any
        // other item type fails here with a ClassCastException.
        AllToolsViewHolder viewHolder = (AllToolsViewHolder) holder;
        ChatAlltoolsDataNew data = (ChatAlltoolsDataNew) item;
        renderState(viewHolder,data);
    }

    /**
     * 渲染不同状态的UI
     */
    public void renderState(AllToolsViewHolder viewHolder, ChatAlltoolsDataNew data){
        // loadingType 0 loops the loading animation endlessly and hides the expand arrow and the
        // citation list; 1 shows the finished results; any other value skips both branches, so
        // only the search list, the expand state and the end styles below are applied.
        if(data.loadingType==0){         //正在搜索
            viewHolder.animationView.setAnimation("zp_chat_alltools_loading.json");
            viewHolder.animationView.setRepeatMode(ValueAnimator.RESTART);
            viewHolder.animationView.setRepeatCount(ValueAnimator.INFINITE);
            viewHolder.animationView.playAnimation();
            viewHolder.titleText.setText("");
            viewHolder.titleText.setTextColor(Color.parseColor(""));
            AllToolsViewHolder.getExpandIcon(viewHolder).setVisibility(View.GONE);
            Glide.with(AllToolsViewHolder.getTileAnimationIcon(viewHolder).getContext())
                    .asDrawable()
                    .load(R.drawable.icon_text_flash)
                    .into(AllToolsViewHolder.getTileAnimationIcon(viewHolder));
            viewHolder.resultList.setVisibility(View.GONE);
        }else if(data.loadingType==1){          // 搜索结果获取完毕

            // Citation cards, source icons and a title carrying the citation count are filled only
            // when resultData has items; with three citations the title ends with the number 3.
            if(data.resultData!=null &&!CollectionUtils.isEmpty(data.resultData)) {
                bindResults(viewHolder, data.resultData);
                loadCitationIcons(viewHolder, data.resultData);
                viewHolder.titleText.setText("总结答案：基于" + data.resultData.size() + "");
                viewHolder.searchDataList.setVisibility(View.GONE);
            }else {
                viewHolder.titleText.setText("");
            }
            // isAnimation is false on the first bind after results arrive, so the success
            // animation plays once and the search list is collapsed. playSuccessAnimation sets the
            // flag, so later rebinds show the static success image and the full-opacity citation
            // list instead of replaying the animation.
            if(data.isAnimation){
                viewHolder.animationView.setImageResource(R.drawable.icon_chat_success);
                viewHolder.resultList.setAlpha(1.0f);
                viewHolder.resultList.setVisibility(View.VISIBLE);
            }else{
                playSuccessAnimation(viewHolder,data);
                data.isShowExpandContent=false;
            }
            viewHolder.searchDataList.setVisibility(View.GONE);
            AllToolsViewHolder.getExpandIcon(viewHolder).setVisibility(View.VISIBLE);
            // The header becomes tappable only in the results state, and each tap flips the expand
            // flag of the item bound at that moment.
            viewHolder.allToolsLayout.setOnClickListener((v)->{
                onToolsClicked(data, v);
            });
        }
        // Runs for every loadingType and rebuilds the vertical search list whenever mSearchDatas
        // has entries.
        bindSearchData(viewHolder, data.mSearchDatas);

        // Expanded shows the search list and an up arrow while the source icon row turns INVISIBLE
        // and keeps its space; collapsed reverses this and shows a down arrow.
        if(data.isShowExpandContent){
            viewHolder.searchDataList.setVisibility(View.VISIBLE);
            AllToolsViewHolder.getShowIconLayout(viewHolder).setVisibility(View.INVISIBLE);
            AllToolsViewHolder.getExpandIcon(viewHolder).setImageResource(R.drawable.icon_toolsdata_up);
        }else{
            viewHolder.searchDataList.setVisibility(View.GONE);
            AllToolsViewHolder.getShowIconLayout(viewHolder).setVisibility(View.VISIBLE);
            AllToolsViewHolder.getExpandIcon(viewHolder).setImageResource(R.drawable.icon_toolsdata_down);
        }

        //对话结束样式
        if(data.isEnd){
            viewHolder.titleText.setText("");
            AllToolsViewHolder.getTileAnimationIcon(viewHolder).setVisibility(View.GONE);
            viewHolder.titleText.setTextColor(activity.getColor(R.color.phone_code_tip));
        } else if(data.isError){
            viewHolder.titleText.setText("");
            viewHolder.animationView.setImageResource(R.drawable.icon_chat_error);
            AllToolsViewHolder.getTileAnimationIcon(viewHolder).setVisibility(View.GONE);
            viewHolder.titleText.setTextColor(activity.getColor(R.color.phone_code_tip));
        }else if(data.isFailed){
            viewHolder.titleText.setText("");
            viewHolder.animationView.setImageResource(R.drawable.icon_chat_error);
            AllToolsViewHolder.getTileAnimationIcon(viewHolder).setVisibility(View.GONE);
            viewHolder.titleText.setTextColor(activity.getColor(R.color.phone_code_tip));
        }else{
            if(showErrorIcon){
                viewHolder.animationView.setImageResource(R.drawable.icon_chat_error);
            }
        }
    }

    private void onToolsClicked(ChatAlltoolsDataNew data, View v) {
        toggleExpand(data, chatDataUtil);
    }

    /**
     * Returns without flipping the flag when the util or its chat list is missing. Otherwise the
     * refresh is queued with post rather than run at once, so notifyDataSetChanged happens after
     * the current click handling finishes.
     */
    public static void toggleExpand(ChatAlltoolsDataNew data, ChatDataUtil mChatDataUtil) {
        if (mChatDataUtil == null || mChatDataUtil.getChatList() == null) {
            return;
        }
        data.isShowExpandContent = !data.isShowExpandContent;
        mChatDataUtil.getChatList().post(() -> notifyAdapter(mChatDataUtil));
    }

    /**
     * Rebinds every item of the chat adapter, which reruns renderState for the tapped item with
     * its flipped flag.
     */
    public static void notifyAdapter(ChatDataUtil mChatDataUtil){
        mChatDataUtil.adapter.notifyDataSetChanged();
    }

    /**
     * Looks up all views once per inflated item; the static getters return the same fields as
     * direct access.
     */
    public static class AllToolsViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout allToolsLayout;
        public TextView titleText;
        public LottieAnimationView animationView;
        public ImageView expandIcon;
        public RecyclerView searchDataList;
        public RecyclerView resultList;

        public LinearLayout showIconLayout;
        public FrameLayout toolsTileLayout;
        public final ImageView tileAnimationIcon;

        public AllToolsViewHolder(@NonNull View itemView) {
            super(itemView);
            allToolsLayout = itemView.findViewById(R.id.ll_all_tools);
            animationView=itemView.findViewById(R.id.iv_alltools_lottie);
            searchDataList=itemView.findViewById(R.id.rl_msearch_data);
            titleText = itemView.findViewById(R.id.tv_tools_tile);
            toolsTileLayout=itemView.findViewById(R.id.ll_tools_tile);
            expandIcon=itemView.findViewById(R.id.iv_tools_expand);
            resultList=itemView.findViewById(R.id.rl_msearch_result);
            showIconLayout=itemView.findViewById(R.id.ll_show_icon);
            tileAnimationIcon=itemView.findViewById(R.id.tools_tile_animation);
            // The spacing decoration is added once per holder here, because adding it on each bind
            // would stack another decoration on every rebind.
            resultList.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dp2px(itemView.getContext(),15f),
                    ScreenUtils.dp2px(itemView.getContext(),8f)));
        }

        public static LinearLayout getShowIconLayout(AllToolsViewHolder mHolder) {
            return mHolder.showIconLayout;
        }

        public static ImageView getExpandIcon(AllToolsViewHolder mHolder) {
            return mHolder.expandIcon;
        }

        public static ImageView getTileAnimationIcon(AllToolsViewHolder mHolder) {
            return mHolder.tileAnimationIcon;
        }
    };


    /**
     * Builds a fresh vertical layout manager and ChatAdapter on each bind and registers
     * MSearchItem for MSearchData entries. When the list has no entries, the RecyclerView keeps
     * whatever adapter it already had.
     */
    public final void bindSearchData(AllToolsViewHolder holder, ArrayList<MSearchData> datas){
        if(!CollectionUtils.isEmpty(datas)){
            LinearLayoutManager linearLayoutManager = new  LinearLayoutManager(holder.searchDataList.getContext(),
                    RecyclerView.VERTICAL,false);
            holder.searchDataList.setLayoutManager(linearLayoutManager);
            ChatAdapter mAdapter=new ChatAdapter();
            mAdapter.register(MSearchData.class,new MSearchItem(activity));
            holder.searchDataList.setAdapter(mAdapter);
            mAdapter.setItems(datas);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Follows the same pattern as bindSearchData but lays out horizontally, with
     * SearchResultAdapter drawing each citation card. renderState checks that the list is
     * non-empty before calling this.
     */
    public final void bindResults(AllToolsViewHolder holder,@NonNull List<ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean> datas){
        Logger2.log("","");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.allToolsLayout.getContext(),RecyclerView.HORIZONTAL,false);
        holder.resultList.setLayoutManager(linearLayoutManager);
        ChatAdapter mAdapter=new ChatAdapter();
        mAdapter.register(ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean.class,new SearchResultAdapter(activity));
        holder.resultList.setAdapter(mAdapter);
        mAdapter.setItems(datas);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Sets isAnimation before playing, so a later rebind skips this method; a repeat count of 0
     * plays the animation once.
     */
    public final void playSuccessAnimation(AllToolsViewHolder holder,ChatAlltoolsDataNew data){
        data.isAnimation=true;
        holder.animationView.setAnimation("zp_chat_alltools_success.json");
        holder.animationView.setRepeatMode(ValueAnimator.RESTART);
        holder.animationView.setRepeatCount(0);
        holder.animationView.playAnimation();
    }

    // 最多显示4个来源图标，其余用一个“更多”图标代替
    public static void loadCitationIcons(AllToolsViewHolder holder, List<ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean> datas){
        // Old icons are removed first, because the row belongs to a reused holder and would
        // otherwise keep the icons from its last bind.
        AllToolsViewHolder.getShowIconLayout(holder).removeAllViews();
        // With six citations, indexes 0 to 3 get their own icons, index 4 adds the more icon, and
        // the method returns, so the row never holds more than five views. With four or fewer
        // citations no more icon appears.
        for(int i=0;i<datas.size();i++){
            if(i<4){
                ImageView imageView =new ImageView(holder.itemView.getContext());
                // Uses the citation's icon_link when the entry, its metadata and the link are all
                // present, otherwise the local search icon. The application context ties the
                // request to the app rather than to the activity lifecycle.
                RequestBuilder requestBuilder = Glide.with(AppContext.getInstance().getContext())
                        .load(datas.get(i) != null
                                && datas.get(i).getMetadata() !=null
                                && !TextUtils.isEmpty(datas.get(i).getMetadata().icon_link)?
                                (Object) datas.get(i).getMetadata().icon_link:
                                (Object) Integer.valueOf(R.drawable.icon_msearch))
                        .placeholder(R.drawable.shape_news_bg)
                        .error(R.drawable.icon_msearch)
                        .transform(new MultiTransformation<>(new CenterCrop(),
                                new RoundedCornersTransformation2(ScreenUtils.dp2px(holder.itemView.getContext(),24f), 0,
                                        Color.parseColor(""), 1)));
                requestBuilder.into(imageView);
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ScreenUtils.dp2px(holder.itemView.getContext(),12f),
                        ScreenUtils.dp2px(holder.itemView.getContext(),12f));
                // Every icon except the last gets a -5dp right margin so neighbours overlap. With
                // three citations, indexes 0 and 1 get it and index 2 does not; with six, the
                // fourth icon keeps it because the more icon follows.
                if( i!=datas.size()-1 ){
                    lp.rightMargin=ScreenUtils.dp2px(holder.itemView.getContext(),-5f);
                }
                imageView.setLayoutParams(lp);
                AllToolsViewHolder.getShowIconLayout(holder).addView(imageView);
            }else{

                ImageView imageView =new ImageView(holder.itemView.getContext());
                RequestBuilder requestBuilder = Glide.with(AppContext.getInstance().getContext())
                        .load(R.drawable.icon_new_more)
                        .placeholder(R.drawable.shape_news_bg)
                        .error(R.drawable.icon_msearch)
                        .transform(new MultiTransformation<>(new CenterCrop(),
                                new RoundedCornersTransformation2(ScreenUtils.dp2px(holder.itemView.getContext(),24f), 0,
                                        Color.parseColor(""), 1)));
                requestBuilder.into(imageView);
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ScreenUtils.dp2px(holder.itemView.getContext(),12f),
                        ScreenUtils.dp2px(holder.itemView.getContext(),12f));
                // The more icon overlaps its neighbour by 1dp on the left, and the return below
                // stops the loop after this single icon.
                lp.leftMargin=ScreenUtils.dp2px(holder.itemView.getContext(),-1f);
                imageView.setLayoutParams(lp);
                AllToolsViewHolder.getShowIconLayout(holder).addView(imageView);
                return;
            }
        }
    }
}
