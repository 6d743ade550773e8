/*
 * Gives typed access to the views of fragment_handle_capture_image. Both inflate overloads pass
 * the inflated root to bind, which finds four required children by id and constructs the object.
 * The root is stored twice, as root and rootView, and bind passes the same cast layout for both.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.camera.R;
import com.torrator.qingyan.ui.RectangleRangeSelectionView;

public final class HandleCaptureImageBinding2 implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final FrameLayout flContent;

    @NonNull
    public final ImageView ivPic;

    @NonNull
    public final ImageView ivTips;

    /**
     * Refers to the same view as root when the binding is built by bind.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RectangleRangeSelectionView rectangleView;

    /**
     * Makes no checks, so root and rootView coincide only when callers pass one view for both, as
     * bind does.
     */
    public HandleCaptureImageBinding2(@NonNull ConstraintLayout root, @NonNull FrameLayout flContent,
                                      @NonNull ImageView ivPic, @NonNull ImageView ivTips,
                                      @NonNull ConstraintLayout rootView,
                                      @NonNull RectangleRangeSelectionView rectangleView) {
        this.root = root;
        this.flContent = flContent;
        this.ivPic = ivPic;
        this.ivTips = ivTips;
        this.rootView = rootView;
        this.rectangleView = rectangleView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static HandleCaptureImageBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root's layout params come from no
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HandleCaptureImageBinding2 inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the root. The explicit addView below does it, which needs a
        // non-null parent when the flag is true.
        View root = inflater.inflate(R.layout.fragment_handle_capture_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HandleCaptureImageBinding2 bind(@NonNull View rootView) {
        // Stops at the first missing child and reports its id.
        int id;
        // id is updated before each lookup, so a break leaves the missing view's id for the error.
        // If ivPic and rectangleView are both absent, ivPic is reported because it is checked
        // first.
        missingId: {
            id = R.id.flContent;
            FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
            if (flContent == null) {
                break missingId;
            }

            id = R.id.ivPic;
            ImageView ivPic = ViewBindings.findChildViewById(rootView, id);
            if (ivPic == null) {
                break missingId;
            }

            id = R.id.ivTips;
            ImageView ivTips = ViewBindings.findChildViewById(rootView, id);
            if (ivTips == null) {
                break missingId;
            }

            // The cast comes before the final lookup. A root of another type, with flContent,
            // ivPic and ivTips present, throws ClassCastException before rectangleView is checked.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.rectangleView;
            RectangleRangeSelectionView rectangleView = ViewBindings.findChildViewById(rootView, id);
            if (rectangleView == null) {
                break missingId;
            }

            return new HandleCaptureImageBinding2(rootLayout, flContent, ivPic, ivTips,
                    rootLayout, rectangleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
