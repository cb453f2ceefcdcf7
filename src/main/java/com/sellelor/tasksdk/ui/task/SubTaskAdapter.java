/*
 * Shows sub-tasks in a list, each row holding a completion checkbox, the name, and an optional
 * extra area with executor avatar and name, deadline and relevance icon. The adapter owns its data
 * list: setSubTasks copies into it, and addSubTask and removeByUid edit it, each then notifying
 * the view. Checkbox changes pass through one shared listener that reads the row position from a
 * view tag and forwards it to the CompleteChangeListener. Taps on the relevance icon reach the
 * RelevanceClickListener with the sub-task's uid.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.sellelor.tasksdk.util.TaskDateTextUtil;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubTaskAdapter extends BaseAdapter {
    private static final String TAG = "SubTaskAdapter";
    private CompleteChangeListener completeChangeListener;
    private RelevanceClickListener relevanceListener;
    /**
     * When true, rows bound afterwards get disabled checkboxes; setLocked does not notify, so
     * visible rows keep their state until they are rebound.
     */
    private boolean locked;

    public static interface CompleteChangeListener {
        void onCompleteChange(CompoundButton buttonView, int position, boolean isChecked);
    }

    public static interface RelevanceClickListener {
        void onRelevanceClick(View view, String subTaskId);
    }

    private List<SubTask> subTasks;
    /**
     * One instance serves all rows and tells them apart only by the position tag set in getView;
     * with no CompleteChangeListener set, changes are dropped.
     */
    private CompoundButton.OnCheckedChangeListener onCompleteCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer position = (Integer)buttonView.getTag(R.id.ts_item_position_tag);
            // A box without the position tag is logged and skipped rather than reported with a
            // guessed position.
            if (position == null) {
                AppLog.warn(TAG, "onCompleteCheck->invalid tag of position null");
                return;
            }
            if (completeChangeListener != null) {
                completeChangeListener.onCompleteChange(buttonView, position, isChecked);
            }
        }
    };

    public static class SubTaskViewHolder {
        CheckBox checkBox;
        TextView nameView;
        LinearLayout extraArea;
        CircleImageView executorAvatar;
        TextView executorName;
        TextView deadline;
        ImageView relevanceIcon;
    }


    private Context context;
    private SlideAndDragListView listView;

    public SubTaskAdapter(Context context, SlideAndDragListView listView) {
        this.context = context;
        this.listView = listView;
        // The list object is never replaced: setSubTasks copies into it, so no caller's list is
        // held.
        this.subTasks = new ArrayList<SubTask>();
    }

    public void setCompleteChangeListener(CompleteChangeListener completeChangeListener) {
        this.completeChangeListener = completeChangeListener;
    }

    public void setRelevanceListener(RelevanceClickListener relevanceListener) {
        this.relevanceListener = relevanceListener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public int getCount() {
        return subTasks.size();
    }

    @Override
    public Object getItem(int position) {
        return getSubTask(position);
    }

    public SubTask getSubTask(int position) {
        if (position >= 0 && position < getCount()) {
            return subTasks.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not sub-task identities, so they shift after removeByUid.
        return position;
    }

    /**
     * Appends without checking for an existing sub-task with the same uid.
     */
    public void addSubTask(SubTask subTask) {
        subTasks.add(subTask);
        notifyDataSetChanged();
    }


    /**
     * Linear search by uid; subtaskId must not be null because equals is called on it, while a
     * sub-task whose uid is null simply never matches.
     */
    public SubTask findByUid(final String subtaskId) {
        for (SubTask subTask : subTasks) {
            if (subtaskId.equals(subTask.uid)) {
                return subTask;
            }
        }
        return null;
    }

    /**
     * Removes only the first sub-task with a matching uid and notifies only then; no match leaves
     * the list and the view untouched.
     */
    public void removeByUid(String subTaskId) {
        Iterator<SubTask> it = subTasks.iterator();
        while (it.hasNext()) {
            SubTask subTask = it.next();
            if (subTaskId.equals(subTask.uid)) {
                it.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Null is logged and keeps the current rows; otherwise the contents are copied, so later edits
     * to the argument do not reach the adapter.
     */
    public void setSubTasks(List<SubTask> subTasks) {
        if (subTasks == null) {
            AppLog.error(TAG, "setDataSet->Invalid dataSet null");
            return;
        }
        this.subTasks.clear();
        this.subTasks.addAll(subTasks);
        AppLog.info(TAG, "setDataSet->size: %d", subTasks.size());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        SubTaskViewHolder holder;
        if (convertView == null) {
            view = View.inflate(context, R.layout.ts_task_detail_child_list_item, null);
            holder = new SubTaskViewHolder();
            holder.checkBox = (CheckBox)view.findViewById(R.id.ts_subtask_item_complete_box);
            holder.nameView = (TextView)view.findViewById(R.id.tv_name);
            holder.extraArea = (LinearLayout)view.findViewById(R.id.ts_subtask_extra_area);
            holder.executorAvatar = (CircleImageView)view.findViewById(R.id.ts_subtask_execute_avatar);
            holder.executorName = (TextView)view.findViewById(R.id.ts_subtask_execute_name);
            holder.deadline = (TextView)view.findViewById(R.id.ts_subtask_deadline);
            holder.relevanceIcon = (ImageView)view.findViewById(R.id.ts_subtask_relevance_icon);
            // Attached once when the row is created; each bind below detaches and reattaches it
            // around setChecked.
            holder.checkBox.setOnCheckedChangeListener(onCompleteCheckedListener);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SubTaskViewHolder)view.getTag();
        }
        // Unlike getSubTask, this indexes directly, relying on the list view to pass only
        // positions below getCount().
        final SubTask subTask = subTasks.get(position);

        // The tag is set before setChecked, and the listener is detached while the box is set, so
        // binding raises no change callback.
        holder.checkBox.setTag(R.id.ts_item_position_tag, position);
        holder.checkBox.setEnabled(!locked);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(subTask.isComplete);
        holder.checkBox.setOnCheckedChangeListener(onCompleteCheckedListener);
        holder.nameView.setText(subTask.subtaskName);
        // Completed sub-tasks draw the name in the hint color, open ones in the title color.
        if (subTask.isComplete) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.ts_common_hint_color));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.ts_item_title_color));
        }
        // The area shows when any of executor, deadline or relevance is set, and each child is
        // then shown or hidden on its own. Example: executorId 0, deadline above 0 and no
        // relevance give a visible area holding only the deadline text.
        if (subTask.executorId > 0 || subTask.deadline > 0 || subTask.isRelevance) {
            holder.extraArea.setVisibility(View.VISIBLE);
            // 设置执行人
            if (subTask.executorId > 0) {
                holder.executorAvatar.setVisibility(View.VISIBLE);
                holder.executorName.setVisibility(View.VISIBLE);
                AvatarLoader.setUserAvatar2(holder.executorAvatar, subTask.executorId);
                MemberDisplayUtil.showMemberNameMarkingMe(holder.executorName, subTask.executorId, false);
            } else {
                holder.executorAvatar.setVisibility(View.GONE);
                holder.executorName.setVisibility(View.GONE);
            }
            // 设置截止日期
            if (subTask.deadline > 0) {
                holder.deadline.setVisibility(View.VISIBLE);
                TaskDateTextUtil.setSubTaskDeadline(context, holder.deadline, subTask);
            } else {
                holder.deadline.setVisibility(View.GONE);
            }
            // 设置关联图标
            if (subTask.isRelevance) {
                holder.relevanceIcon.setVisibility(View.VISIBLE);
                holder.relevanceIcon.setImageResource(R.drawable.ts_subtask_relevance_enable_icon);
                // A new listener on each bind means a recycled icon reports this row's uid;
                // relevanceListener is read only when the icon is clicked.
                holder.relevanceIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        relevanceListener.onRelevanceClick(v, subTask.uid);
                    }
                });
            } else {
                holder.relevanceIcon.setVisibility(View.GONE);
            }
        } else {
            holder.extraArea.setVisibility(View.GONE);
        }
        return view;
    }

}
