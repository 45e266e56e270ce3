/*
 * Stand-in for RadialPickerLayout of the MaterialDateRangePicker library (package
 * com.borax12.materialdaterangepicker), which no registry serves: the clock-face view named in
 * TimePickerDialog.OnTimeSetListener. The app never builds one, so it is a bare layout.
 */
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
