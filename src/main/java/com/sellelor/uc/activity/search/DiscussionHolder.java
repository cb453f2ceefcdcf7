/*
 * Fills a group chat row in search results: it picks an avatar layout by discussion type, shows
 * the name with the keyword, and shows a member count. The row has two avatar areas, one single
 * portrait and one two-image group avatar, and bindData shows exactly one of them for each handled
 * type. The count comes from a DAO lookup made during each bind and falls back to the discussion's
 * own count. The SearchHolder methods forward to the ItemHolder ones.
 */
package com.sellelor.uc.activity.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.TextHighlighter;
import com.sellelor.uc.biz.contact.Discussion;

public class DiscussionHolder implements ItemHolder<Discussion>, SearchHolder<Discussion> {

    public View avatarArea;

    public ImageView portraitIv;
    public View groupAvatarArea;
    public ImageView ownerAvatarIv;
    public ImageView firstMemberAvatarIv;

    public TextView countTv;
    public TextView titleTv;
    public boolean atMode;

    private String keyword;

    public DiscussionHolder(boolean atMode) {
        this.atMode = atMode;
    }

    @Override
    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.addressbook_search_discussion_item, null);

        avatarArea = view.findViewById(R.id.common_avatar_area);
        portraitIv = (ImageView) view.findViewById(R.id.common_portrait_iv);
        groupAvatarArea = view.findViewById(R.id.common_group_avatar);
        ownerAvatarIv = (ImageView) view.findViewById(R.id.group_owner_avatar);
        firstMemberAvatarIv = (ImageView) view.findViewById(R.id.group_first_member_avatar);
        titleTv = (TextView) view.findViewById(R.id.contact_group_item_tv);
        countTv = (TextView) view.findViewById(R.id.contact_group_item_count_tv);

        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(Context context, Discussion discussion) {
        // The types are checked in order: temp, then meeting, then project. A discussion that
        // matches none of them leaves the avatar areas and images as the view last had them.
        if (discussion.isTypeTemp()) {
            avatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            AvatarUtil.setGroupProjectAvatar(portraitIv, discussion.avatarUrl);
        } else if (discussion.isTypeMeeting()) {
            if (!TextUtils.isEmpty(discussion.avatarUrl)) {
                // A comma in the URL string selects the two-image area. For example, "a,b" shows
                // the group avatar and "a" shows the single portrait. In both cases all three
                // image views are passed to setMultiChatAvatarWithOwner.
                if (discussion.avatarUrl.contains(",")) {
                    avatarArea.setVisibility(View.GONE);
                    groupAvatarArea.setVisibility(View.VISIBLE);
                } else {
                    avatarArea.setVisibility(View.VISIBLE);
                    groupAvatarArea.setVisibility(View.GONE);
                }
                AvatarUtil.setMultiChatAvatarWithOwner(ownerAvatarIv, firstMemberAvatarIv, portraitIv, discussion.avatarUrl,
                        discussion.groupId);
            } else {
                avatarArea.setVisibility(View.VISIBLE);
                groupAvatarArea.setVisibility(View.GONE);
                // With no avatar URL, the single portrait is set through setGroupAvatar with a
                // null URL.
                AvatarUtil.setGroupAvatar(portraitIv, null);
            }
        } else if (discussion.isTypeProject()) {
            avatarArea.setVisibility(View.VISIBLE);
            groupAvatarArea.setVisibility(View.GONE);
            AvatarUtil.setCloudGroupAvatar(portraitIv, discussion.avatarUrl);
        }

        TextHighlighter.highlight(titleTv, discussion.name, keyword);

        int memberCount = getMemberCount(discussion.groupId);
        String countStr;
        // For example, if the DAO returns 5 members, the string is formatted with 5. If the lookup
        // fails or the list is empty, memberCount is 0 and discussion.count is used instead.
        if (memberCount > 0) {
            countStr = String.format(context.getString(R.string.contact_count_2), memberCount);
        } else {
            countStr = String.format(context.getString(R.string.contact_count_2), discussion.count);
        }
        countTv.setText(countStr);
    }

    /**
     * Runs a DAO lookup on every bind. Returns the number of members kept (a list of MemberInfo),
     * or 0 when the lookup is not successful.
     */
    private static int getMemberCount(int groupId) {
        int count = 0;
        ReturnMessage reMsg = AppFactory.getDiscussionDAO().getMembers(groupId);
        if (reMsg.isSuccess()) {
            // On success the body is cast to a List and only its size is used; a body of any other
            // type would throw ClassCastException.
            count = ((java.util.List<?>) reMsg.body).size();
        }
        return count;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void release(Discussion discussion) {

    }

    /** The older search list (SearchAdapter) drives rows through SearchHolder. */
    @Override
    public View createItemView(Context context) {
        return createView(context);
    }

    @Override
    public void setItemValue(Context context, Discussion discussion) {
        bindData(context, discussion);
    }

    @Override
    public void setItemListener(Discussion discussion) {
    }
}
