package app.upload;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import pack.Packer;

/**
 * Joins all parts into one POST body. Negative result codes mark the failing step: -2 joining, -3
 * body, -4 request, -1 call.
 */
public final class OkHttpUploadClient implements UploadClient {

  public static final MediaType OCTET_STREAM_TYPE
          = MediaType.parse("application/octet-stream; charset=utf-8");

  public final String baseUrl;
  public final Packer packer;
  public final OkHttpClient client;

  public OkHttpUploadClient(final Packer packer) {
    this.baseUrl = "https://upload.example/";
    this.packer = packer;
    final OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .writeTimeout(5000, TimeUnit.MILLISECONDS);
    // Every request from this client is gzip-compressed, so its length is sent as unknown.
    builder.addInterceptor(new GzipRequestInterceptor());
    this.client = builder.build();
  }

  @Override
  public UploadResult upload(final ArrayList objects) {
    final byte[] bytes;
    try{
      final ByteArrayOutputStream stream = new ByteArrayOutputStream();
      final Iterator iterator = objects.iterator();
      while (iterator.hasNext()) {
        // A null or non-byte[] element throws here and yields -2. An empty list still posts an
        // empty body.
        stream.write((byte[]) iterator.next());
      }
      bytes = stream.toByteArray();
    }catch (Throwable e) {
      e.printStackTrace();
      return UploadResult.failure(-2, e);
    }
    RequestBody body = null;
    try{
      body = RequestBody.create(OCTET_STREAM_TYPE, bytes);
    }catch (Throwable e) {
      e.printStackTrace();
      return UploadResult.failure(-3, e);
    }
    Request request = null;
    try{
      request = new Request.Builder()
              .url(baseUrl + "api/spider")
              .post(body)
              .build();
    }catch (Throwable e) {
      e.printStackTrace();
      return UploadResult.failure(-4, e);
    }

    Response response = null;
    try{
      response = client
              .newCall(request).execute();
      // The code and message come from the status line and stay readable after close.
      response.close();
      final int code = response.code();
      final String message = response.message();
      final UploadResult result = new UploadResult();
      // A non-2xx status is not an exception. Its code is returned with success false.
      if(code >= 200 && code < 300){
        result.success = true;
      }else{
        result.success = false;
      }
      result.code = code;
      result.errorMessage = message;
      return result;
    }catch (Throwable e) {
      e.printStackTrace();
      return UploadResult.failure(-1, e);
    }finally {
      if(response != null){
        try {
          response.close();
        }catch (Exception e1){}
      }
    }
  }
}
