/*
 * Draws a vertical strip of index labels, one per array entry, each in a fixed 50 px row, and
 * reports which label the finger is over. The measured height grows with the label count. onDraw
 * paints each label centred and highlights the touched one. dispatchTouchEvent maps the touch Y to
 * an index, updates the selection, notifies the listener and shows the label in an optional
 * TextView; releasing or cancelling clears the selection and hides that TextView.
 */
package com.sellelor.tasksdk.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sellelor.tasksdk.R;

/**
 * 字母索引条
 *
 */
public class SlideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 26个字母
    public String[] letterArray = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Index of the highlighted label, or -1 when nothing is touched; touch handling sets it and
     * onDraw reads it.
     */
    private int choose = -1;// 选中
    private Paint paint = new Paint();

    private TextView mTextDialog;

    /**
     * Row height in pixels, shared by measuring and drawing, so each label gets exactly this
     * slice.
     */
    private int singleHeight = 50;

    public SlideBar(Context context) {
        super(context);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 重新设置字母条内容
     */
    public void setLetter(String[] letter) {
        this.letterArray = letter;
        // The height depends on the array length, so a new array needs a fresh layout as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * 获取此slidebar支持的字母列表
     */
    public String[] getLetter() {
        return this.letterArray;
    }

    /**
     * 为slideBar设置显示索引的TextView
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is rows times singleHeight, e.g. 27 labels give 1350 px; a null array
        // measures to zero height.
        setMeasuredDimension(width, singleHeight * (letterArray == null ? 0 : letterArray.length));
    }

    // 绘制
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getLetter() == null)
            return;
        int width = getWidth();// 获取对应宽度
        for (int i = 0; i < getLetter().length; i++) {
            paint.setColor(getResources().getColor(R.color.base_text_color_grey));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            float pxTextSize = getRawSize(TypedValue.COMPLEX_UNIT_SP, 13);
            paint.setTextSize(pxTextSize);
            // 选中的状态
            if (i == choose) {
                paint.setColor(getResources().getColor(R.color.ts_tab_selected_text_color));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(getLetter()[i]) / 2;// 文字X轴
            // The Y value is the text baseline at the bottom of row i, e.g. 50 px for row 0 and
            // 150 px for row 2.
            float yPos = singleHeight * i + singleHeight;// 文字Y轴
            canvas.drawText(getLetter()[i], xPos, yPos, paint);
            paint.reset();
        }
    }

    public float getRawSize(int unit, float size) {
        Context c = getContext();
        Resources r;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// Y轴距离
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Scales the touch Y by the real height. Example: height 1350 with 27 labels and y = 120
        // gives 2.4, truncated to 2, the third label. A Y at or beyond the bottom gives an index
        // that the range check below ignores.
        final int c = (int) (y / getHeight() * getLetter().length);// 点击Y轴 除以
                                                                   // slideBar总高度
                                                                   // * 字母个数 得到对应字母
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            default:
                // Every action other than up or cancel lands here. Nothing fires while the finger
                // stays on the same label, and an out-of-range index keeps the previous choice.
                if (oldChoose != c) {
                    if (c >= 0 && c < getLetter().length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(getLetter()[c]);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(getLetter()[c]);
                            mTextDialog.setTextSize(37);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }
                        choose = c;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;// 松手取消
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Consuming every event keeps the whole gesture, including moves and the final up, coming
        // to this view.
        return true;// 拦截此次触摸事件
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 触摸监听器
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
