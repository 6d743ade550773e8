/*
 * Converts a file-scheme Uri to a File, throwing IllegalArgumentException for other schemes or a
 * null path.
 */
package app.uri

import android.net.Uri
import java.io.File

object UriUtils {
    @JvmStatic
    fun toFile(uri: Uri): File = require(uri.scheme == "file"){ "Uri lacks 'file' scheme: $uri" }
        .let { requireNotNull(uri.path) { "Uri path is null: $uri" } }
        .let(::File)
}
