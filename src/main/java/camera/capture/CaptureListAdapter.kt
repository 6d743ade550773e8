/*
 * Shows captured pictures in a RecyclerView, diffing submitted lists with CaptureDiffCallback and
 * binding rows through CaptureViewHolder. Click listeners are set once per holder when it is
 * created. At tap time they read the holder's current position and pass on the whole current list
 * plus that index for a picture tap, or only the index for a delete tap.
 */
package camera.capture

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.util.throttleClick
import binding.ItemCaptureBinding
import logging.Logger2

class CaptureListAdapter(
  private val diffCallback: CaptureDiffCallback,
  private val onItemClick: (List<PicData>, Int) -> Unit,
  private val onItemDelete: (Int) -> Unit,
) :
  ListAdapter<PicData, CaptureViewHolder>(diffCallback) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaptureViewHolder {
    val binding = ItemCaptureBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    val holder = CaptureViewHolder(binding)
    binding.ivItemPic.throttleClick {
      val adapterPosition = holder.bindingAdapterPosition
      // bindingAdapterPosition is NO_POSITION when the holder no longer maps to an item, so these
      // checks keep any index passed on inside currentList.
      if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition >= 0 && adapterPosition < currentList.size) {
        onItemClick(currentList, adapterPosition)
      } else Logger2.d(
        TAG,
        "bindingAdapterPosition set item click is invalid"
      )
    }
    binding.ivDelete.throttleClick {
      val adapterPosition = holder.bindingAdapterPosition
      if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition >= 0 && adapterPosition < currentList.size) {
        onItemDelete(adapterPosition)
      } else Logger2.d(
        TAG,
        "bindingAdapterPosition set delete click is invalid"
      )
    }
    return holder
  }

  override fun onBindViewHolder(holder: CaptureViewHolder, position: Int) {
    bindItem(holder, position)
  }

  /**
   * getItem reads the last submitted list, so position must be a valid index into it.
   */
  fun bindItem(holder: CaptureViewHolder, position: Int) {
    val data = getItem(position)
    holder.bind(data)
  }

  companion object {
    private const val TAG = "CameraCaptureListAdapter"
  }

}
