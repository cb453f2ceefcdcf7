/*
 * A list-item container that expands to the dropped height or collapses to the original height,
 * either with a ResizeAnimation or by setting its height at once. Its own animation listener sets
 * and clears an in-progress flag, so show and hide ignore calls while a resize runs. The same
 * listener passes the animation's start and end on to the registered listener. Whether the item is
 * expanded is read from its current height, and the dropdown button's selected state mirrors it.
 */
package com.velvovik.cloud.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.velvovik.cloud.R;

public class AnimationFrameLayout extends FrameLayout {

    private boolean isAnimationing = false;

    private AnimationFrameLayoutListener mListener;

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isAnimationing = true;
            mListener.onAnimationStart2();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimationing = false;
            mListener.onAnimationEnd2();
        }
    };

    public AnimationFrameLayout(Context context) {
        super(context);
    }

    public AnimationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationFrameLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isShow() {
        // Shown means the height equals the dropped size exactly, so any height partway through a
        // resize counts as hidden.
        return getHeight() == getResources().getDimensionPixelSize(R.dimen.dropped_list_item_size);
    }

    public void hide(boolean animate, boolean notifyListener) {
        if (isAnimationing) {
            return;
        }
        int originHeight = getResources().getDimensionPixelSize(R.dimen.origin_list_item_size);
        if (animate) {
            ResizeAnimation resizeAnimation = new ResizeAnimation(this, getWidth(), getHeight(), getWidth(), originHeight);
            resizeAnimation.setAnimationListener(mAnimationListener);
            startAnimation(resizeAnimation);
        } else {
            getLayoutParams().height = originHeight;
            requestLayout();
        }

        // onHidden is sent as soon as the collapse starts, not when the animation ends. Callers
        // can pass false to change the height without sending it.
        if (mListener != null && notifyListener) {
            mListener.onHidden();
        }

        findViewById(R.id.file_item_dropdown_btn).setSelected(false);
    }

    public void hide() {
        hide(true, true);
    }

    public void show() {
        show(true);
    }

    public void toggle() {
        if (isShow()) {
            hide();
        } else {
            show();
        }
    }

    public void show(boolean animate) {
        if (isAnimationing) {
            return;
        }
        int dropdownHeight = getResources().getDimensionPixelSize(R.dimen.dropped_list_item_size);
        if (animate) {
            // onShowing is sent only on the animated path, before the resize starts. An instant
            // show, as used when a recycled row is rebound, notifies no one.
            if (mListener != null) {
                mListener.onShowing(this);
            }
            ResizeAnimation rANim = new ResizeAnimation(this, getWidth(), getHeight(), getWidth(), dropdownHeight);
            rANim.setAnimationListener(mAnimationListener);

            startAnimation(rANim);
        } else {
            getLayoutParams().height = dropdownHeight;
            requestLayout();
        }
        findViewById(R.id.file_item_dropdown_btn).setSelected(true);
    }

    public void setListener(AnimationFrameLayoutListener listener) {
        mListener = listener;
    }

    public interface AnimationFrameLayoutListener {
        public void onShowing(AnimationFrameLayout frameLayout);
        public void onHidden();
        public void onAnimationStart2();
        public void onAnimationEnd2();
    }
}
