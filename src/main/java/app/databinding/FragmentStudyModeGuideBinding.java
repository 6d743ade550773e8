/*
 * Binds the study-mode guide fragment layout to typed fields. These cover its back button, status
 * image and text, three guide sections, title bar, several text views and two guidelines. inflate
 * inflates the layout detached, optionally adds it to the parent, and hands the root to bind. bind
 * looks up fourteen required children in declaration order and throws NullPointerException with
 * the first missing id's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.core.study.mode.R;

public final class FragmentStudyModeGuideBinding implements ViewBinding {
  /**
   * This is the ConstraintLayout root returned by getRoot; it is not one of the looked-up
   * children.
   */
  public final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivStudyModeStatus;

  @NonNull
  public final LinearLayout layoutGuide1;

  @NonNull
  public final LinearLayout layoutGuide2;

  @NonNull
  public final LinearLayout layoutGuide3;

  @NonNull
  public final RelativeLayout layoutTitle;

  @NonNull
  public final TextView tvAge;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final TextView tvKnowledge;

  @NonNull
  public final TextView tvLock;

  @NonNull
  public final TextView tvStudyModeStatus;

  @NonNull
  public final TextView tvSubmit;

  /**
   * bind passes only views it has already checked for null.
   */
  public FragmentStudyModeGuideBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight,
      @NonNull ImageView ivBack, @NonNull ImageView ivStudyModeStatus,
      @NonNull LinearLayout layoutGuide1, @NonNull LinearLayout layoutGuide2,
      @NonNull LinearLayout layoutGuide3, @NonNull RelativeLayout layoutTitle,
      @NonNull TextView tvAge, @NonNull TextView tvEdit, @NonNull TextView tvKnowledge,
      @NonNull TextView tvLock, @NonNull TextView tvStudyModeStatus, @NonNull TextView tvSubmit) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.ivBack = ivBack;
    this.ivStudyModeStatus = ivStudyModeStatus;
    this.layoutGuide1 = layoutGuide1;
    this.layoutGuide2 = layoutGuide2;
    this.layoutGuide3 = layoutGuide3;
    this.layoutTitle = layoutTitle;
    this.tvAge = tvAge;
    this.tvEdit = tvEdit;
    this.tvKnowledge = tvKnowledge;
    this.tvLock = tvLock;
    this.tvStudyModeStatus = tvStudyModeStatus;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument inflate exists here, so callers wanting no parent pass null and
   * false. Passing true with a null parent throws on addView.
   */
  @NonNull
  public static FragmentStudyModeGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterward means the returned root is always the
    // inflated view, never the parent.
    View root = inflater.inflate(R.layout.fragment_study_mode_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStudyModeGuideBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one leaves the block with its id.
    int id;
    missingId: {
      // Guidelines are required like every other child, so dropping one from the XML makes bind
      // throw even though a guideline draws nothing.
      id = R.id.guideline_left;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guideline_right;
      Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_study_mode_status;
      ImageView ivStudyModeStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivStudyModeStatus == null) {
        break missingId;
      }

      // The three guide sections are checked in order, so if several are missing the message names
      // the first of them.
      id = R.id.layout_guide1;
      LinearLayout layoutGuide1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuide1 == null) {
        break missingId;
      }

      id = R.id.layout_guide2;
      LinearLayout layoutGuide2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuide2 == null) {
        break missingId;
      }

      id = R.id.layout_guide3;
      LinearLayout layoutGuide3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutGuide3 == null) {
        break missingId;
      }

      id = R.id.layout_title;
      // Each lookup assigns into a typed local, so a view whose XML tag is another class fails
      // here with ClassCastException instead of reaching the null check.
      RelativeLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.tv_age;
      TextView tvAge = ViewBindings.findChildViewById(rootView, id);
      if (tvAge == null) {
        break missingId;
      }

      id = R.id.tv_edit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      id = R.id.tv_knowledge;
      TextView tvKnowledge = ViewBindings.findChildViewById(rootView, id);
      if (tvKnowledge == null) {
        break missingId;
      }

      id = R.id.tv_lock;
      TextView tvLock = ViewBindings.findChildViewById(rootView, id);
      if (tvLock == null) {
        break missingId;
      }

      id = R.id.tv_study_mode_status;
      TextView tvStudyModeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStudyModeStatus == null) {
        break missingId;
      }

      // tv_submit is the last required child. If only it is missing, all thirteen earlier lookups
      // succeed and the message names it.
      id = R.id.tv_submit;
      TextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout, and it runs only
      // after every child was found.
      return new FragmentStudyModeGuideBinding((ConstraintLayout) rootView, guidelineLeft,
          guidelineRight, ivBack, ivStudyModeStatus, layoutGuide1, layoutGuide2, layoutGuide3,
          layoutTitle, tvAge, tvEdit, tvKnowledge, tvLock, tvStudyModeStatus, tvSubmit);
    }
    // This is reached only through a break, with id still holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
