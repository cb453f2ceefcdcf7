/*
 * Animation helpers. ANIM_IN and ANIM_OUT are a shared static pair of animation ids that setLayout
 * sets and clear resets to 0. Two methods play animations on a view: one loaded from a resource
 * id, and a fixed drop-down slide.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

/**
 *
 * 动画处理工具类<br/>
 *
 */
public class AnimationUtil extends AnimationUtils {

    /**
     * These values are global to the process, so one setLayout call is seen by every caller until
     * clear runs.
     */
    public static int ANIM_IN = 0;
    public static int ANIM_OUT = 0;

    public static void setLayout(int in, int out) {
        ANIM_IN = in;
        ANIM_OUT = out;
    }

    public static void clear() {
        ANIM_IN = 0;
        ANIM_OUT = 0;
    }

    public static void startCommonSettingAnimation(Context context, View v, int id) {
        Animation anim = loadAnimation(context, id);
        // Fill-after leaves the view in the animation's end state instead of snapping back.
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    /*
     * 下拉动画
     */
    public static void tipPullDownAnim(View v) {

        // Y goes from -1.0 to 0 of the view's own height, so the view slides down from one full
        // height above into place.
        Animation mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, //
                Animation.RELATIVE_TO_SELF, 0.0f, //
                Animation.RELATIVE_TO_SELF, -1.0f, //
                Animation.RELATIVE_TO_SELF, 0.0f //
        );
        v.startAnimation(mAnimation);
        mAnimation.setDuration(1000);
    }

}
