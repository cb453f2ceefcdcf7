package com.pritedex.android.utils.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritedex.android.FindRes;

/**
 * Icon over a label: a control button of the call screen. Its icon and text come from the
 * attributes home_bottom_button_icon / home_bottom_button_text or from the setters.
 */
public class HomeBottomButton extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    public HomeBottomButton(Context context) {
        this(context, null);
    }

    public HomeBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        FindRes findRes = FindRes.getInstance(context);
        int layout = findRes.layout("easiio_home_bottom_button_layout_for_bee");
        if (layout != 0) {
            LayoutInflater.from(context).inflate(layout, this, true);
            imageView = (ImageView) findViewById(findRes.id("home_bottom_button_image"));
            textView = (TextView) findViewById(findRes.id("home_bottom_button_text"));
        }
        if (imageView == null) {
            imageView = new ImageView(context);
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (attrs != null) {
            String pkg = context.getPackageName();
            int iconAttr = context.getResources().getIdentifier("home_bottom_button_icon", "attr", pkg);
            int textAttr = context.getResources().getIdentifier("home_bottom_button_text", "attr", pkg);
            if (iconAttr != 0 && textAttr != 0) {
                int[] styleable = iconAttr < textAttr ? new int[]{iconAttr, textAttr} : new int[]{textAttr, iconAttr};
                TypedArray a = context.obtainStyledAttributes(attrs, styleable);
                int iconIndex = styleable[0] == iconAttr ? 0 : 1;
                int icon = a.getResourceId(iconIndex, 0);
                CharSequence text = a.getText(1 - iconIndex);
                a.recycle();
                if (icon != 0) {
                    imageView.setImageResource(icon);
                }
                if (text != null) {
                    textView.setText(text);
                }
            }
        }
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * A small drawable left of the label; -1 (or 0) removes it.
     */
    public void setTextDrawable(int resId) {
        if (resId <= 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    /**
     * Enables or disables the button and dims it when disabled.
     */
    public void updateEnableState(boolean enabled) {
        setEnabled(enabled);
        imageView.setEnabled(enabled);
        textView.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * Shows the button as switched on or off (mute, speaker, hold, record).
     */
    public void updateSelectState(boolean selected) {
        setSelected(selected);
        imageView.setSelected(selected);
        textView.setSelected(selected);
    }
}
