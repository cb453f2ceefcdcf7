/*
 * Draws a waveform as vertical bars from a list of amplitude strings, each parsed as a short and
 * sampled down to fit the view width. Bars before playPoint use the playing colour and the rest
 * use the normal colour, on a filled background. Callers feed it through setBuf and setPlayPoint;
 * the setters do not invalidate, so changes appear on the next draw.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sellelor.base.util.CollectionUtils;
import com.sellelor.library.im.ImResources;

import java.util.ArrayList;
import java.util.List;

public class ChatRecordView extends View {

	private int paintColor;
	private int paintBgColor;
	private int playingColor;
	private Paint mPaint;
	private int baseLine;
	/**
	 * Amplitude samples as decimal strings; a string that does not parse as a short ends the frame
	 * at the caught exception.
	 */
	private List<String> buf = new ArrayList<String>();
	private int playPoint = 0;
	private int strokeWidth = 4;
	private int dividerWidth = 4;
	private Context context;
	public int rateX = 0;
	/**
	 * Divisor for sample values; 0 means not yet computed, and the first draw then fills it and
	 * baseLine from the view height.
	 */
	public int rateY = 0;

	public ChatRecordView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ChatRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ChatRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(ImResources.color.chat_from_time_color));
        mPaint.setStrokeWidth(strokeWidth);
        paintColor = context.getResources().getColor(ImResources.color.chat_from_time_color);
        paintBgColor = context.getResources().getColor(ImResources.color.base_bg_chat);
		playingColor = context.getResources().getColor(ImResources.color.mg_text_yellow_color);
		playPoint = 0;

	}

	private void drawWaveView(List<String> buf, int playPoint, Canvas canvas) {
		if (canvas == null)
			return;
        try {
        	if (rateY == 0) {
                // Example: height 50 gives 100 / 50 = 2; height 200 gives 0, raised to 1, so
                // samples are drawn at full size.
                rateY = Math.max(1, 100 / getHeight());
                baseLine = getHeight() / 2;
            }
            canvas.drawColor(paintBgColor);
            int centerY = baseLine;
            if (buf.size() > 0) {
                String p = buf.get(0);
                if (CollectionUtils.isEmpty(p))
                    p = "0";
                int cur = Short.valueOf(p) / rateY;
            }

            // Each bar takes strokeWidth + dividerWidth = 8 px. Example: width 800 gives 100
            // slots, and 250 samples give a step of 2, so every second sample is drawn. A width
            // under 8 makes totalNum 0 and the division throws, caught below.
            int totalNum = canvas.getWidth() / (dividerWidth + strokeWidth);
            int lengthInterval = buf.size() / totalNum;
            if (lengthInterval == 0) {
                lengthInterval = 1;
            }
            int x = 0;
            for (int i = 0; i < buf.size(); i = i + lengthInterval) {
                float startX = x * (dividerWidth + strokeWidth) + 1;
                // Stops before a bar would cross the right edge, so any remaining samples are not
                // drawn.
                if (startX + dividerWidth + strokeWidth > canvas.getWidth()) {
                    return;
                }
                x++;
                int p = Short.valueOf(buf.get(i)) / rateY;
                if (p < 0) {
                    p = -p;
                }
                // Example: -6 with rateY 1 becomes 6, then 16, so quiet samples still show a bar
                // of at least 10 px.
                if (p < 10)
                    p += 10;
                if (i >= playPoint) {
                    mPaint.setColor(paintColor);
                }
                else
                {
                    mPaint.setColor(playingColor);
                }
                // The bar is centred on baseLine, reaching p / 2 above and below it.
                canvas.drawLine(startX, baseLine - p / 2, startX, baseLine + p / 2, mPaint);
            }
        }
        catch (Exception e)
        {
            // A bad sample or zero slot count ends this frame early; the background and earlier
            // bars are already drawn.
            e.printStackTrace();
        }
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawWaveView(buf, playPoint, canvas);
	}

	public void setmPaint(Paint mPaint) {
		this.mPaint = mPaint;
	}

	public void setPaintBgColor(int paintBgColor) {
		this.paintBgColor = paintBgColor;
	}

	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
	}

	public void setPlayingColor(int playingColor) {
		this.playingColor = playingColor;
	}

	public void setBaseLine(int baseLine) {
		this.baseLine = baseLine;
	}

	public void setBuf(List<String> buf) {
		this.buf = buf;
	}

	public void setPlayPoint(int playPoint) {
		this.playPoint = playPoint;
	}

}
