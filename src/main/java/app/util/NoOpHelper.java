/*
 * Provides a static method whose body does nothing when called.
 */
package app.util;

public abstract class NoOpHelper {

    public static void noOp() {
        //do nothing
    }
}
