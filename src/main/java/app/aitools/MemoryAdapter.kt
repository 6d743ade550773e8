package app.aitools

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.ItemMemoryBean

/**
 * Memory list of the memory manager and its search page. Shows the memories, or one row for the
 * loading, network error or empty state. The more button of a row turns up while its menu is open
 * until resetItem is called for that row.
 */
class MemoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onItemMore(itemView: View, item: ItemMemoryBean, position: Int)

        /** The network error row was tapped. */
        fun onRefresh()
    }

    private enum class State { CONTENT, LOADING, ERROR, EMPTY }

    private val items = mutableListOf<ItemMemoryBean>()
    private var state = State.CONTENT
    private var listener: Listener? = null
    private var emptyView: View? = null
    private var morePosition = RecyclerView.NO_POSITION

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Shown instead of the default empty row. */
    fun setEmptyView(view: View?) {
        emptyView = view
    }

    fun getItems(): List<ItemMemoryBean> = items

    fun setItems(list: List<ItemMemoryBean>) {
        items.clear()
        items.addAll(list)
        morePosition = RecyclerView.NO_POSITION
        state = if (items.isEmpty()) State.EMPTY else State.CONTENT
        notifyDataSetChanged()
    }

    fun clearItems() {
        setItems(emptyList())
    }

    /** Removes item (at position when it is there); the empty row shows once none is left. */
    fun removeItem(item: ItemMemoryBean, position: Int) {
        val index = if (position in items.indices && items[position] == item) position else items.indexOf(item)
        if (index < 0) return
        items.removeAt(index)
        morePosition = RecyclerView.NO_POSITION
        if (items.isEmpty()) {
            state = State.EMPTY
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(index)
        }
    }

    /** Puts the more button of the row back in its normal state. */
    fun resetItem(position: Int) {
        if (morePosition == position) {
            morePosition = RecyclerView.NO_POSITION
        }
        if (state == State.CONTENT && position in items.indices) {
            notifyItemChanged(position)
        }
    }

    fun showLoading() = showState(State.LOADING)

    fun showNetworkError() = showState(State.ERROR)

    fun showEmpty() = showState(State.EMPTY)

    /** Shows the current items again after showEmpty. */
    fun hideEmpty() = showState(if (items.isEmpty()) State.EMPTY else State.CONTENT)

    private fun showState(newState: State) {
        state = newState
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (state == State.CONTENT) items.size else 1

    override fun getItemViewType(position: Int): Int = state.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (State.values()[viewType]) {
            State.CONTENT -> MemoryViewHolder(inflater.inflate(R.layout.item_memory, parent, false))
            State.LOADING -> StateViewHolder(inflater.inflate(R.layout.item_loading, parent, false))
            State.ERROR -> StateViewHolder(inflater.inflate(R.layout.item_memory_empty, parent, false))
            State.EMPTY -> {
                val custom = emptyView
                if (custom != null) {
                    (custom.parent as? ViewGroup)?.removeView(custom)
                    StateViewHolder(custom)
                } else {
                    StateViewHolder(inflater.inflate(R.layout.item_memory_empty, parent, false))
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (state) {
            State.CONTENT -> bindMemory(holder as MemoryViewHolder, position)
            State.ERROR -> {
                holder.itemView.findViewById<TextView>(R.id.tv_empty)?.text = "网络异常，点击重试"
                holder.itemView.setOnClickListener { listener?.onRefresh() }
            }
            State.EMPTY -> {
                if (holder.itemView !== emptyView) {
                    holder.itemView.findViewById<TextView>(R.id.tv_empty)?.text = "暂无记忆"
                    holder.itemView.setOnClickListener(null)
                }
            }
            State.LOADING -> Unit
        }
    }

    private fun bindMemory(holder: MemoryViewHolder, position: Int) {
        val item = items[position]
        holder.content.text = item.memory
        holder.more.setImageResource(
            if (position == morePosition) R.drawable.ic_item_memory_more_up else R.drawable.ic_item_memory_more_down
        )
        holder.more.setOnClickListener {
            val current = holder.bindingAdapterPosition
            if (current == RecyclerView.NO_POSITION) return@setOnClickListener
            morePosition = current
            holder.more.setImageResource(R.drawable.ic_item_memory_more_up)
            listener?.onItemMore(holder.itemView, items[current], current)
        }
    }

    private class MemoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val content: TextView = view.findViewById(R.id.tv_memory_content)
        val more: ImageView = view.findViewById(R.id.iv_memory_more)
    }

    private class StateViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
