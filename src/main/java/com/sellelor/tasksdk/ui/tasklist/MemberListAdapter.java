/*
 * Backs a member list view with a full member list kept sorted by MemberListComparator, and a
 * filtered subset that is shown instead while a keyword filter is active. The comparator is built
 * once from the manifest's manager id and the signed-in user id. The add methods skip members
 * already present by equals and re-sort, filter rebuilds the subset from the full list, and
 * removals by position or id act on both lists. An optional maxCount caps how many rows are
 * reported, and getView marks the current user and the manifest manager in their rows.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.comparator.MemberListComparator;
import com.sellelor.tasksdk.util.AvatarLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {
    private List<Member> members;
    private List<Member> filteredMembers;
    private MemberListComparator memberComparator;
    private boolean filtering;
    /**
     * -1 means no cap; any other value limits getCount, and so also getMember and removeMember, to
     * that many rows.
     */
    private int maxCount = -1;
    private Context context;
    private Manifest manifest;

    public MemberListAdapter(Context context, Manifest manifest) {
        this.context = context;
        this.manifest = manifest;
        members = new ArrayList<Member>();
        filteredMembers = new ArrayList<Member>();
        // Without a manifest the comparator gets 0 as the manager id.
        long creatorId = manifest != null ? manifest.getManagerId() : 0;
        long userId = UserSession.getInstance().getUserId();
        memberComparator = new MemberListComparator(creatorId, userId);
    }

    @Override
    public int getCount() {
        if (filtering) {
            // Example: with maxCount 5 and 8 matching members this returns 5; with 3 members it
            // returns 3.
            if (getMaxCount() != -1 && filteredMembers.size() > getMaxCount()) {
                return getMaxCount();
            } else {
                return filteredMembers.size();
            }
        } else {
            if (getMaxCount() != -1 && members.size() > getMaxCount()) {
                return getMaxCount();
            } else {
                return members.size();
            }
        }
    }

    public void addMembers(List<Member> memberList) {
        if (CollectionUtils.isEmpty(memberList)) {
            return;
        }
        for (Member member : memberList) {
            // Duplicates are found with Member.equals, and the whole list is sorted once after the
            // loop rather than after each insert.
            if (members.contains(member)) {
                continue;
            }
            members.add(member);
        }
        // filteredMembers is not touched here, so while filtering, new members appear only after
        // filter runs again.
        Collections.sort(members, memberComparator);
        notifyDataSetChanged();
    }

    public void addMember(Member member) {
        if (member == null) {
            return;
        }

        if (members.contains(member)) {
            return;
        }

        members.add(member);
        Collections.sort(members, memberComparator);
        notifyDataSetChanged();
    }

    public Member getMember(int position) {
        // Bounds use getCount, so a position past maxCount yields null even when the list holds
        // more members.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        if (filtering) {
            return filteredMembers.get(position);
        } else {
            return members.get(position);
        }
    }

    public Member removeMember(int position) {
        Member member;
        if (position < 0 || position >= getCount()) {
            return null;
        }

        if (filtering) {
            // position refers to the filtered list, remove the same member from the full list
            member = filteredMembers.remove(position);
            members.remove(member);
        } else {
            member = members.remove(position);
        }
        notifyDataSetChanged();
        return member;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder viewHolder;
        Member member;
        View view = convertView;
        if (view == null) {
            viewHolder = new MemberViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ts_task_list_member_item, null);
            viewHolder.avatarView = (CircleImageView) view.findViewById(R.id.ts_common_item_avatar_iv);
            viewHolder.nameView = (TextView) view.findViewById(R.id.ts_common_item_title_tv);
            viewHolder.creatorView = (TextView) view.findViewById(R.id.ts_task_list_member_item_creater);
            viewHolder.deptView = (TextView) view.findViewById(R.id.ts_member_item_dept_tv);
            viewHolder.positionView = (TextView) view.findViewById(R.id.ts_member_item_position_tv);
            viewHolder.subArea = view.findViewById(R.id.ts_common_item_sub_area);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) view.getTag();
        }
        if (filtering) {
            member = filteredMembers.get(position);
        } else {
            member = members.get(position);
        }
        String name;
        // The signed-in user's row uses the ts_search_member_me format with the user name as its
        // argument.
        if (UserSession.getInstance().getUserId() == member.userId) {
            name = context.getString(R.string.ts_search_member_me, member.userName);
        } else {
            name = member.userName;
        }
        viewHolder.nameView.setText(name);
        viewHolder.avatarView.setTag(member.avatarUrl);
        viewHolder.deptView.setText(member.deptName);
        viewHolder.positionView.setText(member.position);
        if (member.avatarUrl == null ? viewHolder.avatarView.getTag() == null : member.avatarUrl.equals(viewHolder.avatarView.getTag())) {
            AvatarLoader.setMemberAvatar(viewHolder.avatarView, member);
        }
        // The department and position area collapses only when both values are empty.
        int visibility = (CollectionUtils.isEmpty(member.deptName) && CollectionUtils.isEmpty(member.position)) ? View.GONE : View.VISIBLE;
        viewHolder.subArea.setVisibility(visibility);
        // The creator label shows only on the row whose userId equals the manifest's manager id;
        // with no manifest it is hidden on every row.
        viewHolder.creatorView.setVisibility(manifest != null && member.userId == manifest.getManagerId() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Returns the live list, so changes made through it skip sorting and the change notification.
     */
    public List<Member> getMembers() {
        return members;
    }

    public List<Member> getFilteredMembers() {
        return filteredMembers;
    }

    public Member findMember(long userId) {
        for (Member member : members) {
            if (member.userId == userId) {
                return member;
            }
        }
        return null;
    }

    /**
     * Only the first member with the id is removed from each list, and the filtered list is
     * searched only while filtering.
     */
    public void removeMemberById(long userId) {
        Iterator<Member> iterator = members.iterator();
        while (iterator.hasNext()) {
            Member member = iterator.next();
            if (userId == member.userId) {
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }

        if (filtering) {
            Iterator<Member> it = filteredMembers.iterator();
            while (it.hasNext()) {
                Member member = it.next();
                if (userId == member.userId) {
                    it.remove();
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void filter(CharSequence keyword) {
        // A null or empty keyword switches back to the full list but leaves the old filtered
        // entries in place, unused.
        if (TextUtils.isEmpty(keyword)) {
            filtering = false;
        } else {
            filtering = true;
            filteredMembers.clear();
            for (Member member : members) {
                if (TextUtils.isEmpty(member.userName)) {
                    continue;
                }
                // The user name must contain the keyword exactly as typed, while the pinyin match
                // ignores case by upper-casing both sides; for example keyword "zh" matches a
                // namePinyin of "ZHANG". The subset keeps the sorted order of members.
                if (member.userName.contains(keyword) || member.namePinyin.toUpperCase().contains(keyword.toString().toUpperCase())) {
                    filteredMembers.add(member);
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isFiltering() {
        return filtering;
    }

    @Override
    public Object getItem(int i) {
        return getMember(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Cached child views of one recycled member row, stored as that row's tag by getView.
     */
    public static class MemberViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView deptView;
        TextView positionView;
        TextView creatorView;
        View subArea;
    }
}
