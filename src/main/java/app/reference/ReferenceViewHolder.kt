/*
 * Binds one reference image row: shows the selection overlay and icon only for a selected item,
 * sets the label and loads the cover into the image view with Glide.
 */
package app.reference

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.binding.ItemReferenceImageBinding
import com.torrator.qingyan.bean.agent.ReferenceImageData

class ReferenceViewHolder(private val binding: ItemReferenceImageBinding) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: ReferenceImageData) {
        // Both branches set visibility, so a recycled row never keeps a previous item's overlay.
        if (item.selected) {
            binding.viewSelected.visibility = View.VISIBLE
            binding.ivSelected.visibility = View.VISIBLE
        } else {
            binding.viewSelected.visibility = View.GONE
            binding.ivSelected.visibility = View.GONE
        }
        binding.tvName.text = item.label
        Glide.with(binding.root.context)
            .load(item.cover)
            .into(binding.ivPic)
    }
}
