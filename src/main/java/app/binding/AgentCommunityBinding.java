/*
 * Wraps an inflated layout whose root is an AMWebview, so the root is the only view it holds.
 * inflate always inflates detached, adds the root to the parent itself when asked, and then lets
 * bind cast the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrator.qingyan.R;
import com.torrator.qingyan.core.webview.AMWebview;

import androidx.viewbinding.ViewBinding;

public final class AgentCommunityBinding implements ViewBinding {
    public final AMWebview rootView;

    public AgentCommunityBinding(AMWebview rootView) {
        this.rootView = rootView;
    }

    @Override
    public AMWebview getRoot() {
        return rootView;
    }

    public static AgentCommunityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AgentCommunityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // When attachToParent is true, parent must be non-null, because the root is added later
        // with parent.addView.
        View root = inflater.inflate(R.layout.activity_agent_community, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AgentCommunityBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new AgentCommunityBinding((AMWebview) rootView);
    }
}
