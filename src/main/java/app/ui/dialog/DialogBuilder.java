/*
 * Builds and shows an Android Dialog. Only inflateView creates the dialog: it puts a layout into a
 * full-screen, transparent, undimmed window. setMode calls it for CUSTOM_DIALOG alone. bind hands
 * the view and dialog to a callback, and show checks the items for BOTTOM mode before showing.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torrator.qingyan.core.widget.R;

import java.util.List;

public class DialogBuilder {

    public Dialog dialog;
    public Display display;
    public View view;
    public Context context;
    public List items;//用于支持bottom dialog
    public DialogMode mode = DialogMode.NORMAL;//默认是常规模式

    /**
     * Only the default display is cached here; no dialog exists until inflateView runs.
     */
    public DialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();//TODO 过时
    }

    public interface OnViewReady {

        void onReady(View view, Dialog dialog);
    }

    public enum DialogMode {
        NORMAL, PROGRESS, BOTTOM, CUSTOM_DIALOG;

        public static DialogMode[] allModes() {
            return new DialogMode[]{NORMAL, PROGRESS, BOTTOM, CUSTOM_DIALOG};
        }
    }

    public DialogBuilder setMode(DialogMode mode, int layoutId) {
        this.mode = mode;
        // Other modes ignore layoutId and leave view and dialog as they were.
        if (mode == DialogMode.CUSTOM_DIALOG) {
            inflateView(layoutId);
        }
        return this;
    }

    public final void inflateView(int layoutId) {
        view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog = new Dialog(context, R.style.AlertBottomDialog);
        // The title feature is requested only above API 23, and before setContentView, because
        // Android rejects it once content is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // A transparent background and zero dim leave only the inflated layout visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(0.0f);
        WindowManager.LayoutParams wlp = window.getAttributes();
        //使得dialog能够撑满屏幕
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

    }

    public DialogBuilder bind(OnViewReady ready) {
        // view and dialog are passed as they are, and both are null until inflateView has run.
        ready.onReady(view, dialog);
        return this;
    }

    public final void checkItems() {
        // A null list throws on items.size() and an empty one on the explicit throw, so BOTTOM
        // mode needs at least one item.
        if (items == null || items.size() == 0) {
            items.size();
            throw new NullPointerException();
        }
    }

    public void show() {
        switch (mode) {
            case BOTTOM:
                checkItems();
                break;
            case CUSTOM_DIALOG:
                break;
            case NORMAL:
                break;
            case PROGRESS:
                break;
        }
        // Every mode reaches this call, so inflateView must have created the dialog first.
        dialog.show();
    }
}
