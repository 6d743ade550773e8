package scan.hints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import yi.a_2;
import yi.e_2;

/**
 * Shared hint maps for scanning. Each holds the same three entries and differs only in its list of
 * formats.
 */
public abstract class ScanHints {

    /**
     * Fields initialize in textual order, so the four maps created with new stay empty until the
     * static block below runs. code128Hints and qrCodeHints are filled as they are created.
     */
    public static final Map<e_2, Object> allFormatHints = new EnumMap<>(e_2.class);
    public static final Map<e_2, Object> code128Hints = singleFormatHints(a_2.CODE_128);
    public static final Map<e_2, Object> qrCodeHints = singleFormatHints(a_2.QR_CODE);
    public static final Map<e_2, Object> oneDHints = new EnumMap<>(e_2.class);
    public static final Map<e_2, Object> twoDHints = new EnumMap<>(e_2.class);

    public static final Map<e_2, Object> productHints = new EnumMap<>(e_2.class);

    /**
     * Overwrites any earlier values for these three keys. The list is stored as given, not copied,
     * so later changes to it show through.
     */
    public static void putHints(Map<e_2, Object> hints, List<a_2> formats) {
        hints.put(e_2.POSSIBLE_FORMATS, formats);
        hints.put(e_2.TRY_HARDER, Boolean.TRUE);
        hints.put(e_2.CHARACTER_SET, "UTF-8");
    }

    static {
        // Every map here is a single shared, mutable instance; a put by any caller changes the
        // hints for every user.
        putHints(allFormatHints, allFormats());
        putHints(oneDHints, oneDFormats());
        putHints(twoDHints, twoDFormats());
        putHints(productHints, productFormats());
    }

    public static Map<e_2, Object> singleFormatHints(a_2 format) {
        Map<e_2, Object> hints = new EnumMap<>(e_2.class);
        // A singleton list cannot be changed, so the format list in these maps stays fixed.
        List<a_2> formats = Collections.singletonList(format);
        putHints(hints, formats);
        return hints;
    }

    /**
     * Returns a fresh list on each call. It holds exactly the 12 entries of oneDFormats plus the 5
     * of twoDFormats, 17 in all, so keep the three lists in step.
     */
    public static List<a_2> allFormats() {
        List<a_2> allFormats = new ArrayList<>();
        allFormats.add(a_2.AZTEC);
        allFormats.add(a_2.CODABAR);
        allFormats.add(a_2.CODE_39);
        allFormats.add(a_2.CODE_93);
        allFormats.add(a_2.CODE_128);
        allFormats.add(a_2.DATA_MATRIX);
        allFormats.add(a_2.EAN_8);
        allFormats.add(a_2.EAN_13);
        allFormats.add(a_2.ITF);
        allFormats.add(a_2.MAXICODE);
        allFormats.add(a_2.PDF_417);
        allFormats.add(a_2.QR_CODE);
        allFormats.add(a_2.RSS_14);
        allFormats.add(a_2.RSS_EXPANDED);
        allFormats.add(a_2.UPC_A);
        allFormats.add(a_2.UPC_E);
        allFormats.add(a_2.UPC_EAN_EXTENSION);
        return allFormats;
    }

    /**
     * Mixes QR_CODE from twoDFormats with three entries from oneDFormats.
     */
    public static List<a_2> productFormats() {
        List<a_2> productFormats= new ArrayList<>();
        productFormats.add(a_2.QR_CODE);
        productFormats.add(a_2.UPC_A);
        productFormats.add(a_2.EAN_13);
        productFormats.add(a_2.CODE_128);
        return productFormats;
    }

    public static List<a_2> oneDFormats() {
        List<a_2> oneDFormats = new ArrayList<>();
        oneDFormats.add(a_2.CODABAR);
        oneDFormats.add(a_2.CODE_39);
        oneDFormats.add(a_2.CODE_93);
        oneDFormats.add(a_2.CODE_128);
        oneDFormats.add(a_2.EAN_8);
        oneDFormats.add(a_2.EAN_13);
        oneDFormats.add(a_2.ITF);
        oneDFormats.add(a_2.RSS_14);
        oneDFormats.add(a_2.RSS_EXPANDED);
        oneDFormats.add(a_2.UPC_A);
        oneDFormats.add(a_2.UPC_E);
        oneDFormats.add(a_2.UPC_EAN_EXTENSION);
        return oneDFormats;
    }

    public static List<a_2> twoDFormats() {
        List<a_2> twoDFormats = new ArrayList<>();
        twoDFormats.add(a_2.AZTEC);
        twoDFormats.add(a_2.DATA_MATRIX);
        twoDFormats.add(a_2.MAXICODE);
        twoDFormats.add(a_2.PDF_417);
        twoDFormats.add(a_2.QR_CODE);
        return twoDFormats;
    }

}
