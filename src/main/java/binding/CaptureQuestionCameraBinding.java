/*
 * Gives typed access to the root and ten child views of the fragment_capture_question_camera
 * layout. The only inflate method takes a parent and an attach flag, then passes the new root to
 * bind. bind finds all ten required children by id before constructing the object. bind can also
 * wrap a root inflated elsewhere, and all fields stay fixed after construction.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.camera.R;
import com.torrator.qingyan.ui.PreviewSplitLineView;
import com.torrator.qingyan.ui.ShadowRoundRectView;

public final class CaptureQuestionCameraBinding implements ViewBinding {
    /**
     * The root itself. bind requires it to be a ConstraintLayout and casts it without a prior type
     * check.
     */
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final FrameLayout flTips;

    @NonNull
    public final View guideView;

    @NonNull
    public final LinearLayout llTabs;

    @NonNull
    public final ShadowRoundRectView shadowRoundRectView;

    @NonNull
    public final PreviewSplitLineView splitLineView;

    @NonNull
    public final TextView tvTabMultiPart;

    @NonNull
    public final TextView tvTabOneQuestion;

    @NonNull
    public final TextView tvTabWholePage;

    @NonNull
    public final TextView tvTips;

    @NonNull
    public final TextView tvWholePageTips;

    /**
     * Assigns all eleven references unchanged and validates none of them. Callers other than bind
     * must supply non-null views themselves.
     */
    public CaptureQuestionCameraBinding(@NonNull ConstraintLayout root, @NonNull FrameLayout flTips,
                                        @NonNull View guideView, @NonNull LinearLayout llTabs,
                                        @NonNull ShadowRoundRectView shadowRoundRectView,
                                        @NonNull PreviewSplitLineView splitLineView,
                                        @NonNull TextView tvTabMultiPart, @NonNull TextView tvTabOneQuestion,
                                        @NonNull TextView tvTabWholePage, @NonNull TextView tvTips,
                                        @NonNull TextView tvWholePageTips) {
        this.root = root;
        this.flTips = flTips;
        this.guideView = guideView;
        this.llTabs = llTabs;
        this.shadowRoundRectView = shadowRoundRectView;
        this.splitLineView = splitLineView;
        this.tvTabMultiPart = tvTabMultiPart;
        this.tvTabOneQuestion = tvTabOneQuestion;
        this.tvTabWholePage = tvTabWholePage;
        this.tvTips = tvTips;
        this.tvWholePageTips = tvWholePageTips;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * This class offers no inflate overload without a parent, so callers pass null and false to
     * get a detached root.
     */
    @NonNull
    public static CaptureQuestionCameraBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToParent false lets the parent shape the root's layout
        // params. Attachment is left to the explicit addView step.
        View root = inflater.inflate(R.layout.fragment_capture_question_camera, parent, false);
        // A true flag with a null parent fails at addView with NullPointerException, after
        // inflation has already happened.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CaptureQuestionCameraBinding bind(@NonNull View rootView) {
        // Stops at the first missing child and reports its id.
        int id;
        // Lookups run in a fixed order, flTips through tvWholePageTips, and id is overwritten just
        // before each one. Breaking out therefore leaves id on the first view not found. For
        // example, with llTabs and tvTips both missing, the message names llTabs.
        missingId: {
            id = R.id.flTips;
            FrameLayout flTips = ViewBindings.findChildViewById(rootView, id);
            if (flTips == null) {
                break missingId;
            }

            id = R.id.guideView;
            View guideView = ViewBindings.findChildViewById(rootView, id);
            if (guideView == null) {
                break missingId;
            }

            id = R.id.llTabs;
            LinearLayout llTabs = ViewBindings.findChildViewById(rootView, id);
            if (llTabs == null) {
                break missingId;
            }

            id = R.id.shadowRoundRectView;
            // The lookup result is assigned to a declared view class, so a child with the right id
            // but a different class fails with ClassCastException rather than the missing-view
            // error.
            ShadowRoundRectView shadowRoundRectView = ViewBindings.findChildViewById(rootView, id);
            if (shadowRoundRectView == null) {
                break missingId;
            }

            id = R.id.splitLineView;
            PreviewSplitLineView splitLineView = ViewBindings.findChildViewById(rootView, id);
            if (splitLineView == null) {
                break missingId;
            }

            id = R.id.tvTabMultiPart;
            TextView tvTabMultiPart = ViewBindings.findChildViewById(rootView, id);
            if (tvTabMultiPart == null) {
                break missingId;
            }

            id = R.id.tvTabOneQuestion;
            TextView tvTabOneQuestion = ViewBindings.findChildViewById(rootView, id);
            if (tvTabOneQuestion == null) {
                break missingId;
            }

            id = R.id.tvTabWholePage;
            TextView tvTabWholePage = ViewBindings.findChildViewById(rootView, id);
            if (tvTabWholePage == null) {
                break missingId;
            }

            id = R.id.tvTips;
            TextView tvTips = ViewBindings.findChildViewById(rootView, id);
            if (tvTips == null) {
                break missingId;
            }

            id = R.id.tvWholePageTips;
            TextView tvWholePageTips = ViewBindings.findChildViewById(rootView, id);
            if (tvWholePageTips == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded. The root cast comes last, so a wrong
            // root type surfaces only for a layout whose children are all present.
            return new CaptureQuestionCameraBinding((ConstraintLayout) rootView, flTips, guideView,
                    llTabs, shadowRoundRectView, splitLineView, tvTabMultiPart, tvTabOneQuestion,
                    tvTabWholePage, tvTips, tvWholePageTips);
        }
        // Converts the numeric id left by the failed step into its resource name, so the exception
        // message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
