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

/**
 * Binds the views of activity_choose_wrong_question. Every field comes from a lookup that must
 * succeed, so no field is null once an instance exists.
 */
public final class ChooseWrongQuestionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView cancelIcon;

  @NonNull
  public final TextView enterEditText;

  @NonNull
  public final TextView finishText;

  @NonNull
  public final RectangleRangeChooseView rangeChooser;

  @NonNull
  public final ImageView picImage;

  @NonNull
  public final LinearLayout switchTypeLayout;

  @NonNull
  public final TextView switchTypeText;

  @NonNull
  public final ImageView switchTypeImage;

  @NonNull
  public final TextView tipsText;

  @NonNull
  public final ImageView tipsImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View bottomView;

  @NonNull
  public final View placeholderBottom;

  @NonNull
  public final View placeholderLeft;

  @NonNull
  public final View placeholderRight;

  @NonNull
  public final View placeholderTop;

  @NonNull
  public final RelativeLayout topLayout;

  /**
   * Parameters follow the order of the lookups in bind, not the field order. Many share a type, so
   * swapping two ImageView, TextView or View arguments still compiles but binds the wrong view.
   */
  public ChooseWrongQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull ImageView cancelIcon,
      @NonNull TextView finishText, @NonNull ImageView picImage, @NonNull ImageView switchTypeImage,
      @NonNull ImageView tipsImage, @NonNull TextView tipsText,
      @NonNull LinearLayout switchTypeLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull RectangleRangeChooseView rangeChooser, @NonNull TextView enterEditText,
      @NonNull TextView switchTypeText, @NonNull TextView titleText, @NonNull View bottomView,
      @NonNull View placeholderBottom, @NonNull View placeholderLeft,
      @NonNull View placeholderRight, @NonNull View placeholderTop,
      @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.cancelIcon = cancelIcon;
    this.finishText = finishText;
    this.picImage = picImage;
    this.switchTypeImage = switchTypeImage;
    this.tipsImage = tipsImage;
    this.tipsText = tipsText;
    this.switchTypeLayout = switchTypeLayout;
    this.contentLayout = contentLayout;
    this.rangeChooser = rangeChooser;
    this.enterEditText = enterEditText;
    this.switchTypeText = switchTypeText;
    this.titleText = titleText;
    this.bottomView = bottomView;
    this.placeholderBottom = placeholderBottom;
    this.placeholderLeft = placeholderLeft;
    this.placeholderRight = placeholderRight;
    this.placeholderTop = placeholderTop;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseWrongQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseWrongQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so it returns the inflated root rather than the
    // parent, and bind needs that root. Passing parent still builds the root's layout params for
    // that container.
    View root = inflater.inflate(R.layout.activity_choose_wrong_question, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseWrongQuestionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Lookups stop at the first missing id, and only that id is reported. Reordering the steps
    // changes which id appears in the error.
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
      TextView finishText = ViewBindings.findChildViewById(rootView, id);
      if (finishText == null) {
        break missingId;
      }

      id = R.id.ivPic;
      ImageView picImage = ViewBindings.findChildViewById(rootView, id);
      if (picImage == null) {
        break missingId;
      }

      id = R.id.ivSwitchType;
      ImageView switchTypeImage = ViewBindings.findChildViewById(rootView, id);
      if (switchTypeImage == null) {
        break missingId;
      }

      id = R.id.ivTips;
      ImageView tipsImage = ViewBindings.findChildViewById(rootView, id);
      if (tipsImage == null) {
        break missingId;
      }

      id = R.id.layout_tips;
      TextView tipsText = ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      id = R.id.llSwitchType;
      LinearLayout switchTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (switchTypeLayout == null) {
        break missingId;
      }

      // contentLayout is the root itself, the same object as rootView. A root that is not a
      // ConstraintLayout throws ClassCastException here, after the earlier lookups have passed.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // The assignment casts the result to RectangleRangeChooseView. A different view class under
      // this id throws ClassCastException instead of the missing-view error.
      id = R.id.rectangleView;
      RectangleRangeChooseView rangeChooser = ViewBindings.findChildViewById(rootView, id);
      if (rangeChooser == null) {
        break missingId;
      }

      id = R.id.tvEnterEdit;
      TextView enterEditText = ViewBindings.findChildViewById(rootView, id);
      if (enterEditText == null) {
        break missingId;
      }

      id = R.id.tvSwitchType;
      TextView switchTypeText = ViewBindings.findChildViewById(rootView, id);
      if (switchTypeText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.viewPlaceholderBottom;
      View placeholderBottom = ViewBindings.findChildViewById(rootView, id);
      if (placeholderBottom == null) {
        break missingId;
      }

      id = R.id.viewPlaceholderLeft;
      View placeholderLeft = ViewBindings.findChildViewById(rootView, id);
      if (placeholderLeft == null) {
        break missingId;
      }

      id = R.id.viewPlaceholderRight;
      View placeholderRight = ViewBindings.findChildViewById(rootView, id);
      if (placeholderRight == null) {
        break missingId;
      }

      id = R.id.viewPlaceholderTop;
      View placeholderTop = ViewBindings.findChildViewById(rootView, id);
      if (placeholderTop == null) {
        break missingId;
      }

      id = R.id.viewTop;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // This cast cannot fail here, because the same cast already succeeded for contentLayout.
      return new ChooseWrongQuestionBinding((ConstraintLayout) rootView, contentContainer,
          cancelIcon, finishText, picImage, switchTypeImage, tipsImage, tipsText, switchTypeLayout,
          contentLayout, rangeChooser, enterEditText, switchTypeText, titleText, bottomView,
          placeholderBottom, placeholderLeft, placeholderRight, placeholderTop, topLayout);
    }
    // The resolved name gives the package, type and entry name, so the message points at the
    // layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
