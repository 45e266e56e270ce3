/*
 * Stand-in for SublimeRecurrencePicker of the SublimePicker date/time picker library (package
 * com.appeaser.sublimepickerlibrary), which no registry serves. The app only uses its
 * RecurrenceOption type (how often a picked date repeats); this picker never offers repeats, so
 * it always reports DOES_NOT_REPEAT.
 */
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {

    /** 重复方式 */
    public enum RecurrenceOption {
        DOES_NOT_REPEAT, DAILY, WEEKLY, MONTHLY, YEARLY, CUSTOM
    }
}
