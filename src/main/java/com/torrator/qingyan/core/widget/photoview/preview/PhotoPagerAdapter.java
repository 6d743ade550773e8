package com.torrator.qingyan.core.widget.photoview.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.core.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of zoomable images loaded from urls; each page is a {@link PhotoView} with id photoView,
 * tagged with its position.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final List<String> urls;

    public PhotoPagerAdapter(List<String> urls) {
        this.urls = urls == null ? new ArrayList<>() : urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setId(R.id.photoView);
        photoView.setTag(position);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(photoView.getContext()).load(urls.get(position)).into(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
