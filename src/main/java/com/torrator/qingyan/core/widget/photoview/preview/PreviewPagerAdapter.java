package com.torrator.qingyan.core.widget.photoview.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torrator.qingyan.core.widget.R;

import java.util.List;

/**
 * The pages of the preview dialog: one zoomable image each, tagged with its position so the dialog
 * can find it.
 */
public class PreviewPagerAdapter extends PagerAdapter {

    private final PreviewAnimHelper animHelper;
    private final PreviewViewModel viewModel;
    private final PreviewDialogFragment fragment;

    public PreviewPagerAdapter(PreviewAnimHelper animHelper, PreviewViewModel viewModel, PreviewDialogFragment fragment) {
        this.animHelper = animHelper;
        this.viewModel = viewModel;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        List<String> urls = viewModel.config.imageUrls;
        return urls == null ? 0 : urls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_preview, container, false);
        page.setTag(position);
        PhotoView photoView = page.findViewById(R.id.photoView);
        if (viewModel.config.imageLoader != null) {
            viewModel.config.imageLoader.loadImage(position, viewModel.config.imageUrls.get(position), photoView);
        }
        // A tap shows or hides the top panel, a long press goes to the dialog's handler.
        photoView.setOnClickListener(v -> fragment.toggleTopPanel());
        photoView.setOnLongClickListener(v -> viewModel.longClickListener != null
                && viewModel.longClickListener.onLongClick(position, photoView));
        container.addView(page);
        if (position == viewModel.config.initialIndex && animHelper != null) {
            animHelper.startEnterAnim(page);
        }
        return page;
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
