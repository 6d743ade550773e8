/*
 * Shows recommendation banners as RecyclerView rows with a title and an icon chosen from position,
 * conversation id and scene. updateList replaces the contents. Each bind attaches a click handler
 * for that row's banner and logs a page view. A tap logs a click and passes the banner to the one
 * listener. The items list is untyped and returned live by getItems, and every entry must be a
 * BannerBean or the cast in bindBanner fails.
 */
package app.aitools;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.HomeWelcomeData;

import app.home.ScreenUtils;
import app.util.Analytics;
import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WelcomeBannerAdapter2 extends RecyclerView.Adapter {
    public BannerClickListener listener;
    public List items = new ArrayList();

    public interface BannerClickListener {
        void onClick(HomeWelcomeData.BannerBean bannerBean);
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public BannerViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.iconView = (ImageView) view.findViewById(R.id.iv_improve_left);
        }

        /**
         * The title is cleared first so a recycled row never keeps an old one; a null banner
         * leaves an empty title and whatever icon the row had before.
         */
        public void bind(HomeWelcomeData.BannerBean bannerBean) {
            this.titleView.setText("");
            if (bannerBean != null) {
                HashMap params = new HashMap();
                params.put("ct", "input_box_recommend_pop");
                params.put("extra", bannerBean.getTitle());
                params.put("pds", bannerBean.getScene());
                // Logged on every bind, so a row that is rebound or scrolled back into view is
                // counted again.
                Analytics.getInstance().trackPageView("home", params);
                if (!TextUtils.isEmpty(bannerBean.getTitle())) {
                    this.titleView.setText(bannerBean.getTitle());
                }
                // Later checks override this choice: a conversation id switches to the chat icon,
                // and scene "dr" or "zero" wins over both. Example: a last banner with a
                // conversation id and scene "dr" shows the dr icon with a 213dp title width.
                if (getBindingAdapterPosition() == WelcomeBannerAdapter2.this.getItemCount() - 1) {
                    this.iconView.setImageResource(R.drawable.icon_star_green);
                } else {
                    this.iconView.setImageResource(R.drawable.icon_star_blue);
                }
                if (!TextUtils.isEmpty(bannerBean.getConversation_id())) {
                    this.iconView.setImageResource(R.drawable.icon_rent_chat);
                    this.titleView.setMaxWidth(ScreenUtils.dp2px(this.itemView.getContext(), 213.0f));
                } else {
                    this.titleView.setMaxWidth(ScreenUtils.dp2px(this.itemView.getContext(), 251.0f));
                }
                if (TextUtils.equals("dr", bannerBean.getScene())) {
                    this.iconView.setImageResource(R.drawable.icon_dr_chat);
                } else if (TextUtils.equals("zero", bannerBean.getScene())) {
                    this.iconView.setImageResource(R.drawable.icon_zero_chat);
                }
            }
        }
    }

    /**
     * Without a listener the tap is neither tracked nor handled; a null banner is still passed on,
     * only without extra and pds.
     */
    private void onBannerClick(HomeWelcomeData.BannerBean bannerBean, View view) {
        if (this.listener != null) {
            HashMap params = new HashMap();
            params.put("ct", "input_box_recommend_click");
            if (bannerBean != null) {
                params.put("extra", bannerBean.getTitle());
                params.put("pds", bannerBean.getScene());
            }
            Analytics.getInstance().trackClickWithParams("home", params);
            this.listener.onClick(bannerBean);
        }
    }

    public List getItems() {
        return this.items;
    }

    /**
     * A fresh click listener is set on every bind so the handler holds this position's banner, not
     * one left from a recycled row.
     */
    public void bindBanner(BannerViewHolder bannerViewHolder, int i) {
        final HomeWelcomeData.BannerBean bannerBean = (HomeWelcomeData.BannerBean) this.items.get(i);
        bannerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WelcomeBannerAdapter2.this.onBannerClick(bannerBean, view);
            }
        });
        bannerViewHolder.bind(bannerBean);
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BannerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_improve_layout, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindBanner((BannerViewHolder) viewHolder, i);
    }

    public void setOnItemClickListener(BannerClickListener bannerClickListener) {
        this.listener = bannerClickListener;
    }

    /**
     * Null or empty input leaves the list empty; the whole list is always redrawn.
     */
    public void updateList(List list) {
        this.items.clear();
        if (!CollectionUtils.isEmpty(list)) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }
}
