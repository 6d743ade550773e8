// Stand-in for the video transcoder that shrinks videos over 200 MiB before upload (the upload code
// logs it as a Media3 transcoder). media3-transformer is not served for the Media3 1.4.1 this build
// uses, and a MediaCodec pipeline of its own would outgrow its one caller, so this one never
// produces a file: transcode answers null and UploadOrchestrator uploads the original, as it does
// when a transcode fails.
package app.upload2

import android.content.Context
import android.net.Uri
import java.io.File

object VideoTranscoder {
    @Suppress("UNUSED_PARAMETER")
    suspend fun transcode(context: Context, uri: Uri): File? = null
}
