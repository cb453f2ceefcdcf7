/*
 * Shows the device's media folders as a grid and opens the chosen folder. onCreate either restores
 * the folder list from saved state or runs DataLoadTask on a pool thread, which queries MediaStore
 * grouped by bucket, sorts the result and hands it through showDataSet to AlbumsListAdapter. The
 * adapter keeps that list by reference, fills each cell and starts a ThumbLoader for any album
 * with no cached thumbnail. Tapping a cell starts AlbumsActivity with the bucket id plus the
 * session and media-type extras from the incoming intent, then closes this screen.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumsListActivity extends BaseActivity {

    private final String TAG = AlbumsListActivity.class.getSimpleName();

    /**
     * Bundle key under which the adapter's album list is saved and restored, so a recreated screen
     * skips the MediaStore query.
     */
    private static final String EXTRA_DATASET = "albums_dataset";

    private TextView titleTV;
    private Button cancelBtn;
    private GridView folderGV;

    private AlbumsListAdapter adapter;

    /**
     * Context shared by the adapter, the click handler and DataLoadTask; set to null in onDestroy
     * so a DataLoadTask that starts late gives up with error -1.
     */
    Context instance;

    /**
     * MediaStore media type to list, from extra_media_type with default 1 (MEDIA_TYPE_IMAGE); it
     * is bound to the query's ? placeholder.
     */
    int mediaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.albums_folder_list);

        // findview
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        cancelBtn = (Button) findViewById(R.id.common_complete_btn);
        folderGV = (GridView) findViewById(R.id.albums_folder_list);

        // 设置通用信息
        titleTV.setText(R.string.chat_albums_folder_title);
        cancelBtn.setText(R.string.common_cancel_btn_title);
        cancelBtn.setVisibility(View.VISIBLE);

        // 初始化
        adapter = new AlbumsListAdapter(instance, R.layout.albums_folder_item);
        folderGV.setAdapter(adapter);
        mediaType = getIntent().getIntExtra("extra_media_type", 1);
        // The column count must match the starting orientation; later changes go through
        // onConfigurationChanged.
        setFolderGVNumColumns(getResources().getConfiguration().orientation);

        // A restored list comes straight from the Bundle; its thumbRef fields are transient and so
        // come back null, which makes getView load every thumbnail again.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_DATASET)) {
            LogUtil.d(TAG, "savedInstanceState contains dataset");
            showDataSet((List<AlbumsInfo>) savedInstanceState.get(EXTRA_DATASET));
        } else {
            LogUtil.d(TAG, "savedInstanceState is null or not contains dataset");
            DataLoadTask task = new DataLoadTask();
            // The query runs on a pool thread, and onPostExecute then delivers the list on the
            // main thread.
            task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }

        folderGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d(TAG, "onItemClick->position = %d", position);
                AlbumsInfo album = adapter.getItem(position);
                Intent intent = new Intent(instance, AlbumsActivity.class);
                intent.putExtra("extra_albums_bucketid", album.albumsId);
                // Passes the session id and media type on, so the folder screen works with the
                // same session and kind of media.
                setIntentSession(intent);
                startActivity(intent);
                // Finishing here means Back from the folder screen does not return to this list.
                AlbumsListActivity.this.finish();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlbumsListActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.d(TAG, "onSavedInstanceState");
        // The cast holds because the list comes either from DataLoadTask's ArrayList or from a
        // Bundle where one was stored; a null list (nothing loaded yet) is not saved, so the next
        // onCreate queries again.
        ArrayList<AlbumsInfo> albumsList = (ArrayList<AlbumsInfo>) adapter.getDataSet();
        if (albumsList != null) {
            outState.putSerializable(EXTRA_DATASET, albumsList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Clearing recycles the cached thumbnail bitmaps and empties the list; nulling the adapter
        // makes a later showDataSet log an error instead of touching it.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        instance = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d(TAG, "onConfigChanged");
        setFolderGVNumColumns(newConfig.orientation);
        // invalidateViews redraws the cells so they fit the new column count.
        folderGV.invalidateViews();
        super.onConfigurationChanged(newConfig);
    }

    private void setFolderGVNumColumns(int orientation) {
        LogUtil.d(TAG, "setFolderGVNumColumns->orientation = %d", orientation);
        // Landscape gets 4 columns; portrait and any other orientation value get 2.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            folderGV.setNumColumns(4);
        } else {
            folderGV.setNumColumns(2);
        }
    }

    /**
     * Loads one AlbumsInfo per MediaStore bucket of the chosen media type and returns it in a
     * ReturnMessage: errorCode -1 when the activity is gone, 158 when the query gives no cursor or
     * no rows, otherwise 0 with the sorted list as body.
     */
    class DataLoadTask extends AsyncTask<Void, Object, ReturnMessage> {

        /**
         * Files table of external storage, which holds every media type; the selection narrows it
         * to mediaType.
         */
        private final Uri mBaseUri = MediaStore.Files.getContentUri("external");
        /**
         * doInBackground reads these columns by index: 0 bucket id, 1 media type, 2 bucket name, 3
         * file path, 4 row id, 5 number of rows in the bucket.
         */
        private final String[] PROJECTION_BUCKET = {MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns._ID, "count(" + MediaStore.Files.FileColumns._ID + ")"};
        // selection that also closes the WHERE clause to append a GROUP BY per bucket
        private String BUCKET_GROUP_BY = String.format("%s = ?", MediaStore.Files.FileColumns.MEDIA_TYPE, 1) + ") GROUP BY (1";

        /**
         * Buckets with the most recent datetaken come first; the comparator below then moves only
         * the special buckets.
         */
        private final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

        @Override
        protected ReturnMessage doInBackground(Void... params) {

            ReturnMessage rm = new ReturnMessage();
            if (instance == null) {
                rm.errorCode = -1;
            } else {
                // With the selection's GROUP BY, each cursor row is one bucket; the plain columns
                // come from one of its rows, and count(_id) is the bucket's size.
                Cursor cursor = instance.getContentResolver().query(mBaseUri, PROJECTION_BUCKET, BUCKET_GROUP_BY,
                        new String[]{String.valueOf(mediaType)}, BUCKET_ORDER_BY);
                // An empty cursor is treated like a missing one, so no empty list is delivered and
                // the grid keeps its current contents.
                if (cursor == null || !cursor.moveToFirst()) {
                    rm.errorCode = 158;
                    LogUtil.w(TAG, "cursor is null or move to first fail, cursor = %s", cursor);
                } else {
                    AlbumsInfo albums;
                    List<AlbumsInfo> albumsList = new ArrayList<AlbumsInfo>();
                    do {
                        albums = new AlbumsInfo();
                        albums.albumsName = cursor.getString(2);
                        albums.albumsId = cursor.getInt(0);
                        albums.albumsType = cursor.getInt(1);
                        albums.data = cursor.getString(3);
                        albums.id = cursor.getInt(4);
                        albums.count = cursor.getInt(5);
                        albumsList.add(albums);
                        LogUtil.d(TAG, "id = %s, type = %s, fileName = %s, data = %s, count = %d, id = %d", albums.albumsId, albums.albumsType,
                                albums.albumsName, albums.data, albums.count, albums.id);
                    } while (cursor.moveToNext());
                    // camera, media100 and download buckets come first, in that order
                    Collections.sort(albumsList, new Comparator<AlbumsInfo>() {

                        @Override
                        public int compare(AlbumsInfo lhs, AlbumsInfo rhs) {
                            // Collections.sort is stable, so buckets matching none of the three
                            // hashes keep their newest-first query order. Example: [X, download,
                            // camera] sorts to [camera, download, X], since download beats X and
                            // camera beats both.
                            int result = 0;
                            if (lhs.albumsId == Constants.CAMERA_PATH_HASH) {
                                result = -1;
                            } else if (rhs.albumsId == Constants.CAMERA_PATH_HASH) {
                                result = 1;
                            } else if (lhs.albumsId == Constants.MEDIA_PATH_HASH) {
                                result = -1;
                            } else if (rhs.albumsId == Constants.MEDIA_PATH_HASH) {
                                result = 1;
                            } else if (lhs.albumsId == Constants.DOWNLOAD_PATH_HASH) {
                                result = -1;
                            } else if (rhs.albumsId == Constants.DOWNLOAD_PATH_HASH) {
                                result = 1;
                            }
                            return result;
                        }
                    });
                    rm.errorCode = 0;
                    rm.body = albumsList;
                }
                // Closed on both branches, including the empty-cursor case, after every row has
                // been copied into an AlbumsInfo.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return rm;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            LogUtil.d(TAG, "dataloadTask->onPostExecute");
            // showDataSet runs here on the main thread; on failure the grid is left unchanged and
            // only the code is logged.
            if (result.isSuccess()) {
                showDataSet((List<AlbumsInfo>) result.body);
            } else {
                LogUtil.d(TAG, "dataloadTask->onPostExecute->error resultCode = %d", result.errorCode);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Draws the grid from its own albumsList rather than ArrayAdapter's internal list;
     * super(context, 0) leaves that list empty, and getCount, getItem and getPosition are
     * overridden to read albumsList.
     */
    class AlbumsListAdapter extends ArrayAdapter<AlbumsInfo> {

        private Context context;
        private int resourceId;
        private List<AlbumsInfo> albumsList;

        public AlbumsListAdapter(Context context, int resource) {
            super(context, 0);
            this.context = context;
            this.resourceId = resource;
        }

        public int getCount() {
            // One cell per album, none with no list at all.
            int count = albumsList != null ? albumsList.size() : 0;
            return count;
        }

        public AlbumsInfo getItem(int position) {
            AlbumsInfo albums = null;
            // Negative and out-of-range positions return null.
            if (position < 0 || position >= getCount()) {
                return albums;
            }
            albums = albumsList.get(position);
            return albums;
        }

        public int getPosition(AlbumsInfo item) {
            // An item not in the list, or no list, yields -1.
            return albumsList != null ? albumsList.indexOf(item) : -1;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps the caller's list by reference, not a copy, so clear() later empties that same
         * list.
         */
        public void setDataSet(List<AlbumsInfo> dataset) {
            albumsList = dataset;
            notifyDataSetChanged();
        }

        public List<AlbumsInfo> getDataSet() {
            return albumsList;
        }

        @Override
        public void clear() {
            if (albumsList != null) {
                // Bitmaps are recycled before the list is emptied, because recycle() walks
                // albumsList.
                recycle();
                albumsList.clear();
                albumsList = null;
            }
            // super.clear() empties ArrayAdapter's own list, which this adapter never fills, and
            // notifies the grid.
            super.clear();
        }

        /**
         * Recycles each thumbnail still held by its weak reference and drops the reference, so
         * getView would start a new load for that album.
         */
        private void recycle() {
            for (AlbumsInfo albums : albumsList) {
                if (albums.thumbRef != null && albums.thumbRef.get() != null) {
                    albums.thumbRef.get().recycle();
                    albums.thumbRef.clear();
                    albums.thumbRef = null;
                }
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LogUtil.d(TAG, "getView->position = %d", position);
            AlbumsInfo album = getItem(position);
            AlbumsItem itemHolder;
            // View-holder pattern: a new cell inflates the layout and caches its four child views
            // in the tag, while a reused cell reads them back.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(resourceId, null);
                itemHolder = new AlbumsItem();
                itemHolder.contentIV = (ImageView) view.findViewById(R.id.albums_folder_thumb);
                itemHolder.folderNameTV = (TextView) view.findViewById(R.id.albums_folder_name);
                itemHolder.subCountTV = (TextView) view.findViewById(R.id.albums_files_count);
                itemHolder.videoMaskIV = (ImageView) view.findViewById(R.id.albums_video_mask);
                view.setTag(itemHolder);
            } else {
                itemHolder = (AlbumsItem) view.getTag();
            }

            // 3 is MediaStore's MEDIA_TYPE_VIDEO value, so video buckets show the mask and all
            // others hide it.
            int maskVisibility = album.albumsType == 3 ? View.VISIBLE : View.GONE;
            itemHolder.videoMaskIV.setVisibility(maskVisibility);

            if (album.thumbRef != null && album.thumbRef.get() != null) {
                Bitmap thumb = album.thumbRef.get();
                if (thumb != null) {
                    itemHolder.contentIV.setImageBitmap(thumb);
                } else {
                    LogUtil.d(TAG, "getView->album.thumb is null, can't set content iv");
                }
            } else {
                // The image is cleared first so a reused cell does not show the previous album's
                // thumbnail while ThumbLoader runs on the avatar pool with this album and image
                // view.
                itemHolder.contentIV.setImageBitmap(null);
                ThumbLoader task = new ThumbLoader(context, album, itemHolder.contentIV);
                task.executeOnExecutor(ThreadPools.AVATAR_THREAD_POOL);
            }

            // String.valueOf turns a null bucket name into the text "null" rather than failing.
            itemHolder.folderNameTV.setText(String.valueOf(album.albumsName));
            itemHolder.subCountTV.setText(String.valueOf(album.count));
            return view;
        }

        private void startLoadThumb() {
        }

        class AlbumsItem {
            ImageView contentIV;
            TextView folderNameTV;
            TextView subCountTV;
            ImageView videoMaskIV;
        }

    }

    /**
     * Called from onCreate with a restored list and from DataLoadTask.onPostExecute; after
     * onDestroy the adapter is null, so the list is dropped with an error log.
     */
    void showDataSet(List<AlbumsInfo> albumsList) {
        if (adapter != null) {
            adapter.setDataSet(albumsList);
        } else {
            LogUtil.e(TAG, "showDataSet->adapter is null");
        }
    }

    /**
     * Copies extra_session_id (default 0) and extra_media_type (default 1) from this screen's
     * intent into the next one.
     */
    void setIntentSession(Intent intent) {
        intent.putExtra("extra_session_id", getIntent().getLongExtra("extra_session_id", 0L));
        intent.putExtra("extra_media_type", getIntent().getIntExtra("extra_media_type", 1));
    }
}
