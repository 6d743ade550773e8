/*
 * Binds the reboot confirmation dialog layout, whose root is a FrameLayout, to final fields for
 * its buttons, title, background images and blur view. inflate inflates detached, attaches the
 * root if asked, and delegates to bind. bind resolves seven children by id in a fixed order and
 * throws a NullPointerException naming the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.qingyan.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ConfirmRebootBinding implements ViewBinding {
    public final FrameLayout rootView;

    public final TextView btCancel;
    public final TextView btReboot;
    public final ImageView imgLine;
    public final ImageView ivBg;
    public final LinearLayout lLayoutBg;
    /**
     * This is not a separate child: bind passes the root FrameLayout as both rootView and
     * rootDialog, so the two fields always refer to the same object.
     */
    public final FrameLayout rootDialog;
    public final TextView txtTitle;
    public final View viewBlurBg;

    public ConfirmRebootBinding(FrameLayout rootView, TextView btCancel,
            TextView btReboot, ImageView imgLine, ImageView ivBg,
            LinearLayout lLayoutBg, FrameLayout rootDialog, TextView txtTitle,
            View viewBlurBg) {
        this.rootView = rootView;
        this.btCancel = btCancel;
        this.btReboot = btReboot;
        this.imgLine = imgLine;
        this.ivBg = ivBg;
        this.lLayoutBg = lLayoutBg;
        this.rootDialog = rootDialog;
        this.txtTitle = txtTitle;
        this.viewBlurBg = viewBlurBg;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ConfirmRebootBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ConfirmRebootBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // When attachToParent is true, parent must be non-null, because the root is added with
        // parent.addView.
        View root = inflater.inflate(R.layout.activity_confirm_reboot_llj, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ConfirmRebootBinding bind(View rootView) {
        // Each lookup breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.btCancel;
            TextView btCancel = ViewBindings.findChildViewById(rootView, id);
            if (btCancel == null) {
                break missingId;
            }

            id = R.id.btReboot;
            TextView btReboot = ViewBindings.findChildViewById(rootView, id);
            if (btReboot == null) {
                break missingId;
            }

            // The R.id names must match the layout's ids exactly, underscores included (img_line,
            // lLayout_bg, txt_title), while the fields use camelCase.
            id = R.id.img_line;
            ImageView imgLine = ViewBindings.findChildViewById(rootView, id);
            if (imgLine == null) {
                break missingId;
            }

            id = R.id.ivBg;
            ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
            if (ivBg == null) {
                break missingId;
            }

            id = R.id.lLayout_bg;
            LinearLayout lLayoutBg = ViewBindings.findChildViewById(rootView, id);
            if (lLayoutBg == null) {
                break missingId;
            }

            id = R.id.txt_title;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            id = R.id.viewBlurBg;
            View viewBlurBg = ViewBindings.findChildViewById(rootView, id);
            if (viewBlurBg == null) {
                break missingId;
            }

            // Seven lookups feed eight view arguments because the root is cast twice, once as
            // rootView and once as rootDialog. Both casts throw ClassCastException if the root is
            // not a FrameLayout.
            return new ConfirmRebootBinding((FrameLayout) rootView, btCancel, btReboot, imgLine,
                    ivBg, lLayoutBg, (FrameLayout) rootView, txtTitle, viewBlurBg);
        }
        // The message names only the first missing id in lookup order. For example, if both
        // btReboot and txt_title are absent, only btReboot is reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
