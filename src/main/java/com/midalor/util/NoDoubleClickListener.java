/*
 * Click listener that passes a click to onNoDoubleClick only when more than one second has passed
 * since the last click it passed on.
 */
package com.midalor.util;

import android.view.View;

/**
 * 防止重复点击：两次点击间隔小于MIN_CLICK_DELAY_TIME时忽略后一次
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Ignored clicks do not move lastClickTime. A click exactly 1000 ms later is still
        // ignored. The first click passes because lastClickTime starts at 0.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
