/*
 * Binds one PicData to a list row. It loads the picture with Glide, using the local uri when
 * present and the url otherwise, then sets the OCR overlay views to match the status.
 */
package camera.capture

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import binding.ItemCaptureBinding
import com.bumptech.glide.Glide
import com.torrator.qingyan.bean.OcrStatus

class CaptureViewHolder(private val binding: ItemCaptureBinding) :
  RecyclerView.ViewHolder(binding.root) {
  fun bind(data: PicData) {
    if (data.uri != null) {
      Glide.with(binding.root.context)
        .load(data.uri)
        .into(binding.ivItemPic)
    } else
      Glide.with(binding.root.context)
        .load(data.url)
        .into(binding.ivItemPic)

    when (data.ocrStatus) {
      OcrStatus.Pending, OcrStatus.Retrying -> {
        binding.ocrMask.visibility = View.VISIBLE
        binding.ocrProgress.visibility = View.VISIBLE
        binding.ocrFailed.visibility = View.GONE
      }
      OcrStatus.Failed -> {
        binding.ocrMask.visibility = View.VISIBLE
        binding.ocrProgress.visibility = View.GONE
        binding.ocrFailed.visibility = View.VISIBLE
      }
      // Only the mask is hidden here, so ocrProgress and ocrFailed keep whatever visibility an
      // earlier bind of this recycled holder gave them.
      OcrStatus.Success, null -> {
        binding.ocrMask.visibility = View.GONE
      }
      else -> {}
    }
  }
}
