/*
 * Animates a TextView's number from 0 to a target over a given duration, formatting every frame
 * with two decimals.
 */
package com.midalor.util;

import android.animation.ValueAnimator;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字滚动动画：TextView中的数字从0增长到目标值，保留两位小数
 */
public class NumAnim {

    public static void startAnim(final TextView textView, float num, long duration) {
        // The pattern forces at least one integer digit and exactly two decimals, with no
        // grouping; e.g. 1234.5 shows as 1234.50.
        final DecimalFormat df = new DecimalFormat("######0.00");
        ValueAnimator animator = ValueAnimator.ofFloat(0f, num);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(df.format(animation.getAnimatedValue()));
            }
        });
        // Shows 0.00 at once, before the first animation frame.
        textView.setText(df.format(0));
        animator.start();
    }
}
