/*
 * Shows a message-only loading dialog in a transparent, undimmed window without a title, and
 * consumes the back key so it stays up. Set the message and immersive flag first, then add it with
 * showInTransaction. updateHint refreshes the text once the view exists.
 */
package app.dialog;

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

import com.torrator.qingyan.core.widget.R;

import java.lang.reflect.Field;

public class LoadingDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Read only in onCreateView, so set these before the dialog is shown; after that, only message
     * can still change, through updateHint.
     */
    public  boolean     cancelOnTouchOutside = false;
    public  String      message              = "正在加载";
    public  boolean     immersive            = false;

    public LoadingDialogFragment() {
    }

    public LoadingDialogFragment setMessage(String message) {
        // An empty string keeps the previous message; message must not be null.
        if (!message.isEmpty()) {
            this.message = message;
        }
        return this;
    }

    public LoadingDialogFragment setImmersive(boolean immersive) {
        this.immersive = immersive;
        return this;
    }

    /**
     * Adds the dialog through a transaction committed with state loss allowed, so it can be added
     * even after the activity has saved its state. The reflection sets the same two base-class
     * flags that show() sets, so dismissal behaves as if show() had been called. If reflection
     * fails, the error is printed and the dialog is still added.
     */
    public void showInTransaction(FragmentManager fm, String tag) {
        // 使用反射设置mDismissed与mShownByMe属性
        try {
            Field dismissField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissField.setAccessible(true);
            dismissField.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field shownField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownField.setAccessible(true);
            shownField.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // this是DialogFragment
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /** Shows the current message in the dialog once its view exists. */
    public void updateHint() {
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.tv_ios_loading_dialog_hint)).setText(message);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Immersive mode hides the navigation bar while the dialog is up.
        if (immersive)
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // 对话框无标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // 去除背景变暗
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        View loadingView = inflater.inflate(R.layout.global_dialog_loading, container);
        ((TextView) loadingView.findViewById(R.id.tv_ios_loading_dialog_hint)).setText(message);
        dialog.setOnKeyListener(this);
        return loadingView;
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consuming the back key keeps the dialog open; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

}
