/*
 * Binds a search-summary chat row. The row shows a description and a horizontal list of query
 * strings, drawn through a nested ChatAdapter with MSearchQueryAdapter. It also shows a row of
 * small overlapping site icons with a count of sites found and read. onBindViewHolder casts its
 * arguments and hands off to bindSearchData. bindSearchData rebuilds the query list on each bind,
 * and calls addIcons and fills the count only when the metadata list is non-empty.
 */
package io;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.chatdata.ChatLeftData;
import com.torrator.qingyan.bean.chatdata.MSearchData;

import app.util.AppContext;
import app.util.CollectionUtils;

import java.util.List;

import app.home.ScreenUtils;

import app.popup.RoundedCornersTransformation2;

import vh.BaseChatItemProvider;
import adapter.ChatAdapter;

import app.decor.SpacingItemDecoration;

public class MSearchItem extends BaseChatItemProvider {

    public MSearchItem(FragmentActivity activity) {
        this.activity = activity;
    }

    public static class MSearchViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionText;
        public RecyclerView queriesView;
        private LinearLayout newsParent;
        private LinearLayout newsIconLayout;
        private TextView redCountText;

        public MSearchViewHolder(@NonNull View itemView) {
            super(itemView);
            descriptionText = itemView.findViewById(R.id.tv_msearch_description);
            queriesView = itemView.findViewById(R.id.rl_msearch_queries);
            // Added once in the constructor rather than on bind, so reused holders never stack
            // decorations; the spacing arguments are 0 dp and 8 dp.
            queriesView.addItemDecoration(new SpacingItemDecoration(ScreenUtils.dp2px(itemView.getContext(), 0), ScreenUtils.dp2px(itemView.getContext(), 8)));
            newsParent = itemView.findViewById(R.id.ll_news_parent);
            newsIconLayout = itemView.findViewById(R.id.ll_news_icon);
            redCountText = itemView.findViewById(R.id.tv_red_count);
        }

        private LinearLayout getNewsIconLayout() {
            return newsIconLayout;
        }

        private LinearLayout getNewsParent() {
            return newsParent;
        }

        private TextView getRedCountText() {
            return redCountText;
        }
    }

    @Override
    public MSearchViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_alltools_msearch, parent, false);
        return new MSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        MSearchViewHolder mSearchViewHolder = (MSearchViewHolder) holder;
        MSearchData mSearchData = (MSearchData) data;
        bindSearchData(mSearchViewHolder, mSearchData);
    }

    /**
     * Passed to each MSearchQueryAdapter built in setupQueries.
     */
    public FragmentActivity activity;

    /**
     * Builds a new horizontal layout manager and a new adapter on every bind, then sets the query
     * list and refreshes it in full.
     */
    public final void setupQueries(MSearchViewHolder holder, List<String> queries) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.queriesView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        holder.queriesView.setLayoutManager(layoutManager);

        // 创建并设置 ChatAdapter
        ChatAdapter adapter = new ChatAdapter();
        // Every String item in the list is drawn by MSearchQueryAdapter, so each query becomes one
        // item of the inner list.
        adapter.register(String.class, new MSearchQueryAdapter(activity));

        holder.queriesView.setAdapter(adapter);
        adapter.setItems(queries);
        adapter.notifyDataSetChanged();
        ((LinearLayoutManager) holder.queriesView.getLayoutManager()).setInitialPrefetchItemCount(0);
    }

    @SuppressLint("SetTextI18n")
    public void bindSearchData(MSearchViewHolder holder, MSearchData data) {
        // A null item leaves the holder showing whatever it was last bound to.
        if (data != null) {
            holder.descriptionText.setText(data.getDescription());

            setupQueries(holder, data.getQueries());
            if (!CollectionUtils.isEmpty(data.getMetaDataList())) {
                holder.getNewsParent().setVisibility(View.VISIBLE);
                if (!CollectionUtils.isEmpty(data.getMetaDataList())) {
                    holder.getRedCountText().setText("找到" + data.getMetaDataList().size() + "个网址");
                    if (data.getIds() != null) {
                        // Example: with 6 metadata entries and an ids array of length 3, the text
                        // becomes "找到6个网址，阅读了3个"; with null ids it stays "找到6个网址".
                        holder.getRedCountText().setText("找到" + data.getMetaDataList().size() + "个网址，阅读了" + data.getIds().length + "个");
                    }
                }

                addIcons(holder, data);
            } else {
                holder.getNewsParent().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the layout, then adds site icons in list order. An entry with i < 4 that is not null
     * gets its own icon. At i = 4, or at the first null entry, one "more" icon is added and the
     * loop stops. So a list of up to 4 non-null entries shows no "more" icon, and 7 entries show 4
     * icons plus "more". The metadata list must be non-null, as bindSearchData ensures before
     * calling.
     */
    public static void addIcons(MSearchViewHolder holder, MSearchData data) {
        holder.getNewsIconLayout().removeAllViews();
        for (int i = 0; i < data.getMetaDataList().size(); i++) {
            ChatLeftData.MetaDataList metaDataList = (ChatLeftData.MetaDataList) data.getMetaDataList().get(i);
            if (i < 4 && metaDataList != null) {
                ImageView icon = new ImageView(holder.itemView.getContext());
                // Loads through the application context; an empty icon_link, or a failed load,
                // shows icon_msearch instead.
                Glide.with(AppContext.getInstance().getContext())
                        .load(!TextUtils.isEmpty(metaDataList.getIcon_link()) ? metaDataList.getIcon_link() : R.drawable.icon_msearch)
                        .placeholder(R.drawable.shape_news_bg)
                        .error(R.drawable.icon_msearch)
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation2(ScreenUtils.dp2px(holder.itemView.getContext(), 24), 0, Color.parseColor("#F6F7F9"), 1)))
                        .into(icon);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dp2px(holder.itemView.getContext(), 12), ScreenUtils.dp2px(holder.itemView.getContext(), 12));
                // A −5 dp right margin on every icon except the list's last makes them overlap.
                // With 3 entries, icons 0 and 1 get it and icon 2 does not. With more than 4
                // entries, icon 3 also gets it, because it is not the last entry.
                if (i != data.getMetaDataList().size() - 1) {
                    params.rightMargin = ScreenUtils.dp2px(holder.itemView.getContext(), -5);
                }
                icon.setLayoutParams(params);

                // 添加到你的LinearLayout中
                holder.getNewsIconLayout().addView(icon);

            } else {
                ImageView icon = new ImageView(holder.itemView.getContext());
                Glide.with(AppContext.getInstance().getContext())
                        .load(R.drawable.icon_new_more)
                        .placeholder(R.drawable.shape_news_bg)
                        .error(R.drawable.shape_news_bg)
                        .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation2(ScreenUtils.dp2px(holder.itemView.getContext(), 24), 0, Color.parseColor("#F6F7F9"), 1)))
                        .into(icon);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dp2px(holder.itemView.getContext(), 12), ScreenUtils.dp2px(holder.itemView.getContext(), 12));
                // The "more" icon adds its own −1 dp left margin to the previous icon's overlap.
                params.leftMargin = ScreenUtils.dp2px(holder.itemView.getContext(), -1);
                icon.setLayoutParams(params);

                // 添加到你的LinearLayout中
                holder.getNewsIconLayout().addView(icon);
                // The loop stops after the "more" icon, so at most five icons are ever added.
                break;
            }
        }
    }

}
