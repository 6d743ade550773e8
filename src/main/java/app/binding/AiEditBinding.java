/*
 * Binds the AI image edit screen: one inflated layout with a ConstraintLayout root and eleven
 * child views held as final fields. inflate inflates detached, adds the root to the parent if
 * asked, and hands it to bind. bind looks up each child by id and builds the binding only when all
 * of them are found. A missing child ends in a NullPointerException naming that id's resource, so
 * a partial binding is never returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrator.qingyan.R;
import com.torrator.qingyan.aiimage.AIEditContainer;
import com.torrator.qingyan.aiimage.AiEditProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AiEditBinding implements ViewBinding {
    public final ConstraintLayout rootView;

    public final ImageView aiDrawLabel;
    public final View viewMask;
    public final AIEditContainer editContainer;
    public final FrameLayout flEmpty;
    public final ImageView ivClose;
    public final ImageView ivEraser;
    public final ImageView ivPaint;
    public final LinearLayout llRedo;
    public final LinearLayout llSwitch;
    public final AiEditProgressBar slider;
    public final TextView tvStartClear;

    /**
     * Arguments come in the order bind looks them up, which is alphabetical by id, so viewMask is
     * passed last even though it is the second field. Swapping two arguments of the same type,
     * such as ivClose and ivEraser, would still compile but bind the wrong views.
     */
    public AiEditBinding(ConstraintLayout rootView, ImageView aiDrawLabel,
            AIEditContainer editContainer, FrameLayout flEmpty,
            ImageView ivClose, ImageView ivEraser, ImageView ivPaint,
            LinearLayout llRedo, LinearLayout llSwitch, AiEditProgressBar slider,
            TextView tvStartClear, View viewMask) {
        this.rootView = rootView;
        this.aiDrawLabel = aiDrawLabel;
        this.editContainer = editContainer;
        this.flEmpty = flEmpty;
        this.ivClose = ivClose;
        this.ivEraser = ivEraser;
        this.ivPaint = ivPaint;
        this.llRedo = llRedo;
        this.llSwitch = llSwitch;
        this.slider = slider;
        this.tvStartClear = tvStartClear;
        this.viewMask = viewMask;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static AiEditBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AiEditBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false to the inflater and adding the root by hand means the returned root is the
        // inflated layout, not parent. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.activity_ai_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Eleven lookups, checked in the order shown, and a null from ViewBindings.findChildViewById stops at that id. The root
     * itself must be a ConstraintLayout.
     */
    public static AiEditBinding bind(View rootView) {
        // Each lookup breaks out with the id of the first view that is missing.
        int id;
        // Leaving this labelled block is the only way to reach the throw with a known id: each
        // failed lookup breaks out, and finding every view returns from inside the block.
        missingId: {
            id = R.id.aiDrawLabel;
            ImageView aiDrawLabel = ViewBindings.findChildViewById(rootView, id);
            if (aiDrawLabel == null) {
                break missingId;
            }

            id = R.id.editContainer;
            AIEditContainer editContainer = ViewBindings.findChildViewById(rootView, id);
            if (editContainer == null) {
                break missingId;
            }

            id = R.id.flEmpty;
            FrameLayout flEmpty = ViewBindings.findChildViewById(rootView, id);
            if (flEmpty == null) {
                break missingId;
            }

            id = R.id.ivClose;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            // For example, if the layout lacks ivEraser, the first four lookups succeed, id is
            // left at R.id.ivEraser, and the six later lookups never run.
            id = R.id.ivEraser;
            ImageView ivEraser = ViewBindings.findChildViewById(rootView, id);
            if (ivEraser == null) {
                break missingId;
            }

            id = R.id.ivPaint;
            ImageView ivPaint = ViewBindings.findChildViewById(rootView, id);
            if (ivPaint == null) {
                break missingId;
            }

            id = R.id.llRedo;
            LinearLayout llRedo = ViewBindings.findChildViewById(rootView, id);
            if (llRedo == null) {
                break missingId;
            }

            id = R.id.llSwitch;
            LinearLayout llSwitch = ViewBindings.findChildViewById(rootView, id);
            if (llSwitch == null) {
                break missingId;
            }

            id = R.id.slider;
            AiEditProgressBar slider = ViewBindings.findChildViewById(rootView, id);
            if (slider == null) {
                break missingId;
            }

            id = R.id.tvStartClear;
            TextView tvStartClear = ViewBindings.findChildViewById(rootView, id);
            if (tvStartClear == null) {
                break missingId;
            }

            id = R.id.viewMask;
            View viewMask = ViewBindings.findChildViewById(rootView, id);
            if (viewMask == null) {
                break missingId;
            }

            // This cast runs only after every child was found, and it throws ClassCastException if
            // the root is not a ConstraintLayout.
            return new AiEditBinding((ConstraintLayout) rootView, aiDrawLabel, editContainer,
                    flEmpty, ivClose, ivEraser, ivPaint, llRedo, llSwitch, slider, tvStartClear,
                    viewMask);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message,
        // and it throws Resources.NotFoundException if the id has no name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
