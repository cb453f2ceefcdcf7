/*
 * Clears a centred circle on the view's canvas with PorterDuff CLEAR, then strokes the same
 * circle's outline in the mask color. The radius is half the shorter side less 40 pixels.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleMaskView extends View {

	private int maskColor = Color.parseColor("#FFFFFF");
	private int strokeWidth = 1;
	private Paint paint;

	public CircleMaskView(Context context) {
		this(context, null);
	}

	public CircleMaskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Converts the 1dp default stroke to pixels once. The int cast truncates, so 1.5px at that
		// density becomes 1.
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources().getDisplayMetrics());
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(maskColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		float radius;
		// The subtraction and halving use integer division. For a 301x500 view, radius =
		// (301-40)/2 = 130.
		if (getWidth() > getHeight()) {
			radius = (getHeight() - 40) / 2;
		} else if (getWidth() < getHeight()) {
			radius = (getWidth() - 40) / 2;
		} else {
			radius = (getWidth() - 40) / 2;
		}
		
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint); // 清除圆形区域
		// The second pass uses normal compositing to draw the ring over the cleared edge.
		// Resetting the xfermode is needed, or the stroke would clear pixels too.
		paint.setStyle(Paint.Style.STROKE);
		paint.setXfermode(null);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint); // 圆形边框

	}

}
