/*
 * Decodes a symbol from a BitMatrix with Reed-Solomon correction over the MaxiCode field. decode
 * corrects the first 20 codewords (10 data, 10 check) as one block, uses the low four bits of
 * codeword 0 to pick the layout of the rest, corrects that part as two interleaved halves, then
 * joins the data codewords for BitStreamParser along with the summed error count.
 */
package app.decode;

import app.barcode.ChecksumException;
import app.barcode.FormatException;
import app.common.BitMatrix;
import app.common.DecoderResult;
import app.reedsolomon.GaloisField;
import app.reedsolomon.ReedSolomonDecoder;
import app.reedsolomon.ReedSolomonException;

import java.util.Map;

public final class BlockDecoder {
    public final ReedSolomonDecoder decoder = new ReedSolomonDecoder(GaloisField.MAXICODE_FIELD);

    /**
     * Mode 0 corrects the run as one block; mode 1 takes even positions and mode 2 odd ones,
     * halving every count. For mode 1 with 84 data and 40 check codewords, inputInts holds 62
     * values from positions 0, 2, ..., 122 and the decoder gets 20 check symbols; only data
     * positions are written back.
     */
    public final int decodeBlock(byte[] codewords, int offset, int dataCodewords, int ecCodewords, int mode) throws ChecksumException {
        int[] inputInts = new int[(dataCodewords + ecCodewords) / (mode == 0 ? 1 : 2)];
        for (int i = 0; i < dataCodewords + ecCodewords; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                inputInts[i / (mode == 0 ? 1 : 2)] = codewords[offset + i] & 0xFF;
            }
        }

        int errorsCorrected;
        try {
            errorsCorrected = decoder.decode(inputInts, ecCodewords / (mode == 0 ? 1 : 2));
        } catch (ReedSolomonException e) {
            // Any block that cannot be corrected becomes a ChecksumException.
            throw ChecksumException.getInstance();
        }

        // Copy back into array of bytes -- only need to worry about the bytes that were data
        // We don't care about errors in the error-correction codeword bytes
        for (int i = 0; i < dataCodewords; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                codewords[offset + i] = (byte) inputInts[i / (mode == 0 ? 1 : 2)];
            }
        }
        return errorsCorrected;
    }

    public DecoderResult decode(BitMatrix bits, Map hints)
            throws ChecksumException, FormatException {
        byte[] codewords = new BitMatrixReader(bits).readCodewords();
        int errorsCorrected = 0;

        errorsCorrected += decodeBlock(codewords, 0, 10, 10, 0);
        int ecLevel = codewords[0] & 0xF;
        byte[] rectangularBits;

        switch (ecLevel) {
            case 2:
            case 3:
            case 4:
                errorsCorrected += decodeBlock(codewords, 20, 84, 40, 1);
                errorsCorrected += decodeBlock(codewords, 20, 84, 40, 2);
                rectangularBits = new byte[94];
                break;
            case 5:
                errorsCorrected += decodeBlock(codewords, 20, 68, 56, 1);
                errorsCorrected += decodeBlock(codewords, 20, 68, 56, 2);
                rectangularBits = new byte[78];
                break;
            default:
                throw FormatException.getInstance();
        }

        // The result joins the 10 first-block data codewords with the data after offset 20, giving
        // 10 + 84 = 94 or 10 + 68 = 78 bytes.
        System.arraycopy(codewords, 0, rectangularBits, 0, 10);
        System.arraycopy(codewords, 20, rectangularBits, 10, rectangularBits.length - 10);

        DecoderResult result = BitStreamParser.decode(rectangularBits, ecLevel);
        result.setErrorsCorrected(errorsCorrected);
        return result;
    }
}
