/*
 * Binds a list of FileData entries to a ListView and picks one of six row layouts for each entry:
 * normal, upload in progress, a leading header row, selectable check row, search result and cache
 * download in progress. The list is sorted in place by a persisted sort order, and a header entry
 * at index 0 is kept at the front after every re-sort. Row controls carry their position as a view
 * tag and send clicks to one handler. That handler acts on upload and cache rows itself and
 * forwards everything else to the listener. The isShared flag on each entry serves as the
 * selection mark, which the collect methods check against folder permissions before passing the
 * selection on.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.animation.AnimationFrameLayout;
import com.velvovik.cloud.animation.ExpandableItemAdapter;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.ProgressSyncData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.SyncItemData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.transfer.ProgressSyncManager;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.callback.ResultCallback;
import com.velvovik.library.imageutils.ImageUtils;
import com.velvovik.library.imageutils.ThumbnailLoader;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.FileNameUtils;
import com.velvovik.library.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The superclass supplies the listView, keyword, toggleItem and highlight members used below, and
 * its own getView is applied to each bound row. This adapter is also the click listener for every
 * row control and the listener of each AnimationFrameLayout.
 */
public class FileListAdapter extends ExpandableItemAdapter implements View.OnClickListener {

    /**
     * Receives the clicks the adapter does not handle itself, such as a normal row, its drop-down
     * controls, a check row or the header's return view. position is the row index read from the
     * clicked view's tag.
     */
    public interface OnItemActionListener {
        void onItemAction(FileListAdapter adapter, View view, int position);
    }

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FileData> fileList;
    /**
     * Boxed Boolean, initialised to false. When true, ordinary file rows render as type 3 check
     * rows instead of type 0.
     */
    private Boolean checkMode = false;
    private ThumbnailLoader imageLoader;
    /**
     * Sort mode code: 0 by name, 1 by date, 2 by size. Any other value leaves the order untouched.
     */
    private int sortOrder;
    private OnItemActionListener clickListener;
    private Handler handler;
    /**
     * Directory path of the row to highlight. It is cleared as soon as that row is bound, so the
     * highlight applies only to the first bind.
     */
    private String highlightKey;
    /**
     * When set, the matched row gets a lasting selector background instead of a 500 ms flash.
     */
    private boolean stickyHighlight;
    /**
     * When true, normal file rows show the attribute control in place of the discuss control.
     */
    private boolean showExtraActions;
    /**
     * Polls and animates the progress bars of upload and cache rows, and is paused while the list
     * scrolls.
     */
    private ProgressSyncManager itemAnimator;


    /**
     * Sorts the caller's list in place with the stored sort order, so the list passed in is itself
     * reordered. The Handler created here posts to the looper of the thread that builds the
     * adapter, and highlightView uses it for its delayed background reset.
     */
    public FileListAdapter(Context context, ArrayList<FileData> fileList, ListView listView, ThumbnailLoader imageLoader, OnItemActionListener listener) {
        super(listView);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reads the persisted sort order, which sortFileList then writes back unchanged.
        this.sortOrder = YKConfig.getListSort(context);
        this.fileList = fileList;
        sortFileList(sortOrder);
        // Registers the scroll listener that pauses thumbnail loading and progress polling while
        // the list moves.
        this.listView.setOnScrollListener(scrollListener);
        this.imageLoader = imageLoader;
        // Loading placeholders for thumbnail icons. getView tags each thumbnail icon with an
        // integer that separates ai, psd and other image files.
        this.imageLoader.setLoadingImages(R.drawable.ic_ai, R.drawable.ic_psd, R.drawable.ic_img);
        this.clickListener = listener;
        this.handler = new Handler();
        this.itemAnimator = new ProgressSyncManager(this);
    }

    /**
     * Only stores the flag. Callers must call notifyDataSetChanged so that rows switch between
     * type 0 and type 3.
     */
    public void setCheckMode(Boolean b) {
        checkMode = b;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void setStickyHighlight(boolean sticky) {
        stickyHighlight = sticky;
    }

    /**
     * Sets a one-shot highlight for the row whose getDirPath equals path. Like the other setters,
     * it does not refresh the list itself.
     */
    public void setHighlight(String path, boolean sticky) {
        highlightKey = path;
        stickyHighlight = sticky;
    }

    public void setShowExtraActions(boolean b) {
        showExtraActions = b;
    }

    /**
     * Returns the live list, not a copy. Changes made through it show up on the next refresh and
     * are not re-sorted.
     */
    public ArrayList<FileData> getFileList() {
        return fileList;
    }

    /**
     * Gathers every selected entry (isShared true) and checks delete rights on each: the entry's
     * own PropertyData decides, and the parent folder's properties stand in when it has none. The
     * first entry lacking the right shows a no-permission dialog and ends the method without
     * calling the callback. Otherwise the callback gets the selected entries in list order,
     * possibly an empty list, and runs while the fileList lock is held. Example: with two selected
     * entries where the second has isDelete false, the result is one dialog and no callback.
     */
    public void collectDeletableItems(PropertyData parentPropertyData, ResultCallback callback) {
        ArrayList<FileData> result = new ArrayList<>();
        synchronized (fileList) {
            for (FileData data : fileList) {
                if (data.isShared()) {
                    result.add(data);

                    PropertyData propertyData = data.getPropertyData();
                    if (propertyData != null) {

                        if (!propertyData.isDelete()) {
                            DialogUtil.showNoRightTo(context.getString(R.string.delete));
                            return;
                        }

                    } else {

                        // parentPropertyData is read only here, so it may be null only when every
                        // selected entry has its own PropertyData.
                        if (!parentPropertyData.isDelete()) {
                            DialogUtil.showNoRightTo(context.getString(R.string.delete));
                            return;
                        }

                    }
                }
            }
            callback.onResult(result);
        }
    }

    /**
     * Same selection walk as collectDeletableItems, but the right checked depends on the
     * operation. A move needs delete rights and a copy needs read rights, and entries without
     * PropertyData fall back to parentPropertyData. Any refusal stops at that entry with a dialog
     * or toast and skips the callback. Otherwise the callback receives all selected entries while
     * the lock is held.
     */
    public void collectTransferableItems(PropertyData parentPropertyData, boolean move, ResultCallback callback) {
        synchronized (fileList) {
            ArrayList<FileData> result = new ArrayList<>();

            for (FileData data : fileList) {
                if (data.isShared()) {
                    result.add(data);

                    PropertyData propertyData = data.getPropertyData();

                    if (propertyData != null) {
                        if (move) {
                            // 移动文件的情况
                            if (TextUtils.isEmpty(propertyData.getCollectionType())) {

                                if (!propertyData.isDelete()) {
                                    DialogUtil.showNoRightTo(context.getString(R.string.move));
                                    return;
                                }

                            } else {

                                DialogUtils2.showToast(R.string.tip_collection_folder_can_not_move);
                                return;
                            }

                        } else {
                            // 复制文件的情况
                            if (!propertyData.isRead()) {
                                DialogUtil.showNoRightTo(context.getString(R.string.copy));
                                return;
                            }
                        }


                    } else {
                        // 当前文件夹无属性继承上一级文件夹属性
                        if (move) {
                            if (!parentPropertyData.isDelete()) {
                                DialogUtil.showNoRightTo(context.getString(R.string.move));
                                return;
                            }
                        } else {
                            if (!parentPropertyData.isRead()) {
                                DialogUtil.showNoRightTo(context.getString(R.string.copy));
                                return;
                            }
                        }
                    }
                }

            }
            callback.onResult(result);

        }
    }

    /**
     * Replaces the list and sorts it in place, but does not call notifyDataSetChanged, so the
     * caller must refresh.
     */
    public void setFileList(ArrayList<FileData> fileList) {
        this.fileList = fileList;
        sortFileList(sortOrder);
    }

    /**
     * After this, getCount reports 0 and getItem returns null, so the ListView shows no rows.
     */
    public void clearFileList() {
        this.fileList = null;
        notifyDataSetChanged();
    }

    /**
     * Stores the new order, re-sorts (which also persists the order through sortFileList) and
     * refreshes.
     */
    public void setSortOrder(int orderBy) {
        sortOrder = orderBy;
        sortFileList(orderBy);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fileList != null ? fileList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // The index is not range-checked, so an out-of-range i throws from ArrayList.get.
        return fileList != null ? fileList.get(i) : null;
    }

    /**
     * Clears the selection flag on every entry, header included, without refreshing. Unlike
     * selectAll, it expects fileList to be non-null.
     */
    public void deselectAll() {
        for (FileData data : fileList) {
            data.setShared(false);
        }
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so they change whenever the list is re-sorted or an entry is
        // removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A recycled view whose root id does not match the type is discarded here, so the holder
        // read from its tag has the fields this type uses.
        convertView = checkConvertView(convertView, type);

        ViewHolder holder;
        // Views are inflated with a null parent. Click listeners are attached once per inflated
        // view, and each bind refreshes the position tags they read.
        if (convertView == null) {
            holder = new ViewHolder();

            switch (type) {
                // Upload row: cancel, reupload and the state text all go to onClick. The row is
                // registered with itemAnimator together with the ids of its progress bar, state
                // text and reupload button.
                case 1: // uploading
                    convertView = inflater.inflate(R.layout.file_item_upload, null);
                    holder.lockIcon = (ImageView) convertView.findViewById(R.id.file_item_lock);
                    holder.rootView = convertView.findViewById(R.id.file_item_rl);
                    holder.cancelButton = (ImageView) convertView.findViewById(R.id.file_item_uploading_cancel_imgbtn);
                    holder.reuploadButton = (ImageView) convertView.findViewById(R.id.file_item_uploading_reupload_imgbtn);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.file_item_uploading_progress_pb);
                    holder.stateView = (TextView) convertView.findViewById(R.id.file_item_uploading_state_tv);
                    holder.cancelButton.setOnClickListener(this);
                    holder.reuploadButton.setOnClickListener(this);
                    holder.stateView.setOnClickListener(this);
                    holder.footOffsetView = convertView.findViewById(R.id.file_item_foot_offset_view);

                    itemAnimator.bindProgress(holder.rootView, R.id.file_item_uploading_progress_pb,
                            R.id.file_item_uploading_state_tv, R.id.file_item_uploading_reupload_imgbtn);
                    break;

                // Check row: the whole row is the click target, so a tap anywhere on it is
                // forwarded to the listener with the row's position.
                case 3: // checking
                    convertView = inflater.inflate(R.layout.file_item_check, null);
                    holder.checkBox = (ImageView) convertView.findViewById(R.id.file_item_check);
                    holder.rootView = convertView.findViewById(R.id.file_item_rl);
                    holder.lockIcon = (ImageView) convertView.findViewById(R.id.file_item_lock);
                    holder.lastMemberView = (TextView) convertView.findViewById(R.id.file_item_lastmembername);
                    holder.dateView = (TextView) convertView.findViewById(R.id.file_item_dateline);
                    holder.sizeView = (TextView) convertView.findViewById(R.id.file_item_size);

                    holder.rootView.setOnClickListener(this);
                    break;

                // Header row: only the return control is wired. The final binding block skips type
                // 2, so the name, icon and lock fields are never touched for it.
                case 2: // header
                    convertView = inflater.inflate(R.layout.file_item_header, null);
                    holder.returnView = convertView.findViewById(R.id.file_list_return);
                    holder.returnTextView = convertView.findViewById(R.id.file_list_return_text);
                    holder.returnView.setOnClickListener(this);
                    break;

                // Search row: no click listeners and no lock icon are set up. Its lockIcon stays
                // null, which is why lock binding excludes type 4.
                case 4: // search
                    convertView = inflater.inflate(R.layout.search_file_item, null);
                    holder.lastMemberView = (TextView) convertView.findViewById(R.id.file_item_lastmembername);
                    holder.dateView = (TextView) convertView.findViewById(R.id.file_item_dateline);
                    holder.sizeView = (TextView) convertView.findViewById(R.id.file_item_size);
                    break;

                // Cache row: only cancel is clickable. bindProgress gets 0 in place of a reupload
                // button id because this layout has none.
                case 5: // caching
                    convertView = inflater.inflate(R.layout.file_item_cache, null);
                    holder.lockIcon = (ImageView) convertView.findViewById(R.id.file_item_lock);
                    holder.rootView = convertView.findViewById(R.id.file_item_rl);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.file_item_cache_progress_pb);
                    holder.stateView = (TextView) convertView.findViewById(R.id.file_item_cache_state_tv);
                    holder.cancelButton = (ImageView) convertView.findViewById(R.id.file_item_cache_cancel_imgbtn);
                    holder.cancelButton.setOnClickListener(this);
                    holder.footOffsetView = convertView.findViewById(R.id.file_item_foot_offset_view);
                    itemAnimator.bindProgress(holder.rootView, R.id.file_item_cache_progress_pb,
                            R.id.file_item_cache_state_tv, 0);
                    break;

                // Normal row (type 0): the drop-down controls and the row itself go to onClick.
                // The drop-down button instead toggles this row's expanding panel through the
                // superclass.
                default:
                    convertView = inflater.inflate(R.layout.file_item_normal, null);
                    holder.dropdownButton = (Button) convertView.findViewById(R.id.file_item_dropdown_btn);
                    holder.rootView = convertView.findViewById(R.id.file_item_rl);
                    holder.animationLayout = (AnimationFrameLayout) convertView.findViewById(R.id.animation_frame_layout);
                    holder.cacheControl = convertView.findViewById(R.id.file_item_drop_down_control_cache);
                    holder.shareControl = convertView.findViewById(R.id.file_item_drop_down_control_share);
                    holder.moreControl = convertView.findViewById(R.id.file_item_drop_down_control_more);
                    holder.deleteControl = convertView.findViewById(R.id.file_item_drop_down_control_delete);
                    holder.discussControl = convertView.findViewById(R.id.file_item_drop_down_control_discuss);
                    holder.attrControl = convertView.findViewById(R.id.file_item_drop_down_control_attr);
                    holder.lockIcon = (ImageView) convertView.findViewById(R.id.file_item_lock);
                    holder.lastMemberView = (TextView) convertView.findViewById(R.id.file_item_lastmembername);
                    holder.dateView = (TextView) convertView.findViewById(R.id.file_item_dateline);
                    holder.sizeView = (TextView) convertView.findViewById(R.id.file_item_size);
                    holder.footOffsetView = convertView.findViewById(R.id.file_item_foot_offset_view);

                    holder.animationLayout.setListener(this);
                    holder.rootView.setOnClickListener(this);
                    holder.discussControl.setOnClickListener(this);
                    holder.cacheControl.setOnClickListener(this);
                    holder.shareControl.setOnClickListener(this);
                    holder.deleteControl.setOnClickListener(this);
                    holder.moreControl.setOnClickListener(this);
                    holder.attrControl.setOnClickListener(this);
                    // Captured so the toggle acts on the animation layout of the holder this
                    // button belongs to. The position comes from the button's tag set during
                    // binding, not from the value at inflation time.
                    final ViewHolder finalHolder = holder;
                    holder.dropdownButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (Integer) v.getTag();
                            toggleItem(finalHolder.animationLayout, position);
                        }
                    });
            }

            // Looked up for every type. In layouts without these views, the fields stay null.
            holder.icon = (ImageView) convertView.findViewById(R.id.file_item_pic);
            holder.nameView = (TextView) convertView.findViewById(R.id.file_item_name);
            holder.dividerView = convertView.findViewById(R.id.item_divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // fileList must be non-null here. getCount returns 0 for a null list, so the ListView does
        // not ask for views then.
        FileData fileData = fileList.get(position);
        int itemSize = fileList.size();
        switch (type) {
            case 0: // normal
                // Every clickable control gets the current position tag, because onClick and the
                // listener read the row index only from the tag.
                holder.dropdownButton.setTag(position);
                holder.rootView.setTag(position);
                holder.cacheControl.setTag(position);
                holder.shareControl.setTag(position);
                holder.discussControl.setTag(position);
                holder.deleteControl.setTag(position);
                holder.moreControl.setTag(position);
                holder.attrControl.setTag(position);
                holder.animationLayout.setTag(position);
                convertView.setClickable(false);
                // The highlight matches on directory path and is used up by the first matching
                // bind. A rebind of the same row later gets the plain selector.
                if (highlightKey != null && highlightKey.equals(fileData.getDirPath()))  {
                    if (stickyHighlight) {
                        holder.rootView.setBackgroundResource(R.drawable.sticky_item_selector);
                    } else {
                        highlightView(holder.rootView);
                    }
                    highlightKey = null;
                } else {
                    holder.rootView.setBackgroundResource(R.drawable.listview_selector);
                }

                // The last row hides its divider and shows the foot offset view. For example, with
                // 5 entries only position 4 takes this branch.
                if (itemSize - 1 == position) {
                    holder.dividerView.setVisibility(View.INVISIBLE);
                    holder.footOffsetView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.footOffsetView.setVisibility(View.GONE);
                }

                // getDir() == 1 marks a folder, as the icon code below also uses. Folders show the
                // delete and attribute controls. Files show cache plus discuss, or attribute
                // instead of discuss when showExtraActions is on.
                holder.cacheControl.setVisibility(fileData.getDir() == 1 ? View.GONE : View.VISIBLE);
                holder.deleteControl.setVisibility(fileData.getDir() == 1 ? View.VISIBLE : View.GONE);
                holder.attrControl.setVisibility(fileData.getDir() == 1 || showExtraActions ? View.VISIBLE : View.GONE);
                holder.discussControl.setVisibility(fileData.getDir() == 1 || showExtraActions ? View.GONE : View.VISIBLE);
                // Files already cached locally for this hash, size and name are drawn in blue with
                // the cache-style drop-down button. Otherwise the default colours apply, which
                // also resets any blue left by a recycled view.
                if (SessionFileUtil.isFileCachedFor(fileData.getFileHash(), fileData.getFileSize(), fileData.getFileName())) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.standard_text_blue_color));
                    holder.lastMemberView.setTextColor(context.getResources().getColor(R.color.standard_text_blue_color));
                    holder.sizeView.setTextColor(context.getResources().getColor(R.color.standard_text_blue_color));
                    holder.dateView.setTextColor(context.getResources().getColor(R.color.standard_text_blue_color));
                    holder.dropdownButton.setBackgroundResource(R.drawable.yk_dropdown_btn_cache_selector);
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.color_2));
                    holder.lastMemberView.setTextColor(context.getResources().getColor(R.color.color_9));
                    holder.sizeView.setTextColor(context.getResources().getColor(R.color.color_9));
                    holder.dateView.setTextColor(context.getResources().getColor(R.color.color_9));
                    holder.dropdownButton.setBackgroundResource(R.drawable.dropdown_btn_selector);
                }

                break;

            case 1: // uploading
                holder.rootView.setTag(position);
                holder.cancelButton.setTag(position);
                holder.reuploadButton.setTag(position);
                holder.stateView.setTag(position);
                convertView.setClickable(false);

                // The progress bar is tagged with a SyncItemData built from mount id, path, hash
                // and the upload-list sync type, which identifies the transfer this row displays.
                SyncItemData item = new SyncItemData(fileData.getMountId(), fileData.getDirPath(), fileData.getFileHash(), ProgressSyncData.SyncType.UPLOAD_FILE_LIST);
                holder.progressBar.setTag(item);

                // Uploading or queued: progress and cancel are shown and polling starts. The row
                // itself is disabled in each of these three branches, so it does not respond while
                // a transfer is pending, cancelling or failed.
                if ((fileData.getSyncStatus() == DatabaseColumns.SyncStatus.UPLOADING.ordinal() ||
                        fileData.getSyncStatus() == DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal())
                         && fileData.getDir() != 1) {
                    holder.rootView.setEnabled(false);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.cancelButton.setVisibility(View.VISIBLE);
                    holder.reuploadButton.setVisibility(View.GONE);
                    holder.stateView.setVisibility(View.GONE);
                    itemAnimator.startPolling(holder.rootView);
                } else if (fileData.getSyncStatus() == DatabaseColumns.SyncStatus.UPLOAD_CANCELING.ordinal()
                        && fileData.getDir() != 1) {
                    holder.rootView.setEnabled(false);
                    itemAnimator.stopPolling(holder.rootView);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.GONE);
                    holder.reuploadButton.setVisibility(View.GONE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    holder.stateView.setText(R.string.tip_is_canceling);
                } else if (fileData.getSyncStatus() == DatabaseColumns.SyncStatus.UPLOADING_ERROR.ordinal()) {
                    holder.rootView.setEnabled(false);
                    itemAnimator.stopPolling(holder.rootView);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.cancelButton.setVisibility(View.VISIBLE);
                    holder.reuploadButton.setVisibility(View.VISIBLE);

                    holder.stateView.setVisibility(View.GONE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setText(R.string.upload_failed);
                    holder.stateView.setCompoundDrawablesWithIntrinsicBounds(null, null, GKApplication.getInstance().getResources().getDrawable(R.drawable.signup_error), null);

                }

                if (itemSize - 1 == position) {
                    holder.dividerView.setVisibility(View.INVISIBLE);
                    holder.footOffsetView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.footOffsetView.setVisibility(View.GONE);
                }
                break;

            // The header's return text is disabled while check mode is on.
            case 2: // header
                convertView.setClickable(false);
                holder.returnView.setTag(position);
                holder.returnTextView.setEnabled(!checkMode);
                break;

            case 3: // checking
                holder.rootView.setTag(position);
                // The checkbox image is reset first. It is then hidden for entries whose status is
                // uploading, queued or cancelling, and otherwise shows the entry's selection.
                holder.checkBox.setImageResource(R.drawable.checkbox_normal);
                if (fileData.getSyncStatus() == DatabaseColumns.SyncStatus.UPLOADING.ordinal() ||
                        fileData.getSyncStatus() == DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal() ||
                        fileData.getSyncStatus() == DatabaseColumns.SyncStatus.UPLOAD_CANCELING.ordinal()) {

                    holder.checkBox.setVisibility(View.INVISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    if (fileData.isShared()) {
                        holder.checkBox.setImageResource(R.drawable.checkbox_checked);
                    } else {
                        holder.checkBox.setImageResource(R.drawable.checkbox_normal);
                    }
                }
                // getLastDateline is scaled by 1000L to milliseconds for formatDate, and the long
                // literal keeps the product from overflowing int. For example, 1500 becomes
                // 1500000.
                holder.dateView.setText(AppInfo2.formatDate(fileData.getLastDateline() * 1000L, "yyyy-MM-dd HH:mm", context));
                holder.lastMemberView.setText(fileData.getLastMemberName());
                // Folders show no size. Files get a formatted size followed by a comma.
                holder.sizeView.setText(fileData.getDir() == 1 ? "" : (AppInfo2.formatFileSize(context, fileData.getFileSize()) + ","));
                break;

            case 5: // caching
                holder.rootView.setTag(position);
                holder.cancelButton.setTag(position);
                convertView.setClickable(false);
                // The cache row always shows progress and cancel and starts polling. Its bar is
                // tagged with the cache-list sync type for this file's mount, path and hash.
                SyncItemData cacheSyncSyncItem = new SyncItemData(fileData.getMountId(), fileData.getDirPath(), fileData.getFileHash(), ProgressSyncData.SyncType.CACHE_FILE_LIST);
                holder.progressBar.setTag(cacheSyncSyncItem);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.stateView.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                Logger2.debug("caching:" + fileData.getFileName());
                itemAnimator.startPolling(holder.rootView);
                if (itemSize - 1 == position) {
                    holder.dividerView.setVisibility(View.INVISIBLE);
                    holder.footOffsetView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.footOffsetView.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }

        // Shared text for normal, search and check rows: last member name, size and date.
        switch (type) {
            case 0:
            case 4:
            case 3:
                holder.lastMemberView.setText(fileData.getLastMemberName());
                holder.sizeView.setText(fileData.getDir() == 1 ? "" : (AppInfo2.formatFileSize(context, fileData.getFileSize()) + ","));
                holder.dateView.setText(AppInfo2.formatDate(fileData.getLastDateline() * 1000L, "yyyy-MM-dd HH:mm", context));
                break;

            case 2:
                break;
        }

        // the header item has no name, lock or icon to bind
        if (type != 2) {
            // Search rows have no lock icon field, so only the other types bind it.
            if (type != 4) {
                if (fileData.getDir() == 1) {
                    holder.lockIcon.setVisibility(View.GONE);
                } else {
                    // getLock 0 hides the icon. A value of 1 shows the locked-by-other image, and
                    // any other positive value shows the locked-by-me image.
                    holder.lockIcon.setVisibility(fileData.getLock() > 0 ? View.VISIBLE : View.GONE);
                    holder.lockIcon.setImageResource(fileData.getLock() == 1 ?
                            R.drawable.ic_lock_by_other : R.drawable.ic_lock_by_me);
                }
            }
            // The name text goes through the superclass highlight with an empty term.
            holder.nameView.setText(highlight(context, fileData.getFileName(), ""));
            // Clears any background left by a recycled row before the icon image is set.
            holder.icon.setBackgroundDrawable(null);

            // Folders pick an icon by the collection type in their own properties: private,
            // public, or the plain folder icon for any other value or when properties are missing.
            if (fileData.getDir() == 1) {
                PropertyData propertyData = fileData.getPropertyData();
                if (propertyData != null) {

                    if (propertyData.getCollectionType().equals("private")) {
                        holder.icon.setImageResource(R.drawable.yk_ic_collection_folder);
                    } else if (propertyData.getCollectionType().equals("public")) {
                        holder.icon.setImageResource(R.drawable.yk_ic_public_folder);
                    } else {
                        holder.icon.setImageResource(R.drawable.yk_ic_dir);
                    }

                } else {
                    holder.icon.setImageResource(R.drawable.yk_ic_dir);
                }

            } else {
                // The type icon is set first and stays visible unless the thumbnail loader
                // replaces it.
                holder.icon.setImageResource(fileData.getIconResId(context));

                if (FileNameUtils.isThumbnailSupported(fileData.getFileName())) {
                    if (FileNameUtils.getExtension(fileData.getFileName()).equals("ai")) {
                        holder.icon.setTag(2);
                    } else if (FileNameUtils.getExtension(fileData.getFileName()).equals("psd")) {
                        holder.icon.setTag(1);
                    } else {
                        holder.icon.setTag(0);
                    }

                    // The superclass getView is called here only when thumbnails are enabled and
                    // not skipped. It is called again at the end for every row.
                    if (YKConfig.isDisplayThumbnails(context) && !AppInfo2.shouldSkipThumbnails(context)) {
                        super.getView(position, convertView, parent);
                    }
                    String thumbnailUrl = fileData.getThumbnailUrl();

                    // Files still uploading, queued or failed load their image from the temp cache
                    // path for their hash. Other files use the server thumbnail URL.
                    if (fileData.getSyncStatus() == DatabaseColumns.SyncStatus.UPLOADING.ordinal() ||
                            fileData.getSyncStatus() == DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal() ||
                            fileData.getSyncStatus() == DatabaseColumns.SyncStatus.UPLOADING_ERROR.ordinal()) {

                        imageLoader.loadImage(YKConfig.getTempCachePath(fileData.getFileHash()), holder.icon, false);
                    } else {
                        imageLoader.loadImage(thumbnailUrl, holder.icon, false);
                    }
                }
            }
        }
        // The view handed back to the ListView is whatever the superclass returns for the bound
        // row.
        return super.getView(position, convertView, parent);
    }

    /**
     * Returns null when a recycled view's root id belongs to another layout, which makes getView
     * inflate a new one. Types 3 and 4 have no case here, so their recycled views pass through
     * unchanged.
     */
    private View checkConvertView(View convertView, int type) {
        if (convertView != null) {
            switch (type) {
                case 0:
                    if (convertView.getId() != R.id.file_item_view_normal) {
                        Logger2.debug("check item error normal");
                        convertView = null;
                    }
                    break;

                case 1:
                    if (convertView.getId() != R.id.file_item_view_upload) {
                        Logger2.debug("check item error upload");
                        convertView = null;
                    }
                    break;

                case 2:
                    if (convertView.getId() != R.id.file_item_view_header) {
                        Logger2.debug("check item error header");
                        convertView = null;
                    }
                    break;

                case 5:
                    if (convertView.getId() != R.id.file_item_view_cache) {
                        Logger2.debug("check item error normal");
                        convertView = null;
                    }
                    break;
            }
        }
        return convertView;
    }


    @Override
    public void onClick(View view) {
        // All clicks are ignored when no listener is set, including the upload and cache buttons
        // handled here. The row index comes from the clicked view's tag, which getView set on
        // every clickable control.
        if (clickListener != null) {
            final int position = (Integer) view.getTag();
            // Cancel upload: the local upload is cancelled and the list refreshed at once. The
            // server is then asked for the file's info, and the reply decides how the local record
            // is settled.
            if (view.getId() == R.id.file_item_uploading_cancel_imgbtn) {

                final FileData fileData = fileList.get(position);
                FileSyncManager.getInstance().cancelUpload(fileData);
                notifyDataSetChanged();

                CloudApi.getInstance().getFileInfoAsync(fileData.getDirPath(), fileData.getMountId(), "", new HttpEngine.ResultCallback() {
                    @Override
                    public void onResult(int code, Object result, int errCode) {
                        boolean action = false;
                        // errCode 1 is reported as the network being unavailable.
                        if (errCode == 1) {
                            DialogUtil.showNetUnavailable();
                        } else if (result != null) {
                            FileData data = (FileData) result;
                            // Code 200: the entry is saved as synced and its upload record is
                            // removed.
                            if (data.getCode() == 200) {
                                FileSyncManager.getInstance().saveSyncedFile(fileData);
                                NetManager.getInstance().removeUploadByPath(CustomApplication.getInstance(), fileData.getDirPath(), fileData.getMountId());
                                notifyDataSetChanged();
                                action = true;
                            } else if (data.getErrorCode() == 40402) {
                                try {
                                    FileSyncManager.getInstance().deleteFile2(fileData);
                                    // The list may have changed during the request, so the row is
                                    // removed only if the index is still in range and still holds
                                    // the same path. For example, if a re-sort moved another entry
                                    // into this position, nothing is removed.
                                    if (fileList.size() > 0 && position < fileList.size() &&
                                            fileData.getDirPath().equals(fileList.get(position).getDirPath())) {
                                        fileList.remove(position);
                                    }
                                    // If only the header entry is left, it is removed too, leaving
                                    // an empty list.
                                    if (fileList.size() > 0 && fileList.get(0).isFolder() && fileList.size() == 1) {
                                        fileList.remove(0);
                                    }
                                    NetManager.getInstance().removeUploadByPath(CustomApplication.getInstance(), fileData.getDirPath(), fileData.getMountId());
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    Logger2.error(FileListAdapter.class.getSimpleName(), e.getMessage());
                                }
                                action = true;
                            } else {
                                // Any other server code shows the server's error message. action
                                // stays false, so the entry is reset below.
                                DialogUtils2.showMessage(data.getErrorMsg());
                            }
                        } else {
                            DialogUtils2.showToast(R.string.tip_connect_server_failed);
                        }

                        if (!action) {
                            // 未处理成功时，重置为已加入上传队列的状态
                            FileSyncManager.getInstance().markAddedToUploadQueue(fileData);
                            FileListAdapter.this.notifyDataSetChanged();
                        }
                    }
                });

            } else if (view.getId() == R.id.file_item_uploading_reupload_imgbtn) {

                // Reupload: the status is set both in the sync manager and on the in-memory entry.
                // The refresh therefore binds the uploading branch with progress and cancel
                // straight away.
                FileData fileData = fileList.get(position);
                FileSyncManager.getInstance().markUploading(fileData);
                fileData.setSyncStatus(DatabaseColumns.SyncStatus.UPLOADING.ordinal());
                notifyDataSetChanged();

            } else if (view.getId() == R.id.file_item_uploading_state_tv) {

                // State text tap: looks up the upload record by path, mount and hash. It shows the
                // error text read from column 22, or a generic connection message when that text
                // is empty. Nothing is shown when no record is found, and the cursor is closed
                // either way.
                FileData fileData = fileList.get(position);
                Cursor cursor = NetManager.getInstance().queryUploadsByPathMountHash(CustomApplication.getInstance(),
                        fileData.getDirPath(), fileData.getMountId(), fileData.getFileHash());
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String errMsg = cursor.getString(22);
                    if (!TextUtils.isEmpty(errMsg)) {
                        DialogUtils2.showMessage(errMsg);
                    } else {
                        DialogUtils2.showToast(R.string.tip_connect_server_failed);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

            } else if (view.getId() == R.id.file_item_cache_cancel_imgbtn) {
                // Cache cancel: resets the entry to SYNCED and removes download records for its
                // path with the first type label. It then deletes the local path derived from its
                // hash and name.
                FileData fileData = fileList.get(position);
                String localPath = SessionFileUtil.getLocalPath(fileData.getFileHash(), fileData.getFileName());
                FileSyncManager.getInstance().updateStatus(fileData, DatabaseColumns.SyncStatus.SYNCED);
                NetManager.getInstance().removeDownloadsByUriDataType(context, fileData.getDirPath(), AppConstants.typeLabels.get(0).intValue());
                AppInfo2.deleteFile(localPath);

                notifyDataSetChanged();
            } else {
                // Every other control, including normal and check rows and the header's return
                // view, goes to the listener.
                clickListener.onItemAction(this, view, position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!TextUtils.isEmpty(keyword)) {
            return 4; // search
        }

        FileData fileData = fileList.get(position);
        if (fileData.isFolder()) {
            return 2; // header
        }

        if ((fileData.getSyncStatus() == DatabaseColumns.SyncStatus.UPLOADING.ordinal() ||
                fileData.getSyncStatus() == DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal() ||
                fileData.getSyncStatus() == DatabaseColumns.SyncStatus.UPLOADING_ERROR.ordinal() ||
                DatabaseColumns.SyncStatus.UPLOAD_CANCELING.ordinal() == fileData.getSyncStatus()) && fileData.getDir() != 1) {
            return 1; // uploading
        }

        if (fileData.getSyncStatus() == DatabaseColumns.SyncStatus.CACHING.ordinal() && fileData.getDir() != 1) {
            return 5; // caching
        }

        return checkMode ? 3 : 0; // checking : normal
    }

    /**
     * Persists the order first, even for an empty or null list. A header entry at index 0 is taken
     * out and the rest is sorted. A new header from FileData.createFolder is then put back at
     * index 0, so the header keeps its place but is a different object afterwards. Unknown order
     * codes leave the order as it is, apart from recreating the header.
     */
    private void sortFileList(int orderBy) {
        YKConfig.setListSort(context, orderBy);
        if (fileList == null || fileList.size() <= 0) {
            return;
        }

        boolean addHeader = false;
        if (fileList.get(0).isFolder()) {
            fileList.remove(0);
            addHeader = true;
        }

        Comparator comparator;
        switch (orderBy) {
            case 1: // 日期
                comparator = new DateComparator();
                Collections.sort(fileList, comparator);
                break;

            case 2: // 大小
                comparator = new SizeComparator();
                Collections.sort(fileList, comparator);
                break;

            case 0: // 文件名称
                comparator = new DefaultOrderComparator();
                Collections.sort(fileList, comparator);
                break;
        }

        if (addHeader) {
            fileList.add(0, FileData.createFolder());
        }
    }

    /**
     * Name order: entries with the larger getDir come first, so folders (value 1) lead, then
     * ascending getNameType, then getSortKey. Example: comparing a folder against a file returns
     * -1.
     */
    private class DefaultOrderComparator implements Comparator<Object> {
        @Override
        public int compare(Object p1, Object p2) {
            FileData file1 = (FileData) p1;
            FileData file2 = (FileData) p2;

            if (file1.getDir() > file2.getDir()) {
                return -1;
            } else if (file1.getDir() < file2.getDir()) {
                return 1;
            }

            if (file1.getNameType() < file2.getNameType()) {
                return -1;
            } else if (file1.getNameType() > file2.getNameType()) {
                return 1;
            }

            return file1.getSortKey().compareTo(file2.getSortKey());
        }
    }

    /**
     * Size order: here the smaller getDir comes first, so files precede folders, the reverse of
     * the name order. Within a group the larger size comes first: sizes 10 and 20 compare to 1,
     * placing the 20 first. Ties fall back to name type and sort key.
     */
    private class SizeComparator implements Comparator<Object> {
        @Override
        public int compare(Object p1, Object p2) {
            FileData file1 = (FileData) p1;
            FileData file2 = (FileData) p2;

            if (file1.getDir() < file2.getDir()) {
                return -1;

            } else if (file1.getDir() > file2.getDir()) {
                return 1;

            } else {
                if (file1.getFileSize() < file2.getFileSize()) {
                    return 1;
                } else if (file1.getFileSize() > file2.getFileSize()) {
                    return -1;
                }

                if (file1.getNameType() < file2.getNameType()) {
                    return -1;
                } else if (file1.getNameType() > file2.getNameType()) {
                    return 1;
                }

                return file1.getSortKey().compareTo(file2.getSortKey());
            }
        }
    }

    /**
     * Date order ignores getDir, so folders and files mix. The newer getLastDateline comes first,
     * and ties are broken by name type and sort key.
     */
    private class DateComparator implements Comparator<Object> {
        @Override
        public int compare(Object p1, Object p2) {
            FileData file1 = (FileData) p1;
            FileData file2 = (FileData) p2;

            if (file1.getLastDateline() > file2.getLastDateline()) {
                return -1;
            } else if (file1.getLastDateline() < file2.getLastDateline()) {
                return 1;
            }

            if (file1.getNameType() < file2.getNameType()) {
                return -1;
            } else if (file1.getNameType() > file2.getNameType()) {
                return 1;
            }

            return file1.getSortKey().compareTo(file2.getSortKey());
        }
    }

    /**
     * Paints the selected colour at once and restores the normal selector 500 ms later through the
     * handler.
     */
    private void highlightView(final View rootView) {
        rootView.setBackgroundColor(rootView.getResources().getColor(R.color.list_item_selected));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setBackgroundResource(R.drawable.listview_selector);
            }
        }, 500);
    }

    /**
     * Holds the views of one inflated row. Each layout fills only its own subset, and fields for
     * other layouts stay null, so binding code may touch only the fields for the row's type.
     */
    private static class ViewHolder {
        private ImageView icon;
        private TextView nameView;
        private TextView lastMemberView;
        private TextView dateView;
        private TextView sizeView;
        private ProgressBar progressBar;
        private Button dropdownButton;
        private View dividerView;
        private ImageView cancelButton;
        private ImageView reuploadButton;
        private TextView stateView;
        private View returnView;
        private View returnTextView;
        private ImageView checkBox;
        private View rootView;
        private ImageView lockIcon;
        private View footOffsetView;

        // drop down control layout
        private View cacheControl;
        private View shareControl;
        private View deleteControl;
        private View moreControl;
        private View discussControl;
        private View attrControl;
        private AnimationFrameLayout animationLayout;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest type returned by getItemViewType (5), because ListView uses the
        // types as indexes into its recycler.
        return 6;
    }

    /**
     * Sets or clears the selection on every non-header entry and refreshes. It does nothing for a
     * null list.
     */
    public void selectAll(boolean select) {
        if (fileList != null) {
            for (FileData item : fileList) {
                if (!item.isFolder()) {
                    item.setShared(select);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Pauses thumbnail loading and progress polling while the user drags or flings, on Honeycomb
     * or later only. It resumes both whenever the scroll state becomes idle.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                if (ImageUtils.hasHoneycomb()) {
                    imageLoader.setPauseWork(true);
                    itemAnimator.setPaused(true);
                }
            } else {
                imageLoader.setPauseWork(false);
                itemAnimator.setPaused(false);

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    };

}
