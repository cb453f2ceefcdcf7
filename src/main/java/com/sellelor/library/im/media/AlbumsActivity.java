/*
 * Shows a device-media picker: a grid of one album's images and videos, a pop-up list of all
 * albums, and a bar of chosen items. Two background tasks query MediaStore, one for the current
 * album's media and one for the album list. Taps on the grid add to or remove from the selection
 * adapter, which the grid reads back through isSelected. Confirming converts the chosen items off
 * the main thread. The result is then returned to the caller through setResult or handed to the
 * request's onFinish; preview round-trips the selection through SoftCache under a shared key.
 */
package com.sellelor.library.im.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.base.activity.SlidingBaseActivity;
import com.sellelor.base.local.ImageLoader;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.local.SoftCache;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.AnimationHelper;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.widget.HorizontalListView;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.listener.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumsActivity extends SlidingBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, ChooseItemAdapter.ItemBinder<MediaInfo>, MediaGridAdapter.ThumbnailLoader {
    private static final String TAG = "AlbumsActivity";
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    private Context context;
    /**
     * -1 means the all-photos view; updateTitle and the album-list click handler both rely on that
     * value.
     */
    private int bucketId; // 当前相册id
    private int mediaType; // 媒体类型
    private View bottomBar;
    private GridView mediaGrid;
    private ListView albumListView;
    private View foldersView; //相册列表布局
    private View blankView; //空白点击区域
    private TextView titleView; //标题
    private TextView selectTextView; //已选数量提示
    private ImageView backButton; // 后退按钮
    private ImageButton settingButton; // 相册列表显示和隐藏按钮
    private Button previewButton; //预览
    private HorizontalListView selectBar; //已选封面
    private Button confirmButton; //完成按钮

    private ChooseItemAdapter<MediaInfo> selectAdapter;
    private MediaGridAdapter mediaAdapter;
    private boolean includeVideos = true; // 是否浏览视频
    private int maxCount; // 最大可选数量
    private CallManager mediaHelper;
    private boolean foldersOpened = false; //是否打开相册列表
    private AlbumsMediaInfo allAlbumInfo; //所有照片相册
    private List<AlbumsMediaInfo> albumsList; //相册列表
    private AlbumAdapter albumAdapter; //相册列表适配器

    /**
     * Run once and cleared by onWindowFocusChanged; the album load task sets it when its progress
     * popup cannot be shown yet and nulls it when loading ends.
     */
    private Runnable pendingRunnable; // 如果当前界面不能获取焦点时，需要转到界面获取焦点时再执行相关操作
    private SelectForWhat selectParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(ImResources.layout.im_albums_media_list);

        // mediaHelper must exist before initViews, because both grid and album adapters take it in
        // their constructors.
        mediaHelper = new CallManager(this);
        // initViews has to run first: initData writes to confirmButton and bottomBar and
        // configures mediaAdapter.
        initViews();
        initData(savedInstanceState);
    }

    private void initViews() {
        bottomBar = findViewById(ImResources.id.common_bottom_bar);
        mediaGrid = (GridView)findViewById(ImResources.id.albums_media_list);
        albumListView = (ListView)findViewById(ImResources.id.album_listView);
        foldersView = findViewById(ImResources.id.albums_folder_view);
        titleView = (TextView)findViewById(ImResources.id.common_title_tv);
        titleView.setOnClickListener(this);
        selectTextView = (TextView)findViewById(ImResources.id.common_select_tv);
        backButton = (ImageView) findViewById(ImResources.id.common_back_btn);
        selectBar = (HorizontalListView)findViewById(ImResources.id.common_select_bar);
        confirmButton = (Button)findViewById(ImResources.id.common_select_confirm_btn);
        previewButton = (Button)findViewById(ImResources.id.common_preview_btn);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        settingButton = (ImageButton)findViewById(ImResources.id.show_setting_btn);
        settingButton.setOnClickListener(this);
        blankView = findViewById(ImResources.id.blank_listView);
        blankView.setOnClickListener(this);

        mediaAdapter = new MediaGridAdapter(context, ImResources.layout.im_albums_media_item, mediaHelper, this);
        selectAdapter = new ChooseItemAdapter<MediaInfo>(context, new ArrayList<MediaInfo>(), this);
        selectBar.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (selectAdapter.removeItemAt(position) != null) {
                    mediaAdapter.notifyDataSetChanged();
                    updateSelectionView();
                }
            }
        });

        mediaGrid.setAdapter(mediaAdapter);
        mediaGrid.setOnItemClickListener(this);
        mediaGrid.setOnScrollListener(this);

        // albumsList has not been assigned yet at this point; the real list arrives later through
        // showAlbums, which calls setAlbums on this adapter.
        albumAdapter = new AlbumAdapter(context, albumsList, mediaHelper);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(albumItemClickListener);
        albumListView.setOnScrollListener(this);
    }

    private void initData(Bundle savedInstanceState) {
        AppLog.info(TAG, "initData");

        // Defaults are media type 1 and bucket -1, so a bare intent opens the all-photos album.
        mediaType = getIntent().getIntExtra("extra_media_type", 1);
        bucketId = getIntent().getIntExtra("extra_albums_bucketid", -1);

        // 选取请求配置信息
        if (getIntent().hasExtra("extra_select_for_what")) {
            selectParams = (SelectForWhat) getIntent().getSerializableExtra("extra_select_for_what");
        } else {
            selectParams = new SelectForWhat();
        }
        includeVideos = selectParams.isAllowVideo();
        maxCount = selectParams.getMaxCount();

        // With preview off, the whole bottom bar (preview, selected thumbnails, confirm) is
        // hidden, so only grid taps drive selection.
        if(selectParams.isShowPreview()) {
            if(CollectionUtils.isEmpty(selectParams.getTitle()))
                confirmButton.setText(getString(ImResources.string.common_send_btn_title));
            else
                confirmButton.setText(selectParams.getTitle());
        }else {
            bottomBar.setVisibility(View.GONE);
        }

        updateTitle();

        mediaAdapter.setSingleSelect(!selectParams.isMultiSelect());

        // After recreation the saved grid items are shown directly and no album query runs; the
        // album list below is still reloaded every time.
        if (savedInstanceState != null && savedInstanceState.containsKey("media_dataset")) {
            List<MediaInfo> dataset = (List<MediaInfo>)savedInstanceState.get("media_dataset");
            showDataSet(dataset);
        }
        else {
            AlbumLoadTask imageLoadTask = new AlbumLoadTask(selectParams.isAllowVideo());
            // Run with no parameters, so AlbumLoadTask falls back to flag 1.
            imageLoadTask.executeOnExecutor(ThreadPools.threadPoolExecutor);
        }

        MediaLoadTask mediaLoadTask = new MediaLoadTask();
        mediaLoadTask.executeOnExecutor(ThreadPools.threadPoolExecutor);
    }

    @Override
    protected void onStart() {
        // Refreshes counts and checkmarks before super.onStart, so a selection changed while the
        // screen was hidden is redrawn.
        updateSelectionView();
        mediaAdapter.notifyDataSetChanged();
        selectAdapter.notifyDataSetChanged();
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The runnable is cleared after running, so a deferred popup is shown at most once even if
        // focus toggles again.
        if (hasFocus && pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The grid's current items are saved so onCreate can redisplay them through showDataSet
        // without requerying.
        ArrayList<MediaInfo> dataset = (ArrayList<MediaInfo>)mediaAdapter.getItems();
        if (dataset != null) {
            outState.putSerializable("media_dataset", dataset);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        AppLog.info(TAG, "onDestroy");
        // Adapters are nulled after release; showDataSet and toggleAlbumFolder check mediaAdapter
        // for null, so late task callbacks do not touch a released adapter.
        if (mediaAdapter != null) {
            mediaAdapter.clear();
            mediaAdapter = null;
        }
        if (selectAdapter != null) {
            selectAdapter.release();
            selectAdapter = null;
        }
        if (albumAdapter != null) {
            albumAdapter.release();
            albumAdapter = null;
        }
        ImageLoader.clearCache();
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox)view.findViewById(ImResources.id.albums_media_box);
        View cover = view.findViewById(ImResources.id.albums_selected_mask);
        toggleSelection(checkBox, cover, position);

        // In single-select mode a tap both selects and confirms immediately, so no confirm button
        // press is needed.
        if (!selectParams.isMultiSelect()) {
            confirmSelection();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ImResources.id.common_back_btn) {
            onBackPressed();
        }
        else if (id == ImResources.id.common_preview_btn) {
            previewSelected();
        }
        else if (id == ImResources.id.common_select_confirm_btn) {
            confirmSelection();
        }
        else if (id == ImResources.id.common_title_tv || id == ImResources.id.blank_listView
                || id == ImResources.id.show_setting_btn) {
            toggleAlbumFolder();
        }
    }

    /**
     * 显示选择要预览的图片界面
     */
    private void previewSelected() {
        // Stops with a toast when nothing is selected, so the preview screen never starts with an
        // empty list.
        if (selectAdapter.getItemCount() <= 0) {
            Toast.makeText(context, getString(ImResources.string.chat_albums_preview_null_msg), Toast.LENGTH_LONG).show();
            return;
        }

        List<MediaInfo> dataset = selectAdapter.getItems();
        // The selection goes through SoftCache rather than the intent; restoreSelected reads back
        // the same key after preview returns.
        SoftCache.getInstance().put("extra_preview_selected_medialist", dataset);
        Intent intent = new Intent(context, ImageSelectPreviewActivity.class);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            intent.putExtras(extra);
        }
        intent.putExtra("extra_image_preview_type", 1);
        intent.putExtra("extra_select_for_what", selectParams);
        // Request code 19 is the one onActivityResult handles.
        startActivityForResult(intent, 19);
    }

    /**
     * 处理已选文件
     */
    private void confirmSelection() {
        int selectedCount = selectAdapter.getItemCount();
        if (selectedCount <= 0) {
            Toast.makeText(context, getString(ImResources.string.chat_albums_selectedmedia_null_msg), Toast.LENGTH_LONG).show();
            return;
        }

        // Conversion runs on the shared pool over the selected items; the flag passed as the last
        // argument comes from the request's isCompressible setting.
        MediaConvertTask mediaConvertTask = new MediaConvertTask(context, 1, new ResultCallback<ReturnData>() {
            @Override
            public void onResult(ReturnData result) {
                // A failed conversion is only logged; the activity stays open and the selection is
                // kept.
                if (!result.isSuccess()) {
                    AppLog.error(TAG, "returnCallBack->invalid compress result: %d", result.getCode());
                    return;
                }

                List<BaseData> fileList = (List<BaseData>)result.getData();
                // Single-select requests end the activity with the files as its result; other
                // requests pass the files and the original extras to the request's onFinish.
                if (selectParams.isSingleSelect()) {
                    returnResult(fileList);
                } else {
                    selectParams.onFinish(context, getIntent().getExtras(), fileList);
                }
            }
        }, selectParams.isCompressible());
        mediaConvertTask.executeOnExecutor(ThreadPools.threadPoolExecutor, selectAdapter.getItems());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Columns are set only on configuration changes here, 4 in landscape and 2 otherwise;
        // invalidateViews rebuilds the cells for the new width.
        setColumnCount(newConfig.orientation);
        mediaGrid.invalidateViews();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean isSelected(MediaInfo info) {
        return selectAdapter.containsItem(info);
    }

    /**
     * 根据屏幕方向设置列数
     * @param orientation 屏幕方向
     */
    private void setColumnCount(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mediaGrid.setNumColumns(4);
        }
        else {
            mediaGrid.setNumColumns(2);
        }
    }

    /**
     * 更新相册标题
     */
    private void updateTitle() {
        if (bucketId == -1) {
            titleView.setText(getText(ImResources.string.chat_all_photo_title));
        }
        else {
            // Reads one row of the bucket's display name, newest first by DATE_TAKEN; the limit is
            // appended to the sort-order string.
            Cursor cursor = getContentResolver().query(FILES_URI,
                    new String[] {MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    MediaStore.Images.Media.BUCKET_ID + "=" + bucketId,
                    null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC limit 1");
            // The cursor is closed in both branches; a bucket with no rows gets an empty title.
            if (cursor != null && cursor.moveToFirst()) {
                String title = cursor.getString(0);
                titleView.setText(title);
                cursor.close();
            }
            else {
                if (cursor != null) {
                    cursor.close();
                }
                titleView.setText("");
            }
        }
    }

    /**
     * 显示指定相册的媒体列表
     * @param dataset 媒体列表
     */
    void showDataSet(List<MediaInfo> dataset) {
        if (mediaAdapter != null) {
            mediaAdapter.setItems(dataset, bucketId);
        } else {
            AppLog.error(TAG, "showDataSet->adapter is null");
        }
    }

    /**
     * 加载图片列表任务
     */
    class AlbumLoadTask extends AsyncTask<Integer, Void, ReturnData> {
        public AlbumLoadTask(boolean includeVideo) {
            this.includeVideo = includeVideo;
        }

        @Override
        protected ReturnData doInBackground(Integer... params) {
            AppLog.info(TAG, "dataLoadTask->background");
            // Flags default to 1 when the task is run without parameters; the album-list click
            // passes the album's albumsType instead.
            int flags = (params == null || params.length == 0) ? 1 : params[0];

            List<MediaInfo> dataset = MediaQuery.getAlbumMedia(getApplicationContext(), includeVideo, flags,
                    bucketId);
            return new ReturnData(0, dataset);
        }

        @Override
        protected void onPostExecute(ReturnData result) {
            AppLog.info(TAG, "dataloadTask->onPostExecute");
            // Clearing the pending runnable keeps a deferred progress popup from appearing after
            // loading has already finished.
            pendingRunnable = null;
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }

            if (result.isSuccess()) {
                List<MediaInfo> resultList = (List<MediaInfo>)result.getData();
                // An empty album still goes through showDataSet, so the grid is cleared as well as
                // the toast being shown.
                if (resultList.size() == 0) {
                    ToastUtils.showToastWithDuration(AlbumsActivity.this.context, getString(ImResources.string.chat_albums_invalid_picture), true);
                }
                AlbumsActivity.this.showDataSet(resultList);
            }
            else {
                AppLog.error(TAG, "dataloadTask->onPostExecute->error resultCode = %d", result.getCode());
                ToastUtils.showToastWithDuration(AlbumsActivity.this.context, getString(ImResources.string.chat_albums_empty_msg), true);
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled(ReturnData result) {
            if (loadingPopup != null) {
                loadingPopup.dismiss();
                loadingPopup = null;
            }

            // Cancelling also drops the deferred popup.
            pendingRunnable = null;
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Without window focus the popup cannot be shown yet, so its creation is deferred to
            // onWindowFocusChanged.
            if (hasWindowFocus()) {
                loadingPopup = DialogHelper.showProgress((Activity) context, context.getString(ImResources.string.common_waiting_msg));
            } else {
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        loadingPopup = DialogHelper.showProgress((Activity) context, context.getString(ImResources.string.common_waiting_msg));
                    }
                };
            }
        }

        private boolean includeVideo = true;
        private PopupWindow loadingPopup;
    }

    /**
     * 加载相册列表任务
     */
    class MediaLoadTask extends AsyncTask<Void, Void, ReturnData> {
        @Override
        protected ReturnData doInBackground(Void... params) {
            ReturnData result = new ReturnData();
            Context context = getApplicationContext();
            List<AlbumsMediaInfo> mediaDataset = MediaQuery.getMediaList(context, mediaType);
            if (includeVideos) {
                // Video albums are appended only when the request allows videos.
                mediaDataset.addAll(MediaQuery.getVideoList(context));
            }
            // Sorting uses AlbumsMediaInfo.compareTo, putting camera, MEDIA_100, download and then
            // video albums first; Collections.sort is stable, so albums that compare equal keep
            // their query order.
            Collections.sort(mediaDataset);
            return result.setData(mediaDataset);
        }
        @Override
        protected void onPostExecute(ReturnData result) {
            if (result.isSuccess()) {
                showAlbums((List<AlbumsMediaInfo>) result.getData());
            }
            else {
                AppLog.error(TAG, "dataloadTask->onPostExecute->error resultCode = %d", result.getCode());
            }
        }
    }

    /**
     * 切换指定位置文件的选中状态
     * @param checkBox 多选按钮
     * @param cover 遮盖层
     * @param position 当前位置
     */
    private void toggleSelection(CheckBox checkBox, View cover, int position) {
        // Checks run in order: count limit, then video size, then add; e.g. with maxCount 9 and 9
        // already chosen, a tenth tap only shows the limit toast.
        MediaInfo item = mediaAdapter.getMediaInfo(position);
        if (!isSelected(item)) {
            if (selectAdapter.getItemCount() >= maxCount) {
                ToastUtils.showToastWithDuration(context, getString(ImResources.string.chat_mediaselect_max_count_msg, maxCount), true);
            }
            else if (item.mediaType == 3 && item.size > 209715200L) {
                ToastUtils.showToastWithDuration(context, getString(ImResources.string.chat_mediaselect_max_size_msg), true);
            }
            else {
                // Single-select clears the earlier pick so the adapter holds at most one item.
                if(!selectParams.isMultiSelect())
                    selectAdapter.clear();
                selectAdapter.addItem(item);
                checkBox.setChecked(true);
            }
        }
        else {
            selectAdapter.removeItem(item);
            checkBox.setChecked(false);
        }
        updateSelectionView();
        // The grid is redrawn so every cell rereads isSelected, not only the tapped one.
        mediaAdapter.notifyDataSetChanged();
    }

    public void updateSelectionView() {
        int selectCount = selectAdapter.getItemCount();
        // Any selection turns the preview and confirm texts to active colours; with none they both
        // turn grey.
        if (selectCount > 0) {
            selectTextView.setText(getString(ImResources.string.chat_photo_select_msg, selectCount));
            previewButton.setTextColor(getResources().getColor(ImResources.color.common_text_color));
            confirmButton.setTextColor(getResources().getColor(ImResources.color.mg_text_yellow_color));
        } else {
            selectTextView.setText("");
            previewButton.setTextColor(getResources().getColor(ImResources.color.mg_text_grey_color));
            confirmButton.setTextColor(getResources().getColor(ImResources.color.mg_text_grey_color));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int visibleState) {
        switch (visibleState) {
            case SCROLL_STATE_IDLE:
                // Idle sets both adapters to paused and redraws them only if they were not already
                // paused; touch scrolling pauses, and flinging unpauses.
                if (!mediaAdapter.isPaused()) {
                    mediaAdapter.setPaused(true);
                    mediaAdapter.notifyDataSetChanged();
                }
                if (albumAdapter != null && !albumAdapter.isPaused()) {
                    albumAdapter.setPaused(true);
                    albumAdapter.notifyDataSetChanged();
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mediaAdapter.setPaused(true);
                if (albumAdapter != null) albumAdapter.setPaused(true);
                break;
            case SCROLL_STATE_FLING:
                mediaAdapter.setPaused(false);
                if (albumAdapter != null) albumAdapter.setPaused(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void bindItem(View convertView, TextView duration, MediaInfo item) {
        ImageView thumbnail = (ImageView)convertView;
        duration.setVisibility(View.GONE);
        Bitmap bmp;
        // A cached thumbnail is reused while its reference still holds a bitmap; otherwise a
        // MICRO_KIND thumbnail is read from MediaStore on the calling thread, using the video or
        // image table by type.
        if(item.thumbnail != null && item.thumbnail.get() != null)
            bmp = item.thumbnail.get();
        else if(item.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            bmp = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), item.mediaId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        } else
            bmp = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), item.mediaId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        // When no bitmap is found the view keeps whatever image it already shows.
        if (bmp != null)
            thumbnail.setImageBitmap(bmp);
    }

    /**
     * 相册列表item点击响应事件
     */
    private AdapterView.OnItemClickListener albumItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AlbumsMediaInfo albumsInfo = (AlbumsMediaInfo)albumAdapter.getItem(position);
            // Selecting the album already shown does not reload; the album's type is passed as the
            // load task's flags.
            if(bucketId != albumsInfo.albumsId){
                bucketId = albumsInfo.albumsId;
                titleView.setText(albumsInfo.albumsName);
                AlbumLoadTask imageLoadTask = new AlbumLoadTask(includeVideos);
                imageLoadTask.executeOnExecutor(ThreadPools.threadPoolExecutor, albumsInfo.albumsType);
            }

            // 关闭相册列表
            toggleAlbumFolder();
        }
    };

    private void toggleAlbumFolder(){
       // foldersOpened flips only at the end, so the early returns below leave the list marked
       // closed even though the open-arrow animation has already played.
       if(foldersOpened){
            foldersView.setVisibility(View.GONE);
            AnimationHelper.playAnimation(context, settingButton, ImResources.drawable.share_iv_down);
       }
       else {
           AnimationHelper.playAnimation(context, settingButton, ImResources.drawable.share_iv_up);
           if (mediaAdapter == null) return;

           //所有照片相册为空，不显示相册列表
           if(bucketId == -1 && mediaAdapter.getCount() <= 0){
               return;
           }

           MediaInfo mediaInfo = mediaAdapter.getMediaInfo(0);
           // The all-photos entry is built once, from the grid's first item, which supplies its
           // cover id, path and type; its count is the grid count minus one, e.g. 50 items give
           // 49.
           if (allAlbumInfo == null && mediaInfo != null) {
               allAlbumInfo = new AlbumsMediaInfo();
               allAlbumInfo.albumsName = context.getString(ImResources.string.chat_all_photo_title);
               allAlbumInfo.albumsId = -1;
               allAlbumInfo.count = mediaAdapter.getCount() - 1;
               allAlbumInfo.albumsType = mediaInfo.mediaType;
               allAlbumInfo.id = mediaInfo.mediaId;
               allAlbumInfo.data = mediaInfo.path;
           }
           if (albumAdapter != null) {
               albumAdapter.setAllAlbumInfo(allAlbumInfo);
           }
           foldersView.setVisibility(View.VISIBLE);
       }

       foldersOpened = !foldersOpened;
    }

    /**
     * 显示相册列表
     * @param albumsList 相册列表
     */
    private void showAlbums(List<AlbumsMediaInfo> albumsList){
        // The list is kept in the field even if the adapter is gone, so a later adapter can be
        // given the same data.
        this.albumsList = albumsList;
        if (this.albumAdapter != null) {
            this.albumAdapter.setAlbums(albumsList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 19:
                // On RESULT_OK the selection edited in preview is restored first, so
                // confirmSelection converts that list.
                if (resultCode == Activity.RESULT_OK) {
                    restoreSelected();
                    confirmSelection();
                }
                // 取消预览选择，恢复已选文件
                else if (resultCode == Activity.RESULT_CANCELED) {
                    AppLog.info(TAG, "onActivityResult->user canceled preview selected item");
                    restoreSelected();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 恢复/更新已选文件
     */
    private void restoreSelected() {
        // Reads the list previewSelected stored under the same key, replacing the current
        // selection with what the preview screen left there.
        List<MediaInfo> selectedList = (List<MediaInfo>)SoftCache.getInstance().get("extra_preview_selected_medialist");
        selectAdapter.setItems(selectedList);
    }

    @Override
    public void onBackPressed() {
        // Back always cancels; nothing selected is returned.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void returnResult(List<BaseData> fileList) {
        Intent data = new Intent();
        // The caller's own extras are copied into the result so it receives them back along with
        // the files.
        Bundle extra = getIntent().getExtras();
        if(extra != null) {
            data.putExtras(extra);
        }
        // The converted list goes out under "extra_media_data_list" as parcelables, and the
        // activity closes with RESULT_OK.
        data.putParcelableArrayListExtra("extra_media_data_list", (ArrayList<? extends Parcelable>)fileList);
        setResult(RESULT_OK, data);
        finish();
    }

}
