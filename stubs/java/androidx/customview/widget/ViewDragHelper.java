package androidx.customview.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for AndroidX's ViewDragHelper (androidx.customview), which the served bottom-sheet
 * library (com.cocosw:bottomsheet 1.5.0) is built against while the app uses the support library:
 * the members that library calls, handed to the support library's ViewDragHelper.
 */
public class ViewDragHelper {

    public abstract static class Callback {
        public abstract boolean tryCaptureView(View child, int pointerId);

        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewCaptured(View capturedChild, int activePointerId) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }
    }

    private final android.support.v4.widget.ViewDragHelper helper;

    private ViewDragHelper(android.support.v4.widget.ViewDragHelper helper) {
        this.helper = helper;
    }

    public static ViewDragHelper create(ViewGroup forParent, float sensitivity, final Callback cb) {
        return new ViewDragHelper(android.support.v4.widget.ViewDragHelper.create(forParent, sensitivity,
                new android.support.v4.widget.ViewDragHelper.Callback() {
                    @Override
                    public boolean tryCaptureView(View child, int pointerId) {
                        return cb.tryCaptureView(child, pointerId);
                    }

                    @Override
                    public void onViewDragStateChanged(int state) {
                        cb.onViewDragStateChanged(state);
                    }

                    @Override
                    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                        cb.onViewPositionChanged(changedView, left, top, dx, dy);
                    }

                    @Override
                    public void onViewCaptured(View capturedChild, int activePointerId) {
                        cb.onViewCaptured(capturedChild, activePointerId);
                    }

                    @Override
                    public void onViewReleased(View releasedChild, float xvel, float yvel) {
                        cb.onViewReleased(releasedChild, xvel, yvel);
                    }

                    @Override
                    public int getViewHorizontalDragRange(View child) {
                        return cb.getViewHorizontalDragRange(child);
                    }

                    @Override
                    public int getViewVerticalDragRange(View child) {
                        return cb.getViewVerticalDragRange(child);
                    }

                    @Override
                    public int clampViewPositionHorizontal(View child, int left, int dx) {
                        return cb.clampViewPositionHorizontal(child, left, dx);
                    }

                    @Override
                    public int clampViewPositionVertical(View child, int top, int dy) {
                        return cb.clampViewPositionVertical(child, top, dy);
                    }
                }));
    }

    public void cancel() {
        helper.cancel();
    }

    public void captureChildView(View childView, int activePointerId) {
        helper.captureChildView(childView, activePointerId);
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return helper.continueSettling(deferCallbacks);
    }

    public View getCapturedView() {
        return helper.getCapturedView();
    }

    public int getTouchSlop() {
        return helper.getTouchSlop();
    }

    public void processTouchEvent(MotionEvent ev) {
        helper.processTouchEvent(ev);
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        return helper.shouldInterceptTouchEvent(ev);
    }

    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        return helper.smoothSlideViewTo(child, finalLeft, finalTop);
    }
}
