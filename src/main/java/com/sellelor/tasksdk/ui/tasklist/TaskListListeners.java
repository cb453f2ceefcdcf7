/*
 * Callback interfaces for a task list: one reports checkbox changes on items and one reports item
 * clicks, each passing the view and an int.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.view.View;
import android.widget.CompoundButton;

public class TaskListListeners {
    public interface OnItemCheckListener {
        public abstract void onCheckChanged(CompoundButton paramCompoundButton, boolean paramBoolean, int paramInt);

        public abstract void onCheckStateChanged(CompoundButton paramCompoundButton, boolean paramBoolean, int paramInt);
    }

    public interface OnItemClickListener {
        public abstract void onItemClick(View paramView, int paramInt);
    }
}
