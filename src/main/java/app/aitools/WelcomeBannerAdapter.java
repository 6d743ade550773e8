/*
 * Shows banner titles as cards in a RecyclerView and reports taps to a BannerClickListener.
 * setBanners replaces the list, bindViewHolder attaches a click handler and fills the card, and
 * onBannerClicked logs an analytics event before calling the listener. setLocked turns click
 * handling off without touching the list.
 */
package app.aitools;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeWelcomeData;

import app.util.Analytics;
import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeBannerAdapter extends RecyclerView.Adapter {
    private List<HomeWelcomeData.BannerBean> banners = new ArrayList();
    private BannerClickListener listener;
    /**
     * While true, taps are neither logged nor passed to the listener.
     */
    private boolean locked;
    /**
     * Used only for the ctvl value of click events: "png" when true, "pdf" otherwise.
     */
    private boolean pngFormat;

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filescene_layout, parent, false);
        return new BannerViewHolder(view);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BannerViewHolder) holder, position);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView titleView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            cardView = itemView.findViewById(R.id.rl_parent);
        }

        void bindBanner(HomeWelcomeData.BannerBean banner) {
            // The background color is set again on every bind. A missing or empty title clears the
            // text, so a recycled card never shows a stale title.
            cardView.setCardBackgroundColor(cardView.getContext().getColor(R.color.scence_tip_bg));
            if (banner == null || TextUtils.isEmpty(banner.getTitle())) {
                titleView.setText("");
                return;
            }
            titleView.setText(banner.getTitle());
        }
    }

    public void setBanners(List<HomeWelcomeData.BannerBean> banners, boolean pngFormat) {
        // A null or empty list is ignored, so the previous banners and format stay in place.
        // pngFormat is stored after the refresh, but it is read only on click.
        if (!CollectionUtils.isEmpty(banners)) {
            this.banners.clear();
            this.banners.addAll(banners);
            notifyDataSetChanged();
            this.pngFormat = pngFormat;
        }
    }

    public void bindViewHolder(BannerViewHolder viewHolder, int position) {
        final HomeWelcomeData.BannerBean banner = banners.get(position);
        // The handler captures this bind's position, which is logged zero-based as ctnm.
        viewHolder.itemView.setOnClickListener(view -> {
            onBannerClicked(banner, position, view);
        });

        viewHolder.bindBanner(banner);
    }


    private void onBannerClicked(HomeWelcomeData.BannerBean banner, int position, View view) {
        if (listener != null && !locked) {
            Map<String, String> params = new HashMap<>();
            params.put("ct", "document_words_click");
            // A null banner still logs the event, just without format, title or index, and the
            // listener receives null.
            if (banner != null) {
                params.put("ctvl", pngFormat ? "png" : "pdf");
                params.put("extra", banner.getTitle());
                params.put("ctnm", position + "");
            }
            Analytics.getInstance().trackClickWithParams("home", params);
            listener.onBannerClick(banner);
        }
    }

    public void setOnItemClickListener(BannerClickListener listener) {
        this.listener = listener;
    }

    public interface BannerClickListener {
        void onBannerClick(HomeWelcomeData.BannerBean banner);
    }
}
