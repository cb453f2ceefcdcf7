package com.sellelor.tasksdk.ui.notify;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.TaskNotify;
import com.sellelor.tasksdk.ui.tasklist.TaskListListeners;
import com.sellelor.tasksdk.ui.view.TagTextView;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.TaskDateTextUtil;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for task notifications. Every refresh goes through notifyDataSetChanged, which re-sorts
 * the list so the newest createTime comes first.
 */
public class NotifyAdapter extends BaseAdapter {
    private static final String TAG = "NotifyAdapter";
    private Context context;
    private List<TaskNotify> notifies;

    private boolean editMode;

    public TaskListListeners.OnItemCheckListener checkListener;

    public NotifyAdapter(Context context) {
        this.context = context;
        notifies = new ArrayList<>();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifies.size();
    }

    @Override
    public Object getItem(int position) {
        return getNotify(position);
    }

    /**
     * Returns null rather than throwing when the position is outside [0, count).
     */
    public TaskNotify getNotify(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }

        return notifies.get(position);
    }

    /**
     * Every mutator ends here, so the list is always re-sorted before the views refresh.
     * Collections.sort is stable, so notifies with equal createTime keep their current relative
     * order.
     */
    @Override
    public void notifyDataSetChanged() {
        Collections.sort(notifies, new Comparator<TaskNotify>() {
            @Override
            public int compare(TaskNotify o1, TaskNotify o2) {
                return compareByCreateTime(o1, o2);
            }

            public int compareByCreateTime(TaskNotify o1, TaskNotify o2) {
                // Descending order: createTime 200 vs 100 gives -1, so the 200 entry is placed
                // first. Explicit comparisons avoid the overflow that subtracting two times could
                // cause.
                if (o1.createTime > o2.createTime) {
                    return -1;
                } else if (o1.createTime < o2.createTime) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        super.notifyDataSetChanged();
    }

    public void insertNotify(TaskNotify notify, int position) {
        if (notify == null) {
            return;
        }

        // Clamps the index into [0, size]. For example, with 3 items, position 7 becomes 3 and -2
        // becomes 0. The re-sort that follows still decides the final slot.
        if (position < 0) {
            position = 0;
        } else if (position > notifies.size()) {
            position = notifies.size();
        }

        notifies.add(position, notify);
        notifyDataSetChanged();
    }

    public void addOrUpdateNotify(TaskNotify notify) {
        if (notify == null) {
            return;
        }

        // Matching uses TaskNotify.equals. A match is replaced in its slot rather than duplicated.
        int index = notifies.indexOf(notify);
        if (index == -1) {
            notifies.add(notify);
        } else {
            notifies.set(index, notify);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the first match. taskUid must not be null, because equals is called on it.
     */
    public TaskNotify findNotify(String taskUid) {
        for (TaskNotify notify : notifies) {
            if (taskUid.equals(notify.taskUid)) {
                return notify;
            }
        }
        return null;
    }

    public void addNotifies(List<TaskNotify> dataSet) {
        if (dataSet == null) {
            AppLog.error(TAG, "addDataSet->Invalid dataSet null");
            return;
        }

        // An element is skipped if it is already present, including one added earlier in this same
        // loop. The logged size is the input size, not the number added.
        for (TaskNotify taskNotify : dataSet) {
            if (notifies.contains(taskNotify)) {
                continue;
            }
            notifies.add(taskNotify);
        }

        AppLog.info(TAG, "addDataSet->size: %d", dataSet.size());
        notifyDataSetChanged();
    }

    public void clearNotifies() {
        notifies.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay tied to one notify across re-sorts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = View.inflate(context, R.layout.ts_common_task_item, null);
            holder = new ViewHolder();
            holder.rootView = view.findViewById(R.id.ts_common_item_root);
            holder.bgView = view.findViewById(R.id.ts_common_item_bg_view);
            holder.completeBox = (CheckBox) view.findViewById(R.id.ts_task_item_complete_box);
            holder.titleView = (TagTextView) view.findViewById(R.id.ts_common_item_title_tv);
            holder.subArea = view.findViewById(R.id.ts_common_item_sub_area);
            holder.subtitleView = (TextView) view.findViewById(R.id.ts_common_item_subtitle_tv);
            holder.relevanceIcon = (ImageView) view.findViewById(R.id.ts_task_item_relevance_icon);
            holder.unreadView = (TextView) view.findViewById(R.id.ts_common_item_unread_tv);
            holder.progressArea = view.findViewById(R.id.ts_common_item_progress_area);
            holder.avatarView = (CircleImageView) view.findViewById(R.id.ts_common_item_avatar_iv);
            holder.starBox = (CheckBox) view.findViewById(R.id.ts_task_item_star_box);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        TaskNotify notify = notifies.get(position);
        bindTitle(holder.titleView, notify);
        bindCompleteBox(holder.completeBox, notify, position);
        holder.completeBox.setOnCheckedChangeListener(completeCheckListener);

        TextView unreadView = holder.unreadView;
        // The count passed here is always 0, so this badge is always hidden. The unread count is
        // passed to setWidthPercent instead.
        setUnreadBadge(unreadView, 0);

        if (notify.isTaskComplete()) {
            holder.bgView.setBackgroundResource(R.drawable.ts_task_item_complete_bg_selector);
        } else {
            holder.bgView.setBackgroundResource(R.drawable.ts_task_item_bg_selector);
        }

        if (notify.task.executorId > 0) {
            holder.avatarView.setVisibility(View.VISIBLE);
            AvatarLoader.setUserAvatar2(holder.avatarView, notify.task.executorId);
        } else {
            holder.avatarView.setVisibility(View.GONE);
        }

        holder.starBox.setTag(R.id.ts_item_position_tag, position);
        holder.starBox.setChecked(notify.task.isStar);
        // Star toggling is blocked in edit mode and for completed tasks.
        holder.starBox.setEnabled(!editMode && !notify.task.isComplete);
        holder.starBox.setOnCheckedChangeListener(starCheckListener);

        AppLog.debug(TAG, "item.task.taskName " + notify.task.taskName + "item.task.isRelevance " + notify.task.isRelevance);
        // The sub area appears if any of these states holds. Archived or deleted takes priority:
        // it shows the deleted text and hides the relevance icon instead of the completion or
        // deadline text.
        if (notify.task.isArchived || notify.task.isDeleted || notify.task.isComplete || notify.task.deadline > 0 || notify.task.isRelevance) {
            holder.subArea.setVisibility(View.VISIBLE);
            if (notify.task.isArchived || notify.task.isDeleted) {
                holder.subtitleView.setText(R.string.ts_mf_deleted);
                holder.subtitleView.setTextColor(context.getResources().getColor(R.color.base_bg_red));
                holder.relevanceIcon.setVisibility(View.GONE);
            } else {
                if (notify.task.isRelevance) {
                    holder.relevanceIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.relevanceIcon.setVisibility(View.GONE);
                }

                if (notify.task.isComplete) {
                    TaskDateTextUtil.setCompleteDateDesc(context, holder.subtitleView, notify.task.completeTime, notify.task.completeUserId);
                } else if (notify.task.deadline > 0) {
                    TaskDateTextUtil.setTaskDeadline(context, holder.subtitleView, notify.task);
                }
            }
        } else {
            holder.subArea.setVisibility(View.GONE);
        }

        // Runs after the block above, so a relevance task shows the sub area and icon even when
        // archived or deleted. This overrides the GONE set for those states.
        if (notify.task.isRelevance) {
            holder.subArea.setVisibility(View.VISIBLE);
            holder.relevanceIcon.setVisibility(View.VISIBLE);
        }

        int percent = 0;
        // Completed tasks always show 0 percent progress.
        if (notify.task != null && !notify.task.isComplete) {
            percent = notify.task.completePercent;
        }

        TaskUtil.setWidthPercent(context, holder.progressArea, percent, notify.unreadCount);

        return view;
    }

    /**
     * 0 hides the badge, and anything above 99 shows "99+" on the wider background. Other values,
     * including negatives, are shown as digits.
     */
    public void setUnreadBadge(TextView unreadView, int unreadCount) {
        if (unreadCount == 0) {
            unreadView.setVisibility(View.GONE);
        } else if (unreadCount > 99) {
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText("99+");
            unreadView.setBackgroundResource(R.drawable.ts_tasklist_unread_xxx_icon);
        } else {
            String countText = String.valueOf(unreadCount);
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText(countText);
            unreadView.setBackgroundResource(R.drawable.ts_tasklist_unread_xx_icon);
        }
    }

    private void bindTitle(TextView titleView, TaskNotify notify) {
        String title = notify.getDataTitle();
        titleView.setText(title);

        CollectionUtils.setCompleteStrike(titleView, notify.isTaskComplete()); // a done task struck through (it hid every open task's title)
    }

    private void bindCompleteBox(CheckBox completeBox, TaskNotify notify, int position) {
        completeBox.setTag(R.id.ts_item_position_tag, position);
        completeBox.setChecked(notify.isTaskComplete());
        completeBox.setEnabled(!notify.isTaskDeleted() && !editMode);
    }

    /**
     * One listener instance is shared by all rows, so the row is read from the position tag set at
     * bind time. A missing tag means the box was never bound, and the change is ignored.
     */
    private CompoundButton.OnCheckedChangeListener completeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            Integer position = (Integer) view.getTag(R.id.ts_item_position_tag);
            if (position == null) {
                AppLog.warn(TAG, "onCompleteCheck->invalid tag of position null");
                return;
            }

            if (checkListener != null) {
                checkListener.onCheckChanged(view, isChecked, position);
            }
        }

    };

    /**
     * Star changes are reported through onCheckStateChanged, while completion changes use
     * onCheckChanged.
     */
    private CompoundButton.OnCheckedChangeListener starCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            Integer position = (Integer) view.getTag(R.id.ts_item_position_tag);
            if (position == null) {
                AppLog.warn(TAG, "onStarCheck->invalid tag of position null");
                return;
            }

            if (checkListener != null) {
                checkListener.onCheckStateChanged(view, isChecked, position);
            }
        }
    };

    public void setCheckListener(TaskListListeners.OnItemCheckListener listener) {
        this.checkListener = listener;
    }

    public static class ViewHolder {
        View rootView;
        View bgView;
        CheckBox completeBox;
        TagTextView titleView;
        View subArea;
        TextView subtitleView;
        ImageView relevanceIcon;
        TextView unreadView;
        View progressArea;
        CircleImageView avatarView;
        CheckBox starBox;
    }
}
