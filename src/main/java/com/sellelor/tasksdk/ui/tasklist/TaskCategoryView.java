/*
 * Holds the title view of one category header row in a task list and fills it from a TopCategory.
 * inflateView must run before bindCategory, since binding writes into the title view that
 * inflation caches and tags on the root.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.TopCategory;
import com.sellelor.tasksdk.util.TaskDateTextUtil;

public class TaskCategoryView
{
  public TextView titleView;
  private int mode;

  public TaskCategoryView(int mode)
  {
    this.mode = mode;
  }

  public View inflateView(Context context, int layout)
  {
    View view = LayoutInflater.from(context).inflate(layout, null, false);
    this.titleView = ((TextView)view.findViewById(R.id.ts_common_item_title_tv));
    view.setTag(this);
    return view;
  }

  public void bindCategory(TopCategory cat) {
    // An order number of zero or below means no time is set, so the row shows the fixed no-time
    // string. Any positive value formats the category's time as date text instead.
    if (cat.orderNum <= 0L) {
      this.titleView.setText(this.titleView.getContext().getString(R.string.ts_mf_no_conf_time));
    } else {
      TaskDateTextUtil.setDateText(this.titleView.getContext(), this.titleView, cat.getCatTimeMillis());
    }
  }
}
