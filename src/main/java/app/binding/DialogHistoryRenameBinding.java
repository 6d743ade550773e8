/*
 * Gives typed access to the views of the dialog_history_rename layout, all under a LinearLayout
 * root: an input field, a finish control and its text, a close icon, and a loading row holding a
 * progress bar. The inflate overloads create the layout detached from any parent, add it to the
 * given parent if asked, then pass the new root to bind, which looks up each child by id. bind
 * either returns a binding with all six children found or throws, so callers never receive a
 * partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.R;

public final class DialogHistoryRenameBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final EditText etInput;
    public final FrameLayout flFinish;
    public final ImageView ivClose;
    public final LinearLayout llLoading;
    public final ProgressBar progressBar;
    public final TextView tvFinish;

    public DialogHistoryRenameBinding(LinearLayout rootView, EditText etInput, FrameLayout flFinish, ImageView ivClose, LinearLayout llLoading, ProgressBar progressBar, TextView tvFinish) {
        this.rootView = rootView;
        this.etInput = etInput;
        this.flFinish = flFinish;
        this.ivClose = ivClose;
        this.llLoading = llLoading;
        this.progressBar = progressBar;
        this.tvFinish = tvFinish;
    }

    /**
     * Checks the children in a fixed order and updates id before each lookup, so the thrown
     * message names exactly the first id that is missing. For example, if etInput and flFinish are
     * found but ivClose is not, the message carries the resource name of ivClose and the later ids
     * are never looked up.
     */
    public static DialogHistoryRenameBinding bind(View view) {
        int id = R.id.etInput;
        EditText etInput = (EditText) ViewBindings.findChildViewById(view, id);
        if (etInput != null) {
            id = R.id.flFinish;
            FrameLayout flFinish = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (flFinish != null) {
                id = R.id.ivClose;
                ImageView ivClose = (ImageView) ViewBindings.findChildViewById(view, id);
                if (ivClose != null) {
                    id = R.id.llLoading;
                    LinearLayout llLoading = (LinearLayout) ViewBindings.findChildViewById(view, id);
                    if (llLoading != null) {
                        id = R.id.progressBar;
                        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                        if (progressBar != null) {
                            id = R.id.tvFinish;
                            TextView tvFinish = (TextView) ViewBindings.findChildViewById(view, id);
                            if (tvFinish != null) {
                                // The root is cast only after all lookups succeed, so a root that
                                // is not a LinearLayout fails here with ClassCastException.
                                return new DialogHistoryRenameBinding((LinearLayout) view, etInput, flFinish, ivClose, llLoading, progressBar, tvFinish);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DialogHistoryRenameBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static DialogHistoryRenameBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.dialog_history_rename, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
