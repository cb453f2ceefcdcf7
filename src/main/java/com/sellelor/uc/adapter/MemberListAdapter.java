/*
 * Renders a member list made of mixed items, told apart by runtime type. A MemberInfo becomes a
 * member row, a List becomes a collapsible tag header, a String a thin divider, and an Integer a
 * separator line. The caller builds that list and passes it with setItems, along with the owner
 * id, edit flag, member count and action listener. Member rows choose their look from owner, edit
 * and membership state, and fill in missing names from ContacterCache. The tag header expands and
 * collapses through the tagsExpanded flag, which fillTags and the toggle listener both update.
 */
package com.sellelor.uc.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.select.SpanLinkMovementMethod;
import com.sellelor.uc.activity.select.TagSpan2;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.widget.ShaderAnimLayout;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.MemberInfo;

import java.util.List;

@SuppressWarnings("rawtypes")
public class MemberListAdapter extends ArrayAdapter<Object> {
    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1, which means 0 to 3, for
     * ListView's row recycling to work.
     */
    private final int TYPE_MEMBER = 0;
    private final int TYPE_TAGS = 1;
    private final int TYPE_DIVIDER = 2;
    private final int TYPE_LINE = 3;

    private Context context;

    private int selectMode;

    private LayoutInflater inflater;

    /**
     * The caller's list, held by reference. It is null until setItems is called, and getCount
     * treats null as empty.
     */
    private List<Object> items;

    private int ownerId;

    private boolean editable;

    private int currentUserId;

    private int whiteColor;

    private int darkGreyColor;

    /**
     * One flag shared by every tag header row. fillTags sets it to true and a collapse sets it
     * back to false.
     */
    private boolean tagsExpanded;

    /**
     * Shown only in the tag header text; it is set through setMemberCount, independently of how
     * many items there are.
     */
    private int memberCount;

    private OnItemSelectedListener memberActionListener;

    private FinishCallback callback;

    public MemberListAdapter(Context context, int resource, int selMode, boolean edit, int ownerId) {
        super(context, resource);
        this.context = context;
        this.selectMode = selMode;
        this.ownerId = ownerId;
        this.editable = edit;
        // With notify-on-change off, the superclass's mutators do not refresh on their own;
        // removeMemberById calls notifyDataSetChanged explicitly.
        setNotifyOnChange(false);
        inflater = LayoutInflater.from(this.context);
        // Read once at construction; used to keep the current user's own row from offering a
        // delete action.
        currentUserId = MyApplication.getInstance().getAppUserId();
        whiteColor = this.context.getResources().getColor(R.color.white);
        darkGreyColor = this.context.getResources().getColor(R.color.base_bg_dark_grey);
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    public void setItems(List<Object> list) {
        // Does not refresh; the caller must call notifyDataSetChanged afterwards.
        items = list;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Any item that is not one of the four checked types maps to 0, the member type.
        if (item instanceof MemberInfo) {
            return TYPE_MEMBER;
        } else if (item instanceof List) {
            return TYPE_TAGS;
        } else if (item instanceof String) {
            return TYPE_DIVIDER;
        } else if (item instanceof Integer) {
            return TYPE_LINE;
        }

        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false tells ListView that not every row is enabled.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public boolean isEditable() {
        return editable;
    }

    public void removeMemberById(int userId) {
        if (items == null)
            return;

        // Removes only the first MemberInfo with a matching userId and skips other item types. The
        // refresh runs even if nothing matched.
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof MemberInfo) {
                if (((MemberInfo) item).userId == userId) {
                    items.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    class HighLevelViewHolder {
        TextView countView;
        TextView seeTagView;
        LinearLayout tagContainer;
        ImageView arrowView;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_MEMBER:
                final ContactItemHolder holder;
                if (convertView == null) {
                    holder = new ContactItemHolder();
                    convertView = inflater.inflate(R.layout.chat_member_item, null);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.chat_member_avatar_iv);
                    holder.nameText = (TextView) convertView.findViewById(R.id.chat_member_name_tv);
                    holder.timeText = (TextView) convertView.findViewById(R.id.chat_position_tv);
                    holder.summaryText = (TextView) convertView.findViewById(R.id.chat_dept_name_tv);
                    // The icon and arrowIcon fields are both looked up from delete_iv, so they
                    // refer to the same view.
                    holder.icon = (ImageView) convertView.findViewById(R.id.delete_iv);
                    holder.badge = (ImageView) convertView.findViewById(R.id.chat_member_owner_tag_iv);
                    holder.badge.setVisibility(View.INVISIBLE);
                    holder.shaderLayout = (ShaderAnimLayout) convertView.findViewById(R.id.delLayout);
                    holder.rightContainer = (FrameLayout) convertView.findViewById(R.id.member_info_area);
                    holder.leftContainer = (FrameLayout) convertView.findViewById(R.id.avatar_ly);
                    holder.arrowIcon = (ImageView) convertView.findViewById(R.id.delete_iv);
                    holder.statusText = (TextView) convertView.findViewById(R.id.status);
                    // The holder is stored under the tag_member key, and the lookup below must use
                    // the same key.
                    convertView.setTag(R.id.tag_member, holder);
                } else {
                    holder = (ContactItemHolder) convertView.getTag(R.id.tag_member);
                }

                MemberInfo member = (MemberInfo) getItem(position);
                bindMemberItem(convertView, holder, member, position);
                break;
            case TYPE_TAGS:
                if (convertView == null) {
                    HighLevelViewHolder vh = new HighLevelViewHolder();
                    convertView = inflater.inflate(R.layout.member_list_high_level_item, null);
                    vh.countView = (TextView) convertView.findViewById(R.id.count);
                    vh.seeTagView = (TextView) convertView.findViewById(R.id.see_tag);
                    vh.tagContainer = (LinearLayout) convertView.findViewById(R.id.tag_ll);
                    vh.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                    convertView.setTag(vh);
                    // The header view is disabled once, when it is created.
                    convertView.setEnabled(false);
                }
                HighLevelViewHolder vh = (HighLevelViewHolder) convertView.getTag();
                vh.countView.setText(context.getString(R.string.uc_member_tag_members, memberCount));
                List<HighLevelTag> tags = (List<HighLevelTag>) getItem(position);
                // New toggle listeners are made on each bind, so they capture this holder and the
                // current tag list.
                vh.seeTagView.setOnClickListener(createTagToggleListener(vh, tags));
                vh.arrowView.setOnClickListener(createTagToggleListener(vh, tags));
                if (tagsExpanded) {
                    // A recycled header is refilled when expanded; fillTags clears the container
                    // first, so tags are never duplicated.
                    fillTags(vh.tagContainer, tags);
                }
                break;
            case TYPE_DIVIDER:
                if (convertView == null) {
                    convertView = new View(context);
                    // A full-width divider view 0.5 dp tall, built in code rather than inflated.
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil2.dipToPixel(
                            context, 0.5f));
                    convertView.setLayoutParams(layoutParams);
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.base_divider_bg_grey));
                }
                break;
            case TYPE_LINE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.line, null);
                }
                break;
        }
        return convertView;
    }

    @NonNull
    private View.OnClickListener createTagToggleListener(final HighLevelViewHolder vh, final List<HighLevelTag> tags) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tags, only a toast is shown, and the expanded state and arrow stay as
                // they are.
                if(tags == null || tags.isEmpty()) {
                    DialogHelper.showToast(context.getString(R.string.uc_member_no_tag), false);
                    return;
                }
                if (tagsExpanded) {
                    // Collapsing clears the flag here. The expand branch below relies on fillTags
                    // to set tagsExpanded to true.
                    vh.tagContainer.removeAllViews();
                    tagsExpanded = false;
                    vh.arrowView.setImageResource(R.drawable.uc_blue_arrow_down_icon);
                } else {
                    vh.arrowView.setImageResource(R.drawable.uc_blue_arrow_up_icon);
                    fillTags(vh.tagContainer, tags);
                }
            }
        };
    }

    private void fillTags(LinearLayout tagContainer, List<HighLevelTag> tags) {
        tagContainer.removeAllViews();
        tagsExpanded = true;
        for (final HighLevelTag tag : tags) {
            LinearLayout tagLayout = (LinearLayout) inflater.inflate(R.layout.selected_high_level_item_tag_item, null);
            TextView tagCategory = (TextView) tagLayout.findViewById(R.id.tag_title_tv);
            tagCategory.setText(tag.tagName + ":");
            // Measuring with 0, 0 (UNSPECIFIED on both axes) makes getMeasuredWidth return the
            // title's natural width, which is used for the spans below.
            tagCategory.measure(0, 0);
            TextView tagNames = (TextView) tagLayout.findViewById(R.id.tag_value_tv);
            // Without this movement method, taps would not reach the clickable tag spans.
            tagNames.setMovementMethod(new SpanLinkMovementMethod());
            for (final HighLevelTag.Value value : tag.values) {
                String vname = value.valueName;
                if (vname != null) {
                    int tagTitleLen = tagCategory.getMeasuredWidth();
                    TagSpan2 tagSpan = TagSpan2.createTagSpanWithColor(context, vname, R.color.light_blue, false, null,
                            DeviceUtil2.dipToPixel(MyApplication.getInstance(), 50.0f) + tagTitleLen);
                    tagSpan.setTag(value);
                    SpannableString spanString = new SpannableString(vname);
                    spanString.setSpan(tagSpan, 0, vname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // All values of one tag are appended to the same TextView, each wrapped in a
                    // span that covers the whole value name and carries the value as its tag.
                    tagNames.append(spanString);
                }
            }
            tagContainer.addView(tagLayout);
        }
    }

    private void bindMemberItem(View item, ContactItemHolder holder, MemberInfo member, int position) {
        // Precedence is: owner row first, then rows that are not editable or whose member has left
        // (memberStatus 2), then editable rows. Each branch sets icon visibility, enabled state
        // and background, because recycled rows keep the previous member's settings.
        if (member.userId == ownerId) {
            holder.statusText.setText(context.getString(R.string.uc_group_owner_title));
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.base_comments_text_color));
            holder.statusText.setBackgroundColor(context.getResources().getColor(R.color.base_tab_bg_grey));

            holder.icon.setVisibility(View.GONE);
            holder.arrowIcon.setOnClickListener(null);
            item.setEnabled(false);
            item.setBackgroundColor(darkGreyColor);

        } else if (!editable || member.memberStatus == 2) {// 不可编辑状态或者成员已经离开
            // The delete action is hidden and the row disabled, both when editing is off and when
            // the member has left.
            holder.icon.setVisibility(View.GONE);
            holder.arrowIcon.setOnClickListener(null);
            item.setEnabled(false);

            if (member.memberStatus == 2) {// 成员已经离开
                item.setBackgroundColor(darkGreyColor);
                // A member who has left shows the quit label only when joinState is 1; otherwise
                // the status text is hidden.
                if (member.joinState == 1) {
                    holder.statusText.setText(context.getString(R.string.uc_group_has_quit));
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setTextColor(context.getResources().getColor(R.color.common_search_text_color));
                    holder.statusText.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                } else {
                    holder.statusText.setVisibility(View.GONE);
                }
            } else {
                holder.statusText.setVisibility(View.GONE);
                item.setBackgroundColor(whiteColor);
            }

        } else {// 可编辑状态且不是群主，当前用户以外的成员显示删除图标
            // The current user's own row keeps the icon's space but hides it. Every other member
            // gets a delete icon whose PositionClickListener holds this row's position and
            // memberActionListener.
            if (member.userId == currentUserId) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.arrowIcon.setOnClickListener(null);
                item.setEnabled(false);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.arrowIcon.setOnClickListener(new PositionClickListener(position, memberActionListener));
                item.setEnabled(true);
            }
            holder.statusText.setVisibility(View.GONE);
            item.setBackgroundColor(whiteColor);
        }

        // An empty name is filled from ContacterCache, and the values are written back into the
        // MemberInfo, so later binds skip the lookup. On a cache miss the fields stay empty.
        if (TextUtils.isEmpty(member.name)) {
            Contacter contacter = ContacterCache.getInstance().fetchContacter(member.userId);
            if (contacter != null) {
                member.name = contacter.name;
                member.office = contacter.title;
                member.deptName = contacter.department;
                member.avatarUrl = contacter.avatarUrl;
            }
        }

        holder.nameText.setText(member.name);
        holder.timeText.setText(member.office);
        holder.summaryText.setText(member.deptName);
        AvatarUtil.loadAvatarFromUrl(holder.avatar, (String) null, member.avatarUrl);
    }

    public void setMemberActionListener(OnItemSelectedListener l) {
        // Read only when editable rows are bound, so it must be set before those rows are drawn.
        memberActionListener = l;
    }

    public void setMemberCount(int count) {
        memberCount = count;
    }

    public void setCallback(FinishCallback l) {
        callback = l;
    }
}
