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
 * Binds activity_handle_capture_image_container. Every field is required, so bind throws rather
 * than leave one null.
 */
public final class HandleCaptureImageContainerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView cancelIcon;

  @NonNull
  public final ImageView finishIcon;

  @NonNull
  public final TextView pageCounterText;

  @NonNull
  public final LinearLayout topBarLayout;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final View bottomView;

  /**
   * Parameters follow lookup order, not field order. cancelIcon and finishIcon share a type and
   * can be swapped silently.
   */
  public HandleCaptureImageContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelIcon, @NonNull ImageView finishIcon,
      @NonNull LinearLayout topBarLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull TextView pageCounterText, @NonNull View bottomView,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.cancelIcon = cancelIcon;
    this.finishIcon = finishIcon;
    this.topBarLayout = topBarLayout;
    this.contentLayout = contentLayout;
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
  public static HandleCaptureImageContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HandleCaptureImageContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the root, not parent, is returned. parent only supplies the layout
    // params.
    View root = inflater.inflate(R.layout.activity_handle_capture_image_container, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HandleCaptureImageContainerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out with its id.
    int id;
    // Lookups stop at the first missing id, and only that id is reported.
    missingId: {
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

      id = R.id.ll_top_bar;
      LinearLayout topBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (topBarLayout == null) {
        break missingId;
      }

      // contentLayout is the same object as rootView. A root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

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

      return new HandleCaptureImageContainerBinding((ConstraintLayout) rootView, cancelIcon,
          finishIcon, topBarLayout, contentLayout, pageCounterText, bottomView, viewPager);
    }
    // The resource name in the message identifies the missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
