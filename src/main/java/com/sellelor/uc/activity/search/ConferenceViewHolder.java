/*
 * Renders a conference search hit: createView inflates the row and caches its logo-area, avatar,
 * date, title and content views, and bindData fills them from a Conference. The content line
 * combines the formatted start time with the host's name.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.TextHighlighter;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.conf.Conference;

import java.util.Date;

public class ConferenceViewHolder implements ItemHolder<Conference> {

    public RelativeLayout containerArea;
    public ImageView avatarView;
    public ImageView phoneAvatarView;
    public TextView startDateView;
    public TextView titleView;
    public TextView contentView;

    private String keyword;
    public boolean compact;

    public ConferenceViewHolder(boolean compact) {
        this.compact = compact;
    }

    @Override
    public View createView(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.message_search_conference_item, null);
        containerArea = (RelativeLayout) convertView.findViewById(R.id.conf_msg_logo_area);
        avatarView = (ImageView) convertView.findViewById(R.id.conf_avatar_iv);
        phoneAvatarView = (ImageView) convertView.findViewById(R.id.conf_avatar_phone_iv);
        startDateView = (TextView) convertView.findViewById(R.id.conf_start_date_tv);
        titleView = (TextView) convertView.findViewById(R.id.conf_title_tv);
        contentView = (TextView) convertView.findViewById(R.id.conf_content_tv);
        convertView.setTag(this);

        return convertView;
    }

    @Override
    public void bindData(Context context, Conference conference) {
        // A null conference is only logged, so the reused row keeps its previous contents.
        if (conference != null) {
            // 设置头像
            AvatarUtil.setConferenceAvatar(AvatarUtil.buildConferenceAvatarKey(conference),
                    avatarView, phoneAvatarView, startDateView, titleView);
            // 设置标题
            TextHighlighter.highlight(titleView, conference.confName, keyword);
            // 设置内容：参会时间和发起人
            String startDate = TimeUtil.formatDate(new Date(conference.startTime * 1000l), 3);
            // The description string takes the formatted start date as its first argument and the
            // host's name as its second.
            String content = String.format(context.getString(R.string.search_conf_msg_desc),
                    startDate, conference.hosterName);
            contentView.setText(content);
        } else {
            LogUtil.d("ConferenceHolder", "setItemValue->conference is null");
        }
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void release(Conference conference) {

    }


}
