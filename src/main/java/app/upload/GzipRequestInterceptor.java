package app.upload;

import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;

import okhttp3.Response;

public final class GzipRequestInterceptor implements Interceptor {

  @Override
  public final Response intercept(final Chain chain) throws IOException {
    final Request request = chain.request();
    // Requests without a body, or already carrying a Content-Encoding value, go out unchanged, so
    // no body is compressed twice.
    if (request.body() == null || request.header("Content-Encoding") != null) {
      return chain.proceed(request);
    }
    final Request gzipRequest = request.newBuilder()
            .header("Content-Encoding", "gzip")
            .method(request.method(), new GzipRequestBody(request.body()))
            .build();
    return chain.proceed(gzipRequest);
  }
}
