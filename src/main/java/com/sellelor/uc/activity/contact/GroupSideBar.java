package com.sellelor.uc.activity.contact;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 群组列表的字母索引条: the same letter bar for lists of groups.
 */
public class GroupSideBar extends SideBar {

    public GroupSideBar(Context context) {
        super(context);
    }

    public GroupSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
