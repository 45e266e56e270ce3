/*
 * Shows a SublimePicker inside a dialog and relays its result. onCreateView reads optional
 * SublimeOptions from the arguments and initialises the picker with a listener. That listener
 * forwards a confirmed selection or a cancel to the Callback, then dismisses. onCancel covers
 * dismissals that bypass the picker. The Callback must be set with setCallback, because it is held
 * only in a field.
 */
package com.solnerix.business.util;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

/**
 * 日期时间选择对话框：内容是一个 SublimePicker（交给 Android 的 DatePicker/TimePicker），
 * 显示哪些选择器由参数 "SUBLIME_OPTIONS" 里的 SublimeOptions 决定，没有时日期和时间都选。
 * 用户确定或取消后通过 Callback 交回，并关闭对话框。
 */
public class SublimePickerFragment extends DialogFragment {

    /**
     * Not saved in the arguments, so a fragment recreated by the system has no callback until
     * setCallback is called again. With none set, picker actions still close the dialog but report
     * nothing.
     */
    private Callback mCallback;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        SublimePicker picker = new SublimePicker(getActivity());
        SublimeOptions options = null;
        // Without arguments the options stay null and are passed to initializePicker as null.
        if (getArguments() != null) {
            options = getArguments().getParcelable("SUBLIME_OPTIONS");
        }
        picker.initializePicker(options, new SublimeListenerAdapter() {
            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker,
                                                SelectedDate selectedDate, int hourOfDay, int minute,
                                                SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                                String recurrenceRule) {
                if (mCallback != null) {
                    mCallback.onDateTimeRecurrenceSet(selectedDate, hourOfDay, minute,
                            recurrenceOption, recurrenceRule);
                }
                // dismiss does not fire onCancel, so a choice made in the picker reaches the
                // Callback only once.
                dismiss();
            }

            @Override
            public void onCancelled() {
                if (mCallback != null) {
                    mCallback.onCancelled();
                }
                dismiss();
            }
        });
        return picker;
    }

    /**
     * 点对话框外或按返回键取消时也回调 onCancelled。
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // super handles the dialog's own cancel handling first; the callback is told afterwards.
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onCancelled();
        }
    }

    public interface Callback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                     String recurrenceRule);
    }
}
