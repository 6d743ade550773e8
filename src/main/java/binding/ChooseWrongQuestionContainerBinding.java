package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.torrator.qingyan.camera.R;

/**
 * Binds activity_choose_wrong_question_container. Every field is required, so bind throws rather
 * than leave one null.
 */
public final class ChooseWrongQuestionContainerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelIcon;

  @NonNull
  public final TextView combineHomeworkText;

  @NonNull
  public final TextView enterEditText;

  @NonNull
  public final TextView pageCounterText;

  @NonNull
  public final LinearLayout topBarLayout;

  @NonNull
  public final TextView tipsText;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final View bottomView;

  /**
   * Argument order differs from field order. The four TextView arguments can be swapped without a
   * compile error.
   */
  public ChooseWrongQuestionContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelIcon, @NonNull TextView tipsText,
      @NonNull LinearLayout topBarLayout, @NonNull TextView combineHomeworkText,
      @NonNull TextView enterEditText, @NonNull TextView pageCounterText,
      @NonNull View bottomView, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.cancelIcon = cancelIcon;
    this.tipsText = tipsText;
    this.topBarLayout = topBarLayout;
    this.combineHomeworkText = combineHomeworkText;
    this.enterEditText = enterEditText;
    this.pageCounterText = pageCounterText;
    this.bottomView = bottomView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseWrongQuestionContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseWrongQuestionContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root, not parent, is returned. parent only supplies the layout
    // params.
    View root = inflater.inflate(R.layout.activity_choose_wrong_question_container, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseWrongQuestionContainerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Only the first missing id in this order is reported.
    missingId: {
      id = R.id.iv_cancel;
      ImageView cancelIcon = ViewBindings.findChildViewById(rootView, id);
      if (cancelIcon == null) {
        break missingId;
      }

      id = R.id.layout_tips;
      TextView tipsText = ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      id = R.id.ll_top_bar;
      LinearLayout topBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (topBarLayout == null) {
        break missingId;
      }

      id = R.id.tv_combine_new_homework;
      TextView combineHomeworkText = ViewBindings.findChildViewById(rootView, id);
      if (combineHomeworkText == null) {
        break missingId;
      }

      id = R.id.tvEnterEdit;
      TextView enterEditText = ViewBindings.findChildViewById(rootView, id);
      if (enterEditText == null) {
        break missingId;
      }

      id = R.id.tv_page_counter;
      TextView pageCounterText = ViewBindings.findChildViewById(rootView, id);
      if (pageCounterText == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A missing id is therefore reported
      // before a root of the wrong type throws ClassCastException.
      return new ChooseWrongQuestionContainerBinding((ConstraintLayout) rootView, cancelIcon,
          tipsText, topBarLayout, combineHomeworkText, enterEditText, pageCounterText, bottomView,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
