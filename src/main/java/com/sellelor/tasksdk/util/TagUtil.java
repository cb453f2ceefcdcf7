/*
 * Finds hashtag-style tags in text, meaning a '#' followed by non-whitespace that starts the text
 * or follows whitespace, and colors them, makes them clickable, tests for them or extracts them.
 * The scanning methods share one regex, which matches a '#' run plus a trailing whitespace char or
 * the end of the text. They also share findTagStart, which rejects matches glued to a preceding
 * non-space and moves the start to the last '#'.
 */
package com.sellelor.tasksdk.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.sellelor.base.local.AppContext;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.ui.view.TagSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sellelor.base.log.AppLog;

public class TagUtil
{
    public static final String TAG = "TagUtil";

    /**
     * Every ForegroundColorSpan over the text is removed first, not only tag colors, so repeated
     * calls don't stack spans; tags are then recolored from scratch.
     */
    public static void highlightTags(Spannable spanStr)
    {
        int color = AppContext.getContext().getResources().getColor(R.color.ts_tag_highlight_color);

        // clear old tag span
        ForegroundColorSpan[] colorSpans = spanStr.getSpans(0, spanStr.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan colorSpan : colorSpans)
        {
            spanStr.removeSpan(colorSpan);
        }

        Matcher matcher = Pattern.compile("(#\\S+\\s)|(#\\S+$)").matcher(spanStr);
        while (matcher.find())
        {
            int start = findTagStart(spanStr, matcher);
            if (start < 0)
            {
                continue;
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // The end comes from the match, so a tag followed by a space is colored including that
            // space.
            spanStr.setSpan(colorSpan, start, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // 排除前导中文字符
    private static int findTagStart(CharSequence spanStr, Matcher matcher)
    {
        // A match preceded by a non-whitespace char is rejected, e.g. the '#' in "a#b", so only
        // tags at the start or after whitespace count.
        if (matcher.start() != 0 && !Character.isWhitespace(spanStr.charAt(matcher.start()-1)))
        {
            return -1;
        }

        String matchStr = spanStr.subSequence(matcher.start(), matcher.end()).toString().trim();
        // The start moves to the last '#', so "##x " yields "#x"; a match whose last '#' is its
        // final char, such as "##", has no name and is rejected.
        int tagIndex = matchStr.lastIndexOf('#');
        if (tagIndex < 0 || tagIndex >= matchStr.length()-1)
        {
            return -1;
        }

        // tagIndex is relative to the trimmed match, whose leading '#' is untouched by trim, so
        // adding matcher.start() gives the offset in the whole text.
        return tagIndex+matcher.start();
    }

    // 排除前导中文字符
    public static SpannableStringBuilder buildTagSpans(Context context, CharSequence spanStr, TagSpan.OnTagClickListener listener)
    {
        // Returns a copy of the text with a TagSpan over each tag range, including any trailing
        // whitespace, which is also part of the tag text handed to the span.
        Matcher matcher = Pattern.compile("(#\\S+\\s)|(#\\S+$)").matcher(spanStr);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(spanStr);
        while (matcher.find())
        {
            int start = findTagStart(spanStr, matcher);
            if (start < 0)
            {
                continue;
            }

            CharSequence tag = spanStr.subSequence(start, matcher.end());
            TagSpan clickableSpan = new TagSpan(context, tag, listener);

            spannableString.setSpan(clickableSpan, start, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static boolean isTagOnly(String taskName)
    {
        // String.matches needs the whole name to match, so this is true for names like "#milk",
        // "#" or " #milk", and false once other words come before the tag.
        return taskName.matches("(^#\\S*$)|(\\s#\\S*$)");
    }

    public static boolean containsTag(String taskName, String tagName)
    {
        if (TextUtils.isEmpty(taskName) || TextUtils.isEmpty(tagName))
        {
            AppLog.warn(TAG, "invalid param of taskName: %s, tagName: %s", taskName, tagName);
            return false;
        }

        // The found tag keeps its '#', so "buy #milk now" contains "#milk" but not "milk".
        tagName = tagName.trim();
        Matcher matcher = Pattern.compile("(#\\S+\\s)|(#\\S+$)").matcher(taskName);
        while (matcher.find())
        {
            int start = findTagStart(taskName, matcher);
            if (start < 0)
            {
                continue;
            }

            String tag = taskName.substring(start, matcher.end()).trim();
            if (!TextUtils.isEmpty(tag) && tag.equals(tagName))
            {
                return true;
            }
        }

        return false;
    }

    // 排除前导中文字符
    public static String[] extractTags(String taskName)
    {
        // Returns null, not an empty array, for a null or empty name. Otherwise tags come back in
        // order of appearance with duplicates kept, e.g. "a #x #y" gives ["#x", "#y"].
        if (TextUtils.isEmpty(taskName))
        {
            AppLog.warn(TAG, "invalid param of taskName: %s", taskName);
            return null;
        }

        Matcher matcher = Pattern.compile("(#\\S+\\s)|(#\\S+$)").matcher(taskName);
        List<String> tags = new ArrayList<>();
        while (matcher.find())
        {
            if (matcher.start() == 0 || Character.isWhitespace(taskName.charAt(matcher.start()-1))) // first or immediately after whitespace
            {
                int start = findTagStart(taskName, matcher);
                if (start < 0)
                {
                    continue;
                }

                String tag = taskName.substring(start, matcher.end()).trim();
                if (!TextUtils.isEmpty(tag))
                {
                    tags.add(tag);
                }
            }
        }

        return tags.toArray(new String[tags.size()]);
    }

    public static String stripTagPrefix(String tag)
    {
        // Removes one leading '#' and then trims, e.g. "#milk " gives "milk" and "##a" gives "#a";
        // tag must be non-null.
        if (tag.startsWith("#"))
        {
            tag = tag.substring(1);
        }
        return tag.trim();
    }
}
