/*
 * Feeds an expandable list with library mounts grouped by enterprise, plus an optional leading
 * group built from topMounts. When topMounts is non-empty, group position 0 is that top group and
 * every later position is shifted down by one into entGroups. When topMounts is empty, positions
 * map straight onto entGroups. The constructor and setData both prune entGroups of entries whose
 * entId has no mounts before any count is taken. The adapter also serves the tree view's
 * pinned-header callback: it reports a header state per row, fills the floating header the same
 * way as a group row, and keeps per-group states in a map.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.net.AvatarLoader;
import com.velvovik.cloud.views.IphoneTreeView;
import com.velvovik.library.util.AppInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CompareExpandableAdapter extends BaseExpandableListAdapter implements IphoneTreeView.TreeGroupCallback {
    private Context context;
    private IphoneTreeView treeView;
    /**
     * Keyed by entId, not by group position, so every lookup first resolves the group's EntData
     * and then reads its getEntId().
     */
    private SparseArray<ArrayList<CompareMount>> mountsByGroup;
    /**
     * Pruned in place by removeEmptyGroups; when topMounts is non-empty, group position p reads
     * index p - 1 here.
     */
    private ArrayList<EntData> entGroups;   //组别数据(按组别归总)
    /**
     * Its size alone decides whether the extra group 0 exists; getChildView also casts any element
     * that is not a CompareMount to Integer.
     */
    private ArrayList<CompareMount> topMounts;
    private ArrayList<String> permissionLabels;
    /**
     * Keyed by group position; setGroupState writes it and getGroupState reads it, falling back to
     * 0.
     */
    private HashMap<Integer, Integer> groupStates;
    /**
     * Holds a single entry, the top group's title, and is only read at index 0.
     */
    private ArrayList<String> topTitles;
    /**
     * Indexed by infoType - 1, so infoType 1 to 6 are the usable values; for example infoType 3
     * picks circle_red.
     */
    final int[] circleIcons = {
            R.drawable.circle_orange, R.drawable.circle_yellow, R.drawable.circle_red,
            R.drawable.circle_green, R.drawable.circle_blue, R.drawable.circle_purple
    };

    public CompareExpandableAdapter(Context context, IphoneTreeView treeView,
                                    SparseArray<ArrayList<CompareMount>> mountsByGroup,
                                    ArrayList<EntData> entGroups, ArrayList<CompareMount> topMounts,
                                    ArrayList<String> permissionLabels) {
        this.context = context;
        this.treeView = treeView;
        this.mountsByGroup = mountsByGroup;
        this.entGroups = entGroups;
        this.topMounts = topMounts;
        this.permissionLabels = permissionLabels;
        this.groupStates = new HashMap<>();
        topTitles = new ArrayList<>();
        // Resolved once from resources here, so it is not reloaded when setData runs.
        topTitles.add(context.getResources().getString(R.string.lib_setting_to_top));
        // The pruning removes entries from the list the caller passed in, because that same
        // reference is stored.
        removeEmptyGroups();
    }

    /**
     * Walks with an explicit iterator so entries can be removed while iterating without a
     * ConcurrentModificationException. An entry goes when its entId maps to null or to an empty
     * list; with entIds [5, 7] and only 5 mapped to one mount, entGroups ends as [5].
     */
    private void removeEmptyGroups() {
        Iterator<EntData> iterator = entGroups.iterator();
        EntData entGroup;
        while (iterator.hasNext()) {
            entGroup = iterator.next();
            if (mountsByGroup.get(entGroup.getEntId()) == null || mountsByGroup.get(entGroup.getEntId()).size() == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Swaps all four sources and prunes again, but does not notify the list, so the caller must
     * call notifyDataSetChanged for the views to refresh.
     */
    public void setData(SparseArray<ArrayList<CompareMount>> list, ArrayList<EntData> entGroups, ArrayList<CompareMount> topMounts, ArrayList<String> permissionLabels) {
        mountsByGroup = list;
        this.entGroups = entGroups;
        this.topMounts = topMounts;
        this.permissionLabels = permissionLabels;
        removeEmptyGroups();
    }

    @Override
    public int getGroupCount() {
        // For example, 3 enterprise groups and 2 top mounts give 4 groups; with no top mounts the
        // same data gives 3.
        int groupSize = entGroups.size();
        if (topMounts.size() > 0) {
            groupSize++;
        }
        return groupSize;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same position mapping as getGroup; an out-of-range position yields 0 because
        // getEntData returns null instead of throwing. With top mounts, position 2 reads
        // entGroups[1].
        int entId, childrenSize = 0;
        if (topMounts.size() == 0) {
            EntData entGroup = getEntData(groupPosition);
            if (entGroup == null) {
                return childrenSize;
            }

            entId = entGroup.getEntId();

            // getMounts and mountsByGroup.get do the same lookup, so the size is read only from a
            // non-null list.
            if (getMounts(entId) != null) {
                childrenSize = mountsByGroup.get(entId).size();
            }
        } else {
            if (groupPosition == 0) {
                childrenSize = topMounts.size();
            } else {
                EntData entGroup = getEntData(groupPosition - 1);
                if (entGroup == null) {
                    return childrenSize;
                }

                entId = entGroup.getEntId();

                if (getMounts(entId) != null) {
                    childrenSize = mountsByGroup.get(entId).size();
                }
            }
        }
        return childrenSize;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns either the top title String or an EntData, so callers must check the type;
        // unlike getChildrenCount, an out-of-range position throws here.
        if (topMounts.size() == 0) {
            return entGroups.get(groupPosition);
        } else {
            if (groupPosition == 0) {
                return topTitles.get(groupPosition);
            } else {
                return entGroups.get(groupPosition - 1);
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the group cannot be resolved or has no mount list; an out-of-range
        // childPosition still throws from ArrayList.get.
        if (topMounts.size() == 0) {
            EntData entGroup = getEntData(groupPosition);
            if (entGroup == null) {
                return null;
            }

            ArrayList<CompareMount> mounts = getMounts(entGroup.getEntId());
            if (mounts != null) {
                return mounts.get(childPosition);
            }
        } else {
            if (groupPosition == 0) {
                return topMounts.get(childPosition);
            } else {
                EntData entGroup = getEntData(groupPosition - 1);
                if (entGroup == null) {
                    return null;
                }

                ArrayList<CompareMount> mounts = getMounts(entGroup.getEntId());
                if (mounts != null) {
                    return mounts.get(childPosition);
                }
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the index within its group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent) {
        // A recycled row carries its holder in the tag, so findViewById runs only when a row is
        // first inflated.
        MountGroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cloud_fragment_group, null);

            holder = new MountGroupViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.group_name);
            holder.countView = (TextView) convertView.findViewById(R.id.group_count);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.group_indicator);

            convertView.setTag(holder);
        } else {
            holder = (MountGroupViewHolder) convertView.getTag();
        }

        // All three branches fill the row the same way: the name, the child count in parentheses
        // such as "(4)", and a down arrow when expanded or a right arrow when collapsed.
        if (topMounts.size() == 0) {
            holder.nameView.setText(entGroups.get(groupPosition).getEntName());
            int count = getChildrenCount(groupPosition);
            holder.countView.setText("(" + count + ")");

            if (isExpanded) {
                holder.indicatorView.setImageResource(R.drawable.item_down);
            } else {
                holder.indicatorView.setImageResource(R.drawable.item_right);
            }
        } else {
            if(groupPosition == 0){
                holder.nameView.setText(topTitles.get(groupPosition));
                int count = getChildrenCount(groupPosition);
                holder.countView.setText("(" + count + ")");

                if (isExpanded) {
                    holder.indicatorView.setImageResource(R.drawable.item_down);
                } else {
                    holder.indicatorView.setImageResource(R.drawable.item_right);
                }
            }else {
                // Shifted by one because group 0 is the top group in this branch.
                holder.nameView.setText(entGroups.get(groupPosition - 1).getEntName());
                int count = getChildrenCount(groupPosition);
                holder.countView.setText("(" + count + ")");

                if (isExpanded) {
                    holder.indicatorView.setImageResource(R.drawable.item_down);
                } else {
                    holder.indicatorView.setImageResource(R.drawable.item_right);
                }
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {
        // Set only for non-CompareMount entries of topMounts, where it is used as a 1-based index.
        int infoType;
        MountChildViewHolder holder;

        // 第一次进入些界面convertView为Null,需要填充布局资源并绑定数据
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cloud_fragment_child, null);

            holder = new MountChildViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(
                    R.id.iv_child_item_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_child_item_title);
            holder.capacityView = (TextView) convertView.findViewById(R.id.tv_child_item_capacity);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_child_item_count);
            convertView.setTag(holder);
        } else {
            holder = (MountChildViewHolder) convertView.getTag();
        }

        // The enterprise branches index mountsByGroup without a null check and rely on
        // removeEmptyGroups having kept only entIds that have a list.
        if (topMounts.size() == 0) {
            int entId = entGroups.get(groupPosition).getEntId();
            CompareMount mount = mountsByGroup.get(entId).get(childPosition);
            holder.titleView.setText(mount.getLibraryName());
            holder.capacityView.setText(AppInfo2.formatSize(context, mount.getSizeOrgUse()));
            holder.countView.setText(String.format(context.getResources().getString(R.string.library_child_member_count), mount.getMemberCount()));
            AvatarLoader.getInstance().displayAvatar(context, mount, holder.iconView);
        } else {
            // Restored on every bind because a recycled row may have been hidden by the
            // permission-label case below.
            holder.capacityView.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.VISIBLE);

            if (groupPosition == 0) {
                Object object = topMounts.get(childPosition);
                if (object instanceof CompareMount) {
                    CompareMount mount = (CompareMount) object;
                    holder.titleView.setText(mount.getLibraryName());
                    holder.capacityView.setText(AppInfo2.formatSize(context, mount.getSizeOrgUse()));
                    holder.countView.setText(String.format(context.getResources().getString(R.string.library_child_member_count), mount.getMemberCount()));
                    AvatarLoader.getInstance().displayAvatar(context, mount, holder.iconView);
                } else {
                    // An Integer entry is a 1-based index: infoType 1 shows permissionLabels[0]
                    // with circle_orange, and the capacity and count lines are hidden.
                    infoType = (Integer) object;
                    holder.titleView.setText(permissionLabels.get(infoType - 1));
                    holder.iconView.setImageResource(circleIcons[infoType - 1]);

                    holder.capacityView.setVisibility(View.GONE);
                    holder.countView.setVisibility(View.GONE);
                }
            } else {
                int entId = entGroups.get(groupPosition - 1).getEntId();
                CompareMount mount = mountsByGroup.get(entId).get(childPosition);
                holder.titleView.setText(mount.getLibraryName());
                holder.capacityView.setText(AppInfo2.formatSize(context, mount.getSizeOrgUse()));
                holder.countView.setText(String.format(context.getResources().getString(R.string.library_child_member_count), mount.getMemberCount()));
                AvatarLoader.getInstance().displayAvatar(context, mount, holder.iconView);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // Returns 2 for a group's last child, 0 for the group row itself (childPosition -1) when
        // collapsed, and 1 otherwise. This check runs first, so for a group with no children count
        // - 1 is -1 and the group row gets 2 whether or not it is expanded.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            return 2;
        } else if (childPosition == -1 && !treeView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void updateGroupHeader(View view, int groupPosition, int childPos, int alpha) {
        TextView groupName, groupCount;
        // Mirrors getGroupView's mapping so the pinned header shows the same name and "(count)" as
        // the group row below it.
        if (topMounts.size() == 0) {
            groupName = (TextView) view.findViewById(R.id.head_group_name);
            groupName.setText(entGroups.get(groupPosition).getEntName());
            groupCount = (TextView) view.findViewById(R.id.head_group_count);
            int count = getChildrenCount(groupPosition);
            groupCount.setText("(" + count + ")");
        } else {
            if(groupPosition == 0){
                groupName = (TextView) view.findViewById(R.id.head_group_name);
                groupName.setText(topTitles.get(groupPosition));
                groupCount = (TextView) view.findViewById(R.id.head_group_count);
                int count = getChildrenCount(groupPosition);
                groupCount.setText("(" + count + ")");
            }else {
                groupName = (TextView) view.findViewById(R.id.head_group_name);
                groupName.setText(entGroups.get(groupPosition - 1).getEntName());
                groupCount = (TextView) view.findViewById(R.id.head_group_count);
                int count = getChildrenCount(groupPosition);
                groupCount.setText("(" + count + ")");
            }
        }
    }

    @Override
    public void setGroupState(int groupPosition, int state) {
        groupStates.put(groupPosition, state);
    }

    @Override
    public int getGroupState(int groupPostion) {
        // Positions never passed to setGroupState report 0. Keys are positions, so stored states
        // stay at their old positions after setData changes the groups.
        if (groupStates.containsKey(groupPostion)) {
            return groupStates.get(groupPostion);
        }

        return 0;
    }

    private EntData getEntData(int position) {
        EntData entGroup;
        // Turns any out-of-range index, negative ones included, into null by catching the
        // exception, which lets the callers above treat a missing group as empty.
        try {
            entGroup = entGroups.get(position);
        } catch (IndexOutOfBoundsException e) {
            entGroup = null;
        }

        return entGroup;
    }

    private ArrayList<CompareMount> getMounts(int entId) {
        return mountsByGroup.get(entId);
    }

    /**
     * Cached in a group row's tag by getGroupView.
     */
    public static class MountGroupViewHolder {
        TextView nameView;
        TextView countView;
        ImageView indicatorView;
    }

    /**
     * Cached in a child row's tag by getChildView.
     */
    public static class MountChildViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView capacityView;
        TextView countView;
    }
}
