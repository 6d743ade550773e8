package app.barcode.scan;

import com.king.zxing.DecodeConfig;
import scan.hints.ScanHints;

import java.util.Map;

import com.google.zxing.Result;

public abstract class BaseCropReader extends FrameAnalyzer {

  public boolean tryHarder = true;
  public float cropRatio = 0.8f;
  public int offsetX = 0, offsetY = 0;
  public Map hints = ScanHints.productHints;

  public BaseCropReader(final DecodeConfig config) {
  }

  @Override
  public Result binarize(final byte[] data, final int width, final int height) {
    // square region centred in the frame, shifted by the offsets
    final int size = (int) (Math.min(width, height) * cropRatio);
    // With a 1280x720 frame and cropRatio 0.8, size is 576, so left is 352 and top is 72 before
    // the offsets are added.
    final int left = (width-size)/2 + offsetX, top = (height-size)/2 + offsetY;
    return decodeRegion(data, width, height, left, top, size, size);
  }

  public abstract Result decodeRegion(final byte[] src,
      final int width, final int height, final int left, final int top, final int regionWidth, final int regionHeight);

}
