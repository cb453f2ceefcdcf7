/*
 * Draws three circles around the view's centre in one paint colour, each with an alpha tied to how
 * far its radius has grown past minRadius. After start(), each onDraw grows the radii by
 * per-circle speeds that shrink, stop at frame 50 and then turn negative. After 120 frames
 * everything resets and a new cycle begins, and the listener is notified at the start of each
 * cycle. After stop(), every draw resets radii and speeds to their initial values, and onDraw
 * requests another redraw in both states.
 */
package com.pritedex.android.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pritedex.android.log.MarketLog;
import com.pritedex.android.utils.DensityUtils;

public class WaveImageView extends View {

	private int minRadius;//画笔的最小半径
	private int innerMaxRadius;//1画笔的最大半径
	private int middleMaxRadius;//2画笔的最大半径
	private int outerMaxRadius;//3画笔的最大半径
	private float innerRadius;//定义一个画笔1的半径
	private float middleRadius;//定义一个画笔2的半径
	private float outerRadius;//定义一个画笔3的半径
	private float innerSpeed;//1画笔的扩展速度
	private float middleSpeed;//2画笔的扩展速度
	private float outerSpeed;//3画笔的扩展速度
	private Paint paint;//画笔
	private boolean starting = false;//标志动画是否开始
	private float alphaScale;//透明度的缩放系数
	private int alpha;//定义一个透明度
	/**
	 * Counts draws in the current cycle; 0 means the next draw while started fires the listener.
	 */
	private int frameCount;//定义一个帧数
	private OnWaveStartAnimationListener waveStartListener;

	public WaveImageView(Context context) {
		super(context);
		initWaves();// 定义基本的参数
	}

	public WaveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWaves();// 定义基本的参数
	}

	public WaveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWaves();// 定义基本的参数
	}

	/**
	 * The color has zero alpha bits, and onDraw sets alpha for each circle. alphaScale uses
	 * float division, so alpha rises from 8 toward 24 as a circle grows toward outerMaxRadius.
	 */
	private void initWaves() {
		// 定义参数的最小半径--和初始化半径一致
		minRadius = DensityUtils.dp_px(30);
		// 定义画笔1的最大半径
		innerMaxRadius = DensityUtils.dp_px(95);
		// 定义画笔2的最大半径
		middleMaxRadius = DensityUtils.dp_px(122);
		// 定义画笔3的最大半径
		outerMaxRadius = DensityUtils.dp_px(150);
		// 定义画笔的参数
		paint = new Paint();
		// 画笔的颜色
		paint.setColor(0xFFFFFF);
		// 帧数的默认值
		frameCount = 0;
		// 画笔的默认透明度
		alpha = 8;
		// 画笔透明度的缩放系数（浮点除法）
		alphaScale = 16f / (outerMaxRadius - minRadius);
		// 定义画笔的内外半径
		outerRadius = minRadius;
		middleRadius = minRadius;
		innerRadius = minRadius;
		// 定义画笔的移动速度
		outerSpeed = (outerMaxRadius - minRadius) / 60 * 2;
		middleSpeed = outerSpeed;
		innerSpeed = outerSpeed;
		// 输出画笔的移动速度
		MarketLog.w("[EASIIO] WaveImageView", "widthSpeed = " + innerSpeed);
	}

	public boolean isStarting() {
		return starting;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setBackgroundColor(Color.TRANSPARENT);

		// This alpha is replaced below by (radius - minRadius) * alphaScale + 8 cut to int. With
		// minRadius 30, innerMaxRadius 95 and outerMaxRadius 150 px, the inner circle peaks at 8 +
		// (int) 8.67 = 16.
		if (alpha <= 8) {
			alpha = 8;
		}
		// Radii are held between minRadius and each circle's own max before drawing, so growth
		// stops at the max and the shrinking phase stops at minRadius.
		if (innerRadius <= minRadius) {
			innerRadius = minRadius;
		}
		if (middleRadius <= minRadius) {
			middleRadius = minRadius;
		}
		if (outerRadius <= minRadius) {
			outerRadius = minRadius;
		}

		if (innerRadius >= innerMaxRadius) {
			innerRadius = innerMaxRadius;
		}
		if (middleRadius >= middleMaxRadius) {
			middleRadius = middleMaxRadius;
		}
		if (outerRadius >= outerMaxRadius) {
			outerRadius = outerMaxRadius;
		}

		// 绘制一个圆圈--其中alpha,和alphaScale是透明度--outerRadius是半径--画笔的颜色即白色
		alpha = (int) ((outerRadius - minRadius) * alphaScale) + 8;
		// 定义画笔的透明度
		paint.setAlpha(alpha);
		// 绘制画笔3
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, paint);
		// 盖笔透明度
		alpha = (int) ((middleRadius - minRadius) * alphaScale) + 8;
		// 定义画笔的透明度
		paint.setAlpha(alpha);
		// 绘制画笔2
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, middleRadius, paint);
		// 盖笔透明度
		alpha = (int) ((innerRadius - minRadius) * alphaScale) + 8;
		// 定义画笔的透明度
		paint.setAlpha(alpha);
		// 绘制画笔1
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, paint);
		// 动画开始后逐帧更新半径和速度
		if (starting) {
			// 统计帧数==0开始
			if (frameCount == 0) {
				// 动画的开始标志
				if (waveStartListener != null)
					waveStartListener.onWaveStartAnimation();
			}
			// 帧数指针
			frameCount++;
			// 按速度扩展画笔1的半径
			innerRadius = innerRadius + innerSpeed;
			// 按速度扩展画笔2的半径
			middleRadius = middleRadius + middleSpeed;
			// 按速度扩展画笔3的半径
			outerRadius = outerRadius + outerSpeed;

			// 记录当前的扩展速度
			float inner = innerSpeed;
			float middle = middleSpeed;
			float outer = outerSpeed;

			//扩展大于0小于50的时候的波形线的扩展宽度
			if(frameCount > 0  && frameCount < 50) {
				// In frames 1 to 49 each speed drops by a fixed step, and the floor below keeps it
				// at 2 px per frame or more: from 4, the inner speed reaches 2 after ten frames (4
				// - 10 × 0.2).
				innerSpeed = inner - 0.2f;
				middleSpeed = middle - 0.15f;
				outerSpeed = outer - 0.1f;
			}
			//扩展小于50
			if (frameCount < 50) {
				if (innerSpeed < 2) {
					innerSpeed = 2;
				}
				if (middleSpeed < 2) {
					middleSpeed = 2;
				}
				if (outerSpeed < 2) {
					outerSpeed = 2;
				}
			}
			if(frameCount == 50) {
				// Growth stops at frame 50. From frame 51 the speeds go negative and the circles
				// shrink: the inner one fastest at first, the middle one faster after frame 55 and
				// the outer one after frame 60.
				innerSpeed = 0;
				middleSpeed = 0;
				outerSpeed = 0;
			}
			//扩展50帧以后如果扩展会停止
			if(frameCount > 50) {
				innerSpeed = innerSpeed - 0.5f;
				middleSpeed = middleSpeed - 0.1f;
				outerSpeed = outerSpeed - 0.05f;
			}
			//扩展55的时候
			if(frameCount > 55) {
				middleSpeed = middleSpeed - 0.5f;
				outerSpeed = outerSpeed - 0.1f;
			}
			//扩展60后
			if(frameCount > 60) {
				outerSpeed = outerSpeed - 0.5f;
			}

			//动画总的帧数是120如果小于紧接着绘制
			if (frameCount < 120) {
				// Below 120 frames, the next frame is requested and the reset below is skipped, so
				// radii and speeds carry over.
				invalidate();
				return;
			}
		}
		// 把帧数清空
		frameCount = 0;
		// 画笔的透明度默认为8
		alpha = 8;
		// 定义画笔的默认半径
		outerRadius = middleRadius = innerRadius = minRadius;
		// 定义画笔的移动速度
		outerSpeed = (outerMaxRadius - minRadius) / 60 * 2;
		// The reset repeats initWaves' values, so a running animation begins a fresh cycle on the
		// next draw and a stopped one stays at minRadius.
		middleSpeed = outerSpeed;
		innerSpeed = outerSpeed;
		// 重新绘制
		invalidate();
	}

	//设置动画开始的监听
	public void setOnWaveIncreaseListener(
			OnWaveStartAnimationListener listener) {
		// Holds a single listener: a later call replaces it, and null turns the notification off.
		this.waveStartListener = listener;
	}

	// 定义一个开始标志
	public void start() {
		// Takes effect on the next onDraw, which keeps requesting redraws, so no further call is
		// needed to begin the first cycle.
		starting = true;
	}
	// 定义一个暂停标志
	public void stop() {
		starting = false;
	}
	// 定义一个动画开始的接口,用于向定义者传值
	public interface OnWaveStartAnimationListener {
		void onWaveStartAnimation();
	}

}
