/*
 * An image span that loads a drawable resource once and scales it to the given height, keeping its
 * aspect ratio. Its bounds are offset so the image is centred inside containerHeight. draw()
 * fetches the drawable through a weak reference that falls back to getDrawable. It then translates
 * the canvas so the image sits on the line bottom, or in the line middle for baseline alignment.
 */
package com.sellelor.base.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class EmojiSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int resourceId;
    private final int size;
    private int height;
    private int width;
    private int verticalOffset;
    private final int containerHeight;
    private Drawable drawable;
    private WeakReference<Drawable> drawableRef;

    public EmojiSpan(Context context, int resourceId, int size, int alignment, int containerHeight) {
        super(alignment);
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
        this.height = size;
        this.width = size;
        this.containerHeight = containerHeight;
    }

    @Override
    public Drawable getDrawable() {
        // The strong field keeps a loaded drawable alive, so the weak reference in
        // getCachedDrawable is not cleared while this span exists.
        if (null != drawable) {
            return drawable;
        }

        // If loading throws, null is returned. If sizing throws (for example, intrinsic height 0
        // makes the division fail), the drawable is kept with whatever bounds it had and returned
        // as is on later calls.
        try {
            drawable = context.getResources().getDrawable(resourceId);
            this.height = size;
            // Width follows the aspect ratio: size 40 with a 64x32 image gives 40*64/32 = 80.
            this.width = this.height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            // Centres the image inside the container: containerHeight 60 and height 40 give offset
            // 10, so bounds run from 10 to 50.
            verticalOffset = (containerHeight - this.height) / 2;
            drawable.setBounds(0, verticalOffset, width, verticalOffset + this.height);
        } catch (Exception e) {
            // drawable stays unloaded or unsized
        }

        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        // By default the bottom of the bounds is moved onto the line bottom.
        int transY = bottom - b.getBounds().bottom;

        // baseline alignment is drawn vertically centred within the line
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // The offset is subtracted to cancel the one already in the bounds. With top 0, bottom
            // 60, height 40 and offset 10: 30 - 20 - 10 = 0. The image is then drawn from 10 to
            // 50, centred.
            transY = top + (bottom - top) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2
                    - verticalOffset;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
