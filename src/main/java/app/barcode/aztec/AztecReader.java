/*
 * Reads an Aztec symbol from a binarized image with ZXing's Detector and Decoder, first on a
 * normal pass and, only if that fails, on a mirrored pass. The points and detector error count
 * kept are from whichever pass succeeds, and they feed the Result together with the decoder's
 * text, raw bytes, bit count and metadata.
 */
package app.barcode.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;

import java.util.List;
import java.util.Map;

public final class AztecReader implements Reader {

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
    // Passing null hints means no point callback is notified.
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map hints) throws NotFoundException, FormatException {
    // getBlackMatrix sits outside both try blocks, so a NotFoundException it throws propagates at
    // once. The same Detector serves both passes.
    Detector detector = new Detector(image.getBlackMatrix());
    NotFoundException notFound = null;
    FormatException formatError = null;
    int detectorErrorsCorrected = 0;
    ResultPoint[] points = null;
    DecoderResult decoderResult = null;
    try {
      AztecDetectorResult detectorResult = detector.detect(false);
      // Points and the corrected count are overwritten by the second pass, so they always match
      // the pass whose result is decoded.
      points = detectorResult.getPoints();
      detectorErrorsCorrected = detectorResult.getErrorsCorrected();
      decoderResult = new Decoder().decode(detectorResult);
    } catch (NotFoundException e) {
      notFound = e;
    } catch (FormatException e) {
      formatError = e;
    }

    // second attempt; on failure the first attempt's exception takes precedence
    if (decoderResult==null){
      try {
        AztecDetectorResult detectorResult = detector.detect(true);
        points = detectorResult.getPoints();
        detectorErrorsCorrected = detectorResult.getErrorsCorrected();
        decoderResult = new Decoder().decode(detectorResult);
      } catch (NotFoundException | FormatException e) {
        if (notFound != null) {
          throw notFound;
        }
        if (formatError != null) {
          throw formatError;
        }
        throw e;
      }
    }

    if (hints != null) {
      // The hints map is untyped, so the callback is cast. It receives each corner point of the
      // successful pass before the Result is built.
      ResultPointCallback pointCallback = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
      if (pointCallback != null) {
        for (ResultPoint point : points) {
          pointCallback.foundPossibleResultPoint(point);
        }
      }
    }
    Result result =
             new Result(decoderResult.getText(),
            decoderResult.getRawBytes(),
            decoderResult.getNumBits(),
            points,
            BarcodeFormat.AZTEC,
            System.currentTimeMillis());

    List byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    // The reported total adds the detector's and the decoder's corrections; for example, 2 plus 5
    // gives 7.
    result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, detectorErrorsCorrected+decoderResult.getErrorsCorrected());

    // The modifier is appended to "]z"; a modifier of 0 yields "]z0".
    result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER,
                 "]z" + decoderResult.getSymbologyModifier());
    return result;
  }

  /**
   * Each decode call creates its own Detector and Decoder, so there is no state to clear.
   */
  @Override
  public void reset() {
    // do nothing
  }

}
