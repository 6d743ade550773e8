package com.torrator.qingyan.core.widget.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

/**
 * Starts the crop screen ({@link UCropActivity}) for an image and reads its result:
 * {@code UCrop.of(source, destination).withAspectRatio(x, y).start(launcher, context)}, then
 * {@link #getOutput(Intent)} on {@link #RESULT_CROPPED}.
 */
public class UCrop {

    public static final String EXTRA_INPUT_URI = "com.torrator.qingyan.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.torrator.qingyan.ucrop.OutputUri";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = "com.torrator.qingyan.ucrop.ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "com.torrator.qingyan.ucrop.ImageHeight";
    public static final String EXTRA_OUTPUT_OFFSET_X = "com.torrator.qingyan.ucrop.OffsetX";
    public static final String EXTRA_OUTPUT_OFFSET_Y = "com.torrator.qingyan.ucrop.OffsetY";
    public static final String EXTRA_OUTPUT_ASPECT_RATIO_TYPE = "com.torrator.qingyan.ucrop.OutputAspectRatioType";
    public static final String EXTRA_ERROR = "com.torrator.qingyan.ucrop.Error";
    public static final String EXTRA_ASPECT_RATIO_X = "com.torrator.qingyan.ucrop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.torrator.qingyan.ucrop.AspectRatioY";
    public static final String EXTRA_ASPECT_RATIO_TYPE = "com.torrator.qingyan.ucrop.AspectRatioType";
    public static final String EXTRA_ORIGIN_IMAGE_WIDTH = "com.torrator.qingyan.ucrop.OriginImageWidth";
    public static final String EXTRA_ORIGIN_IMAGE_HEIGHT = "com.torrator.qingyan.ucrop.OriginImageHeight";
    public static final String EXTRA_SUPPORT_ORIGIN_UNUSED = "com.torrator.qingyan.ucrop.SupportOriginUnUsed";
    public static final String EXTRA_FROM = "com.torrator.qingyan.ucrop.From";

    public static final int RESULT_CROPPED = 99;
    public static final int RESULT_ERROR = 96;

    private final Intent cropIntent = new Intent();
    private final Bundle cropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        cropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
        cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * The ratio code ({@link UcropRatioTypeDataSource}) the crop starts with; with one the screen
     * shows the ratio panel and hands the chosen code back.
     */
    public UCrop withAspectRatioType(String ratioType) {
        cropOptionsBundle.putString(EXTRA_ASPECT_RATIO_TYPE, ratioType);
        return this;
    }

    /**
     * Size of the original image, for the "origin" ratio.
     */
    public UCrop withUCropwithOriginImageWidthAndHeight(int width, int height) {
        cropOptionsBundle.putInt(EXTRA_ORIGIN_IMAGE_WIDTH, width);
        cropOptionsBundle.putInt(EXTRA_ORIGIN_IMAGE_HEIGHT, height);
        return this;
    }

    /**
     * True disables the "origin" ratio in the panel.
     */
    public UCrop withIsSupportOriginUnUsed(boolean unused) {
        cropOptionsBundle.putBoolean(EXTRA_SUPPORT_ORIGIN_UNUSED, unused);
        return this;
    }

    public UCrop withFrom(String from) {
        cropOptionsBundle.putString(EXTRA_FROM, from);
        return this;
    }

    public UCrop withOptions(Options options) {
        cropOptionsBundle.putAll(options.getOptionBundle());
        return this;
    }

    public Intent getIntent(Context context) {
        cropIntent.setClass(context, UCropActivity.class);
        cropIntent.putExtras(cropOptionsBundle);
        return cropIntent;
    }

    public void start(ActivityResultLauncher<Intent> launcher, Context context) {
        launcher.launch(getIntent(context));
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static int getOutputImageWidth(Intent intent) {
        return intent.getIntExtra(EXTRA_OUTPUT_IMAGE_WIDTH, -1);
    }

    public static int getOutputImageHeight(Intent intent) {
        return intent.getIntExtra(EXTRA_OUTPUT_IMAGE_HEIGHT, -1);
    }

    public static String getOutputCropAspectRatioType(Intent intent) {
        return intent.getStringExtra(EXTRA_OUTPUT_ASPECT_RATIO_TYPE);
    }

    public static Throwable getError(Intent intent) {
        return (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * How the crop screen looks.
     */
    public static class Options {

        public static final String EXTRA_HIDE_BOTTOM_CONTROLS = "com.torrator.qingyan.ucrop.HideBottomControls";
        public static final String EXTRA_CIRCLE_DIMMED_LAYER = "com.torrator.qingyan.ucrop.CircleDimmedLayer";
        public static final String EXTRA_SHOW_CROP_GRID = "com.torrator.qingyan.ucrop.ShowCropGrid";
        public static final String EXTRA_CROP_FRAME_COLOR = "com.torrator.qingyan.ucrop.CropFrameColor";
        public static final String EXTRA_STATUS_BAR_COLOR = "com.torrator.qingyan.ucrop.StatusBarColor";

        private final Bundle optionBundle = new Bundle();

        public Bundle getOptionBundle() {
            return optionBundle;
        }

        public void setHideBottomControls(boolean hide) {
            optionBundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide);
        }

        public void setCircleDimmedLayer(boolean circle) {
            optionBundle.putBoolean(EXTRA_CIRCLE_DIMMED_LAYER, circle);
        }

        public void setShowCropGrid(boolean show) {
            optionBundle.putBoolean(EXTRA_SHOW_CROP_GRID, show);
        }

        public void setCropFrameColor(int color) {
            optionBundle.putInt(EXTRA_CROP_FRAME_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            optionBundle.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }
    }
}
