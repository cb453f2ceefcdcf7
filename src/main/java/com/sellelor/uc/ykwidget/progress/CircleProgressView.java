/*
 * Draws a circular progress indicator. The constructor reads the ring color, progress color,
 * stroke width, maximum and style from the RoundProgressView attributes. onDraw paints a full
 * background ring, then an arc or wedge whose sweep is progress divided by maxProgress times 360
 * degrees. setProgress stores a new value under the object lock and requests a redraw through
 * postInvalidate, so it can be called from a thread other than the UI thread.
 */
package com.sellelor.uc.ykwidget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sellelor.uc.ykwidget.R;

/**
 * 聊天文件圆环进度框
 */

public class CircleProgressView extends View {
    private static String TAG = CircleProgressView.class.getSimpleName();

    private Paint paint;

    private int roundColor;

    private int roundProgressColor;

    private float circleWidth;

    private int maxProgress;

    private int progress;

    private int style;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        /**
         * 获取自定义属性值
         */
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressView);
        // Defaults apply when an attribute is absent: color 0 (fully transparent), width 5 pixels,
        // maximum 100 and style 0.
        roundColor = mTypedArray.getColor(R.styleable.RoundProgressView_roundColor, 0);
        roundProgressColor = mTypedArray.getColor(
                R.styleable.RoundProgressView_roundProgressColor, 0);
        circleWidth = mTypedArray.getDimension(
                R.styleable.RoundProgressView_circleWidth, 5);
        maxProgress = mTypedArray.getInteger(
                R.styleable.RoundProgressView_maxProgress, 100);
        style = mTypedArray.getInt(R.styleable.RoundProgressView_style, 0);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The geometry comes from the width only, e.g. width 100 and circleWidth 5 give centre 50
        // and radius (int) 47.5 = 47, so the stroke's outer edge stays inside the view.
        int centre = getWidth() / 2;
        int radius = (int) (centre - circleWidth / 2);
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleWidth);
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

        /**
         * 画出圆弧
         */
        paint.setStrokeWidth(circleWidth); // 设置圆环的宽度
        paint.setColor(roundProgressColor); // 设置进度的颜色
        paint.setAntiAlias(true);
        paint.setDither(true);
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        switch (style) {
            case 0:// 0表示空心
                paint.setStyle(Paint.Style.STROKE);
                // The hollow style starts at -90 degrees (12 o'clock) and sweeps clockwise; with
                // integer math, progress 25 of 100 gives a 90 degree sweep.
                canvas.drawArc(oval, -90, 360 * progress / maxProgress, false, //前圈
                        paint); // 根据进度画圆弧
                break;
            // The filled style starts at 0 degrees (3 o'clock) and draws a wedge through the
            // centre, and progress 0 draws nothing; any style value other than 0 or 1 draws only
            // the background ring.
            case 1:// 1表示是实心
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    canvas.drawArc(oval, 0, 360 * progress / maxProgress, true, paint); // 根据进度画扇形
                }
                break;
        }
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw; values above maxProgress reset progress to 0 rather than clamping it,
     * e.g. 120 with a maximum of 100 stores 0.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > maxProgress) {
            progress = 0;
        }
        if (progress <= maxProgress) {
            this.progress = progress;
            postInvalidate();
        }
    }
}
