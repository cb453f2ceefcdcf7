/*
 * Keeps task attachments in its own List<Attach> and overrides ArrayAdapter's storage, count,
 * lookup and mutation methods so every change goes through attachList and is followed by
 * notifyDataSetChanged. getView reuses one ViewHolder per row and binds file info, a comment
 * badge, a cloud label, a day header and upload-state controls from each Attach. The resend button
 * carries two view tags, the row position and the drawable id of its current icon, and onClick
 * reads both to call ItemButtonListener's stop or redo callback. An optional SwipeCheck sorts rows
 * into two view types so a swipe list can offer its menu only on some rows.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.util.MemberDisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TaskAttachAdapter extends ArrayAdapter implements View.OnClickListener {

    private final String logTag = TaskAttachAdapter.class.getSimpleName();

    private int layoutResId;
    private Context context;
    /**
     * Replaces ArrayAdapter's internal list; super is built with no objects, so the overridden
     * getCount/getItem must always be used instead of the base storage.
     */
    private List<Attach> attachList;

    //是否有企业云盘的权限
    private boolean hasCloudPermission = false;
    /**
     * Set only through the three-argument constructor; when false the comment badge is kept
     * INVISIBLE, so it still takes its layout space.
     */
    private boolean commentsEnabled = false;

    private ItemButtonListener itemButtonListener;

    /** the view type of rows that may show the swipe menu */
    public static final int VIEW_TYPE_SWIPEABLE = 1;
    private SwipeCheck swipeCheck;

    public TaskAttachAdapter(Context context, int layoutResId) {
        super(context, 0);
        this.layoutResId = layoutResId;
        this.context = context;
        attachList = new ArrayList<>(0);
    }

    public TaskAttachAdapter(Context context, int layoutResId, boolean commentsEnabled) {
        this(context, layoutResId);
        this.commentsEnabled = commentsEnabled;
    }

    public void setHasCloudPermission(boolean hasCloudPermission) {
        this.hasCloudPermission = hasCloudPermission;
    }

    public List<Attach> getAttachList() {
        return attachList;
    }

    @Override
    public void add(Object object) {
        addOrReplace((Attach) object);
    }

    /**
     * Finds an existing entry by Attach.equals and overwrites it in place, otherwise puts the new
     * one at the front; the list is then sorted by Attach's natural order, so the final row of a
     * new item depends on compareTo, not on index 0.
     */
    public void addOrReplace(Attach object) {
        if (object == null) {
            AppLog.warn(logTag, "invalid params of object null");
            return;
        }

        int pos = indexOfAttach(object);
        if (pos >= 0) {
            attachList.set(pos, object);
        } else {
            attachList.add(0, object);
        }
        Collections.sort(attachList);
        notifyDataSetChanged();
    }

    public void setAttachList(List<Attach> attachList) {
        // The caller's list is kept by reference, so later adds and removes here change that same
        // list object; null becomes an empty list so getCount never sees null.
        this.attachList = (attachList == null) ? new ArrayList<Attach>(0) : attachList;
        notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection collection) {
        addAllAt(getCount(), collection);
    }

    /**
     * Unlike addOrReplace this neither sorts nor checks duplicates; position must lie in 0..size
     * or List.addAll throws IndexOutOfBoundsException.
     */
    public void addAllAt(int position, Collection<? extends Attach> objects) {
        if (objects != null && objects.size() > 0) {
            this.attachList.addAll(position, objects);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addAll(Object... items) {
        // Copying into Attach[] throws ArrayStoreException if any element is not an Attach, before
        // anything is added.
        appendAttachments(items == null ? null : Arrays.copyOf(items, items.length, Attach[].class));
    }

    public void appendAttachments(Attach... receipts) {
        if (receipts != null && receipts.length > 0) {
            for (Attach object : receipts) {
                attachList.add(object);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        this.attachList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attachList.size();
    }

    @Override
    public Object getItem(int position) {
        return getAttachAt(position);
    }

    public Attach getAttachAt(int index) {
        // Returns null outside 0..count-1 instead of throwing; bindItem relies on this for
        // position - 1 at the first row.
        if (index < 0 || index >= getCount())
            return null;

        return attachList.get(index);
    }

    @Override
    public int getPosition(Object object) {
        return indexOfAttach((Attach) object);
    }

    public int indexOfAttach(Attach object) {
        return attachList.indexOf(object);
    }

    @Override
    public void insert(Object object, int position) {
        insertAttach((Attach) object, position);
    }

    /**
     * Negative positions and null objects are ignored silently, but a position above the current
     * count still throws from List.add.
     */
    public void insertAttach(Attach object, int position) {
        if (position < 0 || object == null)
            return;

        attachList.add(position, object);
        notifyDataSetChanged();
    }

    /**
     * Linear scan returning the first entry whose uid matches, or null when nothing matches or
     * CollectionUtils.isEmpty reports the uid empty.
     */
    public Attach findByUid(String uid) {
        Attach receipt = null;
        if (attachList == null || CollectionUtils.isEmpty(uid)) return receipt;
        for (Attach item : attachList) {
            if (uid.equals(item.uid)) {
                receipt = item;
                break;
            }
        }
        return receipt;
    }

    @Override
    public void remove(Object object) {
        removeAttach((Attach) object);
    }

    /**
     * Removal uses Attach.equals; a miss is only logged and does not refresh the view.
     */
    public void removeAttach(Attach object) {
        if (attachList.remove(object)) {
            notifyDataSetChanged();
        } else {
            AppLog.info(logTag, "remove->not found doc object: %s", object);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index itself, so it changes whenever items are inserted or re-sorted
        // above a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // A recycled row already holds its ViewHolder in the tag; only fresh inflations pay for
        // findViewById and the font load in createHolder.
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            view = LayoutInflater.from(context).inflate(layoutResId, null);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Binding data first and the click tags second keeps the position tag current for the row
        // this view now shows.
        bindItem(holder, position);
        bindPosition(holder, position);

        return view;
    }

    private void bindItem(ViewHolder holder, int position) {
        Attach attach = getAttachAt(position);
        FileUtils2.setFileIconWithLabel(holder.thumbnail, holder.formatView, attach.fileName);
        holder.titleView.setText(attach.fileName);
        // A temporary attachment still in state 0 is switched to state 2 on the model itself, so
        // it keeps the failed look on later binds and for other readers of the list.
        if (attach.isTemp && attach.state == 0) {
            attach.state = 2;
        }
        holder.progressBar.setProgress(attach.progress);
        bindCloudLabel(holder, attach);

        if (!TextUtils.isEmpty(attach.fileOwnerName)) {
            holder.fromView.setText(attach.fileOwnerName);
        } else {
            MemberDisplayUtil.showMemberNameMarkingMe(holder.fromView, attach.fileOwner, true);
        }

        bindComments(holder.commentsView, attach.commentsCount);
        holder.timeView.setText(DateTimeUtils2.formatChatTimestamp(context, attach.createTime));
        holder.sizeView.setText(CollectionUtils.formatFileSize(attach.fileSize));
        holder.dateView.setText(DateTimeUtils2.formatRelativeDate(context, attach.createTime));

        // bind head
        Attach prevAttach = getAttachAt(position - 1);
        // The day header shows on the first row and wherever the date changes; for rows created at
        // 10:00 and 09:00 on the same day the second row hides it, while a row from the previous
        // day shows it.
        if (prevAttach == null) {
            holder.headView.setVisibility(View.VISIBLE);
        } else if (DateTimeUtils2.isSameDay(prevAttach.createTime, attach.createTime)) {
            holder.headView.setVisibility(View.GONE);
        } else {
            holder.headView.setVisibility(View.VISIBLE);
        }

        // Runs after bindComments so that states 1 and 2 can override the badge visibility
        // bindComments just set.
        bindUploadState(holder, attach);
    }

    private void bindComments(TextView commentsView, int commentsCount) {
        if (!commentsEnabled) {
            commentsView.setVisibility(View.INVISIBLE);
            return;
        }

        commentsView.setVisibility(View.VISIBLE);
        // Counts above 99 are capped for the badge: 42 shows "42", 150 shows "99+", and 0 or a
        // negative count shows empty text on the no-comments background.
        if (commentsCount > 0) {
            commentsView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ts_file_comments_num_bg));
            if (commentsCount > 99) {
                commentsView.setText("99+");
            } else {
                commentsView.setText(String.valueOf(commentsCount));
            }
        } else {
            commentsView.setText("");
            commentsView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ts_file_no_comments_bg));
        }
    }

    private void bindCloudLabel(ViewHolder holder, Attach object) {
        if (object.isCloudFile()) {
            holder.cloudLabelView.setVisibility(View.VISIBLE);
            // Without cloud permission the label appends the no-permission string to the cloud
            // text rather than hiding the label.
            if (hasCloudPermission) {
                holder.cloudLabelView.setText(context.getString(R.string.ts_common_cloud));
            } else {
                holder.cloudLabelView.setText(context.getString(R.string.ts_common_cloud) + context.getString(R.string.ts_cloud_no_permission_label));
            }
        } else {
            holder.cloudLabelView.setVisibility(View.GONE);
        }
    }

    private ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.thumbnail = (ImageView) view.findViewById(R.id.ts_common_item_avatar_iv);
        holder.titleView = (TextView) view.findViewById(R.id.ts_common_item_title_tv);
        holder.commentsView = (TextView) view.findViewById(R.id.ts_common_item_num_tv);
        holder.sizeView = (TextView) view.findViewById(R.id.ts_common_item_size_tv);
        holder.fromView = (TextView) view.findViewById(R.id.ts_common_item_from_tv);
        holder.timeView = (TextView) view.findViewById(R.id.ts_common_item_time_tv);
        holder.formatView = (TextView) view.findViewById(R.id.ts_file_item_format_tv);
        holder.cloudLabelView = (TextView) view.findViewById(R.id.ts_cloud_file_label_tv);
        holder.subArea = view.findViewById(R.id.ts_common_item_sub_area);
        holder.headView = view.findViewById(R.id.swipe_item_head);
        holder.progressArea = view.findViewById(R.id.ts_common_item_progress_area);
        holder.dateView = (TextView) view.findViewById(R.id.ts_common_item_date_tv);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.ts_common_progress_view);
        holder.resendButton = (ImageView) view.findViewById(R.id.ts_common_item_resend_btn);
        holder.errorView = (TextView) view.findViewById(R.id.ts_common_item_error_tv);
        // Loads the typeface from assets on every new holder, once per inflated row, not once per
        // adapter.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Condensed Bold.ttf");
        holder.formatView.setTypeface(font);
        return holder;
    }

    private void bindUploadState(ViewHolder holder, Attach object) {
        // State 0 is idle, 1 is uploading and 2 is failed; any other value leaves the visibilities
        // a recycled view had from its previous row.
        switch (object.state) {

            case 0: {
                // 隐藏进度条和失败label，显示大小
                holder.subArea.setVisibility(View.VISIBLE);
                holder.commentsView.setVisibility(commentsEnabled ? View.VISIBLE : View.INVISIBLE);
                // Hiding progressArea also covers the progress bar and error text, so state 0 does
                // not reset those two views.
                holder.progressArea.setVisibility(View.GONE);
                holder.resendButton.setVisibility(View.GONE);
                break;
            }
            case 1: {
                // 显示进度条和取消按钮，隐藏大小和失败label
                holder.subArea.setVisibility(View.GONE);
                holder.commentsView.setVisibility(View.GONE);
                holder.progressArea.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.errorView.setVisibility(View.GONE);
                holder.resendButton.setVisibility(View.VISIBLE);
                holder.resendButton.setImageResource(R.drawable.ts_task_detail_upload_stop);
                // The drawable id is stored as a type tag because onClick cannot read back which
                // image the button shows; it must match the icon set on the line above.
                holder.resendButton.setTag(R.id.ts_item_type_tag, R.drawable.ts_task_detail_upload_stop);
                break;
            }
            case 2: {
                // 显示重试按钮和失败label，隐藏大小和进度条
                holder.subArea.setVisibility(View.GONE);
                // The area stays visible to show the error label, while the bar inside it is
                // hidden.
                holder.progressArea.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.errorView.setVisibility(View.VISIBLE);
                holder.commentsView.setVisibility(View.GONE);
                holder.resendButton.setVisibility(View.VISIBLE);
                holder.resendButton.setImageResource(R.drawable.ts_task_detail_upload_redo);
                holder.resendButton.setTag(R.id.ts_item_type_tag, R.drawable.ts_task_detail_upload_redo);
                break;
            }
            default:
                break;
        }
    }

    private void bindPosition(ViewHolder holder, int position) {
        // Recycled views are shown at new positions, so the tag and listener are reapplied on
        // every bind.
        holder.resendButton.setTag(R.id.ts_item_position_tag, position);
        holder.resendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // With no listener set, clicks are only logged and dropped.
        if (itemButtonListener == null) {
            AppLog.warn(logTag, "invalid item btn click listener null, viewId = %d", v.getId());
            return;
        }

        if (viewId == R.id.ts_common_item_resend_btn) {
            Object pTag = v.getTag(R.id.ts_item_position_tag);
            Object tTag = v.getTag(R.id.ts_item_type_tag);
            // Both tags must be Integers; a button not yet bound by bindPosition or
            // bindUploadState fails this and is logged.
            if (!(pTag instanceof Integer) || !(tTag instanceof Integer)) {
                AppLog.warn(logTag, "invalid positionTag %s or typeTag %s", pTag, tTag);
                return;
            }

            int typeTag = (int) tTag;
            // This is the adapter position at bind time, which the listener can pass to
            // getAttachAt.
            int position = (int) pTag;
            if (typeTag == R.drawable.ts_task_detail_upload_redo) {
                itemButtonListener.onUploadRedo(v, position);
            } else if (typeTag == R.drawable.ts_task_detail_upload_stop) {
                itemButtonListener.onUploadStop(v, position);
            } else {
                AppLog.warn(logTag, "unknown item type tag: %d", tTag);
            }
        }
    }

    public void setItemButtonListener(ItemButtonListener listener) {
        this.itemButtonListener = listener;
    }

    /**
     * Rows the check accepts get the view type VIEW_TYPE_SWIPEABLE, by which a swipe list's menu
     * creator tells them apart. Without a check every row has type 0.
     */
    public void setSwipeCheck(SwipeCheck swipeCheck) {
        this.swipeCheck = swipeCheck;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Both types use the same layout, so a recycled view of either type carries a ViewHolder
        // that getView can reuse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With no check set every row is type 0, never swipeable.
        return swipeCheck != null && swipeCheck.canSwipe(position) ? VIEW_TYPE_SWIPEABLE : 0;
    }

    /**
     * Caches the row's child views so binding skips findViewById; created once per inflated row
     * and stored in the root view's tag.
     */
    class ViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView sizeView;
        TextView fromView;
        TextView commentsView;
        TextView timeView;
        TextView formatView;
        TextView cloudLabelView;

        // action & state views
        View subArea;
        /**
         * Day header shown by bindItem only where the creation date differs from the previous row.
         */
        View headView;
        View progressArea;
        TextView dateView;
        ProgressBar progressBar;
        /**
         * Doubles as stop and redo button; its type tag tells onClick which action its current
         * icon stands for.
         */
        ImageView resendButton;
        TextView errorView;
    }

    /**
     * Decides per row (adapter position) whether the row may show the swipe menu.
     */
    public interface SwipeCheck {
        /**
         * Called from getItemViewType for each row, so it should answer for any position in
         * 0..count-1.
         */
        boolean canSwipe(int position);
    }

    /**
     * Receives resend-button clicks from onClick, with the tapped view and the row position taken
     * from its tag.
     */
    public interface ItemButtonListener {
        void onUploadStop(View view, int position);

        void onUploadRedo(View view, int position);
    }

}
