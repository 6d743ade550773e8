/*
 * Tells whether a request path should be delayed. It returns true as soon as the path starts with
 * any non-empty rule in the set, and logs the match when Logger.debug() is on. It returns false
 * for a path rejected by StringUtils.isEmptyFlag, a null set, or no match.
 */
package net.quataza;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

import java.util.Iterator;
import java.util.Set;

import app.home.StringUtils;

public abstract class RequestDelayHelper {
    public static boolean isRequestDelayed(String requestPath, Set fromCrashConfig) {
        if (StringUtils.isEmptyFlag(requestPath)) {
            return false;
        }
        if (fromCrashConfig != null) {
            Iterator itr = fromCrashConfig.iterator();
            while (itr.hasNext()) {
                String rule = (String) itr.next();
                // Empty rules are skipped because every path starts with an empty string.
                if (!TextUtils.isEmpty(rule) && requestPath.startsWith(rule)) {
                    if (Logger.debug()) {
                        Logger.d("RequestDelayHelper", "app delay, matched, rule is " + rule + " request path is " + requestPath);
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
