/*
 * Wraps building an ExifInterface from a stream and passes any IOException on to the caller.
 */
package app.util;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public abstract class ExifUtils {

    public static ExifInterface openExif(InputStream stream) throws IOException {
        return new ExifInterface(stream);
    }

}
