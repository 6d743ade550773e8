/*
 * Handles a back link passed in through intent extras. The helpers check the URL, choose the back
 * button label, copy both extras to a new intent, and open the URL as a VIEW intent in a new task.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import logging.Logger2

object BackUrlUtils {
    @JvmStatic
    fun openBackUrl(url: String?, context: Context) {
        if (url == null) {
            return
        }
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NEW_TASK lets the launch work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // A missing handler or a refused launch throws; the error is logged rather than
            // propagated, so the call then does nothing.
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger2.logError("backBrowser error", e)
        }
    }

    @JvmStatic
    fun isValidBackUrl(url: String?): Boolean {
        // The literal __BACKURL__ token counts as no URL, the same as null or empty.
        return url != null && url.isNotEmpty() && url != "__BACKURL__"
    }

    @JvmStatic
    fun pickBackButtonName(url: String?, btnName: String?): String {
        if (url == null || btnName == null) {
            return ""
        }
        // A label is returned only for URLs containing one of three fixed browser markers; any
        // other URL gets "".
        val isSdkBrowser = url.contains("oppobrowser") || url.contains("vivobrowser") || url.contains("hwpps")
        // This repeats the isValidBackUrl checks inline; the __BTN_NAME__ token is rejected like
        // an empty label.
        if (isSdkBrowser && btnName.isNotEmpty() && btnName != "__BTN_NAME__" && url.isNotEmpty() && url != "__BACKURL__") {
            return btnName
        }
        return ""
    }

    @JvmStatic
    fun copyBackExtras(intent: Intent?, targetIntent: Intent) {
        // Each extra is copied only when present, so otherwise the target keeps its own value; a
        // null source copies nothing.
        if (intent != null && intent.hasExtra("jmlink_back_btn_name")) {
            targetIntent.putExtra("jmlink_back_btn_name", intent.getStringExtra("jmlink_back_btn_name"))
        }
        if (intent != null && intent.hasExtra("jmlink_back_url")) {
            targetIntent.putExtra("jmlink_back_url", intent.getStringExtra("jmlink_back_url"))
        }
    }
}
