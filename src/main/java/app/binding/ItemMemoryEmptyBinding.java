/*
 * Gives typed access to the item_memory_empty layout, a LinearLayout holding an image and a text
 * found by the ids iv_empty and tv_empty. The inflate overloads create the layout, attach it only
 * on request, and pass it to bind.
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

public final class ItemMemoryEmptyBinding implements ViewBinding {
    public final ImageView ivEmpty;
    public final LinearLayout rootView;
    public final TextView tvEmpty;

    public ItemMemoryEmptyBinding(LinearLayout rootView, ImageView ivEmpty, TextView tvEmpty) {
        this.rootView = rootView;
        this.ivEmpty = ivEmpty;
        this.tvEmpty = tvEmpty;
    }

    /**
     * Looks up iv_empty first and tv_empty second. If iv_empty is missing, the exception names
     * iv_empty and tv_empty is never searched; if only tv_empty is missing, the message names
     * tv_empty.
     */
    public static ItemMemoryEmptyBinding bind(View view) {
        int id = R.id.iv_empty;
        ImageView ivEmpty = (ImageView) ViewBindings.findChildViewById(view, id);
        if (ivEmpty != null) {
            id = R.id.tv_empty;
            TextView tvEmpty = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvEmpty != null) {
                return new ItemMemoryEmptyBinding((LinearLayout) view, ivEmpty, tvEmpty);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ItemMemoryEmptyBinding inflate(LayoutInflater layoutInflater) {
        // Passes no parent and no attach, so the caller must add the returned root to a parent
        // itself.
        return inflate(layoutInflater, null, false);
    }

    public static ItemMemoryEmptyBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.item_memory_empty, viewGroup, false);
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
