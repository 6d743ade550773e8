package dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torrator.qingyan.R;

/**
 * A dialog at the bottom of the screen, full width, showing the given content view.
 */
public class BottomDialog {
    private final Dialog dialog;

    public BottomDialog(View content) {
        dialog = new Dialog(content.getContext(), R.style.BottomDialog);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
