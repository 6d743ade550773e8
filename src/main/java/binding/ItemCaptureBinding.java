package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.camera.R;

/**
 * Binding for item_capture_problem, one captured picture in the camera's list.
 */
public final class ItemCaptureBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivItemPic;

  @NonNull
  public final View ocrFailed;

  @NonNull
  public final View ocrMask;

  @NonNull
  public final ProgressBar ocrProgress;

  private ItemCaptureBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivDelete,
      @NonNull ImageView ivItemPic, @NonNull View ocrFailed, @NonNull View ocrMask,
      @NonNull ProgressBar ocrProgress) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.ivItemPic = ivItemPic;
    this.ocrFailed = ocrFailed;
    this.ocrMask = ocrMask;
    this.ocrProgress = ocrProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_capture_problem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCaptureBinding bind(@NonNull View rootView) {
    int id = R.id.ivDelete;
    ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
    if (ivDelete != null) {
      id = R.id.ivItemPic;
      ImageView ivItemPic = ViewBindings.findChildViewById(rootView, id);
      if (ivItemPic != null) {
        id = R.id.ocrFailed;
        View ocrFailed = ViewBindings.findChildViewById(rootView, id);
        if (ocrFailed != null) {
          id = R.id.ocrMask;
          View ocrMask = ViewBindings.findChildViewById(rootView, id);
          if (ocrMask != null) {
            id = R.id.ocrProgress;
            ProgressBar ocrProgress = ViewBindings.findChildViewById(rootView, id);
            if (ocrProgress != null) {
              return new ItemCaptureBinding((FrameLayout) rootView, ivDelete, ivItemPic, ocrFailed,
                  ocrMask, ocrProgress);
            }
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
