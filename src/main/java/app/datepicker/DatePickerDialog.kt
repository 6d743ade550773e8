package app.datepicker

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import app.binding.DatePickerDialogBinding
import com.torrator.qingyan.R
import java.util.Calendar

/**
 * Bottom sheet with a date picker (dialog_date_picker). It starts on [initial] (today when null);
 * picking a day hands that date to [onDateSelected] and closes the sheet, the close icon just
 * closes it.
 */
class DatePickerDialog(
    context: Context,
    private val onDateSelected: (Calendar) -> Unit,
    initial: Calendar?
) : Dialog(context, R.style.BottomDialog) {

    private val binding = DatePickerDialogBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        val start = initial ?: Calendar.getInstance()
        binding.datePicker.init(
            start.get(Calendar.YEAR),
            start.get(Calendar.MONTH),
            start.get(Calendar.DAY_OF_MONTH)
        ) { _, year, month, day ->
            val date = start.clone() as Calendar
            date.set(year, month, day)
            dismiss()
            onDateSelected(date)
        }
        binding.ivClose.setOnClickListener { dismiss() }
    }
}
