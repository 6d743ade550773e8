package callback

import android.net.Uri

/**
 * Receives an event a preview page's web view sends through its JS bridge, with the page's local
 * image uri.
 */
fun interface CoroutineAction {
    fun invoke(event: String, uri: Uri?)
}
