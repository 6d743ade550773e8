package capture

import android.net.Uri

/**
 * A request from the preview page about one captured page: retake it with the camera
 * (CaptureSuccess) or replace it from the album (CaptureFailure). result is the page's local uri.
 */
sealed class CaptureEvent(val result: Uri) {
    class CaptureSuccess(uri: Uri) : CaptureEvent(uri)
    class CaptureFailure(uri: Uri) : CaptureEvent(uri)
}
