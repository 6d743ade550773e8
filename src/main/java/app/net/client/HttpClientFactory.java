/*
 * Creates Context-bound hooks that set a fixed limit on every request builder, unless the limit is
 * -1, before the inherited buildRequest runs; response and call building are inherited.
 */
package app.net.client;

import android.content.Context;

import app.net.http.TranslateClickListener;

public abstract class HttpClientFactory {
    public static HttpFlowHooks create(Context context, int limit) {
        return new ContextFlowHooks(context){
            @Override
            public TranslateClickListener buildRequest(TranslateClickListener.Builder requestBuilder) {
                // -1 leaves the builder's own setting in place
                if (limit != -1) {
                    requestBuilder.setLimit(limit);
                }
                return super.buildRequest(requestBuilder);
            }
        };
    }
}
