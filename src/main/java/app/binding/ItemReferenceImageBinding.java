/*
 * Gives typed access to the item_reference_image layout, a ConstraintLayout holding a
 * ShapeableImageView picture, a selected-state image, a name text and a plain selected-state view.
 * Only the three-argument inflate exists, so callers always pass a parent and an attach flag. It
 * inflates detached, attaches if asked, and binds the inflated root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.torrator.qingyan.R;

public final class ItemReferenceImageBinding implements ViewBinding {
    public final ShapeableImageView ivPic;
    public final ImageView ivSelected;
    public final ConstraintLayout rootView;
    public final TextView tvName;
    /**
     * Kept as a plain View, so any view type with the viewSelected id satisfies bind; no cast is
     * applied to it.
     */
    public final View viewSelected;

    public ItemReferenceImageBinding(ConstraintLayout rootView, ShapeableImageView ivPic, ImageView ivSelected, TextView tvName, View viewSelected) {
        this.rootView = rootView;
        this.ivPic = ivPic;
        this.ivSelected = ivSelected;
        this.tvName = tvName;
        this.viewSelected = viewSelected;
    }

    /**
     * Resolves ivPic, ivSelected, tvName and viewSelected in that order, recording each id before
     * its lookup so the thrown message names the first one found missing; ivPic must also be a
     * ShapeableImageView or the cast fails.
     */
    public static ItemReferenceImageBinding bind(View view) {
        int id = R.id.ivPic;
        ShapeableImageView ivPic = (ShapeableImageView) ViewBindings.findChildViewById(view, id);
        if (ivPic != null) {
            id = R.id.ivSelected;
            ImageView ivSelected = (ImageView) ViewBindings.findChildViewById(view, id);
            if (ivSelected != null) {
                id = R.id.tvName;
                TextView tvName = (TextView) ViewBindings.findChildViewById(view, id);
                if (tvName != null) {
                    id = R.id.viewSelected;
                    View viewSelected = ViewBindings.findChildViewById(view, id);
                    if (viewSelected != null) {
                        return new ItemReferenceImageBinding((ConstraintLayout) view, ivPic, ivSelected, tvName, viewSelected);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ItemReferenceImageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.item_reference_image, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
