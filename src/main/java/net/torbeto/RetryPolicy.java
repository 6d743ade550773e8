/*
 * Base retry policy holding an Android context and a retry count starting at zero.
 */
package net.torbeto;

import android.content.Context;

public abstract class RetryPolicy {

    public final Context context;

    public int retryCount = 0;

    public RetryPolicy(Context context) {
        this.context = context;
    }
}
