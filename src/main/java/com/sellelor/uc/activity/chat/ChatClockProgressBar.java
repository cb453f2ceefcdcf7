/*
 * A compound view draws a clock whose hour and minute hand images rotate as a busy indicator. Any
 * constructor inflates the layout and loads both animations. startAnim runs them and stopAnim
 * clears them.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;

public class ChatClockProgressBar extends FrameLayout {
	
	private Context context;
	
	private ImageView hourIV, minuteIV;
	
	private Animation  hourAnim, minuteAnim;

	public ChatClockProgressBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ChatClockProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ChatClockProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	private void init() {
		LayoutInflater.from(context).inflate(R.layout.clock_progress_bar, this, true);
		hourIV = (ImageView) findViewById(R.id.hour_hand_iv);
		minuteIV = (ImageView) findViewById(R.id.minute_hand_iv);
		
		initAnim();
	}
	
	/**
	 * 开启进度条动画
	 * 
	 */
	public void startAnim() {
		// Stays quiet if the animations failed to load.
		if (hourAnim == null || minuteAnim == null) {
			return;
		}
		
		hourIV.startAnimation(hourAnim);
		minuteIV.startAnimation(minuteAnim); 
	}
	
	/**
	 * 初始化进度条动画
	 * 
	 */
	private void initAnim() {
		hourAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.hour_anim);
		// Both animations load through the application context, not the view's context.
		minuteAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.minute_anim);
		// 使动画匀速转动
	    LinearInterpolator lin = new LinearInterpolator();
	    hourAnim.setInterpolator(lin);
	    minuteAnim.setInterpolator(lin);
	}
	
	/**
	 * 停止进度条动画
	 * 
	 */
	public void stopAnim() {
		// clearAnimation stops each rotation and returns the hands to their drawn positions.
		hourIV.clearAnimation();
		minuteIV.clearAnimation();
	}
	
}
