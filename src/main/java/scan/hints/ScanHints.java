/*
 * Builds ZXing decode-hint maps, each of which limits the formats to try and sets TRY_HARDER and a
 * UTF-8 character set. The static maps are filled once at class initialization. The four
 * list-based maps start empty and are filled in the static block, while singleFormatHints builds
 * the two single-format maps directly. The list methods return a new ArrayList on each call, and
 * putHints stores that list in the map itself.
 */
package scan.hints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

public abstract class ScanHints {

    /**
     * Every map here is a public mutable EnumMap, so a caller that changes one changes it for all
     * other users of the same constant.
     */
    public static final Map<DecodeHintType, Object> allFormatHints = new EnumMap<>(DecodeHintType.class);
    public static final Map<DecodeHintType, Object> code128Hints = singleFormatHints(BarcodeFormat.CODE_128);
    public static final Map<DecodeHintType, Object> qrCodeHints = singleFormatHints(BarcodeFormat.QR_CODE);
    public static final Map<DecodeHintType, Object> oneDHints = new EnumMap<>(DecodeHintType.class);
    public static final Map<DecodeHintType, Object> twoDHints = new EnumMap<>(DecodeHintType.class);

    public static final Map<DecodeHintType, Object> productHints = new EnumMap<>(DecodeHintType.class);

    /**
     * Uses put, so keys already present in hints are overwritten. formats is stored by reference,
     * so later edits to the list change the hint.
     */
    public static void putHints(Map<DecodeHintType, Object> hints, List<BarcodeFormat> formats) {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    static {
        // Runs after the field initializers above, so these four maps stay empty until this block
        // completes.
        putHints(allFormatHints, allFormats());
        putHints(oneDHints, oneDFormats());
        putHints(twoDHints, twoDFormats());
        putHints(productHints, productFormats());
    }

    public static Map<DecodeHintType, Object> singleFormatHints(BarcodeFormat format) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // singletonList cannot be modified, so unlike the other maps, the format list here cannot
        // be edited afterwards.
        List<BarcodeFormat> formats = Collections.singletonList(format);
        putHints(hints, formats);
        return hints;
    }

    /**
     * Seventeen formats; oneDFormats (twelve) and twoDFormats (five) together give exactly this
     * set.
     */
    public static List<BarcodeFormat> allFormats() {
        List<BarcodeFormat> allFormats = new ArrayList<>();
        allFormats.add(BarcodeFormat.AZTEC);
        allFormats.add(BarcodeFormat.CODABAR);
        allFormats.add(BarcodeFormat.CODE_39);
        allFormats.add(BarcodeFormat.CODE_93);
        allFormats.add(BarcodeFormat.CODE_128);
        allFormats.add(BarcodeFormat.DATA_MATRIX);
        allFormats.add(BarcodeFormat.EAN_8);
        allFormats.add(BarcodeFormat.EAN_13);
        allFormats.add(BarcodeFormat.ITF);
        allFormats.add(BarcodeFormat.MAXICODE);
        allFormats.add(BarcodeFormat.PDF_417);
        allFormats.add(BarcodeFormat.QR_CODE);
        allFormats.add(BarcodeFormat.RSS_14);
        allFormats.add(BarcodeFormat.RSS_EXPANDED);
        allFormats.add(BarcodeFormat.UPC_A);
        allFormats.add(BarcodeFormat.UPC_E);
        allFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        return allFormats;
    }

    /**
     * A mixed set of four: QR_CODE also appears in twoDFormats, and the other three also appear in
     * oneDFormats.
     */
    public static List<BarcodeFormat> productFormats() {
        List<BarcodeFormat> productFormats= new ArrayList<>();
        productFormats.add(BarcodeFormat.QR_CODE);
        productFormats.add(BarcodeFormat.UPC_A);
        productFormats.add(BarcodeFormat.EAN_13);
        productFormats.add(BarcodeFormat.CODE_128);
        return productFormats;
    }

    public static List<BarcodeFormat> oneDFormats() {
        List<BarcodeFormat> oneDFormats = new ArrayList<>();
        oneDFormats.add(BarcodeFormat.CODABAR);
        oneDFormats.add(BarcodeFormat.CODE_39);
        oneDFormats.add(BarcodeFormat.CODE_93);
        oneDFormats.add(BarcodeFormat.CODE_128);
        oneDFormats.add(BarcodeFormat.EAN_8);
        oneDFormats.add(BarcodeFormat.EAN_13);
        oneDFormats.add(BarcodeFormat.ITF);
        oneDFormats.add(BarcodeFormat.RSS_14);
        oneDFormats.add(BarcodeFormat.RSS_EXPANDED);
        oneDFormats.add(BarcodeFormat.UPC_A);
        oneDFormats.add(BarcodeFormat.UPC_E);
        oneDFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        return oneDFormats;
    }

    public static List<BarcodeFormat> twoDFormats() {
        List<BarcodeFormat> twoDFormats = new ArrayList<>();
        twoDFormats.add(BarcodeFormat.AZTEC);
        twoDFormats.add(BarcodeFormat.DATA_MATRIX);
        twoDFormats.add(BarcodeFormat.MAXICODE);
        twoDFormats.add(BarcodeFormat.PDF_417);
        twoDFormats.add(BarcodeFormat.QR_CODE);
        return twoDFormats;
    }

}
