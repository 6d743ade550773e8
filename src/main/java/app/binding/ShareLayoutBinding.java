/*
 * Binds the share panel's views: a share-name text, an all-share icon and six share-target rows.
 * Unlike the other bindings, inflate adds the layout straight into the given parent and binds that
 * parent, so getRoot returns the parent rather than a view created here. bind checks eight
 * children by id in a fixed order and throws a NullPointerException naming the first one it cannot
 * find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrator.qingyan.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ShareLayoutBinding implements ViewBinding {

    /**
     * This is typed as a plain View because it is whatever view bind was given. After inflate, it
     * is the parent ViewGroup.
     */
    public final View rootView;

    public final TextView agentShareName;
    public final ImageView shareAllIcon;
    public final LinearLayout shareAllLayout;
    public final LinearLayout shareContentLayout;
    public final LinearLayout shareImageLayout;
    public final LinearLayout shareLinkLayout;
    public final LinearLayout shareMomentLayout;
    public final LinearLayout shareWechatLayout;

    /**
     * agentShareName is taken last, matching its lookup position in bind, although it is the first
     * field declared. Six arguments are LinearLayouts, so a swapped pair would still compile and
     * bind the wrong rows.
     */
    public ShareLayoutBinding(
            View rootView,
            ImageView shareAllIcon,
            LinearLayout shareAllLayout,
            LinearLayout shareContentLayout,
            LinearLayout shareImageLayout,
            LinearLayout shareLinkLayout,
            LinearLayout shareMomentLayout,
            LinearLayout shareWechatLayout,
            TextView agentShareName
    ) {
        this.rootView = rootView;
        this.shareAllIcon = shareAllIcon;
        this.shareAllLayout = shareAllLayout;
        this.shareContentLayout = shareContentLayout;
        this.shareImageLayout = shareImageLayout;
        this.shareLinkLayout = shareLinkLayout;
        this.shareMomentLayout = shareMomentLayout;
        this.shareWechatLayout = shareWechatLayout;
        this.agentShareName = agentShareName;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    /**
     * parent is required because the two-argument inflate attaches the inflated views to parent
     * and bind then searches parent, so there is no detached form.
     */
    public static ShareLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) throw new NullPointerException("parent");
        inflater.inflate(R.layout.view_share_layout, parent);
        // The lookups search all of parent's children, not only the views just inflated, so an
        // earlier child that carries one of these ids can be returned instead.
        return bind(parent);
    }

    /**
     * Lookups run in this order, and a null from ViewBindings.findChildViewById counts as missing. Reordering them changes
     * which id the message names.
     */
    public static ShareLayoutBinding bind(View view) {
        // Each lookup breaks out with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.ivShareAll;
            ImageView shareAllIcon = ViewBindings.findChildViewById(view, id);
            if (shareAllIcon == null) {
                break missingId;
            }

            id = R.id.llShareAll;
            LinearLayout shareAllLayout = ViewBindings.findChildViewById(view, id);
            if (shareAllLayout == null) {
                break missingId;
            }

            id = R.id.llShareContent;
            LinearLayout shareContentLayout = ViewBindings.findChildViewById(view, id);
            if (shareContentLayout == null) {
                break missingId;
            }

            id = R.id.llShareImage;
            LinearLayout shareImageLayout = ViewBindings.findChildViewById(view, id);
            if (shareImageLayout == null) {
                break missingId;
            }

            id = R.id.llShareLink;
            LinearLayout shareLinkLayout = ViewBindings.findChildViewById(view, id);
            if (shareLinkLayout == null) {
                break missingId;
            }

            id = R.id.llShareMoment;
            LinearLayout shareMomentLayout = ViewBindings.findChildViewById(view, id);
            if (shareMomentLayout == null) {
                break missingId;
            }

            id = R.id.llShareWechat;
            LinearLayout shareWechatLayout = ViewBindings.findChildViewById(view, id);
            if (shareWechatLayout == null) {
                break missingId;
            }

            id = R.id.tv_agent_share_name;
            TextView agentShareName = ViewBindings.findChildViewById(view, id);
            if (agentShareName == null) {
                break missingId;
            }

            // view is stored as the root without a cast, so any View whose children include these
            // eight ids will bind.
            return new ShareLayoutBinding(view, shareAllIcon, shareAllLayout, shareContentLayout,
                    shareImageLayout, shareLinkLayout, shareMomentLayout, shareWechatLayout,
                    agentShareName);
        }
        // If, for example, llShareLink is missing, id is R.id.llShareLink, the message carries its
        // resource name, and the lookups after it are skipped.
        throw new NullPointerException("Missing required view with ID: "
                .concat(view.getResources().getResourceName(id)));
    }
}
