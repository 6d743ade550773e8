/*
 * Inflates the dialog_agent_community_input layout and resolves two child views by id, a
 * FileOperateLayout and an AgentCommunityInputView, into public final fields next to the
 * LinearLayout root. Both inflate overloads end in bind, which either returns a binding with every
 * field set or throws a NullPointerException naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrator.qingyan.R;
import com.torrator.qingyan.home.component.FileOperateLayout;
import com.torrator.qingyan.view.input.AgentCommunityInputView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AgentCommunityInputBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FileOperateLayout fileOptView;

  @NonNull
  public final AgentCommunityInputView inputView;

  /**
   * Stores the views as given without checking them; only a binding built by bind is sure to have
   * no null fields.
   */
  public AgentCommunityInputBinding(@NonNull LinearLayout rootView,
      @NonNull FileOperateLayout fileOptView, @NonNull AgentCommunityInputView inputView) {
    this.rootView = rootView;
    this.fileOptView = fileOptView;
    this.inputView = inputView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AgentCommunityInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AgentCommunityInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false but with a parent lets the root take layout params from parent;
    // the explicit addView then does the attaching, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_agent_community_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgentCommunityInputBinding bind(@NonNull View rootView) {
    // Look up each child view; on the first missing one, report its resource name.
    int id;
    // id is reassigned before each lookup, so after a break it still names the view that came back
    // null.
    missingId: {
      id = R.id.fileOptView;
      FileOperateLayout fileOptView = (FileOperateLayout) ViewBindings.findChildViewById(rootView, id);
      if (fileOptView == null) {
        break missingId;
      }

      id = R.id.inputView;
      AgentCommunityInputView inputView = (AgentCommunityInputView) ViewBindings.findChildViewById(rootView, id);
      if (inputView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new AgentCommunityInputBinding((LinearLayout) rootView, fileOptView, inputView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
