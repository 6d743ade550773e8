/*
 * Inflates the activity_search_history layout and resolves seventeen child views by id into public
 * final fields on a ConstraintLayout root, including a project TagGroup widget. Both inflate
 * overloads pass through bind, which checks the ids in a fixed order and either returns a binding
 * with every field set or throws a NullPointerException naming the first id it could not find.
 * Fields are set once in the constructor and not changed afterwards.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.widget.tag.TagGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * activity_search_history 布局的视图绑定
 */
public final class SearchHistoryBinding implements ViewBinding {
  /**
   * Root view; bind casts whatever view it receives to ConstraintLayout, so a different root
   * element fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Resolved from camelCase ids such as R.id.etInput, which match the field names one to one.
   */
  @NonNull
  public final EditText etInput;

  @NonNull
  public final FrameLayout flAbnormal;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ImageView ivSearchBg;

  /**
   * The four LinearLayout fields are resolved like the others; this class only exposes them and
   * does not change their visibility.
   */
  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final LinearLayout llError;

  @NonNull
  public final LinearLayout llLoading;

  @NonNull
  public final LinearLayout llSearchRecord;

  @NonNull
  public final RecyclerView rcvSearch;

  /**
   * Cast to the project TagGroup class, so the layout must declare that widget (or a subclass)
   * under tagGroup.
   */
  @NonNull
  public final TagGroup tagGroup;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvEmptyTips;

  @NonNull
  public final TextView tvErrorRetry;

  @NonNull
  public final TextView tvSearchHistory;

  /**
   * Assigns each argument to its field as given; nothing here checks for null, so only instances
   * made by bind are sure to be complete.
   */
  public SearchHistoryBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etInput,
      @NonNull FrameLayout flAbnormal, @NonNull ImageView ivClear, @NonNull ImageView ivDelete,
      @NonNull ImageView ivLoading, @NonNull ImageView ivSearch, @NonNull ImageView ivSearchBg,
      @NonNull LinearLayout llEmpty, @NonNull LinearLayout llError, @NonNull LinearLayout llLoading,
      @NonNull LinearLayout llSearchRecord, @NonNull RecyclerView rcvSearch,
      @NonNull TagGroup tagGroup, @NonNull TextView tvCancel, @NonNull TextView tvEmptyTips,
      @NonNull TextView tvErrorRetry, @NonNull TextView tvSearchHistory) {
    this.rootView = rootView;
    this.etInput = etInput;
    this.flAbnormal = flAbnormal;
    this.ivClear = ivClear;
    this.ivDelete = ivDelete;
    this.ivLoading = ivLoading;
    this.ivSearch = ivSearch;
    this.ivSearchBg = ivSearchBg;
    this.llEmpty = llEmpty;
    this.llError = llError;
    this.llLoading = llLoading;
    this.llSearchRecord = llSearchRecord;
    this.rcvSearch = rcvSearch;
    this.tagGroup = tagGroup;
    this.tvCancel = tvCancel;
    this.tvEmptyTips = tvEmptyTips;
    this.tvErrorRetry = tvErrorRetry;
    this.tvSearchHistory = tvSearchHistory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the inflated root gets no layout params from a container until it is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; when the caller asks to attach, addView below does it,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_search_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchHistoryBinding bind(@NonNull View rootView) {
    // Look up each child view; on the first missing one, report its resource name.
    int id;
    // The labeled block gives every failed lookup one exit: a break skips the return and lands on
    // the throw with id still set to the view that was null.
    missingId: {
      id = R.id.etInput;
      EditText etInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.flAbnormal;
      FrameLayout flAbnormal = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (flAbnormal == null) {
        break missingId;
      }

      id = R.id.ivClear;
      ImageView ivClear = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivLoading;
      ImageView ivLoading = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.ivSearch;
      ImageView ivSearch = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ivSearchBg;
      ImageView ivSearchBg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSearchBg == null) {
        break missingId;
      }

      id = R.id.llEmpty;
      LinearLayout llEmpty = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.llError;
      LinearLayout llError = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llError == null) {
        break missingId;
      }

      id = R.id.llLoading;
      LinearLayout llLoading = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llLoading == null) {
        break missingId;
      }

      id = R.id.llSearchRecord;
      LinearLayout llSearchRecord = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llSearchRecord == null) {
        break missingId;
      }

      id = R.id.rcvSearch;
      RecyclerView rcvSearch = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rcvSearch == null) {
        break missingId;
      }

      // Because lookups run in this order, a layout missing both tagGroup and tvCancel reports
      // only tagGroup.
      id = R.id.tagGroup;
      TagGroup tagGroup = (TagGroup) ViewBindings.findChildViewById(rootView, id);
      if (tagGroup == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvEmptyTips;
      TextView tvEmptyTips = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTips == null) {
        break missingId;
      }

      id = R.id.tvErrorRetry;
      TextView tvErrorRetry = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvErrorRetry == null) {
        break missingId;
      }

      id = R.id.tvSearchHistory;
      TextView tvSearchHistory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSearchHistory == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; arguments must follow the constructor's
      // parameter order, and the several TextView or ImageView parameters could be swapped without
      // a compile error.
      return new SearchHistoryBinding((ConstraintLayout) rootView, etInput, flAbnormal, ivClear,
          ivDelete, ivLoading, ivSearch, ivSearchBg, llEmpty, llError, llLoading, llSearchRecord,
          rcvSearch, tagGroup, tvCancel, tvEmptyTips, tvErrorRetry, tvSearchHistory);
    }
    // getResourceName yields the full package:id/name form of the missing id for the message; an
    // id unknown to the resources raises Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
