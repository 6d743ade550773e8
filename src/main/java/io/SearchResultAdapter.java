/*
 * Renders one search citation card with a numbered title, the source URL and a rounded site icon.
 * A tap opens the URL in the in-app web view activity, and a long press copies it to the
 * clipboard. ChatAlltoolsAdapter2 registers this provider for its horizontal citation list.
 */
package io;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.setting.CWebviewActivity;

import app.util.AppContext;
import app.util.ToastUtils;
import app.home.ClipboardUtils;
import app.home.ScreenUtils;
import app.popup.RoundedCornersTransformation2;

import vh.BaseChatItemProvider;

public class SearchResultAdapter extends BaseChatItemProvider {

    public FragmentActivity activity;

    public SearchResultAdapter(FragmentActivity activity){
        this.activity=activity;
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_mesearch_result, parent, false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
        // The cast assumes this provider is registered only for CitationsBean items, as
        // ChatAlltoolsAdapter2 does.
        ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean data = (ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean) item;
        bindCitation(viewHolder,data);
    }

    public void bindCitation(SearchResultViewHolder viewHolder, ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean citationData){
        // Entries without metadata are skipped entirely, so a reused holder keeps the title, icon
        // and listeners from its previous bind.
        if(citationData !=null && citationData.getMetadata()!=null){
            ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean.MetadataBean metadata=citationData.getMetadata();
            // Numbering uses the absolute adapter position plus one, so the first card reads "1."
            // followed by its title.
            viewHolder.titleText.setText((viewHolder.getAbsoluteAdapterPosition()+1)+"."+ metadata.getTitle());
            viewHolder.subTitleText.setText(metadata.getUrl());
            // The icon is centre-cropped with 6dp rounded corners, and the search icon serves as
            // both placeholder and error image. Loading through the application context keeps the
            // request independent of the activity.
            RequestBuilder requestBuilder = Glide.with(AppContext.getInstance().getContext())
                    .load(metadata.icon_link)
                    .placeholder(R.drawable.icon_msearch)
                    .error(R.drawable.icon_msearch)
                    .transform(new MultiTransformation<>(new CenterCrop(),
                            new RoundedCornersTransformation2(ScreenUtils.dp2px(viewHolder.itemView.getContext(),6f), 0,
                                    0, 0)));
            requestBuilder.into(SearchResultViewHolder.getIconImage(viewHolder));
            ViewGroup.LayoutParams layoutParams=viewHolder.parentLayout.getLayoutParams();
            viewHolder.parentLayout.setLayoutParams(layoutParams);
            // Returning true from the long press consumes the event, so the tap listener below
            // does not also open the link.
            viewHolder.parentLayout.setOnLongClickListener((view)->{
                 return onCopyLinkLongClick(metadata, view);
            });
            viewHolder.parentLayout.setOnClickListener((view)->{
                openLink(viewHolder,metadata, view);
            });
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity run from the card's context even when that context
     * is not an activity. The web view receives the URL, an empty title and isdelback set to true.
     */
    public static void openLink(SearchResultViewHolder mHolder, ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean.MetadataBean metadata, View view) {
        Intent intent = new Intent(mHolder.parentLayout.getContext(), CWebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", metadata.getUrl());
        intent.putExtra("title", "");
        intent.putExtra("isdelback", true);
        mHolder.parentLayout.getContext().startActivity(intent);
    }

    private boolean onCopyLinkLongClick(ChatLeftData.PartsBean.MetaDataBeanX.CitationsBean.MetadataBean metadata, View view) {
        // Copies through the activity, then shows the confirmation toast on the main thread.
        ClipboardUtils.copyToClipboard(activity,metadata.getUrl());
        ToastUtils.showToastOnMain(activity,"链接已复制，去浏览器粘贴查看");
        return true;
    }

    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView subTitleText;
        public RelativeLayout parentLayout;
        public ImageView iconImage;

        public SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
            subTitleText = itemView.findViewById(R.id.sub_title);
            iconImage = itemView.findViewById(R.id.iv_icon);
            parentLayout = itemView.findViewById(R.id.rl_parent);;
        }
        public static ImageView getIconImage(SearchResultViewHolder mHolder) {
            return mHolder.iconImage;
        }
    };
}
