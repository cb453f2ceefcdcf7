/*
 * Changes a view's width and height linearly from start to end sizes over 300 ms, rewriting its
 * layout params on each frame.
 */
package com.velvovik.cloud.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    private View view;
    private float startWidth;
    private float startHeight;
    private float endWidth;
    private float endHeight;

    public ResizeAnimation(View view, float startWidth, float startHeight, float endWidth, float endHeight) {
        this.endHeight = endHeight;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.startWidth = startWidth;
        this.view = view;

        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // This is linear interpolation, truncated to int below. For example, start 60 and end 120
        // at time 0.5 give 90.
        float heightNew = (endHeight - startHeight) * interpolatedTime + startHeight;
        float widthNew = (endWidth - startWidth) * interpolatedTime + startWidth;

        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.height = (int) heightNew;
        p.width = (int) widthNew;

        // Without a layout request, the new size would not be applied.
        view.requestLayout();
    }
}
