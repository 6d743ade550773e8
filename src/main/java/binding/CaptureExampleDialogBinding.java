/*
 * Gives typed access to the views of the dialog_capture_example layout. Either inflate overload
 * builds that layout and passes its root to bind, and bind can also be called on a root inflated
 * elsewhere. bind finds each required child by id and constructs the object only after all are
 * found, so every field holds a view from the same tree. The fields are final and never change
 * after construction.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.camera.R;

public final class CaptureExampleDialogBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final View bottomView;

    @NonNull
    public final ImageView ivArrow;

    @NonNull
    public final ImageView ivCapture;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ImageView ivPic;

    @NonNull
    public final TextView tvTips;

    /**
     * Stores each argument as given, without null checks. bind is what guarantees that all views
     * are present before it calls this.
     */
    public CaptureExampleDialogBinding(@NonNull ConstraintLayout root, @NonNull View bottomView,
                                       @NonNull ImageView ivArrow, @NonNull ImageView ivCapture,
                                       @NonNull ImageView ivClose, @NonNull ImageView ivPic,
                                       @NonNull TextView tvTips) {
        this.root = root;
        this.bottomView = bottomView;
        this.ivArrow = ivArrow;
        this.ivCapture = ivCapture;
        this.ivClose = ivClose;
        this.ivPic = ivPic;
        this.tvTips = tvTips;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static CaptureExampleDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout params are not resolved against any container, and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CaptureExampleDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here. The parent only supplies layout params, and the addView
        // below does the attaching when requested.
        View root = inflater.inflate(R.layout.dialog_capture_example, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, so that flag needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CaptureExampleDialogBinding bind(@NonNull View rootView) {
        // Stops at the first missing child and reports its id.
        int id;
        // id is assigned before each lookup, so on break it still holds the id that was not found.
        // If ivArrow and tvTips are both absent, ivArrow is reported because it is checked first.
        missingId: {
            id = R.id.bottomView;
            View bottomView = ViewBindings.findChildViewById(rootView, id);
            if (bottomView == null) {
                break missingId;
            }

            id = R.id.ivArrow;
            ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivArrow == null) {
                break missingId;
            }

            id = R.id.ivCapture;
            ImageView ivCapture = ViewBindings.findChildViewById(rootView, id);
            if (ivCapture == null) {
                break missingId;
            }

            id = R.id.ivClose;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.ivPic;
            ImageView ivPic = ViewBindings.findChildViewById(rootView, id);
            if (ivPic == null) {
                break missingId;
            }

            id = R.id.tvTips;
            TextView tvTips = ViewBindings.findChildViewById(rootView, id);
            if (tvTips == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all six children are found. A
            // missing child is therefore reported before a wrong root type raises
            // ClassCastException.
            return new CaptureExampleDialogBinding((ConstraintLayout) rootView, bottomView, ivArrow,
                    ivCapture, ivClose, ivPic, tvTips);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
