/*
 * Shows a read-only, bottom-anchored summary of a related item: the manifest name, a task row
 * (title, star, completion, executor avatar, date subtitle) and, when present, one subtask row.
 * The constructor only stores the entity and the listener. onCreate sizes the window, inflates the
 * layout, finds the views in initView and then fills them in initData, which depends on those
 * views already being assigned. All three checkboxes are disabled, so the dialog only displays
 * state. The show button closes the dialog and hands the task's local ID to the listener, and it
 * is made unclickable when the entity does not allow it.
 */
package com.sellelor.tasksdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.TaskDateTextUtil;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

public class RelevanceDialog extends Dialog {
    private static final String TAG = "RelevanceDialog";
    private RelativeLayout rootView;
    private TextView mMfNameTV;
    private CheckBox starBox;
    private CheckBox completeBox;
    private TagTextView titleTV;
    private View subArea;
    private TextView subTitleTV;
    private ImageView relevanceIV;
    private CircleImageView avatarIV;// 负责人
    public TextView unreadTV;

    private View subtaskView;
    private CheckBox subtaskCompleteCB;
    private TextView subtaskNameTV;
    private LinearLayout subtaskExtraAreaLL;
    private CircleImageView subtaskExecuteAvatarCIV;
    private TextView subtaskExecuteNameTV;
    private TextView subtaskDeadlineTV;
    private ImageView subtaskRelevanceIV;

    private Button showRelevanceTaskBTN;

    Context mContext;

    private Manifest manifest;
    private TaskRelevanceInfoEntity mTaskRelevanceInfoEntity;
    /**
     * Set only when the entity carries a task; while it is null the show button forwards nothing.
     */
    private String relevanceTaskUid;

    private OnRelevanceClickListener onListener;

    /**
     * The entity may be null; initData handles that by closing the dialog right after creation.
     */
    public RelevanceDialog(Context context, TaskRelevanceInfoEntity taskRelevanceInfoEntity, OnRelevanceClickListener listener) {
        super(context, R.style.DateSelectDialog);

        mContext = context;
        mTaskRelevanceInfoEntity = taskRelevanceInfoEntity;
        onListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full width, content height, bottom gravity and zero decor padding make the dialog sit
        // edge to edge along the bottom of the screen.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);

        setContentView(R.layout.ts_task_relevance_view);
        // Order matters here: initData writes into fields that initView assigns, so swapping the
        // two calls would dereference null views.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mMfNameTV = (TextView) findViewById(R.id.ts_task_relevance_mf_name);
        completeBox = (CheckBox) findViewById(R.id.ts_task_item_complete_box);
        completeBox.setEnabled(false);
        starBox = (CheckBox) findViewById(R.id.ts_task_item_star_box);
        starBox.setEnabled(false);
        titleTV = (TagTextView) findViewById(R.id.ts_common_item_title_tv);
        subArea = findViewById(R.id.ts_common_item_sub_area);
        subTitleTV = (TextView) findViewById(R.id.ts_common_item_subtitle_tv);
        relevanceIV = (ImageView) findViewById(R.id.ts_task_item_relevance_icon);
        avatarIV = (CircleImageView) findViewById(R.id.ts_common_item_avatar_iv);
        unreadTV = (TextView) findViewById(R.id.ts_common_item_unread_tv);
        unreadTV.setVisibility(View.GONE);

        subtaskView = findViewById(R.id.ts_relevance_subtask_view);
        subtaskCompleteCB = (CheckBox) findViewById(R.id.ts_subtask_item_complete_box);
        subtaskCompleteCB.setEnabled(false);
        subtaskNameTV = (TextView) findViewById(R.id.tv_name);
        subtaskExtraAreaLL = (LinearLayout) findViewById(R.id.ts_subtask_extra_area);
        subtaskExecuteAvatarCIV = (CircleImageView) findViewById(R.id.ts_subtask_execute_avatar);
        subtaskExecuteNameTV = (TextView) findViewById(R.id.ts_subtask_execute_name);
        subtaskDeadlineTV = (TextView) findViewById(R.id.ts_subtask_deadline);
        subtaskRelevanceIV = (ImageView) findViewById(R.id.ts_subtask_relevance_icon);

        showRelevanceTaskBTN = (Button) findViewById(R.id.ts_task_relevance_show_btn);
        // Dismisses first, then notifies; with no task (relevanceTaskUid null) or no listener, a
        // click only closes the dialog.
        showRelevanceTaskBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onListener != null && relevanceTaskUid != null) {
                    onListener.onRelevanceClick(v, relevanceTaskUid);
                }
            }
        });

        Button cancelBTN = (Button) findViewById(R.id.ts_task_relevance_close);
        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initData() {
        // With nothing to show, the dialog closes itself during onCreate.
        if (mTaskRelevanceInfoEntity == null) {
            dismiss();
            return;
        }

        Manifest manifest = mTaskRelevanceInfoEntity.getManifest();
        Task task = mTaskRelevanceInfoEntity.getTask();
        SubTask subTask = mTaskRelevanceInfoEntity.getSubTask();
        if (manifest != null) {
            this.manifest = manifest;
            mMfNameTV.setText(manifest.mfName);
        }

        // The task ID is captured here so the show button can forward it; without a task, the task
        // row keeps its layout defaults.
        if (task != null) {
            relevanceTaskUid = task.getLocalID();
            updateTaskView(task, mTaskRelevanceInfoEntity.isTaskRelevance());
        }
        // Called even for a null subtask, because that is how the subtask row gets hidden.
        updateSubTaskView(subTask);

        // This runs after initView attached the click listener. setOnClickListener marks a view
        // clickable, so doing these steps in the other order would make the button clickable
        // again. Only the clickability and the background change; the listener stays attached.
        if (!mTaskRelevanceInfoEntity.isAllow()) {
            showRelevanceTaskBTN.setBackgroundResource(R.drawable.ts_task_relevance_show_disable);
            showRelevanceTaskBTN.setClickable(false);
        }
    }

    /**
     * Completion decides the strike-through, the title colour and whether the subtitle shows the
     * completion date and user or the deadline.
     */
    public void updateTaskView(Task task, boolean isTaskRelevance) {
        titleTV.setText(task.taskName);
        starBox.setChecked(task.isStar);
        completeBox.setChecked(task.isComplete);

        CollectionUtils.setCompleteStrike(titleTV, task.isComplete);
        titleTV.setTextColor(mContext.getResources().getColor(task.isComplete ? R.color.ts_task_item_complete_title_color : R.color.ts_item_title_color));

        // Only a positive executor ID counts as assigned; zero or a negative value hides the
        // avatar.
        if (task.executorId > 0) {
            avatarIV.setVisibility(View.VISIBLE);
            AvatarLoader.setUserAvatar2(avatarIV, task.executorId);
        } else {
            avatarIV.setVisibility(View.GONE);
        }

        if (task.isComplete) {
            TaskDateTextUtil.setCompleteDateDesc(mContext, subTitleTV, task.completeTime, task.completeUserId);
        } else {
            TaskDateTextUtil.setTaskDeadline(mContext, subTitleTV, task);
        }

        subArea.setVisibility(View.VISIBLE);
        relevanceIV.setVisibility(isTaskRelevance ? View.VISIBLE : View.GONE);

        // Decided after TaskDateTextUtil has written the subtitle, so empty text collapses the
        // line instead of leaving a blank gap.
        if (TextUtils.isEmpty(subTitleTV.getText().toString()))
            subTitleTV.setVisibility(View.GONE);
        else
            subTitleTV.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole subtask row for null. Otherwise it shows the name, shows the executor avatar
     * and name only for a positive executor ID, and shows a deadline only when it is above zero.
     * Completed subtasks get the hint colour, not strike-through.
     */
    public void updateSubTaskView(SubTask subtask) {
        if (subtask == null) {
            subtaskView.setVisibility(View.GONE);
            return;
        }

        subtaskNameTV.setText(subtask.subtaskName);
        if (subtask.isComplete) {
            subtaskNameTV.setTextColor(mContext.getResources().getColor(R.color.ts_common_hint_color));
        } else {
            subtaskNameTV.setTextColor(mContext.getResources().getColor(R.color.ts_item_title_color));
        }

        subtaskExtraAreaLL.setVisibility(View.VISIBLE);
        if (subtask.executorId > 0) { // 有责任人
            subtaskExecuteAvatarCIV.setVisibility(View.VISIBLE);
            subtaskExecuteNameTV.setVisibility(View.VISIBLE);
            AvatarLoader.setUserAvatar2(subtaskExecuteAvatarCIV, subtask.executorId);
            MemberDisplayUtil.showMemberNameMarkingMe(subtaskExecuteNameTV, subtask.executorId, false);
        } else {
            subtaskExecuteAvatarCIV.setVisibility(View.GONE);
            subtaskExecuteNameTV.setVisibility(View.GONE);
        }

        if (subtask.deadline > 0) {
            subtaskDeadlineTV.setVisibility(View.VISIBLE);
            TaskDateTextUtil.setSubTaskDeadline(mContext, subtaskDeadlineTV, subtask);
        } else {
            subtaskDeadlineTV.setVisibility(View.GONE);
        }

        // The relevance icon is always visible on a subtask row, unlike the task row, where
        // isTaskRelevance decides.
        subtaskRelevanceIV.setVisibility(View.VISIBLE);
        subtaskCompleteCB.setChecked(subtask.isComplete);
    }

    private void initListener() {
    }

    /**
     * onRelevanceClick receives the clicked button and the task's local ID.
     */
    public interface OnRelevanceClickListener {
        void onRelevanceClick(View view, String taskUid);

        void onMfClick(View view, Manifest manifest);
    }
}
