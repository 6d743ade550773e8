/*
 * Holds one shared Gson, built on first use through a synchronized lazy. Its toJson logs failures
 * and returns an empty string instead of throwing, so callers must check for that.
 */
package app.util

import com.google.gson.Gson
import logging.Logger2

object GsonUtils {
    private val gsonLazy = lazy { Gson() }
    val gson: Gson get() = gsonLazy.value

    fun toJson(value: Any?): String {
        return try {
            gson.toJson(value)
        } catch (e: Exception) {
            Logger2.log("GsonUtils", "toJson error: " + e.message)
            ""
        }
    }
}
