/*
 * Shows a bar with an icon and a message for earphone or speaker playback, then hides it after a
 * delay. Both mode methods set the icon and text and then call show with 3000 ms. show makes the
 * bar visible and schedules one hide task through TaskExecutor, removing any pending hide first,
 * so repeated calls restart the timer.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.TaskExecutor;
import com.sellelor.library.im.R;

/**
 * 语音模式条
 */
public class VoiceModeBar extends RelativeLayout {

	private static final String TAG = "EarphoneBarWidget";
	private ImageView modeIcon;
	private TextView modeTV;
	private static final int DEFAULT_DISPLAY_TIME = 3000;
	
	public VoiceModeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.im_common_earphone_bar, this, true);
		
		init();
	}

	public VoiceModeBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VoiceModeBar(Context context) {
		this(context, null);
	}

	private void init() {
		modeIcon = (ImageView) findViewById(R.id.common_earphone_bar_iv);
		modeTV = (TextView) findViewById(R.id.common_earphone_bar_tv);
	}

	/**
	 * Uses the "switch" message strings to announce a mode change, while initEarphoneMode uses the
	 * plain strings for the initial state.
	 */
	public void switchEarphoneMode(boolean isEarphoneMode) {
		AppLog.debug(TAG, "switchEarphoneMode->isEarphoneMode = %b", isEarphoneMode);
		if (isEarphoneMode) {
			modeIcon.setImageResource(R.mipmap.chat_earphone_icon);
			modeTV.setText(R.string.chat_voice_switch_earphone_msg);
		} else {
			modeIcon.setImageResource(R.mipmap.chat_speaker_icon);
			modeTV.setText(R.string.chat_voice_switch_speaker_msg);
		}

		show(DEFAULT_DISPLAY_TIME);
	}
	
	public void initEarphoneMode(boolean isEarphoneMode){
		AppLog.debug(TAG, "initEarphoneMode->isEarphoneMode = %b", isEarphoneMode);
		if (isEarphoneMode) {
			modeIcon.setImageResource(R.mipmap.chat_earphone_icon);
			modeTV.setText(R.string.chat_voice_earphone_msg);
		} else {
			modeIcon.setImageResource(R.mipmap.chat_speaker_icon);
			modeTV.setText(R.string.chat_voice_speaker_msg);
		}
		
		show(DEFAULT_DISPLAY_TIME);
	}
	
	/**
	 * Holds the pending hide so a later show can remove it; it is cleared when it runs or is
	 * removed.
	 */
	private Runnable delayTask;
	public void show(int delayMillis) {
		setVisibility(View.VISIBLE);
		if(delayTask != null){
			TaskExecutor.removeTask(delayTask);
			delayTask = null;
		}
		
		// A zero or negative delay leaves the bar visible with no hide scheduled, e.g. show(0)
		// keeps it shown.
		if(delayMillis > 0){
			delayTask = new Runnable() {
				
				@Override
				public void run() {
					setVisibility(View.GONE);
					delayTask = null;
				}
			};
			TaskExecutor.postDelayed(delayTask, delayMillis);
		}
	}
}
