/*
 * Compound view that shows a clock whose hour and minute hands turn as a busy indicator.
 * Construction inflates the clock layout, finds the two hand images and loads one animation per
 * hand. startAnim runs both animations together and stopAnim clears them, so callers switch the
 * indicator with that pair.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellelor.library.im.ImResources;

public class ChatClockProgressBar extends FrameLayout
{
    private Context context;
    
    private ImageView hourIV;
    
    private ImageView minuteIV;
    
    private Animation hourAnim;
    
    private Animation minuteAnim;
    
    public ChatClockProgressBar(Context context)
    {
        super(context);
        this.context = context;
        init();
    }
    
    public ChatClockProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    public ChatClockProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    
    private void init()
    {
        LayoutInflater.from(context).inflate(ImResources.layout.im_common_clock_progress_bar, this, true);
        hourIV = (ImageView)findViewById(ImResources.id.hour_hand_iv);
        minuteIV = (ImageView)findViewById(ImResources.id.minute_hand_iv);
        
        initAnim();
    }
    
    public void startAnim()
    {
        // Both animations must have loaded; otherwise nothing starts.
        if ((hourAnim != null) && (minuteAnim != null))
        {
            hourIV.startAnimation(hourAnim);
            minuteIV.startAnimation(minuteAnim);
        }
    }
    
    /**
     * Both animations share one LinearInterpolator, so each hand turns at a constant speed instead
     * of easing in and out.
     */
    private void initAnim()
    {
        hourAnim = AnimationUtils.loadAnimation(getContext(), ImResources.anim.common_hour_hand_anim);
        minuteAnim = AnimationUtils.loadAnimation(getContext(), ImResources.anim.common_minute_hand_anim);
        
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        hourAnim.setInterpolator(linearInterpolator);
        minuteAnim.setInterpolator(linearInterpolator);
    }
    
    public void stopAnim()
    {
        // Clearing the animations stops the hands and drops their animated rotation.
        hourIV.clearAnimation();
        minuteIV.clearAnimation();
    }
}
