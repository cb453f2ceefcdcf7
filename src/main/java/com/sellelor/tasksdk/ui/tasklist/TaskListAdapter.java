/*
 * Shows one flat list that mixes TopCategory headers, Category headers and Task rows, where the
 * tasks of a group follow its header in items. The add methods place headers and tasks into that
 * list, finding existing categories by equals, and getItemViewType maps each entry to one of four
 * row types that getView hands to a matching holder. Check boxes and the category add button carry
 * their row position as a view tag, so three shared listeners can report that position to the
 * callbacks set by the caller. Flags for edit mode, read-only, dimming, showing completed tasks
 * and one highlighted position change how task rows are bound.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TopCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskListAdapter extends BaseAdapter {
    public static final String TAG = "TaskListAdapter";
    public TaskListListeners.OnItemClickListener clickListener;
    public Context context;
    public int itemLayoutId;
    public int categoryLayoutId;
    public int itemMode;
    public boolean editMode;
    /**
     * Positions of rows chosen in edit mode; getTaskView checks membership with the row position
     * boxed as an Integer.
     */
    public List<Integer> selectedPositions = new ArrayList<Integer>(5);
    public TaskListListeners.OnItemCheckListener checkListener;
    private boolean checkable;
    private List<Object> items;
    private boolean showCompleted;
    private boolean dimmed;
    private boolean readOnly;
    /**
     * -1 leaves every row visible; the row at a matching position is drawn invisible by
     * getTaskView.
     */
    private int highlightedPosition = -1;
    /**
     * Shared by all task rows; the position comes from the ts_item_position_tag set in
     * getTaskView, and a missing tag only logs a warning.
     */
    private CompoundButton.OnCheckedChangeListener starCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer pos = (Integer) buttonView.getTag(R.id.ts_item_position_tag);
            if (pos == null) {
                AppLog.warn(TAG, "onStarCheck->invalid tag of position null");
                return;
            }
            if (checkListener != null) {
                checkListener.onCheckStateChanged(buttonView, isChecked,
                        pos);
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener completeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer pos = (Integer) buttonView.getTag(R.id.ts_item_position_tag);
            if (pos == null) {
                AppLog.warn(TAG, "onCompleteCheck->invalid tag of position null");
                return;
            }

            if (checkListener != null) {
                checkListener.onCheckChanged(buttonView, isChecked, pos);
            }
        }
    };
    /**
     * Attached only to add buttons of categories with isRightBtnVisible set; the reported position
     * is that of the header row.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag(R.id.ts_item_position_tag);
            if (pos == null) {
                AppLog.warn(TAG, "onCompleteCheck->invalid tag of position null");
                return;
            }
            if (clickListener != null) {
                clickListener.onItemClick(v, pos);
            }
        }
    };
    private int backgroundColor;

    public TaskListAdapter(Context context, int itemLayoutId, int mode) {
        this(context, itemLayoutId, mode, R.layout.ts_task_group_item);
    }

    public TaskListAdapter(Context context, int itemLayoutId, int mode, int categoryLayoutId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.categoryLayoutId = categoryLayoutId;
        this.itemMode = mode;
        items = new ArrayList<Object>();
        showCompleted = true;
        // Resolved once here and reapplied by showView when a hidden row is shown again.
        backgroundColor = context.getResources().getColor(R.color.white);
    }

    public void addItem(Object obj) {
        if (obj == null) {
            return;
        }

        items.add(obj);
        notifyDataSetChanged();
    }

    public void addItems(Collection<?> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        items.addAll(list);
        notifyDataSetChanged();
    }

    public void addCategoryTasks(Map<Category, List<Task>> groups) {
        if (groups == null) {
            return;
        }

        final List<Category> categories = new ArrayList<>(groups.keySet());
        // Categories are sorted by their natural order so new headers are appended in that order.
        Collections.sort(categories);
        for (int j = 0; j < categories.size(); j++) {
            final Category category = categories.get(j);
            // Example: items [A, t1] and groups {A: [t2], B: [t3]} give [A, t2, t1, B, t3],
            // because a known group takes new tasks directly under its header while an unknown one
            // is appended with its tasks.
            if (items.contains(category)) {
                int index = items.indexOf(category);
                // insert items right after the group title
                items.addAll(index + 1, groups.get(category));
            } else {
                items.add(category);
                items.addAll(groups.get(category));
            }
        }
        notifyDataSetChanged();
    }

    public void addTopCategories(Map<TopCategory, Map<Category, List<Task>>> topGroups) {
        if (topGroups == null) {
            return;
        }
        final List<TopCategory> categories = new ArrayList<>(topGroups.keySet());
        Collections.sort(categories);
        for (int i = 0; i < categories.size(); i++) {
            final TopCategory category = categories.get(i);
            // Each top header is appended only if absent, and its categories then go through
            // addCategoryTasks, so new category headers land at the end of items and the adapter
            // is notified once per top category plus once more at the end.
            if (items.contains(category)) {
                addCategoryTasks(topGroups.get(category));
            } else {
                items.add(category);
                addCategoryTasks(topGroups.get(category));
            }
        }
        notifyDataSetChanged();
    }

    public void appendCategoryTasks(Map<Category, List<Task>> groups) {
        if (groups == null) {
            return;
        }

        final List<Category> categories = new ArrayList<>(groups.keySet());
        // Unlike addCategoryTasks there is no sorting, so headers follow the map's key order;
        // tasks of a known category land at the very end, which keeps them under their header only
        // when that header starts the last group.
        for (int j = 0; j < categories.size(); j++) {
            final Category category = categories.get(j);
            if (items.contains(category)) {
                // append items to the end of the list
                items.addAll(items.size(), groups.get(category));
            } else {
                items.add(category);
                items.addAll(groups.get(category));
            }
        }
        notifyDataSetChanged();
    }

    public void addTask(Category group, Task task) {
        // A task for a known group goes directly under its header, ahead of the group's existing
        // tasks; otherwise header and task are appended.
        if (items.contains(group)) {
            int index = items.indexOf(group);
            items.add(index + 1, task);
        } else {
            items.add(group);
            items.add(task);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
        AppLog.info(TAG, "clear");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * The given list is used as is, not copied; null keeps the current items but still notifies.
     */
    public void setItems(List<Object> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    /**
     * Read only when a new TaskItemView is created and does not notify, so it affects rows created
     * afterwards.
     */
    public void setShowCompleted(boolean show) {
        showCompleted = show;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions are logged and yield null.
        if (position < 0 || position >= getCount()) {
            AppLog.warn(TAG, "getItem->invalid param of position: %d, current size: %d", position, getCount());
            return null;
        }
        return items.get(position);
    }

    public Category findCategory(String catId) {
        if (catId != null) {
            for (Object item : items) {
                if (item instanceof Category) {
                    Category category = (Category) item;
                    if (catId.equals(category.catId)) {
                        return category;
                    }
                }
            }
        }
        return null;
    }

    public Task findTask(String taskUid) {
        if (taskUid != null) {
            for (Object item : items) {
                if (item instanceof Task) {
                    Task task = (Task) item;
                    if (taskUid.equals(task.uid)) {
                        return task;
                    }
                }
            }
        }
        return null;
    }

    public int indexOfTask(String uid) {
        if (uid != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof Task && uid.equals(((Task) items.get(i)).uid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Task removeTask(String taskUid) {
        if (taskUid == null) {
            return null;
        }
        // protecting concurrent modification
        Iterator<Object> it = items.iterator();
        Task task;
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof Task) {
                task = (Task) obj;
                if (taskUid.equals(task.uid)) {
                    // Removing through the iterator stops at the first task with this uid and
                    // notifies only when one was found.
                    it.remove();
                    notifyDataSetChanged();
                    return task;
                }
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Types 2 and 3 share the task path and types 0 and 1 get header views; an unknown value
        // returns convertView unchanged.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                view = getTopCategoryView(position, convertView, parent);
                break;
            case 1:
                view = getCategoryView(position, convertView, parent);
                break;
            case 2:
            case 3:
                view = getTaskView(position, convertView, parent);
                break;
            default:
                break;
        }
        return view;
    }

    private View getTopCategoryView(int position, View convertView, ViewGroup parent) {
        TaskCategoryView holder;
        View view = convertView;
        if (view == null) {
            holder = new TaskCategoryView(itemMode);
            view = holder.inflateView(context, R.layout.ts_task_topgroup_item);
        } else {
            // The cast relies on the list recycling views per type, so a view from the type 0 pool
            // always carries a TaskCategoryView tag.
            holder = (TaskCategoryView) convertView.getTag();
        }
        TopCategory category = (TopCategory) getItem(position);
        holder.bindCategory(category);
        return view;
    }

    private View getCategoryView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new CategoryViewHolder(itemMode);
            view = holder.inflateView(context, categoryLayoutId);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        Category category = (Category) getItem(position);
        holder.bind(category, isCheckable());
        // The listener and position tag are cleared when the button is not wanted, so a recycled
        // header does not report an old position.
        if (category.isRightBtnVisible) {
            holder.addButton.setOnClickListener(itemClickListener);
            holder.addButton.setTag(R.id.ts_item_position_tag, position);
        } else {
            holder.addButton.setOnClickListener(null);
            holder.addButton.setTag(R.id.ts_item_position_tag, null);
        }

        // Passing 0 to addRule removes a rule; both rules are reset on each bind because a
        // recycled header may have had the other alignment. Completed categories center the title,
        // others align it left.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.titleLayout.getLayoutParams();
        if (category.isCompleteCategory()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        return view;
    }

    private View getTaskView(int position, View convertView, ViewGroup parent) {
        TaskItemView holder;
        View view = convertView;
        if (view == null) {
            holder = new TaskItemView(context, itemMode, showCompleted);
            view = holder.inflateView(context, itemLayoutId);
        } else {
            holder = (TaskItemView) convertView.getTag();
        }
        Task task = (Task) getItem(position);
        // Listeners are shared by all rows; the position tags set next tell them which row fired.
        holder.starBox.setOnCheckedChangeListener(starCheckListener);
        holder.completeBox.setOnCheckedChangeListener(completeCheckListener);

        holder.starBox.setTag(R.id.ts_item_position_tag, position);
        holder.completeBox.setTag(R.id.ts_item_position_tag, position);
        // In edit mode the complete box shows the edit check drawable and is bound as selected
        // when the position is in selectedPositions.
        if (editMode) {
            holder.completeBox.setButtonDrawable(R.drawable.ts_common_edit_check_box);
            holder.bindTask(task, editMode, selectedPositions.contains(position), dimmed);
        } else {
            holder.completeBox.setButtonDrawable(R.drawable.ts_complete_check_box);
            holder.bind(task, dimmed);
        }

        // Read-only disables both boxes; otherwise the star is disabled only for completed tasks.
        holder.starBox.setEnabled(readOnly ? false : !task.isComplete);
        holder.completeBox.setEnabled(readOnly ? false : true);

        // The highlighted row keeps its space but is invisible, with the drawing cache enabled;
        // every other row is made visible again.
        if (isHighlighted(position)) {
            hideView(view);
        } else {
            showView(view);
        }
        return view;
    }

    public void updateUnread(Map<String, Integer> unreadMap) {
        Iterator<String> it = unreadMap.keySet().iterator();
        String key;
        while (it.hasNext()) {
            key = it.next();
            // Each key is a task uid; findTask and indexOfTask each scan items, and the same task
            // object is written back at its own index.
            Task task = findTask(key);
            if (task != null) {
                task.setUnread(unreadMap.get(key));
                int index = indexOfTask(key);
                items.set(index, task);
                AppLog.verbose(TAG, "index = %d, task = %s", index, task.toString());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Tasks are always enabled, categories follow isClickable, and TopCategory headers or
        // out-of-range positions are not.
        Object obj = getItem(position);
        if (obj instanceof Task) {
            return true;
        } else if (obj instanceof Category) {
            return ((Category) obj).isClickable;
        }
        return false;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int idx) {
        Object obj = getItem(idx);
        int type = 0;
        if (obj instanceof Task) {
            Task task = (Task) obj;
            // Completed and open tasks get separate types so a recycled row is reused only for a
            // task of the same state.
            type = task.isComplete ? 3 : 2;
        } else if (obj instanceof Category) {
            type = 1;
        } else if (!(obj instanceof TopCategory)) {
            AppLog.warn(TAG, "getItemViewType->unknown item: %s", obj);
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public boolean isHighlighted(int position) {
        return position == highlightedPosition;
    }

    public void setHighlightedPosition(int i) {
        this.highlightedPosition = i;
    }

    public void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
        view.setDrawingCacheEnabled(true);
    }

    // restore to normal status
    public void showView(View view) {
        // Because of the early return, the background color is set only when a row comes back from
        // INVISIBLE or GONE.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setBackgroundColor(backgroundColor);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setCheckListener(TaskListListeners.OnItemCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, so non-clickable headers
        // take no clicks.
        return false;
    }

    public boolean isCheckable() {
        return checkable;
    }

    /**
     * Does not notify; headers pick up the new divider visibility on their next bind.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

}
