/*
 * Draws three concentric translucent white circles in the middle of the view that grow from a
 * shared minimum radius and then shrink back, as a repeating ripple. onDraw both renders and
 * advances the animation: it clamps each radius to its range, draws, steps the radii and speeds
 * along a 120-frame schedule, and calls invalidate so another frame follows. Until startWave sets
 * the flag, the circles stay at the minimum radius. Once waving, the listener is told at the start
 * of each cycle.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;

public class WaveImageView extends View {
    private Context context;

    private float outerRadius; // 定义最外圈的半径
    private float middleRadius; // 定义中间圈的半径
    private float innerRadius; // 定义最内圈的半径

    private float outerSpeed; // 定义最外圈的扩散速度
    private float middleSpeed; // 定义中间圈的扩散速度
    private float innerSpeed; // 定义最内圈的扩散速度

    private int frameCount; // 定义已经输出的帧数
    private boolean waving = false;

    private int minRadius; // 定义最小的半径
    private int maxRadius; // 定义最大的半径

    private int midRadius;
    private int largeRadius;

    private Paint paint; // 定义画笔
    private int alpha; // 定义画笔的透明值
    private float alphaScale; // 定义画笔透明度的缩放比例

    private OnWaveIncreaseListener listener;

    public WaveImageView(Context context) {
        super(context);
        this.context = context;
        initRadii();
    }

    public WaveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initRadii();
    }

    public WaveImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRadii();
    }

    public static interface OnWaveIncreaseListener {
        public void onWaveIncrease();
    }

    public void setOnWaveIncreaseListener(OnWaveIncreaseListener listener) {
        this.listener = listener;
    }

    /**
     * Sizes are dp converted to pixels: the inner circle ranges from 30 to 95, the middle from 30
     * to 122 and the outer from 30 to 150. The starting speed divides integers before doubling, so
     * a 240 px range gives 240 / 60 * 2 = 8 px per frame, and a 250 px range also gives 8.
     */
    private void initRadii() {
        minRadius = DeviceUtil2.dipToPixel(context, 30);
        midRadius = DeviceUtil2.dipToPixel(context, 95);
        largeRadius = DeviceUtil2.dipToPixel(context, 122);
        maxRadius = DeviceUtil2.dipToPixel(context, 150);
        paint = new Paint();
        // white; the alpha is set before each circle is drawn
        paint.setColor(0xFFFFFF);

        frameCount = 0;
        alpha = 8;
        // A circle that has grown across the whole min-to-max range adds 16 to the alpha, so alpha
        // runs from 8 at the minimum to 24 at the maximum.
        alphaScale = (16f / (maxRadius - minRadius));
        outerSpeed = middleSpeed = innerSpeed = (maxRadius - minRadius) / 60 * 2;
        outerRadius = middleRadius = innerRadius = minRadius;
        LogUtil.d("[EASIIO] WaveImageView", "widthSpeed = " + innerSpeed);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(Color.TRANSPARENT);
        // Clamping keeps each circle between minRadius and its own cap, since the negative speeds
        // late in the cycle would otherwise shrink it below the minimum.
        if (alpha <= 8)
            alpha = 8;
        if (innerRadius <= minRadius)
            innerRadius = minRadius;
        if (middleRadius <= minRadius)
            middleRadius = minRadius;
        if (outerRadius <= minRadius)
            outerRadius = minRadius;
        if (innerRadius >= midRadius)
            innerRadius = midRadius;
        if (middleRadius >= largeRadius)
            middleRadius = largeRadius;
        if (outerRadius >= maxRadius)
            outerRadius = maxRadius;

        // Each circle's alpha rises with how far it has spread; the inner circle, capped at
        // midRadius, never reaches the outer circle's 24. The outer circle is drawn first so the
        // smaller ones paint over it.
        alpha = (int) ((outerRadius - minRadius) * alphaScale) + 8;
        paint.setAlpha(alpha);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, paint);
        alpha = (int) ((middleRadius - minRadius) * alphaScale) + 8;
        paint.setAlpha(alpha);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, middleRadius, paint);
        alpha = (int) ((innerRadius - minRadius) * alphaScale) + 8;
        paint.setAlpha(alpha);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, paint);

        if (waving) {
            // Frame 0 starts each cycle, so the listener fires once per 120 frames.
            if (frameCount == 0) {
                if (listener != null)
                    listener.onWaveIncrease();
            }

            frameCount++;
            // Radii move by the previous frame's speeds before the speeds are updated below.
            innerRadius = innerRadius + innerSpeed;
            middleRadius = middleRadius + middleSpeed;
            outerRadius = outerRadius + outerSpeed;

            // In frames 1 to 49 each speed drops every frame, inner fastest, but never below 2 px,
            // so all three circles keep growing.
            if (frameCount > 0 && frameCount < 50) {
                innerSpeed = innerSpeed - 0.2f;
                middleSpeed = middleSpeed - 0.15f;
                outerSpeed = outerSpeed - 0.1f;
            }

            if (frameCount < 50) {
                if (innerSpeed < 2)
                    innerSpeed = 2.0f;
                if (middleSpeed < 2)
                    middleSpeed = 2.0f;
                if (outerSpeed < 2)
                    outerSpeed = 2.0f;
            }

            // At frame 50 all circles stop. From frame 51 the speeds turn negative and fall
            // further each frame: inner by 0.5, middle by 0.1 (0.6 after frame 55), outer by 0.05
            // (0.15 after 55 and 0.65 after 60). The circles shrink back in the order inner,
            // middle, outer.
            if (frameCount == 50) {
                outerSpeed = 0;
                middleSpeed = 0;
                innerSpeed = 0;
            }

            if (frameCount > 50) {
                innerSpeed = innerSpeed - 0.5f;
                middleSpeed = middleSpeed - 0.1f;
                outerSpeed = outerSpeed - 0.05f;
            }

            if (frameCount > 55) {
                middleSpeed = middleSpeed - 0.5f;
                outerSpeed = outerSpeed - 0.1f;
            }

            if (frameCount > 60) {
                outerSpeed = outerSpeed - 0.5f;
            }

            // At frame 120 everything returns to the starting state and a new cycle begins at
            // frame 0.
            if (frameCount >= 120) {
                frameCount = 0;
                alpha = 8;
                outerSpeed = middleSpeed = innerSpeed = (maxRadius - minRadius) / 60 * 2;
                outerRadius = middleRadius = innerRadius = minRadius;
            }
        } else {
            // While not waving, every frame resets the state, which holds all three circles at the
            // minimum radius.
            frameCount = 0;
            alpha = 8;
            outerSpeed = middleSpeed = innerSpeed = (maxRadius - minRadius) / 60 * 2;
            outerRadius = middleRadius = innerRadius = minRadius;
        }
        // Requesting another draw from inside onDraw keeps the view redrawing continuously,
        // whether waving or not.
        invalidate();
    }

    public void startWave() {
        this.waving = true;
    }
}
