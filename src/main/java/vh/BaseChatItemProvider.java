package vh;

import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.ItemViewBinder;

/**
 * Base of the chat list's item providers: one per item class registered on a
 * {@link adapter.ChatAdapter}, creating and binding the view holder of that class.
 */
public abstract class BaseChatItemProvider<T, VH extends RecyclerView.ViewHolder> extends ItemViewBinder<T, VH> {
}
