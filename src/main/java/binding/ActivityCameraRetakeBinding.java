package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrator.qingyan.camera.R;
import com.torrator.qingyan.ui.CameraZoomDispatchLayout;
import com.torrator.qingyan.ui.PreviewSplitLineView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds every view of activity_camera_retake, including the two custom views. bind fails unless
 * all of them are present.
 */
public final class ActivityCameraRetakeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CameraZoomDispatchLayout dispatchLayout;

  @NonNull
  public final View focusPoint;

  @NonNull
  public final ImageView ivCapture;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivFlashLight;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final PreviewSplitLineView splitLineView;

  @NonNull
  public final TextView tvMultiQuestionTips;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ConstraintLayout viewBottomMargin;

  @NonNull
  public final View viewTitle;

  public ActivityCameraRetakeBinding(@NonNull ConstraintLayout rootView,
      @NonNull CameraZoomDispatchLayout dispatchLayout, @NonNull View focusPoint,
      @NonNull ImageView ivCapture, @NonNull ImageView ivClose, @NonNull ImageView ivFlashLight,
      @NonNull PreviewView previewView, @NonNull PreviewSplitLineView splitLineView,
      @NonNull TextView tvMultiQuestionTips, @NonNull TextView tvTitle,
      @NonNull ConstraintLayout viewBottomMargin, @NonNull View viewTitle) {
    this.rootView = rootView;
    this.dispatchLayout = dispatchLayout;
    this.focusPoint = focusPoint;
    this.ivCapture = ivCapture;
    this.ivClose = ivClose;
    this.ivFlashLight = ivFlashLight;
    this.previewView = previewView;
    this.splitLineView = splitLineView;
    this.tvMultiQuestionTips = tvMultiQuestionTips;
    this.tvTitle = tvTitle;
    this.viewBottomMargin = viewBottomMargin;
    this.viewTitle = viewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraRetakeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout parameters declared on the XML root are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraRetakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and attached afterwards, so bind always gets the layout root
    // itself.
    View root = inflater.inflate(R.layout.activity_camera_retake, parent, false);
    if (attachToParent) {
      // Passing attachToParent as true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraRetakeBinding bind(@NonNull View rootView) {
    // Keeps the id of the latest lookup, so the exception can name the view that was missing.
    int id;
    // Any break leaves the block before the return and reaches the throw. The lookup order decides
    // which missing id is reported.
    missingId: {
      id = R.id.dispatchLayout;
      CameraZoomDispatchLayout dispatchLayout = ViewBindings.findChildViewById(rootView, id);
      if (dispatchLayout == null) {
        break missingId;
      }

      id = R.id.focusPoint;
      View focusPoint = ViewBindings.findChildViewById(rootView, id);
      if (focusPoint == null) {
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

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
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

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This view is looked up as a ConstraintLayout, not a plain View.
      id = R.id.viewBottomMargin;
      ConstraintLayout viewBottomMargin = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomMargin == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      View viewTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewTitle == null) {
        break missingId;
      }

      // The root view must itself be a ConstraintLayout for this cast to succeed.
      return new ActivityCameraRetakeBinding((ConstraintLayout) rootView, dispatchLayout,
          focusPoint, ivCapture, ivClose, ivFlashLight, previewView, splitLineView,
          tvMultiQuestionTips, tvTitle, viewBottomMargin, viewTitle);
    }
    // A layout variant without one of these ids fails here when binding rather than later on first
    // use.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
