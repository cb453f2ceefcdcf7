/*
 * Plays a short wobble on a view by chaining three rotations about its centre: 0 to +5 degrees, +5
 * to -5, then -5 back to 0, each started from the previous one's end callback. The animations,
 * their listeners and the cycle counter are static, so every call shares them, and a new call
 * restarts the count and replaces the listeners. The count goes up each time the first rotation
 * starts. Its fifth start stops the view and drops all three listeners, which ends the loop after
 * four full cycles.
 */
package com.sellelor.uc.base.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * 摇晃特效样式
 */
public class ShakeHelper {

    private static ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private static ScaleAnimation growAnim = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private static ScaleAnimation settleAnim = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    private static DecelerateInterpolator decelerator = new DecelerateInterpolator();
    private static DecelerateInterpolator settleInterpolator = new DecelerateInterpolator();
    /**
     * Counts starts of tiltRight in the current shake; every listener stops the chain once it is
     * above 4.
     */
    private static int shakeCount = 0;

    private static RotateAnimation tiltRight = new RotateAnimation(0, +5, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    private static RotateAnimation tiltLeft = new RotateAnimation(+5, -5, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
    private static RotateAnimation tiltBack = new RotateAnimation(-5, 0, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    public static void shake(final View view) {
        shakeCount = 0;
        view.clearAnimation();

        // One cycle lasts 30 + 70 + 30 = 130 ms, so four cycles take about 520 ms. fillAfter holds
        // each end angle between steps so the view does not snap back to 0 in between.
        tiltRight.setDuration(30);
        tiltRight.setFillAfter(true);
        tiltLeft.setDuration(70);
        tiltLeft.setFillAfter(true);
        tiltBack.setDuration(30);
        tiltBack.setFillAfter(true);

        tiltRight.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (shakeCount > 4) {
                    view.clearAnimation();
                    return;
                }

                view.startAnimation(tiltLeft);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Incrementing before the check lets starts one to four pass; the fifth start
                // makes the count 5 and stops the shake.
                shakeCount++;
                if (shakeCount > 4) {
                    view.clearAnimation();
                    // Removing the listeners keeps the chain from restarting; the next shake call
                    // sets them again.
                    releaseListeners();
                    return;
                }

            }
        });

        tiltLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (shakeCount > 4) {
                    view.clearAnimation();
                    return;
                }

                view.startAnimation(tiltBack);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (shakeCount > 4) {
                    view.clearAnimation();
                    return;
                }

            }
        });

        tiltBack.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                if (shakeCount > 4) {
                    view.clearAnimation();
                    return;
                }

                // Closes the cycle by restarting the first rotation, whose start callback does the
                // counting.
                view.startAnimation(tiltRight);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (shakeCount > 4) {
                    view.clearAnimation();
                    return;
                }
            }
        });

        // Starting here fires tiltRight's start callback, so the first cycle counts as 1.
        view.startAnimation(tiltRight);
    }

    private static void releaseListeners() {
        tiltRight.setAnimationListener(null);
        tiltLeft.setAnimationListener(null);
        tiltBack.setAnimationListener(null);
    }
}
