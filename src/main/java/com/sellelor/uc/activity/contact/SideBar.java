package com.sellelor.uc.activity.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条: the letters A-Z and # down the side of a list. Touching or sliding over it reports the
 * letter under the finger to the listener and shows it in the given text view while touched.
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView letterView;
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    protected String[] getLetters() {
        return LETTERS;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /** The view that shows the touched letter (hidden when the touch ends). */
    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String[] letters = getLetters();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (letters.length == 0 || height <= 0) {
            return;
        }
        float cell = height / (float) letters.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? Color.BLUE : Color.GRAY);
            float y = getPaddingTop() + cell * i + cell / 2 + paint.getTextSize() / 3;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    /** Index of the letter at y (in this view), clamped to the letters. */
    int letterIndexAt(float y) {
        String[] letters = getLetters();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return -1;
        }
        int index = (int) ((y - getPaddingTop()) / height * letters.length);
        return Math.max(0, Math.min(letters.length - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (letterView != null) {
                letterView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        int index = letterIndexAt(event.getY());
        if (index >= 0 && index != chosen) {
            chosen = index;
            String letter = getLetters()[index];
            if (listener != null) {
                listener.onTouchingLetterChanged(letter);
            }
            if (letterView != null) {
                letterView.setText(letter);
                letterView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
