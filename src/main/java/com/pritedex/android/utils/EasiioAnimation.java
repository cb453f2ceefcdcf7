package com.pritedex.android.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the call screens.
 */
public class EasiioAnimation {

    /**
     * A short pulse of the caller's photo.
     */
    public static void scaleCallHeadImageView(View view) {
        ScaleAnimation scale = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(500);
        scale.setRepeatCount(1);
        scale.setRepeatMode(Animation.REVERSE);
        view.startAnimation(scale);
    }

    /**
     * A short shake of the phone icon shown in place of a photo.
     */
    public static void rotateCallHeadImageView(View view) {
        RotateAnimation rotate = new RotateAnimation(-15f, 15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(100);
        rotate.setRepeatCount(5);
        rotate.setRepeatMode(Animation.REVERSE);
        view.startAnimation(rotate);
    }

    /**
     * Slides the view in from the bottom (show) or out to it; the view is visible or gone at the
     * end.
     */
    public static void bottomInOrBottomOutAniamtion(final View view, int duration, final boolean show) {
        TranslateAnimation move = show
                ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        move.setDuration(duration);
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(move);
    }
}
