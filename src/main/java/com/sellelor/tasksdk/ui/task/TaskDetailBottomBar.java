/*
 * Builds a four-tab bar (star, attachment, calendar, more) from a layout and forwards a tap on
 * each tab's container to a single OnTabClickListener. The constructor inflates the layout, looks
 * up the views, then reads the session user's permissions. The calendar tab is shown only when a
 * user exists and has calendar permission. The host must set the listener, or taps are dropped. It
 * should call setTabState whenever the task's read-only, starred or completed state changes.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.User;

public class TaskDetailBottomBar extends LinearLayout implements View.OnClickListener {
    private LinearLayout llTabStar;
    private ImageView ivTabStar;
    private TextView tvTabStar;

    private LinearLayout llTabAttach;
    private TextView tvTabAttach;
    private ImageView ivTabAttach;

    private LinearLayout llTabCalendar;
    private ImageView ivTabCalendar;
    private TextView tvTabCalendar;

    private LinearLayout llTabMore;
    private ImageView ivTabMore;
    private TextView tvTabMore;

    private OnTabClickListener onTabClickListener;

    private boolean hasCalendarPermission;
    private boolean hasSendFilePermission;
    private boolean hasYunkuPermission;

    /**
     * Each callback receives the tapped container layout, not its icon or label.
     */
    public interface OnTabClickListener {
        void onStarClick(View v);

        void onAttachClick(View v);

        void onCalendarClick(View v);

        void onMoreClick(View v);
    }

    public TaskDetailBottomBar(Context context) {
        this(context, null);
    }

    /**
     * The order matters: initView needs the inflated children to resolve ids, and initData changes
     * llTabCalendar's visibility, so it must run after initView.
     */
    public TaskDetailBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.ts_task_detail_bottom_bar, this);
        initView();
        initData();
    }

    /**
     * Click listeners go only on the four containers, so onClick only ever sees one of those four
     * ids.
     */
    private void initView() {
        llTabStar = (LinearLayout) findViewById(R.id.ll_tab_star);
        ivTabStar = (ImageView) findViewById(R.id.iv_tab_star);
        tvTabStar = (TextView) findViewById(R.id.tv_tab_star);

        llTabAttach = (LinearLayout) findViewById(R.id.ll_tab_attach);
        tvTabAttach = (TextView) findViewById(R.id.tv_tab_attach);
        ivTabAttach = (ImageView) findViewById(R.id.iv_tab_attach);

        llTabCalendar = (LinearLayout) findViewById(R.id.ll_tab_calendar);
        ivTabCalendar = (ImageView) findViewById(R.id.iv_tab_calendar);
        tvTabCalendar = (TextView) findViewById(R.id.tv_tab_calendar);

        llTabMore = (LinearLayout) findViewById(R.id.ll_tab_more);
        ivTabMore = (ImageView) findViewById(R.id.iv_tab_more);
        tvTabMore = (TextView) findViewById(R.id.tv_tab_more);

        llTabStar.setOnClickListener(this);
        llTabAttach.setOnClickListener(this);
        llTabCalendar.setOnClickListener(this);
        llTabMore.setOnClickListener(this);
    }

    /**
     * Permissions are read once, at construction, so a later session change does not update the
     * bar. A null user is treated as having no permissions.
     */
    private void initData() {
        User user = UserSession.getInstance().getUser();
        if (user != null) {
            hasSendFilePermission = user.hasSendFilePermission();
            hasYunkuPermission = user.hasYunkuPermission();
            hasCalendarPermission = user.hasCalendarPermission();
        } else {
            hasSendFilePermission = false;
            hasYunkuPermission = false;
            hasCalendarPermission = false;
        }

        // GONE rather than INVISIBLE removes the calendar tab from layout, so it takes no space.
        if ( hasCalendarPermission )
            llTabCalendar.setVisibility(VISIBLE);
        else
            llTabCalendar.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored silently.
        if (null == onTabClickListener)
            return ;

        final int iId = v.getId();
        if (iId == R.id.ll_tab_star) {
            onTabClickListener.onStarClick(v);
        } else if (iId == R.id.ll_tab_attach) {
            onTabClickListener.onAttachClick(v);
        } else if (iId == R.id.ll_tab_calendar) {
            onTabClickListener.onCalendarClick(v);
        } else if (iId == R.id.ll_tab_more) {
            onTabClickListener.onMoreClick(v);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }


    /**
     * For example, read-only but not complete disables the star and keeps more enabled, while
     * complete disables both. isCollectFlag only picks the star drawable and is applied even while
     * the star is disabled.
     */
    public void setTabState(boolean isReadOnlyMode, boolean isCollectFlag, boolean isComplete) {
        // 只读或任务完成时，星标不可点击
        llTabStar.setEnabled(!isReadOnlyMode && !isComplete);
        // 任务完成时更多不可点击
        llTabMore.setEnabled(!isComplete);

        ivTabStar.setImageResource(isCollectFlag ? R.drawable.ts_task_star_checked_btn : R.drawable.ts_task_star_unchecked_btn);
        // setEnabled on a parent does not propagate to its children, so the icons and labels are
        // set to match their containers and render in the same enabled or disabled state.
        ivTabStar.setEnabled(llTabStar.isEnabled());
        ivTabMore.setEnabled(llTabMore.isEnabled());
        tvTabStar.setEnabled(llTabStar.isEnabled());
        tvTabMore.setEnabled(llTabMore.isEnabled());
    }
}
