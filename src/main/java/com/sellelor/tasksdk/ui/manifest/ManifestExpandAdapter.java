/*
 * Backs an expandable list whose groups are Manifest, SmartManifest and Folder entries, with a
 * folder's manifests shown as its children. items holds root entries only; a manifest with a
 * non-empty folderUid lives inside its parent through IParent, and lookups, removal and moves pick
 * the place from that field. A position is an int pair {group, child}, where a child below 0 means
 * the group row itself. isPositionDragEnabled, canMove, canCombine and canExpand gate a drag,
 * moveItem performs it, and dragPosition marks the row hidden while dragged. Row counts come from
 * two maps keyed by getLocalID.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.IParent;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SmartManifest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @Description: 清单列表扩展的适配器
 */
public class ManifestExpandAdapter extends com.yydcdut.sdlv.expand.SDAdapter<ILocal> {

    private static final String TAG = "ManifestExpandAdapter";

    private Context context;

    private List<ILocal> items;

    private ItemComparator comparator;

    /**
     * Holds the total count per item, keyed by getLocalID. It stays null until setNumStat, and a
     * missing map or key reads as 0.
     */
    private Map<String, Integer> totalNumMap;

    /**
     * Holds the expired count per item, with the same keying and defaults as totalNumMap.
     */
    private Map<String, Integer> expireNumMap;

    private OnMenuClickListener menuClickListener;

    /**
     * This is the view-tag key under which getGroupView stores the group position on the menu
     * button; menuBtnClickListener reads it back.
     */
    private int positionTagId;

    private int childPositionTagId;

    // 长按拖动
    private int[] dragPosition;

    /**
     * Captured by hideForDrag and reapplied by showView when a hidden row becomes visible again.
     */
    private int cacheBgColor; // 缓存的背景色
    private int dragBgColor; // 拖动的背景色

    /**
     * While false, isPositionDragEnabled(int[]) refuses every drag, so no drop reaches
     * canCombine(int[], int[]) either.
     */
    private boolean editable;

    /**
     * items starts empty, so every group query reports no rows until setDataSet or addItem fills
     * it.
     */
    public ManifestExpandAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<ILocal>(0);
        this.comparator = new ItemComparator();
        this.positionTagId = R.id.ts_item_position_tag;
        childPositionTagId = R.id.ts_item_child_position_tag;
        dragBgColor = context.getResources().getColor(R.color.base_item_drag_bg_color);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only IParent groups have children. An out-of-range position makes getGroup return null,
        // which gives 0.
        Object groupItem = getGroup(groupPosition);
        if (groupItem instanceof IParent) {
            return ((IParent) groupItem).getChildCount();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            AppLog.warn(TAG, "get group failed, invalid position:%d", groupPosition);
            return null;
        }
        return items.get(groupPosition);
    }

    /**
     * This does not notify the list; moveItem relies on insertAt to call notifyDataSetChanged
     * after the removal.
     */
    public Object removeGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            AppLog.warn(TAG, "remove group failed, invalid position:%d", groupPosition);
            return null;
        }
        return items.remove(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object groupItem = getGroup(groupPosition);
        if (groupItem instanceof IParent) {
            return ((IParent) groupItem).getChild(childPosition);
        } else {
            AppLog.warn(TAG, "get child failed, unexpected group item:%s", groupItem);
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change whenever rows shift; hasStableIds reports false
        // to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The cast expects a recycled view's tag to be the holder it was created with.
        ManifestItemHolder holder = null;
        if (convertView == null) {
            holder = new ManifestItemHolder();
            convertView = holder.createView(context);
        } else {
            holder = (ManifestItemHolder) convertView.getTag();
        }
        Object item = getGroup(groupPosition);
        holder.bindData(item, getTotalNum(item), getExpireNum(item));
        // Tags the menu button with this row's group position so the shared click listener knows
        // which group was tapped. Setting it on each bind keeps the tag current when views are
        // reused.
        holder.moreBtn.setTag(positionTagId, groupPosition);
        holder.moreBtn.setOnClickListener(menuBtnClickListener);
        // The row being dragged stays in the list but is hidden, leaving its slot empty.
        if (isDragPosition(groupPosition, -1)) {
            hideForDrag(convertView);
        } else {
            showView(convertView);
        }

        // Only an expanded parent shows the menu button and the hide icon on the split-color
        // background; every other group row hides the menu.
        if (isExpanded && item instanceof IParent) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.ts_common_split_color));
            holder.showBtn.setImageResource(R.drawable.ts_common_hide_btn);
            if (item instanceof Folder) {
                holder.moreBtn.setVisibility(View.VISIBLE);
            } else {
                holder.moreBtn.setVisibility(View.VISIBLE);
            }
        } else {
            holder.showBtn.setImageResource(R.drawable.ts_common_show_btn);
            holder.moreBtn.setVisibility(View.GONE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.ts_common_bg_color));
        }
        return convertView;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // This reads items directly, so unlike getGroup an out-of-range position throws. The codes
        // (Manifest 0, Folder 1, SmartManifest 2) must stay below getGroupTypeCount, which is 3.
        Object groupItem = items.get(groupPosition);
        if (groupItem instanceof Folder) {
            return 1;
        } else if (groupItem instanceof Manifest) {
            return 0;
        } else if (groupItem instanceof SmartManifest) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ManifestItemHolder holder = null;
        if (convertView == null) {
            // Child rows are created by MfChildItemCreator, held as a ManifestItemHolder and bound
            // the same way as groups.
            holder = new MfChildItemCreator();
            convertView = holder.createView(context);
        } else {
            holder = (ManifestItemHolder) convertView.getTag();
        }

        Object item = getChild(groupPosition, childPosition);
        // A missing child returns the view unbound, so a recycled view keeps whatever it showed
        // before.
        if (item == null) {
            AppLog.error(TAG, "getChildView->invalid item null at gPos = %d, childPos = %d", groupPosition, childPosition);
            return convertView;
        }
        holder.bindData(item, getTotalNum(item), getExpireNum(item));

        if (isDragPosition(groupPosition, childPosition)) {
            hideForDrag(convertView);
        } else {
            showView(convertView);
        }
        convertView.setBackgroundColor(context.getResources().getColor(R.color.ts_mf_item_expand_bg));
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Replaces the content with a sorted copy of dataSet. A null argument leaves the current list
     * and skips the refresh.
     */
    public void setDataSet(Collection<? extends ILocal> dataSet) {
        if (dataSet == null) {
            AppLog.error(TAG, "setDataSet->Invalid dataSet null");
            return;
        }
        this.items.clear();
        this.items.addAll(dataSet);
        Collections.sort(items, comparator);
        AppLog.info(TAG, "setDataSet->size: %d", dataSet.size());
        notifyDataSetChanged();
    }

    /**
     * Finds root entries only: a manifest inside a folder gives null even when present, and a hit
     * returns {index, -1}. Matching uses the items' equals.
     */
    public int[] findPosition(ILocal item) {
        if (item instanceof Manifest && !TextUtils.isEmpty(((Manifest) item).folderUid)) {
            return null;
        }
        int index = items.indexOf(item);
        if (index >= 0) {
            return new int[] { index, -1 };
        }
        return null;
    }

    /**
     * Replaces an equal entry in place or appends it; sorting and notifying are left to the
     * caller.
     */
    private void upsertLocal(ILocal item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.set(index, item);
        } else {
            items.add(item);
        }
    }

    /**
     * Both maps are required; if either is null, neither is stored.
     */
    public void setNumStat(Map<String, Integer> totalNumMap, Map<String, Integer> expireNumMap) {
        if (totalNumMap == null || expireNumMap == null) {
            AppLog.warn(TAG, "invalid param of numMap or expireNumMap null");
            return;
        }
        this.totalNumMap = totalNumMap;
        this.expireNumMap = expireNumMap;
        notifyDataSetChanged();
        AppLog.info(TAG, "num stat, totalNum.size %d, expireNum.size: %d", totalNumMap.size(), expireNumMap.size());
    }

    public void addItem(ILocal item) {
        if (item == null) {
            AppLog.warn(TAG, "add->invalid parram obj null");
            return;
        }
        // Smart manifests and folders are upserted and then re-sorted, so they land in comparator
        // order.
        if (item instanceof SmartManifest || item instanceof Folder) {
            upsertLocal(item);
            Collections.sort(items, comparator);
            notifyDataSetChanged();
            return;
        }
        // Any other ILocal reaching here must be a Manifest, or this cast throws
        // ClassCastException.
        Manifest list = (Manifest) item;
        if (TextUtils.isEmpty(list.folderUid)) {
            // A root manifest is upserted without re-sorting. It keeps its existing slot or sits
            // at the end until refresh(true) or another sort runs.
            upsertLocal(item);
            notifyDataSetChanged();
        } else {
            // add child to folder
            ILocal groupItem = findGroupByUid(list.folderUid);
            // The parent is searched among root entries only. If no entry with that uid implements
            // IParent, the manifest is logged and dropped.
            if (!(groupItem instanceof IParent)) {
                AppLog.warn(TAG, "unexpected groupItem type: %s", groupItem);
                return;
            }
            IParent parent = (IParent) groupItem;
            parent.insert(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Checks root entries only, comparing uid with getLocalID; an empty uid or an empty list gives
     * null.
     */
    public ILocal findGroupByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        if (getGroupCount() <= 0) {
            return null;
        }
        for (ILocal item : items) {
            if (uid.equals(item.getLocalID())) {
                return item;
            }
        }
        return null;
    }

    public ILocal removeByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            AppLog.error(TAG, "invalid param of uid empty");
            return null;
        }
        if (getGroupCount() <= 0) {
            return null;
        }
        // Searches both root entries and folder children, since the uid may name either.
        ILocal localItem = findItemByUid(uid);
        if (localItem instanceof Manifest) {
            // unknow it is in the group or root directly
            Manifest manifest = (Manifest) localItem;
            boolean success = removeManifest(manifest);
            return success ? manifest : null;
        }
        // When the uid was not found, localItem is null, the remove fails and null is returned.
        boolean success = items.remove(localItem);
        if (success) {
            if (localItem instanceof Folder) {
                // Removing a folder moves its manifests back to the root list instead of
                // discarding them.
                ungroupFolder((Folder) localItem);
            }
            notifyDataSetChanged();
            return localItem;
        }
        return null;
    }

    /**
     * Clears each child's folderUid so later lookups treat it as a root entry, then re-sorts. The
     * caller sends the change notice.
     */
    private void ungroupFolder(Folder item) {
        List<Manifest> childList = item.getChildList();
        if (CollectionUtils.isEmpty(childList)) {
            return;
        }
        for (Manifest manifest : childList) {
            manifest.folderUid = null;
        }
        items.addAll(childList);
        Collections.sort(items, comparator);
    }

    public boolean removeManifest(Manifest item) {
        if (item == null) return false;
        boolean success;
        // folderUid alone decides where to remove from: empty means the root list, otherwise the
        // parent group with that uid.
        if (TextUtils.isEmpty(item.folderUid)) { // 根目录操作
            success = items.remove(item);
            if (success) {
                notifyDataSetChanged();
            }
            return success;
        } else { // 文件夹操作
            // A root entry with that uid that is not an IParent makes this cast throw.
            IParent parent = (IParent) findGroupByUid(item.folderUid);
            if (parent == null) {
                AppLog.error(TAG, "not found parent by folderUid: %s", item.folderUid);
                return false;
            }
            success = parent.remove(item);
            if (success) {
                notifyDataSetChanged();
            }
            return success;
        }

    }

    /**
     * Scans root entries in order, checking each entry before its own children, so the first match
     * in that walk wins. Children are searched one level deep through getChildById.
     */
    public ILocal findItemByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        if (getGroupCount() <= 0) {
            return null;
        }
        for (ILocal item : items) {
            if (uid.equals(item.getLocalID())) {
                return item;
            }
            if (item instanceof IParent) {
                Object childItem = ((IParent) item).getChildById(uid);
                if (childItem != null) {
                    return (ILocal) childItem;
                }
            }
        }
        return null;
    }

    /**
     * Re-sorting is optional, so callers can redraw without reordering positions set by a drag.
     */
    public void refresh(boolean refreshSort) {
        if (refreshSort) {
            Collections.sort(items, comparator);
        }
        super.notifyDataSetChanged();
    }

    /**
     * 完成child item到folder的move操作
     */
    public void moveToFolder(String childUid, String newFolderUid) {
        ILocal item = findItemByUid(childUid);
        if (item == null) {
            AppLog.error(TAG, "not found item by childUid = %s", childUid);
            return;
        }
        if (!(item instanceof Manifest)) {
            AppLog.error(TAG, "invalid child item type %s, can't move", item);
            return;
        }
        Manifest child = (Manifest) item;
        // String.valueOf turns a null target into the text "null", so the comparison does not
        // throw. A root manifest sent to a null target therefore passes and ends up back at root.
        if (String.valueOf(newFolderUid).equals(child.folderUid)) {
            AppLog.warn(TAG, "source parentUid[%s] same to targetUid: %s", child.folderUid, newFolderUid);
            return;
        }

        // Removal must come before folderUid changes, because removeManifest uses the old value to
        // find where the manifest sits.
        removeManifest(child);
        // 将从前的child的folderUid修改
        if (!(findGroupByUid(newFolderUid) instanceof IParent)) { // 没有文件夹,移动到根
            child.folderUid = null;
            AppLog.warn(TAG, "not found parent item by %s, will add [%s] to root list", newFolderUid, childUid);
        } else { // 非根目录
            child.folderUid = newFolderUid;
        }

        // readd to group
        addItem(child);
    }


    public void setMenuClickListener(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    private View.OnClickListener menuBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // getGroupView sets this tag; a view without it is logged and ignored.
            Object tag = v.getTag(positionTagId);
            if (tag == null) {
                AppLog.error(TAG, "menuBtnClick->invalid tag null");
                return;
            }
            int groupPos = (Integer) tag;
            if (menuClickListener != null) {
                menuClickListener.onMenuClick(v, groupPos);
            }
        }
    };

    // ----------privates---------
    private int getTotalNum(Object item) {
        // Returns zero when no stats are set, the item is not an ILocal, or its id has no entry.
        // getExpireNum below follows the same rules.
        int num = 0;
        if (totalNumMap == null) {
            return num;
        }
        if (item instanceof ILocal) {
            Integer value = totalNumMap.get(((ILocal) item).getLocalID());
            num = value == null ? 0 : value;
        }
        return num;
    }

    private int getExpireNum(Object item) {
        int num = 0;
        if (expireNumMap == null) {
            return num;
        }
        if (item instanceof ILocal) {
            Integer value = expireNumMap.get(((ILocal) item).getLocalID());
            num = value == null ? 0 : value;
        }
        return num;
    }

    ////////////////////////长按拖动//////////////////////////
    /**
     * @descp 判断是否可移动
     */
    @Override
    public boolean canCombine(int[] from, int[] to) {
        // A drop onto a child row is refused, so only root rows can receive a combine. An empty
        // folder accepts a manifest and a manifest accepts another manifest; every other pair is
        // refused, including any non-empty folder.
        if (to[1] >= 0) {
            // 最终的需要插入的位置 只能是 独立的项目 类型的group
            // 不支持 目标位置 是文件夹等
            return false;
        }
        Object toObj = getGroup(to[0]);
        Object fromObj;
        if (from[1] >= 0) {
            fromObj = getChild(from[0], from[1]);
        } else {
            fromObj = getGroup(from[0]);
        }
        if (toObj instanceof Folder && ((Folder) toObj).isChildEmpty()) {
            // 当空文件夹下面没有任何项目的时候 可以拖入想进的东西去
            return fromObj instanceof Manifest;
        } else if (toObj instanceof Manifest) {
            if (fromObj instanceof Manifest) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPositionDragEnabled(int[] position) {
        // Nothing can be dragged until setEditable(true) is called. System-default smart manifests
        // and manifests, and folders of type 1 or 2, stay fixed; other types and positions with no
        // item are refused.
        if (!editable) {
            return false;
        }
        if (position == null || position.length <= 0) {
            AppLog.warn(TAG, "invalid param of position: %s", StringUtils2.joinInts(position));
            return false;
        }
        // getItemAt needs two entries, so a one-element position yields null and is refused below.
        ILocal item = getItemAt(position);
        if (item instanceof SmartManifest) {
            return !((SmartManifest) item).isSystemDefault;
        } else if (item instanceof Manifest) {
            return !((Manifest) item).isSystemDefault;
        } else if (item instanceof Folder) {
            return !(((Folder) item).folderType == 1 || ((Folder) item).folderType == 2);
        }
        return false;
    }

    @Override
    public boolean canMove(int[] from, int[] to) {
        if (!editable) {
            return false;
        }
        if (to == null || to.length <= 0 || from == null || from.length <= 0) {
            AppLog.warn(TAG, "invalid param of from: %s, to: %s", StringUtils2.joinInts(from), StringUtils2.joinInts(to));
            return false;
        }
        // Only a target folder of type 1 or 2 restricts moves; any other target allows them. A
        // type 1 folder takes manifests only from a type 1 folder. A type 2 folder takes manifests
        // from a type 2 folder, or with mfType 3 from the root or another folder.
        Object toObj = getGroup(to[0]);
        if (toObj instanceof Folder) {
            if (((Folder) toObj).folderType == 1) {
                // 只能是lists
                Object fromObj = getItemAt(from);
                if (!(fromObj instanceof Manifest)) {
                    return false;
                }
                Object fromGroup = getGroup(from[0]);
                if (fromGroup instanceof Folder && ((Folder) fromGroup).folderType == 1) {
                    // from folder of the same type
                    return true;
                }
                return false;
            } else if (((Folder) toObj).folderType == 2) {
                Object fromObj = getItemAt(from);
                if (!(fromObj instanceof Manifest)) {
                    return false;
                }
                Object fromGroup = getGroup(from[0]);
                if (fromGroup instanceof Folder) {
                    if (((Folder) fromGroup).folderType == 2) {
                        return true;
                    } else {
                        Object fromchild = getChild(from[0], from[1]);
                        if (fromchild instanceof Manifest) {
                            return ((Manifest) fromchild).mfType == 3;
                        } else {
                            AppLog.warn(TAG, "from obj not manifest, %d,%d, %s", from[0], from[1], fromchild.toString());
                            return false;
                        }
                    }
                } else if (fromGroup instanceof Manifest) {
                    return ((Manifest) fromGroup).mfType == 3;
                } else {
                    AppLog.warn(TAG, "from obj not manifest, %d,%d, %s", from[0], from[1], fromGroup.toString());
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean moveItem(int[] from, int[] to) {
        AppLog.debug(TAG, "move from: %s, to: %s", StringUtils2.joinInts(from), StringUtils2.joinInts(to));
        // Removes first, then inserts at the target; if that fails, the item goes back at from. If
        // nothing was removed, both inserts receive null and the result is false.
        ILocal item = removeAt(from);
        boolean success = insertAt(to, item);
        if (!success) {
            success = insertAt(from, item);
        }
        return success;
    }

    /**
     * Children are removed only from Folder groups; any other group with a child index gives null.
     * No change notice is sent here.
     */
    private ILocal removeAt(int[] position) {
        int groupPos = position[0];
        int childPos = position[1];
        if (childPos < 0) {
            return (ILocal) removeGroup(groupPos);
        }
        Object groupItem = getGroup(groupPos);
        if (!(groupItem instanceof Folder)) {
            return null;
        }
        return ((Folder) groupItem).remove(childPos);
    }

    /**
     * 是否可以移动到目标位置
     *
     * @param from 当前位置
     * @param to   目标位置
     * @return   lists只能移到folder内
     */
    @Override
    public boolean canExpand(int[] from, int[] to) {
        // Only a manifest held over a folder's group row may expand it. A child row resolves to a
        // manifest, not a folder, so it is refused.
        ILocal fromItem = getItemAt(from);
        ILocal toItem = getItemAt(to);
        if (!(fromItem instanceof Manifest)) {
            // fome folder or other group item
            return false;
        }
        if (!(toItem instanceof Folder)) {
            // to root or other child item
            return  false;
        }

        return true;
    }

    /**
     * The new orderNum comes from the neighbors of position, and a neighbor that getGroup or
     * getChild returns as null counts as 0. If both are at or above 32503651199000, that value is
     * returned; if only the previous one is, the current time from DateTimeUtils2 is used.
     * Otherwise the midpoint is taken: 500 and 200 give 350, and a first group with next 200 gives
     * 100.
     */
    public long getMiddleOrderNum(int[] position) {
        if (position == null || position.length < 2) {
            return 0;
        }
        long preNum, nextNum;
        if (position[1] < 0) { // group
            Object prevItem = getGroup(position[0] - 1);
            Object nextItem = getGroup(position[0] + 1);
            preNum = getOrderNum(prevItem);
            nextNum = getOrderNum(nextItem);
        } else { // child
            Object prevItem = getChild(position[0], position[1] - 1);
            Object nextItem = getChild(position[0], position[1] + 1);
            preNum = getOrderNum(prevItem);
            nextNum = getOrderNum(nextItem);
        }
        if (preNum >= 32503651199000L &&
                nextNum >= 32503651199000L) {
            return 32503651199000L;
        } else if (preNum >= 32503651199000L) {
            return DateTimeUtils2.currentMillis();
        } else {
            return (preNum + nextNum) / 2;
        }
    }

    /**
     * Null and other types count as 0; the field value is widened to long.
     */
    private long getOrderNum(Object item) {
        if (item == null) {
            return 0;
        }
        long num = 0;
        if (item instanceof Folder) {
            num = ((Folder) item).orderNum;
        } else if (item instanceof Manifest) {
            num = ((Manifest) item).orderNum;
        } else if (item instanceof SmartManifest) {
            num = ((SmartManifest) item).orderNum;
        }
        return num;
    }

    /**
     * 获取某一项的item
     *
     * @param positions 位置
     */
    public ILocal getItemAt(int[] positions) {
        // A null position, or one with fewer than two entries, gives null.
        if (positions == null || positions.length < 2) {
            AppLog.warn(TAG, "invalid param of position: %s", StringUtils2.joinInts(positions));
            return null;
        }
        int groupPos = positions[0];
        int childPos = positions[1];
        if (childPos < 0) {
            return (ILocal) getGroup(groupPos);
        }

        // 在folder中获取child
        Object groupItem = getGroup(groupPos);
        // Children are read only from Folder groups, not from other IParent types.
        if (!(groupItem instanceof Folder)) {
            return null;
        }
        Object childItem = ((Folder) groupItem).getChild(childPos);
        return (ILocal) childItem;
    }

    /**
     * A manifest with a child index goes into the folder at that index; anything else goes to the
     * root at groupPos. This is the step that sends the change notice after a move.
     */
    private boolean insertAt(int[] position, ILocal item) {
        if (position == null || position.length < 2 || item == null) {
            AppLog.warn(TAG, "invalid param of position: %s, item: %s", StringUtils2.joinInts(position), item);
            return false;
        }
        int groupPos = position[0];
        int childPos = position[1];
        if (item instanceof Manifest && childPos >= 0) {
            Object groupItem = getGroup(groupPos);
            if (groupItem == null || !(groupItem instanceof Folder)) {
                AppLog.warn(TAG, "invalid param of groupItem");
                return false;
            }
            Folder parent = (Folder) groupItem;
            Manifest child = (Manifest) item;
            parent.insert(child, childPos);
        } else {
            // groupPos may equal the group count, which appends the item at the end.
            if (groupPos < 0 || groupPos > getGroupCount()) {
                AppLog.warn(TAG, "invalid param of position: %s, item: %s", StringUtils2.joinInts(position), item);
                return false;
            }
            items.add(groupPos, item);
        }
        notifyDataSetChanged();
        return true;
    }

    /**
     * 判断position是否是被拖动的去掉的item
     */
    public boolean isDragPosition(int group, int child) {
        // A dragged group hides only its header row (child below 0), not its children; a dragged
        // child hides only that exact child row.
        if (dragPosition == null || dragPosition.length < 2) {
            return false;
        }
        if (group != dragPosition[0]) {
            return false;
        }
        boolean match = false;
        if (dragPosition[1] >= 0) {
            match = dragPosition[1] == child;
        } else {
            // group移走的样子
            match = child < 0;
        }
        return match;
    }

    public int[] getDragPosition() {
        return dragPosition;
    }

    public void setDragPosition(int[] dragPosition) {
        this.dragPosition = dragPosition;
    }

    /**
     * INVISIBLE, unlike GONE, keeps the row's space in the layout. The drawing-cache background is
     * saved here for showView.
     */
    public void hideForDrag(View item) {
        item.setVisibility(View.INVISIBLE);
        item.setDrawingCacheEnabled(true);
        cacheBgColor = item.getDrawingCacheBackgroundColor();
    }

    public void showView(View view) {
        // Visible views are skipped, so cacheBgColor is applied only to views that were hidden.
        // getGroupView and getChildView set their own background afterwards.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setBackgroundColor(cacheBgColor);
    }

    /**
     * pos is the group position of the tapped menu button.
     */
    public interface OnMenuClickListener {
        void onMenuClick(View v, int pos);
    }
}
