/*
 * Draws a stroked arc centred in the view, starting at the top and sweeping clockwise in
 * proportion to progress out of 100. The constructor reads radius, colour and stroke width from
 * layout attributes into one reusable Paint. setProgress stores the value and schedules a redraw.
 */
package com.sellelor.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sellelor.base.BaseResources;

public class SendingProgressView extends View {
    private float ringRadius;
    private int ringColor;
    private Paint ringPaint;
    private float strokeWidth;
    private int centerX, centerY;
    private final int maxProgress = 100;
    private int progress;

    public SendingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }

	/**
	 * Reads radius, colour and stroke width from the SendingProgressView styleable; the dimension
	 * fallbacks 16 and 2 are raw pixels, and the array is recycled once the values are copied out.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, BaseResources.styleable.SendingProgressView, 0, 0);
		ringRadius = typedArray.getDimension(BaseResources.styleable.SendingProgressView_ring_radius, 16);
		ringColor = typedArray.getColor(BaseResources.styleable.SendingProgressView_ring_color, 0xFFFFFF);
		strokeWidth = typedArray.getDimension(BaseResources.styleable.SendingProgressView_ring_stroke_width, 2);
		typedArray.recycle();
	}

    /**
     * Must run after initAttrs, because the single Paint used by every draw copies the colour and
     * stroke width read there.
     */
    private void initVariable() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // A progress of zero or less draws nothing. The oval is a square of side twice ringRadius
        // around the view centre, and the sweep is progress/100 of 360 degrees from -90, the top,
        // so 25 gives a quarter ring.
        if (progress > 0) {
            RectF oval = new RectF();
            oval.left = centerX - ringRadius;
            oval.top = centerY - ringRadius;
            oval.right = centerX + ringRadius;
            oval.bottom = centerY + ringRadius;

            canvas.drawArc(oval, -90, (float)progress / maxProgress * 360, false, ringPaint);
        }
    }

    /**
     * postInvalidate lets this be called from a thread other than the UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
