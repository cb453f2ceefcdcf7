// Stand-in for the scroll bar view of the older PDF viewer release the code was written for;
// the served release (com.github.mhiew:android-pdf-viewer) has no ScrollBar. It is a thin bar
// that shows how far the document is scrolled, fed by the viewer as its ScrollHandle.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

public class ScrollBar extends View implements ScrollHandle {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean horizontal;
    private float position;
    private int pageNum;

    public ScrollBar(Context context) {
        this(context, null);
    }

    public ScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        invalidate();
    }

    public int getPageNum() {
        return pageNum;
    }

    @Override
    public void setScroll(float position) {
        this.position = Math.max(0f, Math.min(1f, position));
        invalidate();
    }

    /** The bar lives in the layout; it is not added to the viewer. */
    @Override
    public void setupLayout(PDFView pdfView) {
    }

    @Override
    public void destroyLayout() {
    }

    @Override
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    @Override
    public boolean shown() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void hideDelayed() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (horizontal) {
            float thumb = getWidth() / 10f;
            float left = (getWidth() - thumb) * position;
            canvas.drawRect(left, 0, left + thumb, getHeight(), paint);
        } else {
            float thumb = getHeight() / 10f;
            float top = (getHeight() - thumb) * position;
            canvas.drawRect(0, top, getWidth(), top + thumb, paint);
        }
    }
}
