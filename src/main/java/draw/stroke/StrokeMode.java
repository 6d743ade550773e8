/*
 * Lists the drawing modes; allValues returns a new array in declaration order.
 */
package draw.stroke;

public enum StrokeMode {
    NONE,
    DOODLE,
    MOSAIC,
    CLIP;

    public static StrokeMode[] allValues() {
        return new StrokeMode[]{NONE, DOODLE, MOSAIC, CLIP};
    }
}
