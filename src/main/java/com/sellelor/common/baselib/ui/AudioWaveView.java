/*
 * Draws a scrolling bar-style level meter on a SurfaceView inside an inflated layout.
 * startWaveView launches a RecordTask whose background loop samples the amplitude given through
 * setAmplitude about every 80 ms, turns it into a 10·log10 level, appends it to recordInBuf and
 * publishes progress. On the UI thread, onProgressUpdate throttles drawing to draw_time, trims the
 * buffer to what fits the surface width and paints one vertical line per sample. finishWaveView
 * clears the flag and the buffer and cancels the task, and the final progress update blanks the
 * surface to white.
 */
package com.sellelor.common.baselib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.sellelor.common.baselib.R;
import com.sellelor.common.baselib.util.LogBaseUtil;

import java.util.ArrayList;
import java.util.Collections;

public class AudioWaveView extends LinearLayout
{
	private static final String TAG = "AudioWaveView";

	private Context 		context;
	private SurfaceView 	sfv;
	private LinearLayout 	recordWaveLayout;

	private RecordTask 		recordTask;				//录音任务
	private int 			amplitude = 0;
	/**
	 * Minimum milliseconds between two redraws, measured from c_time, the time of the last draw.
	 */
	int 					draw_time = 100;
	private int 			paintBgColor;
	long c_time;
	private boolean 		isRecording = false;

	private Paint 			mPaint;

	/**
	 * Shared by the background loop and the UI thread; every access locks on the list itself.
	 */
	private ArrayList<Integer> recordInBuf = new ArrayList<>();
	/**
	 * Pixel spacing between bars, which also caps the sample count: a 600 px wide surface keeps
	 * 600 / 15 = 40 samples.
	 */
	int divider = 15;
	/**
	 * 0 draws the newest sample at the right edge; any other value reverses the samples and draws
	 * from the left edge.
	 */
	int direction;

	public AudioWaveView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AudioWaveView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
		// Only the constructors that receive an AttributeSet read attributes, so with the
		// one-argument constructor direction stays 0.
		initAttrs(context, attrs);
	}

	public AudioWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
		initAttrs(context, attrs);
	}


	private void init()
	{
		LayoutInflater.from(context).inflate(R.layout.bl_ui_audio_wave_view, this, true);

		sfv = findViewById(R.id.record_surface_view);
		recordWaveLayout = findViewById(R.id.record_wave_ly);
		recordWaveLayout.setBackgroundColor(getResources().getColor(R.color.bl_white));
		paintBgColor = getResources().getColor(R.color.bl_white);
	}

	private void initAttrs(Context context, AttributeSet attrs)
	{
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AudioWaveView);

		direction = arr.getInt(R.styleable.AudioWaveView_direction, 0);

		arr.recycle();
	}

	public void startWaveView()
	{
		LogBaseUtil.INSTANCE.d("AudioWaveView-> startRecording start");

		mPaint = new Paint();
		mPaint.setColor(context.getResources().getColor(R.color.bl_orange_yellow));
		mPaint.setStrokeWidth(4);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setTextSize(context.getResources().getDimension(R.dimen.bl_largertextsize));

		recordTask = new RecordTask(mPaint);
		// The thread pool is used so this long-running loop does not block other AsyncTasks queued
		// on the default serial executor.
		recordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setAmplitude(int vol)
	{
		amplitude = vol;
	}

	public void finishWaveView()
	{
		LogBaseUtil.INSTANCE.d("AudioWaveView-> finishRecord");

		isRecording = false;
		synchronized (recordInBuf) { recordInBuf.clear(); }
		// Only a running task is cancelled; cancel(true) interrupts the sleep, which the loop
		// treats as a stop.
		if(recordTask != null && recordTask.getStatus() == AsyncTask.Status.RUNNING) {
			recordTask.cancel(true);
			recordTask = null;
		}
	}

	/**
	 * With a 200 px tall surface multiple is 2, so a level of 30 becomes (int)(30 * 2 * 1.2) = 72
	 * px, and any level above 100 is first clamped to 100, giving 240 px.
	 */
	private int zoomIn(int m_value, double multiple)
	{
		if(m_value > 100) {
			m_value = 100;
		}
		return (int)(m_value * multiple * 1.2);
	}

	class RecordTask extends AsyncTask<Object, Object, Object>
	{
		private Paint 	mPaint;

		public RecordTask(Paint paint)
		{
			mPaint = paint;
			AudioWaveView.this.isRecording = true;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected Object doInBackground(Object... params)
		{
			try 
			{
				while (isRecording) 
				{
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
						LogBaseUtil.INSTANCE.i("AudioWaveView-> Thread.sleep InterruptedException = %s" + e.getMessage());
						isRecording = false;
						break;
					} catch (Exception e) {
						e.printStackTrace();
						LogBaseUtil.INSTANCE.i("AudioWaveView-> Thread.sleep exception = %s" + e.getMessage());
						isRecording = false;
						break;
					}

					// Rechecked after sleeping so a finishWaveView call made during the sleep adds
					// no further sample.
					if (!isRecording) {
						LogBaseUtil.INSTANCE.i("AudioWaveView-> after sleep isRecording = %s" + isRecording);
						break;
					}

					// convert the amplitude to a decibel-like value
					int x = 0;
					// An amplitude of 1000 gives 10 * log10(1000) = 30. The value is then
					// incremented, so it changes slightly on each tick until setAmplitude replaces
					// it.
					if (amplitude != 0) {
						x = amplitude;
						double f = Math.log(x) * 10.0 / Math.log(10.0);
						LogBaseUtil.INSTANCE.d("AudioWaveView-> mic f = %d" + (int) f);
						synchronized (recordInBuf) { recordInBuf.add((int) f); }
						amplitude++;
					} else {
						// With no amplitude set, the level uses 20, giving (int) 13.01 = 13.
						// Because amplitude now holds 20, later ticks take the first branch.
						amplitude = 20;
						double f = Math.log(amplitude) * 10.0 / Math.log(10.0);
						LogBaseUtil.INSTANCE.i("AudioWaveView-> no set amplitude");
						synchronized (recordInBuf) { recordInBuf.add((int) f); }
					}

					publishProgress();
				}
				// One last update after the loop, so that onProgressUpdate sees isRecording false
				// and blanks the surface.
				publishProgress();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Object... progress)
		{
			if(!isRecording) {
				initSurfaceView();
				return;
			}

			// Samples arrive about every 80 ms, but drawing happens at most once per draw_time, so
			// some updates only let the buffer grow.
			if((System.currentTimeMillis() - c_time) >= draw_time)
			{
				ArrayList<Integer> tempInBuf;
				synchronized (recordInBuf)
				{
					if(recordInBuf.size() == 0) {
						return;
					}
					// keep only as many samples as fit into the surface width
					while(recordInBuf.size() > sfv.getWidth() / divider) {
						recordInBuf.remove(0);
					}
					// The copy is drawn outside the lock, so the background thread is not held up
					// while the canvas is painted.
					tempInBuf = (ArrayList<Integer>) recordInBuf.clone();
				}
				if(direction != 0) {
					Collections.reverse(tempInBuf);
				}
				SimpleDraw(tempInBuf);
				c_time = System.currentTimeMillis();
			}
			super.onProgressUpdate(progress);
		}

		private void initSurfaceView() {
			try {
				Canvas canvas = sfv.getHolder().lockCanvas(new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));
				if (canvas != null) {
					canvas.drawColor(context.getResources().getColor(R.color.bl_white));
					sfv.getHolder().unlockCanvasAndPost(canvas);
				}
			} catch(Exception e) {
				e.printStackTrace();
				LogBaseUtil.INSTANCE.e("AudioWaveView-> initSurfaceView Exception-> " + e.toString());
			}
		}

		void SimpleDraw(ArrayList<Integer> buf)
		{
			try {
				if (sfv == null || mPaint == null || buf == null) {
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			// Pixels per level unit; a surface 0 px tall gives 0, which is replaced with 1 below.
			double multiple = (sfv.getHeight() / 100.0);
			try {
				int mid_height = sfv.getHeight() / 2;
				if (multiple == 0) {
					multiple = 1;
				}
				Canvas canvas = sfv.getHolder().lockCanvas(new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));

				Drawable drawable = sfv.getBackground();
				if (drawable != null) {
					sfv.setBackgroundDrawable(null);
				}

				if(canvas == null) {
					return;
				}
				canvas.drawColor(paintBgColor);
				int x = 0;
				if(direction != 0) {
					x = 0;
				} else {
					// Right-aligns the bars: on a 600 px surface with 10 samples, drawing starts
					// at 600 - 10 * 15 = 450.
					x = sfv.getWidth() - buf.size() * divider;
				}
				for (int i = 0; i < buf.size(); i++, x += divider) {
					int m_value = (int) (buf.get(i));
					m_value = zoomIn(m_value, multiple);
					// Each bar is centred vertically and extends half its scaled height above and
					// below mid_height.
					canvas.drawLine(x, mid_height - m_value / 2, x, mid_height + m_value / 2, mPaint);
				}
				sfv.getHolder().unlockCanvasAndPost(canvas);
			} catch(Exception e){
				e.printStackTrace();
				return;
			}
		}
	}
}
