/*
 * Routes taps in a text view to clickable spans and BbsTagSpan tags. On a down or up event, the
 * touch point is moved into layout coordinates, mapped to a character offset, and the spans at
 * that offset are looked up. A ClickableSpan at the offset is checked before a BbsTagSpan. On
 * down, the span's text is selected; on up, the span fires its click. Audio tags fire only inside
 * a horizontal band, image tags do nothing on up, and other tags dispatch their click.
 */
package com.sellelor.uc.activity.appcenter;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.appcenter.IntHolder;

/**
 * Overrides only onTouchEvent, so key handling and other movement behaviour come unchanged from
 * LinkMovementMethod.
 */
public class AppMsgLinkMovement extends LinkMovementMethod {

    private static final String TAG = "AppMsgLinkMovement";

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Only down and up are handled; move and cancel skip to the last return false without
        // touching the selection.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting total padding and adding scroll puts x and y in the layout's own
            // coordinates, which getLineForVertical and getOffsetForHorizontal expect.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            float horizontalPosition = layout.getPrimaryHorizontal(off);

            // Moves the offset one character toward the tap side. If the edge of the character at
            // off lies left of x, for example edge 35 and x 40, off becomes off+1; otherwise it
            // becomes off-1.
            if (horizontalPosition < x) {
                off = off + 1;
            } else {
                off = off - 1;
            }

            // A zero-length range returns every span covering that offset; only the first span of
            // each kind is used below.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            BbsTagSpan[] tagSpans = buffer.getSpans(off, off, BbsTagSpan.class);

            // When a ClickableSpan is found, the event is consumed and any BbsTagSpan at the same
            // offset is not handled.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }

                return true;
            }

            if (tagSpans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (isAudioSpan(tagSpans[0])) {
                        // The audio hit band runs from 15dp to a sixth of IntHolder.value, and it
                        // is compared with x already in layout coordinates.
                        int paddingLeft = DeviceUtil2.dipToPixel(MyApplication.getInstance(), 15.0F);
                        int maxX = IntHolder.value / 6; // 最大范围
                        if (x >= paddingLeft && x <= maxX) {
                            tagSpans[0].dispatchClick(widget);
                            LogUtil.info(TAG, "audio clicked, now play or stop.");
                        } else {
                            LogUtil.info(TAG, "audio clicked, but not the correct click, nothing to do.");
                        }
                    } else if (isImageSpan(tagSpans[0])) {
                        LogUtil.info(TAG, "image clicked, nothing to do.");
                    } else {
                        tagSpans[0].dispatchClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(tagSpans[0]), buffer.getSpanEnd(tagSpans[0]));
                }

                return true;
            }
            // A tap outside all spans clears the selection and leaves the event unconsumed, so the
            // caller may handle it.
            Selection.removeSelection(buffer);
            return false;
        }
        return false;
    }

    /**
     * Types 11 and 12 count as audio, which fires only inside the band computed in onTouchEvent.
     */
    private boolean isAudioSpan(BbsTagSpan tagSpan) {
        return tagSpan.type == 11 || tagSpan.type == 12;
    }

    /**
     * These six type values are treated as images, whose up event only logs.
     */
    private boolean isImageSpan(BbsTagSpan tagSpan) {
        return tagSpan.type == -2 || tagSpan.type == -3 || tagSpan.type == -1 ||
                tagSpan.type == 2 || tagSpan.type == 1 || tagSpan.type == 3;
    }
}
