/*
 * Shows a small bar with an icon and a message saying whether voice playback goes to the earpiece
 * or the speaker, then hides it after a delay. initEarphoneMode shows the current mode's message
 * and switchEarphoneMode shows the message for a change of mode, both with the same icons. Each
 * calls show with a 3 s timeout. The pending hide task is held in a field so that a newer call
 * cancels the older one.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadUtil;

public class VoiceModeBar extends RelativeLayout {
    private static final String TAG = "EarphoneBarWidget";
    private static final int DEFAULT_DISPLAY_TIME = 3000;

    private ImageView modeIcon;
    private TextView modeTV;

    private Runnable delayTask;

    public VoiceModeBar(Context context) {
        this(context, null);
    }

    public VoiceModeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The bar layout must be inflated into this view before init looks up its children, so this
     * order has to stay.
     */
    public VoiceModeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.common_earphone_bar, this, true);

        init();
    }

    private void init(){
        modeIcon = (ImageView) findViewById(R.id.common_earphone_bar_iv);
        modeTV = (TextView) findViewById(R.id.common_earphone_bar_tv);
    }

    public void switchEarphoneMode(boolean isEarphoneMode){
        LogUtil.logFormat(TAG, "switchEarphoneMode->isEarphoneMode = %b", isEarphoneMode);
        if(isEarphoneMode){
            modeIcon.setImageResource(R.drawable.chat_earphone_icon);
            modeTV.setText(R.string.chat_voice_switch_earphone_msg);
        }else{
            modeIcon.setImageResource(R.drawable.chat_speaker_icon);
            modeTV.setText(R.string.chat_voice_switch_speaker_msg);
        }
        show(DEFAULT_DISPLAY_TIME);
    }

    public void initEarphoneMode(boolean isEarphoneMode){
        LogUtil.logFormat(TAG, "initEarphoneMode->isEarphoneMode = %b", isEarphoneMode);
        if(isEarphoneMode){
            modeIcon.setImageResource(R.drawable.chat_earphone_icon);
            modeTV.setText(R.string.chat_voice_earphone_msg);
        }else{
            modeIcon.setImageResource(R.drawable.chat_speaker_icon);
            modeTV.setText(R.string.chat_voice_speaker_msg);
        }
        show(DEFAULT_DISPLAY_TIME);
    }

    /**
     * Makes the bar visible and replaces any pending hide, so the last call decides when it hides:
     * show(3000) at 0 ms and again at 2000 ms hides it at 5000 ms. A timeout of zero or less
     * leaves it visible with nothing scheduled.
     */
    public void show(int timeout){
        setVisibility(View.VISIBLE);

        if(this.delayTask != null){
            ThreadUtil.removeCallbacks(this.delayTask);
            this.delayTask = null;
        }

        if(timeout > 0){
            this.delayTask = new Runnable() {
                @Override
                public void run() {
                    // The task clears its own field after hiding, so a later show does not try to
                    // remove a task that has already run.
                    setVisibility(View.GONE);
                    delayTask = null;
                }
            };
            ThreadUtil.postDelayed(this.delayTask, timeout);
        }
    }
}
