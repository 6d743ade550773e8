/*
 * Gives typed access to the views of fragment_choose_wrong_question. The inflate overloads build
 * the layout and pass its root to bind, which finds the required children by id and constructs the
 * object. The root is exposed twice, as root and as rootView, and bind makes both fields refer to
 * the same ConstraintLayout.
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
import com.torrator.qingyan.ui.RectangleRangeChooseView;

public final class ChooseWrongQuestionBinding2 implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final FrameLayout flContent;

    @NonNull
    public final ImageView ivPic;

    /**
     * Same object as root when built by bind, which passes the one cast layout for both
     * parameters.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final RectangleRangeChooseView rectangleView;

    /**
     * Stores the arguments unchanged and checks nothing. root and rootView match only when the
     * caller passes the same view for both, as bind does.
     */
    public ChooseWrongQuestionBinding2(@NonNull ConstraintLayout root, @NonNull FrameLayout flContent,
                                       @NonNull ImageView ivPic, @NonNull ConstraintLayout rootView,
                                       @NonNull RectangleRangeChooseView rectangleView) {
        this.root = root;
        this.flContent = flContent;
        this.ivPic = ivPic;
        this.rootView = rootView;
        this.rectangleView = rectangleView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ChooseWrongQuestionBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChooseWrongQuestionBinding2 inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached. The parent, when given, only shapes the root's layout params, and
        // addView below attaches the root if asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_choose_wrong_question, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChooseWrongQuestionBinding2 bind(@NonNull View rootView) {
        // Stops at the first missing child and reports its id.
        int id;
        // id is set before every lookup, so a break leaves it naming the view that was not found.
        // flContent is checked first, so it is the one reported when several views are absent.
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

            // This cast sits between lookups. A root that is not a ConstraintLayout, with
            // flContent and ivPic present, throws ClassCastException before a missing
            // rectangleView could be reported.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.rectangleView;
            RectangleRangeChooseView rectangleView = ViewBindings.findChildViewById(rootView, id);
            if (rectangleView == null) {
                break missingId;
            }

            return new ChooseWrongQuestionBinding2(rootLayout, flContent, ivPic,
                    rootLayout, rectangleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
