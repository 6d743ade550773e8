package app.upload;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import pack.Packer;

public final class HttpUrlUploadClient implements UploadClient {

  public final Packer packer;
  public final boolean gzipEnabled;

  public HttpUrlUploadClient(final Packer packer) {
    this.packer = packer;
    this.gzipEnabled = true;
  }

  @Override
  public UploadResult upload(final ArrayList objects) {
    // step records the phase reached and becomes the failure code: -4 before connecting, -2 while
    // sending, -1 while reading the response.
    int step = -4;
    try {
      final URL url = new URL("https://upload.example/api/spider");
      final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("POST");
      connection.setReadTimeout(10000);
      connection.setConnectTimeout(5000);
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.addRequestProperty("Content-Type",
              "application/octet-stream; charset=utf-8");
      if(gzipEnabled){
        // Request headers have to be set before connect().
        connection.setRequestProperty("Content-Encoding", "gzip");//指定gzip
      }
      connection.connect();
      step = -2;
      OutputStream stream = connection.getOutputStream();
      if(gzipEnabled){
        stream = new GZIPOutputStream(stream);
      }
      final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      final Iterator iterator = objects.iterator();
      // Parts are joined after connecting, so a bad element is reported as -2.
      while (iterator.hasNext()) {
        buffer.write((byte[]) iterator.next());
      }
      stream.write(buffer.toByteArray());
      stream.flush();
      // Closing the gzip stream writes its trailer. Without it the server would receive a
      // truncated body.
      stream.close();
      step = -1;
      final int code = connection.getResponseCode();
      final String message = connection.getResponseMessage();
      connection.disconnect();
      final UploadResult result = new UploadResult();
      if(code >= 200 && code < 300){
        result.success = true;
      }else{
        result.success = false;
      }
      result.code = code;
      result.errorMessage = message;
      return result;
    }
    catch (Throwable e) {
      return UploadResult.failure(step, e);
    }
  }
}
