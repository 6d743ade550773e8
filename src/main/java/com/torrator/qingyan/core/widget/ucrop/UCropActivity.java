package com.torrator.qingyan.core.widget.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.bean.ucrop.UcropRatioType;
import com.torrator.qingyan.core.widget.R;
import com.torrator.qingyan.core.widget.ucrop.callback.BitmapCropCallback;
import com.torrator.qingyan.core.widget.ucrop.callback.BitmapLoadCallback;
import com.torrator.qingyan.core.widget.ucrop.model.ExifInfo;
import com.torrator.qingyan.core.widget.ucrop.view.CropImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Pair;

/**
 * The crop screen that {@link UCrop} starts: it shows the image under a frame of the asked aspect
 * ratio (or of the ratio chosen in its ratio panel), and on "crop" writes the part inside the frame
 * as JPEG to the output Uri and returns {@link UCrop#RESULT_CROPPED} with it.
 */
public class UCropActivity extends AppCompatActivity {

    // Longest side of the bitmap that is loaded for cropping.
    private static final int MAX_BITMAP_SIZE = 2048;

    private CropImageView cropView;
    private UcropRatioListAdapter ratioAdapter;
    private Uri inputUri;
    private Uri outputUri;
    private String ratioType;
    private int originWidth;
    private int originHeight;
    private boolean supportOriginUnused;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucrop_activity_photobox);
        Intent intent = getIntent();
        inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        ratioType = intent.getStringExtra(UCrop.EXTRA_ASPECT_RATIO_TYPE);
        originWidth = intent.getIntExtra(UCrop.EXTRA_ORIGIN_IMAGE_WIDTH, 0);
        originHeight = intent.getIntExtra(UCrop.EXTRA_ORIGIN_IMAGE_HEIGHT, 0);
        supportOriginUnused = intent.getBooleanExtra(UCrop.EXTRA_SUPPORT_ORIGIN_UNUSED, false);

        if (intent.hasExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.Options.EXTRA_STATUS_BAR_COLOR, Color.BLACK));
        }
        setupToolbar();

        cropView = findViewById(R.id.image_view_crop);
        cropView.setCircleDimmedLayer(intent.getBooleanExtra(UCrop.Options.EXTRA_CIRCLE_DIMMED_LAYER, false));
        cropView.setShowCropGrid(intent.getBooleanExtra(UCrop.Options.EXTRA_SHOW_CROP_GRID, true));
        cropView.setCropFrameColor(intent.getIntExtra(UCrop.Options.EXTRA_CROP_FRAME_COLOR,
                getResources().getColor(R.color.ucrop_color_default_crop_frame)));
        float x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        cropView.setTargetAspectRatio(x > 0 && y > 0 ? x / y : 0f);
        setupRatioPanel();

        if (inputUri == null || outputUri == null) {
            setResultError(new NullPointerException(getString(R.string.ucrop_error_input_data_is_absent)));
            finish();
            return;
        }
        loadBitmap(new BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull ExifInfo exifInfo,
                                       @NonNull String imageInputPath, @Nullable String imageOutputPath) {
                cropView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(@NonNull Exception bitmapWorkerException) {
                setResultError(bitmapWorkerException);
                finish();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        MenuItem crop = toolbar.getMenu().add(R.string.ucrop_menu_crop);
        crop.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        crop.setOnMenuItemClickListener(item -> {
            cropAndSaveImage();
            return true;
        });
    }

    /**
     * The ratio panel shows only when the caller gave a ratio type.
     */
    private void setupRatioPanel() {
        View panel = findViewById(R.id.layout_ratio_panel);
        if (ratioType == null) {
            panel.setVisibility(View.GONE);
            return;
        }
        panel.setVisibility(View.VISIBLE);
        RecyclerView list = findViewById(R.id.rv_ratio_panel);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ratioAdapter = new UcropRatioListAdapter();
        ratioAdapter.setOnItemClickListener(this::onRatioTypeClick);
        list.setAdapter(ratioAdapter);
        ratioAdapter.updateList(UcropRatioTypeDataSource.INSTANCE.generateUcropRatioTypeItems(ratioType, supportOriginUnused));
    }

    private void onRatioTypeClick(UcropRatioType item) {
        if (!item.isEnabled()) {
            return;
        }
        ratioType = item.getRatioType();
        ratioAdapter.updateList(UcropRatioTypeDataSource.INSTANCE.generateUcropRatioTypeItems(ratioType, supportOriginUnused));
        Pair<Float, Float> xy = UcropRatioTypeDataSource.INSTANCE.aspectRatioXY(ratioType, originWidth, originHeight);
        if (xy.getFirst() > 0 && xy.getSecond() > 0) {
            cropView.setTargetAspectRatio(xy.getFirst() / xy.getSecond());
        } else {
            cropView.setTargetAspectRatio(0f);
        }
    }

    /**
     * Decodes the input (sampled down to at most {@link #MAX_BITMAP_SIZE}) and turns it upright
     * by its EXIF orientation.
     */
    private void loadBitmap(BitmapLoadCallback callback) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(inputUri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_BITMAP_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(inputUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("can't decode " + inputUri);
            }
            int orientation;
            try (InputStream in = getContentResolver().openInputStream(inputUri)) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
            ExifInfo exifInfo = exifInfo(orientation);
            if (exifInfo.getExifDegrees() != 0 || exifInfo.getExifTranslation() != 1) {
                Matrix matrix = new Matrix();
                matrix.postRotate(exifInfo.getExifDegrees());
                matrix.postScale(exifInfo.getExifTranslation(), 1);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            callback.onBitmapLoaded(bitmap, exifInfo, inputUri.toString(), outputUri.toString());
        } catch (IOException | RuntimeException e) {
            callback.onFailure(e);
        }
    }

    private static ExifInfo exifInfo(int orientation) {
        int degrees = 0;
        int translation = 1;
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                translation = -1;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                degrees = 180;
                translation = -1;
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                degrees = 90;
                translation = -1;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                degrees = 270;
                translation = -1;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return new ExifInfo(orientation, degrees, translation);
    }

    private void cropAndSaveImage() {
        cropImage(new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                setResult(UCrop.RESULT_CROPPED, new Intent()
                        .putExtra(UCrop.EXTRA_OUTPUT_URI, resultUri)
                        .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, imageWidth)
                        .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, imageHeight)
                        .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_X, offsetX)
                        .putExtra(UCrop.EXTRA_OUTPUT_OFFSET_Y, offsetY)
                        .putExtra(UCrop.EXTRA_OUTPUT_ASPECT_RATIO_TYPE, ratioType));
                finish();
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                setResultError(t);
                finish();
            }
        });
    }

    private void cropImage(BitmapCropCallback callback) {
        Bitmap bitmap = cropView.getBitmap();
        Rect rect = cropView.getCropBitmapRect();
        if (bitmap == null || rect.isEmpty()) {
            callback.onCropFailure(new IllegalStateException(getString(R.string.ucrop_mutate_exception_hint)));
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        try (OutputStream out = getContentResolver().openOutputStream(outputUri)) {
            if (out == null) {
                throw new IOException("can't write " + outputUri);
            }
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            callback.onCropFailure(e);
            return;
        }
        callback.onBitmapCropped(outputUri, rect.left, rect.top, cropped.getWidth(), cropped.getHeight());
    }

    private void setResultError(Throwable throwable) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, throwable));
    }
}
