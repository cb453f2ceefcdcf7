/*
 * Shows a full-screen overlay that consumes the touches it receives and holds a LockSlider, and
 * puts the host Activity's window into fullscreen mode while shown. Sliding to unlock calls
 * onUnLocked, which hides the overlay and leaves fullscreen. If setRelock(true) was called, it
 * also schedules show again after LOCK_DELAY_LONG. Delayed show and hide go through a Handler as
 * messages 0 and 1. After the view is detached the Handler is cleared, so the delayed variants act
 * at once.
 */
package com.pritedex.android.utils.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pritedex.android.FindRes;

public class ScreenLockerLayout extends RelativeLayout implements View.OnTouchListener, LockSlider.OnUnlockListener {
    public static final int LOCK_DELAY_LONG = 1000 * 6;
    public static final int LOCK_DELAY_SHORT = 1000 * 3;
    /**
     * Static, so relock and locked are shared by every instance and outlive any one layout; setup
     * reads both when a new layout is built.
     */
    private static boolean relock = false;
    private static boolean locked = false;
    private Context mContext;
    private LockSlider lockSlider;
    /**
     * Message 0 runs show and message 1 runs hide; show(int) and hide(int) remove a pending
     * message of the same kind first, so only the latest delay of each kind fires.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    show();
                    break;

                case 1:
                    hide();
                    break;
            }
        }
    };

    public ScreenLockerLayout(Context context) {
        super(context);
        setup(context, null);
    }

    public ScreenLockerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public ScreenLockerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    private void setup(Context context, AttributeSet attrs) {
        mContext = context;
        setOnTouchListener(this);
        lockSlider = new LockSlider(getContext());
        lockSlider.setUnlockListener(this);
        lockSlider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(lockSlider);
        // A layout built while relock is on and nothing is locked locks at once, without waiting
        // for a delay.
        if (relock && !locked)
            show();
    }

    public static void setRelock(boolean re) {
        relock = re;
    }

    public void hide() {
        setVisibility(View.GONE);
        // The context must be an Activity, here and in show, because its Window flags are changed;
        // any other Context type fails this cast.
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        locked = false;

        // With relock on, every unlock queues a new lock 6000 ms later, so the screen keeps
        // locking itself again.
        if (relock) {
            show(LOCK_DELAY_LONG);
        }
    }

    public void hide(int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, delay);
        } else {
            hide();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending messages are dropped and the Handler cleared, so no delayed call reaches a
        // detached view; later show(int) or hide(int) calls then act immediately.
        lockSlider = null;
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
            mHandler = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int parentHeight = b - t;
        Drawable d = getResources().getDrawable(FindRes.getInstance(mContext).drawable("easiio_bar_locker_port"));
        int intrinsicHeight = d.getIntrinsicHeight();
        // The slider's top sits at half the height left over after the drawable's intrinsic
        // height, and it runs to the bottom: a height of 800 with an intrinsic height of 200 gives
        // a top of 300 and a span of 300 to 800.
        int size = (parentHeight - intrinsicHeight) / 2;
        lockSlider.layout(0, size, r - l, parentHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch that reaches the overlay, so it is not passed on to
        // views beneath it.
        return true;
    }

    @Override
    public void onUnLocked() {
        hide();
    }

    public void show() {
        setVisibility(View.VISIBLE);

        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        locked = true;
    }

    public void show(int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, delay);
        } else {
            show();
        }
    }
}
