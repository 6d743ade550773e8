package app.agenttask.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemAgentTaskLevel2TagBinding

/**
 * Second-level suggestion chips; a tap hands the chip to [onClick].
 */
class TagAdapter(private val onClick: (TagData) -> Unit) : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

    private val items = mutableListOf<TagData>()

    class TagViewHolder(val binding: ItemAgentTaskLevel2TagBinding) : RecyclerView.ViewHolder(binding.root)

    fun setData(list: List<TagData>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder =
        TagViewHolder(ItemAgentTaskLevel2TagBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val item = items[position]
        holder.binding.root.text = item.label
        holder.binding.root.setOnClickListener { onClick(item) }
    }
}
