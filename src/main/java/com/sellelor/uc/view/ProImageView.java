package com.sellelor.uc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image with its upload progress: while shown, the part still to go is dimmed and the
 * percentage is written in the middle.
 */
public class ProImageView extends ImageView {
    /** Progress in percent (0-100). */
    public int progress;
    private boolean showProgress;
    private final Paint maskPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProImageView(Context context) {
        this(context, null);
    }

    public ProImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setColor(Color.argb(0x80, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public void setShowProgress(boolean show) {
        this.showProgress = show;
        postInvalidate();
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showProgress) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        float done = height * progress / 100f;
        canvas.drawRect(0, 0, width, height - done, maskPaint);
        float y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", width / 2f, y, textPaint);
    }
}
