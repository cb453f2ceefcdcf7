/*
 * Reads each pointer's X and Y directly from the wrapped MotionEvent by pointer index, with no
 * coordinate adjustment.
 */
package com.velvovik.cloud.gallery.touchview;

import android.view.MotionEvent;

public class TouchPointLegacy extends TouchPoint {
    protected TouchPointLegacy(MotionEvent event) {
        super(event);
    }

    @Override
    public float getPointerX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getPointerY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
