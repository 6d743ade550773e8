/*
 * Inflates the dialog_create_agent_task_new layout and resolves thirty-seven child views by id
 * into public final fields next to the LinearLayout root. Callers either use one of the two
 * inflate overloads, both of which end in bind, or call bind directly on a root they already have.
 * bind looks the ids up in a fixed order and either returns a binding with every field set or
 * throws a NullPointerException carrying the resource name of the first id that was not found, so
 * no partly filled binding comes out of it. Fields are assigned once in the constructor and not
 * changed afterwards.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.widget.textview.ScrollableEditText;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CreateAgentTaskBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the view it is given to LinearLayout, so a layout with
   * another root type fails with a ClassCastException, but only after every child lookup has
   * succeeded.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Each field below is filled in bind from the R.id entry of the same name, cast to the declared
   * type.
   */
  @NonNull
  public final ConstraintLayout bottomArea;

  @NonNull
  public final EditText etEmailInput;

  @NonNull
  public final ScrollableEditText etInput;

  /**
   * A Guideline is looked up like any other child, so it must stay in the layout under this id or
   * bind throws.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivSelectDate;

  @NonNull
  public final ImageView ivSelectFrequency;

  @NonNull
  public final ImageView ivSelectTime;

  @NonNull
  public final ImageView ivSendEmailSwitch;

  /**
   * The three RecyclerView fields are only located here; this class sets no adapter or layout
   * manager on them.
   */
  @NonNull
  public final RecyclerView modeList;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView secondTagList;

  @NonNull
  public final RecyclerView tagList;

  /**
   * Declared as plain View, so bind accepts any view type found under this id.
   */
  @NonNull
  public final View topArea;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvEmailStar;

  @NonNull
  public final TextView tvEmailTips;

  @NonNull
  public final TextView tvRepeat;

  @NonNull
  public final TextView tvRunMode;

  @NonNull
  public final TextView tvRunTime;

  @NonNull
  public final TextView tvRunTips;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvSelectDate;

  @NonNull
  public final TextView tvSelectFrequency;

  @NonNull
  public final TextView tvSelectTime;

  @NonNull
  public final TextView tvSendEmailSwitch;

  @NonNull
  public final TextView tvSendEmailTitle;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTitle;

  /**
   * The view* fields are typed as plain View, so the layout can change their element type without
   * any change to this class.
   */
  @NonNull
  public final View viewEmailDisable;

  @NonNull
  public final View viewEmailInput;

  @NonNull
  public final View viewInput;

  @NonNull
  public final View viewSelectDate;

  @NonNull
  public final View viewSelectFrequency;

  @NonNull
  public final View viewSelectTime;

  @NonNull
  public final View viewShadow;

  public CreateAgentTaskBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout bottomArea, @NonNull EditText etEmailInput,
      @NonNull ScrollableEditText etInput, @NonNull Guideline guideline,
      @NonNull ImageView ivClose, @NonNull ImageView ivSelectDate,
      @NonNull ImageView ivSelectFrequency, @NonNull ImageView ivSelectTime,
      @NonNull ImageView ivSendEmailSwitch, @NonNull RecyclerView modeList,
      @NonNull NestedScrollView scrollView, @NonNull RecyclerView secondTagList,
      @NonNull RecyclerView tagList, @NonNull View topArea, @NonNull TextView tvConfirm,
      @NonNull TextView tvDelete, @NonNull TextView tvEmailStar, @NonNull TextView tvEmailTips,
      @NonNull TextView tvRepeat, @NonNull TextView tvRunMode, @NonNull TextView tvRunTime,
      @NonNull TextView tvRunTips, @NonNull TextView tvSave, @NonNull TextView tvSelectDate,
      @NonNull TextView tvSelectFrequency, @NonNull TextView tvSelectTime,
      @NonNull TextView tvSendEmailSwitch, @NonNull TextView tvSendEmailTitle,
      @NonNull TextView tvTips, @NonNull TextView tvTitle, @NonNull View viewEmailDisable,
      @NonNull View viewEmailInput, @NonNull View viewInput, @NonNull View viewSelectDate,
      @NonNull View viewSelectFrequency, @NonNull View viewSelectTime, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.bottomArea = bottomArea;
    this.etEmailInput = etEmailInput;
    this.etInput = etInput;
    this.guideline = guideline;
    this.ivClose = ivClose;
    this.ivSelectDate = ivSelectDate;
    this.ivSelectFrequency = ivSelectFrequency;
    this.ivSelectTime = ivSelectTime;
    this.ivSendEmailSwitch = ivSendEmailSwitch;
    this.modeList = modeList;
    this.scrollView = scrollView;
    this.secondTagList = secondTagList;
    this.tagList = tagList;
    this.topArea = topArea;
    this.tvConfirm = tvConfirm;
    this.tvDelete = tvDelete;
    this.tvEmailStar = tvEmailStar;
    this.tvEmailTips = tvEmailTips;
    this.tvRepeat = tvRepeat;
    this.tvRunMode = tvRunMode;
    this.tvRunTime = tvRunTime;
    this.tvRunTips = tvRunTips;
    this.tvSave = tvSave;
    this.tvSelectDate = tvSelectDate;
    this.tvSelectFrequency = tvSelectFrequency;
    this.tvSelectTime = tvSelectTime;
    this.tvSendEmailSwitch = tvSendEmailSwitch;
    this.tvSendEmailTitle = tvSendEmailTitle;
    this.tvTips = tvTips;
    this.tvTitle = tvTitle;
    this.viewEmailDisable = viewEmailDisable;
    this.viewEmailInput = viewEmailInput;
    this.viewInput = viewInput;
    this.viewSelectDate = viewSelectDate;
    this.viewSelectFrequency = viewSelectFrequency;
    this.viewSelectTime = viewSelectTime;
    this.viewShadow = viewShadow;
  }

  /**
   * Satisfies ViewBinding by handing back the same root stored at construction.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateAgentTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateAgentTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params from parent without
    // adding the view; the addView below does the attaching when asked.
    View root = inflater.inflate(R.layout.dialog_create_agent_task_new, parent, false);
    // attachToParent true with a null parent fails with a NullPointerException on the next line,
    // so true must be paired with a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a root from inflate or on one inflated elsewhere, as long as it carries all the
   * required ids.
   */
  @NonNull
  public static CreateAgentTaskBinding bind(@NonNull View rootView) {
    // Look up each child view; on the first missing one, report its resource name.
    int id;
    // The labeled block acts as a single exit for failures: any null lookup breaks out to the
    // throw below, skipping the return.
    missingId: {
      // id is written before each lookup so that, on a break, it still holds the id that just came
      // back null.
      id = R.id.bottomArea;
      ConstraintLayout bottomArea = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomArea == null) {
        break missingId;
      }

      id = R.id.etEmailInput;
      EditText etEmailInput = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etEmailInput == null) {
        break missingId;
      }

      id = R.id.etInput;
      // Cast to the project ScrollableEditText class, so the layout must use that class (or a
      // subclass) under etInput.
      ScrollableEditText etInput = (ScrollableEditText) ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivSelectDate;
      ImageView ivSelectDate = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSelectDate == null) {
        break missingId;
      }

      id = R.id.ivSelectFrequency;
      ImageView ivSelectFrequency = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSelectFrequency == null) {
        break missingId;
      }

      id = R.id.ivSelectTime;
      ImageView ivSelectTime = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSelectTime == null) {
        break missingId;
      }

      id = R.id.ivSendEmailSwitch;
      ImageView ivSendEmailSwitch = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSendEmailSwitch == null) {
        break missingId;
      }

      id = R.id.modeList;
      RecyclerView modeList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (modeList == null) {
        break missingId;
      }

      // Lookups run in the order written here, so when several views are missing the message names
      // only the earliest one in this sequence.
      id = R.id.scrollView;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.secondTagList;
      RecyclerView secondTagList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (secondTagList == null) {
        break missingId;
      }

      id = R.id.tagList;
      RecyclerView tagList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (tagList == null) {
        break missingId;
      }

      // No cast on this lookup, so any view type found under topArea is accepted.
      id = R.id.topArea;
      View topArea = ViewBindings.findChildViewById(rootView, id);
      if (topArea == null) {
        break missingId;
      }

      id = R.id.tvConfirm;
      TextView tvConfirm = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      TextView tvDelete = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tvEmailStar;
      TextView tvEmailStar = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEmailStar == null) {
        break missingId;
      }

      id = R.id.tvEmailTips;
      TextView tvEmailTips = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvEmailTips == null) {
        break missingId;
      }

      id = R.id.tvRepeat;
      TextView tvRepeat = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRepeat == null) {
        break missingId;
      }

      id = R.id.tvRunMode;
      TextView tvRunMode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRunMode == null) {
        break missingId;
      }

      id = R.id.tvRunTime;
      TextView tvRunTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRunTime == null) {
        break missingId;
      }

      id = R.id.tvRunTips;
      TextView tvRunTips = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRunTips == null) {
        break missingId;
      }

      id = R.id.tvSave;
      TextView tvSave = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.tvSelectDate;
      TextView tvSelectDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSelectDate == null) {
        break missingId;
      }

      id = R.id.tvSelectFrequency;
      TextView tvSelectFrequency = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSelectFrequency == null) {
        break missingId;
      }

      id = R.id.tvSelectTime;
      TextView tvSelectTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSelectTime == null) {
        break missingId;
      }

      id = R.id.tvSendEmailSwitch;
      TextView tvSendEmailSwitch = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSendEmailSwitch == null) {
        break missingId;
      }

      id = R.id.tvSendEmailTitle;
      TextView tvSendEmailTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSendEmailTitle == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The last seven lookups, viewEmailDisable through viewShadow, are uncast View lookups like
      // topArea.
      id = R.id.viewEmailDisable;
      View viewEmailDisable = ViewBindings.findChildViewById(rootView, id);
      if (viewEmailDisable == null) {
        break missingId;
      }

      id = R.id.viewEmailInput;
      View viewEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (viewEmailInput == null) {
        break missingId;
      }

      id = R.id.viewInput;
      View viewInput = ViewBindings.findChildViewById(rootView, id);
      if (viewInput == null) {
        break missingId;
      }

      id = R.id.viewSelectDate;
      View viewSelectDate = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectDate == null) {
        break missingId;
      }

      id = R.id.viewSelectFrequency;
      View viewSelectFrequency = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectFrequency == null) {
        break missingId;
      }

      id = R.id.viewSelectTime;
      View viewSelectTime = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectTime == null) {
        break missingId;
      }

      id = R.id.viewShadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only when all thirty-seven lookups returned a view; arguments must follow the
      // constructor's parameter order, and since the compiler only checks types, two swapped
      // TextViews or ImageViews would go unnoticed.
      return new CreateAgentTaskBinding((LinearLayout) rootView, bottomArea, etEmailInput, etInput,
          guideline, ivClose, ivSelectDate, ivSelectFrequency, ivSelectTime, ivSendEmailSwitch,
          modeList, scrollView, secondTagList, tagList, topArea, tvConfirm, tvDelete, tvEmailStar,
          tvEmailTips, tvRepeat, tvRunMode, tvRunTime, tvRunTips, tvSave, tvSelectDate,
          tvSelectFrequency, tvSelectTime, tvSendEmailSwitch, tvSendEmailTitle, tvTips, tvTitle,
          viewEmailDisable, viewEmailInput, viewInput, viewSelectDate, viewSelectFrequency,
          viewSelectTime, viewShadow);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message; it
    // throws Resources.NotFoundException if the id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller sees a NullPointerException whose message names the missing view, for example
    // ending in id/tvSave if only that view were absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
