package app.barcode.scan;

import cj.j_2;
import cj.l_2;

import com.king.logx.LogX;

import decode.DecodeConfig;

import yi.BinaryBitmap;
import yi.LuminanceSource;
import yi.MultiFormatReader;
import yi.PlanarYUVLuminanceSource;
import yi.Result;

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
      final int width, final int height, final int left, final int top, final int size, final int size2) {
    Result result = null;
    try {
      final long start = System.currentTimeMillis();
      // Hints are applied on every call because the public field may change between frames.
      reader.setHints(hints);
      final LuminanceSource data = new PlanarYUVLuminanceSource(
              src, width, height, left, top, size, size2, false);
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
   * Tries l_2 first. Only when that finds nothing and tryHarder is set does it try j_2 on the same
   * source. Any exception counts as not found.
   */
  public final Result decodeWith(final LuminanceSource data, final boolean tryHarder) {
    Result result = null;
    try {
      result = reader.c(
              new BinaryBitmap(new l_2(data)));
    } catch (Exception e) {}
    if (result == null && tryHarder) {
      try {
        result = reader.c(
                new BinaryBitmap(new j_2(data)));
      } catch (Exception e) {}
    }
    return result;
  }

  public final void createReader(){
    reader = new MultiFormatReader();
  }

}
