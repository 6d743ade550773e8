/*
 * Binds the activity_memory_manager layout. inflate builds the tree and passes its root to bind,
 * which looks up twelve required children by id, casts each to its field type and hands them, with
 * the root, to the constructor. The resulting object exposes the views as final fields, and
 * getRoot returns the top ConstraintLayout. bind throws NullPointerException naming the first id
 * it cannot find, so it never returns a partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.torrator.qingyan.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MemoryManagerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDescribes;

  @NonNull
  public final ImageView ivMemberSearch;

  @NonNull
  public final ImageView ivMemorySaveState;

  @NonNull
  public final LinearLayout llBottomBtn;

  @NonNull
  public final LinearLayout llContext;

  @NonNull
  public final RecyclerView rvMemoryList;

  /**
   * This is the androidx.appcompat Toolbar, not the platform class. bind casts to this type, so a
   * platform Toolbar under the same id would fail with ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvMemoryAdd;

  @NonNull
  public final TextView tvMemoryClear;

  @NonNull
  public final TextView tvTitle;

  public MemoryManagerBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ImageView ivBack, @NonNull ImageView ivDescribes, @NonNull ImageView ivMemberSearch,
      @NonNull ImageView ivMemorySaveState, @NonNull LinearLayout llBottomBtn,
      @NonNull LinearLayout llContext, @NonNull RecyclerView rvMemoryList,
      @NonNull Toolbar toolbar, @NonNull TextView tvMemoryAdd, @NonNull TextView tvMemoryClear,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.ivBack = ivBack;
    this.ivDescribes = ivDescribes;
    this.ivMemberSearch = ivMemberSearch;
    this.ivMemorySaveState = ivMemorySaveState;
    this.llBottomBtn = llBottomBtn;
    this.llContext = llContext;
    this.rvMemoryList = rvMemoryList;
    this.toolbar = toolbar;
    this.tvMemoryAdd = tvMemoryAdd;
    this.tvMemoryClear = tvMemoryClear;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemoryManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemoryManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attachToParent is true, the root is added by the
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_memory_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemoryManagerBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported by name.
    int id;
    // Lookups run in field order and stop at the first missing view. The ids use snake case, such
    // as iv_back for ivBack, so the error names the id and not the field.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_describes;
      ImageView ivDescribes = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDescribes == null) {
        break missingId;
      }

      id = R.id.iv_member_search;
      ImageView ivMemberSearch = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMemberSearch == null) {
        break missingId;
      }

      id = R.id.iv_memory_save_state;
      ImageView ivMemorySaveState = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMemorySaveState == null) {
        break missingId;
      }

      id = R.id.ll_bottom_btn;
      LinearLayout llBottomBtn = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llBottomBtn == null) {
        break missingId;
      }

      id = R.id.ll_context;
      LinearLayout llContext = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llContext == null) {
        break missingId;
      }

      id = R.id.rv_memory_list;
      // Only cast here; this class sets no adapter or layout manager, so the caller must supply
      // both.
      RecyclerView rvMemoryList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvMemoryList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_memory_add;
      TextView tvMemoryAdd = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMemoryAdd == null) {
        break missingId;
      }

      id = R.id.tv_memory_clear;
      TextView tvMemoryClear = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMemoryClear == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Only reached after all twelve lookups pass. Casting the root throws ClassCastException if
      // the layout's top view is not a ConstraintLayout.
      return new MemoryManagerBinding((ConstraintLayout) rootView, appBar, ivBack, ivDescribes,
          ivMemberSearch, ivMemorySaveState, llBottomBtn, llContext, rvMemoryList, toolbar,
          tvMemoryAdd, tvMemoryClear, tvTitle);
    }
    // Example: if tv_memory_clear is absent, the eleven earlier lookups pass, id still holds
    // R.id.tv_memory_clear, and the message ends with id/tv_memory_clear.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
