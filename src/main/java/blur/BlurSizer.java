package blur;

/**
 * Encapsulates sizing and downsampling for bitmap.
 *
 */
public class BlurSizer {

    /**
     * Factor by which the view size is scaled down for the blurred bitmap.
     */
    public final float downsampleFactor;


    public BlurSizer(float downsampleFactor) {
        this.downsampleFactor = downsampleFactor;
    }

    public final int downsample(float size) {
        // Rounds up, so any positive size gives at least 1. For example, 1080 gives 135 and 1081
        // gives 136.
        return (int) Math.ceil(size / downsampleFactor);
    }

    /**
     * Decides if the size of blurView is too small to draw.
     *
     * @param measuredWidth  blurView measuredWidth
     * @param measuredHeight blurView measuredHeight
     * @return true if the downsampled width or height is zero.
     */
    public boolean hasZeroDimension(int measuredWidth, int measuredHeight) {
        int height = downsample(measuredHeight);
        int width = downsample(measuredWidth);
        // Only a size that downsamples to 0 counts. Any positive measured size passes.
        return height == 0 || width == 0;
    }

    /**
     * Rounds up to the next multiple of 64. For example, 135 becomes 192, while 128 and 0 stay as
     * they are.
     */
    public final int alignTo64(int number) {
        int rem = number % 64;
        if (rem == 0) {
            return number;
        }
        return number - rem + 64;
    }

    /**
     * Computes the final, post-scaling size of the bitmap
     * that will be drawn into and blurred.
     *
     * @param measuredWidth  blurView measuredWidth.
     * @param measuredHeight blurView measuredHeight.
     * @return a size object with the final dimensions to be allocated into.
     */
    public Size computeSize(int measuredWidth, int measuredHeight) {

        // BlurView2 calls this only after hasZeroDimension is false. A zero width would make
        // factor 0/0.
        float w = measuredWidth;
        // The downsampled width is rounded up to a multiple of 64.
        int width = alignTo64(downsample(w));

        // View pixels per bitmap pixel. Rounding the width up makes this at most downsampleFactor;
        // for example, 1080 / 192 = 5.625.
        float factor = w / width;
        // Ensure the height is calculated using the rounded width, so
        // that the bitmap covers the whole height of the view.
        int height = (int) Math.ceil(measuredHeight / factor);

        // For example, a 1080x1920 view gives width 192, factor 5.625 and height ceil(1920 /
        // 5.625) = 342.
        return new Size(width, height, factor);
    }


    /**
     * Size data container
     */
    public static class Size {

        /**
         * Bitmap dimensions
         */
        public final int width;
        public final int height;

        /**
         * Scale factor from the bitmap to the blurView.
         */
        public final float scaleFactor;


        public Size(int width, int height, float scaleFactor) {
            this.width = width;
            this.height = height;
            this.scaleFactor = scaleFactor;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Size size = (Size) o;

            if (width != size.width) return false;
            if (height != size.height) return false;
            return Float.compare(size.scaleFactor, scaleFactor) == 0;
        }

        @Override
        public int hashCode() {
            int result = width;
            result = 31 * result + height;
            result = 31 * result + (scaleFactor != +0.0f ? Float.floatToIntBits(scaleFactor) : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Size{" +
                    "width=" + width +
                    ", height=" + height +
                    ", scaleFactor=" + scaleFactor +
                    '}';
        }
    }
}
