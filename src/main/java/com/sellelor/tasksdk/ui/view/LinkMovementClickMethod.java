/*
 * Movement method for TextViews that tells a tap from a long press on a LongClickableSpan. On
 * touch down over a span it selects the span's text and records the time. On the matching touch up
 * it calls onClick if less than 500 ms passed, otherwise onLongClick. Touches off any span clear
 * the selection and go to the default Touch handling. One shared instance is handed out by
 * getInstance.
 */
package com.sellelor.tasksdk.ui.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * <ul>
必须的属性:
 *<li>①：android:autoLink="none"/</li>
 *<li>②：设置text</li>
 *<li>③：myTV.setMovementMethod(LinkMovementClickMethod.getInstance());</li>
 * <ul/>
 */
public class LinkMovementClickMethod extends LinkMovementMethod
{
	/**
	 * Shared across all TextViews that use the single instance. It is set on down and read on the
	 * following up.
	 */
	private long lastClickTime;
	/**
	 * Milliseconds. An up 300 ms after the down gives onClick; an up 700 ms after gives
	 * onLongClick.
	 */
	private static final long CLICK_DELAY = 500;
	private static LinkMovementClickMethod sInstance;
	
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,MotionEvent event)
    {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
        {
            // Converts the touch point into text layout coordinates: padding is removed and scroll
            // is added, then the line and the character offset under the finger are found.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only the first span found at the offset is used when several overlap.
            LongClickableSpan[] links = buffer.getSpans(off, off,LongClickableSpan.class);

            if (links.length != 0)
            {
                if (action == MotionEvent.ACTION_UP)
                {
                    if(System.currentTimeMillis() - lastClickTime< CLICK_DELAY){
                        links[0].onClick(widget);
                    }else{
                        links[0].onLongClick(widget);
                    }
                }
                else if (action == MotionEvent.ACTION_DOWN)
                {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]),buffer.getSpanEnd(links[0]));
                    lastClickTime=System.currentTimeMillis();
                }
                
                // Tells a TagLinkTextView that this touch landed on a link.
                if(widget instanceof TagLinkTextView){
                	((TagLinkTextView)widget).linkHit=true;
                }
                
                return true;
            }
            else
            {
                // Returns false even after Touch has handled the event, so the widget's own touch
                // handling still runs.
                Selection.removeSelection(buffer);
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
        }

        // Moves, cancels and other actions skip span hit-testing and go straight to Touch.
        return Touch.onTouchEvent(widget, buffer, event);
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static LinkMovementClickMethod getInstance()
    {
        if (sInstance == null)
            sInstance = new LinkMovementClickMethod();

        return sInstance;
    }
}
