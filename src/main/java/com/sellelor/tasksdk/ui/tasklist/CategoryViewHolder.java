/*
 * Builds and fills the header row for one task group in the task list. inflateView must run first:
 * it inflates the layout, keeps the title, subtitle, add button and two divider views in fields,
 * and stores the holder as the view's tag so a recycled row can get it back. bind then picks the
 * title text and background from the category's catType and orderNum, shows a manager subtitle for
 * one type, and sets the divider and button visibility.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.sellelor.tasksdk.util.TaskDateTextUtil;

public class CategoryViewHolder {
    private int mode;
    public LinearLayout titleLayout;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView addButton;
    private View line;
    private View line1;

    public CategoryViewHolder(int mode) {
        this.mode = mode;
    }

    public View inflateView(Context context, int layoutId) {
        final View view = LayoutInflater.from(context).inflate(layoutId, null, false);
        titleLayout = (LinearLayout) view.findViewById(R.id.ts_common_item_title_layout);
        titleView = (TextView) view.findViewById(R.id.ts_common_item_title_tv);
        subtitleView = (TextView) view.findViewById(R.id.ts_common_item_subtitle_tv);

        addButton = (ImageView) view.findViewById(R.id.ts_task_item_group_add_btn);
        line = view.findViewById(R.id.line);
        line1 = view.findViewById(R.id.line1);

        // TaskListAdapter.getCategoryView reads this tag back from a recycled convertView and
        // casts it, so the tag must be this holder.
        view.setTag(this);
        return view;
    }

    public void bind(Category category, boolean isCheckable) {
        // Rows are recycled, so the subtitle is hidden first; only type 5 with a positive
        // thirdManagerId shows it again.
        subtitleView.setVisibility(View.GONE);
        // category grouped by deadline
        if (category.catType == 2) {
            // order number used for the group without a deadline
            if (category.orderNum == 32503651199000L) {
                titleView.setText(titleView.getContext().getString(R.string.ts_mf_no_deadline));
                titleView.setBackgroundResource(R.drawable.ts_task_category_title_bg);
            } else {
                // In this branch the title text and background are left to TaskDateTextUtil, which
                // gets the category's time in milliseconds.
                TaskDateTextUtil.setExpiredBackground(titleView.getContext(), titleView, category.getCatTimeMillis());
            }
        // category grouped by executor
        } else if (category.catType == 3) {
            // An orderNum of Long.MAX_VALUE selects the no-executor label; any other value shows
            // the name of the member whose id getCatExecutorId returns.
            if (category.orderNum == Long.MAX_VALUE) {
                titleView.setText(titleView.getContext().getString(R.string.ts_mf_no_executor));
            } else {
                MemberDisplayUtil.showMemberName(titleView, category.getCatExecutorId());
            }
            titleView.setBackgroundResource(R.drawable.ts_task_category_title_bg);
        // category with a third-party manager
        } else if (category.catType == 5) {
            titleView.setText(category.catTitle);
            if (category.thirdManagerId > 0) {
                subtitleView.setVisibility(View.VISIBLE);
                MemberDisplayUtil.showMemberNameMarkingMe(subtitleView, category.thirdManagerId, false);
                // When the manager is the signed-in user, the "me" string is appended after the
                // name that showMemberNameMarkingMe wrote.
                if (category.thirdManagerId == UserSession.getInstance().getUserId()) {
                    subtitleView.append(subtitleView.getContext().getString(R.string.ts_common_mf_me));
                }
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        } else {
            // A category whose catTitle equals the old to-assign string is shown with the current
            // to-assign string; catTitle must not be null here.
            if (category.catTitle.equals(titleView.getContext().getString(R.string.ts_mf_to_assign_name_old))) {
                titleView.setText(titleView.getContext().getString(R.string.ts_mf_to_assign_name));
            } else {
                titleView.setText(category.catTitle);
            }
        }

        // Both divider views follow the adapter's checkable flag, while the add button is hidden
        // on every bind.
        int visibility = isCheckable ? View.VISIBLE : View.GONE;
        line.setVisibility(visibility);
        line1.setVisibility(visibility);
        addButton.setVisibility(View.GONE);
    }
}
