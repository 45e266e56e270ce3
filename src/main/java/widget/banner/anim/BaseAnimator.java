/*
 * Base for view animations: subclasses fill animatorSet in setAnimation, and playOn runs them
 * together for duration milliseconds.
 */
package widget.banner.anim;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * 指示器等小视图的动画基类：子类在 setAnimation 里往 animatorSet 放动画，playOn 播放。
 */
public abstract class BaseAnimator {
    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();

    /** 子类给 view 设置动画 */
    public abstract void setAnimation(View view);

    public void playOn(View view) {
        // A fresh set on each run, so a run still in progress is stopped and its animators are not
        // replayed.
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
