/*
 * Classifies an image by its pixel size into one of four string codes, using dimensions read
 * through ImageUtils. Only images whose long side is more than twice the short side can be
 * labelled portrait or landscape; others, and empty paths or a null size, give square.
 */
package app.util;

import androidx.core.util.Pair;

/**
 * 图片比例预处理工具类
 * 根据图片尺寸判断比例类型：
 *  - "1"  表示竖图（高 > 宽）
 *  - "2"  表示横图（宽 > 高）
 *  - "0"  表示方图或其他情况
 *  - "999" 表示兜底值（宽或高小于给定阈值）
 */
public abstract class ImageRatioHelper {

    /** 兜底值：宽或高小于给定阈值 */
    public static final String VAL_FALLBACK = "999";

    /** 宽高比阈值：超过此值才认为是真正的长图 */
    public  static final float MAX_RATIO = 2.0F;

    // 预定义常量
    public static final String RATIO_SQUARE = "0";
    public static final String RATIO_PORTRAIT = "1";
    public static final String RATIO_LANDSCAPE = "2";
    
    /**
     * 根据图片尺寸获取比例等级
     *
     * @param imagePath 图片路径
     * @param minSize   最小有效尺寸阈值（像素）
     * @return 比例等级：RATIO_SQUARE / RATIO_PORTRAIT / RATIO_LANDSCAPE / VAL_FALLBACK
     */
    public static String getRatioLevel(String imagePath, int minSize) {
        if (imagePath == null || imagePath.isEmpty()) {
            return RATIO_SQUARE;
        }
        Pair<Integer, Integer> imageSize = ImageUtils.readImageSize(imagePath);
        if (imageSize == null) {
            return RATIO_SQUARE;
        }
        float width = imageSize.first;
        float height = imageSize.second;
        // 尺寸太小，返回兜底值
        if (width < minSize || height < minSize) {
            // Checked before the ratio, so a 50×500 image with minSize 100 gives the fallback, not
            // portrait.
            return VAL_FALLBACK;
        }
        float ratio = width / height;
        // 长图（宽高比超过阈值）：根据方向判断横竖
        if (ratio > MAX_RATIO || height / width > MAX_RATIO) {
            // E.g. 300×1000 has height/width about 3.3 > 2 and returns "1" if ImageUtils.isTaller
            // agrees; 1000×600 has ratio about 1.67 and stays "0".
            if (ImageUtils.isWider(width, height)) {
                return RATIO_LANDSCAPE;
            } else if (ImageUtils.isTaller(width, height)) {
                return RATIO_PORTRAIT;
            }
        }
        return RATIO_SQUARE;
    }
}
