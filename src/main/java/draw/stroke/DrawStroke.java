/*
 * Holds one path with its mode, color and width, and paints it onto a canvas. The constructors
 * chain down to the four-argument form, so the no-argument one yields a new Path, DOODLE, white
 * and width 50.
 */
package draw.stroke;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class DrawStroke {

    /**
     * This field is static and shared by every stroke, and draw uses it for the line width instead
     * of the per-instance width.
     */
    public static float defaultWidth = 16f;
    public Path mPath;
    public StrokeMode type;
    public int color = Color.WHITE;
    public float width = 50;

    public DrawStroke() {
        this(new Path());
    }

    public int getColor() {
        return color;
    }

    public StrokeMode getType() {
        return type;
    }

    public Path getPath() {
        return mPath;
    }

    public float getWidth() {
        return this.width;
    }

    /**
     * Only DOODLE strokes paint; other modes return without touching the canvas. The caller's
     * Paint keeps the color and width set here.
     */
    public void draw(Canvas mCanvas, Paint mPaint) {
        if (this.type == StrokeMode.DOODLE) {
            mPaint.setColor(this.color);
            mPaint.setStrokeWidth(defaultWidth);
            mCanvas.drawPath(this.mPath, mPaint);
        }
    }

    public void setType(StrokeMode mode) {
        this.type = mode;
    }

    public DrawStroke(Path path) {
        this(path, StrokeMode.DOODLE);
    }

    public DrawStroke(Path path, StrokeMode type) {
        this(path, type, Color.WHITE);
    }

    public DrawStroke(Path path, StrokeMode type, int color) {
        this(path, type, color, 50f);
    }

    public DrawStroke(Path path, StrokeMode type, int color, float width) {
        this.type = StrokeMode.NONE;
        this.mPath = path;
        this.type = type;
        this.color = color;
        this.width = width;
        // For MOSAIC, the caller's own Path object is switched to EVEN_ODD fill, since mPath is
        // that same object.
        if (type == StrokeMode.MOSAIC) {
            mPath.setFillType(Path.FillType.EVEN_ODD);
        }
    }

}
