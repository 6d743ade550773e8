/*
 * Shows a star-count image as a tooltip in one PopupWindow built per instance. showTooltip picks a
 * drawable by name, measures its natural height, and places the popup so that its bottom edge sits
 * at the given y.
 */
package com.torrator.qingyan.home;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrator.qingyan.R;

import app.util.AppContext;
public class StarTooltip {

    public final PopupWindow popupWindow;

    public StarTooltip(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.custom_tooltip, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

    }

    public void dismissTooltip() {
        if (popupWindow == null) return;
        popupWindow.dismiss();
    }

    public void showTooltip(View anchor, int message, int x, int y) {

        TextView textView = popupWindow.getContentView().findViewById(R.id.textViewTooltip);

        // A message of 3 gives "icon_3_star"; getIdentifier returns 0 when no drawable has that
        // name.
        String resourceName = String.format("icon_%d_star", message);
        textView.setBackgroundResource(anchor.getResources().getIdentifier(resourceName, "drawable", AppContext.getInstance().getContext().getPackageName()));

        // measure(0, 0) uses UNSPECIFIED for both dimensions, giving the view's natural height
        // from its background and text.
        textView.measure(0, 0);

        int minHeight = textView.getMeasuredHeight();

        // Subtracting this height from y puts the bottom at y; with y = 500 and a height of 60 the
        // popup's top is 440.
        popupWindow.setHeight(minHeight);

        // 显示PopupWindow，底部对齐到 y 坐标
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y - minHeight);
    }

}
