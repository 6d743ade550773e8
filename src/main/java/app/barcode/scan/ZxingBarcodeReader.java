package app.barcode.scan;

import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import com.king.logx.LogX;

import com.king.zxing.DecodeConfig;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;

public class ZxingBarcodeReader extends BaseCropReader {

  public MultiFormatReader reader;

  public ZxingBarcodeReader() {
    this(null);
  }

  public ZxingBarcodeReader(DecodeConfig config) {
    super(config);
    createReader();
  }

  @Override
  public Result decodeRegion(final byte[] src,
      final int width, final int height, final int left, final int top, final int regionWidth, final int regionHeight) {
    Result result = null;
    try {
      final long start = System.currentTimeMillis();
      // Hints are applied on every call because the public field may change between frames.
      reader.setHints(hints);
      final LuminanceSource data = new PlanarYUVLuminanceSource(
              src, width, height, left, top, regionWidth, regionHeight, false);
      result = decodeWith(data, tryHarder);
      if(result != null){
        final long cost = System.currentTimeMillis() - start;
        LogX.d("Found barcode in " + cost + " ms");
      }
    }catch (Exception e){}finally {
      // The reader is reset even when decoding throws, so no state carries into the next frame.
      reader.reset();
    }
    return result;
  }

  /**
   * Tries HybridBinarizer first. Only when that finds nothing and tryHarder is set does it try
   * GlobalHistogramBinarizer on the same
   * source. Any exception counts as not found.
   */
  public final Result decodeWith(final LuminanceSource data, final boolean tryHarder) {
    Result result = null;
    try {
      result = reader.decodeWithState(
              new BinaryBitmap(new HybridBinarizer(data)));
    } catch (Exception e) {}
    if (result == null && tryHarder) {
      try {
        result = reader.decodeWithState(
                new BinaryBitmap(new GlobalHistogramBinarizer(data)));
      } catch (Exception e) {}
    }
    return result;
  }

  public final void createReader(){
    reader = new MultiFormatReader();
  }

}
