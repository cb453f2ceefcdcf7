/*
 * Shows a list of MemberAndOutIdData entries as rows with an avatar and a name, and lets callers
 * add or remove entries in the list it holds. A null list is treated as empty: the count is zero,
 * getItem returns null and both edit methods do nothing.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.MemberAndOutIdData;
import com.velvovik.cloud.net.AvatarLoader;

import java.util.ArrayList;

public class MemberOutIdAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MemberAndOutIdData> members;

    public MemberOutIdAdapter(Context context, ArrayList<MemberAndOutIdData> members) {
        this.members = members;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public int getCount() {
        return members != null ? members.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return members != null ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.create_library_added_member_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.member_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.member_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MemberAndOutIdData data = members.get(position);
        holder.name.setText(data.getMemberName());
        AvatarLoader.getInstance().displayAvatar(context, data, holder.avatar);
        return convertView;
    }

    public void removeMember(MemberAndOutIdData data) {
        if (members == null) {
            return;
        }

        // Removes the first entry equal to data by equals. Neither edit method calls
        // notifyDataSetChanged, so the caller must.
        members.remove(data);
    }

    public void addMembers(ArrayList<MemberAndOutIdData> memberDatas) {
        if (members == null) {
            return;
        }
        // Appends into the list passed to the constructor, which the caller shares; a null
        // argument makes addAll throw NullPointerException.
        members.addAll(memberDatas);
    }

    /**
     * Returns the held list itself, so edits made through it change what the adapter shows.
     */
    public ArrayList<MemberAndOutIdData> getMembers() {
        return members;
    }

    private static class ViewHolder {
        private ImageView avatar;
        private TextView name;
    }
}
