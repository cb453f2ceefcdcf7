/*
 * Base list adapter that keeps a search keyword for subclasses and builds display text as a
 * SpannableStringBuilder, delegating highlighting to AppInfo2 with two color resources when a
 * keyword is set.
 */
package com.velvovik.library.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.velvovik.library.ResourceIds;
import com.velvovik.library.util.AppInfo2;

public abstract class HighlightAdapter extends BaseAdapter {

    protected String keyword; //高亮关键字

    /**
     * 设置关键字
     *
     * @param keyword 高亮关键字
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 根据关键字高亮
     *
     * @param context 上下文 需要getColor
     */
    public SpannableStringBuilder highlight(Context context, String color, String name) {
        // A null or empty keyword skips the highlight call entirely.
        if (!TextUtils.isEmpty(keyword)) {
            // 高亮
            return AppInfo2.highlightKeywordWithLetter(context, color, name, keyword, ResourceIds.ColorIds.color_0, ResourceIds.ColorIds.color_blue);
        } else {
            return new SpannableStringBuilder(color);
        }
    }




}
