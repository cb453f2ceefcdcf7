package com.pritedex.android.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pritedex.android.FindRes;

/**
 * The bar of the call screen's lock: dragging its handle across more than half of the width
 * unlocks it.
 */
public class LockSlider extends View {

    public interface OnUnlockListener {
        void onUnLocked();
    }

    private OnUnlockListener unlockListener;
    private Drawable bar;
    private float downX = -1;
    private float offset = 0;

    public LockSlider(Context context) {
        this(context, null);
    }

    public LockSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        int id = FindRes.getInstance(context).drawable("easiio_bar_locker_port");
        if (id != 0) {
            bar = context.getResources().getDrawable(id);
        }
    }

    public void setUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bar == null) {
            return;
        }
        int h = Math.min(getHeight(), bar.getIntrinsicHeight() > 0 ? bar.getIntrinsicHeight() : getHeight());
        int left = (int) offset;
        bar.setBounds(left, 0, left + getWidth(), h);
        bar.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                offset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0) {
                    offset = Math.max(0, event.getX() - downX);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean unlocked = downX >= 0 && event.getX() - downX > getWidth() / 2f;
                downX = -1;
                offset = 0;
                invalidate();
                if (unlocked && unlockListener != null) {
                    unlockListener.onUnLocked();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                downX = -1;
                offset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
