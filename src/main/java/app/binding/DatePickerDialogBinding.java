/*
 * Inflates the dialog_date_picker layout, whose root is a FrameLayout, and resolves a DatePicker
 * and an ImageView by id into public final fields. Both inflate overloads end in bind, which
 * returns a complete binding or throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.widget.datepicker.views.DatePicker;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DatePickerDialogBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Filled from R.id.dp rather than from an id matching the field name, so renaming that id in the
   * layout means editing bind.
   */
  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final ImageView ivClose;

  public DatePickerDialogBinding(@NonNull FrameLayout rootView,
      @NonNull DatePicker datePicker, @NonNull ImageView ivClose) {
    this.rootView = rootView;
    this.datePicker = datePicker;
    this.ivClose = ivClose;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatePickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; when attachToParent is true the root is added by hand, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_date_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatePickerDialogBinding bind(@NonNull View rootView) {
    // Look up each child view; on the first missing one, report its resource name.
    int id;
    missingId: {
      // id tracks the current lookup so the throw below can report which one was null.
      id = R.id.dp;
      DatePicker datePicker = (DatePicker) ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      return new DatePickerDialogBinding((FrameLayout) rootView, datePicker, ivClose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
