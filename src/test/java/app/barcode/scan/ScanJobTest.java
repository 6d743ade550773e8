package app.barcode.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.RGBLuminanceSource;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.analyze.Analyzer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

import app.barcode.aztec.AztecReader;
import app.qrcode.QrCodeUtils;

/** Codes the app itself draws (QrCodeUtils) or a printer would, read from camera frames the way the scan analyser gets them. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    private final ZxingBarcodeReader reader = new ZxingBarcodeReader();

    /** What the analyser hands its listener for one frame: the decoded result, or null when it reported a failure. */
    private Result analyze(int[] argb, int width, int height, int rotation) {
        Result[] out = new Result[1];
        reader.analyze(frame(argb, width, height, rotation), new Analyzer.OnAnalyzeListener<Result>() {
            @Override
            public void onSuccess(AnalyzeResult<Result> result) {
                out[0] = result.getResult();
            }

            @Override
            public void onFailure(Exception e) {
                out[0] = null;
            }
        });
        return out[0];
    }

    @Test
    public void qrCodeAndBarCodeAreRead() throws Exception {
        // the QR code the app draws for an agent's link, in a frame the sensor gives turned by 90 degrees
        Bitmap qr = QrCodeUtils.createQrCode("https://s.example/agent/65940acf", 300);
        int[] page = blank(480, 640);
        int[] code = new int[300 * 300];
        qr.getPixels(code, 0, 300, 0, 0, 300, 300);
        for (int y = 0; y < 300; y++) {
            System.arraycopy(code, y * 300, page, (170 + y) * 480 + 90, 300);
        }
        Result read = analyze(page, 480, 640, 90);
        assertEquals(BarcodeFormat.QR_CODE, read.getBarcodeFormat());
        assertEquals("https://s.example/agent/65940acf", read.getText());

        // a printed CODE 128 bar code across the middle of an upright frame
        BitMatrix bars = new Code128Writer().encode("ISBN9787040", BarcodeFormat.CODE_128, 360, 120);
        int[] shelf = blank(640, 480);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 360; x++) {
                shelf[(180 + y) * 640 + 140 + x] = bars.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        read = analyze(shelf, 640, 480, 0);
        assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
        assertEquals("ISBN9787040", read.getText());

        // an Aztec code through the app's Aztec reader
        BitMatrix aztec = new AztecWriter().encode("HOMEWORK-17", BarcodeFormat.AZTEC, 200, 200);
        int[] pixels = new int[aztec.getWidth() * aztec.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = aztec.get(i % aztec.getWidth(), i / aztec.getWidth()) ? Color.BLACK : Color.WHITE;
        }
        Result aztecRead = new AztecReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(aztec.getWidth(), aztec.getHeight(), pixels))));
        assertEquals("HOMEWORK-17", aztecRead.getText());
    }

    @Test
    public void frameWithoutCodeIsReportedAndTheNextIsRead() throws Exception {
        assertNull(analyze(blank(640, 480), 640, 480, 0));
        // the buffer went back: the next frame is analysed
        Bitmap qr = QrCodeUtils.createQrCode("again", 300);
        int[] page = blank(640, 480);
        int[] code = new int[300 * 300];
        qr.getPixels(code, 0, 300, 0, 0, 300, 300);
        for (int y = 0; y < 300; y++) {
            System.arraycopy(code, y * 300, page, (90 + y) * 640 + 170, 300);
        }
        assertEquals("again", analyze(page, 640, 480, 0).getText());
    }

    private static int[] blank(int width, int height) {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.WHITE);
        return pixels;
    }

    /** A YUV_420_888 camera frame of the picture: its luminance, neutral chroma. */
    private static ImageProxy frame(int[] argb, int width, int height, int rotation) {
        byte[] y = new byte[width * height];
        for (int i = 0; i < y.length; i++) {
            int c = argb[i];
            y[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
        }
        byte[] chroma = new byte[width * height / 4];
        Arrays.fill(chroma, (byte) 128);
        ImageProxy.PlaneProxy[] planes = {plane(y, width, 1), plane(chroma, width / 2, 1), plane(chroma.clone(), width / 2, 1)};
        ImageInfo info = new ImageInfo() {
            @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
            @Override public long getTimestamp() { return 0; }
            @Override public int getRotationDegrees() { return rotation; }
            @Override public void populateExifData(ExifData.Builder builder) { }
        };
        return new ImageProxy() {
            private Rect crop = new Rect(0, 0, width, height);
            @Override public void close() { }
            @Override public Rect getCropRect() { return crop; }
            @Override public void setCropRect(Rect rect) { crop = rect; }
            @Override public int getFormat() { return android.graphics.ImageFormat.YUV_420_888; }
            @Override public int getHeight() { return height; }
            @Override public int getWidth() { return width; }
            @Override public PlaneProxy[] getPlanes() { return planes; }
            @Override public ImageInfo getImageInfo() { return info; }
            @Override public Image getImage() { return null; }
        };
    }

    private static ImageProxy.PlaneProxy plane(byte[] bytes, int rowStride, int pixelStride) {
        return new ImageProxy.PlaneProxy() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return pixelStride; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
        };
    }
}
