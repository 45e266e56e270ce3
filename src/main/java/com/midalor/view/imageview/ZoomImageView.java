/*
 * Shows a drawable through an image matrix that starts fitted and centred, then lets touch
 * gestures scale it and move it. Touch events go to a pinch detector, and also to a tap-and-scroll
 * detector when no pinch is running. Each gesture edits the one shared matrix, calls fixBounds to
 * pull the image back into view, and then applies the matrix with setImageMatrix. fitCenter resets
 * the matrix and records baseScale, which the pinch limits, the double-tap toggle and the
 * parent-intercept decision all measure against. Loading a new image or resizing the view refits
 * it.
 */
package com.midalor.view.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动，单击交给setSingleClickListener的监听
 */
public class ZoomImageView extends ImageView {

    /**
     * Upper zoom limit as a multiple of baseScale, not an absolute scale; with baseScale 0.5 the
     * image stops at 2.0.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * The only transform applied to the image; every gesture builds on its current value rather
     * than starting over.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer for currentScale, reused so each touch event does not allocate an array.
     */
    private final float[] values = new float[9];
    /** 图片适应控件时的缩放比例 */
    private float baseScale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private View.OnClickListener singleClickListener;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scale type is set to MATRIX because ImageView uses the image matrix only in that
        // mode.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                float target = current * factor;
                // Clamps the step so the product lands exactly on a limit. Example: baseScale 0.5,
                // current 1.8 and pinch factor 1.5 give 2.7, which is above 2.0, so factor becomes
                // 2.0 / 1.8 ≈ 1.11.
                if (target > baseScale * MAX_SCALE) {
                    factor = baseScale * MAX_SCALE / current;
                } else if (target < baseScale) {
                    factor = baseScale / current;
                }
                // Scaling about the finger focus keeps the point under the fingers in place before
                // fixBounds adjusts the position.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixBounds();
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleClickListener != null) {
                    singleClickListener.onClick(ZoomImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin absorbs float rounding so an image at base size counts as
                // unzoomed. When zoomed, a double tap returns to the fit. Otherwise it doubles the
                // scale about the tap point, which from base size reaches 2x, below MAX_SCALE.
                if (currentScale() > baseScale * 1.01f) {
                    fitCenter();
                } else {
                    matrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    fixBounds();
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances measure how far the finger moved backwards, so they are negated.
                // At base size fixBounds re-centres both axes, so dragging has no lasting effect
                // until the image is zoomed.
                matrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * 单击图片时的回调
     */
    public void setSingleClickListener(View.OnClickListener listener) {
        this.singleClickListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView的构造方法里也会调用，此时本类字段还未初始化
        if (values != null) {
            fitCenter();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event; the tap-and-scroll detector is skipped during a
        // pinch so that moving fingers are not also taken as a drag.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // 放大后拖动时不让ViewPager翻页
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(currentScale() > baseScale * 1.01f);
        }
        // Returning true claims the whole gesture, so the later move and up events are delivered
        // here.
        return true;
    }

    /**
     * 图片等比缩放并居中显示
     */
    private void fitCenter() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Before layout the view size is 0, and a drawable without an intrinsic size gives no
        // ratio. In those cases the fit is skipped, and onSizeChanged retries once the view has a
        // size.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Example: a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54, so the
        // image becomes 1080x540 and is translated by (0, 690) to centre it vertically.
        baseScale = Math.min((float) vw / dw, (float) vh / dh);
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((vw - dw * baseScale) / 2f, (vh - dh * baseScale) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * Uses the x scale as the zoom level; the matrix only ever receives equal x and y scales plus
     * translations, so one axis is enough.
     */
    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * 图片小于控件时居中，大于控件时不留白边
     */
    private void fixBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable's bounds through the matrix to find where the image currently sits on
        // screen.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        int vw = getWidth();
        int vh = getHeight();
        // Example: in a 1000-wide view, a 600-wide image at left 50 moves by (1000-600)/2 - 50 =
        // 150, and a 2000-wide image at left 100 moves by -100 so no gap shows on the left.
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        // Only the matrix changes here; callers must still call setImageMatrix afterwards.
        matrix.postTranslate(dx, dy);
    }
}
