/*
 * Default hooks for building requests, responses and calls. Each method just builds its builder,
 * and a subclass overrides one to adjust the builder before delegating.
 */
package app.net.client;

import app.net.http.Call;
import app.net.http.Response;
import app.net.http.TranslateClickListener;

public abstract class HttpFlowHooks {

    public TranslateClickListener buildRequest(TranslateClickListener.Builder requestBuilder) {
        return requestBuilder.build();
    }

    public Response buildResponse(Response.Builder responseBuilder) {
        return responseBuilder.build();
    }

    public Call buildCall(Call.Builder callBuilder) {
        return callBuilder.build();
    }
}
