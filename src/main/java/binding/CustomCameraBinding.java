package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.imageview.ShapeableImageView;
import com.torrator.qingyan.camera.R;
import com.torrator.qingyan.ui.CameraZoomDispatchLayout;
import com.torrator.qingyan.ui.CapturedListView;
import com.torrator.qingyan.ui.DraggableTabLayout;

/**
 * Binds activity_custom_camera. The root and all 25 child fields are required, and bind throws
 * rather than leave any of them null.
 */
public final class CustomCameraBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView albumContainer;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final ShapeableImageView albumImage;

  @NonNull
  public final ConstraintLayout bottomMarginLayout;

  @NonNull
  public final CameraZoomDispatchLayout dispatchLayout;

  @NonNull
  public final LinearLayout exampleLayout;

  @NonNull
  public final View focusPoint;

  @NonNull
  public final TextView picNumText;

  @NonNull
  public final CapturedListView capturedList;

  @NonNull
  public final ImageView captureImage;

  @NonNull
  public final ImageView capturedImage;

  @NonNull
  public final TextView captureQuestionText;

  @NonNull
  public final ShapeableImageView smallCapturedImage;

  @NonNull
  public final TextView commonText;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView correctWorkText;

  @NonNull
  public final ImageView exampleImage;

  @NonNull
  public final TextView exampleText;

  @NonNull
  public final ImageView flashLightImage;

  @NonNull
  public final ImageView flipImage;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final DraggableTabLayout tabLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View titleView;

  /**
   * Parameters follow the order of the ids looked up in bind, not the field order. There are six
   * ImageView, two ShapeableImageView and seven TextView arguments, and swapping two of one type
   * compiles silently.
   */
  public CustomCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView albumContainer, @NonNull CapturedListView capturedList,
      @NonNull CameraZoomDispatchLayout dispatchLayout, @NonNull View focusPoint,
      @NonNull ShapeableImageView albumImage, @NonNull ImageView captureImage,
      @NonNull ImageView capturedImage, @NonNull ImageView closeImage,
      @NonNull ImageView exampleImage, @NonNull ImageView flashLightImage,
      @NonNull ImageView flipImage, @NonNull ShapeableImageView smallCapturedImage,
      @NonNull LinearLayout exampleLayout, @NonNull PreviewView previewView,
      @NonNull DraggableTabLayout tabLayout, @NonNull TextView captureQuestionText,
      @NonNull TextView commonText, @NonNull TextView confirmText,
      @NonNull TextView correctWorkText, @NonNull TextView exampleText,
      @NonNull TextView picNumText, @NonNull TextView titleText,
      @NonNull ConstraintLayout bottomMarginLayout, @NonNull ViewPager2 viewPager,
      @NonNull View titleView) {
    this.rootView = rootView;
    this.albumContainer = albumContainer;
    this.viewPager = viewPager;
    this.albumImage = albumImage;
    this.bottomMarginLayout = bottomMarginLayout;
    this.dispatchLayout = dispatchLayout;
    this.exampleLayout = exampleLayout;
    this.focusPoint = focusPoint;
    this.picNumText = picNumText;
    this.capturedList = capturedList;
    this.captureImage = captureImage;
    this.capturedImage = capturedImage;
    this.captureQuestionText = captureQuestionText;
    this.smallCapturedImage = smallCapturedImage;
    this.commonText = commonText;
    this.closeImage = closeImage;
    this.confirmText = confirmText;
    this.correctWorkText = correctWorkText;
    this.exampleImage = exampleImage;
    this.exampleText = exampleText;
    this.flashLightImage = flashLightImage;
    this.flipImage = flipImage;
    this.previewView = previewView;
    this.tabLayout = tabLayout;
    this.titleText = titleText;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root is returned. Passing parent still builds layout params for
    // it.
    View root = inflater.inflate(R.layout.activity_custom_camera, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomCameraBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Lookups stop at the first missing id. With 25 lookups, only that one id appears in the
    // error.
    missingId: {
      id = R.id.albumContainer;
      CardView albumContainer = ViewBindings.findChildViewById(rootView, id);
      if (albumContainer == null) {
        break missingId;
      }

      id = R.id.capturedList;
      CapturedListView capturedList = ViewBindings.findChildViewById(rootView, id);
      if (capturedList == null) {
        break missingId;
      }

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

      id = R.id.ivAlbum;
      // The result is cast by assignment. A plain ImageView under ivAlbum throws
      // ClassCastException, not the missing-view error, and the same holds for every typed lookup
      // here.
      ShapeableImageView albumImage = ViewBindings.findChildViewById(rootView, id);
      if (albumImage == null) {
        break missingId;
      }

      id = R.id.ivCapture;
      ImageView captureImage = ViewBindings.findChildViewById(rootView, id);
      if (captureImage == null) {
        break missingId;
      }

      id = R.id.ivCapturedPic;
      ImageView capturedImage = ViewBindings.findChildViewById(rootView, id);
      if (capturedImage == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.ivExample;
      ImageView exampleImage = ViewBindings.findChildViewById(rootView, id);
      if (exampleImage == null) {
        break missingId;
      }

      id = R.id.ivFlashLight;
      ImageView flashLightImage = ViewBindings.findChildViewById(rootView, id);
      if (flashLightImage == null) {
        break missingId;
      }

      id = R.id.ivFlip;
      ImageView flipImage = ViewBindings.findChildViewById(rootView, id);
      if (flipImage == null) {
        break missingId;
      }

      id = R.id.ivSmallCapturedPic;
      ShapeableImageView smallCapturedImage = ViewBindings.findChildViewById(rootView, id);
      if (smallCapturedImage == null) {
        break missingId;
      }

      id = R.id.llExample;
      LinearLayout exampleLayout = ViewBindings.findChildViewById(rootView, id);
      if (exampleLayout == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      DraggableTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvCaptureQuestion;
      TextView captureQuestionText = ViewBindings.findChildViewById(rootView, id);
      if (captureQuestionText == null) {
        break missingId;
      }

      id = R.id.tvCommon;
      TextView commonText = ViewBindings.findChildViewById(rootView, id);
      if (commonText == null) {
        break missingId;
      }

      id = R.id.tvConfirm;
      TextView confirmText = ViewBindings.findChildViewById(rootView, id);
      if (confirmText == null) {
        break missingId;
      }

      id = R.id.tvCorrectWork;
      TextView correctWorkText = ViewBindings.findChildViewById(rootView, id);
      if (correctWorkText == null) {
        break missingId;
      }

      id = R.id.tvExample;
      TextView exampleText = ViewBindings.findChildViewById(rootView, id);
      if (exampleText == null) {
        break missingId;
      }

      id = R.id.tvPicNum;
      TextView picNumText = ViewBindings.findChildViewById(rootView, id);
      if (picNumText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.viewBottomMargin;
      // viewBottomMargin is bound as a ConstraintLayout, so the layout must declare it as one.
      ConstraintLayout bottomMarginLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomMarginLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      View titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root is cast only after every child lookup has passed. A root of the wrong type is
      // reported only when no id is missing.
      return new CustomCameraBinding((ConstraintLayout) rootView, albumContainer, capturedList,
          dispatchLayout, focusPoint, albumImage, captureImage, capturedImage, closeImage,
          exampleImage, flashLightImage, flipImage, smallCapturedImage, exampleLayout, previewView,
          tabLayout, captureQuestionText, commonText, confirmText, correctWorkText, exampleText,
          picNumText, titleText, bottomMarginLayout, viewPager, titleView);
    }
    // The resource name in the message identifies which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
