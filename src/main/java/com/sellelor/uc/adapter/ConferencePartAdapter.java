/*
 * Shows a conference's participants, each row with an avatar, name, title and department, plus an
 * owner tag for the owner id. For a host, rows are grouped by invitation status: a header whose
 * text comes from the invite-state counts appears on the first row and wherever the status differs
 * from the row above. Tapping the left delete area then reports the position to the registered
 * listener. Each row view is created once from the given layout and kept with its views in a
 * MemberHolder tag.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.widget.ShaderAnimLayout;
import com.sellelor.uc.biz.conf.ConferencePart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferencePartAdapter extends BaseAdapter {
    private Context mContext;
    private List<ConferencePart> mParts;
    private boolean displayStateImage;
    private SectionIndexer mIndexer;
    /**
     * Maps a status to its participant count and is set from outside; until setInviteStateMap is
     * called it is empty, so group headers carry empty text.
     */
    private Map<Integer, Integer> inviteStateMap = new HashMap<Integer, Integer>();

    /**
     * When false, every row hides its group header and gets no delete listener.
     */
    private boolean userclickIsHost;
    private int resourceId;
    /**
     * 0 shows no owner tag on any row.
     */
    private int confOwernerId;
    /**
     * Read when a row is bound, so rows bound before setOnMemberItemClickListener keep the earlier
     * listener until they are bound again.
     */
    private OnMemberDeleteListener onMemberDeleteListener;

    /**
     * RId is the row layout. The two-argument constructor uses chat_member_item, leaves the host
     * flag false and the owner id 0.
     */
    public ConferencePartAdapter(Context context, int ownerId, boolean isHost, List<ConferencePart> parts, int RId) {
        this.mContext = context;
        this.mParts = parts;
        this.userclickIsHost = isHost;
        this.resourceId = RId;
        this.confOwernerId = ownerId;
    }

    /**
     * As above, with the state image shown or not.
     */
    public ConferencePartAdapter(Context context, int ownerId, boolean isHost, List<ConferencePart> parts, int RId, boolean displayStateImage) {
        this(context, ownerId, isHost, parts, RId);
        this.displayStateImage = displayStateImage;
    }

    public ConferencePartAdapter(Context context, List<ConferencePart> parts) {
        this.mContext = context;
        this.mParts = parts;
        this.resourceId = R.layout.chat_member_item;
    }

    public void update(List<ConferencePart> parts) {
        mParts = parts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // mParts must be non-null here.
        return mParts.size();
    }

    @Override
    public Object getItem(int position) {
        return mParts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the participants' user ids.
        return mParts.get(position).userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        if (convertView == null) {
            convertView = createItemView();
        }

        MemberHolder viewHolder = (MemberHolder) convertView.getTag();
        setItemContent(viewHolder, position);
        return convertView;

    }

    private View createItemView() {
        // The row layout must hold every id looked up below, since setItemContent writes to those
        // views.
        View convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
        MemberHolder viewHolder = new MemberHolder();
        viewHolder.avatar = (ImageView) convertView.findViewById(R.id.chat_member_avatar_iv);
        viewHolder.name = (TextView) convertView.findViewById(R.id.chat_member_name_tv);
        viewHolder.postion = (TextView) convertView.findViewById(R.id.chat_position_tv);
        viewHolder.depName = (TextView) convertView.findViewById(R.id.chat_dept_name_tv);
        viewHolder.deleteIV = (ImageView) convertView.findViewById(R.id.delete_iv);
        viewHolder.ownerTagIV = (ImageView) convertView.findViewById(R.id.chat_member_owner_tag_iv);
        viewHolder.deleteLayout = (ShaderAnimLayout) convertView.findViewById(R.id.delLayout);
        viewHolder.memberInfoLayout = (FrameLayout) convertView.findViewById(R.id.member_info_area);
        viewHolder.avatarLayout = (FrameLayout) convertView.findViewById(R.id.avatar_ly);
        viewHolder.leftDeleteLayout = (LinearLayout) convertView.findViewById(R.id.left_delete_ly);
        viewHolder.headSectionView = (ViewGroup) convertView.findViewById(R.id.swipe_item_head);
        viewHolder.headTextView = (TextView) convertView.findViewById(R.id.head_index_tv);
        viewHolder.deptNameLayout = (RelativeLayout) convertView.findViewById(R.id.chat_dept_name_ly);

        convertView.setTag(viewHolder);
        return convertView;
    }

    private void setItemContent(MemberHolder viewHolder, int position) {
        ConferencePart part = mParts.get(position);
        // The first row and each row whose status differs from the row above open a group, so a
        // status split into runs gets a header per run. E.g. statuses 1, 1, 2, 1 show headers at
        // rows 0, 2 and 3.
        if (position == 0) {
            viewHolder.headSectionView.setVisibility(View.VISIBLE);
            viewHolder.headTextView.setText(getHeadIndex(position));
        } else {
            ConferencePart preContacter = (ConferencePart) getItem(position - 1);
            if (preContacter.partStatus == part.partStatus) {
                viewHolder.headSectionView.setVisibility(View.GONE);
            } else {
                viewHolder.headSectionView.setVisibility(View.VISIBLE);
                viewHolder.headTextView.setText(getHeadIndex(position));
            }
        }

        if (userclickIsHost) {
            if (part.userId == (MyApplication.getInstance().getAppUserId())) {
                viewHolder.deleteIV.setVisibility(View.GONE);
            } else {
                viewHolder.deleteIV.setVisibility(View.GONE);
            }
            // A new listener is made on each bind with this position, so a reused view reports the
            // row it currently shows.
            viewHolder.leftDeleteLayout.setOnClickListener(new OnLeftDeleteListener(position, onMemberDeleteListener));
        } else {

            viewHolder.deleteIV.setVisibility(View.GONE);
            // Runs after the grouping above, so non-host rows never show the header.
            viewHolder.headSectionView.setVisibility(View.GONE);

        }

        if (confOwernerId != 0 && part.userId == confOwernerId) {
            viewHolder.ownerTagIV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ownerTagIV.setVisibility(View.GONE);
        }

        String displayName = "";
        // 2: email participant, 3: phone participant
        if (part.partType == 2) {
            displayName = part.externalValue;
            viewHolder.avatar.setImageResource(R.drawable.external_cont_icon);
            viewHolder.deptNameLayout.setVisibility(View.GONE);
        } else if (part.partType == 3) {
            displayName = part.phoneContacter.getPhone();
            viewHolder.avatar.setImageResource(R.drawable.external_cont_icon);
            viewHolder.deptNameLayout.setVisibility(View.GONE);
        } else {
            viewHolder.deptNameLayout.setVisibility(View.VISIBLE);
            // An empty URL loads the avatar by user id, otherwise the avatar comes from the URL.
            if (TextUtils.isEmpty(part.avatarUrl)) {
                AvatarUtil.loadContacterAvatar(viewHolder.avatar, part.userId);
            } else {
                AvatarUtil.loadAvatarFromUrl(viewHolder.avatar, null, part.avatarUrl);
            }
            displayName = part.detailName;
        }
        viewHolder.name.setVisibility(View.VISIBLE);
        viewHolder.name.setText(displayName);
        viewHolder.postion.setText(part.detailTitle);
        viewHolder.depName.setText(part.deptName);
    }

    private String getHeadIndex(int position) {
        String headView = "";
        ConferencePart part = (ConferencePart) getItem(position);
        // A status missing from the map gives an empty header.
        if (!inviteStateMap.containsKey(part.partStatus)) {
            return headView;
        }
        int inviteState = part.partStatus;
        int partySize = inviteStateMap.get(inviteState);
        int rId;
        // 2: rejected, 1: accepted, otherwise no reply
        if (inviteState == 2) {
            rId = R.string.cond_detail_part_reject;
        } else if (inviteState == 1) {
            rId = R.string.cond_detail_part_accept;
        } else {
            rId = R.string.cond_detail_part_undo;
        }
        // The count fills the string's format argument: with a map of {1: 3}, a header for status
        // 1 is the accept label formatted with 3.
        headView = mContext.getString(rId, partySize);
        return headView;
    }

    public boolean isDisplayStateImage() {
        return displayStateImage;
    }

    public void setDisplayStateImage(boolean displayStateImage) {
        this.displayStateImage = displayStateImage;
    }

    public void setOnMemberItemClickListener(OnMemberDeleteListener listener) {
        this.onMemberDeleteListener = listener;
    }

    /**
     * Kept by reference and read only when rows are bound, so a change shows once the rows are
     * redrawn.
     */
    public void setInviteStateMap(Map<Integer, Integer> map) {
        this.inviteStateMap = map;
    }

}
