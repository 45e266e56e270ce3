/*
 * Stand-in for the SublimePicker view of the SublimePicker date/time picker library (package
 * com.appeaser.sublimepickerlibrary), which no registry serves: hands the picking on to Android's
 * own DatePicker and TimePicker widgets, shown one after the other, with cancel/confirm buttons.
 * Android's DatePicker picks a single day, so a "range" is always that one day.
 */
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

/**
 * 日期时间选择视图。先调用 initializePicker 设置要显示的选择器和监听。
 * 日期和时间都要选时，先选日期，点“下一步”再选时间，点“确定”回调监听。
 */
public class SublimePicker extends LinearLayout {

    private final FrameLayout content;
    private final Button cancelBtn;
    private final Button okBtn;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private SublimeOptions options;
    private SublimeListenerAdapter listener;

    public SublimePicker(Context context) {
        this(context, null);
    }

    public SublimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        content = new FrameLayout(context);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.END);
        cancelBtn = new Button(context);
        cancelBtn.setText("取消");
        okBtn = new Button(context);
        buttons.addView(cancelBtn);
        buttons.addView(okBtn);
        addView(buttons, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
    }

    /**
     * options 为 null 时日期和时间都显示。
     */
    public void initializePicker(SublimeOptions options, SublimeListenerAdapter listener) {
        this.options = options != null ? options : new SublimeOptions();
        this.listener = listener;
        content.removeAllViews();
        datePicker = null;
        timePicker = null;
        if (this.options.isDatePickerActive()) {
            datePicker = new DatePicker(getContext());
            content.addView(datePicker, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL));
        }
        if (this.options.isTimePickerActive()) {
            timePicker = new TimePicker(getContext());
            timePicker.setIs24HourView(true);
            content.addView(timePicker, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL));
        }
        if (datePicker != null && timePicker != null) {
            timePicker.setVisibility(GONE);
            okBtn.setText("下一步");
        } else {
            okBtn.setText("确定");
        }
    }

    private void onOk() {
        if (datePicker != null && timePicker != null && timePicker.getVisibility() != VISIBLE) {
            datePicker.setVisibility(GONE);
            timePicker.setVisibility(VISIBLE);
            okBtn.setText("确定");
            return;
        }
        if (listener == null) {
            return;
        }
        Calendar date = Calendar.getInstance();
        if (datePicker != null) {
            date.clear();
            date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        int hour = -1;
        int minute = -1;
        if (timePicker != null) {
            // getHour()/getMinute() 要 API 23，minSdk 是 16
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        }
        listener.onDateTimeRecurrenceSet(this, new SelectedDate(date), hour, minute,
                SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
    }
}
