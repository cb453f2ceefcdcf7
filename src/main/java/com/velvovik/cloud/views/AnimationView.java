/*
 * A LinearLayout that slides itself out with one animation resource and back in with another, and
 * tracks in isAnimation whether one is running. hide acts only when the view is VISIBLE and show
 * only when it is GONE, and both do nothing while isAnimation is true. hide sets GONE when its
 * animation ends, while show sets VISIBLE when its animation starts.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.velvovik.cloud.R;

public class AnimationView extends LinearLayout {

    /**
     * Raised in each animation's start callback and cleared in its end callback; it blocks
     * overlapping hide and show calls.
     */
    private boolean isAnimation = false;

    public AnimationView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationView(Context context) {
        super(context);
    }

    public void hide() {
        // A new Animation is loaded on every call, so each one carries its own listener.
        if (getVisibility() == VISIBLE && !isAnimation) {
            Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gk_push_right_out);
            startAnimation(fadeAnimation);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The flag is raised here in the start callback, not in hide, so a second call
                    // made before the first frame is not yet blocked.
                    isAnimation = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view leaves the layout only after the slide-out has finished playing.
                    setVisibility(GONE);
                    isAnimation = false;
                }
            });
        }
    }

    public void show() {
        // Acts only from GONE; a view that is INVISIBLE is not shown by this method.
        if (getVisibility() == GONE && !isAnimation) {
            Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.gk_push_left_in);
            startAnimation(fadeAnimation);

            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is restored as the slide-in starts, so the view appears while it
                    // moves in rather than after.
                    setVisibility(VISIBLE);
                    isAnimation = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimation = false;
                }
            });
        }
    }

    private void setText(Context context) {

    }

    /**
     * Runs setText before show, so any content set there is in place before the view slides in.
     */
    public void messageCountShow(Context context) {
        setText(context);
        show();
    }

}
