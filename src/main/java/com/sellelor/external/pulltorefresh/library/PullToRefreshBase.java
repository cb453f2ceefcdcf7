package com.sellelor.external.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.sellelor.external.pulltorefresh.library.internal.LoadingLayout;

/**
 * Container that lets its scrolling view (the refreshable view) be pulled past its start (or end)
 * to refresh: the pull shows a loading header (footer); released far enough, it stays there and
 * the refresh listener runs until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** the pull moves the view by half the finger's way */
    static final float FRICTION = 2.0f;
    static final long SCROLL_MS = 250;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private boolean pullFromStart;
    private boolean dragging;
    private float initialY;
    private float lastX;
    private float lastY;
    private ValueAnimator scroller;
    private OnRefreshListener<T> refreshListener;
    private OnRefreshListener2<T> refreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context, true);
        footer = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateUIForMode();
    }

    /** makes the view that scrolls and is refreshed */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** the view is at its start, so a further pull down pulls the header */
    protected abstract boolean isReadyForPullStart();

    /** the view is at its end, so a further pull up pulls the footer */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        if (mode != null && mode != this.mode) {
            this.mode = mode;
            updateUIForMode();
        }
    }

    public State getState() {
        return state;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.refreshListener = listener;
        this.refreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener2 = listener;
        this.refreshListener = null;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /** both loading layouts at once */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override public void setLastUpdatedLabel(CharSequence label) { header.setLastUpdatedLabel(label); footer.setLastUpdatedLabel(label); }
            @Override public void setLoadingDrawable(Drawable drawable) { header.setLoadingDrawable(drawable); footer.setLoadingDrawable(drawable); }
            @Override public void setPullLabel(CharSequence label) { header.setPullLabel(label); footer.setPullLabel(label); }
            @Override public void setReleaseLabel(CharSequence label) { header.setReleaseLabel(label); footer.setReleaseLabel(label); }
            @Override public void setRefreshingLabel(CharSequence label) { header.setRefreshingLabel(label); footer.setRefreshingLabel(label); }
            @Override public void setTextTypeface(Typeface tf) { header.setTextTypeface(tf); footer.setTextTypeface(tf); }
        };
    }

    /** shows the header refreshing and calls the listener, as if pulled */
    public void setRefreshing() {
        if (!isRefreshing() && mode.showHeader()) {
            pullFromStart = true;
            startRefreshing(true);
        }
    }

    /** ends a refresh: the header (footer) slides away */
    public void onRefreshComplete() {
        if (isRefreshing()) {
            state = State.RESET;
            header.reset();
            footer.reset();
            smoothScrollTo(0);
        }
    }

    private void updateUIForMode() {
        header.setVisibility(mode.showHeader() ? VISIBLE : GONE);
        footer.setVisibility(mode.showFooter() ? VISIBLE : GONE);
        setPadding(getPaddingLeft(), mode.showHeader() ? -header.getContentSize() : 0, getPaddingRight(),
                mode.showFooter() ? -footer.getContentSize() : 0);
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the loading layouts sit outside the visible area until pulled in
        int top = mode.showHeader() ? -header.getContentSize() : 0;
        int bottom = mode.showFooter() ? -footer.getContentSize() : 0;
        if (getPaddingTop() != top || getPaddingBottom() != bottom) {
            post(new Runnable() {
                @Override
                public void run() {
                    setPadding(getPaddingLeft(), mode.showHeader() ? -header.getContentSize() : 0, getPaddingRight(),
                            mode.showFooter() ? -footer.getContentSize() : 0);
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY || isRefreshing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                float dx = ev.getX() - lastX;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && mode.showHeader() && isReadyForPullStart()) {
                        dragging = true;
                        pullFromStart = true;
                        lastY = ev.getY();
                    } else if (dy < 0 && mode.showFooter() && isReadyForPullEnd()) {
                        dragging = true;
                        pullFromStart = false;
                        lastY = ev.getY();
                    }
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                return mode.showHeader() && isReadyForPullStart() || mode.showFooter() && isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    lastY = ev.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        startRefreshing(true);
                    } else {
                        state = State.RESET;
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        float distance = (initialY - lastY) / FRICTION;
        int value;
        LoadingLayout layout;
        if (pullFromStart) {
            value = Math.round(Math.min(distance, 0));
            layout = header;
        } else {
            value = Math.round(Math.max(distance, 0));
            layout = footer;
        }
        scrollTo(0, value);
        int size = layout.getContentSize();
        if (Math.abs(value) >= size) {
            if (state != State.RELEASE_TO_REFRESH) {
                state = State.RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            }
        } else if (state != State.PULL_TO_REFRESH) {
            state = State.PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
    }

    private void startRefreshing(boolean notify) {
        state = State.REFRESHING;
        LoadingLayout layout = pullFromStart ? header : footer;
        layout.refreshing();
        smoothScrollTo(pullFromStart ? -layout.getContentSize() : layout.getContentSize());
        if (!notify) {
            return;
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else if (refreshListener2 != null) {
            if (pullFromStart) {
                refreshListener2.onPullDownToRefresh(this);
            } else {
                refreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        if (scroller != null) {
            scroller.cancel();
        }
        scroller = ValueAnimator.ofInt(getScrollY(), y);
        scroller.setDuration(SCROLL_MS);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scroller.start();
    }
}
