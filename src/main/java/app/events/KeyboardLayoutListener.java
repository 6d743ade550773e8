/*
 * Infers soft keyboard visibility from changes in the activity window's visible display frame,
 * watched through a global layout listener on the decor view. Each layout pass compares the new
 * frame height and top against a stored baseline. The first pass only records that baseline, and
 * an orientation change resets it. A height drop with an unchanged top that fits a pixel range or
 * screen ratio reports the keyboard shown, and a height gain with an unchanged top reports it
 * hidden. The keyboardShown flag limits callbacks to one per transition, and attachTo builds the
 * listener and registers the callback in one call.
 */
package app.events;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import logging.Logger2;
import app.home.ScreenUtils;

public class KeyboardLayoutListener {
    public final String tag = "KeyboardLayoutListener ";

    public View decorView;
    /**
     * Baseline visible-frame height. Zero means no baseline exists yet, so the next layout pass
     * only records one.
     */
    public int lastHeight;
    public int lastTop;
    public boolean keyboardShown;
    /**
     * Time of the last accepted show or hide. Frame changes arriving within 100 ms of it are
     * ignored.
     */
    public long lastChangeTime;
    public boolean portrait;

    public interface SoftkeyBoardChangeListener {
        /**
         * 回调方法, 返回键盘高度
         */
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden(int keyboardHeight);
    }

    public SoftkeyBoardChangeListener listener;

    public KeyboardLayoutListener(final Activity activity) {
        decorView = activity.getWindow().getDecorView();
        portrait = ScreenUtils.isPortrait(activity);
        keyboardShown = false;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int currentHeight = visibleFrame.height();
                int currentTop = visibleFrame.top;

                // 检测屏幕方向变化
                boolean currentPortrait = ScreenUtils.isPortrait(activity);
                if (lastHeight == 0) {
                    lastHeight = currentHeight;
                    lastTop = currentTop;
                    portrait = currentPortrait;
                    return;
                }
                if (lastHeight == currentHeight && lastTop == currentTop) {
                    return;
                }
                // A rotation changes the frame for reasons unrelated to the keyboard, so the
                // baseline is replaced and the keyboard is assumed hidden instead of comparing
                // frames across orientations.
                if (portrait != currentPortrait) {
                    Logger2.log(tag + "Screen orientation changed, reset baseline");
                    lastHeight = currentHeight;
                    lastTop = currentTop;
                    portrait = currentPortrait;
                    keyboardShown = false;
                    return;
                }

                // 防抖
                long now = System.currentTimeMillis();
                if (now - lastChangeTime < 100) {
                    return;
                }
                
                int screenHeight = ScreenUtils.getScreenHeight(activity);

                int heightDiff = lastHeight - currentHeight;

                // Example: a baseline of 2000 px shrinking to 1200 px on a 2400 px screen gives
                // heightDiff 800 and ratio 0.33, so both the 80..800 px check and the 0.1..0.6
                // ratio check pass.
                float heightRatio = (float)heightDiff / screenHeight;

                boolean windowOcclusion = (currentTop == lastTop);      // 底部被遮挡
                boolean heightMatch = (heightDiff >= 80 && heightDiff <= 800);
                boolean ratioMatch = (heightRatio >= 0.1f && heightRatio <= 0.6f);

                Logger2.log(tag + "heightDiff: " + heightDiff + ", ratio: " + heightRatio
                        + ", bottomOcclusion: " + windowOcclusion + ", reasonableHeight: " + heightMatch
                        + ", reasonableRatio: " + ratioMatch);

                // 键盘显示：高度变小 + 顶部不变 + 满足高度或比例
                if(heightDiff > 0 && windowOcclusion && (heightMatch || ratioMatch)) {
                    if (!keyboardShown) {
                        keyboardShown = true;
                        if(listener != null) {
                            // The shrink of the visible frame in pixels is reported as the
                            // keyboard height.
                            listener.onKeyboardShown(heightDiff);
                        }
                        Logger2.log(tag + "Keyboard show, height: " + heightDiff);
                    }
                    // 更新基准线
                    lastHeight = currentHeight;
                    lastChangeTime = now;
                }
                // 键盘隐藏：高度变大 + 顶部不变
                else if(heightDiff < 0 && windowOcclusion) {
                    if (keyboardShown) {
                        keyboardShown = false;
                        if(listener != null) {
                            listener.onKeyboardHidden(-heightDiff);
                        }
                        Logger2.log(tag + "Keyboard hide, height: " + -heightDiff);
                    }
                    // 更新基准线
                    lastHeight = currentHeight;
                    lastChangeTime = now;
                }
                // 其他情况：顶部变化或高度不在合理范围内时重置基准线
                else if(!windowOcclusion || !heightMatch) {
                    lastHeight = currentHeight;
                    lastTop = currentTop;
                }
            }
        });
    }

    private void setOnSoftkeyBoardChangeListener(SoftkeyBoardChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Static entry point. The constructor registers the layout observer, then the callback is set.
     * The instance is not returned to the caller.
     */
    public static void attachTo(Activity act, SoftkeyBoardChangeListener listener) {
        new KeyboardLayoutListener(act).setOnSoftkeyBoardChangeListener(listener);
    }

}
