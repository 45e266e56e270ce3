/*
 * Adds a clear icon to EditText as the right compound drawable. A TextWatcher and focus changes
 * both call updateClearIcon, which shows the icon only while the field is focused and not empty.
 * onTouchEvent treats an ACTION_UP inside the icon's horizontal span as a request to empty the
 * text. Emptying the text goes back through the watcher, so the icon hides again with no extra
 * call.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示 ×，点 × 清空内容。
 */
public class InputView extends EditText {
    /**
     * Used both to show and hide the icon and by the touch test, where its bounds width gives the
     * icon's left edge.
     */
    private final Drawable clearDrawable;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18dp in pixels, for example 54 px at density 3.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getResources().getDisplayMetrics());
        clearDrawable = new ClearDrawable(size, getCurrentHintTextColor());
        // Bounds must be set here because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws with whatever bounds the drawable already has.
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state for any text supplied through attrs before the watcher was
        // attached.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right-hand drawable, so the hit test runs only while the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 点在 × 的范围内则清空
            int iconLeft = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            // Only x is checked. Example: width 300, right padding 10 and icon 54 give iconLeft
            // 236, so any x from 236 to 290 clears the text. Returning true keeps this up event
            // from reaching EditText.
            if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        // Guards calls that arrive while the field is still null, before the constructor has
        // assigned it.
        if (clearDrawable == null) {
            return;
        }
        boolean show = isFocused() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are passed through unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    /** 圆圈里一个 × */
    private static class ClearDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        ClearDrawable(int size, int color) {
            this.size = size;
            paint.setColor(color);
            paint.setStrokeWidth(size / 9f);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            float r = size / 2f;
            paint.setStyle(Paint.Style.STROKE);
            // The radius is shrunk by the stroke width so the stroke stays inside the bounds; for
            // size 54 the stroke is 6 and the circle radius 21.
            canvas.drawCircle(cx, cy, r - paint.getStrokeWidth(), paint);
            // Each arm of the cross reaches d from the center, 10.8 px for size 54.
            float d = r / 2.5f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
