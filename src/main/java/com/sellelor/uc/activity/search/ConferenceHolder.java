/*
 * Builds and fills one conference row in search results. createItemView inflates the row layout,
 * keeps its child views in public fields and tags the row with this holder. setItemValue then
 * writes the avatar, the title and a line with the start time and host into those views.
 * createItemView must run before setItemValue, since the fields stay null until then.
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
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.conf.Conference;

import java.util.Date;

public class ConferenceHolder implements SearchHolder<Conference> {
    private static final String TAG = "ConferenceHolder";

    public TextView confStartDateTV;
    public TextView confTitleTV;
    public TextView contentTV;
    public ImageView confAvatarIV;
    public ImageView confPhoneIV;
    public RelativeLayout confMsgLogoArea;
    public boolean isSearchFromMsg;

    public ConferenceHolder(boolean isSearchFromMsg){
        this.isSearchFromMsg = isSearchFromMsg;
    }

    @Override
    public View createItemView(Context mContext) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.message_search_conference_item, null);
        confMsgLogoArea = (RelativeLayout) convertView.findViewById(R.id.conf_msg_logo_area);
        confAvatarIV = (ImageView) convertView.findViewById(R.id.conf_avatar_iv);
        confPhoneIV = (ImageView) convertView.findViewById(R.id.conf_avatar_phone_iv);
        confStartDateTV = (TextView) convertView.findViewById(R.id.conf_start_date_tv);
        confTitleTV = (TextView) convertView.findViewById(R.id.conf_title_tv);
        contentTV = (TextView) convertView.findViewById(R.id.conf_content_tv);
        // The tag lets the adapter get this holder back from a recycled row instead of inflating a
        // new one.
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void setItemValue(Context context, Conference conference) {
        if(conference != null) {
            String logo = AvatarUtil.buildConferenceAvatarKey(conference);
            AvatarUtil.setConferenceAvatar(logo, confAvatarIV, confPhoneIV, confStartDateTV, confTitleTV);
            confTitleTV.setText(conference.confName);
            // startTime is in seconds, and multiplying by 1000L gives milliseconds as a long, so
            // 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
            String stTime = DateUtil.formatDate(new Date(conference.startTime * 1000L), 3);
            String desc = String.format(context.getString(R.string.search_conf_msg_desc), stTime, conference.hosterName);
            contentTV.setText(desc);
        } else {
            LogUtil.w(TAG, "setItemValue->conference is null");
        }
    }

    @Override
    public void setItemListener(Conference obj) {

    }
}
