/*
 * Lets the user draw freehand strokes with a finger and save the result as a JPEG. Finished
 * strokes are painted into an offscreen bitmap created in onSizeChanged, while the stroke in
 * progress lives in a Path that onDraw paints on top of that bitmap. Lifting the finger commits
 * the path and resets it. The finished flag tracks whether the pad is empty, and the listener is
 * told after each stroke and after clear. Touch handling needs the view to have been sized first,
 * since the path and bitmap are created there.
 */
package com.sellelor.uc.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WordpadView extends View {

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint bitmapPaint;

    private Paint strokePaint;
    private Path path;
    private float lastX, lastY;
    private Canvas drawCanvas;

    private int color = Color.rgb(59, 79, 97); // 画笔颜色

    /**
     * Style and width are static, so a change made through one pad reaches every pad the next time
     * that pad's paint is applied.
     */
    private static Paint.Style paintStyle = Paint.Style.STROKE; // 画笔样式
    private static int paintWidth = 30; // 画笔宽度
    private int bitmapHeight, bitmapWidth; // 位图的高宽

    // 标识当前画板是否存在内容
    private boolean finished = true;
    private OnStrokeListener listener;

    public interface OnStrokeListener {
        void onStrokeFinished();
    }

    public WordpadView(Context context) {
        super(context);
    }

    public WordpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        bitmapHeight = h;
        bitmapWidth = w;
        initBitmap();
    }

    /**
     * Runs on each size change, so any earlier bitmap and its strokes are replaced by a new, fully
     * transparent bitmap.
     */
    private void initBitmap() {
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        bitmapPaint = new Paint();
        applyPaint();
    }

    private void applyPaint() {
        // Setters can run before the first size change, when no paint exists yet; initBitmap
        // applies the stored values later.
        if (strokePaint == null) return;
        strokePaint.setColor(color);
        strokePaint.setStyle(paintStyle);
        this.strokePaint.setStrokeWidth(paintWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // 为保证线条的光滑，使用贝塞尔曲线
                path.quadTo(lastX, lastY, event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                break;

            // Marks the pad as having content, then draws the stroke into the bitmap and empties
            // the path so the next stroke starts fresh.
            case MotionEvent.ACTION_UP:
                finished = false;
                if (listener != null) {
                    listener.onStrokeFinished();
                }
                bitmapCanvas.drawPath(path, strokePaint);
                path.reset();
                break;
        }
        invalidate();
        // Consuming every event is what keeps the move and up events of a gesture coming after its
        // down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCanvas = canvas;
        bitmapPaint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * 设置画笔颜色
     *
     * @param color
     */
    public void setColor(int color) {
        this.color = color;
        applyPaint();
    }

    public void setPaintWidth(int paintWidth) {
        WordpadView.paintWidth = paintWidth;
        applyPaint();
    }

    public void setStyle(int type) {
        // 1 selects stroke and 2 selects fill; any other value keeps the current style.
        switch (type) {
            // stroke , fill
            case 1:
                paintStyle = Paint.Style.STROKE;
                break;
            case 2:
                paintStyle = Paint.Style.FILL;
                break;
        }
        applyPaint();
    }

    /**
     * 清除画布
     */
    public void clear() {
        // An already empty pad is left alone. Otherwise the bitmap is painted white, but only once
        // onDraw has run at least once, and the pad is then marked empty.
        if (isFinished()) return;
        if (drawCanvas != null) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            this.bitmapCanvas.drawRect(new Rect(0, 0, this.bitmapWidth, this.bitmapHeight), paint);
        }

        invalidate();
        finished = true;
        if (listener != null) {
            listener.onStrokeFinished();
        }
    }

    /**
     * 以文件形式保存当前涂鸦
     *
     * @param filePath 图片文件的全路径
     * @return 保存成功返回true，否则返回fasle
     */
    public boolean saveToFile(String filePath) {
        // Captures the view as rendered through its drawing cache and writes it at JPEG quality
        // 100; false is returned only when the file cannot be opened.
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap bitmap = getDrawingCache();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(new File(filePath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            setDrawingCacheEnabled(false);
        }
        return true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setListener(OnStrokeListener listener) {
        this.listener = listener;
    }
}
