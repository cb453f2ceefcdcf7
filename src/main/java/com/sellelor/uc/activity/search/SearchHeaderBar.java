package com.sellelor.uc.activity.search;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tappable row on top of a search list: an icon, a title, the typed text and an arrow. While
 * hidden (setVisible(false)) it keeps its place in the list but takes no room.
 */
public class SearchHeaderBar extends LinearLayout {
    private final LinearLayout contentView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView textView;
    private final TextView arrowView;

    public SearchHeaderBar(Context context) {
        super(context);
        setOrientation(VERTICAL);

        contentView = new LinearLayout(context);
        contentView.setOrientation(HORIZONTAL);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        contentView.setPadding(padding, padding, padding, padding);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        contentView.addView(iconView, new LayoutParams(dp(24), dp(24)));

        titleView = new TextView(context);
        titleView.setPadding(dp(8), 0, dp(8), 0);
        contentView.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setSingleLine(true);
        contentView.addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        arrowView = new TextView(context);
        arrowView.setText(">");
        arrowView.setVisibility(View.GONE);
        contentView.addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextVisible(boolean visible) {
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVisible(boolean visible) {
        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
