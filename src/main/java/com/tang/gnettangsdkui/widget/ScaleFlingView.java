/*
 * FrameLayout that turns touch input into pan and pinch-zoom commands on a child
 * TangGLSurfaceView. onTouchEvent first hands each event to an optional external listener, then to
 * a ScaleGestureDetector. The detector's listener updates the shared scale and state fields.
 * Single-finger moves made while the state is NONE, DRAG or FLING scroll the surface by the scaled
 * finger delta. When a pinch ends, a scale below minScale springs back to it with a short
 * animation, a scale above maxScale snaps to it, and the FlingListener is told the final scale.
 */
package com.tang.gnettangsdkui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tang.gnettangsdk.GNetTangLogger;
import com.tang.gnettangsdk.TangGLSurfaceView;

import java.lang.reflect.Field;

public class ScaleFlingView extends FrameLayout {

    private static final String TAG = "ToggleButton";
    private int mLastX, mLastY; //上一个位置
    private Context mContext;
    /**
     * Multiplier applied to finger deltas before scrolling; setTransitionFactor stores the
     * absolute value so the scroll direction never flips.
     */
    private float transitionFactor = 2;

    private OnClickListener onClickListener;
    // 手势管理器
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * Gates single-finger handling: only NONE, DRAG and FLING reach the action switch, while ZOOM,
     * set when a pinch begins, blocks it.
     */
    private State state = State.NONE;

    private TangGLSurfaceView slide;

    private int mTouchSlop;

    private boolean isGestureEnabled = true;

    /**
     * Running product of the detector's scale factors, clamped during a pinch; the surface reset
     * callback sets it back to 1.
     */
    private float scale = 1.0f;

    private View.OnTouchListener externalTouchListener;

    private FlingListener flingListener;
    public void setExternalTouchListener(View.OnTouchListener listener) {
        this.externalTouchListener = listener;
    }

    //状态枚举
    private enum State {
        NONE,   //自由状态
        DRAG,   //拖拽
        ZOOM,   //缩放
        FLING,  //自由滑动
        ANIMATE_ZOOM //回弹动画
    }

    /**
     * 单击事件监听器
     */
    public interface OnClickListener {
        //单击
        void onSingleClick();
        //双击
        void onDoubleClick();
    }

    public interface FlingListener {
        //向左滑
        void onFlingLeft();
        //向右滑
        void onFlingRight();

        void onScaleChanged(float scale);
    }

    public ScaleFlingView(Context context) {
        this(context, null);
    }

    public ScaleFlingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleFlingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        //注册手势管理器
        mScaleGestureDetector = new ScaleGestureDetector(mContext, new ScaleGestureListener());
        try {
            // Reflection lowers the platform detector's private minimum finger span to 5 so
            // pinches with fingers close together are recognised; if the field is absent, the
            // error is logged and the default stays.
            Field mMinSpan = mScaleGestureDetector.getClass().getDeclaredField("mMinSpan");
            mMinSpan.setAccessible(true);
            mMinSpan.set(mScaleGestureDetector, 5);
            mMinSpan.setAccessible(false);
        } catch (Exception e) {
            GNetTangLogger.error("ScaleGestureDetector mMinSpan " + e.getMessage());
        }
    }

    public void setSlide(TangGLSurfaceView slide) {
        if (null == slide) {
            return;
        }
        this.slide = slide;
        // Keeps scale in step when the surface resets its own zoom.
        this.slide.setSurfaceResetListener(new TangGLSurfaceView.SurfaceResetListener() {
            @Override
            public void onSurfaceReset() {
                scale = 1;
            }
        });
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        // The first TangGLSurfaceView child added becomes the target automatically, unless
        // setSlide has already set one.
        if (null == slide && child instanceof TangGLSurfaceView) {
            setSlide((TangGLSurfaceView) child);
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setState(State state) {
        this.state = state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The external listener sees every event, even when gestures are disabled, and its return
        // value is ignored.
        if (null != externalTouchListener) {
            externalTouchListener.onTouch(this, event);
        }

        //处理滑动、缩放手势
        if (!isGestureEnabled || slide == null) {
            // Returning false declines the event; for ACTION_DOWN this means the view gets no more
            // events of that gesture.
            return false;
        }
        // The detector sees each event first, so onScaleBegin can switch the state to ZOOM before
        // the check below.
        mScaleGestureDetector.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (state == State.NONE || state == State.DRAG || state == State.FLING) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("ZXCVV", "-->action_down x:" + event.getX() + ", y:" + event.getY() + " " + slide.getMeasuredWidth() + " " + slide.getMeasuredHeight());
                    setState(State.DRAG);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves with more than one finger are ignored here even while the state is
                    // still DRAG.
                    if (isGestureEnabled && event.getPointerCount() <= 1) {
                        if (state == State.DRAG) {
                            int deltaX = x - mLastX, deltaY = y - mLastY;
                            // The slop applies to the movement since the last scroll. With a
                            // slop of 8, a step of (5,5) is about 7.07 and is held back;
                            // mLastX/mLastY stay, so slow steps add up.
                            double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                            if (distance >= mTouchSlop) {
                                // With factor 2, a delta of (10, -4) scrolls the surface by (20,
                                // -8).
                                slide.surfaceScroll((int) (deltaX * transitionFactor), (int) (deltaY * transitionFactor));
                            } else {
                                return true;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    Log.i(TAG, "--> pointer_down");
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    Log.i(TAG, "--> pointer_up");
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "action_up");
                    // Lifting the last finger returns to NONE so the next touch starts a fresh
                    // drag.
                    setState(State.NONE);
                    break;
                default:
                    break;
            }
        }
        // Updated on every event except a held-back drag step, including during a pinch, so a drag
        // that follows does not jump.
        mLastX = x;
        mLastY = y;
        return true;
    }

    // 双指缩放
    public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("--> scale facotr:").append(scaleGestureDetector.getScaleFactor())
                    .append(", focus x:").append(scaleGestureDetector.getFocusX())
                    .append(", focus y:").append(scaleGestureDetector.getFocusY())
                    .append(", current span:").append(scaleGestureDetector.getCurrentSpan());
            //当前缩放因子
            float scaleFacotr = scaleGestureDetector.getScaleFactor();
            // For example, scale 2 with factor 1.1 gives 2.2, while 3.9 × 1.1 = 4.29 is clamped to
            // 4.
            scale *= scaleFacotr;
            //使用超级边界限制
            if (scale > superMaxScale) {
                scale = superMaxScale;
            } else if (scale < superMinScale) {
                scale = superMinScale;
            }

            //按最新的缩放倍数缩放画面
            if (slide != null) {
                // Passing the focus point centres the zoom between the fingers.
                slide.surfaceScale((int)scaleGestureDetector.getFocusX(), (int)scaleGestureDetector.getFocusY(), scale);
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            if (!isGestureEnabled) {
                // Returning false tells the detector not to start a scale gesture, so state stays
                // unchanged.
                return false;
            }
            //进入缩放状态
            setState(State.ZOOM);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            setState(State.NONE);
            // The value reported to the listener; below minScale it reports minScale, while the
            // scale field keeps the lower value until the animation raises it.
            float finalScale = scale;
            //小于最小倍数时
            if (slide != null && scale < minScale)
                finalScale = minScale;
            //大于最大倍数时
            if (slide != null && scale > maxScale) {
                finalScale = maxScale;
                scale = maxScale;
                slide.surfaceScale((int) scaleGestureDetector.getFocusX(), (int) scaleGestureDetector.getFocusY(), scale);
            }
            // The animation runs only when scale is below minScale; for example, 0.8 animates to
            // 1.0 over 100 ms.
            startScaleAnimation(scale);

            if (flingListener != null) {
                flingListener.onScaleChanged(finalScale);
            }
        }
    }

    /**
     * Changes only the field and notifies the listener when the value differs; the surface is not
     * rescaled.
     */
    public void setScale(float scale) {
        float old = this.scale;
        this.scale = scale;
        if (flingListener != null && old != scale) {
            flingListener.onScaleChanged(scale);
        }
    }

    public float getScale() {
        return scale;
    }

    /**
     * superMinScale and superMaxScale bound scale during a pinch, so it can dip to 0.75; minScale
     * and maxScale are the resting limits applied when the pinch ends.
     */
    float superMaxScale = 4f;
    float superMinScale = 0.75f;
    float maxScale = 4.0f;
    float minScale = 1.0f;

    /**
     * 执行手势缩放回弹动画
     */
    private void startScaleAnimation(float scale) {
        if (null == slide) {
            return;
        }
        if (scale >= minScale) {
            return;
        }

        //执行回弹动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(scale, (float) minScale);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ScaleFlingView.this.scale = (float) animation.getAnimatedValue();
                //更新缩放倍数
                slide.surfaceScale(0,0,ScaleFlingView.this.scale);
            }
        });
        valueAnimator.setDuration(100);
        valueAnimator.start();
    }

    public void setTransitionFactor(float factor) {
        this.transitionFactor = Math.abs(factor);
    }

    public void setMinScale(float minScale) {
        // Clamped against maxScale: with maxScale 4, setMinScale(5) stores 4; in the same way,
        // setMaxScale(0.5) with minScale 1 stores 1.
        this.minScale = minScale > maxScale ? maxScale : minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale < minScale ? minScale : maxScale;
    }

    public boolean isGestureEnabled() {
        return isGestureEnabled;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        // When false, onTouchEvent returns false and onScaleBegin refuses pinches.
        isGestureEnabled = gestureEnabled;
    }
}
