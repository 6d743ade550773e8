package app.agenttask.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemAgentTaskTagBinding

/**
 * Single-choice chips. A tap selects the chip (the others are cleared) and reports its position
 * and data.
 */
class OptionAdapter(
    items: List<TagData>,
    private val onSelected: (Int, TagData) -> Unit
) : RecyclerView.Adapter<OptionAdapter.OptionViewHolder>() {

    private val items = items.toMutableList()

    class OptionViewHolder(val binding: ItemAgentTaskTagBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder =
        OptionViewHolder(ItemAgentTaskTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val item = items[position]
        holder.binding.root.text = item.label
        holder.binding.root.isSelected = item.selected
        holder.binding.root.setOnClickListener {
            val current = holder.bindingAdapterPosition
            if (current == RecyclerView.NO_POSITION) return@setOnClickListener
            items.forEachIndexed { index, tag -> tag.selected = index == current }
            notifyDataSetChanged()
            onSelected(current, items[current])
        }
    }
}
