package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.camera.R;

/**
 * Binding for view_captured_list, a merge layout: its views are added straight to the parent
 * passed to inflate, which is also the root.
 */
public final class CapturedListBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View topView;

  private CapturedListBinding(@NonNull View rootView, @NonNull RecyclerView recyclerView,
      @NonNull View topView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.topView = topView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CapturedListBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_captured_list, parent);
    return bind(parent);
  }

  @NonNull
  public static CapturedListBinding bind(@NonNull View rootView) {
    int id = R.id.rcvList;
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
    if (recyclerView != null) {
      id = R.id.topView;
      View topView = ViewBindings.findChildViewById(rootView, id);
      if (topView != null) {
        return new CapturedListBinding(rootView, recyclerView, topView);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
