/*
 * Holds the views of one task row and fills them from a Task. inflateView must run first: it
 * inflates the layout, caches each child view in a field and tags the root with this holder so a
 * recycled row can get it back. bindTask then sets the title, checkboxes, avatar, unread badge,
 * subtitle, sub area, progress bar and background. The mode and showAvatar given to the
 * constructor steer the subtitle and avatar. The showMfName flag passed on each bind picks between
 * the two subtitle layouts.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.widget.CircleImageView;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.view.TagTextView;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.TaskDateTextUtil;
import com.sellelor.tasksdk.util.TaskUtil;

public class TaskItemView
{
  public View bgView;
  public CheckBox completeBox;
  private Context context;
  public CircleImageView avatarView;
  public ImageView attachIcon;
  public ImageView commentIcon;
  public TextView unreadView;
  private View progressArea;
  public ImageView relevanceIcon;
  public View rootView;
  public View subArea;
  public TagTextView titleView;
  public TextView subtitleView;
  public TextView mfNameView;
  public CheckBox starBox;
  private int mode = 0;
  private boolean showAvatar;

  /**
   * With this constructor, mode stays 0 and showAvatar stays false, so the avatar is hidden and
   * the mode-2 subtitle never applies.
   */
  public TaskItemView(){}

  public TaskItemView(Context context, int mode, boolean showAvatar) {
    this.context = context;
    this.mode = mode;
    this.showAvatar = showAvatar;
  }

  public View inflateView(Context paramContext, int paramInt)
  {
    View view = LayoutInflater.from(paramContext).inflate(paramInt, null, false);
    this.rootView = view.findViewById(R.id.ts_common_item_root);
    this.bgView = view.findViewById(R.id.ts_common_item_bg_view);
    this.completeBox = ((CheckBox)view.findViewById(R.id.ts_task_item_complete_box));
    this.starBox = ((CheckBox)view.findViewById(R.id.ts_task_item_star_box));
    this.titleView = ((TagTextView)view.findViewById(R.id.ts_common_item_title_tv));
    this.subArea = view.findViewById(R.id.ts_common_item_sub_area);
    this.subtitleView = ((TextView)view.findViewById(R.id.ts_common_item_subtitle_tv));
    this.relevanceIcon = ((ImageView)view.findViewById(R.id.ts_task_item_relevance_icon));
    this.mfNameView = ((TextView)view.findViewById(R.id.tv_mf_name));
    this.unreadView = ((TextView)view.findViewById(R.id.ts_common_item_unread_tv));
    this.commentIcon = ((ImageView)view.findViewById(R.id.ts_task_item_comment_icon));
    this.attachIcon = ((ImageView)view.findViewById(R.id.ts_task_item_attach_icon));
    this.avatarView = ((CircleImageView)view.findViewById(R.id.ts_common_item_avatar_iv));
    this.progressArea = view.findViewById(R.id.ts_common_item_progress_area);
    // An adapter can fetch this holder back from a recycled view with getTag.
    view.setTag(this);
    return view;
  }

  /**
   * The checkbox follows the task's own complete flag.
   */
  public void bind(Task task, boolean showMfName) {
    bindTask(task, false, false, showMfName);
  }

  /**
   * overrideComplete puts isComplete in the checkbox instead of task.isComplete. Colours,
   * subtitle, progress and background still follow task.isComplete, so the checkbox and the
   * styling can disagree.
   */
  public void bindTask(Task task, boolean overrideComplete, boolean isComplete, boolean showMfName) {
    // Uses the title view's context rather than the field, so binding also works on a holder built
    // with the no-arg constructor.
    Context context = this.titleView.getContext();
    this.titleView.setText(task.taskName);
    this.starBox.setChecked(task.isStar);

    if (overrideComplete)
      this.completeBox.setChecked(isComplete);
    else {
      this.completeBox.setChecked(task.isComplete);
    }

    this.commentIcon.setEnabled(!task.isComplete);
    this.attachIcon.setEnabled(!task.isComplete);
    this.titleView.setTextColor(context.getResources().getColor(task.isComplete ? R.color.ts_task_item_complete_title_color : R.color.ts_item_title_color));

    // The avatar is shown only when showAvatar is on and executorId is positive. An id of 0 hides
    // it.
    if (this.showAvatar) {
      if (task.executorId > 0L) {
        this.avatarView.setVisibility(View.VISIBLE);
        AvatarLoader.setUserAvatar2(this.avatarView, task.executorId);
      } else {
        this.avatarView.setVisibility(View.GONE);
      }
    }
    else this.avatarView.setVisibility(View.GONE);

    setUnreadCount(task.unread);
    // Comment and attachment icons are hidden on every bind, so the enabled state set above only
    // matters if other code shows them.
    this.commentIcon.setVisibility(View.GONE);
    this.attachIcon.setVisibility(View.GONE);

    // With showMfName the name gets its own view, and the subtitle shows completion info or the
    // deadline. The sub area is always shown on this path.
    if (showMfName) {
      this.mfNameView.setVisibility(View.VISIBLE);
      this.mfNameView.setText(task.mfName);
      if (task.isComplete) {
        TaskDateTextUtil.setCompleteDateDesc(context, this.subtitleView, task.completeTime, task.completeUserId);
      }
      else {
        TaskDateTextUtil.setExpireAwareText(context, this.subtitleView, task.deadline);
      }
      this.relevanceIcon.setVisibility(task.isRelevance ? View.VISIBLE : View.GONE);
      this.subArea.setVisibility(View.VISIBLE);

    }
    else {
      this.mfNameView.setVisibility(View.GONE);

      if (task.isComplete) {
        TaskDateTextUtil.setCompleteDateDesc(context, this.subtitleView, task.completeTime, task.completeUserId);
      }
      else if (this.mode == 2) {
        this.subtitleView.setText(task.mfName);
        this.subtitleView.setTextColor(context.getResources().getColor(R.color.ts_item_subtitle_color));
      }
      else {
        // Cleared first so that text from a previously bound task does not remain if the deadline
        // call sets none.
        this.subtitleView.setText("");
        TaskDateTextUtil.setExpireAwareText(context, this.subtitleView, task.deadline);
      }

      this.relevanceIcon.setVisibility(task.isRelevance ? View.VISIBLE : View.GONE);

      if (showSubArea(task)) this.subArea.setVisibility(View.VISIBLE); else {
        this.subArea.setVisibility(View.GONE);
      }
    }
    // Visibility is decided only after every branch has set its text, so an empty subtitle from
    // any path ends up hidden.
    if (TextUtils.isEmpty(this.subtitleView.getText().toString())) {
      this.subtitleView.setVisibility(View.GONE);
    }
    else this.subtitleView.setVisibility(View.VISIBLE);

    // A complete task draws an empty bar. For example, a task at 60 percent that is marked
    // complete gets width 0.
    int per = task.isComplete ? 0 : task.completePercent;
    TaskUtil.setWidthPercent(context, this.progressArea, per, 0);
    int resId = task.isComplete ? R.drawable.ts_task_item_complete_bg_selector : R.drawable.ts_task_item_bg_selector;
    this.bgView.setBackgroundResource(resId);
  }

  /**
   * A count of 0 hides the badge, and 1 to 99 show the number. Above 99 shows "99+" with a
   * different background. A negative count is not 0, so it shows as a number, e.g. "-1".
   */
  public void setUnreadCount(int count) {
    if (count == 0)
      this.unreadView.setVisibility(View.GONE);
    else if (count > 99) {
      this.unreadView.setVisibility(View.VISIBLE);
      this.unreadView.setText("99+");
      this.unreadView.setBackgroundResource(R.drawable.ts_tasklist_unread_xxx_icon);
    }
    else {
      String unreadCount = String.valueOf(count);
      this.unreadView.setVisibility(View.VISIBLE);
      this.unreadView.setText(unreadCount);
      this.unreadView.setBackgroundResource(R.drawable.ts_tasklist_unread_xx_icon);
    }
  }

  // The sub area is shown in mode 2 or whenever the task has anything to display there.
  private boolean showSubArea(Task task) {
    if (this.mode == 2) {
      return true;
    }
    // Any one condition is enough. For example, a task with no deadline but a description still
    // shows the sub area.
    return (task.deadline > 0L) || (task.isExistAttach) || (!CollectionUtils.isEmpty(task.taskDesc))
            || (task.isExistComment) || (task.isComplete) || (task.isRelevance);
  }
}
