/*
 * Draws a ring chart of the first three data entries as stroked arcs, starting at the top (-90
 * degrees) and going clockwise. setData turns the values into cumulative end angles.
 * startAnimation then drives a sweep angle from 0 to 360, and onDraw uses it to decide how much of
 * each segment to draw, so the ring fills in one segment after another. Nothing is drawn until at
 * least three entries are set.
 */
package com.sellelor.uc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：饼图占空效果
 *
 */
public class PieRingView extends View
{
    private static final String TAG = "PieRingView";
    private int startAngle = -90;// 开始时的角度
    private Paint paint;// 基础画笔
    private Paint ringPaint;// 画扇形的画笔
    // 扇形所在矩形
    private RectF mCircleRectF;
    private float radiusCircle;
    private List<RingInfoHolder> ringInfoHolderList = new ArrayList<>();// 绘制饼图数据列表
    private float convertAngel;// 渐变角度
    private float[] dataAngel;// 在绘制需要占比的角度列表
    private RingInfoHolder infoHolder, infoHolder1, infoHolder2;

    public PieRingView(Context context)
    {
        this(context, null);
    }

    public PieRingView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PieRingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // 圆环半径
        TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.ringCircleView);
        // The radius comes from the first styleable attribute and defaults to 40dp. It sets the
        // size of the arc bounds used in onDraw.
        radiusCircle = mArray.getDimension(0, DeviceUtil2.dipToPixel(context, 40));
        mArray.recycle();

        mCircleRectF = new RectF();

        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Only indexes 0 to 2 are drawn, and the get calls below need all three. This check also
        // skips drawing before setData has built dataAngel.
        if (ringInfoHolderList.size() < 3) {
            return;
        }

        mCircleRectF.left = getWidth() / 2 - radiusCircle;
        // Top reuses the left offset, so the ring is centred horizontally and its bounding square
        // is inset from the top by the same amount as from the left.
        mCircleRectF.top = mCircleRectF.left;
        mCircleRectF.right = mCircleRectF.left + radiusCircle * 2;
        mCircleRectF.bottom = mCircleRectF.top + radiusCircle * 2;

        infoHolder = ringInfoHolderList.get(0);
        infoHolder1 = ringInfoHolderList.get(1);
        infoHolder2 = ringInfoHolderList.get(2);

        // convertAngel is the animated sweep and dataAngel holds cumulative end angles. With 90,
        // 180 and 360, a sweep of 120 draws all of the first segment plus 30 degrees of the
        // second, which starts at -90 + 90.
        if (convertAngel <= dataAngel[0]) {
            drawRing(canvas, infoHolder.color, infoHolder.stokewidth, startAngle, convertAngel);
        } else if (convertAngel >= dataAngel[0] && convertAngel <= dataAngel[1]) {
            // The extra degree makes adjoining arcs overlap by one degree.
            drawRing(canvas, infoHolder.color, infoHolder.stokewidth, startAngle, dataAngel[0] + 1);
            drawRing(canvas, infoHolder1.color, infoHolder1.stokewidth, startAngle + dataAngel[0], convertAngel - dataAngel[0] + 1);
        } else if (convertAngel >= dataAngel[1]) {
            drawRing(canvas, infoHolder.color, infoHolder.stokewidth, startAngle, dataAngel[0]);
            drawRing(canvas, infoHolder1.color, infoHolder1.stokewidth, startAngle + dataAngel[0], dataAngel[1] - dataAngel[0] + 1);
            drawRing(canvas, infoHolder2.color, infoHolder2.stokewidth, startAngle + dataAngel[1], convertAngel - dataAngel[1]);
        }
    }

    // 初始化画笔
    private void initPaint()
    {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // 设置空心圆默认为60dp宽度
        paint.setStrokeWidth(DeviceUtil2.dipToPixelFloat(60));
        // ringPaint copies the base style and is changed on every drawRing call.
        ringPaint = new Paint(paint);
    }

    // 设置数据数组
    public void setData(List<RingInfoHolder> datalist)
    {
        // A null list keeps the previous entries but still recomputes their angles.
        if (datalist != null) {
            ringInfoHolderList.clear();
            ringInfoHolderList.addAll(datalist);
        }

        long totalValue = 0; // 总值
        for (RingInfoHolder data : ringInfoHolderList) {
            totalValue += data.value;
        }

        dataAngel = new float[ringInfoHolderList.size()];
        for (int i = 0; i < ringInfoHolderList.size(); i++) {
            // 需要占的角度
            float rate = (float) (ringInfoHolderList.get(i).value / (float) totalValue * 360);

            try {
                LogUtil.debug(TAG, "rate: " + rate);
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(rate));
                // Rounded to one decimal, then added to the previous end so the array holds
                // running totals: values 1, 1 and 2 give 90.0, 180.0 and 360.0.
                dataAngel[i] = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                if (i > 0) {
                    dataAngel[i] += dataAngel[i - 1];

                    // float类型相加可能出现精度偏差,所以要截取精度
                    BigDecimal b = new BigDecimal(dataAngel[i]);
                    dataAngel[i] = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "format exception: " + e);
            }
        }
    }

    // 属性动画形式改变角度
    public void startAnimation(long time)
    {
        // Runs linearly from 0 to 360 over the given milliseconds. Each frame stores the angle and
        // invalidates, so onDraw redraws with the new sweep.
        ValueAnimator animator = ValueAnimator.ofFloat(0F, 360F);
        animator.setDuration(time);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                convertAngel = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    // 画扇形
    private void drawRing(Canvas canvas, int color, int strokeWidth, float startAngle, float sweep)
    {
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(color);

        canvas.drawArc(mCircleRectF, startAngle, sweep, false, ringPaint);
    }

    // 对外数据bean
    public static final class RingInfoHolder
    {
        private long value;
        private int color;
        private int stokewidth;

        public RingInfoHolder(long value, int color, int stokewidth)
        {
            this.value = value;
            this.color = color;
            this.stokewidth = stokewidth;
        }
    }

}
