package com.torrator.qingyan.core.widget.datepicker.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The date picker of dialog_date_picker (app.datepicker.DatePickerDialog): the platform's picker.
 */
public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
