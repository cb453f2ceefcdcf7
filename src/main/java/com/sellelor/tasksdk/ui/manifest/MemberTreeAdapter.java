/*
 * Backs an expandable list of manifest tree items kept in one list, re-sorted by ItemComparator on
 * each setItems call. Each top-level item is a group; a group's children come from IParent, and
 * other items have none. Group rows are built by ManifestItemHolder and child rows by
 * MfChildItemCreator, and both read the holder back from the view tag when a row is recycled. When
 * a manifest has been chosen through setSelectedManifest, each manifest row is bound as selected
 * if its uid equals that manifest's uid.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.log.CrashHandler;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.IParent;
import com.sellelor.tasksdk.core.entity.Manifest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This is expandable adapter for folder data list
 */
public class MemberTreeAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ItemComparator comparator;
    /**
     * Top-level groups only; children are fetched from each IParent on demand.
     */
    private List<ILocal> items;
    private Manifest selectedManifest; // 当前选中的清单

    public MemberTreeAdapter(Context context) {
        this.context = context;
        comparator = new ItemComparator();
        items = new ArrayList<>(0);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Items that are not IParent, including the null returned for a bad position, report zero
        // children.
        Object item = getGroup(groupPosition);
        if (item instanceof IParent) {
            return ((IParent) item).getChildCount();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // An out-of-range position is logged and returns null instead of throwing.
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            AppLog.warn(CrashHandler.TAG, "get group failed, invalid position:%d", groupPosition);
            return null;
        }
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object item = getGroup(groupPosition);
        if (item instanceof IParent) {
            return ((IParent) item).getChild(childPosition);
        }
        AppLog.warn(CrashHandler.TAG, "get child failed, unexpected group item:%s", item);
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        ManifestItemHolder holder;
        if (convertView == null) {
            holder = new ManifestItemHolder();
            convertView = holder.createView(context);
        } else {
            // This relies on createView having stored the holder as the view's tag.
            holder = (ManifestItemHolder) convertView.getTag();
        }

        Object item = getGroup(groupPosition);

        // 若有选中清单，则进行选中标志处理
        if (selectedManifest != null) {
            if (item instanceof Manifest) {
                if (selectedManifest.uid.equals(((Manifest) item).uid)) {
                    holder.bindDataSelectable(item, true);
                } else {
                    holder.bindDataSelectable(item, false);
                }
            } else {
                holder.bindData(item, 0, 0);
            }
        } else {
            holder.bindData(item, 0, 0);
        }

        // Expanded parents get the split colour and the hide button. Folders keep the more button
        // hidden, while other parents show it.
        if (isExpanded && item instanceof IParent) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.ts_common_split_color));
            holder.showBtn.setImageResource(R.drawable.ts_common_hide_btn);

            if (item instanceof Folder) {
                holder.moreBtn.setVisibility(View.GONE);
            } else {
                holder.moreBtn.setVisibility(View.VISIBLE);
            }

        } else { // 未展开或非父节点
            // A recycled row can come from an expanded group, so the button, more button and
            // background are all reset here.
            holder.showBtn.setImageResource(R.drawable.ts_common_show_btn);
            holder.moreBtn.setVisibility(View.GONE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.ts_common_bg_color));
        }

        return convertView;
    }

    /**
     * 设置清单列表的选中状态
     *
     * @param manifest
     */
    public void setSelectedManifest(Manifest manifest) {
        this.selectedManifest = manifest;
        // The refresh rebinds every visible row, so both group and child highlights follow the new
        // choice.
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup viewGroup) {
        ManifestItemHolder holder;
        if (convertView == null) {
            // There is only one child view type, so every recycled child view was built by this
            // creator.
            holder = new MfChildItemCreator();
            convertView = holder.createView(context);
        } else {
            holder = (ManifestItemHolder) convertView.getTag();
        }

        Object child = getChild(groupPosition, childPosition);
        if (child == null) {
            AppLog.error(CrashHandler.TAG, "getChildView->invalid item null at gPos = %d, childPos = %d",
                    groupPosition, childPosition);
            // A null child is logged, and the view is returned without being rebound.
            return convertView;
        }

        // 若有选中清单，则进行选中标志处理
        if (selectedManifest != null) {
            if (child instanceof Manifest) {
                if (selectedManifest.uid.equals(((Manifest)child).uid)) {
                    holder.bindDataSelectable(child, true);
                } else {
                    holder.bindDataSelectable(child, false);
                }
            } else {
                holder.bindData(child, 0, 0);
            }
        } else {
            holder.bindData(child, 0, 0);
        }

        // Every child row gets the same expanded background, whatever its type.
        convertView.setBackgroundColor(context.getResources().getColor(R.color.ts_mf_item_expand_bg));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    public void setItems(Collection<? extends ILocal> items) {
        // A null collection is logged and ignored, leaving the current items in place.
        if (items == null) {
            AppLog.error(CrashHandler.TAG, "setDataSet->Invalid dataSet null");
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        // The adapter sorts its own copy, so the caller's collection keeps its order.
        Collections.sort(this.items, comparator);
        AppLog.info(CrashHandler.TAG, "setDataSet->size: %d", items.size());
        notifyDataSetChanged();
    }
}
