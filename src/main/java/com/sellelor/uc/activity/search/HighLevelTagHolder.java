/*
 * Shows a tag value in the organisation-item layout, with an icon chosen from the parent tag's
 * code. createView keeps the layout's original drawable, and bindData restores it before checking
 * the code. Without that reset, a reused row could keep the position or region icon from an
 * earlier value.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.TextHighlighter;
import com.sellelor.uc.biz.contact.HighLevelTag;

public class HighLevelTagHolder implements ItemHolder<HighLevelTag.Value> {

    public TextView titleTv;
    private String keyword;
    private ImageView iconIv;
    private Drawable defaultIcon;

    @Override
    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.addressbook_search_org_item, null);
        titleTv = (TextView) view.findViewById(R.id.title);
        iconIv = (ImageView) view.findViewById(R.id.common_portrait_iv);
        // Captured once per inflated view; this is the image that bindData restores.
        defaultIcon = iconIv.getDrawable();
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(Context context, HighLevelTag.Value value) {
        if (value != null) {
            TextHighlighter.highlight(titleTv, value.valueName, keyword);

            // Reset first, so that any code other than the two below ends up showing the default
            // icon.
            iconIv.setImageDrawable(defaultIcon);
            if (value.parentTag != null) {
                // Only these two parent codes change the icon; other codes show the layout's default image.
                if ("tag_u_g_position".equals(value.parentTag.code)) {
                    iconIv.setImageResource(R.drawable.uc_position_tag_icon);
                } else if ("tag_u_g_region".equals(value.parentTag.code)) {
                    iconIv.setImageResource(R.drawable.uc_region_tag_icon);
                }
            }
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void release(HighLevelTag.Value value) {

    }
}
