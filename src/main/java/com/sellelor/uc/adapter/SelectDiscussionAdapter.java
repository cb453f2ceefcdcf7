/*
 * Backs a list of discussion groups under letter headers, shown with check boxes in multi-select
 * mode and without them otherwise. The constructor loads nothing, so setData must run before rows
 * appear. setData appends and sorts the groups, then initCheckedArray seeds a parallel state list
 * (0 unchecked, 1 checked, 2 default-checked) from the default group IDs, and CheckItem and
 * unCheckItem update it by object lookup. getView draws a header wherever a row's key changes and
 * picks a project avatar or a two-member avatar for each group. getPositionForSection serves
 * fast-scroll jumps by first character.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DiscussionDAO;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectDiscussionAdapter extends ArrayAdapter<Discussion> implements SectionIndexer {
    private List<Discussion> discussions;
    /**
     * Single selection kept only for callers; nothing in this adapter reads it besides its getter.
     */
    private Discussion selectedDiscussion;
    // 选中状态：0 未选中，1 选中，2 默认选中
    private List<Integer> checkedList = new ArrayList<Integer>();
    private Context mContext;
    /**
     * Chooses the row layout in getView and whether check states are drawn.
     */
    private boolean isMultiSelectMode; // 群组是否是可以多选的
    private int[] selDefaultGroupIDs;
    /**
     * Member lists keyed by row position, filled by callers through setItemList and read back
     * through getItemList.
     */
    private SparseArray<List<Contacter>> itemMemberList;
    private DiscussionDAO discussionDAO;

    /**
     * @param context
     * @param textViewResourceID
     * @param multiSelectionFlag
     * @param selDefaultIds
     */
    public SelectDiscussionAdapter(Context context, int textViewResourceID, boolean multiSelectionFlag, int[] selDefaultIds) {
        super(context, textViewResourceID);

        mContext = context;
        discussionDAO = AppFactory.getDiscussionDAO();
        isMultiSelectMode = multiSelectionFlag;
        selDefaultGroupIDs = selDefaultIds;

        itemMemberList = new SparseArray<List<Contacter>>(0);
    }

    
    public List<Discussion> getData() {
        return discussions;
    }

    public Discussion getSelectedDiscussion() {
        return selectedDiscussion;
    }

    public List<Integer> getCheckedArray() {
        return checkedList;
    }

    public void setItemList(int position, List<Contacter> contacters) {
        // SparseArray.append is the fast path for increasing keys; a key that is already present
        // gets its value replaced.
        itemMemberList.append(position, contacters);
    }

    public List<Contacter> getItemList(int position) {
        return itemMemberList.get(position);
    }

    public void setSelectedDiscussion(Discussion selectedDiscussion) {
        this.selectedDiscussion = selectedDiscussion;
    }

    public void setData(List<Discussion> list) {

        if (discussions == null) {
            discussions = new ArrayList<Discussion>();
        }

        // Adds to whatever the list already holds, since it is not cleared first; null input adds
        // nothing but still re-sorts and resets states.
        discussions.addAll(list == null ? new ArrayList<Discussion>(0) : list);
        Collections.sort(discussions);
        // Rebuilds every state from the defaults, so 1s set earlier through CheckItem return to 0
        // or 2.
        initCheckedArray();
        notifyDataSetChanged();
    }

    public void initCheckedArray() {
        if (discussions != null) {
            int size = discussions.size();

            // One entry per group in sorted order, e.g. defaults {12} with group IDs [5, 12] give
            // states [0, 2].
            checkedList = new ArrayList<Integer>(size);
            for (int i = 0; i < size; i++) {
                if (isDefaultChecked(discussions.get(i).groupId)) checkedList.add(i, 2);
                else checkedList.add(i, 0);
            }
        }
    }

    /**
     * Linear scan of the default group IDs; returns false when the array is null or empty.
     */
    public boolean isDefaultChecked(int grpId) {
        boolean isChecked = false;
        int len = 0;
        if (selDefaultGroupIDs != null) len = selDefaultGroupIDs.length;
        for (int i = 0; i < len; i++) {
            if (grpId == selDefaultGroupIDs[i]) {
                isChecked = true;
                break;
            }
        }
        return isChecked;
    }

    @Override
    public void clear() {
        // Drops the list and states without calling notifyDataSetChanged, so the view refreshes
        // only on a later data change.
        if (discussions != null) {
            discussions.clear();
            discussions = null;
        }
        checkedList = null;
        mContext = null;
        System.gc();
    }

    public void unCheckItem(Discussion discussion) {
        // Finds the row by equals through indexOf; a group not in the list, or null, is ignored.
        int i = getPosition(discussion);
        if (i >= 0) {
            checkedList.set(i, 0);
        }
    }

    public void CheckItem(Discussion discussion) {
        int i = getPosition(discussion);
        if (i >= 0) {
            checkedList.set(i, 1);
        }
    }

    @Override
    public int getCount() {
        return (discussions != null ? discussions.size() : 0);
    }

    public int getMemberCount(int grpid) {
        int result=0;
        // Queries the DAO for the group's members on every call; on success the body is cast to an
        // int array whose length is the count, otherwise 0.
        ReturnMessage rm=discussionDAO.queryDiscussionMembers(grpid);
        if(rm.isSuccess())
        {
            int[] arr=(int[])rm.body;
            result=arr.length;
        }
        return result;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Discussion getItem(int position) {
        return position >= 0 && position < getCount() ? discussions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Discussion ds = getItem(position);
        DiscussionHolder holder = null;

        // A holder is built only for new rows; a recycled row is expected to carry its
        // DiscussionHolder under tag_group.
        if (convertView == null) {
            holder = new DiscussionHolder();

            // Only the multi-select layout has a check box, so checkBox stays null in
            // single-select mode.
            if (isMultiSelectMode) {
                // 用于多选群组的View
                convertView = LayoutInflater.from(mContext).inflate(R.layout.project_team_multi_select_items, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_ck);
            }
            else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.addressbook_discussion_items, null);
            }

            holder.catalogTV = (TextView) convertView.findViewById(R.id.swipe_item_head_tv);
            holder.catalogArea = (RelativeLayout) convertView.findViewById(R.id.swipe_item_head);
            holder.projectAvatarArea = convertView.findViewById(R.id.common_avatar_area);
            holder.projectAvatarIV = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
            holder.multiAvatarArea = convertView.findViewById(R.id.common_group_avatar);
            holder.ownerAvatarIV = (ImageView) convertView.findViewById(R.id.group_owner_avatar);
            holder.firstMemAvatarIV = (ImageView) convertView.findViewById(R.id.group_first_member_avatar);
            holder.groupNameTV = (TextView) convertView.findViewById(R.id.contact_group_item_tv);
            holder.groupCountTV = (TextView) convertView.findViewById(R.id.contact_group_item_count_tv);
            convertView.setTag(R.id.tag_group, holder);
        }
        else {
            holder = (DiscussionHolder) convertView.getTag(R.id.tag_group);
        }

        String headerKey = "";
        if (ds != null) {

            if (ds.namePinyin != null && ds.namePinyin.length() > 0) {
                headerKey = ds.namePinyin.substring(0, 1).toUpperCase();
            }

            // A namePinyin equal to the project_team_need_follow string uses the whole string as
            // its key, so that group gets its own header text.
            if (mContext.getString(R.string.project_team_need_follow).equals(ds.namePinyin)) {
                headerKey = ds.namePinyin;
            }

            if (position == 0) {
                holder.catalogArea.setVisibility(View.VISIBLE);
                holder.catalogTV.setVisibility(View.VISIBLE);
                holder.catalogTV.setText(headerKey);
            }
            else {
                Discussion preItem = getItem(position - 1);
                String preKey = "";
                if (preItem.namePinyin != null && preItem.namePinyin.length() > 0) {
                    preKey = preItem.namePinyin.substring(0, 1).toUpperCase();

                }

                if (mContext.getString(R.string.project_team_need_follow).equals(preItem.namePinyin)) {
                    preKey = preItem.namePinyin;
                }

                // A header shows only where the key changes from the previous row, e.g. keys A, A,
                // B show headers at positions 0 and 2.
                if (headerKey.equals(preKey)) {
                    holder.catalogArea.setVisibility(View.GONE);
                    holder.catalogTV.setVisibility(View.GONE);
                }
                else {
                    holder.catalogArea.setVisibility(View.VISIBLE);
                    holder.catalogTV.setVisibility(View.VISIBLE);
                    holder.catalogTV.setText(headerKey);
                }
            }

            // Project groups show one project avatar; every other group shows the two-image avatar
            // built from its avatarUrl string and groupId.
            if (ds.isTypeProject()) {
                holder.projectAvatarArea.setVisibility(View.VISIBLE);
                holder.multiAvatarArea.setVisibility(View.GONE);
                AvatarUtil.setGroupProjectAvatar(holder.projectAvatarIV, ds.avatarUrl);
            }
            else {
                holder.projectAvatarArea.setVisibility(View.GONE);
                holder.multiAvatarArea.setVisibility(View.VISIBLE);
                AvatarUtil.setMultiChatAvatarFromString(holder.ownerAvatarIV, holder.firstMemAvatarIV, ds.avatarUrl, ds.groupId);
            }

            holder.groupNameTV.setText(ds.name);
            // Shows the stored member count in brackets, e.g. "(5)".
            holder.groupCountTV.setText("(" + ds.count + ")");

            // Check states are drawn only in multi-select mode, the only mode whose layout has a
            // check box.
            if (isMultiSelectMode) {
                switch (checkedList.get(position)) {
                    case 1:
                        holder.checkBox.setBackgroundResource(R.drawable.app_radio_checked);
                        holder.checkBox.setChecked(true);
                        break;
                    case 0:
                        holder.checkBox.setBackgroundResource(R.drawable.app_radio_not_checked);
                        holder.checkBox.setChecked(false);
                        break;
                    case 2:
                        holder.checkBox.setBackgroundResource(R.drawable.app_radio_default_checked);
                        holder.checkBox.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        }

        return convertView;
    }

    @Override
    public int getPosition(Discussion item) {
        return item != null && discussions != null ? discussions.indexOf(item) : -1;
    }
    
    public boolean isAlreadyChecked(int grpID){
    	boolean isChecked = false;
    	// Reads the selection list cached under "extra_selected_entity_toshow", skips entries that
    	// are not Discussion and matches by groupId.
    	List<Object> choosedList = (List<Object>)MyApplication.getInstance().pullFromCache("extra_selected_entity_toshow");
    	for (Object item : choosedList) {
    		if(!(item instanceof Discussion)){continue;}
            Discussion alreadyChoosedDis = (Discussion) item;            
    		if(alreadyChoosedDis.groupId == grpID){
    			isChecked = true;
    			break;
    		}
        }
    	return isChecked;
    }

    @Override
    public int getPositionForSection(int section) {
        int len = 0;

        if (discussions != null) len = discussions.size();

        for (int i = 0; i < len; i++) {
            String realpinyin = discussions.get(i).namePinyin;
            String firstLetter = "#";
            // The group whose pinyin equals the follow string maps to '↑', so the index can jump
            // to it with that character.
            if (MyApplication.getInstance().getString(R.string.project_team_need_follow).equals(realpinyin)) {
                firstLetter = "↑";
            }
            else {
                if (realpinyin != null && !"".equals(realpinyin)) firstLetter = realpinyin.substring(0, 1);
            }
            // The section is compared as a character code, e.g. section 'B' (66) returns the first
            // group whose pinyin starts with b or B; -1 when none match.
            char firstChar = firstLetter.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }


    /**
     * Row views cached under tag_group; checkBox is set only for multi-select rows.
     */
    public static class DiscussionHolder {
        public RelativeLayout catalogArea;
        public TextView catalogTV;
        public View projectAvatarArea;
        public ImageView projectAvatarIV;
        public View multiAvatarArea;
        public ImageView ownerAvatarIV;
        public ImageView firstMemAvatarIV;
        public TextView groupNameTV;
        public TextView groupCountTV;
        public CheckBox checkBox;
    }
}
