/*
 * Stand-in for DatePickerDialog of the MaterialDateRangePicker library (package
 * com.borax12.materialdaterangepicker), which no registry serves. The app only implements its
 * OnDateSetListener and never opens the dialog, so only that type is here; opening a date
 * picker is left to Android's own android.app.DatePickerDialog.
 */
package com.borax12.materialdaterangepicker.date;

public class DatePickerDialog {

    /** 选好一段日期（起止）后回调；月份从 0 开始 */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }
}
