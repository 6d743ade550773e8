/*
 * Keeps a shared static list of popup windows so they can all be closed at once; dismissAll closes
 * those still showing, then empties the list.
 */
package app.util;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public abstract class PopupManager {
    public static final List<PopupWindow> popupWindows = new ArrayList<>();

    /**
     * 关闭所有打开的弹窗
     */
    public static void dismissAll() {
        for (PopupWindow popupWindow : popupWindows) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        popupWindows.clear();
    }

    public static void addPopupWindow(PopupWindow popupWindow) {
        popupWindows.add(popupWindow);
    }
}
