package com.torrator.qingyan.core.widget.photoview.preview;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.torrator.qingyan.bean.bigimage.BigImageCommonData;

import java.util.ArrayList;
import java.util.List;

import imageaction.ImageActionListener;

/**
 * Full-screen preview of one or more images over an activity: build it with {@link #with}, then
 * {@link #show(View)} it from the view that was tapped. It runs in a {@link PreviewDialogFragment}.
 */
public class BigImagePreview {

    private static final String TAG = "PreviewDialogFragment";

    private final FragmentActivity activity;
    private final PreviewConfig config;

    private BigImagePreview(FragmentActivity activity, PreviewConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public static Builder with(FragmentActivity activity) {
        return new Builder(activity);
    }

    /**
     * The preview dialog of the activity, or (with create) a new one when it has none.
     */
    public static PreviewDialogFragment getPreviewDialog(FragmentActivity activity, boolean create) {
        if (activity == null) {
            return null;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof PreviewDialogFragment) {
            return (PreviewDialogFragment) fragment;
        }
        return create ? new PreviewDialogFragment() : null;
    }

    public void setCallback(ImageActionListener listener) {
        config.actionListener = listener;
    }

    public void show() {
        show(null);
    }

    /**
     * @param anchor the view the image zooms out of (may be null)
     */
    public void show(View anchor) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        PreviewDialogFragment dialog = getPreviewDialog(activity, true);
        dialog.showWithView(activity, fragmentManager, config, anchor);
    }

    /**
     * Closes the preview if it is open (see {@link PreviewDialogFragment#dismissPreview}).
     */
    public void dismiss(boolean fromUser, boolean withAnimation) {
        PreviewDialogFragment dialog = getPreviewDialog(activity, false);
        if (dialog != null) {
            dialog.dismissPreview(fromUser, withAnimation);
        }
    }

    public static class Builder {
        private final FragmentActivity activity;
        private final PreviewConfig config = new PreviewConfig();

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setImageUrls(List<String> urls) {
            config.imageUrls = urls == null ? new ArrayList<>() : new ArrayList<>(urls);
            return this;
        }

        public Builder setImageUrl(String url) {
            List<String> urls = new ArrayList<>();
            urls.add(url);
            return setImageUrls(urls);
        }

        public Builder setModels(List<String> models) {
            config.imageIds = models == null ? new ArrayList<>() : new ArrayList<>(models);
            return this;
        }

        public Builder setCommonData(BigImageCommonData data) {
            config.chatInfo = data == null ? new BigImageCommonData() : data;
            return this;
        }

        public Builder setOptions(PreviewOptions options) {
            config.functionConfig = options == null ? new PreviewOptions() : options;
            return this;
        }

        public Builder setPrompt(String prompt) {
            config.prompt = prompt;
            return this;
        }

        public Builder setPromptList(List<String> prompts) {
            config.prompts = prompts == null ? new ArrayList<>() : new ArrayList<>(prompts);
            return this;
        }

        public Builder setRealPrompt(String realPrompt) {
            config.realPrompt = realPrompt;
            return this;
        }

        public Builder setIndex(int index) {
            config.initialIndex = index;
            return this;
        }

        /**
         * The page indicator: 0 dots, 1 "n/size" text, 2 none.
         */
        public Builder setMode(int mode) {
            config.indicatorType = mode;
            return this;
        }

        public Builder setImageLoader(ImageLoader loader) {
            config.imageLoader = loader;
            return this;
        }

        public BigImagePreview build() {
            return new BigImagePreview(activity, config);
        }
    }
}
