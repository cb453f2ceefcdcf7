/*
 * Tints or clears an Activity's status bar on API 19 and later, unless the window is full screen.
 * To tint, it makes the status bar translucent and lets the root content view pad itself below the
 * bar. SystemBarTintManager then draws the chosen colour behind the status and navigation bars.
 */
package com.sellelor.uc.base.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sellelor.uc.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * view工具类
 * 
 */
public class ViewUtil
{
    
    /**
     * 设置状态栏背景为默认颜色
     * 
     * @param activity
     */
    public static void setStatusBarBg(Activity activity)
    {
        // Uses the app's default dark blue colour resource.
        setStatusBarBg(activity, R.color.base_bg_dark_blue);
    }
    
    /**
     * 设置状态栏背景
     * 
     * @param activity
     * @param colorResId
     */
    public static void setStatusBarBg(Activity activity, int colorResId)
    {
        // Null activities, full-screen windows and SDK levels below 19 are left unchanged;
        // FLAG_TRANSLUCENT_STATUS exists from API 19.
        if (activity != null && !ViewUtil.isFullScreen(activity) && Build.VERSION.SDK_INT >= 19)
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // android.R.id.content is the frame that holds the layout passed to setContentView, so
            // this must run after that call. If it has no child ViewGroup, only the translucent
            // flag is applied.
            View conParentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (conParentView instanceof ViewGroup)
            {
                View contentView = ((ViewGroup)conParentView).getChildAt(0);
                if (contentView instanceof ViewGroup)
                {
                    // fitsSystemWindows pads the layout by the system bar insets, so content isn't
                    // drawn under the now translucent bar. The tint manager then colours the space
                    // behind both bars.
                    contentView.setFitsSystemWindows(true);
                    ((ViewGroup)contentView).setClipToPadding(true);
 
                    // create our manager instance after the content view is set
                    SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                    // enable status bar tint
                    tintManager.setStatusBarTintEnabled(true); // 控制是否在statu bar显示颜色
                    // enable navigation bar tint
                    tintManager.setNavigationBarTintEnabled(true);// 控制是否在navigation bar显示颜色
                    // set a custom tint color for the status bar
                    tintManager.setStatusBarTintResource(colorResId);
                }
            }
        }
    }
    
    /**
     * 状态栏透明
     * 
     * @param activity
     */
    public static void setStatusBarTranslucent(Activity activity)
    {
        // Same guards as setStatusBarBg, but only the translucent flag is set, so content can run
        // under the bar.
        if (activity != null && !ViewUtil.isFullScreen(activity) && Build.VERSION.SDK_INT >= 19)
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    
    /**
     * 判断Activity是否全屏
     * 
     * @param activity
     * @return
     */
    public static boolean isFullScreen(Activity activity)
    {
        boolean isFullScreen = false;
        if (activity != null)
        {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Only the window's FLAG_FULLSCREEN bit is checked; system UI visibility flags are
            // not.
            isFullScreen = (0 != (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN));
        }
        
        return isFullScreen;
    }
}
