/*
 * Gives typed, final access to the views of the activity_handle_capture_image layout, including a
 * RectangleRangeSelectionView and several ImageViews. Both inflate overloads end in bind, which
 * finds eleven required children by id and throws on the first absent one. The root
 * ConstraintLayout is stored as rootView and again as contentLayout, and getRoot returns it.
 */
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

public final class HandleCaptureImageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flContent;

  /**
   * Same object as rootView: bind casts the root into it instead of searching by id, since the
   * child search never returns the root.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivFinish;

  @NonNull
  public final RectangleRangeSelectionView rectangleView;

  @NonNull
  public final ImageView ivPic;

  @NonNull
  public final LinearLayout llSwitchType;

  @NonNull
  public final TextView tvSwitchType;

  @NonNull
  public final ImageView ivSwitchType;

  @NonNull
  public final ImageView ivTips;

  @NonNull
  public final View viewBottom;

  /**
   * A plain View here, unlike the RelativeLayout of the same name in ChooseWrongQuestionBinding,
   * so only View methods are available without a cast.
   */
  @NonNull
  public final View viewTop;

  /**
   * Arguments follow bind's lookup order. Five of them are ImageViews (ivCancel, ivFinish, ivPic,
   * ivSwitchType, ivTips), so swapping two compiles and binds the wrong view.
   */
  public HandleCaptureImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flContent, @NonNull ImageView ivCancel,
      @NonNull ImageView ivFinish, @NonNull ImageView ivPic,
      @NonNull ImageView ivSwitchType, @NonNull ImageView ivTips,
      @NonNull LinearLayout llSwitchType, @NonNull ConstraintLayout contentLayout,
      @NonNull RectangleRangeSelectionView rectangleView, @NonNull TextView tvSwitchType,
      @NonNull View viewBottom, @NonNull View viewTop) {
    this.rootView = rootView;
    this.flContent = flContent;
    this.ivCancel = ivCancel;
    this.ivFinish = ivFinish;
    this.ivPic = ivPic;
    this.ivSwitchType = ivSwitchType;
    this.ivTips = ivTips;
    this.llSwitchType = llSwitchType;
    this.contentLayout = contentLayout;
    this.rectangleView = rectangleView;
    this.tvSwitchType = tvSwitchType;
    this.viewBottom = viewBottom;
    this.viewTop = viewTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no parent-derived layout params and the caller attaches it.
   */
  @NonNull
  public static HandleCaptureImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachment off, then calls addView itself when attachToParent is true, which
   * requires a non-null parent. bind runs afterwards, so a missing child throws with the root
   * already attached.
   */
  @NonNull
  public static HandleCaptureImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_handle_capture_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HandleCaptureImageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // A break leaves id naming the absent child: with flContent and ivCancel found but ivFinish
    // missing, the exception names ivFinish.
    missingId: {
      id = R.id.flContent;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.ivFinish;
      ImageView ivFinish = ViewBindings.findChildViewById(rootView, id);
      if (ivFinish == null) {
        break missingId;
      }

      id = R.id.ivPic;
      ImageView ivPic = ViewBindings.findChildViewById(rootView, id);
      if (ivPic == null) {
        break missingId;
      }

      id = R.id.ivSwitchType;
      ImageView ivSwitchType = ViewBindings.findChildViewById(rootView, id);
      if (ivSwitchType == null) {
        break missingId;
      }

      id = R.id.ivTips;
      ImageView ivTips = ViewBindings.findChildViewById(rootView, id);
      if (ivTips == null) {
        break missingId;
      }

      id = R.id.llSwitchType;
      LinearLayout llSwitchType = ViewBindings.findChildViewById(rootView, id);
      if (llSwitchType == null) {
        break missingId;
      }

      // The cast comes after seven lookups, so a root of another class throws ClassCastException
      // only once those seven children were found.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.rectangleView;
      RectangleRangeSelectionView rectangleView = ViewBindings.findChildViewById(rootView, id);
      if (rectangleView == null) {
        break missingId;
      }

      id = R.id.tvSwitchType;
      TextView tvSwitchType = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchType == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      id = R.id.viewTop;
      View viewTop = ViewBindings.findChildViewById(rootView, id);
      if (viewTop == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeeded.
      return new HandleCaptureImageBinding((ConstraintLayout) rootView, flContent,
          ivCancel, ivFinish, ivPic, ivSwitchType, ivTips, llSwitchType,
          contentLayout, rectangleView, tvSwitchType, viewBottom, viewTop);
    }
    // Names only the first absent view, by its package:id/name resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
