/*
 * Binds the study-mode activity layout to typed fields. inflate inflates the layout and passes the
 * root to bind. bind resolves the content container and the navigation host container, and throws
 * NullPointerException naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.core.study.mode.R;

public final class ActivityMainStudyModeBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final FragmentContainerView navHostFragment;

  /**
   * rootLayout is the root itself, so it and rootView refer to the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  public ActivityMainStudyModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull FragmentContainerView navHostFragment,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.navHostFragment = navHostFragment;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainStudyModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainStudyModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and then added by hand, so the parent's layout
    // params still apply. Passing attachToParent true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.activity_main_study_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainStudyModeBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one leaves the block with its id.
    int id;
    missingId: {
      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose top element is not a ConstraintLayout
      // fails here with ClassCastException.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new ActivityMainStudyModeBinding((ConstraintLayout) rootView, contentContainer,
          navHostFragment, rootLayout);
    }
    // getResourceName turns the numeric id into its resource name, so the exception message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
