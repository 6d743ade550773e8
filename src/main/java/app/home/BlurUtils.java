/*
 * Produces a Gaussian-blurred copy of a bitmap using RenderScript's intrinsic blur. The source is
 * copied and wrapped in an input allocation, and a same-sized output bitmap is wrapped in an
 * output allocation. The output is blurred in place and then returned, and the caller's bitmap is
 * never written to.
 */
package app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public abstract class BlurUtils {
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // 1. 克隆一份图片
        Bitmap copiedBitmap = bitmap.copy(bitmap.getConfig(), true);
        // 2. 创建目标Bitmap
        Bitmap outBitmap = Bitmap.createBitmap(copiedBitmap.getWidth(), copiedBitmap.getHeight(), copiedBitmap.getConfig());
        // 3. 初始化RenderScript
        RenderScript rs = RenderScript.create(context);
        // 4. 创建输入Allocation
        Allocation input = Allocation.createFromBitmap(rs, copiedBitmap);
        // 5. 创建输出Allocation
        Allocation output = Allocation.createFromBitmap(rs, outBitmap);
        // 6. 创建模糊脚本
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // 7. 设置模糊度
        radius = Math.min(25f, Math.max(0.1f, radius));
        // The intrinsic blur only accepts radii above 0 and up to 25, so the value is clamped
        // first: 40 becomes 25 and 0 becomes 0.1.
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.setInput(input);
        // 8. 执行模糊处理
        scriptIntrinsicBlur.forEach(output);
        // 9. 复制回Bitmap
        output.copyTo(outBitmap);
        // 10. 释放资源
        rs.destroy();
        return outBitmap;
    }

}
