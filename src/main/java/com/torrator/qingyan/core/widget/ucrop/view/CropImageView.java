package com.torrator.qingyan.core.widget.ucrop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.torrator.qingyan.core.widget.ucrop.callback.CropBoundsChangeListener;
import com.torrator.qingyan.core.widget.ucrop.callback.OverlayViewChangeListener;

/**
 * The crop area: a frame of the chosen aspect ratio in the middle of the view, the world outside it
 * dimmed (or outside a circle), and the image under it, which the user drags and pinches. The image
 * always covers the frame.
 */
public class CropImageView extends View {

    private static final float MAX_SCALE = 10f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final Path dimPath = new Path();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private Bitmap bitmap;
    private float aspectRatio = 0f;
    private boolean circleDimmedLayer;
    private boolean showCropGrid = true;
    private CropBoundsChangeListener cropBoundsChangeListener;
    private OverlayViewChangeListener overlayViewChangeListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x8C000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStrokeWidth(density / 2);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (getCurrentScale() * factor > getMinScale() * MAX_SCALE) {
                    factor = getMinScale() * MAX_SCALE / getCurrentScale();
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fitToCropRect();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix.postTranslate(-dx, -dy);
                fitToCropRect();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetImage();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * @param ratio width / height of the frame; 0 or less takes the image's own ratio
     */
    public void setTargetAspectRatio(float ratio) {
        aspectRatio = ratio;
        resetImage();
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(getTargetAspectRatio());
        }
    }

    public float getTargetAspectRatio() {
        if (aspectRatio > 0 || bitmap == null) {
            return aspectRatio;
        }
        return (float) bitmap.getWidth() / bitmap.getHeight();
    }

    public void setCircleDimmedLayer(boolean circle) {
        circleDimmedLayer = circle;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        cropBoundsChangeListener = listener;
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener listener) {
        overlayViewChangeListener = listener;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * The part of the bitmap inside the frame, in bitmap pixels.
     */
    public Rect getCropBitmapRect() {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF rect = new RectF(cropRect);
        inverse.mapRect(rect);
        Rect out = new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
        if (bitmap != null && !out.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            out.setEmpty();
        }
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetImage();
    }

    /**
     * Lays the frame out for the ratio and scales the image to just cover it, centred.
     */
    private void resetImage() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float ratio = getTargetAspectRatio();
        float frameWidth = width;
        float frameHeight = ratio > 0 ? width / ratio : height;
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = height * ratio;
        }
        float left = getPaddingLeft() + (width - frameWidth) / 2;
        float top = getPaddingTop() + (height - frameHeight) / 2;
        cropRect.set(left, top, left + frameWidth, top + frameHeight);
        if (overlayViewChangeListener != null) {
            overlayViewChangeListener.onCropRectUpdated(cropRect);
        }
        matrix.reset();
        if (bitmap != null) {
            float scale = getMinScale();
            matrix.postScale(scale, scale);
            matrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2,
                    cropRect.centerY() - bitmap.getHeight() * scale / 2);
        }
        invalidate();
    }

    private float getMinScale() {
        if (bitmap == null || cropRect.isEmpty()) {
            return 1f;
        }
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    private float getCurrentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Scales back up and moves the image so that it covers the frame again.
     */
    private void fitToCropRect() {
        if (bitmap == null) {
            return;
        }
        float scale = getCurrentScale();
        float minScale = getMinScale();
        if (scale < minScale) {
            matrix.postScale(minScale / scale, minScale / scale, cropRect.centerX(), cropRect.centerY());
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        float dx = 0;
        float dy = 0;
        if (image.left > cropRect.left) {
            dx = cropRect.left - image.left;
        } else if (image.right < cropRect.right) {
            dx = cropRect.right - image.right;
        }
        if (image.top > cropRect.top) {
            dy = cropRect.top - image.top;
        } else if (image.bottom < cropRect.bottom) {
            dy = cropRect.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            handled |= gestureDetector.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        if (cropRect.isEmpty()) {
            return;
        }
        dimPath.reset();
        if (circleDimmedLayer) {
            dimPath.addOval(cropRect, Path.Direction.CW);
        } else {
            dimPath.addRect(cropRect, Path.Direction.CW);
        }
        // Inverse fill: everything but the frame is dimmed.
        dimPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(dimPath, dimPaint);
        if (showCropGrid) {
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3;
                float y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
        }
        if (circleDimmedLayer) {
            canvas.drawOval(cropRect, framePaint);
        } else {
            canvas.drawRect(cropRect, framePaint);
        }
    }
}
