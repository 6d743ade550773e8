/*
 * Retry policy that keeps a maximum retry count and the current attempt count; toString reports
 * both.
 */
package net.torbeto;

import android.content.Context;

public class RetryTimesPolicy extends RetryPolicy {
    public int mCurrRetryTime;
    public final int mMaxRetryTime;

    public RetryTimesPolicy(Context context, int maxRetryTime) {
        super(context);
        // Only a negative maximum falls back to 4, so -1 becomes 4 but 0 stays 0.
        if (maxRetryTime < 0) {
            maxRetryTime = 4;
        }
        this.mMaxRetryTime = maxRetryTime;
    }

    @Override
    public String toString() {
        return "RetryTimesPolicy{mMaxRetryTime=" + this.mMaxRetryTime + ", mCurrRetryTime=" + this.mCurrRetryTime + '}';
    }
}
