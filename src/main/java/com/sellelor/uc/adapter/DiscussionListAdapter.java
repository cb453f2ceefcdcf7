/*
 * Keeps a list of discussion groups for a list view and draws each row with a letter header, an
 * avatar and a pin or unpin button label. The list lives in discussions, not in ArrayAdapter's own
 * storage, and the methods here edit it directly. Group messages reach refreshView, which reloads
 * groups through the discussion DAO or edits them in place. setTop and resetTop move a group into
 * or out of a pinned block at the front. getView and getPositionForSection both read namePinyin,
 * which holds the follow label for a pinned group and a letter otherwise, to draw headers and to
 * jump to a section.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.GroupAvatarUpdateContent;
import com.sellelor.uc.thrift.GroupCreateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupTopContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 讨论组适配器
 * 
 */
public class DiscussionListAdapter extends ArrayAdapter<Discussion> implements SectionIndexer
{
    private Context mContext;

    /**
     * Row layout inflated in getView; it must contain every id looked up there.
     */
    private int mTextViewResourceID = 0;

    /**
     * Most mutators keep this in Discussion's natural ordering, but setTop inserts at index 0
     * without sorting. It is null after clear() until update or setData supplies a list, and
     * getCount treats null as empty.
     */
    private List<Discussion> discussions;

    public DiscussionListAdapter(Context context, int textViewResourceId)
    {
        super(context, textViewResourceId);
        this.mContext = context;
        this.mTextViewResourceID = textViewResourceId;
        this.discussions = new ArrayList<Discussion>();
    }

    /**
     * Does not notify. Afterwards getCount reports 0, and update or setData must supply a list
     * before the methods that index discussions directly are used.
     */
    @Override
    public void clear()
    {
        if (discussions != null)
        {
            discussions.clear();
            discussions = null;
        }
        System.gc();
    }

    public int getCount()
    {
        return discussions != null ? discussions.size() : 0;
    }

    /**
     * Takes the caller's list itself, not a copy, and sorts it in place, so the caller's later
     * changes to it show through. The old list is cleared first, so passing the list the adapter
     * already holds leaves it empty; null becomes an empty list.
     */
    public void update(List<Discussion> objects)
    {
        if (discussions != null)
        {
            discussions.clear();
        }
        Collections.sort(objects == null ? new ArrayList<Discussion>(0) : objects);
        discussions = objects == null ? new ArrayList<Discussion>(0) : objects;
        this.notifyDataSetChanged();
    }

    /**
     * <功能描述> 根据消息刷新列表
     * 
     * @param msg
     */
    public void refreshView(Message msg)
    {
        LogUtil.d("Discussion adapter", "is refreshing");
        // Each branch matches one protocol id and casts msg.content to that message's content
        // class; an id that matches no branch only triggers the final notify.
        if (msg.protocolId == GroupMessageId.DiscussionCreate.getValue())
        {
            GroupCreateContent content = (GroupCreateContent) msg.content;
            // The group is added only if the DAO lookup succeeds, and nothing checks for
            // duplicates, so a repeated create message adds the group again.
            ReturnMessage rm = AppFactory.getDiscussionDAO().queryDiscussion(content.groupid);
            if (rm.isSuccess())
            {
                discussions.add((Discussion) rm.body);
                Collections.sort(discussions);
            }
        }
        else if (msg.protocolId == GroupMessageId.DisMemberAdd.getValue())
        {
            GroupMemberAddContent content = (GroupMemberAddContent) msg.content;
            ReturnMessage rm = AppFactory.getDiscussionDAO().queryDiscussion(content.groupid);
            if (rm.isSuccess())
            {
                // contains and indexOf rely on Discussion.equals. A match is replaced at the same
                // index by the reloaded copy, otherwise the group is appended, and the sort then
                // restores order.
                if (discussions.contains((Discussion) rm.body))
                {
                    int index = discussions.indexOf((Discussion) rm.body);
                    discussions.remove(index);
                    discussions.add(index, (Discussion) rm.body);
                }
                else
                {
                    discussions.add((Discussion) rm.body);
                }
                Collections.sort(discussions);
            }
        }
        else if (msg.protocolId == GroupMessageId.DisNameUpdate.getValue())
        {
            GroupNameUpdateContent content = (GroupNameUpdateContent) msg.content;
            for (Discussion discussion : discussions)
            {
                if (discussion.groupId == content.groupid)
                {
                    discussion.name = content.group_name; // 修改名字
                    // A pinned group keeps the follow label in namePinyin so it stays under the
                    // pinned header; only its display name changes.
                    if (!discussion.isPinned())
                    {
                        discussion.namePinyin = content.name_pinyin; // 修改名称拼音
                        // The header letter is the upper-cased first character of the new pinyin
                        // when it is A-Z, otherwise "#" (also for an empty or null pinyin).
                        discussion.namePinyin = StringUtil2.getFirstLetter(discussion.namePinyin); // 修改名称真实拼音（非置顶）
                    }
                    break;
                }
            }
            Collections.sort(discussions);
        }
        else if (msg.protocolId == GroupMessageId.DisMemberDel.getValue())
        {
            GroupMemberDelContent content = (GroupMemberDelContent) msg.content;
            for (Discussion discussion : discussions)
            {
                if (discussion.groupId != content.groupid)
                {
                    continue;
                }
                // If the current user left, the group is dropped; otherwise it is reloaded from
                // the DAO, and a failed reload leaves the old entry.
                if (content.memberId == MyApplication.getInstance().getAppUserId())
                {
                    discussions.remove(discussion);
                }
                else
                {
                    ReturnMessage rm = AppFactory.getDiscussionDAO().queryDiscussion(content.groupid);
                    if (rm.isSuccess())
                    {
                        discussions.remove(discussion);
                        discussions.add((Discussion) rm.body);
                    }
                }

                // Leaving the for-each right after the list is changed keeps its iterator from
                // throwing ConcurrentModificationException on the next step.
                break;
            }
            Collections.sort(discussions);
        }
        else if (msg.protocolId == GroupMessageId.DiscussionTop.getValue())
        {
            GroupTopContent content = (GroupTopContent) msg.content;
            // 0 unpins and any other value pins. Both helpers notify on their own, and the notify
            // at the end repeats it.
            if (content.isTop == 0)
                resetTop(content.groupid);
            else
                setTop(content.groupid);
        }
        else if (msg.protocolId == GroupMessageId.DiscussionClose.getValue())
        {
            // The closed group's id comes from the message recipient, not from msg.content.
            int groupId = msg.to.userID;
            for (Discussion d : discussions)
            {
                if (groupId == d.groupId)
                {
                    discussions.remove(d);
                    break;
                }
            }
            Collections.sort(discussions);
        }
        else if (msg.protocolId == GroupMessageId.DisMemberKick.getValue())
        {
            GroupMemberKickContent content = (GroupMemberKickContent) msg.content;
            int userId = MyApplication.getInstance().getAppUserId();
            // len is fixed before the loop, which holds only because the loop breaks right after
            // removing or replacing. If the current user is among the kicked members the group is
            // removed; otherwise the reloaded group replaces it at the same index. No sort
            // follows, so a reloaded name keeps the old position.
            for (int i = 0, len = getCount(); i < len; i++)
            {
                if (discussions.get(i).groupId != content.groupid)
                {
                    continue;
                }
                if (content.memberList.contains(userId))
                {
                    discussions.remove(i);
                }
                else
                {
                    ReturnMessage rm = AppFactory.getDiscussionDAO().queryDiscussion(content.groupid);
                    if (rm.isSuccess())
                    {
                        discussions.set(i, (Discussion) rm.body);
                    }
                }
                break;
            }
        }
        else if(msg.protocolId == GroupMessageId.DisAvatarUpdate.getValue())
        {
        	GroupAvatarUpdateContent content = (GroupAvatarUpdateContent)msg.content;
        	// There is no break, so every entry with this id gets the new avatar; order is
        	// unchanged, so there is no sort.
        	for(Discussion group : discussions)
        	{   
        		//更新头像
              if(group.groupId == content.groupid)
            		  group.avatarUrl = content.avatar;
        	}
        	
        }
        notifyDataSetChanged();
    }

    /**
     * <功能描述> 设置数据
     * 
     * @param discussionList
     */
    public void setData(List<Discussion> discussionList)
    {
        // Appends instead of replacing and recreates the list after clear(). Only the incoming
        // list is sorted, in place on the caller's list, so the result is in order only if the
        // adapter was empty; null adds nothing.
        if (discussions == null)
        {
            discussions = new ArrayList<Discussion>();
        }
        Collections.sort(discussionList == null ? new ArrayList<Discussion>(0) : discussionList);
        discussions.addAll(discussionList == null ? new ArrayList<Discussion>(0) : discussionList);
        notifyDataSetChanged();
    }

    /**
     * <功能描述> 置顶
     * 
     * @param groupId
     */
    public void setTop(int groupId)
    {
        // Pins a group by moving it to index 0. realPinyin becomes the follow label, which getView
        // and getPositionForSection treat as the pinned header, and the pinned bit (flags 0x1) is what
        // getTopCount counts. There is no sort, so the latest pinned group comes first. mContext
        // must be set, which is no longer true after clear().
        for (int i = 0, len = discussions.size(); i < len; i++)
        {
            if (discussions.get(i).groupId != groupId)
            {
                continue;
            }
            // Example: for groups [A, B, C], setTop on C's id gives [C, A, B], and then pinning B
            // gives [B, C, A].
            Discussion tempDis = discussions.get(i);
            discussions.remove(i);
            tempDis.namePinyin = mContext.getString(R.string.project_team_need_follow);
            tempDis.flags |= 0x1;
            discussions.add(0, tempDis);
            break;
        }
        notifyDataSetChanged();
    }

    /**
     * <功能描述> 取消置顶
     * 
     * @param groupId
     */
    public void resetTop(int groupId)
    {
        // Unpins by taking a header letter from the current namePinyin, clearing the pinned bit
        // and letting the sort place the group. For a group pinned by setTop, namePinyin holds the
        // follow label here, so the letter comes from that label.
        for (int i = 0, len = discussions.size(); i < len; i++)
        {
            if (discussions.get(i).groupId != groupId)
            {
                continue;
            }
            Discussion tempDis = discussions.get(i);
            discussions.remove(i);
            // Example: "zhang" becomes "Z", while null, empty or a start that is not a letter,
            // such as "3x", becomes "#".
            if (tempDis.namePinyin != null && !tempDis.namePinyin.equals("")
                    && tempDis.namePinyin.substring(0, 1).toUpperCase().matches("[A-Z]"))
            {
                tempDis.namePinyin = tempDis.namePinyin.substring(0, 1).toUpperCase();
            }
            else
            {
                tempDis.namePinyin = "#";
            }
            // Clears only bit 0 and leaves any other flag bits as they were.
            tempDis.flags &= ~0x1;
            discussions.add(tempDis);
            Collections.sort(discussions);
            break;
        }
        notifyDataSetChanged();
    }

    /**
     * <功能描述> 刷新某个item
     * 
     * @param grpId
     */
    public void refreshItem(int grpId)
    {
        // Replaces the entry only when the reloaded name differs from the one shown, and sorts and
        // notifies only then. A failed lookup, an unknown id or changes to other fields with the
        // same name do nothing, and no notify is sent.
        Discussion group = null;
        ReturnMessage rm = AppFactory.getDiscussionDAO().queryDiscussion(grpId);
        if (rm.isSuccess())
        {
            group = (Discussion) rm.body;
        }
        for (int i = 0, len = discussions.size(); i < len; i++)
        {
            if (discussions.get(i).groupId != grpId)
            {
                continue;
            }
            if (group != null && !discussions.get(i).name.equals(group.name))
            {
                discussions.remove(i);
                discussions.add(group);
                Collections.sort(discussions);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * <功能描述> 删除某个item
     * 
     * @param grpId
     */
    public void deleteItem(int grpId)
    {
        // The break follows the removal at once, so the for-each iterator never steps over a
        // changed list. The sort and notify run even when the id is absent.
        for (Discussion d : discussions)
        {
            if (d.groupId == grpId)
            {
                discussions.remove(d);
                break;
            }
        }
        Collections.sort(discussions);
        notifyDataSetChanged();
    }

    /**
     * <功能描述> 置顶数量
     * 
     * @return
     */
    public int getTopCount()
    {
        // Counts pinned groups by the pinned bit, the flag that setTop and resetTop maintain.
        int count = 0;
        for (Discussion discussion : discussions)
        {
            if (discussion.isPinned())
            {
                count += 1;
            }
        }
        return count;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * With false, ListView asks isEnabled for each position; this class does not override
     * isEnabled.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public Discussion getItem(int position)
    {
        // Out-of-range positions give null, which getView checks before binding.
        return (position >= 0) && (position < getCount()) ? discussions.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        final GroupViewHolder viewHolder;
        // The holder is stored under the R.id.tag_group key, so a recycled view must come from
        // this row layout. Inflating with a null parent drops the root's XML layout parameters.
        if (convertView == null)
        {
            view = LayoutInflater.from(mContext).inflate(mTextViewResourceID, null);
            viewHolder = new GroupViewHolder();
            viewHolder.catalogTV = (TextView) view.findViewById(R.id.swipe_item_head_tv);
            viewHolder.catalogArea = (RelativeLayout) view.findViewById(R.id.swipe_item_head);
            viewHolder.projectAvatarArea = view.findViewById(R.id.common_avatar_area);
            viewHolder.projectAvatarIV = (ImageView) view.findViewById(R.id.common_portrait_iv);
            viewHolder.multiAvatarArea = view.findViewById(R.id.common_group_avatar);
            viewHolder.ownerAvatarIV = (ImageView) view.findViewById(R.id.group_owner_avatar);
            viewHolder.firstMemAvatarIV = (ImageView) view.findViewById(R.id.group_first_member_avatar);
            viewHolder.groupNameTV = (TextView) view.findViewById(R.id.contact_group_item_tv);
            viewHolder.groupCountTV = (TextView) view.findViewById(R.id.contact_group_item_count_tv);
            viewHolder.delBtn = (Button) view.findViewById(R.id.delBtn);
            view.setTag(R.id.tag_group, viewHolder);
        }
        else
        {
            viewHolder = (GroupViewHolder) view.getTag(R.id.tag_group);
        }

        // With a null item, the recycled row keeps whatever it showed before.
        Discussion discussion = getItem(position);
        String catalog = "";
        if (discussion != null)
        {
            // The header is the upper-cased first character of namePinyin, or the whole follow
            // label for a pinned group; null or empty pinyin gives an empty header.
            if (discussion.namePinyin != null && discussion.namePinyin.length() > 0)
            {
                catalog = discussion.namePinyin.substring(0, 1).toUpperCase();
            }
            if (mContext.getString(R.string.project_team_need_follow).equals(discussion.namePinyin))
            {
                catalog = discussion.namePinyin;
            }
            // Position 0 always shows its header. Later rows show one only when it differs from
            // the previous row's: pinyins "A", "A", "B" show "A" at 0, nothing at 1 and "B" at 2.
            if (position == 0)
            {
                viewHolder.catalogArea.setVisibility(View.VISIBLE);
                viewHolder.catalogTV.setVisibility(View.VISIBLE);
                viewHolder.catalogTV.setText(catalog);
            }
            else
            {
                Discussion preItem = getItem(position - 1);
                String lastCatalog = "";
                if (preItem.namePinyin != null && preItem.namePinyin.length() > 0)
                {
                    lastCatalog = preItem.namePinyin.substring(0, 1).toUpperCase();
                }
                // This test reads the current row, so a pinned row after position 0 gets an equal
                // lastCatalog and shows no header. Only the pinned row at position 0 shows the
                // follow label.
                if (mContext.getString(R.string.project_team_need_follow).equals(discussion.namePinyin))
                {
                    lastCatalog = discussion.namePinyin;
                }
                if (catalog.equals(lastCatalog))
                {
                    viewHolder.catalogArea.setVisibility(View.GONE);
                    viewHolder.catalogTV.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.catalogArea.setVisibility(View.VISIBLE);
                    viewHolder.catalogTV.setVisibility(View.VISIBLE);
                    viewHolder.catalogTV.setText(catalog);
                }
            }
            // Project groups show one avatar. Other groups show a two-image avatar built from the
            // avatarUrl string and the group id.
            if (discussion.isTypeProject())
            {
                viewHolder.projectAvatarArea.setVisibility(View.VISIBLE);
                viewHolder.multiAvatarArea.setVisibility(View.GONE);
                AvatarUtil.setGroupProjectAvatar(viewHolder.projectAvatarIV, discussion.avatarUrl);
            }
            else
            {
                viewHolder.projectAvatarArea.setVisibility(View.GONE);
                viewHolder.multiAvatarArea.setVisibility(View.VISIBLE);
                AvatarUtil.setMultiChatAvatarFromString(viewHolder.ownerAvatarIV, viewHolder.firstMemAvatarIV, discussion.avatarUrl, discussion.groupId);
            }
            viewHolder.groupNameTV.setText(discussion.name);
            viewHolder.groupCountTV.setText("(" + discussion.count + ")");
            // The button offers the opposite of the current pinned state.
            if (discussion.isPinned())
            {
                viewHolder.delBtn.setText(R.string.discussion_untop);
            }
            else
            {
                viewHolder.delBtn.setText(R.string.discussion_top);
            }
        }
        return view;
    }

    @Override
    public Object[] getSections()
    {
        // No section array is given; getPositionForSection takes the section as a character code.
        return null;
    }

    @Override
    public int getPositionForSection(int section)
    {
        // Returns the index of the first group whose index character equals section, or -1 if
        // there is none. The character is '↑' for a pinned group, '#' for null or empty pinyin,
        // and otherwise the upper-cased first character. Example: for pinyins [follow label, "A",
        // "B", "B"], '↑' gives 0, 'B' gives 2 and 'C' gives -1.
        int position = -1;
        int size = 0;
        if (discussions != null)
        {
            size = discussions.size();
        }
        for (int i = 0; i < size; i++)
        {
            String name = discussions.get(i).namePinyin;
            String l;
            if (MyApplication.getInstance().getString(R.string.project_team_need_follow).equals(name))
            {
                l = "↑";
            }
            else
            {
                if ((name == null || "".equals(name)))
                {
                    l = "#";
                }
                else
                {
                    l = name.substring(0, 1);
                }
            }
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == section)
            {
                return i;
            }
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }

    /**
     * Holds one row's views, looked up once at inflation and reused when the row is recycled.
     */
    public static class GroupViewHolder
    {
        public TextView catalogTV;
        public RelativeLayout catalogArea;
        public View projectAvatarArea;
        public ImageView projectAvatarIV;
        public View multiAvatarArea;
        public ImageView ownerAvatarIV;
        public ImageView firstMemAvatarIV;
        public TextView groupNameTV;
        public TextView groupCountTV;
        public Button delBtn;
    }
}
