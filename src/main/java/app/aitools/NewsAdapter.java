/*
 * Shows a ranked list of news items, each with a title, a summary, an optional picture, a source
 * icon and a source name. Tapping an item sends an analytics click and then opens the item's URL
 * in CWebviewActivity. The adapter keeps the list passed to its constructor by reference and never
 * changes it itself, so a caller that edits that list must notify the adapter. Glide loads the
 * images with the constructor's context, and the same context starts the detail activity.
 */
package app.aitools;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.NewsData;
import com.torrator.qingyan.setting.CWebviewActivity;

import app.util.Analytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.home.ScreenUtils;
import app.home.StringUtils;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder>{

    public interface NewsClickListener {

    }

    private Context context;

    /**
     * The caller's own list object; getItemCount and the last-row check in bind both read it.
     */
    private ArrayList<NewsData.NewsListBean> newsList;

    public NewsAdapter(ArrayList<NewsData.NewsListBean> items, Context context) {
        this.newsList = items;
        this.context = context;
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_newsdata_layout, parent, false);
        return new NewsViewHolder(v, context);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount(){
        return newsList.size();
    }

    public void setOnItemClickListener(NewsClickListener listener) {
    }

    public void bindItem(NewsViewHolder holder, int position) {
        NewsData.NewsListBean item = newsList.get(position);
        holder.bind(item);
    }

    /**
     * An inner class, so bind can reach newsList and the adapter's context; the context passed to
     * the constructor is not stored.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView contentView;
        public ImageView picView;
        public ImageView iconView;

        public TextView sourceView;

        public TextView posView;

        public View dividerView;

        public NewsViewHolder(View itemView, Context context) {
            super(itemView);
            titleView = itemView.findViewById(R.id.new_title);
            contentView = itemView.findViewById(R.id.new_content);
            picView = itemView.findViewById(R.id.new_pic);
            iconView = itemView.findViewById(R.id.new_icon);
            sourceView = itemView.findViewById(R.id.news_source);
            posView = itemView.findViewById(R.id.tv_news_pos);
            dividerView = itemView.findViewById(R.id.view_news_divider);
        }

        public void bind(NewsData.NewsListBean item) {
            if (item == null) {
                return;
            }
            titleView.setText(item.getTitle());
            contentView.setText(item.getInfo());
            // The rank is 1-based and zero-padded below 10: position 0 shows "01", position 9
            // shows "10", and position 99 shows "100".
            int pos = getAdapterPosition() + 1;
            posView.setText(pos < 10 ? "0" + pos : pos + "");

            // The last row hides its divider but keeps the space it takes; the other branch
            // restores VISIBLE because holders are reused.
            if (getAdapterPosition() == newsList.size() - 1) {
                dividerView.setVisibility(View.INVISIBLE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
            // The picture is shown only when StringUtils.isEmptyFlag says a path is present;
            // otherwise it is GONE and takes no space.
            if (!StringUtils.isEmptyFlag(item.getOri_image_path())) {
                picView.setVisibility(View.VISIBLE);
                // The picture is center-cropped and then given 8 dp rounded corners in one
                // MultiTransformation; the placeholder shows while it loads, and ic_news_default
                // shows if the load fails.
                Glide.with(context)
                        .load(item.getOri_image_path())
                        .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
                                new CenterCrop(),
                                new RoundedCorners(ScreenUtils.dp2px(context, 8))
                        )))
                        .placeholder(R.drawable.shape_news_bg)
                        .error(R.drawable.ic_news_default)
                        .into(picView);
            } else {
                picView.setVisibility(View.GONE);
            }
            // The source icon is requested for every item without an empty check, center-cropped
            // and rounded at 7 dp.
            Glide.with(context)
                    .load(item.getMedia_icon_link())
                    .transform(
                            new CenterCrop(),
                            new RoundedCorners(ScreenUtils.dp2px(context, 7))
                    )
                    .into(iconView);
            sourceView.setText(item.getMedia());

            // A fresh listener captures this item on every bind, so a recycled holder opens the
            // item it currently shows.
            itemView.setOnClickListener(v -> {
                openDetail(item, v);
            });
        }

        private void openDetail(NewsData.NewsListBean item, View v) {
            // The analytics event goes out under the "detail" page before the activity starts.
            Map<String, String> params = new HashMap<>();
            params.put("ct", "news_referpage_click");
            params.put("pdt", "news");
            Analytics.getInstance().trackClickWithParams("detail", params);
            // Carries the item's URL along with the title and isdelback extras read by
            // CWebviewActivity.
            Intent intent = new Intent(context, CWebviewActivity.class);
            intent.putExtra("url", item.getUrl());
            intent.putExtra("title", "");
            intent.putExtra("isdelback", true);
            context.startActivity(intent);
        }
    }
}
