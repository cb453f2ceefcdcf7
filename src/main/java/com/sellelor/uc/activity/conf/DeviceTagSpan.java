package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View.MeasureSpec;
import android.widget.TextView;

/**
 * A room (device) shown as a tag inside a text view: its name, and a state text after it when
 * there is one, drawn on the given background with the text view's text size and colour.
 */
public class DeviceTagSpan extends ImageSpan {

    private DeviceTagSpan(BitmapDrawable drawable) {
        super(drawable);
    }

    public static DeviceTagSpan create(Context context, TextView host, String name, String state, int backgroundResId) {
        TextView tagView = new TextView(context);
        tagView.setBackgroundResource(backgroundResId);
        tagView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, host.getTextSize());
        tagView.setTextColor(host.getTextColors());
        tagView.setSingleLine(true);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setText(TextUtils.isEmpty(state) ? name : name + " " + state);

        // The tag is at most as wide as the host (or the screen while the host is not laid out).
        int maxWidth = host.getWidth() - host.getPaddingLeft() - host.getPaddingRight();
        if (maxWidth <= 0) {
            maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        tagView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        tagView.layout(0, 0, tagView.getMeasuredWidth(), tagView.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, tagView.getMeasuredWidth()),
                Math.max(1, tagView.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        tagView.draw(new Canvas(bitmap));

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new DeviceTagSpan(drawable);
    }
}
