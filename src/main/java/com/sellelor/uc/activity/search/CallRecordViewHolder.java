/*
 * Renders a call-record search hit: createView inflates the row and keeps its views in public
 * fields, and bindData picks the avatar, highlights the name and decides whether the phone number
 * line is shown. The keyword from setKeyword drives the highlighting of both name and number.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.TextHighlighter;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.CallUtil;

public class CallRecordViewHolder implements ItemHolder<CallRecord> {
    public View avatarArea;
    public ImageView avatarView;
    public TextView titleView;
    public TextView contentView;

    public String keyword;

    @Override
    public View createView(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.search_call_record_item, null);

        avatarArea = convertView.findViewById(R.id.common_avatar_area);
        avatarView = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
        titleView = (TextView) convertView.findViewById(R.id.search_item_title_tv);
        contentView = (TextView) convertView.findViewById(R.id.search_item_content_tv);

        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void bindData(Context context, CallRecord callRecord) {
        // Phone contacts load the avatar by their userId, while every other record passes 0
        // instead. There is no null check, so callRecord must not be null.
        if (callRecord.isPhoneContact()) {
            AvatarUtil.loadContacterAvatar(avatarView, callRecord.userId);
        } else {
            AvatarUtil.loadContacterAvatar(avatarView, 0);
        }
        TextHighlighter.highlight(titleView, callRecord.userName, keyword);
        // The number line is hidden for user contacts and for service numbers; only the remaining
        // records show it, so a non-user record with an ordinary number gets a visible,
        // highlighted second line.
        if (callRecord.isUserContact()) {
            contentView.setVisibility(View.GONE);
        } else {
            if (CallUtil.isServiceNumber(callRecord.phoneNumber)) {
                // 服务号码不显示电话号码
                contentView.setVisibility(View.GONE);
            } else {
                TextHighlighter.highlight(contentView, callRecord.phoneNumber, keyword);
                contentView.setVisibility(View.VISIBLE);
            }
        }
        // This runs after the title text is set, passing the title view and the record's
        // group-contact flag to CallUtil.
        CallUtil.setRecordLocalIcon(titleView, callRecord.isGroupContact());
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void recycle(CallRecord callRecord) {

    }

}
