/*
 * Inflates the activity_search layout and resolves six child views by id into public final fields
 * on a ConstraintLayout root. Both inflate overloads end in bind, which checks each id in turn and
 * throws a NullPointerException naming the first one missing instead of returning a partial
 * binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * activity_search 布局的视图绑定
 */
public final class SearchBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The layout ids here are snake_case, such as et_input, while the fields are camelCase, so each
   * field maps to the id spelled with underscores.
   */
  @NonNull
  public final EditText etInput;

  @NonNull
  public final ImageView ivInputClear;

  @NonNull
  public final ImageView ivSearchBg;

  @NonNull
  public final ImageView ivTemp;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvCancel;

  /**
   * Stores the views without null checks; only bind verifies that each one exists.
   */
  public SearchBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etInput,
      @NonNull ImageView ivInputClear, @NonNull ImageView ivSearchBg, @NonNull ImageView ivTemp,
      @NonNull RecyclerView rvList, @NonNull TextView tvCancel) {
    this.rootView = rootView;
    this.etInput = etInput;
    this.ivInputClear = ivInputClear;
    this.ivSearchBg = ivSearchBg;
    this.ivTemp = ivTemp;
    this.rvList = rvList;
    this.tvCancel = tvCancel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attach false so layout params come from parent if one is given; attaching is
    // done explicitly below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBinding bind(@NonNull View rootView) {
    // Look up each child view; on the first missing one, report its resource name.
    int id;
    // Each break jumps past the return to the throw, with id still holding the lookup that failed;
    // for example a layout without iv_temp ends here after the first three views were found.
    missingId: {
      id = R.id.et_input;
      EditText etInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.iv_input_clear;
      ImageView ivInputClear = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivInputClear == null) {
        break missingId;
      }

      id = R.id.iv_search_bg;
      ImageView ivSearchBg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSearchBg == null) {
        break missingId;
      }

      id = R.id.iv_temp;
      ImageView ivTemp = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivTemp == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a ConstraintLayout; otherwise a
      // ClassCastException is thrown instead of the missing-view error.
      return new SearchBinding((ConstraintLayout) rootView, etInput, ivInputClear, ivSearchBg,
          ivTemp, rvList, tvCancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
