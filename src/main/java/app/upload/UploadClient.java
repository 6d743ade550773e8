package app.upload;

import java.util.ArrayList;

public interface UploadClient {

  /**
   * The implementations here cast each element to byte[] and report failures in the result instead
   * of throwing.
   */
  public UploadResult upload(ArrayList objects);

}
