/*
 * Shows a grid of chat action tiles for conference, picture, shoot, call and cloud file, and sends
 * each tap to the matching flow. The item list is built once at construction, then trimmed by
 * setChatSession according to the session type and the current user's config. The grid's column
 * count follows the trimmed size. Tap handlers read chatSession, so setChatSession must run before
 * the first tap. Flows that return results start activities for result on the host context, which
 * the code casts to Activity, using request codes 2, 3, 4, 100 and 101; shootImage records its
 * output path in curShootFileName.
 */
package com.sellelor.uc.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.activity.call.CallService;
import com.sellelor.uc.activity.call.CallUtil;
import com.sellelor.uc.activity.conf.AddConferenceActivity;
import com.sellelor.uc.activity.contact.ContacterInfoTask;
import com.sellelor.uc.adapter.ChatMediaAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;
import com.sellelor.uc.biz.settings.UserInfo;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天功能面板
 * 
 */
public class ChatMediaPanel extends LinearLayout
{
    private final static String TAG = "ChatMediaPanel";

    // 聊天功能上下文菜单
    private GridView gridView;

    // 功能条目集合
    private List<ChatMediaItem> list;

    // 聊天会话
    private ChatRoomSession chatSession;

    /**
     * Constructor context, cast to Activity for permission requests, dialogs and
     * startActivityForResult.
     */
    private Context mContext;

    // 聊天功能适配器
    private ChatMediaAdapter adapter;
    // 当前拍摄的图片文件名
    private String curShootFileName;

    /**
     * When false, the shoot menu leaves out the video-capture entry; defaults to true.
     */
    private boolean canVideo = true;

    // 是否只显示图片选择和图片拍摄功能
    private boolean onlyPicture;
    /**
     * Optional; when null, getImageForWhat hands out a new ImageForChat.
     */
    private ImageForWhat imageForWhat;
    // 当前正在使用的表情面板
    private SmileyPanel smileyPanel;

    // 功能条目
    private ChatMediaItem confChatMedia;
    /**
     * Item references are kept so setChatSession and setOnlyPicture can remove or re-add the same
     * instances by identity.
     */
    private ChatMediaItem callChatMedia;
    private ChatMediaItem photoChatMedia;
    private ChatMediaItem shootChatMedia;
    private ChatMediaItem cloudChatMedia;
    //是否在相册中需要显示视频文件
    private boolean loadVideo = true;

    public ChatMediaPanel(Context context)
    {
        // Passes null attrs so this path also inflates the layout and runs init.
        this(context, null);
    }

    public ChatMediaPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        // Attaches the layout to this panel so that findViewById in initGridView finds
        // R.id.gridView; it must run before init.
        LayoutInflater.from(context).inflate(R.layout.chat_media_panel, this, true);
        init();
    }

    public ChatMediaPanel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.chat_media_panel, this, true);
        init();
    }

    /**
     * 初始化聊天功能菜单
     */
    private void init()
    {
        initData();
        initGridView();
    }

    /**
     * 初始化聊天功能Item数据
     */
    private void initData()
    {
        list = new ArrayList<ChatMediaItem>();

        // The numeric ids are stored, but the click handler dispatches on iconRes, so every item
        // needs a distinct icon resource.
        confChatMedia = new ChatMediaItem(1, R.drawable.app_panel_conf, R.string.chatmedia_conf_label);
        list.add(confChatMedia);

        photoChatMedia = new ChatMediaItem(2, R.drawable.app_panel_pic, R.string.chatmedia_photo_label);
        list.add(photoChatMedia);

        shootChatMedia = new ChatMediaItem(3, R.drawable.app_panel_video, R.string.chatmedia_shoot_label);
        list.add(shootChatMedia);

        callChatMedia = new ChatMediaItem(4, R.drawable.app_panel_phone_call, R.string.chatmedia_audiocall_label);
        list.add(callChatMedia);

        cloudChatMedia = new ChatMediaItem(5, R.drawable.app_panel_cloud, R.string.chatmedia_cloud_label);
        // Starting order is conference, photo, shoot, call, cloud; setChatSession may remove
        // entries and re-append cloud at the end.
        list.add(cloudChatMedia);
    }

    private void initGridView()
    {
        // The adapter shares this same list instance, so every later change to list must be
        // followed by notifyDataSetChanged.
        adapter = new ChatMediaAdapter(mContext, list);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes the current, possibly trimmed list, which is the same list the
                // adapter shows.
                ChatMediaItem item = list.get(position);

                // Dispatch by icon rather than by position, so removing tiles does not shift which
                // action a tile runs.
                switch (item.iconRes) {
                    case R.drawable.app_panel_conf:
                        // When sending is disabled the tap does nothing; otherwise members load
                        // off the main thread before the conference page opens.
                        if (!chatSession.isSendDisabled()) {
                            new LoadMembersTask(getContext(), chatSession).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL,
                                    new Void[] {});
                        }
                        break;

                    case R.drawable.app_panel_pic:
                        chooseImage();
                        break;

                    case R.drawable.app_panel_video:
                        // 检测摄像权限
                        new com.tbruyelle.rxpermissions2.RxPermissions((Activity) mContext).request(Manifest.permission.CAMERA)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        // Menu entries are string resource ids, which
                                        // MediaMenuListener switches on: take photo, video only if
                                        // isCanVideo, then cancel.
                                        List<Integer> items = new ArrayList<Integer>(3);
                                        items.add(R.string.chatmedia_shoot_photo);

                                        if (isCanVideo()) {
                                            items.add(R.string.chatmedia_video_capture_label);
                                        }

                                        items.add(R.string.msg_cancel_menu_title);

                                        // 检查摄像头是否可用
                                        if (!DeviceUtil2.isCameraAvailable()) {
                                            PermissionUtil.showCameraUnavailableDialog((Activity)mContext);
                                            return;
                                        }

                                        DialogHelper.showMsgMenu(null, items, mContext, new MediaMenuListener(), false);
                                    }else {
                                        LogUtil.d(TAG, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                                        DialogHelper.showToast(mContext.getResources().getString(R.string.chat_media_no_camera_permission_title), false);
                                    }
                                }
                             });
                        break;

                    case R.drawable.app_panel_phone_call:
                        // 检测麦克风权限
                        new com.tbruyelle.rxpermissions2.RxPermissions((Activity)getContext())
                            .request(Manifest.permission.RECORD_AUDIO)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        // One-to-one calls need the contacter; if it is not loaded
                                        // yet, it is fetched first behind a progress popup.
                                        if (chatSession.isContacterChat()) {
                                            if (chatSession.contacterLoaded) {
                                                CallUtil.startCall((Activity)getContext(), chatSession.getContacter());
                                            } else {
                                                final PopupWindow progressPopup = DialogHelper.showProgressPopup(getContext(), ChatMediaPanel.this, getContext().getString(R.string.contact_start_loading_data));
                                                // On success the session is marked loaded and its
                                                // target is replaced before the call starts, so
                                                // later taps skip the fetch.
                                                ContacterInfoTask fetchDiscInfoTask = new ContacterInfoTask(chatSession.getIntSessionId(), new ResultCallback<Contacter>() {

                                                    @Override
                                                    public void onResult(Contacter m, Object obj) {
                                                        if (progressPopup != null && progressPopup.isShowing()) {
                                                            progressPopup.dismiss();
                                                        }

                                                        chatSession.contacterLoaded = true;
                                                        chatSession.setTarget(m);
                                                        CallUtil.startCall((Activity)getContext(), chatSession.getContacter());
                                                    }
                                                });
                                                // The task's own progress display is off because the
                                                // popup above already shows progress.
                                                fetchDiscInfoTask.setShowProgress(false);
                                                fetchDiscInfoTask.setFailureListener(new ContacterInfoTask.FailureListener()
                                                {
                                                    @Override
                                                    public void onFailure() {
                                                        if (progressPopup != null && progressPopup.isShowing()) {
                                                            progressPopup.dismiss();
                                                        }
                                                        // On failure the call still starts, with whatever
                                                        // contacter the session already holds.
                                                        CallUtil.startCall((Activity)getContext(), chatSession.getContacter());
                                                    }
                                                });
                                                fetchDiscInfoTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                                            }
                                        } else {
                                            // Sessions that are not contacter chats start the call
                                            // through CallService with the whole session.
                                            CallService.startCall(getContext(), chatSession);
                                        }
                                    }else {
                                        LogUtil.d(TAG, "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.RECORD_AUDIO)");
                                        PermissionUtil.showDeniedToast(3);
                                    }
                                }
                            });
                        break;

                    case R.drawable.app_panel_cloud:
                        // 选择云空间文件
                        CloudFileManager.getInstance().selectFile((Activity)getContext());
                        break;
                    default:
                        break;
                }

            }
        });

    }

    /**
     * 设置聊天会话
     *
     * @param chatSession ChatRoomSession 聊天会话
     */
    public void setChatSession(ChatRoomSession chatSession)
    {
        // The list is trimmed in this order. Conference and broadcast chats drop conference and
        // call. User config can drop conference, call, photo and shoot. Cloud is added or removed
        // by isChatEnabled. The cloud-file chat type drops call. Only cloud is ever re-added, so
        // items removed by an earlier call stay gone.
        this.chatSession = chatSession;

        // With no user or no config, the feature checks below are skipped and those items stay.
        UserInfo info = MyApplication.getInstance().getCurrentUser();

        if (chatSession.isConfChat() || chatSession.isBroadcastChat()) {
            if (list.contains(confChatMedia)) {
                list.remove(confChatMedia);
            }

            if (list.contains(callChatMedia)) {
                list.remove(callChatMedia);
            }
        }

        // 只展开用户支持的功能
        if (info != null && info.config != null) {

            if (!info.config.isConfEnabled() && list.contains(confChatMedia)) {
                list.remove(confChatMedia);
            }

            if (!info.config.isCallEnabled() && list.contains(callChatMedia)) {
                list.remove(callChatMedia);
            }

            if (!info.config.isImEnabled()) {
                if (list.contains(photoChatMedia)) {
                    list.remove(photoChatMedia);
                }

                if (list.contains(shootChatMedia)) {
                    list.remove(shootChatMedia);
                }
            }

        }

        // 增加或移除云文件传输菜单
        if (chatSession.isChatEnabled()) {
            // A re-added cloud item goes to the end of the list.
            if (!list.contains(cloudChatMedia)) {
                list.add(cloudChatMedia);
            }
        } else {
            if (list.contains(cloudChatMedia)) {
                list.remove(cloudChatMedia);
            }
        }

        if (chatSession.chatType == Constants.chatCloudFileType) {
            //去掉语音通话
            if (list.contains(callChatMedia)) {
                list.remove(callChatMedia);
            }
        }
        // Example: 5 items give 4 columns, so the fifth wraps to a second row; 3 items give 3
        // columns. An empty list leaves the column count unchanged.
        if (list != null && !list.isEmpty()) {
            if (list.size() > 4) {
                gridView.setNumColumns(4);
            } else {
                gridView.setNumColumns(list.size());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 当前功能面板是否可用
     *
     * @return boolean true-可用，false-不可用
     */
    public boolean isAvailable()
    {
        // True while at least one tile is left after trimming.
        return !list.isEmpty();
    }

    public String getCurShootFileName()
    {
        // Path the camera was told to write to, set by shootImage before it launches the camera
        // with request code 2.
        return curShootFileName;
    }

    public void setCurShootFileName(String curShootFileName)
    {
        this.curShootFileName = curShootFileName;
    }

    public SmileyPanel getSmileyPanel()
    {
        return smileyPanel;
    }

    public void setSmileyPanel(SmileyPanel smileyPanel)
    {
        this.smileyPanel = smileyPanel;
    }

    /**
     * 加载会话成员后打开发起会议页面
     */
    class LoadMembersTask extends AsyncTask<Void, Void, Object>
    {
        /**
         * Used for the failure toast; the success path uses the panel's own context instead.
         */
        private Context context;
        private ChatRoomSession session;

        private LoadMembersTask(Context context, ChatRoomSession session) {
            this.session = session;
            this.context = context;
        }

        @Override
        protected Object doInBackground(Void... params)
        {
            return loadTargets(params);
        }

        protected Object loadTargets(Void... params) {
            // Stays null when the session type matches neither branch or the lookup fails, and
            // onPostExecute then shows a failure toast.
            Object result = null;

            if (session.isContacterChat()) {
                // A contacter chat yields a one-element contacter list.
                ReturnMessage returnMessage = ContacterCache.getInstance().getContacterInfo(session.getToUserId());

                if (returnMessage.isSuccess()) {
                    Contacter contact = (Contacter) returnMessage.body;
                    List<Contacter> contactList = new ArrayList<Contacter>(1);
                    contactList.add(contact);
                    result = contactList;
                }
            } else if (session.isMultiUser() || session.isConfChat()) {
                // Multi-user and conference chats yield the loaded discussion body, which
                // onPostExecute casts to Discussion.
                ReturnMessage returnMessage = DiscussionManager.getInstance().loadDiscussion(session.getToUserId());

                if (returnMessage.isSuccess()) {
                    result = returnMessage.body;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            if (result == null) {
                LogUtil.d(TAG, "onPostExecute->result is null");
                DialogHelper.showToastWithContext(context.getString(R.string.common_operate_failure_msg), context, false);
            } else {
                Intent intent = new Intent(mContext, AddConferenceActivity.class);
                intent.putExtra("extra_from_chat_room", true);

                // The ArrayList cast relies on result being the one-element list that loadTargets
                // builds in its contacter branch.
                if (session.chatType == Constants.chatNormalType) {
                    intent.putExtra("extra_contacter_list", (ArrayList<Contacter>) result);
                } else if (session.isMultiUser() || session.isConfChat()) {
                    intent.putExtra("extra_discussion", (Discussion) result);
                }

                getContext().startActivity(intent);
                // Reached only on success; a null result returns after the toast.
                super.onPostExecute(result);
            }
        }
    }

    /**
     * 拍摄视频
     */
    public void captureVideoIntent()
    {
        // Request code 4; the whole session is passed as a serializable extra.
        Intent intent = new Intent(getContext(), VideoCaptureActivity.class);
        intent.putExtra("extra_chat_session", chatSession);
        ((Activity) getContext()).startActivityForResult(intent, 4);
    }

    /**
     * 选取图片
     *
     */
    public void chooseImage()
    {
        // Every launcher checks external storage first; hasSdcard shows the alert itself, so
        // callers just return.
        if (!hasSdcard()) {
            return;
        }
        Intent intent = new Intent(getContext(), AlbumsActivity.class);
        // Session fields are passed one by one, and the whole session is added again on the next
        // lines.
        setChatExtra(intent);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_chat_session", chatSession);
        intent.putExtra("extra_image_for_what", getImageForWhat());
        intent.putExtra("extra_albums_is_load_video",isLoadVideo());
        // Broadcast chats open the album for result with code 100 and the CHOOSE_IMG action; other
        // chats start it without expecting a result.
        if (chatSession.isBroadcastChat()) {
            intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());
            ((Activity) getContext()).startActivityForResult(intent, 100);
        }else{
            ((Activity) getContext()).startActivity(intent);
        }
    }

    public ImageForWhat getImageForWhat()
    {
        if (imageForWhat == null) {
            return new ImageForChat();
        }
        return imageForWhat;
    }

    public void setImageForWhat(ImageForWhat imageForWhat)
    {
        this.imageForWhat = imageForWhat;
    }

    public boolean isLoadVideo() {
        return loadVideo;
    }

    public void setLoadVideo(boolean loadVideo) {
        this.loadVideo = loadVideo;
    }

    public void takeImageByAlbumView()
    {
        if (!hasSdcard()) {
            return;
        }
        Intent intent = new Intent(getContext(), AlbumsActivity.class);
        // TAKE_IMG action with request code 101; shootImage uses this path for broadcast chats.
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.TAKE_IMG.getValue());
        ((Activity) getContext()).startActivityForResult(intent, 101);
    }

    /**
     * 拍摄图片
     */
    public void shootImage()
    {
        LogUtil.debug(TAG, "shootImage");
        if (!hasSdcard()) {
            return;
        }
        // On API 24 and up, replaces the process-wide VM policy with one built from an empty
        // builder, so no VM checks stay enabled for the rest of the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }


        // 广播会话通过相册页面拍照
        if (chatSession.isBroadcastChat()) {
            takeImageByAlbumView();
        } else {
            // 调用系统相机拍照功能
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 文件保存在临时文件夹中
            curShootFileName = DirectoryManager.getTempDir() + FileNameUtil.generateName() + ".jpg";
            File tempFile = new File(curShootFileName);
            try {
                // Creates an empty file for the camera to fill; any exception from here on is
                // logged and the camera is not launched.
                tempFile.createNewFile();
                Uri fileUri;
                // On API 24 and up a content URI comes from FileProvider; the authority string
                // must match a provider declared for this package, or getUriForFile throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(MyApplication.getInstance(), MyApplication.getInstance().getPackageName() + ".FileReceiveActivity.fileprovider", tempFile);
                } else {
                    fileUri = Uri.fromFile(tempFile);
                }
                // The camera writes the full-size image to this URI instead of returning a
                // thumbnail.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                ((Activity) getContext()).startActivityForResult(openCameraIntent, 2);
            } catch (Exception e) {
                LogUtil.e(TAG, "shootImage->io exception: %s", e.getMessage());
            }
        }

    }

    /**
     * 拍摄视频
     */
    public void shootVideo()
    {
        LogUtil.debug(TAG, "shootVideo");
        if (!hasSdcard()) {
            return;
        }
        // Recording is capped at 60 seconds; quality 1 is the high-quality setting of
        // EXTRA_VIDEO_QUALITY.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 限制录制时长
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        // 设置文件输出质量
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // 快速录制
        intent.putExtra("android.intent.extra.quickCapture", true);

        // Launched with code 3 only if some app handles the intent; otherwise nothing happens and
        // no message is shown.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            ((Activity) getContext()).startActivityForResult(intent, 3);
        }
    }

    /**
     * 检查sd卡是否存在
     *
     * @return boolean true-sd卡存在
     */
    private boolean hasSdcard()
    {
        // Shows an alert when storage is missing, so callers only need the boolean.
        boolean hasSdcard = DeviceUtil2.isExternalStorageAvailable();
        if (!hasSdcard) {
            LogUtil.d(TAG, "hasSdcard->sdcard not found");
            DialogHelper.showAlertMessage(null, getContext().getString(R.string.common_sdcard_notfound_msg), getContext());
        }
        return hasSdcard;
    }

    private void setChatExtra(Intent intent)
    {
        intent.putExtra("extra_session_id", chatSession.sessionId);
        intent.putExtra("extra_session_title", chatSession.title);
        intent.putExtra("extra_conversation", chatSession.conversation);
        intent.putExtra("extra_chat_tojid", chatSession.toJid);
        intent.putExtra("no_send_msg", chatSession.noSendMsg);
        intent.putExtra("extra_conf_id", chatSession.confId);
    }

    public boolean isCanVideo()
    {
        return canVideo;
    }

    public void setCanVideo(boolean canVideo)
    {
        this.canVideo = canVideo;
    }

    public boolean isOnlyPicture()
    {
        return onlyPicture;
    }

    public void setOnlyPicture(boolean onlyPicture)
    {
        // true replaces the list with photo and shoot and sets two columns; false only stores the
        // flag. A later setChatSession can still append the cloud tile.
        this.onlyPicture = onlyPicture;
        if (onlyPicture) {
            list.clear();
            // 只能添加图片
            list.add(photoChatMedia);
            list.add(shootChatMedia);
            gridView.setNumColumns(list.size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 拍照、录像菜单监听器
     *
     */
    private class MediaMenuListener implements ChatDialogListener
    {
        @Override
        public void onDialogButtonClick(Dialog dialog, int id)
        {
            // ids are the string resources added to the menu in the shoot handler.
            switch (id) {
                case R.string.chatmedia_shoot_photo:
                    // 增加摄像权限判断
                    if (!PermissionUtil.hasCameraPermission()) {
                        DialogHelper.showToast(getResources().getString(R.string.no_camera_open_permission_operation_tip), false);
                    } else {
                        shootImage();
                    }
                    break;

                case R.string.chatmedia_video_capture_label:
                    // 增加录音权限判断
                    if (!DeviceUtil2.isRecordAudioAvailable(mContext)) {
                        PermissionUtil.showRecordAudioUnavailableDialog((Activity) mContext);
                    } else {
                        captureVideoIntent();
                    }
                    break;

                default: // 取消
                    break;
            }

            // Runs for every choice, cancel included, so the menu always closes.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 聊天功能Item数据
     */
    public static class ChatMediaItem
    {
        /**
         * Stored, but not read by this panel's click dispatch.
         */
        public int id;
        public int iconRes;
        public int labelRes;

        public ChatMediaItem(int id, int iconRes, int labelRes)
        {
            this.id = id;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }
}
