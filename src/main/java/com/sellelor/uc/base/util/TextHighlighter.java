package com.sellelor.uc.base.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.util.Locale;

/**
 * Shows a search result with each occurrence of the keyword (case ignored) in the keyword colour.
 */
public class TextHighlighter
{
    public static void highlight(TextView view, String text, String keyword)
    {
        if (view == null)
        {
            return;
        }
        if (text == null || keyword == null || keyword.length() == 0)
        {
            view.setText(text);
            return;
        }
        int color = view.getResources().getColor(R.color.chat_keyword_text_color);
        SpannableString span = new SpannableString(text);
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int from = 0;
        int index;
        while ((index = lower.indexOf(key, from)) >= 0)
        {
            span.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = index + key.length();
        }
        view.setText(span);
    }
}
