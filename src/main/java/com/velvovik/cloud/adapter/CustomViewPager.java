/*
 * Provides a ViewPager whose swiping can be switched off with setHorizontalScrollEnable. When it
 * is off, both touch handling and interception return false, so the pager neither pages nor takes
 * events. When it is on, single-pointer DOWN and MOVE events seen during interception are also fed
 * into the pager's own touch handling before the normal intercept decision.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean horizontalScrollEnable = true;
    private boolean verticalScrollEnable = true;



    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(horizontalScrollEnable) {
            return super.onTouchEvent(event);
        }else{
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(horizontalScrollEnable) {
            if(event.getPointerCount() == 1) {
                if(event.getAction() == MotionEvent.ACTION_DOWN||event.getAction() == MotionEvent.ACTION_MOVE) {
                    try {
                        super.onTouchEvent(event);
                    } catch(IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }

    }

    public void setHorizontalScrollEnable(boolean horizontalScrollEnable) {
        this.horizontalScrollEnable = horizontalScrollEnable;
    }
}
