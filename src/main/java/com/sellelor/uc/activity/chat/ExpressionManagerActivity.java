/*
 * Lets the user view, add and delete custom expression images shown in a four-column-high grid.
 * The list is first read from the local expression DAO and later refreshed from the server by
 * LoadEmojisTask, whose two boolean arguments choose a local read, a server sync, or both. In edit
 * mode, grid taps toggle items in selectedEmojis, and delete sends their ids to the server and
 * then resyncs. New images come from the camera (capture, compress, upload) or from a media list
 * delivered through onNewIntent; each is uploaded, then saved through SaveExpressionTask, while
 * pendingCount, successCount and failCount tally a batch so one summary is shown when all items
 * finish. dataChanged records any add or delete so that finish can report RESULT_OK to the caller.
 */
package com.sellelor.uc.activity.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.task.SaveExpressionTask;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.activity.groupsend.ImageForGroupAdd;
import com.sellelor.uc.biz.emojis.Expression;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ExpressionManagerActivity extends BaseActivity implements View.OnClickListener {
    private final String logTag = "ExpressionManagerActivity";

    private TextView optionTextView;
    private RelativeLayout addLayout;
    private RelativeLayout editLayout;
    private TextView selectAllTextView;
    private TextView deleteTextView;
    private GridView gridView;

    private EmojiAdapter emojiAdapter;
    private List<Expression> emojis;
    private int screenWidth;

    /**
     * Items picked in edit mode; membership is tested with List.contains and remove, so it relies
     * on Expression equality, and the grid reads it to show each item's selected mask.
     */
    private List<Expression> selectedEmojis = new ArrayList<>(2);
    private Dialog progressDialog;
    /**
     * Number of uploads in the current batch; -1 after resetAddState and 0 before any batch, so
     * any value of 0 or less means a single add such as one from the camera, which reports on its
     * own instead of being tallied.
     */
    private int pendingCount;
    private int successCount;
    private int failCount;
    /**
     * Set once an add or delete succeeds; finish turns it into RESULT_OK for the caller.
     */
    private boolean dataChanged;
    /**
     * Path of the empty file handed to the camera app; kept in a field because the result arrives
     * later in onActivityResult.
     */
    private String capturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uc_expression_manager);
        // Cached in pixels because every grid cell's height is set to a quarter of it in getView.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        initView();
    }

    private void initView() {
        // title bar
        TextView titleView = (TextView) findViewById(R.id.common_title_tv);
        titleView.setText(getString(R.string.uc_expression_manager_title));
        ImageView backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        optionTextView = (TextView) findViewById(R.id.common_option_tv);
        optionTextView.setText(getString(R.string.uc_common_edit));
        optionTextView.setVisibility(View.VISIBLE);
        optionTextView.setOnClickListener(this);

        addLayout = (RelativeLayout) findViewById(R.id.add_rl);
        addLayout.setOnClickListener(this);

        editLayout = (RelativeLayout) findViewById(R.id.edit_rl);
        selectAllTextView = (TextView) findViewById(R.id.select_all_tv);
        selectAllTextView.setOnClickListener(this);

        deleteTextView = (TextView) findViewById(R.id.delete_tv);
        deleteTextView.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview);
        emojiAdapter = new EmojiAdapter();
        gridView.setAdapter(emojiAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps only toggle selection in edit mode, which is when editLayout is visible; in
                // normal mode they do nothing.
                if (editLayout.getVisibility() != View.VISIBLE) {
                    return;
                }

                if (selectedEmojis.contains(emojiAdapter.getEmojiAt(position))) {
                    selectedEmojis.remove(emojiAdapter.getEmojiAt(position));
                    emojiAdapter.notifyDataSetChanged();
                    // Delete stays enabled only while at least one item is selected, for example
                    // it turns off again when the last selected item is tapped.
                    deleteTextView.setEnabled(!selectedEmojis.isEmpty());
                } else {
                    selectedEmojis.add(emojiAdapter.getEmojiAt(position));
                    emojiAdapter.notifyDataSetChanged();
                    deleteTextView.setEnabled(!selectedEmojis.isEmpty());
                }
                updateSelectAllAlpha();
            }
        });

        // Arguments (true, false) publish the locally stored list and skip the server fetch, so
        // the grid fills without network access.
        new LoadEmojisTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, true, false);
    }

    /**
     * Dims "select all" to 0.4 alpha once every item is selected, for example 5 of 5, and restores
     * full alpha otherwise; it does nothing before the list has loaded.
     */
    private void updateSelectAllAlpha() {
        if (emojis == null) {
            return;
        }

        selectAllTextView.setAlpha(selectedEmojis.size() == emojis.size() ? 0.4f : 1.0f);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // media content
        if (intent.hasExtra("extra_media_content_list")) {
            // A batch of picked images arrives through this extra; the state is reset before the
            // empty check, so an empty or null list leaves pendingCount at -1 and shows no dialog.
            List<MediaContent> mediaContentList = (List<MediaContent>) intent.getSerializableExtra("extra_media_content_list");
            resetAddState();

            if (mediaContentList == null || mediaContentList.isEmpty()) {
                return;
            }

            // batch add
            pendingCount = mediaContentList.size();
            progressDialog = DialogHelper.showProgressMessage(getString(R.string.uc_expression_manager_adding), this, null);
            for (MediaContent mediaContent : mediaContentList) {
                new UploadMediaTask(mediaContent).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
            }
        }
    }

    /**
     * Puts the tallies back to their idle values; -1 keeps later single adds, which test
     * pendingCount > 0, out of batch counting.
     */
    public void resetAddState() {
        pendingCount = -1;
        failCount = 0;
        successCount = 0;
    }

    /**
     * Called after each batch item settles; it returns true only once every item is accounted for.
     * The order of checks matters: all succeeded closes quietly, all failed shows the failure
     * alert, and any mix shows the partial-failure alert. For example, with 3 pending, 2 successes
     * and 1 failure reach the third branch, while 1 success and 1 failure still returns false and
     * keeps the dialog open.
     */
    private boolean checkAddResult() {
        if (pendingCount == successCount) {
            resetAddState();
            dismissProgressDialog();
            return true;
        }

        if (pendingCount == failCount) {
            DialogHelper.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                    getString(R.string.uc_expression_manager_add_fail),
                    getString(R.string.meeting_record_known), null, this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
            resetAddState();
            dismissProgressDialog();
            return true;
        }

        if (pendingCount == successCount + failCount) {
            DialogHelper.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                    getString(R.string.uc_expression_manager_add_part_fail),
                    getString(R.string.meeting_record_known), null, this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
            resetAddState();
            dismissProgressDialog();
            return true;
        }

        return false;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_rl:
                // Menu entries are identified by their string resource ids, and the listener
                // compares itemID against the same ids to pick an action.
                List<Integer> ids = new ArrayList<>(3);
                ids.add(R.string.chatmedia_photo_label);
                ids.add(R.string.chatmedia_shoot_label);
                ids.add(R.string.msg_cancel_menu_title);
                DialogHelper.showMsgMenu(null, ids, this, new ChatDialogListener() {
                    @Override
                    public void onDialogButtonClick(Dialog dialog, int itemID) {
                        if (itemID == R.string.chatmedia_photo_label) {
                            openAlbum();
                        } else if (itemID == R.string.chatmedia_shoot_label) {
                            // The camera permission is requested at runtime each time the camera
                            // entry is chosen; only when it is granted does openCamera run.
                            new com.tbruyelle.rxpermissions2.RxPermissions(ExpressionManagerActivity.this).request(Manifest.permission.CAMERA).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    handlePermissionResult(granted);
                                }

                                public void handlePermissionResult(Boolean granted) throws Exception {
                                    if (granted) {
                                        openCamera();
                                    } else {
                                        LogUtil.d(logTag, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                                        // Shows the permission-denied toast with code 6 instead of
                                        // opening the camera.
                                        PermissionUtil.showDeniedToast(6);
                                    }
                                }
                            });
                        }
                        // Runs for every choice, including the cancel entry, which has no other
                        // action.
                        dialog.dismiss();
                    }

                }, false);
                break;
            case R.id.common_option_tv:
                // Edit mode cannot be entered while the list is unloaded or empty.
                if (emojis == null || emojis.isEmpty()) {
                    break;
                }

                // Which layout is visible stands for the mode: addLayout in normal mode and
                // editLayout in edit mode, with the option text switching between edit and cancel.
                if (addLayout.getVisibility() == View.VISIBLE) {
                    // edit state
                    addLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                    optionTextView.setText(getString(R.string.msg_cancel_menu_title));
                } else {
                    // normal state
                    addLayout.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);
                    optionTextView.setText(getString(R.string.uc_common_edit));
                    // Leaving edit mode drops the selection so stale masks do not remain when the
                    // grid is redrawn.
                    selectedEmojis.clear();
                    emojiAdapter.notifyDataSetChanged();
                    updateSelectAllAlpha();
                }
                break;
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.delete_tv:
                if (selectedEmojis.isEmpty()) {
                    break;
                }

                // The selected ids are sent as one JSON array text in a single request, so two
                // selected items give a two-element array.
                JSONArray jsonArray = new JSONArray();
                for (Expression emoji : selectedEmojis) {
                    jsonArray.put(emoji.id);
                }
                new DeleteEmojisTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, jsonArray.toString());
                break;
            case R.id.select_all_tv:
                if (emojis == null) {
                    break;
                }

                // Clears first so items already selected are not added twice, then copies the
                // whole list.
                selectedEmojis.clear();
                selectedEmojis.addAll(emojis);
                deleteTextView.setEnabled(!selectedEmojis.isEmpty());
                emojiAdapter.notifyDataSetChanged();
                updateSelectAllAlpha();
                break;
        }
    }

    /**
     * The adapter reads the emojis field directly, so replacing it and notifying is enough to
     * redraw the grid.
     */
    private void setEmojis(List<Expression> emojis) {
        this.emojis = emojis;
        emojiAdapter.notifyDataSetChanged();
    }

    /**
     * Params are (readLocal, fetchServer). Progress carries the local list so it appears before
     * any network call, and the post-execute result carries the merged list after a sync.
     */
    class LoadEmojisTask extends AsyncTask<Boolean, List<Expression>, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Boolean... params) {
            return loadEmojis(params);
        }

        @Override
        protected void onProgressUpdate(List<Expression>... values) {
            updateList(values);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            onLoadResult(result);
        }

        protected ReturnMessage loadEmojis(Boolean... params) {
            // The locally stored list is shown straight away through onProgressUpdate on the UI
            // thread.
            if (params[0]) {
                publishProgress(AppFactory.getExpressionDAO().getExpressions());
            }

            if (params[1]) {
                // fetch since the last sync time; full fetch when there is none
                long mark = AppFactory.getTimestampDAO().getTimestamp('e', MyApplication.getInstance().getAppUserId());
                // A stored mark of 0 or less asks the server for a full fetch (1); otherwise only
                // changes since the mark are asked for (0).
                boolean world = mark > 0 ? false : true;
                ReturnMessage ret = ServerApi.getInstance().fetchExpressions(mark, world ? 1 : 0);
                if (ret.isSuccess()) {
                    // timestamp | insert data
                    long timestamp = System.currentTimeMillis();
                    if (ret.data != null) {
                        timestamp = (Long) ret.data;
                    }
                    AppFactory.getTimestampDAO().saveTimestamp('e', MyApplication.getInstance().getAppUserId(), timestamp);

                    if (ret.body != null) {
                        List<Expression> emojis = (List<Expression>) ret.body;
                        if (!emojis.isEmpty()) {
                            // New rows are saved first, and then the whole table is read back, so
                            // the grid shows local and new items together rather than only the
                            // delta.
                            AppFactory.getExpressionDAO().saveExpressions(emojis);
                            ret.body = AppFactory.getExpressionDAO().getExpressions();
                            return ret;
                        }
                    }
                } else {
                    LogUtil.d(logTag, "CustomEmojiLoadTask-> return  err");
                }
            }
            // Null is returned on a failed fetch, a missing or empty body, or when no fetch was
            // asked for, and onLoadResult then leaves the shown list unchanged.
            return null;
        }

        protected void updateList(List<Expression>... values) {
            if (values != null) {
                setEmojis(values[0]);
            }
        }

        protected void onLoadResult(ReturnMessage result) {
            if (result != null && result.isSuccess()) {
                setEmojis((List<Expression>) result.body);
            }
        }
    }

    class EmojiAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getEmojiAt(position);
        }

        @Override
        public int getCount() {
            // Returns 0 until a list has been set, so the grid draws nothing before the first
            // load.
            return emojis != null ? emojis.size() : 0;
        }

        public Expression getEmojiAt(int position) {
            return emojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExpressionViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ExpressionViewHolder();
                // A new cell is inflated only when no recycled view is offered; its holder is
                // stored as the tag so later binds skip findViewById.
                convertView = getLayoutInflater().inflate(R.layout.uc_expression_manager_item, parent, false);
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv);
                viewHolder.selectedMask = convertView.findViewById(R.id.selected_rl);
                convertView.setTag(viewHolder);

                // Square-ish cells: the row height is a quarter of the screen width, for example
                // 270 px on a 1080 px wide screen.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 4);
                convertView.setLayoutParams(params);
            } else {
                viewHolder = (ExpressionViewHolder) convertView.getTag();
            }

            Expression emoji = getEmojiAt(position);
            // Thumbnails are stored as base64 text and decoded into a bitmap on every bind.
            viewHolder.thumbnail.setImageBitmap(MediaUtil.getThumbFromBase64Data(emoji.thumbnail));

            // The mask follows selectedEmojis, which is why every change to the selection calls
            // notifyDataSetChanged.
            viewHolder.selectedMask.setVisibility(selectedEmojis.contains(emojiAdapter.getEmojiAt(position)) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    class ExpressionViewHolder {
        ImageView thumbnail;
        View selectedMask;
    }

    class DeleteEmojisTask extends AsyncTask<String, Void, ReturnMessage> {
        /**
         * Its own dialog, separate from the activity's batch progressDialog, so a delete does not
         * dismiss an add in progress.
         */
        Dialog progressDialog;

        @Override
        protected ReturnMessage doInBackground(String... params) {
            return deleteEmojis(params);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_deleting_msg), ExpressionManagerActivity.this, null);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            onDeleteResult(result);
        }

        protected ReturnMessage deleteEmojis(String... params) {
            return ServerApi.getInstance().deleteExpression(params[0]);
        }

        protected void onDeleteResult(ReturnMessage result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On success the selection is cleared, the screen goes back to normal mode, and only a
            // server sync runs (false, true) so the list reflects the deletion.
            if (result.isSuccess()) {
                selectedEmojis.clear();
                emojiAdapter.notifyDataSetChanged();

                editLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
                optionTextView.setText(getString(R.string.uc_common_edit));

                dataChanged = true;
                new LoadEmojisTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, false, true);
            } else {
                DialogHelper.showToast(getString(R.string.meeting_record_delete_failure), false);
            }
        }
    }

    /**
     * Uploads one local file to file storage and reports through publishProgress: 0 when the
     * upload completes and 1 when it fails. The saving step and all counting run in handleProgress
     * on the UI thread. No onPostExecute is defined, so the value returned by upload is not used.
     */
    class UploadMediaTask extends AsyncTask<Void, Integer, ReturnMessage> {
        MediaContent mediaContent;
        /**
         * Set only through the two-argument constructor; the single-argument form used in this
         * class leaves it false, so no per-upload dialog is shown.
         */
        boolean showProgress;
        Dialog progressDialog;

        public UploadMediaTask(MediaContent mediaContent) {
            this.mediaContent = mediaContent;
        }

        public UploadMediaTask(MediaContent mediaContent, boolean showProgress) {
            this.mediaContent = mediaContent;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_sending_msg), ExpressionManagerActivity.this, null);
            }
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return upload(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            handleProgress(values);
        }

        protected ReturnMessage upload(Void... params) {
            // The current download URL field holds the local file path at this point; callbacks
            // with any errorCode other than 0 or 1 publish nothing.
            return FileTransportManager.instance().fsUpload(mediaContent.getMedia_down_url(), 0, 8,
                    new FileTransportFS.FSUploadCallBack() {
                        @Override
                        public void callBack(long id, String attachName, String attachSuffix, int errorCode, int progress,
                                             String fsUrl, String remark) {
                            if (errorCode == 0) {
                                if (progress >= 100) {
                                    // Only the completion callback, with no error and progress at
                                    // or above 100, replaces the local path with the uploaded URL.
                                    // This happens before publishProgress, so SaveExpressionTask
                                    // receives the server URL. Intermediate progress values are
                                    // ignored.
                                    mediaContent.setMedia_down_url(fsUrl);
                                    publishProgress(0);
                                }
                            } else if (errorCode == 1) {
                                // Error code 1 is reported as a failed upload.
                                publishProgress(1);
                            }
                        }
                    });
        }

        protected void handleProgress(Integer... values) {
            if (values == null || values.length <= 0) {
                return;
            }

            // 0 upload success
            if (values[0] == 0) {
                // After a completed upload, the entry is registered through SaveExpressionTask
                // using the uploaded URL, the file name and the thumbnail; the outcome comes back
                // through the FinishCallback.
                new SaveExpressionTask(ExpressionManagerActivity.this, mediaContent.media_filename, null, mediaContent.media_down_url,
                        mediaContent.media_thumb, 0, new FinishCallback() {
                    @Override
                    public void onFinish(Object result) {
                        handleResult((ReturnMessage) result);
                    }

                    public void handleResult(ReturnMessage result) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Error code 12000 is handled the same as success here.
                        if (result.isSuccess() || result.errorCode == 12000) {
                            dataChanged = true;
                            // In a batch, a success is counted and the list is resynced only once
                            // checkAddResult reports the batch finished, so N uploads cause one
                            // sync instead of N; a single add resyncs at once.
                            if (pendingCount > 0) {
                                successCount++;
                                if (checkAddResult()) {
                                    new LoadEmojisTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, false, true);
                                }
                            } else {
                                new LoadEmojisTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, false, true);
                            }
                        } else {
                            // A failed save is counted in a batch so the summary can report it; a
                            // single add shows a toast instead.
                            if (pendingCount > 0) {
                                failCount++;
                                checkAddResult();
                            } else {
                                DialogHelper.showToast(getString(R.string.common_contact_adding_fail_msg), false);
                            }
                        }
                    }
                }, false).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                // 1 upload failed
            } else if (values[0] == 1) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // An upload failure is counted the same way as a failed save, so both feed the one
                // summary at the end of a batch.
                if (pendingCount > 0) {
                    failCount++;
                    checkAddResult();
                } else {
                    DialogHelper.showToast(getString(R.string.common_send_failure_msg), false);
                }
            }
        }
    }

    public void openAlbum() {
        if (!checkSdcard()) {
            return;
        }

        // The album is opened for images only (media type 1, no videos) under request code 100,
        // which onActivityResult here does not handle.
        Intent intent = new Intent(this, AlbumsActivity.class);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_image_for_what", new ImageForGroupAdd(getClass()));
        intent.putExtra("extra_albums_is_load_video", false);
        startActivityForResult(intent, 100);
    }

    public void openCamera() {
        if (!checkSdcard()) {
            return;
        }

        // On Android N and later this installs a VM policy built from an empty builder, so no VM
        // checks, such as file-URI exposure detection, stay active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        Intent shootInent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A unique temp file name is made and the empty file created before the camera starts; if
        // creation fails the camera is not launched at all.
        capturePath = DirectoryManager.getTempDir() + FileNameUtil.generateName() + ".jpg";
        File file = new File(capturePath);
        try {
            file.createNewFile();
        } catch (IOException e) {
            LogUtil.e(logTag, "shootImage->io exception: %s", e.getMessage());
            return;
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the camera app gets a content URI from FileProvider with the
            // authority built from the package name; earlier versions get a plain file URI.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".FileReceiveActivity" + ".fileprovider", file);

        } else {
            uri = Uri.fromFile(file);
        }

        shootInent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 2 is the one onActivityResult checks for capture results.
        startActivityForResult(shootInent, 2);
    }

    /**
     * Adding needs external storage; without it an alert is shown and the caller returns early.
     */
    private boolean checkSdcard() {
        boolean hasSdcard = DeviceUtil2.isExternalStorageAvailable();
        if (!hasSdcard) {
            LogUtil.d(logTag, "hasSdcard->sdcard not found");
            DialogHelper.showAlertMessage(null, getString(R.string.common_sdcard_notfound_msg), this);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only camera results are handled here; the capture file must still exist, since a
        // cancelled or failed capture may leave the path unset or the file missing.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(capturePath) && FileUtil.fileExists(capturePath)) {
                final Dialog progressDialog = DialogHelper.showProgressMessage(getString(R.string.common_sending_msg), this, null);
                // The capture is compressed first, and its MediaContent is then uploaded as a
                // single add, because pendingCount is not positive outside a batch. The sending
                // dialog is closed once compression finishes, whether it succeeded or failed.
                final MediaCompressTask compressTask = new MediaCompressTask(this, 3,
                        new FinishCallback() {
                            @Override
                            public void onFinish(Object result) {
                                handleResult((ReturnMessage) result);
                            }

                            public void handleResult(ReturnMessage result) {
                                if (result.isSuccess()) {
                                    MediaContent mediaContent = (MediaContent) result.body;
                                    new UploadMediaTask(mediaContent).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                                } else {
                                    DialogHelper.showToast(getString(R.string.common_send_failure_msg), false);
                                }

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, true);
                compressTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, capturePath);
            }
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set only when something changed; otherwise the result is left at its
        // default, so the caller can skip reloading.
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
