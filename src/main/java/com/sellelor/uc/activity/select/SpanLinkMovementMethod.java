/*
 * Maps a touch on a TextView to a text offset and handles both ClickableSpan and TagSpan2 spans
 * there. A press selects the span's text range, and a release fires the span.
 */
package com.sellelor.uc.activity.select;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 处理tagspan的点击事件
 * 
 */
public class SpanLinkMovementMethod extends LinkMovementMethod {
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Moves view coordinates into layout coordinates by removing padding and adding the
			// scroll offset.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			// Nudges the offset toward the touch: if the character's left edge lies left of x, off
			// becomes off+1, otherwise off-1. getSpans(off, off) then returns the spans that cover
			// that position.
			if (layout.getPrimaryHorizontal(off) < x)
				++off;
			else
				--off;

			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			TagSpan2[] tagSpan = buffer.getSpans(off, off, TagSpan2.class);

			// A ClickableSpan wins over a TagSpan2 when both cover the offset.
			if (link.length != 0) {
				link[0].onClick(widget);
				return true;
			}

			if (tagSpan.length != 0) {
				tagSpan[0].performClick(widget);
				return true;
			}

			Selection.removeSelection(buffer);
		}
		else if (action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			if (layout.getPrimaryHorizontal(off) < x)
				++off;
			else
				--off;

			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			TagSpan2[] tagSpan = buffer.getSpans(off, off, TagSpan2.class);

			if (link.length != 0) {
				Selection.setSelection(buffer,
						buffer.getSpanStart(link[0]),
						buffer.getSpanEnd(link[0]));
				return true;
			}

			if (tagSpan.length != 0) {
				Selection.setSelection(buffer, buffer.getSpanStart(tagSpan[0]),
						buffer.getSpanEnd(tagSpan[0]));
				return true;
			}

			Selection.removeSelection(buffer);
		}
		// Other actions, and touches that land on no span, return false without calling the
		// superclass.
		return false;
	}
}
