/*
 * Draws a circular progress indicator: a full ring in roundColor with the current progress out of
 * max drawn over it in roundProgressColor. In STROKE style the progress is an arc along the ring,
 * and in FILL style it is a filled pie slice. Colours, ring width, max and style come from the
 * RoundProgressView attributes; setProgress stores the value and schedules a redraw.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sellelor.library.im.ImResources;

/**
 * <p>圆形进度指示器</p>
 */

public class CircleProgressView extends View
{

    private static String TAG = CircleProgressView.class.getSimpleName();

    /**
     * 画笔对象
     */
    private Paint paint = new Paint();

    /**
     * 圆环的颜色
     */
    private int roundColor;
    /**
     * 圆环进度的颜色
     */
    private int roundProgressColor;
    /**
     * 圆环的宽度
     */
    private float roundWidth;
    /**
     * 最大进度
     */
    private int max;
    /**
     * 当前进度
     */
    private int progress;

    /**
     * 描边
     */
    public final static int STROKE = 0;
    /**
     * 填充
     */
    public final static int FILL = 1;
    /**
     * STROKE or FILL; any other value draws only the ring.
     */
    private int style;

    public CircleProgressView(Context context)
    {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Defaults when an attribute is absent: transparent colours, a 5 px ring, max 100 and
        // STROKE.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, ImResources.styleable.RoundProgressView);

        roundColor = mTypedArray.getColor(ImResources.styleable.RoundProgressView_roundColor, 0);// 属性：roundColor
        roundProgressColor = mTypedArray.getColor(ImResources.styleable.RoundProgressView_roundProgressColor, 0);// 属性：roundProgressColor
        roundWidth = mTypedArray.getDimension(ImResources.styleable.RoundProgressView_circleWidth, 5);// 属性：circleWidth
        max = mTypedArray.getInteger(ImResources.styleable.RoundProgressView_maxProgress, 100);// 属性：maxProgress
        style = mTypedArray.getInt(ImResources.styleable.RoundProgressView_style, STROKE);

        mTypedArray.recycle();
    }

    /**
     * Both centre coordinates are half the width, so the circle's position follows the width only.
     * The radius subtracts half the ring width to keep the stroke inside; example: width 100 and
     * ring 10 give radius 45, with the stroke from 40 to 50.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // 获取圆心的x坐标
        int centreX = getWidth() / 2;
        // 获取圆心的y坐标
        int centreY = getWidth() / 2;
        // 半径
        int radius = (int) (centreX - roundWidth / 2);

        /**
         * 画圆圈
         */
        paint.setColor(roundColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        canvas.drawCircle(centreX, centreY, radius, paint); // 画出圆环

        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(roundProgressColor); // 设置进度的颜色
        paint.setAntiAlias(true); // 抗锯齿
        paint.setDither(true); // 防抖动

        // The arc bounds also use centreX on both axes, so they match the ring.
        RectF oval = new RectF(centreX - radius, centreX - radius, centreX + radius, centreX + radius);
        switch (this.style)
        {
            case STROKE:
            {
                // The arc starts at 12 o'clock (-90°) and sweeps clockwise using integer maths;
                // for example 25 of 100 gives 90°, while 1 of 400 gives 0°.
                paint.setStyle(Paint.Style.STROKE); // 设置空心
                // 根据进度画圆弧
                canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
                break;
            }
            case FILL:
            {
                paint.setStyle(Paint.Style.FILL_AND_STROKE); // 设置实心
                // Nothing is drawn at zero progress; the slice starts at 3 o'clock and includes
                // the centre, forming a pie wedge.
                if (progress != 0)
                {
                    // 根据进度画圆弧
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);
                }
                break;
            }
            default:
                break;
        }
    }

    public synchronized int getProgress()
    {
        return progress;
    }

    /**
     * Negative values throw, and values above max reset progress to 0; for example, with max 100,
     * setProgress(150) stores 0 and redraws. postInvalidate allows calls from a non-UI thread, and
     * the lock is shared with getProgress.
     */
    public synchronized void setProgress(int progress)
    {
        if (progress < 0)
        {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max)
        {
            progress = 0;
        }
        if (progress <= max)
        {
            this.progress = progress;
            postInvalidate();
        }
    }
}
