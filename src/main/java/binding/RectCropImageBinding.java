/*
 * Gives typed access to the views of activity_rect_crop_image. Both inflate overloads pass the
 * inflated root to bind, which finds four required children by id, in order, and builds the object
 * only when all exist. bind can also wrap a root inflated elsewhere.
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
import com.torrator.qingyan.ui.AdjustAbleRectangleView;

public final class RectCropImageBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView ivPic;

    @NonNull
    public final AdjustAbleRectangleView rectangleView;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvFinish;

    /**
     * Stores the views unchanged, without null checks. bind supplies views it has already
     * verified.
     */
    public RectCropImageBinding(@NonNull ConstraintLayout root, @NonNull ImageView ivPic,
                                @NonNull AdjustAbleRectangleView rectangleView, @NonNull TextView tvCancel,
                                @NonNull TextView tvFinish) {
        this.root = root;
        this.ivPic = ivPic;
        this.rectangleView = rectangleView;
        this.tvCancel = tvCancel;
        this.tvFinish = tvFinish;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static RectCropImageBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for a detached root, with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RectCropImageBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for the root's layout params. Attaching, when requested, happens
        // through addView below and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_rect_crop_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RectCropImageBinding bind(@NonNull View rootView) {
        // Stops at the first missing child and reports its id.
        int id;
        // id tracks the view being sought, so a break leaves the missing one's id. With tvCancel
        // and tvFinish both absent, tvCancel is reported because it is looked up third and
        // tvFinish fourth.
        missingId: {
            id = R.id.ivPic;
            ImageView ivPic = ViewBindings.findChildViewById(rootView, id);
            if (ivPic == null) {
                break missingId;
            }

            id = R.id.rectangleView;
            // Assigning to AdjustAbleRectangleView means a view with this id but another class
            // throws ClassCastException here.
            AdjustAbleRectangleView rectangleView = ViewBindings.findChildViewById(rootView, id);
            if (rectangleView == null) {
                break missingId;
            }

            id = R.id.tvCancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tvFinish;
            TextView tvFinish = ViewBindings.findChildViewById(rootView, id);
            if (tvFinish == null) {
                break missingId;
            }

            // Casts to ConstraintLayout only after all four lookups succeed.
            return new RectCropImageBinding((ConstraintLayout) rootView, ivPic, rectangleView, tvCancel,
                    tvFinish);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
