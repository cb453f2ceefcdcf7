/*
 * Adapter for task actions that keeps its own list instead of ArrayAdapter's storage. The base
 * add, insert, remove, getItem and getPosition overrides route to the action methods, and each
 * change that alters the list calls notifyDataSetChanged. getView inflates a row once, caches its
 * children in a ViewHolder tagged on the view, and bindView fills the title, a disabled complete
 * checkbox and an archive date line. insertAction skips null and duplicate actions, while addAll
 * and setActions add without a duplicate check.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.ui.view.TagTextView;
import com.sellelor.tasksdk.util.TaskDateTextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TaskListAdapter2 extends ArrayAdapter {
    /**
     * Log lines take the archive list activity's class name as their tag.
     */
    private static final String TAG = TaskArchiveListActivity.class.getSimpleName();

    private Context context;
    /**
     * Backing list for everything shown. The superclass is created with no items, and the
     * overrides below read and write this list instead.
     */
    private List<TaskAction> actions;
    /**
     * Only affects getItemViewType.
     */
    private boolean compact;

    @Override
    public void add(Object paramObject) {
        addAction((TaskAction)paramObject);
    }

    @Override
    public Object getItem(int paramInt) {
        return getAction(paramInt);
    }

    @Override
    public int getPosition(Object paramObject) {
        return indexOfAction((TaskAction)paramObject);
    }

    @Override
    public void insert(Object paramObject, int paramInt) {
        insertAction((TaskAction)paramObject, paramInt);
    }

    @Override
    public void remove(Object paramObject) {
        removeAction((TaskAction)paramObject);
    }

    public TaskListAdapter2(Context context) {
        // Resource id 0 goes to the superclass because rows are built by createItemView, not by
        // ArrayAdapter.
        super(context, 0);
        this.context = context;
        actions = new ArrayList<>(0);
    }

    public void setCompact(boolean paramBoolean) {
        this.compact = paramBoolean;
    }

    public boolean isCompact() {
        return this.compact;
    }

    /**
     * Always inserts at the head, so the most recently added action is shown first.
     */
    public void addAction(TaskAction action) {
        insertAction(action, 0);
    }

    /**
     * Null and an action already present (by equals) are ignored without a notify. Out-of-range
     * indexes are clamped: with 3 items, -2 inserts at 0 and 10 appends at 3.
     */
    public void insertAction(TaskAction action, int index) {
        if (action== null)
            return;
        if (actions.contains(action))
            return;

        if (index < 0)
            index = 0;
        else if (index >= getCount()) {
            index = getCount();
        }
        actions.add(index, action);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list. Null is logged and leaves the list unchanged, while an empty
     * collection clears it.
     */
    public void setActions(Collection<? extends TaskAction> collections) {
        if (collections == null) {
            AppLog.warn(TAG, "invalid params of collectoin null");
            return;
        }
        actions.clear();
        actions.addAll(collections);
        notifyDataSetChanged();
    }


    @Override
    public void addAll(Collection collections) {
        // Empty input returns without notifying. Otherwise items are appended at the end, unlike
        // addAction, which inserts at the head.
        if (CollectionUtils.isEmpty(collections)) {
            return;
        }
        actions.addAll(collections);
        notifyDataSetChanged();
    }


    @Override
    public void clear() {
        actions.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    /**
     * An out-of-range position returns null instead of throwing.
     */
    public TaskAction getAction(int paramInt) {
        if ((paramInt >= 0) && (paramInt < getCount())) {
            return (TaskAction)actions.get(paramInt);
        }
        return null;
    }

    public int indexOfAction(TaskAction action) {
        if (action == null)
            return -1;
        return actions.indexOf(action);
    }

    public void removeAction(TaskAction task) {
        if (task == null)
            return;
        // Notifies only when an element was actually removed.
        if (actions.remove(task))
            notifyDataSetChanged();
    }

    /**
     * Compares each action's uid as a string, so a uid of 42 matches "42". Only the first match is
     * removed and returned. An empty uid or no match returns null.
     */
    public TaskAction removeActionByUid(String uid) {
        if (CollectionUtils.isEmpty(uid)) {
            return null;
        }

        Iterator iter = actions.iterator();
        while (iter.hasNext()) {
            TaskAction action = (TaskAction)iter.next();
            if (String.valueOf(action.uid).equals(uid)) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                iter.remove();
                notifyDataSetChanged();
                return action;
            }
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The compact flag gives every row the same type. getView inflates the same layout for both
     * types.
     */
    @Override
    public int getItemViewType(int paramInt) {
        return this.compact ? 1 : 0;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // A row is inflated only when no recycled view is passed in; otherwise the recycled view
        // is reused with its tagged ViewHolder.
        if (paramView == null) {
            paramView = createItemView(this.context, R.layout.ts_common_task_item);
        }
        bindView((ViewHolder)paramView.getTag(), paramInt);
        return paramView;
    }

    public View createItemView(Context paramContext, int paramInt) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(paramContext).inflate(paramInt, null, false);
        holder.completeBox = ((CheckBox)view.findViewById(R.id.ts_task_item_complete_box));
        holder.starBox = ((CheckBox)view.findViewById(R.id.ts_task_item_star_box));
        holder.titleView = ((TagTextView)view.findViewById(R.id.ts_common_item_title_tv));
        holder.subArea = view.findViewById(R.id.ts_common_item_sub_area);
        holder.subtitleView = ((TextView)view.findViewById(R.id.ts_common_item_subtitle_tv));
        holder.mfNameView = ((TextView)view.findViewById(R.id.tv_mf_name));
        holder.commentIcon = ((ImageView)view.findViewById(R.id.ts_task_item_comment_icon));
        holder.attachIcon = ((ImageView)view.findViewById(R.id.ts_task_item_attach_icon));
        holder.avatarView = ((CircleImageView)view.findViewById(R.id.ts_common_item_avatar_iv));
        holder.progressArea = view.findViewById(R.id.ts_common_item_progress_area);
        holder.unreadView = ((TextView)view.findViewById(R.id.ts_common_item_unread_tv));
        // These visibilities are set once, at creation, because bindView never changes these
        // views.
        holder.subtitleView.setVisibility(View.VISIBLE);
        holder.subArea.setVisibility(View.VISIBLE);
        holder.starBox.setVisibility(View.GONE);
        holder.attachIcon.setVisibility(View.GONE);
        holder.commentIcon.setVisibility(View.GONE);
        holder.mfNameView.setVisibility(View.GONE);
        holder.avatarView.setVisibility(View.GONE);
        holder.unreadView.setVisibility(View.GONE);
        view.setTag(holder);
        return view;
    }

    public void bindView(ViewHolder holder, int position) {
        TaskAction action = getAction(position);
        holder.titleView.setText(action.taskName);
        holder.completeBox.setChecked(action.isComplete);
        // The checkbox shows the state but is disabled, so a row cannot be toggled from it.
        holder.completeBox.setEnabled(false);

        TaskDateTextUtil.setArchiveDateDesc(context, holder.subtitleView, action.actionTime, action.actionUserId);
    }

    private class ViewHolder {
        public CheckBox completeBox;
        public CheckBox starBox;
        public TagTextView titleView;
        public View subArea;
        public TextView subtitleView;
        public TextView mfNameView;
        public ImageView commentIcon;
        public ImageView attachIcon;
        public CircleImageView avatarView;
        public View progressArea;
        public TextView unreadView;

        private ViewHolder() {
        }
    }
}
