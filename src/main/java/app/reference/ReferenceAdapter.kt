/*
 * Shows reference images as a single-choice list. Each row's click handler, attached once per
 * holder, logs an analytics event with the item label. It then marks that row as the only selected
 * one and redraws every row. getSelectedItem reads the flag back, giving null when nothing is
 * selected.
 */
package app.reference

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemReferenceImageBinding
import app.util.Analytics
import app.util.throttleClick
import com.torrator.qingyan.bean.agent.ReferenceImageData

class ReferenceAdapter : RecyclerView.Adapter<ReferenceViewHolder>() {

    private var items: ArrayList<ReferenceImageData> = arrayListOf()

    fun setItems(data: ArrayList<ReferenceImageData>) {
        // Keeps the caller's list object, so later selection changes also set the flags on the
        // caller's items.
        items = data
        notifyDataSetChanged()
    }

    fun getSelectedItem(): ReferenceImageData? {
        return items.firstOrNull { it.selected }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferenceViewHolder {
        val binding = ItemReferenceImageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        val holder = ReferenceViewHolder(binding)
        binding.root.throttleClick {
            val pos = holder.bindingAdapterPosition
            // The position is read at click time; NO_POSITION during a pending layout update would
            // make items[pos] fail.
            if (pos == RecyclerView.NO_POSITION) return@throttleClick
            mapOf("ct" to "reference_pop_click", "extra" to items[pos].label).let { params ->
                Analytics.getInstance().trackClickWithParams("aidrawing", params)
            }
            select(pos)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ReferenceViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    private fun select(position: Int) {
        for (index in items.indices) {
            items[index].selected = index == position
        }
        notifyDataSetChanged()
    }
}
