/*
 * Builds square QR code bitmaps with ZXing and can stamp a logo over their centre. The entry
 * points form a chain: createQrCode passes no logo to createQrCodeWithLogo, which picks black in
 * createQrCodeDefault, which fixes the logo share at 0.2 for createQrCodeStyled, which sets the
 * encoding hints for encodeQrCode. encodeQrCode renders the pixels and passes any logo to
 * drawLogoOnBitmap. Failures are logged as warnings and end in a null bitmap.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.king.logx.LogX;

import java.util.HashMap;
import java.util.Map;

public abstract class QrCodeUtils {
    /**
     * Returns null for a missing or zero-sized source, and the source unchanged for a missing or
     * zero-sized logo. Otherwise it returns a new ARGB_8888 bitmap with the logo centred, where
     * per is the logo's width as a fraction of the source width.
     */
    public static Bitmap drawLogoOnBitmap(Bitmap source, Bitmap logo, float per) {
        if (source == null) {
            return null;
        }
        if(logo == null){
            return source;
        }
        int sourceW = source.getWidth();
        int sourceH = source.getHeight();
        int logoW = logo.getWidth();
        int logoH = logo.getHeight();
        if (sourceW == 0 || sourceH == 0) {
            return null;
        }
        if(logoW == 0 || logoH==0){
            return source;
        }
        // logo大小为二维码多少
        float scaleWidth = sourceW * per / logoW;
        Bitmap logoMap = null;

        try {
            logoMap = Bitmap.createBitmap(sourceW, sourceH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(logoMap);
            //画二维码
            canvas.drawBitmap(source, 0, 0, null);
            // The scale is about the centre and comes after the code is drawn, so only the logo
            // shrinks. Its unscaled centred span 150..350 maps to 200..300 around 250.
            canvas.scale(scaleWidth, scaleWidth, sourceW/2f, sourceH/2f);
            //画logo
            canvas.drawBitmap(logo, (sourceW - logoW) / 2f, (sourceH - logoH) / 2f, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            LogX.w(e);
            logoMap = null;
        }

        return logoMap;
    }

    public static Bitmap createQrCode(String text, int widthPix) {
        return createQrCodeWithLogo(text, widthPix, null);
    }

    public static Bitmap createQrCodeWithLogo(String text, int widthPix, Bitmap logo) {
        return createQrCodeDefault(text, widthPix, logo, Color.BLACK);
    }

    public static Bitmap createQrCodeStyled(String text, int widthPix, Bitmap logo, float per, int colorcode) {
        Map<EncodeHintType, Object> configMap = new HashMap<>();
        configMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H carries the most redundancy, so the code can still be read with part of its
        // middle hidden under a logo.
        configMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        configMap.put(EncodeHintType.MARGIN, 1);
        return encodeQrCode(text, widthPix,  logo, per, configMap, colorcode);
    }

    public static Bitmap encodeQrCode(String text, int widthPix, Bitmap logo, float per, Map<EncodeHintType, Object> configMap, int colorcode) {
        try {
            BitMatrix bitMatrix;

            bitMatrix = new QRCodeWriter()
                    .encode(text, BarcodeFormat.QR_CODE, widthPix, widthPix, configMap);

            // Pixels are stored row-major, at index y * widthPix + x. Set modules get colorcode
            // and all others white.
            int[] pixels = new int[widthPix * widthPix];

            for (int y = 0; y < widthPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthPix + x] = colorcode;
                    } else {
                        pixels[y * widthPix + x] = Color.WHITE;
                    }
                }
            }
            //创建bitmap对象
            Bitmap bitmap = Bitmap.createBitmap(widthPix, widthPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, widthPix);
            if (logo != null) {
                bitmap = drawLogoOnBitmap(bitmap, logo, per);
            }
            return bitmap;
        } catch (Exception e) {
            LogX.w(e);
            return null;
        }

    }

    public static Bitmap createQrCodeDefault(String text, int widthPix, Bitmap logo, int colorcode) {
        float per =0.2f;
        return createQrCodeStyled(text, widthPix, logo, per, colorcode);
    }
}
