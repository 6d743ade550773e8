/*
 * Shows a full-screen dimmed sample dialog for one capture config item, with its tip text and
 * rounded sample image taken from the item. The capture button turns the item's crop image into a
 * single-question payload: one question inside one capture inside a question output object. That
 * payload is serialized to JSON and handed to the caller's callback, and then the dialog closes.
 * Both buttons report to the tracker first, and close only dismisses.
 */
package camera.overlay

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.WindowManager
import fp.CameraTracker
import logging.Logger2
import app.util.JsonUtils
import app.util.throttleClick
import binding.CaptureExampleDialogBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.torrator.qingyan.bean.CaptureQuestionOutputData
import com.torrator.qingyan.bean.OnceCaptureOutputData
import com.torrator.qingyan.bean.OneQuestionOutputData
import com.torrator.qingyan.bean.oaid.CaptureConfigItem
import com.torrator.qingyan.camera.R

class CaptureExampleDialog(
    private val context: Context,
    private val data: CaptureConfigItem,
    private val eduSource: String,
    private val source: String?,
    private val onCapture: (String) -> Unit
) : Dialog(context, R.style.BottomDialog) {

    private lateinit var binding: CaptureExampleDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CaptureExampleDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.apply {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
            setBackgroundDrawable(null)
            setDimAmount(0.7f)
        }
        binding.tvTips.text = data.text
        // The 16 dp corner radius is converted with the system display metrics, so at density 3 it
        // becomes 48 px.
        Glide.with(context).load(data.show_image)
            .transform(
                RoundedCorners(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        16f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                )
            )
            .into(binding.ivPic)
        binding.ivClose.throttleClick {
            CameraTracker.onCameraDemoWindowClick(source ?: "", confirm = false)
            dismiss()
        }
        // Any exception while building or serializing the payload, or thrown by the callback, is
        // only logged; the dialog then stays open.
        binding.ivCapture.throttleClick {
            try {
                CameraTracker.onCameraDemoWindowClick(source ?: "", confirm = true)
                val question = OneQuestionOutputData(questionId = "", questionUrl = data.crop_image)
                val capture = OnceCaptureOutputData(null, null, null, listOf(question))
                // From here on, source names this payload and shadows the constructor's source
                // property, while the tracker call above used the constructor value with null sent
                // as an empty string.
                val source =
                    CaptureQuestionOutputData(
                        eduSource,
                        true,
                        "single",
                        CameraTracker.pds,
                        listOf(capture)
                    )
                onCapture("${JsonUtils.toJson(source)}")
                dismiss()
            } catch (e: Exception) {
                Logger2.error("CaptureExampleDialog", "on capture click construct json failed", e)
            }
        }

    }
}
