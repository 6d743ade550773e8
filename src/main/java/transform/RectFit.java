package transform;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * utility type  class for rect fit
 *
 */
public abstract class RectFit {

    /**
     * Shared by every method below. Each one resets it with setScale before mapping, so no scale
     * from an earlier call carries into a result.
     */
    public static final Matrix matrix = new Matrix();

    /**
     * align rect's center to container's center, the container rect will not change after align.
     *
     * @param container container rect
     * @param rect rect to move
     */
    public static void alignCenter(RectF container, RectF rect) {
        // Only rect is moved. For example, a container centred at (50,50) and a rect centred at
        // (10,20) give an offset of (40,30).
        float dx = container.centerX() - rect.centerX();
        float dy = container.centerY() - rect.centerY();
        rect.offset(dx, dy);
    }

    /**
     * align rect's center to container's center, and do uniform scale, until all container bound inside rect 's bound.
     *
     * @param container container rect
     * @param rect rect
     * @return transform
     */
    public static Transform centerCrop(RectF container, RectF rect) {
        Transform transform = new Transform(0, 0,  1, 0);
        // Equal rects need no change, so the untouched starting transform is returned.
        if (container.equals(rect)) {
            return transform;
        }
        // A zero-width or zero-height rect divides by zero here. Float division gives Infinity or
        // NaN rather than an exception.
        float scaleX = container.width() / rect.width();
        float scaleY = container.height() / rect.height();
        // The larger ratio makes both scaled sides reach or pass the container. For example,
        // container 100x100 and rect 50x200 give 2 and 0.5, so the scale is 2 and the result is
        // 100x400.
        float scale = Math.max(scaleX, scaleY);
        transform.scale = scale;
        RectF transformed = new RectF();
        // Scaling about rect's own centre leaves that centre fixed, so the translation below is
        // the gap between the two centres.
        matrix.setScale(transform.scale, transform.scale, rect.centerX(), rect.centerY());
        matrix.mapRect(transformed, rect);
        transform.translateX += (container.centerX() - transformed.centerX());
        transform.translateY += (container.centerY() - transformed.centerY());
        return transform;
    }

    /**
     * transform contents rect's center to container's center, and scale contents rect  until one side fall in container's bound.
     *
     * @param container rect
     * @param contents rect
     * @param padding padding on every side
     */
    public static void fitWithPadding(RectF container, RectF contents, float padding) {
        fitInside(container, contents, padding, padding, padding, padding);
    }

    /**
     * Scales contents uniformly to fit inside the container's padded area and centres it there.
     * Contents is overwritten and the container is not changed. If either rect is empty, contents
     * is left unchanged.
     */
    public static void fitInside(RectF container, RectF contents, float padLeft, float padTop, float padRight, float padBottom) {
        if (container.isEmpty() || contents.isEmpty()) {
            return;
        }
        // When the padding on an axis is larger than the container, that axis's padding is dropped
        // entirely rather than shrunk, so the available size never goes negative.
        if (container.width() < padLeft + padRight) {
            padLeft = 0;
            padRight = 0;
        }

        if (container.height() < padTop + padBottom) {
            padTop = 0;
            padBottom = 0;
        }

        float availableWidth = container.width() - padLeft - padRight;
        float availableHeight = container.height() - padTop - padBottom;

        float scaleX = availableWidth / contents.width();
        float scaleY = availableHeight / contents.height();
        // The smaller ratio keeps both sides inside. For example, 80x60 available and 40x40
        // contents give 2 and 1.5, so the scale is 1.5 and the result is 60x60.
        float scale = Math.min(scaleX, scaleY);
        // The rect is rebuilt at the origin, so only the size of contents survives, not its
        // position.
        contents.set(0, 0, contents.width() * scale, contents.height() * scale);
        //move rect's center to the center of the container's padded area
        float dx = container.centerX() + (padLeft - padRight) / 2f - contents.centerX();
        float dy = container.centerY() + (padTop - padBottom) / 2f - contents.centerY();
        contents.offset(dx, dy);
    }
    /**
     * if the contents rect does not cover the container, scale the contents rect (relative to pivotX and pivotY)
     * so that it is at least as large as the container, then translate it so that it covers the container again.
     *
     * @param container rect
     * @param contents rect
     * @param pivotX pivot x
     * @param pivotY pivot y
     * @return transform
     */
    public static Transform coverAndClamp(RectF container, RectF contents, float pivotX, float pivotY) {
        Transform transform = new Transform(0, 0,  1, 0);
        // Contents that already covers the container needs no change, whatever the pivot.
        if (contents.contains(container)) {
            return transform;
        }

        // Scales only when a side is shorter than the container's. The larger ratio brings both
        // sides to at least the container size. For example, container 100x100 and contents 80x120
        // give a scale of 1.25.
        if (contents.width() < container.width() || contents.height() < container.height()) {
            float scaleX = container.width() / contents.width();
            float scaleY = container.height() / contents.height();
            float scale = Math.max(scaleX, scaleY);
            transform.scale = scale;
        }
        RectF scaledRect = new RectF();
        // The scale is taken about the caller's pivot, not the contents centre, so the scaled rect
        // can end up off the container and is clamped below.
        matrix.setScale(transform.scale, transform.scale, pivotX, pivotY);
        matrix.mapRect(scaledRect, contents);
        // One edge per axis is enough: each side is at least as long as the container's, so
        // aligning one edge leaves the opposite edge still outside.
        if (scaledRect.left > container.left) {
            transform.translateX += (container.left - scaledRect.left);
        } else if (scaledRect.right < container.right) {
            transform.translateX += (container.right - scaledRect.right);
        }
        if (scaledRect.top > container.top) {
            transform.translateY += (container.top - scaledRect.top);
        } else if (scaledRect.bottom < container.bottom) {
            transform.translateY += (container.bottom - scaledRect.bottom);
        }
        return transform;
    }

    /**
     * if the contents rect is smaller than the container on both sides, scale it up until one side fits,
     * then center it on a side where it is smaller than the container, or clamp it to the container's edges.
     *
     * @param container rect
     * @param contents rect
     * @param pivotX pivot x
     * @param pivotY pivot y
     * @return transform
     */
    public static Transform fitAndClamp(RectF container, RectF contents, float pivotX, float pivotY) {
        Transform transform = new Transform(0, 0,  1, 0);
        if (contents.contains(container)) {
            return transform;
        }
        // Scales up only when contents is smaller on both axes. The smaller ratio makes one side
        // match and leaves the other no larger. For example, container 100x100 and contents 50x25
        // give a scale of 2, so the result is 100x50.
        if (contents.width() < container.width() && contents.height() < container.height()) {
            //scale up contents until one side fits the container
            float scaleX = container.width() / contents.width();
            float scaleY = container.height() / contents.height();
            float scale = Math.min(scaleX, scaleY);
            transform.scale = scale;
        }
        RectF scaledRect = new RectF();
        matrix.setScale(transform.scale, transform.scale, pivotX, pivotY);
        matrix.mapRect(scaledRect, contents);
        // A side still shorter than the container is centred on that axis. Otherwise, whichever
        // edge leaves a gap is pulled to the container's edge.
        if (scaledRect.width() < container.width()) {
            transform.translateX += (container.centerX() - scaledRect.centerX());
        } else if (scaledRect.left > container.left) {
            transform.translateX += (container.left - scaledRect.left);
        } else if (scaledRect.right < container.right) {
            transform.translateX += (container.right - scaledRect.right);
        }

        if (scaledRect.height() < container.height()) {
            transform.translateY += (container.centerY() - scaledRect.centerY());
        }  else if (scaledRect.top > container.top) {
            transform.translateY += (container.top - scaledRect.top);
        } else if (scaledRect.bottom < container.bottom) {
            transform.translateY += (container.bottom - scaledRect.bottom);
        }
        return transform;
    }

    /**
     * 1. if  forceScale is true or contentsRect is smaller than containerRect on both sides,
     * then calculate a scale (relative to the contents center) that makes contentsRect fit in containerRect.
     * <br>
     * 2. if forceScale is false and containerRect is inside contentsRect, then return
     * an identity transform.
     * 3. after scaling, center the contentsRect on a side where it is smaller than containerRect,
     * otherwise clamp it to the containerRect's edges.
     *
     * @param container RectF
     * @param contents RectF
     * @param forceScaled force scale decide flag
     * @return transform
     */
    public static Transform fitOrCoverClamp(RectF container, RectF contents, boolean forceScaled) {
        Transform transform = new Transform(0, 0,  1, 0);
        // With forceScaled, a scale is computed even when contents already covers the container.
        if (!forceScaled && contents.contains(container)) {
            return transform;
        }
        // Forced scaling can shrink contents too. For example, container 100x100 and contents
        // 200x400 give 0.5 and 0.25, so the scale is 0.25 and the result is 50x100.
        if (forceScaled || contents.width() < container.width() && contents.height() < container.height()) {
            //scale contents until one side fits the container
            float scaleX = container.width() / contents.width();
            float scaleY = container.height() / contents.height();
            float scale = Math.min(scaleX, scaleY);
            transform.scale = scale;
        }
        RectF scaledRect = new RectF();
        // Unlike fitAndClamp, the scale is always taken about the contents centre.
        matrix.setScale(transform.scale, transform.scale, contents.centerX(), contents.centerY());
        matrix.mapRect(scaledRect, contents);
        if (scaledRect.width() < container.width()) {
            transform.translateX += (container.centerX() - scaledRect.centerX());
        } else if (scaledRect.left > container.left) {
            transform.translateX += (container.left - scaledRect.left);
        } else if (scaledRect.right < container.right) {
            transform.translateX += (container.right - scaledRect.right);
        }

        if (scaledRect.height() < container.height()) {
            transform.translateY += (container.centerY() - scaledRect.centerY());
        }  else if (scaledRect.top > container.top) {
            transform.translateY += (container.top - scaledRect.top);
        } else if (scaledRect.bottom < container.bottom) {
            transform.translateY += (container.bottom - scaledRect.bottom);
        }
        return transform;
    }

}
