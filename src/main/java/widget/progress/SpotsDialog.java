/*
 * Shows a non-cancelable dialog with five white dots on a rounded translucent panel above a
 * loading label. onCreate builds the views once. onStart starts one endless alpha animator per
 * dot, staggered so the pulse runs left to right, and onStop cancels them, so each show starts a
 * fresh set.
 */
package widget.progress;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载中对话框：一排圆点依次闪动，下面是"加载中..."。
 */
public class SpotsDialog extends Dialog {
    /**
     * The per-dot delay step is SPOT_DURATION divided by this count, so changing the count changes
     * the stagger too.
     */
    private static final int SPOTS_COUNT = 5;
    private static final long SPOT_DURATION = 600;

    private final List<View> spots = new ArrayList<>();
    private final List<Animator> animators = new ArrayList<>();

    public SpotsDialog(Context context) {
        super(context);
        // Back and outside touches do not close the dialog; the owner must call dismiss.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(dp(24), dp(20), dp(24), dp(16));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xcc000000);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        LinearLayout spotsRow = new LinearLayout(context);
        spotsRow.setOrientation(LinearLayout.HORIZONTAL);
        spotsRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < SPOTS_COUNT; i++) {
            View spot = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            spot.setBackground(dot);
            // Resting alpha, the same value the animation starts and ends at.
            spot.setAlpha(0.3f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.leftMargin = i == 0 ? 0 : dp(8);
            spotsRow.addView(spot, lp);
            spots.add(spot);
        }
        root.addView(spotsRow);

        TextView message = new TextView(context);
        message.setText("加载中...");
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams msgLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgLp.topMargin = dp(12);
        root.addView(message, msgLp);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded panel visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cancels any previous set so that showing again never stacks animators on the same dots.
        stopAnimation();
        // 每个点依次错开一段时间，形成从左到右的闪动
        for (int i = 0; i < spots.size(); i++) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(spots.get(i), "alpha", 0.3f, 1f, 0.3f);
            animator.setDuration(SPOT_DURATION);
            // With five dots and 600 ms, the delays are 0, 120, 240, 360 and 480 ms. The start
            // delay applies only before the first run, and the equal durations keep those offsets
            // on every repeat.
            animator.setStartDelay(i * SPOT_DURATION / SPOTS_COUNT);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            animators.add(animator);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animators repeat forever, so they are cancelled here to stop them after the dialog
        // stops.
        stopAnimation();
    }

    private void stopAnimation() {
        for (Animator animator : animators) {
            // Cancelling leaves each dot at its current alpha; the next onStart animates from 0.3
            // again.
            animator.cancel();
        }
        animators.clear();
    }

    private int dp(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics()) + 0.5f);
    }
}
