/*
 * Lets the user browse the device's images and videos in a grid, pick some of them and hand the
 * choice on, either to a chat or back to the activity that started it. onCreate first gets storage
 * permission. handleIntent then reads the pick mode and either opens the camera or lets initData
 * start MediaQueryTask for the grid and AlbumListLoadTask for the folder panel, both on
 * ThreadPools.COMMON_THREAD_POOL. selectedAdapter is the one shared store of chosen items: grid
 * rendering, the bottom buttons and every confirm path read it. onActivityResult feeds camera and
 * preview results back into the same return, compress or forward paths.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.library.im.media.MediaInfo;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.contact.ImageForAvatar;
import com.sellelor.uc.activity.groupsend.ImageForGroupAdd;
import com.sellelor.uc.activity.groupsend.ImageForGroupSend;
import com.sellelor.uc.activity.select.DocumentUploadTask;
import com.sellelor.uc.adapter.PhotoAlbumAdapter;
import com.sellelor.uc.adapter.SelectBarAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.library.im.media.AlbumsMediaInfo;
import com.sellelor.uc.base.media.ThumbnailHelper;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.BitmapLoader;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ExifUtil;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.base.widget.HorizontalListView;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ClassName: AlbumsActivity
 * Description:  相册界面
 */
public class AlbumsActivity extends BaseActivity
    implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
    private static final String TAG = AlbumsActivity.class.getSimpleName();
    /**
     * Strategy object for the current target. It picks the confirm button label, decides whether
     * the bottom bar shows, says whether several items may be chosen (allowMultiple) and forwards
     * the chosen media. initData sets it, defaulting to ImageForChat when the extra is absent.
     */
    private ImageForWhat imageForWhat;
    /**
     * Folder entries produced by AlbumListLoadTask. It is still null when initViews hands it to
     * PhotoAlbumAdapter; setAlbumList pushes the real list into the adapter later.
     */
    private List<AlbumsMediaInfo> albumList;
    /**
     * Upper bound on the number of selected items. handleIntent replaces the default of 9 with the
     * "extra_media_count" extra before any selection can happen.
     */
    private int maxSelectCount = 9;
    private View bottomBar;
    /**
     * One thumbnail helper shared by the grid adapter and the folder adapter, so it is created
     * before initViews builds them.
     */
    private ThumbnailHelper mediaHelper;
    /**
     * MediaStore Files table on the external volume. It holds images and videos in one table, so
     * one query can return both kinds; updateTitle and MediaQueryTask both read it.
     */
    private static final Uri MEDIA_URI = MediaStore.Files.getContentUri("external");
    private View blankView, albumsFolderView, originLayout;
    private GridView mediaGrid;
    private Context context;
    private ListView albumListView;
    /**
     * Synthetic "all photos" folder entry with albumsId -1. toggleFolderView builds it once, from
     * the first grid item, and reuses it on every later open.
     */
    private AlbumsMediaInfo allAlbumInfo;
    private MediaGridAdapter mediaAdapter;
    private PhotoAlbumAdapter albumAdapter;
    private SelectBarAdapter<MediaInfo> selectedAdapter;
    /**
     * bucketId is the folder shown in the grid, where -1 means all media; MediaQueryTask reads it
     * when the task is constructed. mediaType comes from the intent and defaults to 1, the
     * MediaStore image type. A value of 3 (video) hides the bottom bar, and any value other than 1
     * turns the grid checkboxes off.
     */
    private int bucketId, mediaType;
    /**
     * onlyLoadVideo forces a video-only query and a fixed title. showNum draws each selected
     * item's 1-based order inside its checkbox. selectExif only lets the user pick photos that
     * carry GPS and date EXIF data.
     */
    private boolean onlyLoadVideo, showNum, selectExif;
    /**
     * Whether videos are mixed into the all-media query and added to the folder list. It defaults
     * to true, comes from the intent, and initData forces it to false for avatar picking before
     * any query starts.
     */
    private boolean loadVideo = true;
    /**
     * Tracks whether the folder panel is open. Only toggleFolderView flips it, and only at the end
     * of a toggle that did not return early.
     */
    private boolean folderShown = false;
    private TextView titleView;
    private ImageView backButton;
    private ImageButton settingButton;
    private Button confirmButton;
    private Button previewButton;
    private HorizontalListView selectBar;
    private CheckBox originCheckBox;
    /**
     * Only videos with this MIME type are listed, both in the grid query and in the folder-list
     * video entry.
     */
    private static String VIDEO_MIME_TYPE = "video/mp4";
    /**
     * Optional chat target read from the intent extras. It decides the cloud-file branch in
     * showConfirmSendFileDialog, and it is the session for DocumentUploadTask and openChat; it may
     * stay null.
     */
    private ChatRoomSession chatSession;
    /**
     * Size mode from "extra_media_size_type". COMPRESSED sends returned media through
     * MediaCompressTask first. fromValue gives null for unknown numbers, so every use checks for
     * null before comparing.
     */
    private MediaSizeType mediaSizeType;

    /**
     * Folder-list tap handler. It reloads the grid only when a different folder is chosen;
     * toggleFolderView runs on every tap and closes the open panel.
     */
    private AdapterView.OnItemClickListener albumItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            AlbumsMediaInfo mediaAlbum = (AlbumsMediaInfo) albumAdapter.getItem(position);
            if (bucketId != mediaAlbum.albumsId)
            {
                // bucketId must be updated before the new MediaQueryTask is built, because that
                // task's field initializers copy bucketId into its selection arguments at
                // construction time.
                bucketId = mediaAlbum.albumsId;
                titleView.setText(mediaAlbum.albumsName);
                // The folder's albumsType becomes the task's first parameter, so a video folder
                // (type 3) runs the video query rather than the per-bucket image query.
                new MediaQueryTask(loadVideo).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, mediaAlbum.albumsType);
            }
            //关闭相册目录
            toggleFolderView();
        }
    };
    /**
     * Pick mode. It stays DEFAULT, the normal send flow, unless the "picture_picken_action_name"
     * extra is present. CHOOSE_IMG, TAKE_IMG and TAKE_VIDEO make confirmation return a result to
     * the caller instead of sending.
     */
    private PicturePickenAction pickenAction = PicturePickenAction.DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity is its own context; the nested adapter and the tasks reach it through
        // AlbumsActivity.this.context.
        context = this;
        setContentView(R.layout.albums_media_list);
        // Created before initViews because both adapters take this helper in their constructors.
        mediaHelper = new ThumbnailHelper(this);
        // Views and adapters are built before the permission prompt, so they already exist when
        // the grant callback runs initData.
        initViews();
        // RxPermissions emits one Boolean for the whole request, which is true only when every
        // listed permission is granted. Nothing is queried until that callback reports a grant.
        new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new io.reactivex.functions.Consumer()
            {
                @Override
                public void accept(Object result)
                    throws Exception
                {
                    Boolean granted = (Boolean) result;
                    if (granted)
                    {
                        // handleIntent returns true only in TAKE_IMG mode, where it has already
                        // started the camera, so the grid and folder queries are skipped
                        // altogether.
                        if (handleIntent(getIntent()))
                        {
                            return;
                        }
                        
                        initData(savedInstanceState);
                    }
                    else
                    {
                        LogUtil.d(TAG, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
                        // Denial shows a toast. Unless PermissionUtil reports the denial as
                        // already handled, the app's activities are then finished through
                        // MyApplication; any exception from that call is printed and swallowed.
                        PermissionUtil.showDeniedToast(7);
                        if (!granted && !PermissionUtil.isDeniedHandled())
                        {
                            try
                            {
                                MyApplication.getInstance().finishActivitys(false);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        
    }
    
    /**
     * Empty override, so the base activity's status bar styling is not applied to this screen.
     */
    @Override
    protected void setStatusBarBg(Activity activity)
    {
    }

    /**
     * Binds every view and click listener and creates the three adapters. No media is loaded here;
     * the grid stays empty until showDataSet receives a list.
     */
    private void initViews()
    {
        bottomBar = findViewById(R.id.common_bottom_bar);
        mediaGrid = (GridView) findViewById(R.id.albums_media_list);
        albumListView = (ListView) findViewById(R.id.album_listView);
        albumsFolderView = findViewById(R.id.albums_folder_view);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        titleView.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        selectBar = (HorizontalListView) findViewById(R.id.common_select_bar);
        confirmButton = (Button) findViewById(R.id.common_select_confirm_btn);
        originLayout = findViewById(R.id.ll_origin);
        originCheckBox = (CheckBox) findViewById(R.id.ckb_origin);
        previewButton = (Button) findViewById(R.id.common_preview_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        settingButton = (ImageButton) findViewById(R.id.show_setting_btn);
        settingButton.setOnClickListener(this);
        blankView = findViewById(R.id.blank_listView);
        blankView.setOnClickListener(this);
        originLayout.setOnClickListener(this);
        // Starts with no list; MediaQueryTask results or restored state arrive later through
        // showDataSet.
        mediaAdapter =
            new MediaGridAdapter(AlbumsActivity.this, R.layout.albums_media_item, mediaHelper);
        // Holds the ordered selection shown in the horizontal bar. Its binder hides the title and
        // shows a thumbnail for each item.
        selectedAdapter =
            new SelectBarAdapter<>(AlbumsActivity.this, new ArrayList<MediaInfo>(),
                new SelectBarAdapter.ItemBinder<MediaInfo>()
                {
                    @Override
                    public void bind(View itemView, TextView title, MediaInfo item)
                    {
                        ImageView mediaThumb = (ImageView) itemView;
                        
                        title.setVisibility(View.GONE);
                        
                        String path = item.path;
                        if (path != null)
                        {
                            // A bitmap already in BitmapLoader's cache is shown at once and the
                            // view is tagged with its path. Otherwise the placeholder is set first
                            // and displayFile fills the view in asynchronously.
                            Bitmap cache = BitmapLoader.getCachedBitmap(path);
                            if (cache != null)
                            {
                                mediaThumb.setImageBitmap(cache);
                                mediaThumb.setTag(item.path);
                            }
                            else
                            {
                                mediaThumb.setImageResource(R.drawable.albums_default_icon);
                                BitmapLoader.displayFile(AlbumsActivity.this, path, mediaThumb, R.drawable.albums_default_icon);
                            }
                        }
                        else
                        {
                            mediaThumb.setImageResource(R.drawable.albums_default_icon);
                        }
                    }
                });
        // Tapping a thumbnail in the selection bar removes that item. The grid is then redrawn so
        // its mask disappears and the order numbers of the remaining items shift down.
        selectBar.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MediaInfo removed = selectedAdapter.removeAt(position);
                if (removed != null)
                {
                    mediaAdapter.notifyDataSetChanged();
                    refreshSendButton();
                }
            }
        });
        mediaGrid.setAdapter(mediaAdapter);
        // Grid taps go to this activity's onItemClick. The same scroll listener serves both the
        // grid and the folder list.
        mediaGrid.setOnItemClickListener(this);
        mediaGrid.setOnScrollListener(this);
        
        // albumList is still null here; AlbumListLoadTask later supplies the real list through
        // setAlbumList.
        albumAdapter = new PhotoAlbumAdapter(context, albumList, mediaHelper);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(albumItemClickListener);
        albumListView.setOnScrollListener(this);
    }

    /**
     * Runs only after storage permission is granted and only outside TAKE_IMG mode. It reads the
     * intent extras, sets up the UI for the imageForWhat target, and then starts the grid and
     * folder loads.
     */
    private void initData(Bundle savedInstanceState)
    {
        LogUtil.info(TAG, "initData");
        // Defaults give images only (1), every folder (-1), videos included, and neither
        // video-only mode, order numbers nor the EXIF rule.
        mediaType = getIntent().getIntExtra("extra_media_type", 1);
        bucketId = getIntent().getIntExtra("extra_albums_bucketid", -1);
        loadVideo = getIntent().getBooleanExtra("extra_albums_is_load_video", true);
        onlyLoadVideo = getIntent().getBooleanExtra("extra_albums_only_load_video", false);
        showNum = getIntent().getBooleanExtra("extra_albums_show_num", false);
        selectExif = getIntent().getBooleanExtra("extra_albums_select_exif", false);
        
        if (getIntent().hasExtra("extra_image_for_what"))
        {
            imageForWhat =
                (ImageForWhat) getIntent().getSerializableExtra("extra_image_for_what");
        }
        else
        {
            imageForWhat = new ImageForChat();
        }
        
        // Chat-style targets get a "send" label. Avatar picking hides the bottom bar and stops
        // videos, and loadVideo is cleared before either query reads it. Every other target gets a
        // "next step" label.
        if (imageForWhat instanceof ImageForChat || imageForWhat instanceof ImageForGroupSend
            || imageForWhat instanceof ImageForGroupAdd)
        {
            confirmButton.setText(getString(R.string.common_send_btn_title));
        }
        else if (imageForWhat instanceof ImageForAvatar)
        {
            bottomBar.setVisibility(View.GONE);
            loadVideo = false;
        }
        else
        {
            confirmButton.setText(getString(R.string.chatoption_group_next_step));
        }
        
        // The session is optional. The special-chat check in this block only writes a log line.
        if (getIntent().hasExtra("extra_chat_session"))
        {
            chatSession = (ChatRoomSession) getIntent().getSerializableExtra("extra_chat_session");
            if (imageForWhat instanceof ImageForChat)
            {
                if (chatSession != null && chatSession.isSpecialChat())
                {
                    LogUtil.info(TAG, "initData -> show select origin pic btn");
                }
            }
        }
        
        // Must come after onlyLoadVideo and bucketId are read, because updateTitle branches on
        // both.
        updateTitle();
        
        // mediaType 3 is the MediaStore video type; the bottom bar is hidden for it.
        if (mediaType == 3)
        {
            bottomBar.setVisibility(View.GONE);
        }
        
        // Checkboxes and selection masks are drawn only when the screen lists images (mediaType
        // 1).
        mediaAdapter.setCheckable(mediaType == 1);
        // After recreation, "media_dataset" holds the full grid list saved by onSaveInstanceState,
        // so the grid is rebuilt without a new query.
        if (savedInstanceState != null && savedInstanceState.containsKey("media_dataset"))
        {
            showDataSet((List<MediaInfo>) savedInstanceState.get("media_dataset"));
        }
        else
        {
            // Started with no parameter, so the task keeps its own default type of 1 unless
            // onlyLoadVideo switches it to 3.
            new MediaQueryTask(loadVideo).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
        
        // load album
        new AlbumListLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }
    
    @Override
    protected void onStart()
    {
        // Refreshes the button state and both adapters whenever the screen becomes visible again,
        // so labels and checkmarks match selectedAdapter after another screen has changed it.
        refreshSendButton();
        mediaAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        super.onStart();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // getSelectionList returns the whole grid list, not just the chosen items. The cast relies
        // on MediaQueryTask building an ArrayList.
        List<MediaInfo> list = mediaAdapter.getSelectionList();
        if (list != null)
        {
            outState.putSerializable("media_dataset", (ArrayList<MediaInfo>) list);
        }
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy()
    {
        LogUtil.info(TAG, "onDestroy");
        // Each adapter is released and nulled. Later callbacks such as showDataSet and
        // toggleFolderView check for null before touching the grid adapter.
        if (mediaAdapter != null)
        {
            mediaAdapter.clear();
            mediaAdapter = null;
        }
        
        if (selectedAdapter != null)
        {
            selectedAdapter.release();
            selectedAdapter = null;
        }
        
        if (albumAdapter != null)
        {
            albumAdapter.clear();
            albumAdapter = null;
        }
        BitmapLoader.clearAll();
        // Drops the shared preview lists pushed into the application cache, so they do not outlive
        // this screen.
        MyApplication.getInstance().removeFromCache("extra_preview_all_medialist");
        MyApplication.getInstance().removeFromCache("extra_preview_selected_medialist");
        super.onDestroy();
        System.gc();
    }
    
    /**
     * Selection membership is owned by selectedAdapter; the grid's getView asks here to decide
     * whether to draw the mask and checkbox.
     */
    public boolean isSelected(MediaInfo media)
    {
        return selectedAdapter.containsItem(media);
    }
    
    /**
     * Position of the item in selection order, or -1 when it is not selected; getView adds 1 to
     * this to show order numbers.
     */
    private int indexOfSelected(MediaInfo info)
    {
        return selectedAdapter.getItems().indexOf(info);
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, final View view, int position, long id)
    {
        // Looks up the tapped cell's checkbox and mask so toggleSelect can update the checkbox
        // directly.
        CheckBox ck = (CheckBox) view.findViewById(R.id.albums_media_box);
        View selectedMask = view.findViewById(R.id.albums_selected_mask);
        toggleSelect(ck, selectedMask, position);
        // For avatars the tap confirms at once, which turns the grid into a single-tap picker.
        if (imageForWhat instanceof ImageForAvatar) 
        {
            confirmSelection();
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Tapping the title, the blank area around the folder list or the arrow button opens
            // or closes the folder panel.
            case R.id.common_title_tv:
            case R.id.blank_listView:
            case R.id.show_setting_btn:
                toggleFolderView();
                break;
            case R.id.common_back_btn:
            case R.id.common_complete_btn:
                // In the CHOOSE_IMG and TAKE_IMG pick modes, back sets RESULT_CANCELED explicitly,
                // so the caller gets a clear cancel result.
                if (PicturePickenAction.CHOOSE_IMG.equals(this.pickenAction) || PicturePickenAction.TAKE_IMG.equals(this.pickenAction))
                {
                    this.finishWithCancel();
                }
                else
                {
                    onBackPressed();
                }
                break;
            case R.id.common_preview_btn:
            {
                // Preview needs at least one selected item; otherwise only a toast appears.
                if (selectedAdapter.getItemCount() <= 0)
                {
                    Toast.makeText(context, getString(R.string.chat_albums_preview_null_msg), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The selection travels to the preview through the application cache rather
                    // than inside the intent; case 1 of onActivityResult pulls it back out.
                    MyApplication.getInstance().pushToCache("extra_preview_selected_medialist", selectedAdapter.getItems());
                    Intent intent = new Intent(context, ChooseImagePreviewActivity.class);
                    intent.putExtra("extra_preview_type", 1);
                    // Copies all of this screen's extras first, so the keys set on the following
                    // lines override any copied values of the same name.
                    intent.putExtras(getIntent());
                    intent.putExtra("picture_picken_action_name", this.pickenAction.getValue());
                    intent.putExtra("extra_image_for_what", imageForWhat);
                    intent.putExtra("extra_image_original", originCheckBox.isChecked());
                    startActivityForResult(intent, 1);
                }
            }
                break;
            case R.id.common_select_confirm_btn:
                confirmSelection();
                break;
            case R.id.ll_origin:
                // The whole origin row acts as the checkbox's touch target.
                originCheckBox.toggle();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in this order: an empty selection only shows a toast; the pick modes return a
     * result; chat-style targets send, after a data-size prompt when needed; any other target
     * forwards the raw MediaInfo list with null extras.
     */
    private void confirmSelection()
    {
        if (selectedAdapter.getItemCount() <= 0)
        {
            Toast.makeText(context, getString(R.string.chat_albums_selectedmedia_null_msg), Toast.LENGTH_LONG).show();
        }
        else if(PicturePickenAction.CHOOSE_IMG.equals(this.pickenAction) || PicturePickenAction.TAKE_IMG.equals(this.pickenAction) || PicturePickenAction.TAKE_VIDEO.equals(this.pickenAction))
        {
            finishWithResult();
        }
        else if(imageForWhat instanceof ImageForChat || imageForWhat instanceof ImageForGroupSend || imageForWhat instanceof ImageForGroupAdd)
        {
            List<MediaInfo> media = selectedAdapter.getItems();
            // The byte total is summed in an int. For example, three 400,000-byte photos give
            // 1,200,000, which is over the 1,000,000 threshold, so the prompt appears when Wi-Fi
            // is off.
            int total = 0;
            for (MediaInfo info : media)
                total += info.size;
            LogUtil.info(TAG, "select media size: " + StringUtil2.formatFileSize(total));
            if (!NetworkUtil.isWifiConnected(context) && total > 1000000)
            {
                // One listener handles both buttons. Positive sends the items; negative finishes
                // the screen without sending.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                sendSelected();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                finish();
                                break;
                        }
                    }
                };
                
                DialogHelper.showShortCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                    getString(R.string.chat_largemedia_send_prompt_msg, StringUtil2.formatFileSize(total)),
                    context,
                    listener,
                    listener,
                    false);
            }
            else
            {
                sendSelected();
            }
        }
        else
        {
            imageForWhat.forwardToChat(context, null, selectedAdapter.getItems());
        }
        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Four columns in landscape and two otherwise; invalidateViews redraws the existing cells
        // in the new layout. This runs only on a configuration change.
        setGridColumns(newConfig.orientation);
        mediaGrid.invalidateViews();
        super.onConfigurationChanged(newConfig);
    }
    
    private void setGridColumns(int orientation)
    {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mediaGrid.setNumColumns(4);
        }
        else
        {
            mediaGrid.setNumColumns(2);
        }
    }
    
    private void updateTitle()
    {
        
        // Video-only mode fixes the title and removes both ways of opening the folder panel by
        // hiding the arrow and clearing the title's click listener.
        if (onlyLoadVideo)
        {
            titleView.setText(getText(R.string.chat_all_video_title));
            settingButton.setVisibility(View.GONE);
            titleView.setOnClickListener(null);
            return;
        }
        
        // -1 is the all-media view, which gets the generic "all photos" title.
        if (bucketId == -1)
        {
            titleView.setText(getText(R.string.chat_all_photo_title));
            return;
        }
        
        // Reads the bucket's display name from its most recent item; the "limit 1" clause rides on
        // the sort-order string. The cursor is closed on both branches.
        Cursor cursor =
            getContentResolver().query(MEDIA_URI, new String[] {"bucket_display_name"},
                "bucket_id" + "=" + bucketId, null, "datetaken" + " DESC limit 1");
        if (null != cursor && cursor.moveToFirst())
        {
            String bucketName = cursor.getString(0);
            titleView.setText(bucketName);
            cursor.close();
        }
        else
        {
            // An empty title means the bucket returned no rows.
            titleView.setText("");
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
    }
    
    void showDataSet(List<MediaInfo> list)
    {
        if (mediaAdapter != null)
        {
            // Replaces the grid data outright. bucketId is handed to the adapter, which stores it
            // as selectedPosition.
            mediaAdapter.setData(list, bucketId);
        }
        else
        {
            LogUtil.e(TAG, "showDataSet->adapter is null");
        }
    }
    
    /**
     * Adding an item passes several gates in order: the count cap, then the EXIF rule when it is
     * on, then the video size limit, then single-select replacement. Removing an item is never
     * blocked. Both the buttons and the grid are refreshed afterwards.
     */
    private void toggleSelect(CheckBox ck, final View selectedMask, int position)
    {
        MediaInfo info = mediaAdapter.getMediaInfo(position);
        if (!isSelected(info))
        {
            // Full selection: with the default cap of 9 and nine items chosen, tapping a tenth
            // shows a toast and adds nothing.
            if (selectedAdapter.getItemCount() >= maxSelectCount)
            {
                DialogHelper.showToastWithContext(
                    getString(R.string.chat_mediaselect_max_count_msg, maxSelectCount),
                    context,
                    true);
            }
            else if (selectExif)
            {
                // ExifUtil marks missing data with -1. A photo missing latitude, longitude or
                // capture time cannot be picked. This branch skips the video size and
                // single-select rules.
                Double[] latlngArr = ExifUtil.getLatLng(info.path);
                long time = ExifUtil.getDateTime(info.path);
                if (latlngArr[0] == -1.0 || latlngArr[1] == -1 || time == -1)
                {
                    //没有exif信息的图片不可以被选
                    DialogHelper.showToastWithContext(getString(R.string.bbs_select_exif_image_tip), context, true);
                }
                else
                {
                    selectedAdapter.addItem(info);
                    ck.setChecked(true);
                }
            }
            else
            {
                // Type 3 is video. Files over 200,000,000 bytes are refused with a toast, except
                // in video-only mode, where they are added.
                if (info.mediaType == 3 && info.size > 200000000L)
                {
                    if (onlyLoadVideo)
                    {
                        selectedAdapter.addItem(info);
                        ck.setChecked(true);
                    }
                    else
                    {
                        DialogHelper.showToastWithContext(getString(R.string.chat_mediaselect_max_size_msg),
                            context,
                            true);
                    }
                }
                else
                {
                    // Targets that take a single item drop the previous choice first, so a new tap
                    // replaces it rather than adding to it.
                    if (!imageForWhat.allowMultiple)
                    {
                        selectedAdapter.clearItems();
                    }
                    
                    selectedAdapter.addItem(info);
                    ck.setChecked(true);
                }
            }
        }
        else
        {
            //取消选择
            selectedAdapter.removeItem(info);
            ck.setChecked(false);
        }
        
        refreshSendButton();
        mediaAdapter.notifyDataSetChanged();
    }

    private void sendSelected()
    {
        // Copies the selection into a new list before the background work starts, so later edits
        // to selectedAdapter do not change the items being sent.
        Object[] os = selectedAdapter.getItems().toArray();
        CopyOnWriteArrayList mediaInfos = new CopyOnWriteArrayList<>(os);
        if (originCheckBox.isChecked())
        {
            sendOriginMedia(mediaInfos);
        }
        else
        {
            // Compressed path. On success the resulting MediaContent list is forwarded with this
            // screen's extras; on failure the callback does nothing and the screen stays open.
            new MediaCompressTask(context, MediaSizeType.COMPRESSED.getValue(), new FinishCallback()
            {
                @Override
                public void onFinish(Object result)
                {
                    ReturnMessage returnMessage = (ReturnMessage) result;
                    if (returnMessage.isSuccess())
                    {
                        List<MediaContent> mediaContents = (List<MediaContent>) returnMessage.body;
                        imageForWhat.forwardToChat(context, getIntent().getExtras(), mediaContents);
                    }
                }
            }, true).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, mediaInfos);
        }
    }

    /**
     * 发送原图
     */
    private void sendOriginMedia(final List<MediaInfo> items)
    {
        // Runs on a background thread because full bitmaps may be decoded. Only images (type 1)
        // are checked, and the first image that crosses a limit stops the loop and triggers the
        // send-as-file prompt.
        ThreadPools.executeAsyncTask(new Runnable()
        {
            @Override
            public void run()
            {
                boolean needAlertFileSize = false;
                
                for (MediaInfo info : items)
                {
                    if (info.mediaType != 1)
                    {
                        continue;
                    }
                    
                    // Any image over 2,097,152 bytes (2 MiB) needs the prompt, GIF or not.
                    if (info.size > 2097152)
                    {
                        needAlertFileSize = true;
                        LogUtil.info(TAG, "sendOriginMedia -> send original -> %s size > 2M, will send file", info.fileName);
                        break;
                    }
                    else if (info.fileName != null && info.fileName.toLowerCase().endsWith(".gif"))
                    {
                        if (info.size > 1048576)
                        {
                            needAlertFileSize = true;
                            LogUtil.info(TAG, "sendOriginMedia -> send original -> %s size > 1M, will send gif file", info.fileName);
                            break;
                        }
                    }
                    else
                    {
                        // Decodes the whole file just to read its size in pixels; a file that
                        // cannot be decoded gives null and passes.
                        Bitmap bitmap = BitmapFactory.decodeFile(info.path);
                        // Width must exceed 2000 and height must be at least 2000. A 3000x2500
                        // photo triggers the prompt; a 3000x1500 one does not.
                        if (bitmap != null && bitmap.getWidth() > 2000 && bitmap.getHeight() >= 2000)
                        {
                            needAlertFileSize = true;
                            LogUtil.info(TAG,
                                "sendOriginMedia -> send original -> %s width %d or height %d > 2k, will send file",
                                info.fileName,
                                bitmap.getWidth(),
                                bitmap.getHeight());
                            break;
                        }
                    }
                }
                
                final boolean finalNeedAlert = needAlertFileSize;
                if (finalNeedAlert)
                {
                    // The screen may have been closed while the loop ran, so nothing is posted to
                    // it once it is destroyed.
                    if (ActivityUtil.isActivityDestroyed(AlbumsActivity.this))
                    {
                        LogUtil.d(TAG, "sendOriginMedia -> activity is destroyed");
                        return;
                    }
                }
                
                if (finalNeedAlert)
                {
                    // Dialogs must be shown on the UI thread, hence the hop back with
                    // runOnUiThread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showConfirmSendFileDialog(items);
                        }
                    });
                }
                else
                {
                    if (ActivityUtil.isActivityDestroyed(AlbumsActivity.this))
                    {
                        LogUtil.d(TAG, "sendOriginMedia -> activity is destroyed");
                        return;
                    }
                    
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (imageForWhat != null)
                            {
                                // No limit was crossed, so the originals are converted to
                                // MediaContent and forwarded directly.
                                imageForWhat.forwardToChat(context, getIntent().getExtras(), MediaHelper.toMediaContents(items));
                            }
                        }
                    });
                }
            }
        });
    }

    private void showConfirmSendFileDialog(final List<MediaInfo> items)
    {
        // The positive button branches on the session: a cloud-file chat gets an error dialog that
        // finishes the screen when acknowledged, and any other existing session gets the images
        // uploaded as documents. The negative button does nothing and leaves the selection in
        // place.
        DialogHelper.showShortCustomAlertMessage(
                getString(R.string.common_prompt_dialog_title),
                getString(R.string.uc_album_send_file_tip),
                context,
                new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (chatSession != null && chatSession.chatType == Constants.chatCloudFileType)
                        {
                            LogUtil.info(TAG, "showConfirmSendFileDialog -> cloud chat session type, return");
                            if (ActivityUtil.isActivityDestroyed(AlbumsActivity.this))
                            {
                                LogUtil.d(TAG, "showConfirmSendFileDialog -> activity is destroyed");
                                return;
                            }
                            LogUtil.info(TAG, "showConfirmSendFileDialog -> cloud chat session type, return");
                            DialogHelper.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.uc_album_send_file_to_cloud_error_tip), getString(R.string.call_iknow_text),
                                    null, context, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, null, false);
                            return;
                        }
                        
                        if (chatSession != null)
                        {
                            // Converts the chosen images into document entries and uploads them to
                            // the session in the background.
                            List<DocumentContent> files = MediaHelper.toDocumentContents(items);
                            new DocumentUploadTask(AlbumsActivity.this, chatSession, files).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                        }
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        
                    }
                },
                false);
    }
    
    /**
     * Counts, colors and labels come from selectedAdapter's size. For example, two items give a
     * highlighted label with the number 2.
     */
    public void refreshSendButton()
    {
        int count = selectedAdapter.getItemCount();
        if (count > 0)
        {
            previewButton.setTextColor(getResources().getColor(R.color.common_text_color));
            confirmButton.setTextColor(getResources().getColor(R.color.mg_text_yellow_color));
            confirmButton.setText(getString(R.string.common_send_btn_with_num_title, count));
        }
        else
        {
            previewButton.setTextColor(getResources().getColor(R.color.mg_text_grey_color));
            confirmButton.setTextColor(getResources().getColor(R.color.mg_text_grey_color));
            confirmButton.setText(getString(R.string.common_send_btn_title));
        }

        // With more than one item the original option is disabled, dimmed and unchecked, so it can
        // only apply while at most one item is selected.
        if (count > 1)
        {
            originLayout.setEnabled(false);
            originCheckBox.setEnabled(false);
            originLayout.setAlpha(0.3f);
            originCheckBox.setChecked(false);
        }
        else
        {
            originLayout.setEnabled(true);
            originCheckBox.setEnabled(true);
            originLayout.setAlpha(1.0f);
        }
    }

    /**
     * 媒体适用于哪种分辨率
     */
    public enum MediaSizeType
    {
        /** 原图像 */
        ORIGINAL(0),
        /** 压缩后图像 */
        COMPRESSED(1);
        /**
         * Integer form of each size mode, used in the "extra_media_size_type" extra.
         */
        private final int value;
        
        private MediaSizeType(int value)
        {
            this.value = value;
        }
        
        public int getValue()
        {
            return value;
        }
        
        /**
         * Maps an extra's number back to a mode; any other number gives null, which callers must
         * handle.
         */
        public static MediaSizeType fromValue(int value)
        {
            switch (value)
            {
                case 0:
                    return ORIGINAL;
                case 1:
                    return COMPRESSED;
                default:
                    return null;
            }
        }
    }
    
    /**
     * Pick modes sent as an int in "picture_picken_action_name". DEFAULT (100) is the normal
     * browse-and-send flow; the others make this screen act as a picker for its caller.
     */
    public enum PicturePickenAction
    {
        CHOOSE_IMG(0), TAKE_IMG(1), CHOOSE_IMG_AND_SEND(2), TAKE_IMG_AND_SEND(3), TAKE_VIDEO(4), DEFAULT(100);
        private final int value;
        
        private PicturePickenAction(int value)
        {
            this.value = value;
        }
        
        public int getValue()
        {
            return this.value;
        }
        
        /**
         * Unknown numbers give null. handleIntent checks for that before comparing.
         */
        public static PicturePickenAction fromValue(int value)
        {
            switch (value)
            {
                case 0:
                    return PicturePickenAction.CHOOSE_IMG;
                case 1:
                    return PicturePickenAction.TAKE_IMG;
                case 2:
                    return PicturePickenAction.CHOOSE_IMG_AND_SEND;
                case 3:
                    return PicturePickenAction.TAKE_IMG_AND_SEND;
                case 4:
                    return PicturePickenAction.TAKE_VIDEO;
                case 100:
                    return PicturePickenAction.DEFAULT;
                default:
                    return null;
            }
        }
    }
    
    /**
     * Grid adapter that keeps its own mediaList and overrides getCount and getItem over it, so
     * ArrayAdapter's internal storage stays unused. Selection state is read from the activity, not
     * stored here.
     */
    class MediaGridAdapter extends ArrayAdapter
    {
        private Context context;
        private List<MediaInfo> mediaList;
        /**
         * checkable is set by setCheckable from initData. scrolling is flipped by
         * onScrollStateChanged, off during a fling and back on otherwise.
         */
        private boolean checkable, scrolling = true;
        /**
         * selectedPosition holds whatever value setData receives, which is bucketId; it starts at
         * -100.
         */
        private int layoutRes, selectedPosition = -100;
        private ThumbnailHelper mediaHelper;
        /**
         * Checkbox listener keyed by an Integer grid position stored as the button's tag. A check
         * is refused at the count cap or for videos longer than 60 seconds; an uncheck always
         * removes the item. The send button is refreshed in both cases.
         */
        private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                LogUtil.verbose(TAG, "onCheckedChanged, tag = %s, isChecked = %b", buttonView.getTag(), isChecked);
                Integer tag = (Integer) buttonView.getTag();
                if (tag != null)
                {
                    MediaInfo info = getMediaInfo(tag.intValue());
                    if (info != null)
                    {
                        if (isChecked)
                        {
                            if (selectedAdapter.getItemCount() >= maxSelectCount)
                            {
                                DialogHelper.showToastWithContext(
                                    getString(R.string.chat_mediaselect_max_count_msg, maxSelectCount),
                                    AlbumsActivity.this.context,
                                    true);
                            }
                            else if (info.mediaType == 3 && info.duration > 60)
                            {
                                DialogHelper.showToastWithContext(getString(R.string.chat_mediaselect_max_duration_msg),
                                    AlbumsActivity.this.context,
                                    true);
                            }
                            else
                            {
                                selectedAdapter.addItem(info);
                            }
                        }
                        else
                        {
                            selectedAdapter.removeItem(info);
                        }
                        refreshSendButton();
                    }
                }
            }
        };
        
        public MediaGridAdapter(Context context, int layout, ThumbnailHelper helper)
        {
            // Passes resource 0 because getView inflates layoutRes itself.
            super(context, 0);
            this.context = context;
            this.layoutRes = layout;
            this.checkable = true;
            this.mediaHelper = helper;
        }
        
        public boolean isScrolling()
        {
            return scrolling;
        }
        
        public void setScrolling(boolean scrolling)
        {
            this.scrolling = scrolling;
        }
        
        public void setCheckable(boolean checkable)
        {
            this.checkable = checkable;
        }
        
        @Override
        public Object getItem(int position)
        {
            return getMediaInfo(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public int getCount()
        {
            // Zero until setData supplies a list, and again after clear.
            return mediaList != null ? mediaList.size() : 0;
        }
        
        /**
         * Out-of-range positions give null. With 5 items, position 5 or -1 returns null.
         */
        public MediaInfo getMediaInfo(int position)
        {
            if (position >= 0 && position < getCount())
            {
                return mediaList.get(position);
            }
            
            return null;
        }
        
        public int indexOfMedia(MediaInfo info)
        {
            return mediaList != null ? mediaList.indexOf(info) : -1;
        }
        
        @Override
        public int getPosition(Object object)
        {
            return indexOfMedia((MediaInfo) object);
        }
        
        /**
         * Keeps the given list itself as the backing data and redraws the grid.
         */
        public void setData(List<MediaInfo> list, int position)
        {
            this.mediaList = list;
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Returns the full grid list. onSaveInstanceState stores this for restoring the grid.
         */
        public List<MediaInfo> getSelectionList()
        {
            return mediaList;
        }

        @Override
        public void clear()
        {
            if (mediaList != null)
            {
                // Empties and drops the list before ArrayAdapter's own clear.
                releaseCache();
                mediaList.clear();
                mediaList = null;
            }
            
            super.clear();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {
            // Callers pass positions inside getCount, so item is expected to be non-null below.
            MediaInfo item = getMediaInfo(position);

            ViewHolder holder = null;
            // Cells are inflated once and reused through the ViewHolder. Every property is set
            // again on each call because a recycled cell may have shown a different kind of item.
            if (view == null)
            {
                view = LayoutInflater.from(context).inflate(layoutRes, null);
                holder = new ViewHolder();
                holder.thumbView = (ImageView) view.findViewById(R.id.albums_media_thumb);
                holder.videoInfoPanel = (RelativeLayout) view.findViewById(R.id.video_info_panel_layout);
                holder.durationView = (TextView) view.findViewById(R.id.video_time_duration_tv);
                holder.sizeView = (TextView) view.findViewById(R.id.video_size_tv);
                holder.checkBox = (CheckBox) view.findViewById(R.id.albums_media_box);
                holder.selectedMask = view.findViewById(R.id.albums_selected_mask);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) view.getTag();
            }

            // The duration and size panel shows only for videos (type 3) and is hidden for images.
            int visibility = item.mediaType == 3 ? View.VISIBLE : View.GONE;
            holder.videoInfoPanel.setVisibility(visibility);
            holder.sizeView.setVisibility(visibility);
            
            if (item.path != null)
            {
                String path = item.path;
                if (item.mediaType == 3)
                {
                    // Duration is already in seconds because MediaQueryTask divided the stored
                    // milliseconds by 1000.
                    holder.durationView.setText(TimeUtil.formatDuration(item.duration, false));
                    holder.sizeView.setText(StringUtil2.formatFileSize(item.size));
                }
                
                if(path != null) {
                    // Same cache-first loading as the selection bar: a cached bitmap at once,
                    // otherwise the placeholder and then an asynchronous load.
                    Bitmap cache = BitmapLoader.getCachedBitmap(path);
                    if (cache != null)
                    {
                        holder.thumbView.setImageBitmap(cache);
                        holder.thumbView.setTag(item.path);
                    }
                    else
                    {
                        holder.thumbView.setImageResource(R.drawable.albums_default_icon);
                        BitmapLoader.displayFile(AlbumsActivity.this, path, holder.thumbView, R.drawable.albums_default_icon);
                    }
                }
            }
            else
            {
                holder.thumbView.setImageResource(R.drawable.albums_default_icon);
            }

            // Only selected cells show the checkbox and the dark mask; unselected cells hide both,
            // so an empty box is never drawn.
            if (checkable)
            {
                if (AlbumsActivity.this.isSelected(item))
                {
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.selectedMask.setVisibility(View.VISIBLE);
                    if (showNum)
                    {
                        holder.checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_with_num_checkbox ));
                        holder.checkBox.setTextSize(14f);
                        holder.checkBox.setTextColor(getResources().getColor(R.color.white));
                        // setTextAlignment exists only from API 17 (JELLY_BEAN_MR1), hence the
                        // version guard.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        {
                            holder.checkBox.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                        // Order number is the 1-based position in the selection, so the second
                        // item chosen shows "2".
                        holder.checkBox.setText("" + (indexOfSelected(item) + 1));
                    }
                }
                else
                {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.selectedMask.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.checkBox.setVisibility(View.GONE);
                holder.selectedMask.setVisibility(View.GONE);
            }

            return view;
        }
        
        private void releaseCache()
        {
        }
        
        /**
         * Caches each cell's child views so getView skips findViewById on reused cells.
         */
        class ViewHolder
        {
            private RelativeLayout videoInfoPanel;
            private TextView durationView, sizeView;
            private ImageView thumbView;
            private CheckBox checkBox;
            private View selectedMask;
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Shared by the grid and the folder list. A fling pauses image loading in both adapters;
        // touch scrolling turns it back on without a redraw; idle turns it on and redraws only
        // when it had been paused, so images skipped during the fling appear.
        switch (scrollState)
        {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (!mediaAdapter.isScrolling())
                {
                    // 重新允许加载，显示可见位图
                    mediaAdapter.setScrolling(true);
                    mediaAdapter.notifyDataSetChanged();
                }
                // 重新允许加载，显示相册文件夹图片
                if (albumAdapter != null)
                {
                    if(!albumAdapter.isCanShowImage())
                    {
                        albumAdapter.setCanShowImage(true);
                        albumAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mediaAdapter.setScrolling(true);
                if (albumAdapter != null)
                {
                    albumAdapter.setCanShowImage(true);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // 禁止加载
                mediaAdapter.setScrolling(false);
                // 禁止加载相册文件夹图片
                if (albumAdapter != null)
                {
                    albumAdapter.setCanShowImage(false);
                }
                break;
            default:
                break;
        }
    }
    
    private boolean checkSdcard()
    {
        // Shows an alert and returns false when external storage is unavailable.
        if (!DeviceUtil2.isExternalStorageAvailable())
        {
            LogUtil.d(TAG, "hasSdcard->sdcard not found");
            DialogHelper.showAlertMessage(null,
                context.getString(R.string.common_sdcard_notfound_msg),
                context);
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /** 图片保存路径 */
    private String photoPath;

    /**
     * 拍摄图片
     */
    public void shootImage()
    {
        // Builds a new temporary photo path, asks for the camera permission and starts the capture
        // there. Case 2 of onActivityResult then reads photoPath.
        LogUtil.info(TAG, "shootImage");
        if (!checkSdcard())
        {
            return;
        }

        // The path is set before the permission request because both the permission callback and
        // onActivityResult read the field.
        photoPath = DirectoryManager.getTempDir() + FileNameUtil.generateName() + ".jpg";

        new com.tbruyelle.rxpermissions2.RxPermissions((Activity) context).request(Manifest.permission.CAMERA).subscribe(new io.reactivex.functions.Consumer()
        {
            @Override
            public void accept(Object result) throws Exception
            {
                Boolean granted = (Boolean) result;
                if (granted)
                {
                    MediaUtil.startCameraCapture((Activity) context, photoPath);
                }
                else
                {
                    LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                    PermissionUtil.showDeniedToast(6);
                }
            }
        });

    }
    
    /**
     * Closing just hides the panel and turns the arrow down. Opening turns the arrow up, then
     * returns early when the grid adapter is gone or the all-media view is empty; in those cases
     * folderShown does not change.
     */
    private void toggleFolderView()
    {
        if (folderShown) // 当前相册文件夹视图显示
        {
            albumsFolderView.setVisibility(View.GONE);
            // 相册选择图标向下
            AnimationUtil.startCommonSettingAnimation(context, settingButton, R.anim.share_iv_down);
        }
        else
        {
            // 相册选择图标向上
            AnimationUtil.startCommonSettingAnimation(context, settingButton, R.anim.share_iv_up);
            if (mediaAdapter == null)
            {
                return;
            }
            
            if (bucketId == -1 && mediaAdapter.getCount() <= 0)
                return;
            
            // 第一张图为最近媒体文件
            MediaInfo media = mediaAdapter.getMediaInfo(0);
            // The all-photos entry is built once, from whatever list the grid holds at the first
            // successful open: its count is the grid's size and its thumbnail is the first item.
            if (allAlbumInfo == null && media != null)
            {
                allAlbumInfo = new AlbumsMediaInfo();
                allAlbumInfo.albumsName = AlbumsActivity.this.context.getString(R.string.chat_all_photo_title);
                allAlbumInfo.albumsId = -1;
                allAlbumInfo.count = mediaAdapter.getCount();
                allAlbumInfo.albumsType = media.mediaType;
                allAlbumInfo.id = media.mediaId;
                allAlbumInfo.data = media.path;
            }
            if (albumAdapter != null)
            {
                // The synthetic entry is handed to the album adapter as its first item on every
                // open.
                albumAdapter.setFirstItem(allAlbumInfo);
            }
            
            albumsFolderView.setVisibility(View.VISIBLE);
        }
        
        folderShown = !folderShown;
    }
    
    
    private void setAlbumList(List<AlbumsMediaInfo> list)
    {
        // Keeps the list and, while the adapter still exists, pushes it in for display.
        albumList = list;
        if(albumAdapter != null)
            albumAdapter.setData(albumList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 2 is the camera, 1 is the selection preview and 5 is the captured-photo
        // preview, according to the branches and logs below.
        switch (requestCode)
        {
            // 相机跳转返回
            case 2:
                if (resultCode == Activity.RESULT_OK)
                {
                    // Acts only when the capture produced a file. Avatars get the path back
                    // directly under "extra_file_name"; other targets open the captured-photo
                    // preview.
                    if (!TextUtils.isEmpty(photoPath) && FileUtil.fileExists(photoPath))
                    {
                        if (imageForWhat instanceof ImageForAvatar)
                        {
                            Intent avatarIntent = new Intent();
                            avatarIntent.putExtra("extra_file_name", photoPath);
                            setResult(Activity.RESULT_OK, avatarIntent);
                            finish();
                        }
                        else
                        {
                            saveImage();
                        }
                    }
                }
                else if (pickenAction.equals(AlbumsActivity.PicturePickenAction.TAKE_IMG))
                {
                    // In TAKE_IMG mode the grid was never loaded, so a cancelled capture ends the
                    // screen with RESULT_CANCELED.
                    finishWithCancel();
                }
                break;
            // 预览跳转返回
            case 1:
                // Result code 3 adopts the preview's edited selection from the cache and then
                // clicks confirm in code, which runs confirmSelection exactly as a tap would.
                if (resultCode == 3)
                {
                    List<MediaInfo> list = (List<MediaInfo>) MyApplication.getInstance().pullFromCache("extra_preview_selected_medialist");
                    if (list != null)
                    {
                        selectedAdapter.setItems(list);
                    }
                    refreshSendButton();
                    confirmButton.performClick();
                }
                else if (resultCode == 111 && (imageForWhat instanceof ImageForGroupSend || imageForWhat instanceof ImageForGroupAdd))
                {
                    confirmSelection();
                }
                else if (resultCode == Activity.RESULT_OK && data != null)
                {
                    int pickenAction = data.getIntExtra("picture_picken_action_name", -1);
                    // In the DEFAULT mode the preview's edited selection, or an empty list when
                    // the cache has none, replaces the current one, and the user stays on this
                    // screen.
                    if (pickenAction == PicturePickenAction.DEFAULT.value)
                    {
                        List<MediaInfo> seletedList = new ArrayList<MediaInfo>();
                        List<MediaInfo> list = (List<MediaInfo>) MyApplication.getInstance().pullFromCache("extra_preview_selected_medialist");
                        if (list == null)
                        {
                            list = new ArrayList<MediaInfo>();
                        }
                        selectedAdapter.setItems(list);
                        refreshSendButton();
                    }
                    else if (this.mediaSizeType != null && this.mediaSizeType.equals(MediaSizeType.COMPRESSED))
                    {
                        // 选择压缩后的图片
                        List<MediaInfo> items = (ArrayList<MediaInfo>) data.getSerializableExtra("extra_preview_all_medialist");
                        if (items == null)
                            return;
                        CopyOnWriteArrayList<MediaInfo> mediaInfos = new CopyOnWriteArrayList<>(items);
                        new MediaCompressTask(context, MediaSizeType.COMPRESSED.getValue(), new FinishCallback()
                        {
                            @Override
                            public void onFinish(Object result)
                            {
                                ReturnMessage returnMessage = (ReturnMessage) result;
                                if (returnMessage.isSuccess())
                                {
                                    Intent intent = new Intent();
                                    List<MediaContent> mediaContents = (List<MediaContent>) returnMessage.body;
                                    if (mediaContents != null && mediaContents.size() > 0)
                                    {
                                        String[] data = new String[mediaContents.size()];
                                        int i = 0;
                                        for (MediaContent item : mediaContents)
                                        {
                                            data[i] = item.getMedia_down_url();
                                            i++;
                                        }
                                        intent.putExtra("picture_picken_data",
                                            data);
                                        intent.putExtra("picture_picken_media_content",
                                            (ArrayList<MediaContent>) mediaContents);
                                    }
                                    AlbumsActivity.this.setResult(RESULT_OK, intent);
                                    AlbumsActivity.this.finish();
                                }
                            }
                        }, true).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, mediaInfos);

                    }
                    else
                    {
                        // Any other mode returns the preview's string array unchanged.
                        this.finishWithPaths(data.getStringArrayExtra("picture_picken_data"));
                    }
                }
                
                break;
            case 5:
                if (resultCode == Activity.RESULT_OK)
                {
                    // In the pick modes a captured photo's download URL is returned at once.
                    // Otherwise a single-item chat is opened 300 ms later.
                    final MediaContent content = (MediaContent) data.getSerializableExtra("extra_media_content");
                    if (content != null)
                    {
                        if (pickenAction.equals(AlbumsActivity.PicturePickenAction.TAKE_IMG) || pickenAction.equals(AlbumsActivity.PicturePickenAction.CHOOSE_IMG))
                        {
                            finishWithPaths(new String[]{content.getMedia_down_url()});
                        }
                        else
                        {
                            ThreadUtil.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    openChat(content);
                                }
                            }, 300);
                        }
                    }
                    else
                    {
                        // A missing MediaContent cancels the pick modes; other modes only log it.
                        if (pickenAction.equals(AlbumsActivity.PicturePickenAction.TAKE_IMG) || pickenAction.equals(AlbumsActivity.PicturePickenAction.CHOOSE_IMG))
                        {
                            finishWithCancel();
                        }
                        
                        LogUtil.e(TAG, "onActivityResult->preview image: content is null");
                    }
                }
                else if (resultCode == 1)
                {
                    LogUtil.info(TAG, "onActviityResult->preview image: retake");
                    shootImage();
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                {
                    LogUtil.info(TAG, "onActviityResult->preview image: canceled");
                }
                
                break;
            default:
                break;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveImage()
    {
        // Both targets open the same preview of the photo at photoPath.
        if (imageForWhat instanceof ImageForAvatar)
        {
            MediaUtil.startShootImagePreview(this, photoPath);
        }
        else
        {
            MediaUtil.startShootImagePreview(this, photoPath);
        }
    }

    /**
     * 发送图片到聊天界面
     */
    public void openChat(MediaContent content)
    {
        // Sends the single item to the chat screen. CLEAR_TOP, the attached session and the final
        // finish() keep this picker from staying in the back stack.
        List<MediaContent> list = new ArrayList<MediaContent>();
        list.add(content);
        Intent intent = new Intent("com.sellelor.uc.action.chat");
        intent.putExtra("extra_media_content_list", (ArrayList<MediaContent>) list);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentUtil.setIntentChatRoomSession(intent, chatSession, 1);
        startActivity(intent);
        finish();
    }
    
    /**
     * Reads the picker settings used by later steps: count cap, size mode and pick mode. It runs
     * before initData, so maxSelectCount and mediaSizeType are set before any selection or
     * confirmation.
     */
    private boolean handleIntent(Intent intent)
    {
        int pickenActionValue = intent.getIntExtra("picture_picken_action_name", -1);
        this.maxSelectCount = intent.getIntExtra("extra_media_count", 9);
        int sizeType = intent.getIntExtra("extra_media_size_type", MediaSizeType.ORIGINAL.getValue());
        this.mediaSizeType = MediaSizeType.fromValue(sizeType);
        if (pickenActionValue != -1)
        {
            this.pickenAction = AlbumsActivity.PicturePickenAction.fromValue(pickenActionValue);
        }
        
        // TAKE_IMG skips the gallery completely, opens the camera and tells onCreate not to load
        // data.
        if (this.pickenAction != null && this.pickenAction.equals(AlbumsActivity.PicturePickenAction.TAKE_IMG))
        {
            this.shootImage();
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Ends the screen with RESULT_CANCELED and no data.
     */
    private void finishWithCancel()
    {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
     * Confirmation for the pick modes. Compressed mode returns download URLs in
     * "picture_picken_data" and the MediaContent list in "picture_picken_media_content", and stays
     * open if compression fails. Otherwise local file paths are returned in selection order; for
     * example, two chosen photos give a two-entry array.
     */
    private void finishWithResult()
    {
        if (this.mediaSizeType != null && this.mediaSizeType.equals(MediaSizeType.COMPRESSED))
        {
            Object[] os = selectedAdapter.getItems().toArray();
            final CopyOnWriteArrayList selectedList = new CopyOnWriteArrayList<>(os);
            // The callback runs later, so it keeps its own reference to the activity for setResult
            // and finish.
            final Activity activity = this;
            new MediaCompressTask(context, MediaSizeType.COMPRESSED.getValue(), new FinishCallback()
            {
                @Override
                public void onFinish(Object result)
                {
                    ReturnMessage returnMessage = (ReturnMessage) result;
                    if (returnMessage.isSuccess())
                    {
                        Intent intent = new Intent();
                        List<MediaContent> mediaContents = (List<MediaContent>) returnMessage.body;
                        if (mediaContents != null && mediaContents.size() > 0)
                        {
                            String[] data = new String[mediaContents.size()];
                            int i = 0;
                            for (MediaContent item : mediaContents)
                            {
                                data[i] = item.getMedia_down_url();
                                i++;
                            }
                            intent.putExtra("picture_picken_data", data);
                            intent.putExtra("picture_picken_media_content",
                                    (ArrayList<MediaContent>) mediaContents);
                        }
                        activity.setResult(RESULT_OK, intent);
                        activity.finish();
                    }
                }
            }, true).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, selectedList);

        }
        else
        {
            Intent intent = new Intent();
            List<MediaInfo> selection = selectedAdapter.getItems();
            if (selection != null && selection.size() > 0)
            {
                String[] data = new String[selection.size()];
                int i = 0;
                for (MediaInfo item : selection)
                {
                    data[i] = item.path;
                    i++;
                }
                
                intent.putExtra("picture_picken_data", data);
            }
            
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    
    /**
     * Returns the given strings as "picture_picken_data" with RESULT_OK.
     */
    private void finishWithPaths(String[] paths)
    {
        Intent intent = new Intent();
        intent.putExtra("picture_picken_data", paths);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Background media query. onPreExecute shows a progress dialog; doInBackground picks the
     * selection for the mode and turns up to 1000 of the newest rows into MediaInfo items;
     * onPostExecute dismisses the dialog and hands the list to showDataSet.
     */
    class MediaQueryTask extends AsyncTask<Integer, Void, ReturnMessage>
    {
        private final String[] projection = {
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DISPLAY_NAME, "duration", MediaStore.Files.FileColumns.DATA
        };
        /**
         * Default filter is one media type inside one bucket. Both arguments are read from the
         * activity when the task is constructed.
         */
        private String selection = String.format("%s = ? and %s = ?", MediaStore.Files.FileColumns.MEDIA_TYPE, "bucket_id");
        private String[] selectionArgs = {String.valueOf(AlbumsActivity.this.mediaType), String.valueOf(bucketId)};
        /**
         * The row cap rides on the sort-order string: newest first, at most 1000 rows.
         */
        private String sortOrder = "datetaken" + " DESC limit 1000";
        /**
         * Task-local type that hides the activity's field of the same name. It defaults to 1, is
         * replaced by the first parameter when one is given, and becomes 3 in video-only mode.
         */
        private int mediaType = 1;
        private boolean includeVideo;
        private Dialog progressDialog;
        
        public MediaQueryTask(boolean includeVideo)
        {
            this.includeVideo = includeVideo;
        }
        
        @Override
        protected void onPreExecute()
        {
            progressDialog =
                DialogHelper.showProgressMessage(AlbumsActivity.this.context.getString(R.string.common_waiting_msg),
                    AlbumsActivity.this.context,
                    null);
        }
        
        @Override
        protected ReturnMessage doInBackground(Integer... params)
        {
            LogUtil.info(TAG, "dataLoadTask->background");
            if (params != null && params.length != 0)
            {
                mediaType = params[0];
            }
            
            if (onlyLoadVideo)
            {
                mediaType = 3;
            }
            
            ReturnMessage response = new ReturnMessage();
            if (AlbumsActivity.this.context == null)
            {
                response.errorCode = -1;
                return response;
            }
            
            // The video filter drops the bucket condition, so every MP4 video is listed whichever
            // folder was tapped.
            if (mediaType == 3)
            {
                selection = String.format("%s = ? and %s = ?", MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.Video.Media.MIME_TYPE);
                selectionArgs = new String[]{String.valueOf(3), VIDEO_MIME_TYPE};
            }
            
            // The all-media view ignores buckets. SQL binds AND tighter than OR, so the first
            // filter reads (type 3 and MP4) or type 1, giving MP4 videos plus all images; without
            // videos only images match.
            if (bucketId == -1 && !onlyLoadVideo)
            {
                if (includeVideo)
                {
                    selection =
                        String.format("%s = ? and %s = ? or %s = ?", MediaStore.Files.FileColumns.MEDIA_TYPE,
                            MediaStore.Video.Media.MIME_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE);
                    selectionArgs =
                        new String[]{String.valueOf(3), VIDEO_MIME_TYPE,
                                     String.valueOf(1)};
                }
                else
                {
                    selection = String.format("%s = ?", MediaStore.Files.FileColumns.MEDIA_TYPE);
                    selectionArgs = new String[]{String.valueOf(1)};
                }
            }
            
            Cursor cursor = null;
            try
            {
                cursor =
                    AlbumsActivity.this.context.getContentResolver().query(MEDIA_URI, projection, selection, selectionArgs,
                        sortOrder);
                
                List<MediaInfo> dataList = new ArrayList<MediaInfo>();
                if (null != cursor && cursor.moveToFirst())
                {
                    do
                    {
                        // Column order follows the projection. The size is cast from long to int,
                        // and the duration goes from milliseconds to whole seconds, so 65,400 ms
                        // becomes 65.
                        MediaInfo media = new MediaInfo();
                        media.mediaId = cursor.getInt(0);
                        media.mediaType = cursor.getInt(1); // media type
                        media.size = (int) cursor.getLong(2);
                        media.fileName = cursor.getString(3);
                        media.duration = cursor.getInt(4) / 1000;
                        media.path = cursor.getString(5);

                        // Videos of size 0 or shorter than one second (integer division gives 0)
                        // are skipped. Non-video rows are skipped when the path is null or the
                        // file no longer exists.
                        if (media.mediaType == 3)
                        {
                            //过滤视频大小等于0的文件
                            if (media.size <= 0 || media.duration <= 0)
                            {
                                // A continue inside the do-while still reaches the while
                                // condition, so moveToNext runs and the loop goes on to the next
                                // row.
                                continue;
                            }
                        }
                        else if (media.path == null || !new File(media.path).exists()) // 选择的媒体文件有可能已被删除
                        {
                            LogUtil.info(TAG, "media not exist: " + media.path);
                            continue;
                        }
                        dataList.add(media);
                    }
                    while (cursor.moveToNext());
                    cursor.close();
                    response.errorCode = 0;
                    response.body = dataList;
                    LogUtil.info(TAG, "query media count: " + dataList.size());
                }
                else
                {
                    // A null cursor or zero rows gives error code 158 rather than an empty
                    // success; an exception gives 159. Either way the finally block closes the
                    // cursor.
                    response.errorCode = 158;
                    LogUtil.d(TAG, "cursor is null or move to first fail, cursor = %s", cursor);
                }
            }
            catch(Exception e)
            {
                response.errorCode = 159;
                LogUtil.e(TAG, "contentResolver exception: " + e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return response;
        }
        
        @Override
        protected void onCancelled(ReturnMessage result)
        {
            // A cancelled task still removes its progress dialog.
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            super.onCancelled();
        }
        
        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            LogUtil.info(TAG, "dataloadTask->onPostExecute");
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            
            if (result.isSuccess())
            {
                List<MediaInfo> list = (List<MediaInfo>) result.body;
                // Rows can all be filtered out, leaving an empty list; the toast then warns, but
                // the empty list is still shown, which clears the grid.
                if (list.size() == 0)
                {
                    DialogHelper.showToastWithContext(getString(R.string.chat_albums_invalid_picture),
                        AlbumsActivity.this.context,
                        true);
                }
                showDataSet(list);
            }
            else
            {
                LogUtil.e(TAG, "dataloadTask->onPostExecute->error resultCode = %d", result.errorCode);
                // Any failure keeps the current grid and shows an empty-album toast.
                DialogHelper.showToastWithContext(getString(R.string.chat_albums_empty_msg),
                    AlbumsActivity.this.context,
                    true);
            }
            
            super.onPostExecute(result);
        }
    }

    /**
     * Builds the folder panel's entries: one per image bucket with its count, optionally a video
     * entry, and then a fixed ordering.
     */
    class AlbumListLoadTask extends AsyncTask<Void, Void, ReturnMessage>
    {
        private final Uri mediaUri = MediaStore.Files.getContentUri("external");
        private final String[] projection = {
                "bucket_id", MediaStore.Files.FileColumns.MEDIA_TYPE,
                "bucket_display_name", MediaStore.Files.FileColumns.DATA,
                MediaStore.Images.Media._ID, "count(_id)"
        };
        /**
         * The unbalanced parentheses are there so that, once the provider wraps the selection as
         * "(...)", the clause reads WHERE (media_type = ?) GROUP BY (1), grouping rows by the
         * first projected column, bucket_id.
         */
        private String selection = String.format("%s = ?", MediaStore.Files.FileColumns.MEDIA_TYPE,
                1) + ") GROUP BY (1";
        /**
         * Buckets whose newest item was taken most recently come first.
         */
        private final String sortOrder = "MAX(datetaken) DESC";

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            return queryAllMedia(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            onResult(result);
        }

        protected ReturnMessage queryAllMedia(Void... params)
        {
            ReturnMessage response = new ReturnMessage();
            if (AlbumsActivity.this.context == null)
            {
                response.errorCode = -1;
                return response;
            }

            List<AlbumsMediaInfo> dataList = new ArrayList<AlbumsMediaInfo>();
            // The query argument is the activity's mediaType field, 1 by default, because this
            // task has no type field of its own.
            Cursor cursor = AlbumsActivity.this.context.getContentResolver().query(mediaUri, projection, selection, new String[]{String.valueOf(mediaType)}, sortOrder);
            if (null != cursor && cursor.moveToFirst())
            {
                do
                {
                    AlbumsMediaInfo media = new AlbumsMediaInfo();
                    media.albumsId = cursor.getInt(0); // bucket_id
                    media.albumsType = cursor.getInt(1); // media_type
                    media.albumsName = cursor.getString(2); // bucket name
                    media.data = cursor.getString(3); // path
                    media.id = cursor.getInt(4); // photo id
                    // Number of items in the bucket from count(_id); buckets with a count of zero
                    // are left out.
                    media.count = cursor.getInt(5); // total
                    if (media.count > 0)
                    {
                        dataList.add(media);
                    }
                }
                while (cursor.moveToNext());
                
                response.errorCode = 0;

            }
            else
            {
                response.errorCode = 158;
                LogUtil.e(TAG, "cursor is null or move to first fail, cursor = %s", cursor);
            }
            if (cursor != null)
            {
                cursor.close();
            }

            //相册入口加载视频
            if (loadVideo)
            {
                // The video entry is added after the image buckets, and only when videos are
                // enabled.
                dataList.addAll(queryVideos());
            }

            // 按摄像头/相机/下载目录/视频的顺序排序
            Collections.sort(dataList, new Comparator<AlbumsMediaInfo>()
            {
                public int compare(AlbumsMediaInfo lhs, AlbumsMediaInfo rhs)
                {
                    if (lhs.albumsId == Constants.CAMERA_PATH_HASH)
                    {
                        return -1;
                    }
                    else if (rhs.albumsId == Constants.CAMERA_PATH_HASH)
                    {
                        return 1;
                    }
                    else if (lhs.albumsId == Constants.MEDIA_PATH_HASH)
                    {
                        return -1;
                    }
                    else if (rhs.albumsId == Constants.MEDIA_PATH_HASH)
                    {
                        return 1;
                    }
                    else if (lhs.albumsId == Constants.DOWNLOAD_PATH_HASH)
                    {
                        return -1;
                    }
                    else if (rhs.albumsId == Constants.DOWNLOAD_PATH_HASH)
                    {
                        return 1;
                    }
                    else
                    {
                        if (lhs.albumsType == 3) // video <-> image
                        {
                            return -1;

                        }
                        else if (rhs.albumsType == 3)
                        {
                            return 1;
                        }

                        return 0;
                    }
                }

            });

            response.body = dataList;
            return response;
        }

        /**
         * Counts MP4 files in the Video table. With no GROUP BY, the count(_id) aggregate folds
         * them into one row, so twelve videos give one entry with count 12, and zero videos give
         * an entry that is skipped.
         */
        private List<AlbumsMediaInfo> queryVideos()
        {
            String[] projection =
                {
                        "bucket_id", MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media._ID, "count(_id)"
                };
            String selection =
                String.format("%s = ?", MediaStore.Video.Media.MIME_TYPE);
            Cursor cursor = AlbumsActivity.this.context.getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection,
                            new String[] { VIDEO_MIME_TYPE }, null);

            List<AlbumsMediaInfo> videoAlbums = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    AlbumsMediaInfo media = new AlbumsMediaInfo();
                    // Stores bucket_id plus one as albumsId; a tap on this entry then passes type
                    // 3, which runs the bucket-free video query.
                    media.albumsId = cursor.getInt(0) + 1;
                    media.data = cursor.getString(1);
                    media.id = cursor.getInt(2);
                    media.count = cursor.getInt(3);
                    media.albumsName = getString(R.string.chat_mediaview_video_title);
                    media.albumsType = 3;
                    if (media.count > 0)
                    {
                        videoAlbums.add(media);
                    }
                }
                while (cursor.moveToNext());
            }

            if (cursor != null)
                cursor.close();

            return videoAlbums;
        }

        protected void onResult(ReturnMessage result)
        {
            // On success the sorted list replaces the folder panel's data; on failure the error is
            // only logged and the panel keeps its old list.
            if (result.isSuccess())
            {
                List<AlbumsMediaInfo> list = (List<AlbumsMediaInfo>) result.body;
                setAlbumList(list);
            }
            else
            {
                LogUtil.e(TAG, "dataloadTask->onPostExecute->error resultCode = %d", result.errorCode);
            }
        }
    }
}
