/*
 * Rotates the view half a turn, 0 to 180 degrees, while scaling it from half size to full, all
 * within 250 ms.
 */
package widget.banner.anim.select;

import android.animation.ObjectAnimator;
import android.view.View;

import widget.banner.anim.BaseAnimator;

/**
 * 选中的指示点转一圈并由小变大地出现
 */
public class RotateEnter extends BaseAnimator {
    public RotateEnter() {
        this.duration = 250;
    }

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "rotation", 0, 180),
                ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f));
    }
}
