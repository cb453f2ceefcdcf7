/*
 * Lets content slide up by maxUpScrollDis when the user drags vertically from below a reference
 * view, and back down when scrollOrigin is called. onInterceptTouchEvent claims a mostly vertical
 * move that starts below that view's bottom while scrolling is allowed and the content is not
 * already raised. onTouchEvent then starts one 500 ms OverScroller animation per gesture, and
 * computeScroll steps it frame by frame. onScrollChanged allows scrolling again on return to 0 and
 * passes every change to the listener.
 */
package com.sellelor.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.sellelor.base.log.AppLog;

/**
 * 可以在列表垂直方向滚动的LinearLayout
 */
public class ScrollLinearLayout extends LinearLayout {
    private String TAG = ScrollLinearLayout.class.getSimpleName();
    private int boundary;//滑动边界
    /**
     * Scroll offset of the raised state; it defaults to 0, at which scrollTop would not move, so
     * it must be set before dragging.
     */
    private int maxUpScrollDis;//最大的向上滚动距离
    /**
     * Two thirds of the system touch slop with integer division first, e.g. 24 or 25 both give 16.
     */
    public int mTouchSlop;//触发滑动的最小距离
    /**
     * Set when a gesture starts the upward scroll so later moves do not restart it; cleared on a
     * new down and on reaching maxUpScrollDis.
     */
    boolean  drag;
    private boolean scrollable = true;//标志当前控件是否可以移动
    private int startY;
    private OverScroller mScroller;
    private OnScrollListener onScrollListener;

    private boolean selfScroll;

    //按下位置在该View下方时才拦截滑动
    public View view;

    public ScrollLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 3 * 2;
        mScroller = new OverScroller(context);
    }

    private int InterceptDownX, InterceptDownY;
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        AppLog.debug(TAG, " onInterceptTouchEvent-> action = %d",action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                InterceptDownX = (int) ev.getX();
                // The down position is the reference for the slop checks on later moves.
                InterceptDownY = startY = (int) ev.getY();
                drag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // view must be set, since its bottom is read here. Horizontal travel must stay
                // under the slop and vertical travel exceed it, in either direction: with slop 16,
                // a move of 5 across and 20 down is claimed, while 20 across is not.
                return scrollable && !hasScrollToTop() && InterceptDownY > view.getBottom() &&
                        (Math.abs(ev.getX() - InterceptDownX) < mTouchSlop) &&
                        (Math.abs(ev.getY() - InterceptDownY) > mTouchSlop);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        AppLog.debug(TAG, " onTouchEvent-> action = %d",action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the Y reference is refreshed here; drag is reset on the intercept path.
                InterceptDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move reaching this view starts the animation to the top, which does
                // not follow the finger.
                if (!drag) {
                    drag = true;
                    scrollTop();
                }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Animates from the current offset to maxUpScrollDis over 500 ms, e.g. from 40 to 200 with a
     * delta of 160, and blocks interception until the offset returns to 0.
     */
    public void scrollTop() {
        int startY = getScrollY();
        int dY = maxUpScrollDis - startY;
        mScroller.startScroll(0, startY, 0, dY, 500);
        postInvalidate();
        setScrollable(false);
    }

    /**
     * Animates back to 0 over 500 ms and allows interception again at once.
     */
    public void scrollOrigin() {
        int startY = getScrollY();
        int dY = -startY;
        mScroller.startScroll(0, startY, 0, dY, 500);
        postInvalidate();
        setScrollable(true);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Reaching 0 re-enables interception even after scrollTop disabled it, and reaching
        // maxUpScrollDis ends the drag so a new gesture can start another scroll.
        if (t == 0) {
            setScrollable(true);
        } else if (t == maxUpScrollDis) {
            drag = false;
        }
        if (onScrollListener != null) {
            onScrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * Called while drawing; each step scrolls to the scroller's current Y and requests another
     * frame until the animation ends, firing onScrollChanged on the way.
     */
    @Override public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public int getMaxUpScrollDis() {
        return maxUpScrollDis;
    }

    public void setMaxUpScrollDis(int maxUpScrollDis) {
        this.maxUpScrollDis = maxUpScrollDis;
    }

    public int getBoundary() {
        return boundary;
    }

    public void setBoundary(int boundary) {
        this.boundary = boundary;
    }

    /**
     * Exact comparison, so any offset short of maxUpScrollDis, including one mid-animation, counts
     * as not at the top.
     */
    public boolean hasScrollToTop() {
        if (getScrollY() == maxUpScrollDis) {
            return true;
        }
        return false;
    }


    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setDrag(boolean drag) {
        this.drag = drag;
    }

    public interface OnScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
