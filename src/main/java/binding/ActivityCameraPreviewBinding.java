package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.torrator.qingyan.camera.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds every view of activity_camera_preview. All of them are required, so no field is null once
 * bind returns.
 */
public final class ActivityCameraPreviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView albumContainer;

  @NonNull
  public final View focusPoint;

  @NonNull
  public final ShapeableImageView ivAlbum;

  @NonNull
  public final ImageView ivCapture;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivFlashLight;

  @NonNull
  public final ImageView ivFlip;

  @NonNull
  public final ImageView ivPostView;

  @NonNull
  public final RelativeLayout layoutTitle;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewBottom;

  public ActivityCameraPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView albumContainer, @NonNull View focusPoint,
      @NonNull ShapeableImageView ivAlbum, @NonNull ImageView ivCapture,
      @NonNull ImageView ivClose, @NonNull ImageView ivFlashLight, @NonNull ImageView ivFlip,
      @NonNull ImageView ivPostView, @NonNull RelativeLayout layoutTitle,
      @NonNull PreviewView previewView, @NonNull TextView tvTips, @NonNull TextView tvTitle,
      @NonNull View viewBottom) {
    this.rootView = rootView;
    this.albumContainer = albumContainer;
    this.focusPoint = focusPoint;
    this.ivAlbum = ivAlbum;
    this.ivCapture = ivCapture;
    this.ivClose = ivClose;
    this.ivFlashLight = ivFlashLight;
    this.ivFlip = ivFlip;
    this.ivPostView = ivPostView;
    this.layoutTitle = layoutTitle;
    this.previewView = previewView;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
    this.viewBottom = viewBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout parameters declared on the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added by hand, so bind always receives the layout root
    // rather than the parent.
    View root = inflater.inflate(R.layout.activity_camera_preview, parent, false);
    if (attachToParent) {
      // attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraPreviewBinding bind(@NonNull View rootView) {
    // Holds the id of the latest lookup, so the error names the first view that was not found.
    int id;
    // Any break skips the return below and falls through to the exception. Lookup order decides
    // which id is reported when several are absent.
    missingId: {
      id = R.id.albumContainer;
      CardView albumContainer = ViewBindings.findChildViewById(rootView, id);
      if (albumContainer == null) {
        break missingId;
      }

      id = R.id.focusPoint;
      View focusPoint = ViewBindings.findChildViewById(rootView, id);
      if (focusPoint == null) {
        break missingId;
      }

      id = R.id.ivAlbum;
      ShapeableImageView ivAlbum = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbum == null) {
        break missingId;
      }

      id = R.id.ivCapture;
      ImageView ivCapture = ViewBindings.findChildViewById(rootView, id);
      if (ivCapture == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivFlashLight;
      ImageView ivFlashLight = ViewBindings.findChildViewById(rootView, id);
      if (ivFlashLight == null) {
        break missingId;
      }

      id = R.id.ivFlip;
      ImageView ivFlip = ViewBindings.findChildViewById(rootView, id);
      if (ivFlip == null) {
        break missingId;
      }

      id = R.id.ivPostView;
      ImageView ivPostView = ViewBindings.findChildViewById(rootView, id);
      if (ivPostView == null) {
        break missingId;
      }

      // The resource id is layout_title, while the field uses the camelCase form.
      id = R.id.layout_title;
      RelativeLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new ActivityCameraPreviewBinding((ConstraintLayout) rootView, albumContainer,
          focusPoint, ivAlbum, ivCapture, ivClose, ivFlashLight, ivFlip, ivPostView, layoutTitle,
          previewView, tvTips, tvTitle, viewBottom);
    }
    // A layout variant lacking any of these ids fails here at bind time rather than on first use
    // of the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
