/*
 * Renders the placeholder bubble shown while a chat reply is loading. bindLoading acts only when
 * the item has no text. For a recommendation item, the view grows from its top-left corner while
 * fading in and shows the recommendation loading image with no background. Otherwise it fades in a
 * loading image inside the left chat bubble. When a holder is recycled its view fades back to
 * transparent, and the fade-in on the next bind reverses this.
 */
package io;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatLoadingData;

import vh.BaseChatItemProvider;

public class ChatLoadingAdapter extends BaseChatItemProvider {

    @NonNull
    @Override
    public LoadingViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_chat_loading, parent, false);
        return new LoadingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
        ChatLoadingData data = (ChatLoadingData) item;
        bindLoading(viewHolder,data);
    }


    public void bindLoading(LoadingViewHolder viewHolder,ChatLoadingData data){
        // A non-empty text leaves the holder untouched, so it keeps whatever state its last bind
        // set.
        if(TextUtils.isEmpty(data.text)) {
            if(data.isRecommend){
                // Alpha and scale start at 0 with the pivot at (0,0), so over 160 ms the view
                // grows out of its top-left corner while it fades in.
                viewHolder.itemView.setAlpha(0);
                viewHolder.itemView.setScaleX(0f);
                viewHolder.itemView.setScaleY(0f);
                viewHolder.itemView.setPivotX(0f);
                viewHolder.itemView.setPivotY(0f);
                viewHolder.itemView.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setDuration(160)
                        .start();
                // The Glide request takes loadingIcon's context, which is the same item view's
                // context, but the image goes into recommendIcon.
                Glide.with(viewHolder.loadingIcon.getContext())
                        .asDrawable()
                        .load(R.drawable.ic_chat_recommend_loading)
                        .into(viewHolder.recommendIcon);
                LoadingViewHolder.getLoadingParent(viewHolder).setBackground(null);
                viewHolder.recommendIcon.setVisibility(View.VISIBLE);
                viewHolder.loadingIcon.setVisibility(View.GONE);
                LoadingViewHolder.getRecommendLayout(viewHolder).setVisibility(View.VISIBLE);
            }else{
                // This branch sets only alpha, fading from its current value (for example 0 after
                // a recycle) up to 1 in 160 ms; scale is left as it is.
                viewHolder.itemView.animate()
                        .alpha(1f)
                        .setDuration(160)
                        .start();
                Glide.with(viewHolder.loadingIcon.getContext())
                        .asDrawable()
                        .load(R.drawable.chat_content_loading)
                        .into(viewHolder.loadingIcon);
                LoadingViewHolder.getLoadingParent(viewHolder).setBackgroundResource(R.drawable.shape_chat_left_bg);
                viewHolder.recommendIcon.setVisibility(View.GONE);
                LoadingViewHolder.getRecommendLayout(viewHolder).setVisibility(View.GONE);
                viewHolder.loadingIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
        recycleItem(viewHolder);
    }

    /**
     * Starts a 160 ms fade to transparent, so the view stays invisible until the next bind fades
     * it back in.
     */
    public void recycleItem(LoadingViewHolder viewHolder){
        super.onViewRecycled(viewHolder);
        viewHolder.itemView.animate()
                .alpha(0f)
                .setDuration(160)
                .start();
        super.onViewRecycled(viewHolder);
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ImageView loadingIcon;
        public ImageView recommendIcon;
        public RelativeLayout loadingParent;
        public final LinearLayout recommendLayout;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            recommendIcon =itemView.findViewById(R.id.iv_loading_recommond);
            recommendLayout=itemView.findViewById(R.id.ll_loading_recommond);
            loadingIcon = itemView.findViewById(R.id.iv_loading_img);;
            loadingParent = itemView.findViewById(R.id.rl_loading_parent);
        }
        public static LinearLayout getRecommendLayout(LoadingViewHolder mHolder) {
            return mHolder.recommendLayout;
        }

        public static RelativeLayout getLoadingParent(LoadingViewHolder mHolder) {
            return mHolder.loadingParent;
        }
    }
}
