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

/**
 * Field names differ from the layout ids: avatar comes from ivAvatar, unreadDot from iv_unread,
 * and contentText, relativeTipsText, timeText and titleText from tvContent, tvRelativeTips, tvTime
 * and tvTitle.
 */
public final class ItemSearchHistoryResultBinding implements ViewBinding {
    public final ImageView avatar;
    public final TextView contentText;
    public final ConstraintLayout rootView;
    public final TextView relativeTipsText;
    public final TextView timeText;
    public final TextView titleText;
    public final View unreadDot;

    /**
     * unreadDot comes second, ahead of the four TextViews in content, tips, time, title order. Any
     * other order compiles but swaps the texts.
     */
    public ItemSearchHistoryResultBinding(ConstraintLayout constraintLayout, ImageView imageView, View view, TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        this.rootView = constraintLayout;
        this.avatar = imageView;
        this.unreadDot = view;
        this.contentText = textView;
        this.relativeTipsText = textView2;
        this.timeText = textView3;
        this.titleText = textView4;
    }

    public static ItemSearchHistoryResultBinding bind(View view) {
        int id = R.id.ivAvatar;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.iv_unread;
            // iv_unread is taken as a plain View, so its widget type is never checked.
            View unreadView = ViewBindings.findChildViewById(view, id);
            if (unreadView != null) {
                id = R.id.tvContent;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    id = R.id.tvRelativeTips;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView2 != null) {
                        id = R.id.tvTime;
                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                        if (textView3 != null) {
                            id = R.id.tvTitle;
                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, id);
                            if (textView4 != null) {
                                // The root must be a ConstraintLayout, or this cast throws
                                // ClassCastException.
                                return new ItemSearchHistoryResultBinding((ConstraintLayout) view, imageView, unreadView, textView, textView2, textView3, textView4);
                            }
                        }
                    }
                }
            }
        }
        // The message carries the layout id, for example tvRelativeTips, not the field name
        // relativeTipsText.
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
