/*
 * Binds the activity_modify_info_llj layout, whose top view is a FrameLayout. inflate builds the
 * tree and passes its root to bind, which looks up twenty-one required children by id, casts each
 * one and constructs the binding. rootContainer is not looked up: it is the root itself, so
 * rootView and rootContainer are one object. bind throws NullPointerException naming the first
 * missing id rather than returning a partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torrator.qingyan.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ModifyInfoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView boyIv;

  @NonNull
  public final TextView boyText;

  /**
   * A ConstraintLayout found by id below the FrameLayout root like the other children; it is not
   * the view that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout clRoot;

  /**
   * Bound as EditText, so the view with id etInput must be an EditText or a subclass of it, or the
   * cast in bind fails.
   */
  @NonNull
  public final EditText etInput;

  @NonNull
  public final ImageView girlIv;

  @NonNull
  public final TextView girlText;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final ImageView ivInputEndIcon;

  @NonNull
  public final ImageView ivLoading;

  /**
   * Set to the root view rather than a child, so it is the same object as rootView.
   */
  @NonNull
  public final FrameLayout rootContainer;

  @NonNull
  public final ImageView secrecyIv;

  @NonNull
  public final TextView secrecyText;

  @NonNull
  public final TextView tvFinish;

  @NonNull
  public final TextView tvTips;

  /**
   * This and the other View-typed fields after it get no cast in bind, so any view class under the
   * matching id fits.
   */
  @NonNull
  public final View viewBlurBg;

  @NonNull
  public final View viewBoyBg;

  @NonNull
  public final View viewGirlBg;

  @NonNull
  public final View viewInputBg;

  @NonNull
  public final View viewMask;

  @NonNull
  public final View viewSecrecyBg;

  @NonNull
  public final View viewTop;

  /**
   * rootView and rootContainer arrive as separate arguments, but bind passes the same FrameLayout
   * for both.
   */
  public ModifyInfoBinding(@NonNull FrameLayout rootView, @NonNull ImageView boyIv,
      @NonNull TextView boyText, @NonNull ConstraintLayout clRoot, @NonNull EditText etInput,
      @NonNull ImageView girlIv, @NonNull TextView girlText, @NonNull ImageView ivBack,
      @NonNull ImageView ivBg, @NonNull ImageView ivInputEndIcon, @NonNull ImageView ivLoading,
      @NonNull FrameLayout rootContainer, @NonNull ImageView secrecyIv,
      @NonNull TextView secrecyText, @NonNull TextView tvFinish, @NonNull TextView tvTips,
      @NonNull View viewBlurBg, @NonNull View viewBoyBg, @NonNull View viewGirlBg,
      @NonNull View viewInputBg, @NonNull View viewMask, @NonNull View viewSecrecyBg,
      @NonNull View viewTop) {
    this.rootView = rootView;
    this.boyIv = boyIv;
    this.boyText = boyText;
    this.clRoot = clRoot;
    this.etInput = etInput;
    this.girlIv = girlIv;
    this.girlText = girlText;
    this.ivBack = ivBack;
    this.ivBg = ivBg;
    this.ivInputEndIcon = ivInputEndIcon;
    this.ivLoading = ivLoading;
    this.rootContainer = rootContainer;
    this.secrecyIv = secrecyIv;
    this.secrecyText = secrecyText;
    this.tvFinish = tvFinish;
    this.tvTips = tvTips;
    this.viewBlurBg = viewBlurBg;
    this.viewBoyBg = viewBoyBg;
    this.viewGirlBg = viewGirlBg;
    this.viewInputBg = viewInputBg;
    this.viewMask = viewMask;
    this.viewSecrecyBg = viewSecrecyBg;
    this.viewTop = viewTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModifyInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModifyInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached. The addView below attaches it only when asked, and
    // then it needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_modify_info_llj, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a missing child throws while the root is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static ModifyInfoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labelled block to the throw below, skipping the
    // constructor, with id still set to the id that failed.
    missingId: {
      id = R.id.boyIv;
      ImageView boyIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (boyIv == null) {
        break missingId;
      }

      id = R.id.boyText;
      TextView boyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (boyText == null) {
        break missingId;
      }

      id = R.id.clRoot;
      ConstraintLayout clRoot = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clRoot == null) {
        break missingId;
      }

      id = R.id.etInput;
      EditText etInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.girlIv;
      ImageView girlIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (girlIv == null) {
        break missingId;
      }

      id = R.id.girlText;
      TextView girlText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (girlText == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivBg;
      ImageView ivBg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.ivInputEndIcon;
      ImageView ivInputEndIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivInputEndIcon == null) {
        break missingId;
      }

      id = R.id.ivLoading;
      ImageView ivLoading = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      // rootContainer is the root itself, taken without a lookup. Because this cast follows the
      // first ten lookups, a root that is not a FrameLayout throws ClassCastException here only if
      // those ten views were all found.
      FrameLayout rootContainer = (FrameLayout) rootView;

      id = R.id.secrecyIv;
      ImageView secrecyIv = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (secrecyIv == null) {
        break missingId;
      }

      id = R.id.secrecyText;
      TextView secrecyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secrecyText == null) {
        break missingId;
      }

      id = R.id.tvFinish;
      TextView tvFinish = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFinish == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.viewBlurBg;
      View viewBlurBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBlurBg == null) {
        break missingId;
      }

      id = R.id.viewBoyBg;
      View viewBoyBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBoyBg == null) {
        break missingId;
      }

      id = R.id.viewGirlBg;
      View viewGirlBg = ViewBindings.findChildViewById(rootView, id);
      if (viewGirlBg == null) {
        break missingId;
      }

      id = R.id.viewInputBg;
      View viewInputBg = ViewBindings.findChildViewById(rootView, id);
      if (viewInputBg == null) {
        break missingId;
      }

      id = R.id.viewMask;
      View viewMask = ViewBindings.findChildViewById(rootView, id);
      if (viewMask == null) {
        break missingId;
      }

      id = R.id.viewSecrecyBg;
      View viewSecrecyBg = ViewBindings.findChildViewById(rootView, id);
      if (viewSecrecyBg == null) {
        break missingId;
      }

      id = R.id.viewTop;
      View viewTop = ViewBindings.findChildViewById(rootView, id);
      if (viewTop == null) {
        break missingId;
      }

      // The root has already passed the cast for rootContainer, so this second cast always
      // succeeds when reached.
      return new ModifyInfoBinding((FrameLayout) rootView, boyIv, boyText, clRoot, etInput, girlIv,
          girlText, ivBack, ivBg, ivInputEndIcon, ivLoading, rootContainer, secrecyIv, secrecyText,
          tvFinish, tvTips, viewBlurBg, viewBoyBg, viewGirlBg, viewInputBg, viewMask, viewSecrecyBg,
          viewTop);
    }
    // Example: if viewMask is missing, id still holds R.id.viewMask and the message ends with
    // id/viewMask; the ids in this layout match the field names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
