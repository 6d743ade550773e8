/*
 * Holds the bits and corner points of a detected Aztec symbol, plus whether it is compact, its
 * layer count, its data codeword count and its total codeword count, all fixed at construction and
 * read through plain getters.
 */
package app.barcode.aztec;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

public final class AztecDetection extends DetectorResult {
  public final boolean compact;
  public final int layers;
  public final int dataCodewords;
    public final int codewords;

  public AztecDetection(BitMatrix bits,
                 ResultPoint[] points,
                 boolean compact,
                 int layers,
                 int dataCodewords, int codewords) {
    // Bits and points go to DetectorResult; the four extra values are stored as given, without
    // range checks.
    super(bits, points);
    this.compact = compact;
    this.layers = layers;
    this.dataCodewords = dataCodewords;
    this.codewords = codewords;
  }

    public int getCodewords() {
        return codewords;
    }

    public int getLayers() {
    return layers;
  }

  public int getDataCodewords() {
    return dataCodewords;
  }

  public boolean isCompact() {
    return compact;
  }
}
