/*
 * Gives typed access to the dialog_llj_call_invite layout, whose FrameLayout root holds an avatar
 * image, connect and hang-up images, and title and description texts. Either inflate overload
 * creates the layout, attaches it if asked, and hands it to bind. bind finds the five children by
 * id in a fixed order and throws on the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.R;

public final class DialogLljCallInviteBinding implements ViewBinding {
    public final ImageView ivAvatar;
    public final ImageView ivConnect;
    public final ImageView ivHangUp;
    public final FrameLayout rootView;
    public final TextView tvDesc;
    public final TextView tvTitle;

    public DialogLljCallInviteBinding(FrameLayout rootView, ImageView ivAvatar, ImageView ivConnect, ImageView ivHangUp, TextView tvDesc, TextView tvTitle) {
        this.rootView = rootView;
        this.ivAvatar = ivAvatar;
        this.ivConnect = ivConnect;
        this.ivHangUp = ivHangUp;
        this.tvDesc = tvDesc;
        this.tvTitle = tvTitle;
    }

    /**
     * id always holds the id of the lookup that just ran, so when, say, tvDesc is absent the
     * NullPointerException message ends with the resource name of tvDesc.
     */
    public static DialogLljCallInviteBinding bind(View view) {
        int id = R.id.ivAvatar;
        ImageView ivAvatar = (ImageView) ViewBindings.findChildViewById(view, id);
        if (ivAvatar != null) {
            id = R.id.ivConnect;
            ImageView ivConnect = (ImageView) ViewBindings.findChildViewById(view, id);
            if (ivConnect != null) {
                id = R.id.ivHangUp;
                ImageView ivHangUp = (ImageView) ViewBindings.findChildViewById(view, id);
                if (ivHangUp != null) {
                    id = R.id.tvDesc;
                    TextView tvDesc = (TextView) ViewBindings.findChildViewById(view, id);
                    if (tvDesc != null) {
                        id = R.id.tvTitle;
                        TextView tvTitle = (TextView) ViewBindings.findChildViewById(view, id);
                        if (tvTitle != null) {
                            return new DialogLljCallInviteBinding((FrameLayout) view, ivAvatar, ivConnect, ivHangUp, tvDesc, tvTitle);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DialogLljCallInviteBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static DialogLljCallInviteBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attach set to false and calling addView afterwards lets the inflated view
        // take layout params from viewGroup while still returning that view, not the parent, to
        // bind; viewGroup must be non-null when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.dialog_llj_call_invite, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
