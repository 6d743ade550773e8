/*
 * Gives typed access to the root and ten child views of fragment_correct_work_camera. The only
 * inflate method takes a parent and an attach flag, inflates detached, optionally attaches, and
 * passes the root to bind. bind finds each child by id in a fixed order and constructs the object
 * only when all are present. All fields are final, so the binding keeps pointing at the tree it
 * was built from.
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

public final class CorrectWorkCameraBinding implements ViewBinding {
    /**
     * Root of the layout. bind casts the supplied view to ConstraintLayout after the children are
     * found.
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
    public final TextView tvMultiQuestionTips;

    @NonNull
    public final TextView tvTabMultiPage;

    @NonNull
    public final TextView tvTabOnePage;

    @NonNull
    public final TextView tvTabOneQuestion;

    @NonNull
    public final TextView tvTips;

    public CorrectWorkCameraBinding(@NonNull ConstraintLayout root, @NonNull FrameLayout flTips,
                                    @NonNull View guideView, @NonNull LinearLayout llTabs,
                                    @NonNull ShadowRoundRectView shadowRoundRectView,
                                    @NonNull PreviewSplitLineView splitLineView,
                                    @NonNull TextView tvMultiQuestionTips, @NonNull TextView tvTabMultiPage,
                                    @NonNull TextView tvTabOnePage, @NonNull TextView tvTabOneQuestion,
                                    @NonNull TextView tvTips) {
        this.root = root;
        this.flTips = flTips;
        this.guideView = guideView;
        this.llTabs = llTabs;
        this.shadowRoundRectView = shadowRoundRectView;
        this.splitLineView = splitLineView;
        this.tvMultiQuestionTips = tvMultiQuestionTips;
        this.tvTabMultiPage = tvTabMultiPage;
        this.tvTabOnePage = tvTabOnePage;
        this.tvTabOneQuestion = tvTabOneQuestion;
        this.tvTips = tvTips;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * This class has no parent-less overload, so callers wanting a detached view pass null and
     * false.
     */
    @NonNull
    public static CorrectWorkCameraBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent false keeps the inflater from attaching. A non-null parent still lets the
        // root's layout attributes resolve against it.
        View root = inflater.inflate(R.layout.fragment_correct_work_camera, parent, false);
        // Attaching requires a non-null parent; with null, this addView call throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CorrectWorkCameraBinding bind(@NonNull View rootView) {
        // Stops at the first missing child and reports its id.
        int id;
        // The ten lookups share one exit, and id is overwritten before each one, so a break leaves
        // it on the failing view. For example, if tvMultiQuestionTips and tvTips are both missing,
        // the sequence stops at tvMultiQuestionTips, the sixth lookup, and reports it.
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
            // The lookup result is assigned to a specific view class. A view with this id but
            // another class throws ClassCastException instead of reaching the missing-view branch.
            ShadowRoundRectView shadowRoundRectView = ViewBindings.findChildViewById(rootView, id);
            if (shadowRoundRectView == null) {
                break missingId;
            }

            id = R.id.splitLineView;
            PreviewSplitLineView splitLineView = ViewBindings.findChildViewById(rootView, id);
            if (splitLineView == null) {
                break missingId;
            }

            id = R.id.tvMultiQuestionTips;
            TextView tvMultiQuestionTips = ViewBindings.findChildViewById(rootView, id);
            if (tvMultiQuestionTips == null) {
                break missingId;
            }

            id = R.id.tvTabMultiPage;
            TextView tvTabMultiPage = ViewBindings.findChildViewById(rootView, id);
            if (tvTabMultiPage == null) {
                break missingId;
            }

            id = R.id.tvTabOnePage;
            TextView tvTabOnePage = ViewBindings.findChildViewById(rootView, id);
            if (tvTabOnePage == null) {
                break missingId;
            }

            id = R.id.tvTabOneQuestion;
            TextView tvTabOneQuestion = ViewBindings.findChildViewById(rootView, id);
            if (tvTabOneQuestion == null) {
                break missingId;
            }

            id = R.id.tvTips;
            TextView tvTips = ViewBindings.findChildViewById(rootView, id);
            if (tvTips == null) {
                break missingId;
            }

            // All ten children were found here, but a root that is not a ConstraintLayout still
            // fails at this cast.
            return new CorrectWorkCameraBinding((ConstraintLayout) rootView, flTips, guideView, llTabs,
                    shadowRoundRectView, splitLineView, tvMultiQuestionTips, tvTabMultiPage, tvTabOnePage,
                    tvTabOneQuestion, tvTips);
        }
        // Reached only after a break. The resource name of the leftover id goes into the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
