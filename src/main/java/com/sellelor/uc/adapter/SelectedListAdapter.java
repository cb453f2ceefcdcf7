/*
 * Renders the mixed list of chosen recipients on the selection screen, where each entry's Java
 * type picks both a view type code and a row layout. getItemViewType maps an entry to one of
 * eleven codes, and getView reuses or inflates the matching holder, binds the entry and sends
 * delete taps to the registered OnDeleteClickListener with the row position. When the list holds a
 * tag filter block, its header can expand, splicing the contacters cached in SelectedDataStore
 * into the list at index 2 and collapsing them out again, with maxPosition shifted to match.
 * Confirming removal of a tag value either reloads the selection through SelectedDataLoadTask or
 * drops the tag block locally.
 */
package com.sellelor.uc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.contact.ContacterInfoTask;
import com.sellelor.uc.activity.search.PhoneContacterHolder;
import com.sellelor.uc.activity.select.HighLevelActivity;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.activity.select.SelectedDataLoadTask;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.activity.select.SelectedListActivity;
import com.sellelor.uc.activity.select.SpanLinkMovementMethod;
import com.sellelor.uc.activity.select.TagSpan2;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BaseContacterItem;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.base.widget.ShaderAnimLayout;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.contact.SortKey;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 已选通讯录适配器
 */
public class SelectedListAdapter extends ArrayAdapter<Object> {
    /**
     * Used as the context for inflating rows, looking up strings and showing dialogs, and as the
     * target for the reload task and refreshCount.
     */
    private SelectedListActivity activity;
    /**
     * Backing list, kept by reference rather than handed to ArrayAdapter; the adapter inserts and
     * removes entries in it directly, so the caller's list changes too. getCount and getItem read
     * only this list.
     */
    private List<Object> items;
    private SelectFromWhere selectFrom;
    private OnDeleteClickListener listener;
    /**
     * Last position whose external-contact or phone-contacter row may still be deleted; -1 turns
     * the limit off. It moves by the number of contacter rows spliced in or out, and by 2 when the
     * tag block is dropped, so it keeps pointing at the same entry.
     */
    public int maxPosition = -1;
    /**
     * Number of leading entries that are not deletable rows; when the list holds exactly
     * headerCount + 1 entries, the single external or phone contact row hides its delete area.
     */
    public int headerCount = 0;
    /**
     * Contacters matched by the tag filter, taken from SelectedDataStore; they appear as avatars
     * in the tag header and, while expanded, as rows starting at index 2. Set to null when the tag
     * block is dropped.
     */
    private List<Contacter> selectedContacters;
    /**
     * True while selectedContacters are spliced into items; refresh and the deletion confirm use
     * it to know whether those rows must be removed first.
     */
    private boolean expanded;

    /**
     * No list is passed to ArrayAdapter, so its own storage stays empty and every count and lookup
     * goes through the overrides below.
     */
    public SelectedListAdapter(SelectedListActivity activity, int resource, List<Object> items, SelectFromWhere selectFrom) {
        super(activity, resource);
        this.activity = activity;
        this.items = items;
        this.selectFrom = selectFrom;
        // Read once here; refresh reads it again after the store changes.
        selectedContacters = SelectedDataStore.getInstance().getContacters();
    }

    @Override
    public int getCount() {
        // A null items list reads as an empty adapter.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Codes must stay below getViewTypeCount (11) so ListView can recycle views per type. A
     * Discussion splits three ways: temporary gives 1, normal gives 9 (the conference row) and any
     * other kind gives 2. Checks run in order, and an entry of any unlisted class falls back to 0.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof Contacter) {
            return 0;
        } else if (item instanceof Discussion) {
            Discussion discussion = (Discussion) item;
            if (discussion.isTypeTemp()) {
                return 1;
            } else if (discussion.isTypeNormal()) {
                return 9;
            } else {
                return 2;
            }
        } else if (item instanceof Department) {
            return 3;
        } else if (item instanceof ExternalContact) {
            return 4;
        } else if (item instanceof PhoneContacter) {
            return 8;
        } else if (item instanceof String) {
            return 5;
        } else if (item instanceof Integer) {
            return 6;
        } else if (item instanceof Set) {
            return 7;
        } else if (item instanceof PhoneContacter) {
            return 8;
        } else if (item instanceof SortKey) {
            return 10;
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for a position outside 0 to getCount() - 1.
     */
    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        }

        return null;
    }

    /**
     * Each case takes its holder from the recycled view's tag when one is there, otherwise
     * inflates the type's layout and caches the looked-up children in a new holder. Delete
     * listeners are set again on every call because a recycled holder may still carry a listener
     * for an older position. The CutPasteId suppression covers the repeated id lookups, such as
     * the department layout ids shared by types 3, 4 and 10.
     */
    @SuppressLint("CutPasteId")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View v = view;
        ContacterViewHolder contacterHolder = null;
        ProjectViewHolder projectHolder = null;
        MultiChatViewHolder multiChatHolder = null;
        DepartmentViewHolder deptHolder = null;
        ExternalContactViewHolder exContacterHolder = null;
        ConferenceViewHolder confHolder = null;
        int type = getItemViewType(position);
        Object item = getItem(position);

        switch (type) {
            case 0:// 联系人
                // Types 0 to 4 store their holder under a type-specific tag key, so a recycled
                // view without that key is inflated again instead of being cast to the wrong
                // holder.
                if (v == null || v.getTag(R.id.tag_contacter) == null) {
                    contacterHolder = new ContacterViewHolder();
                    v = LayoutInflater.from(activity).inflate(R.layout.selected_contacter_item, null);
                    contacterHolder.avatarIv = (ImageView) v.findViewById(R.id.contacter_avatar_iv);
                    contacterHolder.nameTv = (TextView) v.findViewById(R.id.contacter_name_tv);
                    contacterHolder.deptNameTv = (TextView) v.findViewById(R.id.contacter_dept_name_tv);
                    contacterHolder.positionTv = (TextView) v.findViewById(R.id.contacter_position_tv);
                    contacterHolder.deleteLayout = (ShaderAnimLayout) v.findViewById(R.id.contacter_delLayout);
                    contacterHolder.deleteButtonArea = (RelativeLayout) v.findViewById(R.id.contacter_delete_btn_area);
                    v.setTag(R.id.tag_contacter, contacterHolder);
                } else {
                    contacterHolder = (ContacterViewHolder) v.getTag(R.id.tag_contacter);
                }

                Contacter contacter = (Contacter) getItem(position);
                // A contacter flagged isOnline cannot be removed here: its delete area is hidden,
                // the row is disabled, and its fields come from the ContacterCache copy when one
                // exists, otherwise from the entry itself.
                if (contacter.isOnline) {
                    contacterHolder.deleteButtonArea.setVisibility(View.INVISIBLE);
                    Contacter c = ContacterCache.getInstance().fetchContacter(contacter.contacterId);
                    if (c != null) {
                        contacter = c;
                    }
                    v.setEnabled(false);
                } else {
                    // The position is copied into a final local so the click listener can capture
                    // it.
                    final int tempPosition = position;
                    contacterHolder.deleteButtonArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDeleteClick(tempPosition);
                        }
                    });
                    contacterHolder.deleteButtonArea.setVisibility(View.VISIBLE);
                    v.setEnabled(true);
                }

                AvatarUtil.loadAvatarFromUrl(contacterHolder.avatarIv, (String) null, contacter.avatarUrl);
                contacterHolder.nameTv.setText(contacter.name);
                contacterHolder.deptNameTv.setText(contacter.department);
                contacterHolder.positionTv.setText(contacter.title);

                break;
            // Temporary discussions show as a project row whose delete tap reports this position.
            case 1:// 临时群组（项目组）
                if (v == null || v.getTag(R.id.tag_project) == null) {
                    projectHolder = new ProjectViewHolder();
                    v = LayoutInflater.from(activity).inflate(R.layout.selected_project_item, null);
                    projectHolder.avatarIv = (ImageView) v.findViewById(R.id.project_avatar_iv);
                    projectHolder.nameTv = (TextView) v.findViewById(R.id.project_name_tv);
                    projectHolder.deleteLayout = (ShaderAnimLayout) v.findViewById(R.id.project_delLayout);
                    projectHolder.deleteButtonArea = (RelativeLayout) v.findViewById(R.id.project_delete_btn_area);
                    v.setTag(R.id.tag_project, projectHolder);
                } else {
                    projectHolder = (ProjectViewHolder) v.getTag(R.id.tag_project);
                }

                Discussion project = (Discussion) item;
                projectHolder.nameTv.setText(project.name);
                AvatarUtil.setGroupProjectAvatar(projectHolder.avatarIv, project.avatarUrl);

                final int tempPosition2 = position;
                projectHolder.deleteButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClick(tempPosition2);
                    }
                });
                break;
            case 2:// 多人聊天（群组）
                if (v == null || v.getTag(R.id.tag_multichat) == null) {
                    multiChatHolder = new MultiChatViewHolder();
                    v = LayoutInflater.from(activity).inflate(R.layout.selected_multichat_item, null);
                    multiChatHolder.ownerAvatarIv = (ImageView) v.findViewById(R.id.group_owner_avatar);
                    multiChatHolder.firstMemberAvatarIv = (ImageView) v.findViewById(R.id.group_first_member_avatar);
                    multiChatHolder.projectAvatarIv = (ImageView) v.findViewById(R.id.project_avatar_iv);
                    multiChatHolder.nameTv = (TextView) v.findViewById(R.id.multichat_name_tv);
                    multiChatHolder.deleteLayout = (ShaderAnimLayout) v.findViewById(R.id.multichat_delLayout);
                    multiChatHolder.deleteButtonArea = (RelativeLayout) v.findViewById(R.id.multichat_delete_btn_area);
                    v.setTag(R.id.tag_multichat, multiChatHolder);
                } else {
                    multiChatHolder = (MultiChatViewHolder) v.getTag(R.id.tag_multichat);
                }

                Discussion group = (Discussion) item;
                multiChatHolder.nameTv.setText(group.name);
                // The multichat avatar is assembled across the owner, first-member and project
                // image views from the avatar URL and group id.
                AvatarUtil.setMultiChatAvatarWithOwner(multiChatHolder.ownerAvatarIv, multiChatHolder.firstMemberAvatarIv, multiChatHolder.projectAvatarIv, group.avatarUrl,
                        group.groupId);

                final int tempPosition3 = position;
                multiChatHolder.deleteButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClick(tempPosition3);
                    }
                });

                break;
            case 3:// 原部门
            {
                if (v == null || v.getTag(R.id.tag_department) == null) {
                    deptHolder = new DepartmentViewHolder();
                    v = LayoutInflater.from(activity).inflate(R.layout.selected_department_item, null);
                    deptHolder.avatarIv = (ImageView) v.findViewById(R.id.dept_avatar_iv);
                    deptHolder.nameTv = (TextView) v.findViewById(R.id.dept_name_tv);
                    deptHolder.deleteLayout = (ShaderAnimLayout) v.findViewById(R.id.dept_delLayout);
                    deptHolder.deleteButtonArea = (RelativeLayout) v.findViewById(R.id.dept_delete_btn_area);
                    v.setTag(R.id.tag_department, deptHolder);
                } else {
                    deptHolder = (DepartmentViewHolder) v.getTag(R.id.tag_department);
                }
                Department department = (Department) item;
                deptHolder.nameTv.setText(department.deptName);
                deptHolder.avatarIv.setImageResource(R.drawable.dept_icon);
                final int position4 = position;
                deptHolder.deleteButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClick(position4);
                    }
                });

                break;
            }
            case 4:// 外部联系人
                // External contacts reuse the department row layout, with their own tag key and
                // icon.
                if (v == null || v.getTag(R.id.tag_external_cont) == null) {
                    exContacterHolder = new ExternalContactViewHolder();
                    v = LayoutInflater.from(activity).inflate(R.layout.selected_department_item, null);
                    exContacterHolder.avatarIv = (ImageView) v.findViewById(R.id.dept_avatar_iv);
                    exContacterHolder.nameTv = (TextView) v.findViewById(R.id.dept_name_tv);
                    exContacterHolder.deleteLayout = (ShaderAnimLayout) v.findViewById(R.id.dept_delLayout);
                    exContacterHolder.deleteButtonArea = (RelativeLayout) v.findViewById(R.id.dept_delete_btn_area);
                    v.setTag(R.id.tag_external_cont, exContacterHolder);
                } else {
                    exContacterHolder = (ExternalContactViewHolder) v.getTag(R.id.tag_external_cont);
                }

                final ExternalContact extCont = (ExternalContact) item;
                exContacterHolder.nameTv.setText(extCont.getValue());
                exContacterHolder.avatarIv.setImageResource(R.drawable.external_cont_icon);
                final int position5 = position;

                // 只有一项可选时不允许删除，也不设置删除监听
                if (items != null && items.size() == (headerCount + 1)) {
                    exContacterHolder.deleteButtonArea.setVisibility(View.INVISIBLE);
                    break;
                } else if (maxPosition > -1 && position > maxPosition) {
                    exContacterHolder.deleteButtonArea.setVisibility(View.INVISIBLE);
                    v.setEnabled(false);
                } else {
                    exContacterHolder.deleteButtonArea.setVisibility(View.VISIBLE);
                    v.setEnabled(true);
                }

                exContacterHolder.deleteButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClick(position5);
                    }
                });
                break;
            // A String entry is a section title bar; its holder sits under the default tag, and
            // the row is disabled so it is not treated as a selectable entry.
            case 5:
                ContacterViewHolder tempHolder = null;
                if (view == null) {
                    tempHolder = new ContacterViewHolder();
                    v = LayoutInflater.from(activity).inflate(R.layout.select_contact_subgroup_bar, null);
                    tempHolder.nameTv = (TextView) v.findViewById(R.id.title);

                    v.setTag(tempHolder);
                } else {
                    tempHolder = (ContacterViewHolder) v.getTag();
                }
                String categoryName = (String) item;
                tempHolder.nameTv.setText(categoryName);
                v.setEnabled(false);
                break;
            // An Integer entry is a contacter id whose details are fetched in the background; the
            // row is built as a read-only contacter row, with the delete area hidden and the view
            // disabled when it is inflated.
            case 6:
                if (v == null) {
                    tempHolder = new ContacterViewHolder();
                    v = LayoutInflater.from(activity).inflate(R.layout.selected_contacter_item, null);
                    tempHolder.avatarIv = (ImageView) v.findViewById(R.id.contacter_avatar_iv);
                    tempHolder.nameTv = (TextView) v.findViewById(R.id.contacter_name_tv);
                    tempHolder.deptNameTv = (TextView) v.findViewById(R.id.contacter_dept_name_tv);
                    tempHolder.positionTv = (TextView) v.findViewById(R.id.contacter_position_tv);
                    tempHolder.deleteLayout = (ShaderAnimLayout) v.findViewById(R.id.contacter_delLayout);
                    tempHolder.deleteButtonArea = (RelativeLayout) v.findViewById(R.id.contacter_delete_btn_area);
                    tempHolder.deleteButtonArea.setVisibility(View.INVISIBLE);
                    v.setEnabled(false);

                    v.setTag(R.id.tag_contacter, tempHolder);
                } else {
                    tempHolder = (ContacterViewHolder) v.getTag(R.id.tag_contacter);
                }

                final int contacterId = (Integer) getItem(position);
                // The holder is passed as the task's extra and comes back as the callback's extra
                // argument.
                new ContacterInfoTask<>(tempHolder, contacterId, new ResultCallback<Contacter>() {
                    @Override
                    public void onResult(Contacter result, Object extra) {
                        ContacterViewHolder holder = (ContacterViewHolder) extra;
                        // Before binding, the callback compares the id the holder reports now with
                        // the id this request was made for, so a result that arrives after the row
                        // was reused for another id is dropped.
                        if (result != null && contacterId == ((Integer) holder.getContacterId()).intValue()) {
                            AvatarUtil.loadAvatarFromUrl(holder.avatarIv, (String) null, result.avatarUrl);
                            holder.nameTv.setText(result.name);
                            holder.deptNameTv.setText(result.department);
                            holder.positionTv.setText(result.title);
                        }
                    }
                }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                break;
            // A Set entry is the tag filter block: a header with the matched-member count, up to
            // three overlapping avatars, an expand arrow, and one row per tag whose values are
            // tappable spans.
            case 7:// 标签类型
                LayoutInflater inflater = LayoutInflater.from(activity);
                HighLevelViewHolder viewHolder;
                if (view == null) {
                    viewHolder = new HighLevelViewHolder();
                    v = inflater.inflate(R.layout.selected_high_level_item, null);
                    viewHolder.textView = (TextView) v.findViewById(R.id.textView);
                    viewHolder.tagLl = (LinearLayout) v.findViewById(R.id.tag_ll);
                    viewHolder.avatarLl = (FrameLayout) v.findViewById(R.id.avater_ll);
                    viewHolder.arrow = (ImageView) v.findViewById(R.id.arrow);
                    v.setTag(viewHolder);
                } else {
                    viewHolder = (HighLevelViewHolder) v.getTag();
                }
                final HighLevelViewHolder clickHolder = viewHolder;
                // The arrow's tag holds the drawable id it currently shows and doubles as the
                // expanded flag: up means contacter rows are spliced in, so a tap removes them;
                // otherwise a tap adds them, but only when there are contacters to show.
                // notifyDataSetChanged runs after the list change so every row redraws against the
                // new positions.
                viewHolder.arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((clickHolder.arrow.getTag() != null) && (((Integer) clickHolder.arrow.getTag()) == R.drawable.uc_arrow_up)) {
                            removeSelectedContacters();
                            expanded = false;
                            notifyDataSetChanged();

                            clickHolder.arrow.setImageResource(R.drawable.uc_arrow_down);
                            clickHolder.arrow.setTag(Integer.valueOf(R.drawable.uc_arrow_down));
                        } else {
                            if (selectedContacters != null && !selectedContacters.isEmpty()) {
                                expanded = true;
                                addSelectedContacters();
                                notifyDataSetChanged();

                                clickHolder.arrow.setImageResource(R.drawable.uc_arrow_up);
                                clickHolder.arrow.setTag(Integer.valueOf(R.drawable.uc_arrow_up));
                            }

                        }
                    }
                });
                viewHolder.textView.setText(activity.getString(R.string.uc_selected_tag_members, (selectedContacters != null ? selectedContacters.size() : 0)));
                // Both containers are cleared first because a recycled header still holds the tag
                // rows and avatars from its previous bind.
                viewHolder.tagLl.removeAllViews();
                viewHolder.avatarLl.removeAllViews();
                if (selectedContacters != null) {
                    // At most three avatars, each 26dp square and shifted by i * 20dp: left edges
                    // sit at 0, 20 and 40dp, so each one overlaps the previous by 6dp.
                    final int avatarSize = 3;
                    for (int i = 0; i < this.selectedContacters.size(); i++) {
                        if (i == avatarSize) {
                            break;
                        }
                        CircleImageView civ = new CircleImageView(activity);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((DeviceUtil2.dipToPixel(activity, 26.0F)), (DeviceUtil2.dipToPixel(activity, 26.0F)));
                        params.leftMargin = DeviceUtil2.dipToPixel(activity, i * 20);
                        civ.setLayoutParams(params);
                        civ.setBorderWidth(DeviceUtil2.dipToPixel(activity, 1.0F));
                        AvatarUtil.loadContacterAvatar(civ, selectedContacters.get(i).contacterId);
                        viewHolder.avatarLl.addView(civ);
                    }
                }
                // The Set is read as map entries keyed by HighLevelTag, each holding the list of
                // chosen values; a tag whose list is null or empty gets no row.
                Set<Map.Entry> set2 = (Set<Map.Entry>) item;
                for (Map.Entry entry : set2) {
                    List tagValues = (List) entry.getValue();
                    if (tagValues != null && !tagValues.isEmpty()) {
                        LinearLayout tagRow = (LinearLayout) inflater.inflate(R.layout.selected_high_level_item_tag_item, null);
                        TextView titleTv = (TextView) tagRow.findViewById(R.id.tag_title_tv);
                        final HighLevelTag tagKey = (HighLevelTag) entry.getKey();
                        titleTv.setText(tagKey.tagName + ":");
                        // measure(0, 0) measures the title without constraints so its width can be
                        // used for the spans below.
                        titleTv.measure(0, 0);
                        TextView valueTv = (TextView) tagRow.findViewById(R.id.tag_value_tv);
                        valueTv.setMovementMethod(new SpanLinkMovementMethod());

                        for (Object tv : tagValues) {
                            String tagValue;
                            // A value is either a HighLevelTag.Value or a Department; newlines are
                            // replaced with spaces so each value stays on one line inside its
                            // span.
                            if (tv instanceof HighLevelTag.Value) {
                                tagValue = ((HighLevelTag.Value) tv).valueName;
                            } else {
                                tagValue = ((Department) tv).deptName;
                            }
                            if (tagValue != null) {
                                tagValue = tagValue.replaceAll("\n", " ");
                            }

                            if (tagValue != null) {
                                final String tagStr = tagValue;
                                final Object value = tv;
                                // 根据宽度计算终点
                                TagSpan2 tagSpan = TagSpan2.createTagSpan(activity, tagValue, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmTagDeletion(tagStr, tagKey, value);
                                    }
                                }, (titleTv.getMeasuredWidth() + DeviceUtil2.dipToPixel(MyApplication.getInstance(), 50.0F)));

                                // Each value becomes its own SpannableString with a clickable span
                                // over its full length, appended in order; the
                                // SpanLinkMovementMethod set above is what routes taps to the
                                // spans.
                                tagSpan.setTag(value);
                                SpannableString ss = new SpannableString(tagValue);
                                ss.setSpan(tagSpan, 0, tagValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                valueTv.append(ss);
                            }
                        }

                        viewHolder.tagLl.addView(tagRow);

                    }
                }
                // The header row itself is disabled; interaction goes through the arrow and the
                // tag spans.
                v.setEnabled(false);
                break;
            // Phone contacts build and bind their row through PhoneContacterHolder and follow the
            // same delete rules as external contacts, except that the single-entry case still gets
            // a delete listener.
            case 8:// 手机联系人
                PhoneContacterHolder pcHolder;
                if (view == null) {
                    pcHolder = new PhoneContacterHolder();
                    v = pcHolder.createView((Context) activity);
                    v.setTag(pcHolder);
                } else {
                    pcHolder = (PhoneContacterHolder) v.getTag();
                }
                PhoneContacter pc = (PhoneContacter) item;
                pcHolder.bindData(activity, pc);

                final int tempPosition6 = position;
                pcHolder.setDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClick(tempPosition6);
                    }
                });

                if (items != null && items.size() == (headerCount + 1)) {
                    pcHolder.deleteBtnArea.setVisibility(View.INVISIBLE);
                } else if (maxPosition > -1 && position > maxPosition) {
                    pcHolder.deleteBtnArea.setVisibility(View.INVISIBLE);
                    v.setEnabled(false);
                } else {
                    pcHolder.deleteBtnArea.setVisibility(View.VISIBLE);
                    v.setEnabled(true);
                }
                break;
            // Type 9 is a normal Discussion; its holder reuses the multichat ids for the name and
            // delete area.
            case 9: // 会议
                if (v == null) {
                    confHolder = new ConferenceViewHolder();
                    v = LayoutInflater.from(activity).inflate(R.layout.selected_conference_item, null);
                    confHolder.avatarIv = (ImageView) v.findViewById(R.id.conf_avatar_iv);
                    confHolder.phoneAvatarIv = (ImageView) v.findViewById(R.id.conf_avatar_phone_iv);
                    confHolder.startDateTv = (TextView) v.findViewById(R.id.conf_start_date_tv);
                    confHolder.nameTv = (TextView) v.findViewById(R.id.multichat_name_tv);
                    confHolder.deleteLayout = (ShaderAnimLayout) v.findViewById(R.id.multichat_delLayout);
                    confHolder.deleteButtonArea = (RelativeLayout) v.findViewById(R.id.multichat_delete_btn_area);
                    v.setTag(confHolder);
                } else {
                    confHolder = (ConferenceViewHolder) v.getTag();
                }

                Discussion conference = (Discussion) item;
                confHolder.nameTv.setText(conference.name);
                AvatarUtil.setConferenceAvatar(conference.avatarUrl, confHolder.avatarIv, confHolder.phoneAvatarIv, confHolder.startDateTv, confHolder.nameTv);
                final int tempPosition7 = position;
                confHolder.deleteButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClick(tempPosition7);
                    }
                });
                break;
            // A SortKey entry reuses the department row with the phone-contacter icon and shows
            // the key's name.
            case 10:
                if (v == null) {
                    deptHolder = new DepartmentViewHolder();
                    v = LayoutInflater.from(activity).inflate(R.layout.selected_department_item, null);
                    deptHolder.avatarIv = (ImageView) v.findViewById(R.id.dept_avatar_iv);
                    deptHolder.nameTv = (TextView) v.findViewById(R.id.dept_name_tv);
                    deptHolder.deleteLayout = (ShaderAnimLayout) v.findViewById(R.id.dept_delLayout);
                    deptHolder.deleteButtonArea = (RelativeLayout) v.findViewById(R.id.dept_delete_btn_area);
                    v.setTag(deptHolder);
                } else {
                    deptHolder = (DepartmentViewHolder) v.getTag();
                }
                SortKey deptSortKey = (SortKey) item;
                deptHolder.nameTv.setText(deptSortKey.name);
                deptHolder.avatarIv.setImageResource(R.drawable.phone_contacter_icon);
                final int position8 = position;
                deptHolder.deleteButtonArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClick(position8);
                    }
                });
                break;
        }
        return v;
    }

    /**
     * Reverses addSelectedContacters: it steps past the two leading entries and removes as many
     * following entries as selectedContacters holds, so it must run while selectedContacters still
     * has the size it had when the rows were inserted. For example, with 3 contacters and
     * maxPosition 7, entries 2 to 4 are removed and maxPosition becomes 4.
     */
    private void removeSelectedContacters() {
        if (selectedContacters != null && !selectedContacters.isEmpty()) {
            Iterator<Object> it = items.iterator();
            it.next();
            it.next();
            for (int i = 0; i < selectedContacters.size(); i++) {
                it.next();
                it.remove();
            }
            if (maxPosition >= 0) {
                maxPosition -= selectedContacters.size();
            }
        }
    }

    /**
     * Inserts the contacters right after the two leading tag-block entries and shifts maxPosition
     * by their count, so 4 becomes 7 for three contacters; a limit of -1 is left unchanged.
     */
    private void addSelectedContacters() {
        items.addAll(2, selectedContacters);
        if (maxPosition >= 0) {
            maxPosition += selectedContacters.size();
        }
    }

    /**
     * Holder for the tag block header; the arrow's own tag records which drawable it shows.
     */
    class HighLevelViewHolder {
        LinearLayout tagLl;
        FrameLayout avatarLl;
        TextView textView;
        ImageView arrow;
    }

    /**
     * Asks the user to confirm, then removes the value from the SelectedDataStore entries for
     * tagKey and rebuilds the selection JSON from the store. If a selection remains,
     * SelectedDataLoadTask reloads the list from that JSON, with the activity as both of its first
     * two arguments; if none remains, the tag block is dropped locally.
     */
    private void confirmTagDeletion(final String tagStr, final HighLevelTag tagKey, final Object value) {
        DialogHelper.showCustomAlertMessage(null, activity.getString(R.string.uc_selected_tag_delete, tagStr), activity.getString(R.string.setting_base_status_confirm), null,
                activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SelectedDataStore.getInstance().getHighLevelItems(tagKey).remove(value);
                        String selectJson = HighLevelActivity.buildSelectedJson();
                        if (selectJson != null) {
                            new SelectedDataLoadTask(activity, activity, selectFrom).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, selectJson);
                        } else {
                            // Contacter rows must go before the two leading entries, because
                            // removeSelectedContacters counts from index 2.
                            if (expanded) {
                                removeSelectedContacters();
                                selectedContacters = null;
                            }
                            // The two leading entries are the tag block; removing index 0 twice
                            // shifts every later entry up by 2, which maxPosition follows.
                            items.remove(0);
                            items.remove(0);
                            if (maxPosition >= 0) {
                                maxPosition -= 2;
                            }
                            // Clearing the store's keyword and contacters keeps a later refresh
                            // from reading back the removed filter's members.
                            SelectedDataStore.getInstance().setKeyword(null);
                            SelectedDataStore.getInstance().setContacters(null);
                            activity.refreshCount();
                            notifyDataSetChanged();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
    }

    /**
     * Must exceed the highest code returned by getItemViewType, which is 10.
     */
    @Override
    public int getViewTypeCount() {
        return 11;
    }

    /**
     * Shared base that adds the swipe delete layout and the tappable delete area used by most row
     * types.
     */
    public class BaseViewHolder extends BaseContacterItem {
        public ShaderAnimLayout deleteLayout;
        public RelativeLayout deleteButtonArea;
    }

    /**
     * 通讯录的内容
     */

    public class ContacterViewHolder extends BaseViewHolder {
        public ImageView avatarIv;
        public TextView nameTv;
        public TextView deptNameTv;
        public TextView positionTv;
    }

    public class ProjectViewHolder extends BaseViewHolder {
        public ImageView avatarIv;
        public TextView nameTv;

    }

    public class MultiChatViewHolder extends BaseViewHolder {
    	public ImageView ownerAvatarIv;
        public ImageView firstMemberAvatarIv;
        public ImageView projectAvatarIv;
        public TextView nameTv;
    }
    
    public class ConferenceViewHolder extends BaseViewHolder {
        public ImageView avatarIv;
        
        public ImageView phoneAvatarIv;
        
        public TextView startDateTv;
        
        public TextView nameTv;
    }

    public class DepartmentViewHolder extends BaseViewHolder {
        public ImageView avatarIv;
        public TextView nameTv;

    }

    public class ExternalContactViewHolder extends BaseViewHolder {
        public ImageView avatarIv;
        public TextView nameTv;
    }

    /**
     * Receives the adapter position of the row whose delete area was tapped; positions count every
     * entry in items, including title bars, the tag block and spliced contacters.
     */
    public interface OnDeleteClickListener {
        public void onDeleteClick(int position);
    }

    /**
     * Must be set before any delete area is tapped, since the click handlers call it directly.
     */
    public void setOnDeleteListener(OnDeleteClickListener listener) {
        this.listener = listener;
    }

    /**
     * Re-reads selectedContacters from the store. Old rows are removed first while the old list
     * still gives their count, and the new list is spliced in only if the block was expanded and
     * the new list is non-empty. It does not call notifyDataSetChanged itself.
     */
    public void refresh() {
        if (expanded) {
            removeSelectedContacters();
        }
        selectedContacters = SelectedDataStore.getInstance().getContacters();
        if (selectedContacters != null && !selectedContacters.isEmpty() && expanded) {
            addSelectedContacters();
        }
    }
}
