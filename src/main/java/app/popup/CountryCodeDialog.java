/*
 * Builds a fixed-size text dialog once, in the constructor, from the inflated layout and the
 * caller's background drawable, text colour, text size and window size. Callers then push new text
 * into it and show or hide it. The dialog and its views are made once and reused: showWithText
 * changes the text and shows the dialog if it is hidden, and dismiss hides it only while it is
 * showing.
 */
package app.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrator.qingyan.R;

public class CountryCodeDialog {
    public Dialog dialog;
    public RelativeLayout rl;
    public TextView textView;
    /**
     * width and height are window sizes in pixels. color is a color value, not a resource id.
     * textSize is a text size in sp.
     */
    public CountryCodeDialog(Context context,int width,int height,int color,float textSize,Drawable drawable) {
        dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.view_country_code_dialog, null);
        rl = view.findViewById(R.id.rl);
        textView = view.findViewById(R.id.txt);
        rl.setBackground(drawable);
        textView.setTextColor(color);
        textView.setTextSize(textSize);
        // This gravity goes into the same window attribute that lp.gravity sets below, so after
        // setAttributes the window is centred, not at the bottom.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = dialog.getWindow();
        // Zero decor padding lets the content fill the width and height set below, with no decor
        // view padding around it.
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setContentView(view);
    }



    public void showWithText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
        // The text is updated even when the dialog is already showing, and show() runs only while
        // it is hidden, so repeated calls just refresh the text.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
