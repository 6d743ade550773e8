/*
 * Wraps the item_agent_task_tag layout, a single TextView with no children, so bind only checks
 * the view and casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.torrator.qingyan.R;

public final class ItemAgentTaskTagBinding implements ViewBinding {
    public final TextView rootView;

    public ItemAgentTaskTagBinding(TextView rootView) {
        this.rootView = rootView;
    }

    public static ItemAgentTaskTagBinding bind(View view) {
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        return new ItemAgentTaskTagBinding((TextView) view);
    }

    public static ItemAgentTaskTagBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflates detached and adds the view afterwards so that bind receives the TextView itself
        // rather than viewGroup; viewGroup must be non-null when attaching.
        View inflate = layoutInflater.inflate(R.layout.item_agent_task_tag, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public TextView getRoot() {
        return this.rootView;
    }
}
