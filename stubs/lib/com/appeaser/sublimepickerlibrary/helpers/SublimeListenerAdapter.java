/*
 * Stand-in for SublimeListenerAdapter of the SublimePicker date/time picker library (package
 * com.appeaser.sublimepickerlibrary), which no registry serves: what SublimePicker reports when
 * the user confirms or cancels.
 */
package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

public abstract class SublimeListenerAdapter {

    /**
     * 用户点了确定。没有显示时间选择器时 hourOfDay、minute 为 -1；
     * 本选择器不提供重复设置，recurrenceOption 总是 DOES_NOT_REPEAT，recurrenceRule 为 null。
     */
    public abstract void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker,
                                                 SelectedDate selectedDate,
                                                 int hourOfDay, int minute,
                                                 SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                 String recurrenceRule);

    public abstract void onCancelled();
}
