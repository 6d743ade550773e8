/*
 * A DialogFragment that shows a loading message. The back key is blocked, and by default touches
 * outside do not cancel it. LoadingDialogManager drives it: setMessage stores text before the view
 * exists, onCreateView writes that text into the layout, and setHintText changes the text once the
 * view is on screen. showAllowingStateLoss adds the fragment with a commit that tolerates state
 * loss, so it can be shown after the host has saved its state.
 */
package app.popup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrator.qingyan.R;

import java.lang.reflect.Field;

public class LoadingDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {
    /**
     * Read once, in onCreateView; changing it after the dialog is created does not affect that
     * dialog.
     */
    public boolean cancelableOnTouchOutside = false;
    public String message = "正在加载";

    public LoadingDialogFragment() {

    }

    public LoadingDialogFragment setMessage(String message) {
        // An empty message keeps the current one: after setMessage("A"), setMessage("") still
        // leaves "A". The value is read only in onCreateView, so calling this on a visible dialog
        // does not change its text.
        if (!message.isEmpty()) {
            this.message = message;
        }
        return this;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            // Sets the private DialogFragment flags that show() would set, mDismissed to false and
            // mShownByMe to true, so a later dismissal treats the fragment as shown by this call.
            // If a field is not found or not accessible, the error is printed and the transaction
            // is still committed.
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field shownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets this run after onSaveInstanceState, where a plain commit
        // would throw; the trade-off is that the added fragment may not be restored.
        transaction.commitAllowingStateLoss();
    }

    public void setHintText(String text) {

        View view = getView();
        // getView() is null until onCreateView has run, so text passed before then is dropped;
        // setMessage is the way to set text before showing.
        if (view != null) {
            TextView textView = view.findViewById(com.torrator.qingyan.core.widget.R.id.tv_ios_loading_dialog_hint);
            textView.setText(text);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // This runs before DialogFragment sets the returned view as the dialog's content, which
        // requestWindowFeature needs.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        // The transparent background and the cleared dim flag leave the screen behind visible and
        // undimmed around the layout.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Hides the navigation bar; in sticky immersive mode it reappears only briefly when the
        // user swipes from the edge.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        View view = inflater.inflate(R.layout.dialog_loading, container);
        TextView hintText = view.findViewById(R.id.tv_ios_loading_dialog_hint);
        hintText.setText(message);
        dialog.setOnKeyListener(this);
        return view;
    }

    /**
     * Returns true for the back key, on both its down and up events, so the dialog consumes it and
     * back cannot cancel it; every other key returns false and is handled normally.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        //屏蔽返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
