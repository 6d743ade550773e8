/*
 * Popup that lets the user pick one of three capture modes. Each row's click stores a mode number,
 * shows only that row's check icon, reports the number through onSelect and closes the popup. The
 * numbers are 0 for the solve-question row, 1 for the OCR picture row and 2 for the correct row.
 */
package camera.overlay

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.PopupWindow
import binding.CapturePopupBinding
import app.util.hide
import app.util.throttleClick
import app.util.show
import com.torrator.qingyan.camera.R
import androidx.core.content.ContextCompat

class CapturePopupMenu(context: Context, private val onSelect: ((Int) -> Unit)) : PopupWindow(context) {
    private val binding = CapturePopupBinding.inflate(LayoutInflater.from(context))
    /**
     * Starts at 0, but icons are refreshed only after a click, so before that the visible icon
     * state comes from the layout.
     */
    private var selectedMode = 0
    init {
        elevation = 50.0f
        isFocusable = true
        isOutsideTouchable = true
        contentView = binding.root

        // Size is fixed at 162 by 136 dp using the system display metrics, for example 486 by 408
        // px at density 3.
        width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            162f,
            Resources.getSystem().displayMetrics
        ).toInt()
        height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            136f,
            Resources.getSystem().displayMetrics
        ).toInt()

        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.camera_bg_white_corner12))
        binding.flOCRPic.throttleClick {
            selectedMode = 1
            updateIcons()
        }
        binding.flSolveQuestion.throttleClick {
            selectedMode = 0
            updateIcons()
        }
        binding.flCorrect.throttleClick {
            selectedMode = 2
            updateIcons()
        }
    }

    /**
     * Any value other than 1 or 2 falls through to showing the solve-question icon.
     */
    private fun updateIcons() {
        when (selectedMode) {
            1 -> {
                binding.ivOCRPic.show()
                binding.ivSolveQuestion.hide()
                binding.ivCorrect.hide()
            }

            2 -> {
                binding.ivOCRPic.hide()
                binding.ivSolveQuestion.hide()
                binding.ivCorrect.show()
            }

            else -> {
                binding.ivOCRPic.hide()
                binding.ivSolveQuestion.show()
                binding.ivCorrect.hide()
            }
        }

        onSelect.invoke(selectedMode)
        dismiss()
    }
}
