/*
 * Playback control bar that inflates its layout into itself and shows elapsed time, total time and
 * a seek bar whose progress is treated as a percentage of the total. Callers run init with the
 * total duration before pushing playback positions through setChanged. When the user drags the
 * bar, the new position is turned back into a time label and passed to the listener as a 0-100
 * value.
 */
package com.sellelor.uc.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.TimeUtil;

/**
 * 视频播放控制条
 *
 */
public class ControlView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private TextView tvTotalTime;
    private TextView tvCurTime;
    private SeekBar seekBar;

    private OnSeekBarChangeListener onSeekBarChangeListener;

    /**
     * Total duration in milliseconds. setChanged divides by it, so init must set it to a nonzero
     * value before positions arrive, or the long division throws ArithmeticException.
     */
    private long totalMillis;

    public ControlView(Context context) {
        this(context, null);
    }

    public ControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to this view, which is why initView can find the child views on
        // this.
        inflater.inflate(R.layout.uc_controller_view, this, true);

        initView();
    }

    private void initView() {
        tvTotalTime = (TextView) findViewById(R.id.tv_total_time);
        tvCurTime = (TextView) findViewById(R.id.tv_cur_time);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * 设置视频时长
     */
    public void init(long totalMillis, OnSeekBarChangeListener listener) {
        setTotalTime(totalMillis);
        setOnSeekBarChangeListener(listener);
    }

    /**
     * 视频播放进度更新
     */
    public void setChanged(long timeMillis) {
        String curTimeString = TimeUtil.formatDuration((int) (timeMillis / 1000), false);
        tvCurTime.setText(curTimeString);

        // Multiplies before dividing to keep precision: 30000 ms of 120000 ms gives 3000000 /
        // 120000 = 25.
        int progress = (int) (timeMillis * 100 / totalMillis);
        seekBar.setProgress(progress);
    }

    private void setTotalTime(long timeMillis) {
        this.totalMillis = timeMillis;
        String totalTimeString = TimeUtil.formatDuration((int) (timeMillis / 1000), false);
        tvTotalTime.setText(totalTimeString);
    }

    private void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.onSeekBarChangeListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates from setChanged already set the label, so only drags are handled
        // here.
        if (!fromUser) {
            return;
        }

        // Divides by 100 first, so anything under 100 ms is lost: a 120000 ms total at progress 25
        // gives 1200 * 25 / 1000 = 30 seconds.
        long secondTime = totalMillis / 100 * progress / 1000;
        String curTimeString = TimeUtil.formatDuration((int) secondTime, false);
        tvCurTime.setText(curTimeString);

        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onProgressManualChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public static interface OnSeekBarChangeListener {
        /**
         * 手动拖动进度：0-100
         */
        void onProgressManualChanged(int process);
    }

}
