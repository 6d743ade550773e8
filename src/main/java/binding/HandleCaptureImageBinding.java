package binding;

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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.camera.R;
import com.torrator.qingyan.ui.RectangleRangeSelectionView;

/**
 * Binds activity_handle_capture_image. Every field is required, so bind throws rather than leave
 * one null.
 */
public final class HandleCaptureImageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView cancelIcon;

  @NonNull
  public final ImageView finishIcon;

  @NonNull
  public final RectangleRangeSelectionView rectangleSelectionView;

  @NonNull
  public final ImageView picImage;

  @NonNull
  public final LinearLayout switchTypeLayout;

  @NonNull
  public final TextView switchTypeText;

  @NonNull
  public final ImageView switchTypeIcon;

  @NonNull
  public final ImageView tipsIcon;

  @NonNull
  public final View bottomView;

  @NonNull
  public final View topView;

  /**
   * Parameters follow lookup order, not field order. Five ImageView arguments can be swapped
   * without a compile error.
   */
  public HandleCaptureImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull ImageView cancelIcon,
      @NonNull ImageView finishIcon, @NonNull ImageView picImage,
      @NonNull ImageView switchTypeIcon, @NonNull ImageView tipsIcon,
      @NonNull LinearLayout switchTypeLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull RectangleRangeSelectionView rectangleSelectionView, @NonNull TextView switchTypeText,
      @NonNull View bottomView, @NonNull View topView) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.cancelIcon = cancelIcon;
    this.finishIcon = finishIcon;
    this.picImage = picImage;
    this.switchTypeIcon = switchTypeIcon;
    this.tipsIcon = tipsIcon;
    this.switchTypeLayout = switchTypeLayout;
    this.contentLayout = contentLayout;
    this.rectangleSelectionView = rectangleSelectionView;
    this.switchTypeText = switchTypeText;
    this.bottomView = bottomView;
    this.topView = topView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HandleCaptureImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HandleCaptureImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root, not parent, is returned. parent only supplies the layout
    // params.
    View root = inflater.inflate(R.layout.activity_handle_capture_image, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HandleCaptureImageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Lookups stop at the first missing id, and only that id is reported.
    missingId: {
      id = R.id.flContent;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView cancelIcon = ViewBindings.findChildViewById(rootView, id);
      if (cancelIcon == null) {
        break missingId;
      }

      id = R.id.ivFinish;
      ImageView finishIcon = ViewBindings.findChildViewById(rootView, id);
      if (finishIcon == null) {
        break missingId;
      }

      id = R.id.ivPic;
      ImageView picImage = ViewBindings.findChildViewById(rootView, id);
      if (picImage == null) {
        break missingId;
      }

      id = R.id.ivSwitchType;
      ImageView switchTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (switchTypeIcon == null) {
        break missingId;
      }

      id = R.id.ivTips;
      ImageView tipsIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipsIcon == null) {
        break missingId;
      }

      id = R.id.llSwitchType;
      LinearLayout switchTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (switchTypeLayout == null) {
        break missingId;
      }

      // contentLayout is the root itself. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.rectangleView;
      // Here rectangleView must be a RectangleRangeSelectionView. ChooseWrongQuestionBinding binds
      // the same id as RectangleRangeChooseView, so each layout needs its matching class.
      RectangleRangeSelectionView rectangleSelectionView = ViewBindings.findChildViewById(rootView, id);
      if (rectangleSelectionView == null) {
        break missingId;
      }

      id = R.id.tvSwitchType;
      TextView switchTypeText = ViewBindings.findChildViewById(rootView, id);
      if (switchTypeText == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.viewTop;
      View topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      return new HandleCaptureImageBinding((ConstraintLayout) rootView, contentContainer,
          cancelIcon, finishIcon, picImage, switchTypeIcon, tipsIcon, switchTypeLayout,
          contentLayout, rectangleSelectionView, switchTypeText, bottomView, topView);
    }
    // The resource name in the message identifies the missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
