/*
 * Loads an animation resource and starts it on a view with fill-after set, so the view keeps the
 * final transformation after the animation ends.
 */
package com.sellelor.base.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper extends AnimationUtils {

    public static int enterAnimRes;
    public static int exitAnimRes;


    public static void playAnimation(Context context, View view, int anim) {
        Animation animation = loadAnimation(context, anim);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

}
