/*
 * Tells a DiffUtil list whether two PicData entries match, using full data-class equality for both
 * checks.
 */
package camera.capture

import androidx.recyclerview.widget.DiffUtil

class CaptureDiffCallback : DiffUtil.ItemCallback<PicData>() {
  override fun areItemsTheSame(oldItem: PicData, newItem: PicData): Boolean {
    return oldItem == newItem
  }

  override fun areContentsTheSame(oldItem: PicData, newItem: PicData): Boolean {
    return oldItem == newItem
  }

}
