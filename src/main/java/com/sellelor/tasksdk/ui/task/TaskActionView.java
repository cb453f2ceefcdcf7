/*
 * Wraps the task-creation action bar: a tag button, an executor button, a deadline button and a
 * tag selection bar. This view handles only the tag button itself, by showing the tag bar with
 * nothing preselected. Executor clicks, deadline changes and tag picks go to listeners that the
 * host installs, and the remaining setters only forward to the child views.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sellelor.base.log.AppLog;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.ui.view.TagListView;
import com.sellelor.tasksdk.ui.view.TaskDeadlineBtn;
import com.sellelor.tasksdk.util.AvatarLoader;

public class TaskActionView extends FrameLayout implements View.OnClickListener {

	private static final String TAG = TaskActionView.class.getSimpleName();

	private View actionBar;
	private ImageView tagBtn;
	private ImageView executorBtn;
	private TaskDeadlineBtn deadlineBtn;
	private TagListView tagSelectBar;

	public TaskActionView(Context context) {
		super(context);
		init(null, 0);
	}

	public TaskActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public TaskActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Every constructor ends here, and attrs and defStyle are accepted but never read. The three
	 * buttons are looked up inside actionBar, while the tag bar is looked up in the whole inflated
	 * layout.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		LayoutInflater.from(getContext()).inflate(R.layout.ts_task_create_action_bar, this, true);
		actionBar = findViewById(R.id.ts_task_create_action_bar);
		tagSelectBar = (TagListView) findViewById(R.id.ts_task_taglist_bar);
		tagBtn = (ImageView) actionBar.findViewById(R.id.ts_task_action_tag_btn);
		executorBtn = (ImageView) actionBar.findViewById(R.id.ts_task_action_executor_btn);
		deadlineBtn = (TaskDeadlineBtn) actionBar.findViewById(R.id.ts_task_action_deadline_btn);
		tagBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the tag button is registered with this listener, so any other id falls through with
		// no action.
		int id = v.getId();
		AppLog.debug(TAG, "onClick->v.uid = %d", id);

		if (id == R.id.ts_task_action_tag_btn) {
			showTagListBar(null);
		}
	}

	/**
	 * A null name shows the tag bar without a chosen tag, as the tag button does. Hosts can pass a
	 * tag name instead.
	 */
	public void showTagListBar(String tagName) {
		tagSelectBar.show(tagName);
	}

	public void hideTagListBar() {
		tagSelectBar.hide();
	}

	public long getDeadlineTime() {
		return deadlineBtn.getDeadlineTime();
	}

	public void setDeadlineTime(long deadline) {
		deadlineBtn.setDeadlineTime(deadline);
	}

	public void setOnExecutorBtnClickListener(OnClickListener listener) {
		executorBtn.setOnClickListener(listener);
	}

	public void setExecutorBtnEnabled(boolean enabled) {
		executorBtn.setEnabled(enabled);
	}

	public void setExecutorImage(Bitmap image) {
		executorBtn.setImageBitmap(image);
	}

	public void setExecutorImage(Member member) {
		AvatarLoader.setMemberAvatar(executorBtn, member);
	}

	/**
	 * Restores the default executor icon after either setExecutorImage overload has replaced it.
	 */
	public void resetExecutorImage() {
		executorBtn.setImageResource(R.drawable.ts_task_executor_btn);
	}

	public void setOnDeadlineChangeListener(TaskDeadlineBtn.OnDeadlineChangeListener listener) {
		deadlineBtn.setChangeListener(listener);
	}

	public void setOnTagItemSelectedListener(TagListView.OnTagItemSelectedListener listener) {
		tagSelectBar.setOnItemSelectedListener(listener);
	}
}
