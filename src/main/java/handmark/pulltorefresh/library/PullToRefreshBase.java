package handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnerix.app.R;

/**
 * 下拉刷新 / 上拉加载 的基类。
 * 竖直排列：顶部提示条、可刷新的视图、底部提示条。视图滑到顶（底）后继续拉动，提示条随手指展开，
 * 拉过提示条高度后松手即进入刷新状态并回调 OnRefreshListener2，调用方加载完后调 onRefreshComplete 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 可拉动的方向 */
    public enum Mode {
        /** 不能拉动 */
        DISABLED,
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 只能下拉刷新（旧名） */
        PULL_DOWN_TO_REFRESH,
        /** 下拉刷新和上拉加载 */
        BOTH;

        boolean canPullDown() {
            return this == PULL_FROM_START || this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        boolean canPullUp() {
            return this == BOTH;
        }
    }

    /** 下拉、上拉松手后的回调 */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 手指移动距离与提示条展开高度之比 */
    private static final float FRICTION = 2.0f;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private int mState = STATE_RESET;
    /** 当前拉动的是顶部(true)还是底部(false) */
    private boolean mPullingDown;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private float mLastY;
    private final int mTouchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 布局里的 ptrMode：disabled、pullFromStart（默认）或 both
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        int mode = a.getInt(R.styleable.PullToRefresh_ptrMode, 1);
        a.recycle();
        mMode = mode == 3 ? Mode.BOTH : mode == 0 ? Mode.DISABLED : Mode.PULL_FROM_START;

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** 子类创建被包装的视图（如 ListView） */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 被包装的视图已在最顶部，可以开始下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 被包装的视图已在最底部，可以开始上拉 */
    protected abstract boolean isReadyForPullEnd();

    /** 放被包装视图的容器（空视图也放在这里） */
    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode == null) {
            mode = Mode.DISABLED;
        }
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** 刷新(加载)结束，收起提示条 */
    public final void onRefreshComplete() {
        mState = STATE_RESET;
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialY;
                if (Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && mMode.canPullDown() && isReadyForPullStart()) {
                        mPullingDown = true;
                        mIsBeingDragged = true;
                    } else if (dy < 0 && mMode.canPullUp() && isReadyForPullEnd()) {
                        mPullingDown = false;
                        mIsBeingDragged = true;
                    }
                    if (mIsBeingDragged) {
                        mInitialY = mLastY = ev.getY();
                        mState = STATE_PULLING;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 空视图时由本控件接手按下事件，之后的移动才能拉动
                mInitialY = mLastY = event.getY();
                return mMode.canPullDown() && isReadyForPullStart()
                        || mMode.canPullUp() && isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getY();
                if (!mIsBeingDragged) {
                    float dy = mLastY - mInitialY;
                    if (Math.abs(dy) <= mTouchSlop) {
                        return true;
                    }
                    if (dy > 0 && mMode.canPullDown() && isReadyForPullStart()) {
                        mPullingDown = true;
                    } else if (dy < 0 && mMode.canPullUp() && isReadyForPullEnd()) {
                        mPullingDown = false;
                    } else {
                        return false;
                    }
                    mIsBeingDragged = true;
                    mInitialY = mLastY;
                    mState = STATE_PULLING;
                }
                pullEvent();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == STATE_RELEASE_TO_REFRESH && mOnRefreshListener2 != null) {
                        startRefreshing();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    /** 按手指移动展开对应的提示条 */
    private void pullEvent() {
        LoadingLayout layout = mPullingDown ? mHeaderLayout : mFooterLayout;
        float distance = mPullingDown ? mLastY - mInitialY : mInitialY - mLastY;
        int height = Math.max(0, Math.round(distance / FRICTION));
        layout.setVisibleHeight(height);
        if (height >= layout.getContentHeight()) {
            mState = STATE_RELEASE_TO_REFRESH;
            layout.releaseToRefresh();
        } else {
            mState = STATE_PULLING;
            layout.pullToRefresh();
        }
    }

    /** 进入刷新状态，提示条停在完整高度，回调监听 */
    private void startRefreshing() {
        mState = STATE_REFRESHING;
        LoadingLayout layout = mPullingDown ? mHeaderLayout : mFooterLayout;
        layout.setVisibleHeight(layout.getContentHeight());
        layout.refreshing();
        if (mPullingDown) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        } else {
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }

    /** 顶部/底部的提示条：转圈 + 文字，高度随拉动变化 */
    private static class LoadingLayout extends FrameLayout {
        private final boolean mHeader;
        private final LinearLayout mContent;
        private final ProgressBar mProgress;
        private final TextView mText;
        private final int mContentHeight;

        LoadingLayout(Context context, boolean header) {
            super(context);
            mHeader = header;
            mContentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    context.getResources().getDisplayMetrics());
            int progressSize = mContentHeight / 2;

            mContent = new LinearLayout(context);
            mContent.setOrientation(LinearLayout.HORIZONTAL);
            mContent.setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context);
            mProgress.setIndeterminate(true);
            mProgress.setVisibility(View.GONE);
            mContent.addView(mProgress, new LinearLayout.LayoutParams(progressSize, progressSize));
            mText = new TextView(context);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mText.setTextColor(0xff666666);
            mText.setPadding(progressSize / 3, 0, 0, 0);
            mContent.addView(mText, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(mContent, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0,
                    mHeader ? Gravity.BOTTOM : Gravity.TOP));
            reset();
        }

        int getContentHeight() {
            return mContentHeight;
        }

        void setVisibleHeight(int height) {
            // 内容固定在完整高度，外框只露出 height 那一段
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContent.getLayoutParams();
            lp.height = mContentHeight;
            mContent.setLayoutParams(lp);
            setHeight(this, height);
        }

        void pullToRefresh() {
            mProgress.setVisibility(View.GONE);
            mText.setText(mHeader ? "下拉刷新" : "上拉加载更多");
        }

        void releaseToRefresh() {
            mProgress.setVisibility(View.GONE);
            mText.setText(mHeader ? "松开刷新" : "松开加载更多");
        }

        void refreshing() {
            mProgress.setVisibility(View.VISIBLE);
            mText.setText(mHeader ? "正在刷新..." : "正在加载...");
        }

        void reset() {
            pullToRefresh();
            setHeight(this, 0);
        }
    }

    /** 改变提示条在本控件里的高度 */
    private static void setHeight(View view, int height) {
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}
