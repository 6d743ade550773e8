package transform;

/**
 * interface for view transform protocol.
 *
 */
public interface Transformable {

    /**
     * set the pivot offset of view.
     *
     * @param xPivotOffset offset
     */
    void setPivotOffset(float xPivotOffset);

    /**
     * the x position of view.
     *
     * @param x position x
     */
    void setX(float x);

    /**
     * get the x position of view
     *
     * @return x
     */
    float getX();

    /**
     * get the y position of view
     *
     * @return y
     */
    float getY();

    /**
     * the y position of view.
     *
     * @param y position y
     */
    void setY(float y);

    /**
     * pivot x
     *
     * @return pivot x
     */
    float getPivotX();

    /**
     *  pivot y
     *
     * @return pivot y
     */
    float getPivotY();

    /**
     * set the rotation of view.
     *
     * @param rotation rotation
     */
    void setRotation(float rotation);

    /**
     * get the rotation of view.
     * @return rotation
     */
    float getRotation();

    /**
     * get the scale factor of view.
     * @return scale
     */
    float getScale();
}
