/*
 * Backs a member list view, with optional check boxes for picking several members. The full list
 * in members is sorted by MemberComparator whenever it is set or added to. While a filter key is
 * active, getCount and getMember read the filtered sublist instead, so every row position is an
 * index into whichever list is current. Selection is kept as ids in selectedIds and disabled ids
 * in disabledIds; getView reads both for each row it binds. In selectable mode a row click toggles
 * its check box, which reports the row position to ItemCheckListener. Background colour and check
 * box visibility are applied when a row is inflated, so set them before the list first draws.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This is list adapter for member data list
 */
public class MemberSelectAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "MemberSelectAdapter";

    /**
     * Caches the sub views of one inflated row. It is stored as the row's tag, so a recycled row
     * skips the findViewById lookups.
     */
    public static class ViewHolder {
        LinearLayout itemLayout;
        ImageView avatar;
        TextView title;
        ImageView selectIcon;
        CheckBox checkBox;
        TextView dept;
        TextView position;
        View subArea;
        TextView executor;
    }

    /**
     * Read only inside setMembers, so it must be set before that call to take effect.
     */
    private boolean showEmptyItem; // controls whether the empty data item is shown, default false
    private List<Member> members = new ArrayList<>(); // raw users
    /**
     * Rebuilt by filterMembers and read only while filtering is true.
     */
    private List<Member> filteredMembers = new ArrayList<>(0);
    private boolean filtering;
    /**
     * Checked with contains, which is a linear scan. addSelectedId and addSelectedIds skip ids
     * already present, but setDefaultSelectedIds copies the array as given.
     */
    private List<Long> selectedIds = new ArrayList<>(0); // selected user data
    /**
     * Null means no member is disabled. Disabled rows are dimmed and show the executor tag.
     */
    private long[] disabledIds; // disabled ids
    /**
     * In non-selectable mode, only this member's row shows the select icon.
     */
    private Member defaultMember; // default member data
    /**
     * Placeholder row with userId 0, built once in the constructor.
     */
    private Member emptyMember;
    private Context context;
    private int layoutRes;
    private int itemBackgroundColor; // item背景色
    private MemberComparator comparator;
    private boolean selectable; // 人员列表是否支持勾选，默认为false
    /**
     * The default of 1 leaves disabled rows fully opaque until a lower alpha is set.
     */
    private float disabledAlpha = 1f; // 被禁用数据的透明度
    private Manifest manifest; // 对应的清单
    private String executorLabel; // "执行者"标签
    /**
     * In selectable mode, this hides every check box and disables the boxes of members already
     * selected.
     */
    private boolean selectOnce; // select once: 已选中的成员不可再修改
    private ItemCheckListener checkListener; // multi-selected event listener

    /**
     * pos is the adapter position, so it indexes the filtered list while a filter is active.
     */
    public interface ItemCheckListener {
        void onCheckedChange(CompoundButton checkBox, boolean isChecked, int pos);
    }

    public void setShowEmptyItem(boolean show) {
        this.showEmptyItem = show;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean getSelectable() {
        return selectable;
    }

    public void setDisabledIds(long[] disabledIds) {
        this.disabledIds = disabledIds;
    }

    public void setExecutorLabel(String label) {
        this.executorLabel = label;
    }

    public void setDisabledAlpha(float alpha) {
        this.disabledAlpha = alpha;
    }

    public void setSelectOnce(boolean selectOnce) {
        this.selectOnce = selectOnce;
    }

    public void setItemBackgroundColor(int color) {
        this.itemBackgroundColor = color;
    }

    public void setCheckListener(ItemCheckListener listener) {
        this.checkListener = listener;
    }

    /**
     * Existing rows are not re-sorted here; the new comparator first applies on the next
     * setMembers or addMembers.
     */
    public void setManifest(Manifest manifest) {
        this.manifest = manifest;
        // The manager of this manifest sorts right after the empty member.
        this.comparator = new MemberComparator(manifest);
    }

    public MemberSelectAdapter(Context context, int resource) {
        this.context = context;
        this.layoutRes = resource;
        this.emptyMember = createEmptyMember(context);
        this.members = new ArrayList<>();
        this.filteredMembers = new ArrayList<>();
        // Until setManifest is called, sorting uses a comparator built with no manifest.
        this.comparator = new MemberComparator(null);
    }

    @Override
    public int getCount() {
        if (filtering) {
            return filteredMembers.size();
        }
        return members.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public Member getMember(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        if (filtering) {
            return filteredMembers.get(position);
        }

        return members.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids shift whenever the list changes or a filter is
        // applied.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater flater = LayoutInflater.from(context);
            convertView = flater.inflate(layoutRes, null, false);
            holder = new ViewHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ts_mf_mem_select_item_view);
            // Applied only at inflation, so a colour set later reaches only rows inflated
            // afterwards.
            holder.itemLayout.setBackgroundColor(itemBackgroundColor);
            holder.avatar = (ImageView) convertView.findViewById(R.id.ts_common_item_avatar_iv);
            holder.title = (TextView) convertView.findViewById(R.id.ts_common_item_title_tv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.ts_common_item_select_iv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.ts_common_item_select_box);
            holder.executor = (TextView) convertView.findViewById(R.id.ts_member_item_executor);
            holder.dept = (TextView) convertView.findViewById(R.id.ts_member_item_dept_tv);
            holder.position = (TextView) convertView.findViewById(R.id.ts_member_item_position_tv);
            holder.subArea = convertView.findViewById(R.id.ts_common_item_sub_area);

            // getView sets this visibility again on every bind.
            holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 用户名的显示
        Member item = getMember(position);
        // item is non-null because position comes from within getCount.
        String name = item.userName;
        // The current user's name is passed into the "me" format string instead of being shown
        // bare.
        if (UserSession.getInstance().getUserId() == item.userId) {
            name = context.getString(R.string.ts_search_member_me, name);
        }
        holder.title.setText(name);
        // 部门名的显示
        holder.dept.setText(item.deptName);
        // 职位的显示
        holder.position.setText(item.position);
        // title/dept/position 三者的透明度设置
        if (isDisabled(item.userId)) {
            holder.title.setAlpha(disabledAlpha);
            holder.dept.setAlpha(disabledAlpha);
            holder.position.setAlpha(disabledAlpha);
        } else {
            holder.title.setAlpha(1);
            holder.dept.setAlpha(1);
            holder.position.setAlpha(1);
        }

        // 若部门和职位都为空, 该sub视图禁止显示
        boolean noInfo = CollectionUtils.isEmpty(item.deptName) && CollectionUtils.isEmpty(item.position);
        holder.subArea.setVisibility(noInfo ? View.GONE : View.VISIBLE);

        // isSelf compares with the placeholder's id 0, so the placeholder row gets the default
        // executor drawable instead of a loaded avatar.
        if ((isSelf(item))) {
            holder.avatar.setImageResource(R.drawable.ts_task_item_executor_default);
        } else {
            // 头像的展示
            AvatarLoader.loadAvatarWithDefault(holder.avatar, item.avatarUrl,
                    R.drawable.ts_bitmap_default_avatar);
        }
        // 禁用状态的字段设置
        holder.avatar.setAlpha(isDisabled(item.userId) ? disabledAlpha : 1.0f);
        // 执行者标签的显示
        if (executorLabel != null) {
            holder.executor.setText(executorLabel);
        }
        // The executor tag shows on exactly the rows whose id is in disabledIds.
        holder.executor.setVisibility(isDisabled(item.userId) ? View.VISIBLE : View.GONE);

        // checkbox处理
        if (selectable) {
            holder.selectIcon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(selectOnce ? View.GONE : View.VISIBLE);
            boolean selected = isSelected(item.userId);
            // The check box is disabled when the id is disabled, or when it is selected and
            // selectOnce is on.
            boolean disabled = isDisabled(item.userId) || (selected && selectOnce); // checkbox禁用逻辑
            // The position tag is read back by onCheckedChanged and onClick. It is set before
            // setChecked, so any callback raised by that change reports this row.
            holder.checkBox.setTag(R.id.ts_item_position_tag, position);
            holder.checkBox.setEnabled(!disabled);
            holder.checkBox.setChecked(selected);
            holder.checkBox.setOnCheckedChangeListener(this);
            holder.itemLayout.setTag(R.id.ts_item_position_tag, position);
            holder.itemLayout.setOnClickListener(this);
        } else {
            // 非默认成员时隐藏选中图标
            boolean disabled = defaultMember != null ? defaultMember.userId != item.userId : !isSelf(item);
            holder.selectIcon.setVisibility(disabled ? View.GONE : View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 从成员列表中移除指定的数据
     *
     * @param member
     */
    public void removeMember(Member member) {
        if (member == null) {
            return;
        }
        // Matching uses equals, and only the first equal entry is removed from each list.
        if (members.contains(member)) {
            members.remove(member);
        }
        if (filtering) {
            if (filteredMembers.contains(member)) {
                filteredMembers.remove(member);
            }
        }
        notifyDataSetChanged();
    }

    public List<Member> getMembers() {
        // Returns the live list, so edits by the caller are not followed by notifyDataSetChanged.
        return members;
    }

    // 清除成员列表
    public void clearMembers() {
        members.clear();
        notifyDataSetChanged();
    }

    // 设置成员列表
    public void setMembers(List<Member> dataSet) {
        // A null or empty list is ignored, so this cannot clear the rows; clearMembers does that.
        if (CollectionUtils.isEmpty(dataSet)) {
            return;
        }
        members.clear();
        members.addAll(dataSet);

        if (showEmptyItem) {
            // The comparator run below decides where the placeholder ends up after sorting.
            members.add(0, emptyMember); // always put at first position
        }

        // filteredMembers is not rebuilt here; it changes only on the next filterMembers call.
        Collections.sort(members, comparator);
        notifyDataSetChanged();
    }

    // 添加成员到成员列表
    public void addMembers(List<Member> dataSet) {
        if (CollectionUtils.isEmpty(dataSet)) {
            return;
        }
        for (Member item : dataSet) {
            // Duplicates are checked against members as it grows, so repeats within dataSet are
            // also skipped.
            if (members.contains(item)) {
                continue;
            }
            members.add(item);
        }

        Collections.sort(members, comparator);
        notifyDataSetChanged();
    }

    public void filterMembers(CharSequence filterKey) {
        // An empty key ends filtering; the old filtered list is kept but no longer read.
        if (TextUtils.isEmpty(filterKey)) {
            filtering = false;
        } else {
            filtering = true;
            filteredMembers.clear();
            for (Member item : members) {
                // Members with no name are never matched; those with a name must have a non-null
                // namePinyin.
                if (TextUtils.isEmpty(item.userName)) {
                    continue;
                }
                // The name match is case-sensitive, while the pinyin match upper-cases both sides.
                // Example: key "zhang" matches namePinyin "ZhangSan", because "ZHANGSAN" contains
                // "ZHANG".
                if (item.userName.contains(filterKey) ||
                        item.namePinyin.toUpperCase().contains(filterKey.toString().toUpperCase())) {
                    filteredMembers.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is null on check boxes never bound in selectable mode, so those events are
        // dropped.
        Integer pos = (Integer) buttonView.getTag(R.id.ts_item_position_tag);
        if (pos == null) {
            return;
        }
        // selectedIds is not changed here; the listener must call addSelectedId or
        // removeSelectedId for the choice to last past the next bind.
        if (checkListener != null) {
            checkListener.onCheckedChange(buttonView, isChecked, pos);
        }
    }

    @Override
    public void onClick(View v) {
        Integer pos = (Integer) v.getTag(R.id.ts_item_position_tag);
        if (pos == null) {
            return;
        }
        Member data = getMember(pos);
        // For disabled ids a toast is shown; the checkbox below is toggled only while it is enabled.
        if (isDisabled(data.userId)) { // 执行者无法移除
            String tip = context.getString(R.string.ts_mem_select_executor_not_change);
            ToastUtils.showResultToast(context, tip, false);
        }

        // 触发checkbox改变事件
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.ts_common_item_select_box);
        if (checkBox != null && checkBox.isEnabled()) {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
        }
    }

    public Member getDefaultMember() {
        return defaultMember;
    }

    /**
     * 添加选择的成员，选择的成员不能为 empty
     *
     * @param defaultMember
     */
    public void setDefaultMember(Member defaultMember) {
        // Passing null or the placeholder (id 0) clears the default member.
        if (defaultMember == null || defaultMember.userId == emptyMember.userId) {
            this.defaultMember = null;
        } else {
            this.defaultMember = defaultMember;
        }
        notifyDataSetChanged();
    }

    // 添加自定义的id数组
    public void setDefaultSelectedIds(long[] ids) {
        // Null is logged and ignored; an empty array clears the selection.
        if (ids == null) {
            AppLog.warn(TAG, "invalid param of defaultSelectData null");
            return;
        }
        selectedIds.clear();
        for (long item : ids) {
            selectedIds.add(item);
        }
        notifyDataSetChanged();
    }

    // 添加选择ID
    public void addSelectedId(long userId) {
        if (selectedIds.contains(userId)) {
            return;
        }
        selectedIds.add(userId);
        notifyDataSetChanged();
    }

    // 添加选择ID数组
    public void addSelectedIds(long[] ids) {
        if (LongArrayUtils.isEmptyLongArray(ids)) {
            return;
        }
        int count = 0;
        for (long userId : ids) {
            if (!selectedIds.contains(userId)) {
                selectedIds.add(userId);
                count++;
            }
        }
        // The list is refreshed only when at least one new id was added.
        if (count > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 移除选定的Id
     *
     * @param memberId
     */
    public void removeSelectedId(long memberId) {
        if (!selectedIds.contains(memberId)) {
            return;
        }
        // The long is autoboxed, so this calls remove(Object) and drops the first matching entry,
        // not an index.
        selectedIds.remove(memberId);
        notifyDataSetChanged();
    }

    /**
     * 清除选定的Id
     */
    public void clearSelectedIds() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * 判断userId是否被选
     *
     * @param userId
     * @return
     */
    public boolean isSelected(long userId) {
        return selectedIds.contains(userId);
    }

    /**
     * 判断userId是否禁用
     *
     * @param userId
     * @return
     */
    public boolean isDisabled(long userId) {
        if (disabledIds == null) {
            return false;
        }
        return LongArrayUtils.containsLong(disabledIds, userId);
    }

    /**
     * 左集合-右集合的差值
     *
     */
    private static List<Long> difference(final List<Long> list1, final List<Long> list2) {
        // Keeps list1's order and duplicates. Each element costs a linear contains on list2.
        List<Long> list = new ArrayList<>();
        for (Long item : list1) {
            if (!list2.contains(item)) {
                list.add(item);
            }
        }
        return list;
    }

    private Long[] boxLongs(final long[] array) {
        if (array == null) {
            return null;
        }
        Long[] copy = new Long[array.length];
        for (int k = 0; k < array.length; ++k) {
            copy[k] = array[k];
        }
        return copy;
    }

    private long[] unboxLongs(final Long[] array) {
        if (array == null) {
            return null;
        }
        long[] copy = new long[array.length];
        for (int k = 0; k < array.length; ++k) {
            copy[k] = array[k];
        }
        return copy;
    }

    /**
     * 过滤掉指定成员id数组
     *
     * @param userIds
     * @return
     */
    public long[] excludeMemberIds(long[] userIds) {
        // Returns the given ids that no current member has. Example: ids {1,2,3} with member ids
        // {2} gives {1,3}.
        List<Long> excluded = difference(Arrays.asList(boxLongs(userIds)),
                Arrays.asList(boxLongs(MemberDisplayUtil.getUserIds(members))));
        return unboxLongs(excluded.toArray(new Long[excluded.size()]));
    }

    public List<Member> getSelectedMembers() {
        // The result follows the order of members, not the order of selection. Selected ids with
        // no matching member are left out.
        List<Member> list = new ArrayList<>(selectedIds.size());
        if (CollectionUtils.isEmpty(selectedIds)) {
            return list;
        }
        for (Member item : members) {
            if (selectedIds.contains(item.userId)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 通过 userId 查找成员
     *
     * @param userId
     * @return
     */
    public Member findMember(long userId) {
        // Returns the first member with this id, or null if there is none.
        if (CollectionUtils.isEmpty(members)) {
            return null;
        }
        for (Member item : members) {
            if (item.userId == userId) {
                return item;
            }
        }
        return null;
    }

    private boolean isSelf(Member member) {
        return member.userId == emptyMember.userId;
    }

    /**
     * Its userId of 0 is what isSelf and setDefaultMember test for. Because namePinyin is "AAA", a
     * filter key such as "a" also matches the placeholder.
     */
    private static Member createEmptyMember(Context context) {
        Member item = new Member();
        item.userId = 0;
        item.userName = context.getString(R.string.ts_task_executor_empty_title);
        item.namePinyin = "AAA";
        item.userAccount = "";
        return item;
    }
}
