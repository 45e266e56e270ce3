/*
 * Stand-in for SelectedDate of the SublimePicker date/time picker library (package
 * com.appeaser.sublimepickerlibrary), which no registry serves: a picked day, or a range of days.
 * Written from the app's callers; only the members they and the picker use.
 */
package com.appeaser.sublimepickerlibrary.datepicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选中的日期：单日时 firstDate 与 secondDate 相同，区间时 firstDate 在前。
 */
public class SelectedDate {

    private final Calendar firstDate;
    private final Calendar secondDate;

    public SelectedDate(Calendar date) {
        this(date, date);
    }

    public SelectedDate(Calendar startDate, Calendar endDate) {
        if (startDate.after(endDate)) {
            Calendar swap = startDate;
            startDate = endDate;
            endDate = swap;
        }
        this.firstDate = startDate;
        this.secondDate = endDate;
    }

    public Calendar getFirstDate() {
        return firstDate;
    }

    public Calendar getSecondDate() {
        return secondDate;
    }

    /** 如 "2017-07-05" 或区间 "2017-07-05 - 2017-07-08" */
    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String first = format.format(firstDate.getTime());
        String second = format.format(secondDate.getTime());
        return first.equals(second) ? first : first + " - " + second;
    }
}
