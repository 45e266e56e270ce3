/*
 * Stand-in for TimePickerDialog of the MaterialDateRangePicker library (package
 * com.borax12.materialdaterangepicker), which no registry serves. The app only implements its
 * OnTimeSetListener and never opens the dialog, so only that type is here; opening a time
 * picker is left to Android's own android.app.TimePickerDialog.
 */
package com.borax12.materialdaterangepicker.time;

public class TimePickerDialog {

    /** 选好一段时间（起止）后回调 */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute,
                       int hourOfDayEnd, int minuteEnd);
    }
}
