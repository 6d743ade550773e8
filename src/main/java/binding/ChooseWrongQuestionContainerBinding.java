/*
 * Gives typed, final access to the views of the activity_choose_wrong_question_container layout,
 * which holds a ViewPager2, a page counter and a top bar. Both inflate overloads end in bind,
 * which finds eight required children by id and throws on the first absent one. The root is cast
 * to ConstraintLayout and kept as rootView for getRoot.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.torrator.qingyan.camera.R;

public final class ChooseWrongQuestionContainerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final TextView tvCombineNewHomework;

  @NonNull
  public final TextView tvEnterEdit;

  @NonNull
  public final TextView tvPageCounter;

  @NonNull
  public final LinearLayout llTopBar;

  @NonNull
  public final TextView layoutTips;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final View viewBottom;

  /**
   * Arguments come in bind's lookup order, not field order. layoutTips, tvCombineNewHomework,
   * tvEnterEdit and tvPageCounter are all TextViews, so swapping any two compiles and binds them
   * to the wrong fields.
   */
  public ChooseWrongQuestionContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCancel, @NonNull TextView layoutTips,
      @NonNull LinearLayout llTopBar, @NonNull TextView tvCombineNewHomework,
      @NonNull TextView tvEnterEdit, @NonNull TextView tvPageCounter,
      @NonNull View viewBottom, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ivCancel = ivCancel;
    this.layoutTips = layoutTips;
    this.llTopBar = llTopBar;
    this.tvCombineNewHomework = tvCombineNewHomework;
    this.tvEnterEdit = tvEnterEdit;
    this.tvPageCounter = tvPageCounter;
    this.viewBottom = viewBottom;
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
    // Inflates with attachment off and adds the root by hand only when asked, which needs a
    // non-null parent. bind runs next, so a missing child throws after the root was already added.
    View root = inflater.inflate(R.layout.activity_choose_wrong_question_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseWrongQuestionContainerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // A break leaves id naming the absent child: if iv_cancel and layout_tips are found but
    // ll_top_bar is not, the exception names ll_top_bar.
    missingId: {
      // Ids mix snake_case and camelCase. Each constant must match the layout's id exactly, or its
      // lookup returns null and bind throws.
      id = R.id.iv_cancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.layout_tips;
      TextView layoutTips = ViewBindings.findChildViewById(rootView, id);
      if (layoutTips == null) {
        break missingId;
      }

      id = R.id.ll_top_bar;
      LinearLayout llTopBar = ViewBindings.findChildViewById(rootView, id);
      if (llTopBar == null) {
        break missingId;
      }

      id = R.id.tv_combine_new_homework;
      TextView tvCombineNewHomework = ViewBindings.findChildViewById(rootView, id);
      if (tvCombineNewHomework == null) {
        break missingId;
      }

      id = R.id.tvEnterEdit;
      TextView tvEnterEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEnterEdit == null) {
        break missingId;
      }

      id = R.id.tv_page_counter;
      TextView tvPageCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvPageCounter == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast only here, so a root of another class throws ClassCastException only
      // after all eight children were found.
      return new ChooseWrongQuestionContainerBinding((ConstraintLayout) rootView, ivCancel,
          layoutTips, llTopBar, tvCombineNewHomework, tvEnterEdit, tvPageCounter, viewBottom,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first absent id, by its full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
