/*
 * Binds the activity_reference_image_select layout: a ConstraintLayout root with nine required
 * children. inflate builds the tree and hands the root to bind, which finds each child by id in a
 * fixed order, casts it and passes all of them to the constructor. The first missing id ends the
 * search with a NullPointerException that names it. getRoot returns the root that was passed in.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReferenceImageSelectBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * bottomBg and divider are plain View fields, so bind accepts any view class under those ids
   * without a cast.
   */
  @NonNull
  public final View bottomBg;

  @NonNull
  public final View divider;

  @NonNull
  public final FrameLayout flError;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final LinearLayout llCrop;

  @NonNull
  public final LinearLayout llReplace;

  @NonNull
  public final RecyclerView rcvEffect;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  /**
   * Stores the views as given without checks; only bind guarantees that every one is non-null.
   */
  public ReferenceImageSelectBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomBg,
      @NonNull View divider, @NonNull FrameLayout flError, @NonNull ImageView ivImage,
      @NonNull LinearLayout llCrop, @NonNull LinearLayout llReplace,
      @NonNull RecyclerView rcvEffect, @NonNull TextView tvCancel, @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.bottomBg = bottomBg;
    this.divider = divider;
    this.flError = flError;
    this.ivImage = ivImage;
    this.llCrop = llCrop;
    this.llReplace = llReplace;
    this.rcvEffect = rcvEffect;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReferenceImageSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReferenceImageSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached. The addView below attaches it only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_reference_image_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReferenceImageSelectBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labelled block to the throw below, so the constructor
    // never sees a null view.
    missingId: {
      id = R.id.bottomBg;
      View bottomBg = ViewBindings.findChildViewById(rootView, id);
      if (bottomBg == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.flError;
      FrameLayout flError = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flError == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.llCrop;
      LinearLayout llCrop = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llCrop == null) {
        break missingId;
      }

      id = R.id.llReplace;
      LinearLayout llReplace = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llReplace == null) {
        break missingId;
      }

      id = R.id.rcvEffect;
      // Only cast here; no adapter or layout manager is set, so the caller must supply both.
      RecyclerView rcvEffect = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rcvEffect == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvConfirm;
      TextView tvConfirm = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      // Reached after all nine lookups pass. Casting the root throws ClassCastException if the
      // layout's top view is not a ConstraintLayout.
      return new ReferenceImageSelectBinding((ConstraintLayout) rootView, bottomBg, divider,
          flError, ivImage, llCrop, llReplace, rcvEffect, tvCancel, tvConfirm);
    }
    // Example: if only tvConfirm is missing, the eight earlier lookups pass, id holds
    // R.id.tvConfirm, and the message ends with id/tvConfirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
