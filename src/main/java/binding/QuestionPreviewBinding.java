/*
 * Gives typed access to the views of activity_question_preview, whose root is a FrameLayout. Both
 * inflate overloads pass the inflated root to bind, which looks up nine required children by id.
 * bind constructs the object only when all nine are found. Three fields are named differently from
 * their ids: progressBar uses pbOcrOverlay, viewTop uses view_top and viewPager uses viewpager.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.torrator.qingyan.camera.R;

public final class QuestionPreviewBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final FrameLayout flOcrOverlay;

    @NonNull
    public final FrameLayout flTop;

    @NonNull
    public final ImageView ivDeleteCurrent;

    @NonNull
    public final ImageView ivReturn;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView tvOcrOverlay;

    @NonNull
    public final TextView tvPageIndex;

    @NonNull
    public final View viewTop;

    @NonNull
    public final ViewPager viewPager;

    /**
     * Stores the ten references as given. Only bind ensures that each is non-null and belongs to
     * the same tree.
     */
    public QuestionPreviewBinding(@NonNull FrameLayout root, @NonNull FrameLayout flOcrOverlay,
                                  @NonNull FrameLayout flTop, @NonNull ImageView ivDeleteCurrent,
                                  @NonNull ImageView ivReturn, @NonNull ProgressBar progressBar,
                                  @NonNull TextView tvOcrOverlay, @NonNull TextView tvPageIndex, @NonNull View viewTop,
                                  @NonNull ViewPager viewPager) {
        this.root = root;
        this.flOcrOverlay = flOcrOverlay;
        this.flTop = flTop;
        this.ivDeleteCurrent = ivDeleteCurrent;
        this.ivReturn = ivReturn;
        this.progressBar = progressBar;
        this.tvOcrOverlay = tvOcrOverlay;
        this.tvPageIndex = tvPageIndex;
        this.viewTop = viewTop;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static QuestionPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Parent-less form: the root is inflated detached and without container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static QuestionPreviewBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here. The parent only informs layout params, and the addView
        // below does any attaching.
        View root = inflater.inflate(R.layout.activity_question_preview, parent, false);
        if (attachToParent) {
            // Called only when attachToParent is true, so that flag needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static QuestionPreviewBinding bind(@NonNull View rootView) {
        // Stops at the first missing child and reports its id.
        int id;
        // Lookup order decides which view the error names, because id is set before each step.
        // With ivReturn and viewpager both missing, ivReturn, the fourth lookup, is reported.
        missingId: {
            id = R.id.flOcrOverlay;
            FrameLayout flOcrOverlay = ViewBindings.findChildViewById(rootView, id);
            if (flOcrOverlay == null) {
                break missingId;
            }

            id = R.id.flTop;
            FrameLayout flTop = ViewBindings.findChildViewById(rootView, id);
            if (flTop == null) {
                break missingId;
            }

            id = R.id.ivDeleteCurrent;
            ImageView ivDeleteCurrent = ViewBindings.findChildViewById(rootView, id);
            if (ivDeleteCurrent == null) {
                break missingId;
            }

            id = R.id.ivReturn;
            ImageView ivReturn = ViewBindings.findChildViewById(rootView, id);
            if (ivReturn == null) {
                break missingId;
            }

            // If this view is missing, the message shows the pbOcrOverlay id name, so search the
            // layout for that id rather than for the field name.
            id = R.id.pbOcrOverlay;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvOcrOverlay;
            TextView tvOcrOverlay = ViewBindings.findChildViewById(rootView, id);
            if (tvOcrOverlay == null) {
                break missingId;
            }

            id = R.id.tvPageIndex;
            TextView tvPageIndex = ViewBindings.findChildViewById(rootView, id);
            if (tvPageIndex == null) {
                break missingId;
            }

            id = R.id.view_top;
            View viewTop = ViewBindings.findChildViewById(rootView, id);
            if (viewTop == null) {
                break missingId;
            }

            id = R.id.viewpager;
            // A view with this id that is not a ViewPager fails with ClassCastException at this
            // assignment, rather than with the missing-view error.
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root must be a FrameLayout. The cast happens only after all nine children are
            // found.
            return new QuestionPreviewBinding((FrameLayout) rootView, flOcrOverlay, flTop, ivDeleteCurrent,
                    ivReturn, progressBar, tvOcrOverlay, tvPageIndex, viewTop, viewPager);
        }
        // getResourceName maps the numeric id back to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
