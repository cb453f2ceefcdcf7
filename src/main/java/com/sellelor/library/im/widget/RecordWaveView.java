/*
 * Records microphone audio to a temporary AMR-NB file and draws a live level waveform, with the
 * elapsed time, on a SurfaceView. startRecord builds and starts a MediaRecorder, then launches
 * RecordTask. That task polls the peak amplitude every 80 ms on a background thread, turns it into
 * a decibel-like value and appends it to recordInBuf. onProgressUpdate, on the UI thread, trims
 * that buffer to the view width and redraws. The isRecording flag is shared by both threads and
 * ends the polling loop; Stop clears it and releases the recorder, and finishRecord, Cancel and
 * the recorder's info callback all go through Stop.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.LocalFileUtil;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.library.im.R;
import com.sellelor.library.im.listener.RecorderCallback;
import com.sellelor.library.im.listener.VoiceStopListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordWaveView extends LinearLayout implements OnInfoListener {

	private String TAG = RecordWaveView.class.getSimpleName();

	private Context context;
	// 录制时保存的文件名
	private String mFileName = null;
	private SurfaceView sfv;
	public int rateX = 30;

	// 录音状态
	private boolean isRecording = false;
	private boolean isWriting = false;
	private boolean cancelable;
	private boolean isCanceled = false;
	// 录音资源
	private MediaRecorder mediaRecorder;
	private Paint mPaint;
	// 录制背景
	private LinearLayout recordWaveLayout;
	private RecorderCallback finishedRecordPanelListener;
	private VoiceStopListener onStopPreVoicePlayerListener;

	private RecordTask recordTask;

	private int paintBgColor; // 录音图形绘制的背景底色
	private int paintColor;

	/**
	 * Time of the last redraw, used to limit redraws to at most one per draw_time milliseconds.
	 */
	long c_time;
	int draw_time = 100;
	int min_record_time = 1000;// 最小录音时间的阀值，小于此阀值的录音是不合法的，直接取消
	/**
	 * Horizontal pixel spacing between bars; it also caps the buffer at width / divider samples,
	 * e.g. a 480 px surface keeps at most 60.
	 */
	int divider = 8;

	long startRecordTime = 0l;// 录音起始时间
	long record_during = 0l;// 录音的时长,毫秒
	private String timeString = "0:00";

	/**
	 * Written by the background poll and read by the UI thread, so every access synchronizes on
	 * the list itself.
	 */
	private ArrayList<Integer> recordInBuf = new ArrayList<Integer>();

	public void setOnFinishedRecordPanelListener(RecorderCallback _finishedRecordPanelListener) {
		this.finishedRecordPanelListener = _finishedRecordPanelListener;
	}

	public int getRecordWaveViewHeight() {
		return (int) getContext().getResources().getDimension(R.dimen.BaseWaveViewHeight);
	}

	/**
	 * startRecord assigns a fresh temporary path to mFileName, so a path set here is replaced when
	 * recording starts.
	 */
	public void setSavePath(String path) {
		this.mFileName = path;
	}

	public RecordWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public RecordWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public RecordWaveView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Every constructor calls this, so the surface view and background layout are looked up once
	 * from the inflated layout, before any recording method uses them.
	 */
	private void init() {
		LayoutInflater.from(context).inflate(R.layout.im_record_wave_view, this, true);
		sfv = (SurfaceView) findViewById(R.id.record_surface_view);
		recordWaveLayout = (LinearLayout) this.findViewById(R.id.record_wave_ly);
	}

	/**
	 * 变为红色的背景
	 */
	public void changeToRecordRedBg() {
		changeBg(context.getResources().getColor(R.color.red),
				context.getResources().getDrawable(R.drawable.round_red_bg_shape),
				context.getResources().getColor(R.color.white),
				context.getResources().getString(R.string.chat_voicecancel_instruct_msg2),
				context.getResources().getColor(R.color.red));
	}

	/**
	 * 变为黄色的背景
	 */
	public void changeToRecordYellowdBg() {
		changeBg(context.getResources().getColor(R.color.mg_text_yellow_color),
				context.getResources().getDrawable(R.drawable.round_yellow_bg_shape),
				context.getResources().getColor(R.color.base_bg_dark_blue),
				context.getResources().getString(R.string.chat_voicecancel_instruct_msg1),
				context.getResources().getColor(R.color.base_text_color_grey));
	}

	/**
	 * 变换背景
	 */
	private void changeBg(int paintbgcolor, Drawable textBg, int paintcolor, String bottomString, int bottomStringColor) {

		// The two colors are stored for SimpleDraw, which fills the surface with paintBgColor and
		// strokes the time and bars with paintColor on its next frame.
		recordWaveLayout.setBackgroundColor(paintbgcolor);
		this.paintBgColor = paintbgcolor;
		this.paintColor = paintcolor;
	}

	/**
	 * Passing true deletes the file and reports a cancel. Passing false stops the recorder and
	 * hands the file path to the listener, or reports a cancel if no file was kept.
	 */
	public void finishRecord(boolean cancelable) {
		AppLog.debug(TAG, "finishRecord");
		this.cancelable = cancelable;
		if (this.cancelable) {
			Cancel();
			if (finishedRecordPanelListener != null) {
				finishedRecordPanelListener.onCanceledRecord();
			}
		} else {
			Stop();
			if (finishedRecordPanelListener != null) {
				// The cancel branch is taken only when a path is set but the file is gone, for
				// example after Stop deleted it because stop() threw.
				if (mFileName != null && !new File(mFileName).exists()) {
					finishedRecordPanelListener.onCanceledRecord();
				} else {
					finishedRecordPanelListener.onFinishedRecord(mFileName);
				}
			}
		}

		this.cancelable = false;
		// The task is cancelled only while still RUNNING; cancel(true) interrupts its sleep, which
		// ends the loop through the InterruptedException branch.
		if (recordTask != null) {
			if (recordTask.getStatus() == AsyncTask.Status.RUNNING) {
				recordTask.cancel(true);
				recordTask = null;
			}
		}
	}

	/**
	 * 停止录制
	 */
	private void Stop() {
		if (mediaRecorder != null) {
			// 添加防护
			try {
				// MediaRecorder.stop() throws a RuntimeException when no valid audio was captured,
				// such as a stop right after start; the partial file is then deleted.
				mediaRecorder.stop();
			} catch (RuntimeException ex) {
				AppLog.debug(TAG, "stopRecording->exception: %s", ex.getMessage());
				FileUtils2.deleteFile(mFileName);
			}
			// Release runs on both paths, so the recorder's native resources are freed even when
			// stop failed.
			mediaRecorder.release();
			mediaRecorder = null;
		}
		isRecording = false;
		startRecordTime = 0l;
		record_during = 0l;
		// Clearing under the lock keeps the UI thread's trim-and-copy step from seeing a
		// half-cleared list.
		synchronized (recordInBuf) {
			recordInBuf.clear();
		}
	}

	/**
	 * 取消录制
	 */
	private void Cancel() {
		isCanceled = true;
		// Stop runs first so the recorder has closed the output file before it is deleted.
		Stop();
		FileUtils2.deleteFile(mFileName);
	}

	/**
	 * 启动录制
	 */
	public boolean startRecord() {
		AppLog.debug(TAG, "startRecording start");
		cancelable = false;

		mFileName = LocalFileUtil.createTmpFilePath("amr");

		mPaint = new Paint();
		mPaint.setColor(context.getResources().getColor(R.color.base_bg_dark_blue));
		mPaint.setStrokeWidth(4);
		mPaint.setTextSize(context.getResources().getDimension(R.dimen.LargerTextSize));

		// MediaRecorder needs this order: source, output format, encoder, then output file, all
		// before prepare. Reordering these calls throws IllegalStateException.
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// After 60 000 ms the recorder calls onInfo with MAX_DURATION_REACHED, which stops
		// recording.
		mediaRecorder.setMaxDuration(60 * 1000);

		mediaRecorder.setOnInfoListener(this);

		mediaRecorder.setOutputFile(mFileName);
		changeToRecordYellowdBg();
		if (onStopPreVoicePlayerListener != null) {
			onStopPreVoicePlayerListener.onStopPlayVoice();
		}
		// Elapsed time is measured from here, so the time spent in prepare and start counts toward
		// the displayed duration.
		startRecordTime = DateTimeUtils2.currentMillisCopy();
		record_during = 0l;

		// On any failure the recorder is released and nulled and false is returned; no RecordTask
		// is started.
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException ex) {
			AppLog.error(TAG, "startRecording->exception: %s", ex.getMessage());
			mediaRecorder.release();
			mediaRecorder = null;
			return false;
		} catch (IllegalStateException ex) {
			AppLog.error(TAG, "startRecording->exception: %s", ex.getMessage());
			mediaRecorder.release();
			mediaRecorder = null;
			return false;
		} catch (Exception ex) {
			AppLog.error(TAG, "startRecording->exception: %s", ex.getMessage());
			mediaRecorder.release();
			mediaRecorder = null;
			return false;
		}

		// The task keeps its own reference to this recorder; its constructor sets isRecording to
		// true before execute, so the loop's first check passes.
		recordTask = new RecordTask(mediaRecorder, mPaint);
		recordTask.execute();

		AppLog.debug(TAG, "startRecording over");
		return true;
	}

	/**
	 * Background polling loop that samples the recorder's level and, through publishProgress,
	 * drives the drawing on the UI thread.
	 */
	class RecordTask extends android.os.AsyncTask<Object, Object, Object> {
		private MediaRecorder audioRecord;
		private Paint mPaint;
		/**
		 * Counts consecutive zero-amplitude polls; any non-zero reading resets it.
		 */
		private int noVolumerCount = 0;
		private boolean noVolumerFlag = false;

		public RecordTask(MediaRecorder audioRecord, Paint mPaint) {
			this.audioRecord = audioRecord;
			this.mPaint = mPaint;
			noVolumerFlag = false;
			isRecording = true;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				while (isRecording) {
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
						AppLog.info(TAG, "Thread.sleep InterruptedException = %s", e.getMessage());
						isRecording = false;
						break;
					} catch (Exception e) {
						e.printStackTrace();
						AppLog.info(TAG, "Thread.sleep exception = %s", e.getMessage());
						isRecording = false;
						break;
					}
					if (!isRecording) {
						AppLog.info(TAG, "after sleep isRecording = %s", isRecording);
						break;
					}
					if (audioRecord == null) {
						break;
					}
					// Returns the peak amplitude since the previous call, from 0 to 32767.
					int f = audioRecord.getMaxAmplitude();
					if (f != 0) {
						noVolumerCount = 0;
						// 10·log10 of the peak: 1000 gives 30 and 32767 gives 45, so values stay
						// well under the 100 that zoomIn clamps to.
						f = (int) (Math.log(f) * 10 / Math.log(10));
						AppLog.debug(TAG, "mic f = %d", f);
						synchronized (recordInBuf) {
							recordInBuf.add(f);
						}
					} else {
						noVolumerCount++;
						// Twenty zero readings in a row, at about 80 ms each, is roughly 1.6 s of
						// silence; this ends the loop and flags a no-volume result.
						if (noVolumerCount >= 20) {
							AppLog.warn(TAG, " ObtainDecibelThread-> noVolumerCount = %d ", noVolumerCount);
							noVolumerFlag = true;
							isRecording = false;
							break;
						}
					}
					publishProgress();
				}
				// record_during is updated only in onProgressUpdate, so zero means it was never
				// measured; a measured run shorter than 1000 ms is marked as canceled.
				if (record_during > 0 && record_during < min_record_time) {
					isCanceled = true;
				}
				// This final publish arrives with isRecording false, so onProgressUpdate resets
				// the surface and reports silence if it was flagged.
				publishProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (!isRecording) {
				initSurfaceView();
				if (noVolumerFlag) {
					noVolumerCount = 0;
					if (finishedRecordPanelListener != null) {
						finishedRecordPanelListener.noVolumeRecord();
					}
				}
				return;
			}
			long c = DateTimeUtils2.currentMillisCopy();
			if (startRecordTime > 0)
				record_during = c - startRecordTime;

			// Polls arrive every 80 ms and draw_time is 100 ms, so a redraw happens on roughly
			// every other poll.
			if (c - c_time >= draw_time) {
				timeString = DateTimeUtils2.formatDurationMillis(record_during);
				ArrayList<Integer> tmp = new ArrayList<Integer>();
				synchronized (recordInBuf) {
					if (recordInBuf.size() == 0) {
						// Returning here skips the c_time update, so the next poll tries again
						// right away.
						return;
					}
					// Drops the oldest samples until the buffer fits: with width 480 and divider
					// 8, at most 60 bars remain.
					while (recordInBuf.size() > ((sfv.getWidth()) / divider)) {
						recordInBuf.remove(0);
					}
					// The copy lets drawing run outside the lock, so the background thread is not
					// blocked.
					tmp.addAll(recordInBuf);
				}

				SimpleDraw(tmp);

				c_time = DateTimeUtils2.currentMillisCopy();
			}
			super.onProgressUpdate(values);
		}

		void SimpleDraw(ArrayList<Integer> buf) {
			try {
				if (sfv == null || mPaint == null || buf == null) {
					return;
				}

				// Pixels per unit on a 0 to 100 scale; a 200 px surface gives 2.0.
				double y_rate = sfv.getHeight();
				y_rate = y_rate / 100D;// 缩小的比例

				SurfaceHolder holder = sfv.getHolder();
				Rect rect = new Rect(0, 0, sfv.getWidth(), sfv.getHeight());
				Canvas canvas = holder.lockCanvas(rect);

				// A surface that is not yet laid out has height 0, which gives y_rate 0; it is
				// replaced by 1.
				if (y_rate == 0)
					y_rate = 1;

				int mid_h = sfv.getHeight() / 2;

				if (sfv.getBackground() != null) {
					sfv.setBackgroundDrawable(null);
				}
				// lockCanvas returns null when the surface is not ready, and the frame is skipped.
				if (canvas == null)
					return;

				canvas.drawColor(paintBgColor);
				mPaint.setColor(paintColor);

				// 显示录音时长

				canvas.drawText(timeString, 0, timeString.length(), 21, mid_h + 10, mPaint);

				// Right edge of the time text plus a 21 px margin on each side of it; bars at or
				// left of this x are skipped so they do not cover the time.
				int dd = (int) mPaint.measureText(timeString) + 42;

				// Right-aligns the bars so the newest sample is nearest the right edge: width 480
				// with 60 samples gives start 0 and a last bar at x 472.
				int start = sfv.getWidth() - buf.size() * divider;

				for (int i = 0, len = buf.size(); i < len; i++) {
					int f = buf.get(i);

					f = zoomIn(f, y_rate);
					float x = start + divider * i;// 从left开始画，绝对位置
					if (x <= dd)
						continue;

					// Each bar is f pixels tall and centered vertically on mid_h.
					canvas.drawLine(x, mid_h - f / 2, x, mid_h + f / 2, mPaint);
				}
				sfv.getHolder().unlockCanvasAndPost(canvas);
			} catch (Exception e) {
				e.printStackTrace();
				if (null != finishedRecordPanelListener) {
					finishedRecordPanelListener.onCanceledRecord();
				}
			}
		}

		/**
		 * Fills the whole surface with the yellow color, which wipes the waveform once recording
		 * ends.
		 */
		private void initSurfaceView() {
			try {
				SurfaceHolder holder = sfv.getHolder();
				Rect rect = new Rect(0, 0, sfv.getWidth(), sfv.getHeight());
				Canvas canvas = holder.lockCanvas(rect);
				if (canvas == null) {
					return;
				}
				canvas.drawColor(context.getResources().getColor(R.color.mg_text_yellow_color));
				sfv.getHolder().unlockCanvasAndPost(canvas);
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.error(TAG, " initSurfaceView Exception-> ", e.toString());
			}
		}
	}

	/**
	 * Clamps to 100, then scales by the surface ratio and 1.2: f 40 on a 200 px surface gives 40 ×
	 * 2.0 × 1.2 = 96 px.
	 */
	private int zoomIn(int f, double y_rate) {
		if (f > 100)
			f = 100;
		f = (int) (y_rate * f * 1.2);
		return f;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		AppLog.info(TAG, "onInfo->what = %d, extra = %d", what, extra);
		// An unknown event notifies the listener, then cancels and deletes the file. A size or
		// duration limit passes the path first, then stops and keeps the file.
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
			if (finishedRecordPanelListener != null) {
				finishedRecordPanelListener.onMediaRecorderInfoUnknown();
			}
			Cancel();
			break;
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			if (finishedRecordPanelListener != null) {
				finishedRecordPanelListener.onMediaRecorderInfoMaxDurationReached(mFileName);
			}
			Stop();
			break;
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
			if (finishedRecordPanelListener != null) {
				finishedRecordPanelListener.onMediaRecorderInfoMaxFilesizeReached(mFileName);
			}
			Stop();
			break;
		}
	}

	public void setOnStopPreVoicePlayerListener(VoiceStopListener listener) {
		this.onStopPreVoicePlayerListener = listener;
	}
}
