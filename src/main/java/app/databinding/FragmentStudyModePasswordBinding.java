/*
 * Binds the study-mode password fragment layout. Its FrameLayout root holds a back button, a
 * PasswordInputView for the code, title, description and tip texts, and a find-back-password row
 * with its label. bind casts the root, looks up seven children in order, and throws
 * NullPointerException naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.core.study.mode.R;
import com.torrator.qingyan.core.widget.inputview.PasswordInputView;

public final class FragmentStudyModePasswordBinding implements ViewBinding {
  public final FrameLayout rootView;

  /**
   * rootContainer is the root view itself, so it and rootView are the same FrameLayout.
   */
  @NonNull
  public final FrameLayout rootContainer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout layoutFindBackPassword;

  @NonNull
  public final PasswordInputView pivCode;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvFindBackPassword;

  @NonNull
  public final TextView tvPasswordLostTips;

  @NonNull
  public final TextView tvTitle;

  public FragmentStudyModePasswordBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout rootContainer, @NonNull ImageView ivBack,
      @NonNull LinearLayout layoutFindBackPassword, @NonNull PasswordInputView pivCode,
      @NonNull TextView tvDesc, @NonNull TextView tvFindBackPassword,
      @NonNull TextView tvPasswordLostTips, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
    this.ivBack = ivBack;
    this.layoutFindBackPassword = layoutFindBackPassword;
    this.pivCode = pivCode;
    this.tvDesc = tvDesc;
    this.tvFindBackPassword = tvFindBackPassword;
    this.tvPasswordLostTips = tvPasswordLostTips;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStudyModePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added by hand, so the parent's layout params apply and
    // the inflated root is returned. Passing true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.fragment_study_mode_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStudyModePasswordBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // The root is cast before any lookup, so a layout whose top element is not a FrameLayout
      // fails with ClassCastException before any missing-id check.
      FrameLayout rootContainer = (FrameLayout) rootView;

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layout_find_back_password;
      LinearLayout layoutFindBackPassword = ViewBindings.findChildViewById(rootView, id);
      if (layoutFindBackPassword == null) {
        break missingId;
      }

      id = R.id.piv_code;
      // The code input is required like the rest, so a layout without piv_code makes bind throw
      // rather than return a binding with a null field.
      PasswordInputView pivCode = ViewBindings.findChildViewById(rootView, id);
      if (pivCode == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_find_back_password;
      TextView tvFindBackPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvFindBackPassword == null) {
        break missingId;
      }

      id = R.id.tv_password_lost_tips;
      TextView tvPasswordLostTips = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordLostTips == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The same root object is passed twice, filling both rootView and rootContainer.
      return new FragmentStudyModePasswordBinding(rootContainer, rootContainer, ivBack,
          layoutFindBackPassword, pivCode, tvDesc, tvFindBackPassword, tvPasswordLostTips, tvTitle);
    }
    // This is reached only through a break, with id left at the failed lookup. For example, it
    // holds tv_desc when that view is absent but the three earlier ones were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
