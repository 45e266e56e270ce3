/*
 * Lays out two TextViews in one horizontal row with 8dp padding; callers set text and style
 * through the getters.
 */
package com.solnerix.business.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 订单详情里的一行“名称：值”，名称靠左、值靠右。
 */
public class MapView extends LinearLayout {

    private TextView keyTV;
    private TextView valueTV;

    public MapView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        keyTV = new TextView(context);
        // Width 0 with weight 1 gives the key all the space the value does not use, which pushes
        // the value to the right edge.
        addView(keyTV, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        valueTV = new TextView(context);
        // END gravity right-aligns the value's text when it wraps onto several lines.
        valueTV.setGravity(Gravity.END);
        addView(valueTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getKeyTV() {
        return keyTV;
    }

    public TextView getValueTV() {
        return valueTV;
    }
}
