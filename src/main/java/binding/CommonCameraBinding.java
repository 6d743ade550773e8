/*
 * Gives typed access to the views of fragment_common_camera. Its single inflate method takes a
 * parent and an attach flag, then passes the new root to bind. bind finds five required children
 * by id before constructing the object, and it can also wrap a root inflated elsewhere.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.camera.R;
import com.torrator.qingyan.ui.PreviewSplitLineView;

public final class CommonCameraBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final FrameLayout flCarousel;

    @NonNull
    public final PreviewSplitLineView splitLineView;

    @NonNull
    public final TextView tv1;

    @NonNull
    public final TextView tv2;

    @NonNull
    public final TextView tvOcrTips;

    /**
     * Takes the views as given, without validation. Only bind guarantees that they are non-null
     * and come from one tree.
     */
    public CommonCameraBinding(@NonNull ConstraintLayout root, @NonNull FrameLayout flCarousel,
                               @NonNull PreviewSplitLineView splitLineView, @NonNull TextView tv1,
                               @NonNull TextView tv2, @NonNull TextView tvOcrTips) {
        this.root = root;
        this.flCarousel = flCarousel;
        this.splitLineView = splitLineView;
        this.tv1 = tv1;
        this.tv2 = tv2;
        this.tvOcrTips = tvOcrTips;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static CommonCameraBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates detached, so attachment happens in one place. The parent still supplies
        // layout params for the root.
        View root = inflater.inflate(R.layout.fragment_common_camera, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonCameraBinding bind(@NonNull View rootView) {
        // Stops at the first missing child and reports its id.
        int id;
        // Each assignment to id comes before its lookup, so after a break id identifies the
        // failing view. With tv1 and tv2 both missing, tv1 is reported because it comes first.
        missingId: {
            id = R.id.flCarousel;
            FrameLayout flCarousel = ViewBindings.findChildViewById(rootView, id);
            if (flCarousel == null) {
                break missingId;
            }

            id = R.id.splitLineView;
            // A child found under this id but of another class throws ClassCastException at this
            // assignment, not the missing-view error.
            PreviewSplitLineView splitLineView = ViewBindings.findChildViewById(rootView, id);
            if (splitLineView == null) {
                break missingId;
            }

            id = R.id.tv1;
            TextView tv1 = ViewBindings.findChildViewById(rootView, id);
            if (tv1 == null) {
                break missingId;
            }

            id = R.id.tv2;
            TextView tv2 = ViewBindings.findChildViewById(rootView, id);
            if (tv2 == null) {
                break missingId;
            }

            id = R.id.tvOcrTips;
            TextView tvOcrTips = ViewBindings.findChildViewById(rootView, id);
            if (tvOcrTips == null) {
                break missingId;
            }

            // Reached only when all five children were found. The root must also be a
            // ConstraintLayout for this cast to succeed.
            return new CommonCameraBinding((ConstraintLayout) rootView, flCarousel, splitLineView, tv1,
                    tv2, tvOcrTips);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
