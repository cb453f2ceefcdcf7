/*
 * Draws up to six recent sample buffers as overlaid line paths, with older ones fainter.
 * setSamples stores a buffer, recomputes the duration and calls addFrame. addFrame turns the
 * samples into line segments across the view width and appends them, recycling the oldest array
 * once six exist, then posts a redraw. onDraw paints the frames oldest first with rising alpha.
 * onSizeChanged resets the geometry and clears the frames, because each frame's array was sized
 * for the old width.
 */
package com.velvovik.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.velvovik.library.ResourceIds;

import java.util.LinkedList;

public class WaveformView extends View {

    private int alpha;
    /**
     * With six frames the alpha runs 36, 72, … 216, staying below 255.
     */
    private int alphaStep = 36;
    private int width;
    private int height;
    private float centerY;

    private int mode;

    private Paint paint;
    private float xScale;

    private int sampleRate;
    private int frameInterval;
    private int durationMs;

    private short[] samples;
    private Rect bounds;

    private LinkedList<float[]> frames;

    public WaveformView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mode = 1;
        int color = getResources().getColor(ResourceIds.ColorIds.audio_color);
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        xScale = width / ((float) durationMs * 1f);
        centerY = height / 2f;
        bounds = new Rect(0, 0, width, height);
        if (frames != null) {
            frames.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frames == null) {
            return;
        }
        // Alpha restarts on every draw, so the oldest frame is drawn faintest and the newest
        // strongest.
        alpha = alphaStep;
        for (float[] waveform : frames) {
            paint.setAlpha(alpha);
            canvas.drawLines(waveform, paint);
            alpha += alphaStep;
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
    }

    public short[] getSamples() {
        return samples;
    }

    public void setSamples(short[] samples) {
        this.samples = samples;
        updateDuration();
        addFrame();
    }

    private void updateDuration() {
        // Skipping zero values avoids division by zero in computeDuration.
        if (samples == null || frameInterval == 0 || sampleRate == 0) {
            return;
        }
        durationMs = computeDuration(samples.length, frameInterval, sampleRate);
    }

    private void addFrame() {
        if (frames == null) {
            frames = new LinkedList<float[]>();
        }
        // A copy is edited and then assigned back, so the list onDraw iterates is never changed in
        // place.
        LinkedList<float[]> waveforms = new LinkedList<float[]>(frames);
        float[] waveform;
        // The recycled array keeps the length it was given when created, 4 times the width at that
        // time.
        if (waveforms.size() == 6) {
            waveform = waveforms.removeFirst();
        } else {
            // Four floats per segment (x0, y0, x1, y1) and one segment per pixel step; width-1
            // segments are written, so the last four entries stay 0.
            waveform = new float[4 * width];
        }
        fillWaveform(samples, waveform);
        waveforms.addLast(waveform);

        frames = waveforms;
        postInvalidate();
    }

    void fillWaveform(short[] wave, float[] waveform) {
        float lastX = -1;
        float lastY = -1;
        int waveformIdx = 0;
        for (int x = 0; x < width; x++) {
            float xFrac = (float) x * 1f / (float) width;
            // The sample is picked by proportional position and scaled to roughly -1..1; for
            // example, with a width of 100 and 800 samples, x = 50 reads sample 400.
            float yFrac = (float) wave[(int) (xFrac * wave.length)] * 1f / 32767f;
            float currentX = x;
            // Positive samples rise above the center; 32767 maps to y = 0.
            float currentY = centerY - yFrac * centerY;
            // The first point only seeds lastX and lastY; segments start from the second pixel.
            if (lastX != -1) {
                waveform[waveformIdx++] = lastX;
                waveform[waveformIdx++] = lastY;
                waveform[waveformIdx++] = currentX;
                waveform[waveformIdx++] = currentY;
            }
            lastX = currentX;
            lastY = currentY;
        }
    }

    public static int computeDuration(int sampleCount, int frameInterval, int sampleRate) {
        // sampleCount / sampleRate is integer division and truncates first: 44100 samples at 44100
        // Hz with an interval of 20 gives 1 * 1000 / 20 = 50, while 22050 samples gives 0.
        return sampleCount / sampleRate * 1000 / frameInterval;
    }
}
