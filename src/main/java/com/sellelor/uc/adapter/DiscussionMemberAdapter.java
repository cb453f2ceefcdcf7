/*
 * Supplies the cells for a discussion's members. Entries flagged isEmpty at fixed positions become
 * the invite, remove and show-all cells, and every other entry is a member row. The list belongs
 * to the adapter: setData fills it, deleteItem shortens it, and these methods and setMode notify
 * on their own. getView picks a layout from getItemViewType and binds members through
 * setMemberContent. That method tags the owner by ownerId and, in delete mode, shows delete icons
 * wired to the registered delete listener.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.widget.ShaderAnimLayout;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.MemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多人聊天成员适配器
 * 
 * 
 */
public class DiscussionMemberAdapter extends ArrayAdapter<Object>
{
    private static final String TAG = "DiscussionMemberAdapter";

    /**
     * View-type values that getItemViewType returns and getView switches on.
     */
    private static final int TAG_ADD = 1;
    private static final int TAG_DELETE = 2;
    private static final int TAG_MEMBER = 3;
    private static final int TAG_SHOW_ALL = 4;

    private Context mContext;

    private int mTextViewResourceID = 0;

    /**
     * The adapter's own member list; ArrayAdapter's list is never filled. clear() replaces it with
     * a new empty one, and setData refills it.
     */
    private List<MemberInfo> memberInfos;

    /** 群ID */
    private int grpID;

    /**
     * When true, member rows other than the current user show a delete icon. Only the
     * five-argument constructor and setMode set it.
     */
    private boolean isDeleteMode;

    /**
     * Member id that gets the owner tag; the three-argument constructor leaves it at 0.
     */
    private int ownerId;

    /**
     * Read back through getShowAllFlag; rendering here never reads it, and setting it does not
     * notify.
     */
    private boolean isShowAll;

    private OnMemberDeleteListener onMemberDeleteListener;

    public DiscussionMemberAdapter(Context context, int textViewResourceId, int grpId)
    {
        super(context, textViewResourceId);
        this.mContext = context;
        this.mTextViewResourceID = textViewResourceId;
        this.memberInfos = new ArrayList<MemberInfo>();
        this.grpID = grpId;
        setNotifyOnChange(false); // 手动刷新
    }

    public DiscussionMemberAdapter(Context context, int textViewResourceId, int grpId, boolean isDeleteMode,
            int ownerId)
    {
        super(context, textViewResourceId);
        this.mContext = context;
        this.mTextViewResourceID = textViewResourceId;
        this.memberInfos = new ArrayList<MemberInfo>();
        this.grpID = grpId;
        this.ownerId = ownerId;
        this.isDeleteMode = isDeleteMode;
        setNotifyOnChange(false); // 手动刷新
    }

    @Override
    public int getCount()
    {
        // Equal to the list size. memberInfos is not null here because clear() replaces it rather
        // than dropping it.
        return memberInfos.size() > 0 ? memberInfos.size() : 0;
    }

    /**
     * Copies the entries into the adapter's list, so later changes to the caller's list don't
     * show. Placeholders must already sit where getItemViewType looks for them; null empties the
     * list.
     */
    public void setData(List<MemberInfo> list)
    {
        if (memberInfos == null)
        {
            memberInfos = new ArrayList<MemberInfo>();
        }
        memberInfos.clear();
        memberInfos.addAll(list == null ? new ArrayList<MemberInfo>(0) : list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it reach the view only after a
     * notify.
     */
    public List<MemberInfo> getData()
    {
        return memberInfos;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Reads the entry directly, so position must be in range. Placeholders count only at
        // positions 0, 1 and 11: an isEmpty entry at 11 gives TAG_SHOW_ALL, while one at 5 falls
        // through to TAG_MEMBER.
        MemberInfo m = memberInfos.get(position);
        if (position == 0 && m.isEmpty)
        {
            return TAG_ADD;
        }
        else if (position == 1 && m.isEmpty) 
        {
            return TAG_DELETE;
        }
        else if (position == 11 && m.isEmpty)
        {
            return TAG_SHOW_ALL;
        }
        else
        {
        	return TAG_MEMBER;
        }
    }

    public boolean getMode()
    {
        return isDeleteMode;
    }

    public void setMode(boolean mode)
    {
        // The notify rebinds the visible rows, so each delete icon is shown or hidden for the new
        // mode.
        isDeleteMode = mode;
        notifyDataSetChanged();
    }

    public boolean getShowAllFlag()
    {
        return isShowAll;
    }

    public void setShowAllFlag(boolean flag)
    {
        isShowAll = flag;
    }

    @Override
    public void clear()
    {
        // Does not notify, so the view keeps its old row count until something calls
        // notifyDataSetChanged.
        if (memberInfos != null)
        {
            memberInfos.clear();
            memberInfos = new ArrayList<MemberInfo>();
        }
        System.gc();
    }

    public void deleteItem(int userId)
    {
        // The break follows the removal at once, so the iterator never steps over a changed list.
        // Later entries shift down one place, which can change the entry getItemViewType tests at
        // position 11; an unknown id only notifies.
        for (MemberInfo m : memberInfos)
        {
            if (m.userId == userId)
            {
                memberInfos.remove(m);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public MemberInfo getItem(int position)
    {
        return (position >= 0) && (position < getCount()) ? memberInfos.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LogUtil.d(TAG, "getView -> " + position + " " + convertView);
        View view = convertView;
        int itemViewType = getItemViewType(position);
        switch (itemViewType)
        {
            case TAG_ADD:
                AddOrDelIconHolder addHolder;
                view = convertView;
                // Each cell kind keeps its holder under its own tag key. A recycled view from
                // another kind lacks that tag, so a fresh layout is inflated instead.
                if (view == null || view.getTag(R.id.tag_member_add) == null)
                {
                    view = LayoutInflater.from(mContext).inflate(R.layout.group_member_add, null);
                    addHolder = new AddOrDelIconHolder();
                    addHolder.icon = (ImageView) view.findViewById(R.id.add_icon);
                    addHolder.desc = (TextView) view.findViewById(R.id.add_desc);
                    view.setTag(R.id.tag_member_add, addHolder);
                }
                else
                {
                    addHolder = (AddOrDelIconHolder) view.getTag(R.id.tag_member_add);
                }
                addHolder.icon.setImageResource(R.drawable.btn_group_add_selector);
                addHolder.desc.setText(R.string.chatoption_member_invite);
                break;
            case TAG_DELETE:
                AddOrDelIconHolder delHolder;
                view = convertView;
                if (view == null || view.getTag(R.id.tag_member_del) == null)
                {
                    // Uses the invite cell's layout with a different icon and text, and keeps its
                    // holder under R.id.tag_member_del.
                    view = LayoutInflater.from(mContext).inflate(R.layout.group_member_add, null);
                    delHolder = new AddOrDelIconHolder();
                    delHolder.icon = (ImageView) view.findViewById(R.id.add_icon);
                    delHolder.desc = (TextView) view.findViewById(R.id.add_desc);
                    view.setTag(R.id.tag_member_del, delHolder);
                }
                else
                {
                    delHolder = (AddOrDelIconHolder) view.getTag(R.id.tag_member_del);
                }
                delHolder.icon.setImageResource(R.drawable.btn_group_delete_selector);
                delHolder.desc.setText(R.string.chatoption_member_delete);
                break;
            case TAG_MEMBER:
                view = convertView;
                final MemberHolder viewHolder;
                if (view == null || view.getTag(R.id.tag_member) == null)
                {
                    view = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
                    viewHolder = new MemberHolder();
                    viewHolder.avatar = (ImageView) view.findViewById(R.id.chat_member_avatar_iv);
                    viewHolder.name = (TextView) view.findViewById(R.id.chat_member_name_tv);
                    viewHolder.postion = (TextView) view.findViewById(R.id.chat_position_tv);
                    viewHolder.depName = (TextView) view.findViewById(R.id.chat_dept_name_tv);
                    viewHolder.deleteIV = (ImageView) view.findViewById(R.id.delete_iv);
                    viewHolder.ownerTagIV = (ImageView) view.findViewById(R.id.chat_member_owner_tag_iv);
                    viewHolder.deleteLayout = (ShaderAnimLayout) view.findViewById(R.id.delLayout);
                    viewHolder.memberInfoLayout = (FrameLayout) view.findViewById(R.id.member_info_area);
                    viewHolder.avatarLayout = (FrameLayout) view.findViewById(R.id.avatar_ly);
                    viewHolder.leftDeleteLayout = (LinearLayout) view.findViewById(R.id.left_delete_ly);
                    view.setTag(R.id.tag_member, viewHolder);
                }
                else
                {
                    viewHolder = (MemberHolder) view.getTag(R.id.tag_member);
                }

                // Not null, because getItemViewType has already read this position.
                MemberInfo member = getItem(position);
                setMemberContent(viewHolder, member, position);
                break;
            case TAG_SHOW_ALL:
                ShowAllIconHolder allHolder;
                view = convertView;
                if (view == null || view.getTag(R.id.tag_member_show_all) == null)
                {
                    view = LayoutInflater.from(mContext).inflate(R.layout.group_member_show_all, null);
                    allHolder = new ShowAllIconHolder();
                    allHolder.icon = (ImageView) view.findViewById(R.id.show_all_icon);
                    allHolder.desc = (TextView) view.findViewById(R.id.show_all_desc);
                    view.setTag(R.id.tag_member_show_all, allHolder);
                }
                else
                {
                    allHolder = (ShowAllIconHolder) view.getTag(R.id.tag_member_show_all);
                }
                allHolder.icon.setImageResource(R.drawable.btn_group_more_selector);
                allHolder.desc.setText(R.string.chatoption_member_list_more);
                break;
            // Not reached, since getItemViewType returns only the four tags; convertView would
            // come back unchanged.
            default:
                break;
        }
        return view;
    }

    /**
     * <功能描述> 设置成员
     * 
     * @param viewHolder
     * @param member
     * @param position 
     */
    private void setMemberContent(MemberHolder viewHolder, MemberInfo member, final int position)
    {
        // INVISIBLE, not GONE, keeps the tag's space in the row layout.
        if (member.userId == ownerId)
        { // 群主
            viewHolder.ownerTagIV.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.ownerTagIV.setVisibility(View.INVISIBLE);
        }

        // Every branch sets both the icon visibility and the click listener, so a recycled row
        // never keeps an earlier member's listener. The listener takes onMemberDeleteListener at
        // bind time, so set that listener before rows are bound or notify afterwards.
        if (isDeleteMode)
        {
            if (member.userId != MyApplication.getInstance().getAppUserId())
            { // 自己不能删除自己
                viewHolder.deleteIV.setVisibility(View.VISIBLE);
                viewHolder.leftDeleteLayout.setOnClickListener(new OnLeftDeleteListener(position, onMemberDeleteListener));
            }
            else
            {
                viewHolder.deleteIV.setVisibility(View.INVISIBLE);
                viewHolder.leftDeleteLayout.setOnClickListener(null);
            }
        }
        else 
        {
        	viewHolder.deleteIV.setVisibility(View.GONE);
        	viewHolder.leftDeleteLayout.setOnClickListener(null);
        }
        // Starting from the default portrait means a recycled row never keeps the previous
        // member's image.
        viewHolder.avatar.setImageResource(R.drawable.im_contacter_card_default_portrait);
        viewHolder.name.setText(member.name);
        viewHolder.postion.setText(member.office);
        viewHolder.depName.setText(member.deptName);
        // A non-empty URL from ContacterMgr overwrites avatarUrl on the MemberInfo itself, so the
        // list entry keeps the newer URL.
        String cacheUrl = ContacterMgr.getInstance().getAvatar(member.userId);
        if (!TextUtils.isEmpty(cacheUrl))
        {
            member.avatarUrl = cacheUrl;
        }
        AvatarUtil.loadAvatarFromUrl(viewHolder.avatar, null, member.avatarUrl);
    }

    /**
     * Rows already bound keep the listener they captured; only later binds use this one.
     */
    public void setOnMemberDeleteListener(OnMemberDeleteListener onMemberDeleteListener)
    {
        this.onMemberDeleteListener = onMemberDeleteListener;
    }

    /**
     * Holder for the show-all cell, stored under R.id.tag_member_show_all.
     */
    public static class ShowAllIconHolder
    {
        public ImageView icon;
        public TextView desc;
    }

    /**
     * Shared by the invite and remove cells, each kept under its own tag key.
     */
    public static class AddOrDelIconHolder
    {
        public ImageView icon;
        public TextView desc;
    }
}
