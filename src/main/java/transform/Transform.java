package transform;

/**
 * A translation, uniform scale and rotation that RectFit works out for a view.
 */
public class Transform {
    public float translateX;
    public float translateY;
    public float scale;
    public float rotation;

    public Transform(float translateX, float translateY, float scale, float rotation) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.scale = scale;
        this.rotation = rotation;
    }
}
