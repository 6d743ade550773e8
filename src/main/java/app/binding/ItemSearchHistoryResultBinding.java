/*
 * Gives typed access to the item_search_history_result layout, a ConstraintLayout with an avatar
 * image, an unread marker view, and title, content, relative-tips and time texts. The field names
 * differ from the layout ids; for example, avatar comes from ivAvatar and unreadDot from
 * iv_unread, so anyone changing the layout must map ids to fields through bind. The only inflate
 * overload inflates detached, attaches on request, and binds the inflated root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrator.qingyan.R;

public final class ItemSearchHistoryResultBinding implements ViewBinding {
    public final ImageView avatar;
    public final TextView contentText;
    public final ConstraintLayout rootView;
    public final TextView relativeTipsText;
    public final TextView timeText;
    public final TextView titleText;
    /**
     * Held as a plain View, so bind accepts any view type carrying the iv_unread id.
     */
    public final View unreadDot;

    public ItemSearchHistoryResultBinding(ConstraintLayout rootView, ImageView avatar, View unreadDot, TextView contentText, TextView relativeTipsText, TextView timeText, TextView titleText) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.unreadDot = unreadDot;
        this.contentText = contentText;
        this.relativeTipsText = relativeTipsText;
        this.timeText = timeText;
        this.titleText = titleText;
    }

    /**
     * Six lookups run in the same order as the constructor's parameters after rootView. The first
     * null stops the chain and the message names that id; for example, it names tvRelativeTips
     * when only the tips text is absent.
     */
    public static ItemSearchHistoryResultBinding bind(View view) {
        int id = R.id.ivAvatar;
        ImageView avatar = (ImageView) ViewBindings.findChildViewById(view, id);
        if (avatar != null) {
            id = R.id.iv_unread;
            View unreadDot = ViewBindings.findChildViewById(view, id);
            if (unreadDot != null) {
                id = R.id.tvContent;
                TextView contentText = (TextView) ViewBindings.findChildViewById(view, id);
                if (contentText != null) {
                    id = R.id.tvRelativeTips;
                    TextView relativeTipsText = (TextView) ViewBindings.findChildViewById(view, id);
                    if (relativeTipsText != null) {
                        id = R.id.tvTime;
                        TextView timeText = (TextView) ViewBindings.findChildViewById(view, id);
                        if (timeText != null) {
                            id = R.id.tvTitle;
                            TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
                            if (titleText != null) {
                                // The root must be a ConstraintLayout; the cast runs only after
                                // all six children were found.
                                return new ItemSearchHistoryResultBinding((ConstraintLayout) view, avatar, unreadDot, contentText, relativeTipsText, timeText, titleText);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ItemSearchHistoryResultBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.item_search_history_result, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
