/*
 * Gives typed, final access to the views of the activity_handle_capture_image_container layout,
 * which holds a ViewPager2, a page counter and a top bar. Both inflate overloads end in bind,
 * which finds six required children by id and throws on the first absent one. The root
 * ConstraintLayout serves as both rootView and contentLayout.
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

public final class HandleCaptureImageContainerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Not looked up: bind assigns the root itself, so this field and rootView are one view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivFinish;

  @NonNull
  public final TextView tvPageCounter;

  @NonNull
  public final LinearLayout llTopBar;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final View viewBottom;

  /**
   * Parameters follow lookup order, not field order. ivCancel and ivFinish share a type and
   * can be swapped silently.
   */
  public HandleCaptureImageContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivCancel, @NonNull ImageView ivFinish,
      @NonNull LinearLayout llTopBar, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView tvPageCounter, @NonNull View viewBottom,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ivCancel = ivCancel;
    this.ivFinish = ivFinish;
    this.llTopBar = llTopBar;
    this.contentLayout = contentLayout;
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
  public static HandleCaptureImageContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachment off, then adds the root by hand when asked, which needs a non-null
   * parent. bind follows, so a missing child throws after the root is already attached.
   */
  @NonNull
  public static HandleCaptureImageContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_handle_capture_image_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HandleCaptureImageContainerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // A break leaves id naming the absent child: if ivCancel and ivFinish exist but ll_top_bar
    // does not, the exception names ll_top_bar.
    missingId: {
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

      id = R.id.ll_top_bar;
      LinearLayout llTopBar = ViewBindings.findChildViewById(rootView, id);
      if (llTopBar == null) {
        break missingId;
      }

      // The child search never returns the root, so contentLayout reuses it. After three lookups,
      // a root of another class throws ClassCastException here, before the remaining lookups run.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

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

      // Reached only when all six lookups succeeded; contentLayout and the cast root are the same
      // object.
      return new HandleCaptureImageContainerBinding((ConstraintLayout) rootView, ivCancel,
          ivFinish, llTopBar, contentLayout, tvPageCounter, viewBottom, viewPager);
    }
    // Converts the id to its package:id/name resource name; only the first absent view is ever
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
