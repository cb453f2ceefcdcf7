/*
 * Supplies rows for member search results: an avatar, a name and a department and position line.
 * The current user's name is wrapped in the "me" string resource. The first match of the keyword
 * within the displayed name is colored with the highlight green. Members accumulate through
 * addMembers until clear is called. setKeyword only stores the keyword and does not refresh the
 * list, so it affects only rows bound after the call.
 */
package com.sellelor.tasksdk.ui.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.util.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员列表Adapter
 */
public class MemberListAdapter extends BaseAdapter {
    private Context context;
    private List<Member> members;
    /**
     * Starts empty so that getView can search the name before setKeyword is first called.
     */
    private String keyword = "";

    public MemberListAdapter(Context context) {
        this.context = context;
        this.members = new ArrayList<Member>();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Member getMember(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }

        return members.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MemberViewHolder holder;
        // Row views are looked up only on first inflation; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            holder = new MemberViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ts_search_mem_list_item, null);
            holder.avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.descView = (TextView) view.findViewById(R.id.tv_desc);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MemberViewHolder) view.getTag();
        }

        Member item = members.get(position);
        AvatarLoader.setMemberAvatar(holder.avatar, item);
        String name;
        // The keyword is later searched in this displayed name, so for the current user it can
        // also match text added by the "me" string.
        if (UserSession.getInstance().getUserId() == item.userId) {
            name = context.getString(R.string.ts_search_member_me, item.userName);
        } else {
            name = item.userName;
        }

        int foregroundColor = context.getResources().getColor(R.color.ts_keyword_highlight_green);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(foregroundColor);
        SpannableStringBuilder ssb = new SpannableStringBuilder(name);
        // The match is case-sensitive and only the first one counts. For the name "Li Wei" and
        // keyword "Wei", start is 3 and characters 3 to 6 are colored. With the empty default
        // keyword start is 0 and the span is empty, so nothing is colored.
        int start = name.indexOf(keyword);
        if (start != -1) {
            ssb.setSpan(foregroundColorSpan, start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nameView.setText(ssb);
        } else {
            holder.nameView.setText(name);
        }
        // The description is formatted from the department name and position on every bind, so
        // recycled rows never keep old text.
        holder.descView.setText(context.getString(R.string.ts_search_member_desc, item.deptName, item.position));

        return view;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void clear() {
        members.clear();
        notifyDataSetChanged();
    }

    public void addMembers(List<Member> newMembers) {
        // A null list is ignored. Otherwise items are appended and the list is refreshed.
        if (newMembers == null) {
            return;
        }

        members.addAll(newMembers);
        notifyDataSetChanged();
    }

    public static class MemberViewHolder {
        CircleImageView avatar;
        TextView nameView;
        TextView descView;
    }
}
