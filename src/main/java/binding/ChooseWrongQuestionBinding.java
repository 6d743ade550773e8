/*
 * Gives typed, final access to the views of the activity_choose_wrong_question layout, so callers
 * skip their own id lookups. Both inflate overloads inflate that layout and end in bind. A caller
 * that already holds an inflated root can call bind directly. bind checks each required child in a
 * fixed order and throws on the first absent one, so any binding it returns has every field set.
 * The root, a ConstraintLayout, is stored twice, as rootView and as contentLayout.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.camera.R;
import com.torrator.qingyan.ui.RectangleRangeChooseView;

public final class ChooseWrongQuestionBinding implements ViewBinding {
  /**
   * Root of the inflated layout and the value getRoot returns. bind casts the incoming view to
   * ConstraintLayout to fill it, so a root of another class ends in ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flContent;

  /**
   * Not found by id: bind assigns it the same root object as rootView, so both fields name one
   * view and a change made through either shows in both.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final TextView tvEnterEdit;

  /**
   * Typed as a TextView, so the view with this id in the layout must be a TextView or a subclass,
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView ivFinish;

  @NonNull
  public final RectangleRangeChooseView rectangleView;

  @NonNull
  public final ImageView ivPic;

  @NonNull
  public final LinearLayout llSwitchType;

  @NonNull
  public final TextView tvSwitchType;

  @NonNull
  public final ImageView ivSwitchType;

  @NonNull
  public final TextView layoutTips;

  @NonNull
  public final ImageView ivTips;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewBottom;

  @NonNull
  public final View viewPlaceholderBottom;

  @NonNull
  public final View viewPlaceholderLeft;

  @NonNull
  public final View viewPlaceholderRight;

  @NonNull
  public final View viewPlaceholderTop;

  @NonNull
  public final RelativeLayout viewTop;

  /**
   * Takes its arguments in bind's lookup order, not in field order. Among them are four
   * ImageViews, five TextViews, five plain Views and two ConstraintLayouts, so swapping two of one
   * type still compiles and binds the wrong view.
   */
  public ChooseWrongQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flContent, @NonNull ImageView ivCancel,
      @NonNull TextView ivFinish, @NonNull ImageView ivPic, @NonNull ImageView ivSwitchType,
      @NonNull ImageView ivTips, @NonNull TextView layoutTips,
      @NonNull LinearLayout llSwitchType, @NonNull ConstraintLayout contentLayout,
      @NonNull RectangleRangeChooseView rectangleView, @NonNull TextView tvEnterEdit,
      @NonNull TextView tvSwitchType, @NonNull TextView tvTitle, @NonNull View viewBottom,
      @NonNull View viewPlaceholderBottom, @NonNull View viewPlaceholderLeft,
      @NonNull View viewPlaceholderRight, @NonNull View viewPlaceholderTop,
      @NonNull RelativeLayout viewTop) {
    this.rootView = rootView;
    this.flContent = flContent;
    this.ivCancel = ivCancel;
    this.ivFinish = ivFinish;
    this.ivPic = ivPic;
    this.ivSwitchType = ivSwitchType;
    this.ivTips = ivTips;
    this.layoutTips = layoutTips;
    this.llSwitchType = llSwitchType;
    this.contentLayout = contentLayout;
    this.rectangleView = rectangleView;
    this.tvEnterEdit = tvEnterEdit;
    this.tvSwitchType = tvSwitchType;
    this.tvTitle = tvTitle;
    this.viewBottom = viewBottom;
    this.viewPlaceholderBottom = viewPlaceholderBottom;
    this.viewPlaceholderLeft = viewPlaceholderLeft;
    this.viewPlaceholderRight = viewPlaceholderRight;
    this.viewPlaceholderTop = viewPlaceholderTop;
    this.viewTop = viewTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no parent-derived layout params and is left for the caller
   * to attach.
   */
  @NonNull
  public static ChooseWrongQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachment off, so the root comes back to be bound; a non-null parent
   * still lets the inflater build layout params from the root's attributes. attachToParent true
   * needs a non-null parent, since addView is then called on it. Because bind runs after addView,
   * a missing child throws with the root already attached.
   */
  @NonNull
  public static ChooseWrongQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_choose_wrong_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseWrongQuestionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // id always holds the last id tried, so a break leaves it naming the absent view. If
    // flContent, ivCancel and ivFinish are found but ivPic is not, control leaves the block with
    // id equal to R.id.ivPic.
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
      TextView ivFinish = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.layout_tips;
      TextView layoutTips = ViewBindings.findChildViewById(rootView, id);
      if (layoutTips == null) {
        break missingId;
      }

      id = R.id.llSwitchType;
      LinearLayout llSwitchType = ViewBindings.findChildViewById(rootView, id);
      if (llSwitchType == null) {
        break missingId;
      }

      // The child search covers views below the root, not the root itself, so this field reuses
      // the root. The cast comes after eight lookups, so a root of another class fails with
      // ClassCastException only once those eight children were found.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.rectangleView;
      RectangleRangeChooseView rectangleView = ViewBindings.findChildViewById(rootView, id);
      if (rectangleView == null) {
        break missingId;
      }

      id = R.id.tvEnterEdit;
      TextView tvEnterEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEnterEdit == null) {
        break missingId;
      }

      id = R.id.tvSwitchType;
      TextView tvSwitchType = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchType == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      id = R.id.viewPlaceholderBottom;
      View viewPlaceholderBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewPlaceholderBottom == null) {
        break missingId;
      }

      id = R.id.viewPlaceholderLeft;
      View viewPlaceholderLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewPlaceholderLeft == null) {
        break missingId;
      }

      id = R.id.viewPlaceholderRight;
      View viewPlaceholderRight = ViewBindings.findChildViewById(rootView, id);
      if (viewPlaceholderRight == null) {
        break missingId;
      }

      id = R.id.viewPlaceholderTop;
      View viewPlaceholderTop = ViewBindings.findChildViewById(rootView, id);
      if (viewPlaceholderTop == null) {
        break missingId;
      }

      id = R.id.viewTop;
      RelativeLayout viewTop = ViewBindings.findChildViewById(rootView, id);
      if (viewTop == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned a view.
      return new ChooseWrongQuestionBinding((ConstraintLayout) rootView, flContent,
          ivCancel, ivFinish, ivPic, ivSwitchType, ivTips, layoutTips, llSwitchType,
          contentLayout, rectangleView, tvEnterEdit, tvSwitchType, tvTitle, viewBottom,
          viewPlaceholderBottom, viewPlaceholderLeft, viewPlaceholderRight, viewPlaceholderTop, viewTop);
    }
    // Turns the numeric id into its full resource name in package:id/name form, so for the ivPic
    // case above the message ends in id/ivPic.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent id is reported, since later lookups never run; fixing the layout for
    // one may reveal the next.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
