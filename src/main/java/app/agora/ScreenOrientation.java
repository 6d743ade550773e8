package app.agora;

/** How the device is held, from the accelerometer; the engine turns the local video with it. */
public enum ScreenOrientation {
    PORTRAIT(0),
    LANDSCAPE_LEFT(90),
    REVERSE_PORTRAIT(180),
    LANDSCAPE_RIGHT(270);

    private final int rotation;

    ScreenOrientation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }
}
