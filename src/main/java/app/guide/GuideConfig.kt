/*
 * Holds one app-wide SharedPreferences handle named guide_config; init must run before any read of
 * prefs.
 */
package app.guide

import android.content.Context
import android.content.SharedPreferences

object GuideConfig {

    lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        prefs = context.getSharedPreferences("guide_config", Context.MODE_PRIVATE)
    }
}
