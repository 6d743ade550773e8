/*
 * Gives typed, final access to the views of the activity_custom_camera layout, which holds a
 * CameraX PreviewView, a ViewPager2, a DraggableTabLayout, a CapturedListView and many image and
 * text views. Both inflate overloads inflate that layout and pass the root to bind. bind looks up
 * twenty-five required children in alphabetical order of id and throws on the first absent one. A
 * returned binding therefore has every field set, and getRoot hands back the root
 * ConstraintLayout. Fields are declared in a different order from the constructor's parameters,
 * which follow the lookup order.
 */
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

public final class CustomCameraBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CardView albumContainer;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * A Material ShapeableImageView rather than a plain ImageView. The view with this id must be
   * that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ShapeableImageView ivAlbum;

  /**
   * A nested ConstraintLayout found by id, separate from rootView although both share this type.
   */
  @NonNull
  public final ConstraintLayout viewBottomMargin;

  @NonNull
  public final CameraZoomDispatchLayout dispatchLayout;

  @NonNull
  public final LinearLayout llExample;

  @NonNull
  public final View focusPoint;

  @NonNull
  public final TextView tvPicNum;

  @NonNull
  public final CapturedListView capturedList;

  @NonNull
  public final ImageView ivCapture;

  @NonNull
  public final ImageView ivCapturedPic;

  @NonNull
  public final TextView tvCaptureQuestion;

  @NonNull
  public final ShapeableImageView ivSmallCapturedPic;

  @NonNull
  public final TextView tvCommon;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvCorrectWork;

  @NonNull
  public final ImageView ivExample;

  @NonNull
  public final TextView tvExample;

  @NonNull
  public final ImageView ivFlashLight;

  @NonNull
  public final ImageView ivFlip;

  /**
   * CameraX preview widget; bind only locates it, and nothing in this class connects a camera to
   * it.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final DraggableTabLayout tabLayout;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewTitle;

  /**
   * Takes its twenty-six arguments in lookup order, alphabetical after rootView. Among them are
   * six ImageViews, seven TextViews, two ShapeableImageViews, two plain Views and two
   * ConstraintLayouts, so a swap between two of one type compiles and binds the wrong view.
   */
  public CustomCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView albumContainer, @NonNull CapturedListView capturedList,
      @NonNull CameraZoomDispatchLayout dispatchLayout, @NonNull View focusPoint,
      @NonNull ShapeableImageView ivAlbum, @NonNull ImageView ivCapture,
      @NonNull ImageView ivCapturedPic, @NonNull ImageView ivClose,
      @NonNull ImageView ivExample, @NonNull ImageView ivFlashLight,
      @NonNull ImageView ivFlip, @NonNull ShapeableImageView ivSmallCapturedPic,
      @NonNull LinearLayout llExample, @NonNull PreviewView previewView,
      @NonNull DraggableTabLayout tabLayout, @NonNull TextView tvCaptureQuestion,
      @NonNull TextView tvCommon, @NonNull TextView tvConfirm,
      @NonNull TextView tvCorrectWork, @NonNull TextView tvExample,
      @NonNull TextView tvPicNum, @NonNull TextView tvTitle,
      @NonNull ConstraintLayout viewBottomMargin, @NonNull ViewPager2 viewPager,
      @NonNull View viewTitle) {
    this.rootView = rootView;
    this.albumContainer = albumContainer;
    this.viewPager = viewPager;
    this.ivAlbum = ivAlbum;
    this.viewBottomMargin = viewBottomMargin;
    this.dispatchLayout = dispatchLayout;
    this.llExample = llExample;
    this.focusPoint = focusPoint;
    this.tvPicNum = tvPicNum;
    this.capturedList = capturedList;
    this.ivCapture = ivCapture;
    this.ivCapturedPic = ivCapturedPic;
    this.tvCaptureQuestion = tvCaptureQuestion;
    this.ivSmallCapturedPic = ivSmallCapturedPic;
    this.tvCommon = tvCommon;
    this.ivClose = ivClose;
    this.tvConfirm = tvConfirm;
    this.tvCorrectWork = tvCorrectWork;
    this.ivExample = ivExample;
    this.tvExample = tvExample;
    this.ivFlashLight = ivFlashLight;
    this.ivFlip = ivFlip;
    this.previewView = previewView;
    this.tabLayout = tabLayout;
    this.tvTitle = tvTitle;
    this.viewTitle = viewTitle;
  }

  /**
   * Returns the root given to the constructor, as ViewBinding requires; it is the outer
   * ConstraintLayout, not viewBottomMargin.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment; the caller must place the returned
   * root itself.
   */
  @NonNull
  public static CustomCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation keeps attachment off so the root is returned for binding, while a non-null parent
   * still shapes its layout params. The root is then added by hand, which needs a non-null parent
   * whenever attachToParent is true.
   */
  @NonNull
  public static CustomCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_custom_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing child throws with the root already in parent.
    return bind(root);
  }

  @NonNull
  public static CustomCameraBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // id holds the last id tried, so a break leaves it naming the absent view. If every view up to
    // ivClose is found but ivExample is not, the exception names ivExample.
    missingId: {
      id = R.id.albumContainer;
      // findChildViewById is generic in its return type, so a view with this id but of an
      // unrelated class throws ClassCastException at this assignment rather than breaking out with
      // the id.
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
      ShapeableImageView ivAlbum = ViewBindings.findChildViewById(rootView, id);
      if (ivAlbum == null) {
        break missingId;
      }

      id = R.id.ivCapture;
      ImageView ivCapture = ViewBindings.findChildViewById(rootView, id);
      if (ivCapture == null) {
        break missingId;
      }

      id = R.id.ivCapturedPic;
      ImageView ivCapturedPic = ViewBindings.findChildViewById(rootView, id);
      if (ivCapturedPic == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivExample;
      ImageView ivExample = ViewBindings.findChildViewById(rootView, id);
      if (ivExample == null) {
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

      id = R.id.ivSmallCapturedPic;
      ShapeableImageView ivSmallCapturedPic = ViewBindings.findChildViewById(rootView, id);
      if (ivSmallCapturedPic == null) {
        break missingId;
      }

      id = R.id.llExample;
      LinearLayout llExample = ViewBindings.findChildViewById(rootView, id);
      if (llExample == null) {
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
      TextView tvCaptureQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvCaptureQuestion == null) {
        break missingId;
      }

      id = R.id.tvCommon;
      TextView tvCommon = ViewBindings.findChildViewById(rootView, id);
      if (tvCommon == null) {
        break missingId;
      }

      id = R.id.tvConfirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tvCorrectWork;
      TextView tvCorrectWork = ViewBindings.findChildViewById(rootView, id);
      if (tvCorrectWork == null) {
        break missingId;
      }

      id = R.id.tvExample;
      TextView tvExample = ViewBindings.findChildViewById(rootView, id);
      if (tvExample == null) {
        break missingId;
      }

      id = R.id.tvPicNum;
      TextView tvPicNum = ViewBindings.findChildViewById(rootView, id);
      if (tvPicNum == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Same type as the root, yet the child search only covers views below the root, so this
      // lookup can never return the root itself.
      id = R.id.viewBottomMargin;
      ConstraintLayout viewBottomMargin = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomMargin == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.viewTitle;
      View viewTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups succeeded. The root is cast just here, so a root
      // of another class throws ClassCastException only after every child was found.
      return new CustomCameraBinding((ConstraintLayout) rootView, albumContainer, capturedList,
          dispatchLayout, focusPoint, ivAlbum, ivCapture, ivCapturedPic, ivClose,
          ivExample, ivFlashLight, ivFlip, ivSmallCapturedPic, llExample, previewView,
          tabLayout, tvCaptureQuestion, tvCommon, tvConfirm, tvCorrectWork, tvExample,
          tvPicNum, tvTitle, viewBottomMargin, viewPager, viewTitle);
    }
    // Converts the numeric id to its package:id/name resource name for the message. Only the first
    // absent view is named, since later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
