package app.upload;

public final class UploadResult {

  public boolean success;
  public int code;
  public String errorMessage;
  public String errorName;
  public Throwable throwable;

  /**
   * Clients pass negative step codes here, so success stays false. e must be non-null, since its
   * message and class name are read.
   */
  public static UploadResult failure(final int code, final Throwable e) {
    final UploadResult result = new UploadResult();
    if(code >= 200 && code < 300){
      result.success = true;
    }else{
      result.success = false;
    }
    result.code = code;
    result.errorMessage = e.getMessage();
    result.errorName = e.getClass().getSimpleName();
    result.throwable = e;
    return result;
  }

  @Override
  public String toString() {
    return "UploadResult{" +
            "success=" + success +
            ", code=" + code +
            ", errorMessage='" + errorMessage + '\'' +
            ", errorName='" + errorName + '\'' +
            ", throwable=" + throwable +
            '}';
  }
}
