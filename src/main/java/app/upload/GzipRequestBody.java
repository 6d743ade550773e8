package app.upload;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Compresses the wrapped body while writing it. The content type passes through unchanged.
 */
public final class GzipRequestBody extends RequestBody {
  public final RequestBody body;

  public GzipRequestBody(final RequestBody body) {
    this.body = body;
  }

  @Override
  public final MediaType contentType() {
    return body.contentType();
  }

  // the compressed length is not known in advance
  @Override
  public final long contentLength() {
    return -1L;
  }

  @Override
  public final void writeTo(final BufferedSink sink) throws IOException {
    final BufferedSink wrapSink = Okio.buffer(new GzipSink(sink));
    body.writeTo(wrapSink);
    // Closing finishes the gzip stream. Without it the trailer is never written and the body
    // arrives truncated.
    wrapSink.close();
  }

}
