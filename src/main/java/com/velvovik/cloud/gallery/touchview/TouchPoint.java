package com.velvovik.cloud.gallery.touchview;

import android.view.MotionEvent;

/**
 * The pointer coordinates of a touch event, as the image zooming reads them.
 */
public abstract class TouchPoint {

    protected final MotionEvent event;

    protected TouchPoint(MotionEvent event) {
        this.event = event;
    }

    public abstract float getPointerX(int pointerIndex);

    public abstract float getPointerY(int pointerIndex);
}
