/*
 * Wraps the item_agent_task_level2_tag layout, whose root is itself a TextView, so the binding
 * holds only that view and has no children to look up.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.torrator.qingyan.R;

public final class ItemAgentTaskLevel2TagBinding implements ViewBinding {
    public final TextView rootView;

    public ItemAgentTaskLevel2TagBinding(TextView rootView) {
        this.rootView = rootView;
    }

    public static ItemAgentTaskLevel2TagBinding bind(View view) {
        // A null view throws NullPointerException with the message rootView; a view that is not a
        // TextView fails the cast instead.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        return new ItemAgentTaskLevel2TagBinding((TextView) view);
    }

    public static ItemAgentTaskLevel2TagBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.item_agent_task_level2_tag, viewGroup, false);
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
