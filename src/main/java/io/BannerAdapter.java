package io;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.bean.HomeWelcomeData;
import com.torrator.qingyan.view.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the welcome banner: one picture (the banner's background) per page. A tap hands the
 * banner's send prompt to the listener's onTextClick.
 */
public class BannerAdapter extends PagerAdapter {
    public final FragmentActivity activity;
    public final AutoScrollViewPager pager;
    public final ChatLeftAdapter.ChatLeftListener listener;
    public final List<HomeWelcomeData.BannerBean> banners = new ArrayList<>();

    public BannerAdapter(FragmentActivity activity, List<HomeWelcomeData.BannerBean> banners,
                         AutoScrollViewPager pager, ChatLeftAdapter.ChatLeftListener listener) {
        this.activity = activity;
        this.pager = pager;
        this.listener = listener;
        this.banners.addAll(banners);
        pager.setAdapter(this);
    }

    public void setData(List<HomeWelcomeData.BannerBean> data) {
        banners.clear();
        banners.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        HomeWelcomeData.BannerBean banner = banners.get(position);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(activity).load(banner.getBackground()).into(imageView);
        imageView.setOnClickListener(v -> {
            if (listener != null && !TextUtils.isEmpty(banner.getSendPrompt())) {
                listener.onTextClick(banner.getSendPrompt());
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
