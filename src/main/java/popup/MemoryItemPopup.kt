package popup

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.torrator.qingyan.R

/**
 * Menu of a memory row, with edit and delete, shown under the row's right edge. onDismiss runs
 * when the menu closes without either being chosen.
 */
class MemoryItemPopup {

    fun show(activity: Activity, anchor: View, onEdit: () -> Unit, onDelete: () -> Unit, onDismiss: () -> Unit) {
        if (activity.isFinishing) return
        val content = LayoutInflater.from(activity).inflate(R.layout.popup_memory_item, null)
        val popup = PopupWindow(
            content,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popup.isOutsideTouchable = true
        var chosen = false
        content.findViewById<View>(R.id.tv_memory_edit).setOnClickListener {
            chosen = true
            popup.dismiss()
            onEdit()
        }
        content.findViewById<View>(R.id.tv_memory_delete).setOnClickListener {
            chosen = true
            popup.dismiss()
            onDelete()
        }
        popup.setOnDismissListener {
            if (!chosen) onDismiss()
        }
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popup.showAsDropDown(anchor, anchor.width - content.measuredWidth, 0)
    }
}
