/*
 * Reads device facts: the app-market packages installed, found by an intent query, and the
 * manufacturer from Build.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

object DeviceInfo {
    fun getAppMarketPackages(context: Context): List<String> {
        val results: MutableList<String> = ArrayList()
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_APP_MARKET)
        // Matches only activities that accept MAIN with the app-market category and also the
        // default category.
        val list = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (list.isEmpty()) {
            return results
        }
        // Adds one entry per matched activity, so a package with several market activities appears
        // more than once; the order is the package manager's.
        for (ri in list) {
            val pn = ri.activityInfo.packageName
            results.add(pn)
        }
        return results
    }

    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }
}
