/*
 * Lists members sorted by ContactDatabase.MemberComparator, each row showing avatar, name and
 * email, and reports taps on a row through a LoadCallback. The constructor's mode chooses a pick
 * mode, with a check box per enabled member, or a browse mode, with a navigation arrow. Row
 * positions travel from getView to the shared click listener through the tag on each row's
 * container, and the callback receives the position to act on. The adapter itself never changes a
 * member's selection on a tap. deselectMember clears a selection by member id and redraws.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.library.data.LoadCallback;

import java.util.ArrayList;
import java.util.Collections;

public class MemberAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private ArrayList<MemberData> members;
    /**
     * True for modes 1, 2 and 3, set once in the constructor; other modes browse.
     */
    private boolean checkable = false;
    private Context context;
    private LoadCallback listener;

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is rewritten on every bind, so a recycled row reports its current position.
            int position = (Integer) v.getTag();
            if (checkable)
            {
                // Passes the state the row would switch to, the opposite of isSelected, and leaves
                // it to the owner of the callback to apply it.
                listener.onLoadComplete(!members.get(position).isSelected(), position);
            } else
            {
                listener.onProgress(position);
            }
        }
    };

    public MemberAdapter(Context context, ArrayList<MemberData> members, int mode, LoadCallback listener)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.members = members;
        this.listener = listener;
        if (mode == 1 || mode == 3 || mode == 2)
        {
            checkable = true;
        }
        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(members, new ContactDatabase.MemberComparator());
    }

    public void setMembers(ArrayList<MemberData> members)
    {
        this.members = members;
        Collections.sort(members, new ContactDatabase.MemberComparator());
    }

    public ArrayList<MemberData> getMembers()
    {
        return this.members;
    }

    @Override
    public int getCount()
    {
        return members.size();
    }

    @Override
    public Object getItem(int position)
    {
        return members.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.contact_item, null);
            holder = new ViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.item_icon_iv);
            holder.title = (TextView) convertView.findViewById(R.id.item_title_tv);
            holder.desc = (TextView) convertView.findViewById(R.id.item_desc_tv);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_check_iv);
            holder.container = (LinearLayout) convertView.findViewById(R.id.item_ll);
            holder.arrow = (ImageView) convertView.findViewById(R.id.item_enter_iv);
            // Attached only when a row is first inflated. The one listener is shared by all rows
            // and tells them apart by tag.
            holder.container.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        MemberData data = members.get(position);
        holder.container.setTag(position);

        if (checkable)
        {
            if (data.getState() == MemberData.MEMBER_STATE_ENABLE)
            {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                // A checked member gets a gray box and a disabled container, which delivers no
                // clicks. Only unchecked rows can be toggled, and they show isSelected through the
                // selector drawable.
                if (data.isChecked())
                {
                    holder.checkIcon.setBackgroundResource(R.drawable.checkbox_gray);
                    holder.container.setEnabled(false);
                } else
                {
                    holder.checkIcon.setBackgroundResource(R.drawable.check_box_selector);
                    holder.container.setEnabled(true);
                    holder.checkIcon.setSelected(data.isSelected());
                }
            } else
            {
                // Members not in the enabled state cannot be picked: the box is hidden and the
                // arrow shows the disabled-state icon instead.
                holder.checkIcon.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
                holder.container.setEnabled(false);
                holder.arrow.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
            }
        } else
        {
            holder.checkIcon.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
            if (data.getState() == MemberData.MEMBER_STATE_ENABLE)
            {
                holder.container.setEnabled(true);
                holder.arrow.setBackgroundResource(R.drawable.ic_right_nav);
            } else
            {
                holder.container.setEnabled(false);
                holder.arrow.setBackgroundResource(R.drawable.yk_member_state_ic_disable);
            }
        }

        holder.title.setText(data.getName());
        holder.desc.setText(data.getEmail());
        AvatarLoader.getInstance().displayAvatar(context, data, holder.avatar);
        return convertView;
    }

    public void deselectMember(MemberData data)
    {
        for (MemberData md : members)
        {
            // Matches on member id, not object identity, so a copy of the member works. Only the
            // first match is cleared, and no match leaves the list unchanged and not redrawn.
            if (md.getMemberId() == data.getMemberId())
            {
                md.setSelected(false);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public static class ViewHolder
    {
        ImageView avatar;
        TextView title;
        TextView desc;
        ImageView checkIcon;
        LinearLayout container;
        ImageView arrow;
    }

}
