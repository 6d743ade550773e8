package app.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams where a failure to close changes nothing.
 */
public final class StreamCloser {
    private StreamCloser() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Nothing more can be done with a stream that fails to close.
        }
    }
}
