/*
 * Gives typed access to the fragment_infoselect_layout views inside a LinearLayout root: a close
 * icon, a MaxHeightRecyclerView list, and title and submit texts. The inflate overloads create the
 * layout detached, attach it only if asked, and pass it to bind. bind resolves the children by id
 * in order and throws, naming the first one that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.R;
import com.torrator.qingyan.view.MaxHeightRecyclerView;

public final class FragmentInfoselectLayoutBinding implements ViewBinding {
    public final ImageView ivClose;
    /**
     * Refers to the same LinearLayout as rootView, because bind passes the root view for both.
     */
    public final LinearLayout rootLayout;
    public final MaxHeightRecyclerView rvNewData;
    public final LinearLayout rootView;
    public final TextView tvInfoSubmit;
    public final TextView tvInfoTitle;

    public FragmentInfoselectLayoutBinding(LinearLayout rootView, ImageView ivClose, LinearLayout rootLayout, MaxHeightRecyclerView rvNewData, TextView tvInfoSubmit, TextView tvInfoTitle) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.rootLayout = rootLayout;
        this.rvNewData = rvNewData;
        this.tvInfoSubmit = tvInfoSubmit;
        this.tvInfoTitle = tvInfoTitle;
    }

    public static FragmentInfoselectLayoutBinding bind(View view) {
        int id = R.id.iv_close;
        ImageView ivClose = (ImageView) ViewBindings.findChildViewById(view, id);
        if (ivClose != null) {
            // The root is cast once iv_close is found and used for both rootView and rootLayout,
            // with no id lookup of its own; a missing iv_close is therefore reported before a root
            // of the wrong type would raise ClassCastException.
            LinearLayout linearLayout = (LinearLayout) view;
            id = R.id.rv_new_data;
            MaxHeightRecyclerView rvNewData = (MaxHeightRecyclerView) ViewBindings.findChildViewById(view, id);
            if (rvNewData != null) {
                id = R.id.tv_info_submit;
                TextView tvInfoSubmit = (TextView) ViewBindings.findChildViewById(view, id);
                if (tvInfoSubmit != null) {
                    id = R.id.tv_info_title;
                    TextView tvInfoTitle = (TextView) ViewBindings.findChildViewById(view, id);
                    if (tvInfoTitle != null) {
                        return new FragmentInfoselectLayoutBinding(linearLayout, ivClose, linearLayout, rvNewData, tvInfoSubmit, tvInfoTitle);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static FragmentInfoselectLayoutBinding inflate(LayoutInflater layoutInflater) {
        // Uses no parent, so the inflated root gets no layout params from one and is not attached
        // anywhere.
        return inflate(layoutInflater, null, false);
    }

    public static FragmentInfoselectLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.fragment_infoselect_layout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
