/*
 * Provides the abstract base of a chat screen: it inflates a layout holding a message list, an
 * action bar and smiley, media and voice-record panels, wires these widgets to each other, and
 * routes user actions to listeners supplied by the host. Config and listener setters may be called
 * before or after onCreateView; once the view exists, each setter re-runs applyConfigListener so
 * the adapter, panels and action bar get the latest objects. Scrolling to the top while idle asks
 * the data-query listener for older messages, and onHistoryLoadResult inserts them above while
 * keeping the visible row in place. Media picking and capture use startActivityForResult with
 * numeric request codes that onActivityResult matches to send, retake or preview. Voice-record
 * callbacks post messages to a handler that adds or removes the record item, and a proximity
 * sensor switches the audio mode during voice playback.
 */
package com.sellelor.library.im.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellelor.base.file.UploadCallBack;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.TaskExecutor;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.config.FuncConfig;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.ChatMsgCallback;
import com.sellelor.library.im.listener.DurationCalculator;
import com.sellelor.library.im.listener.ItemRepository;
import com.sellelor.library.im.listener.MediaMenuClickListener;
import com.sellelor.library.im.listener.MediaSendListener;
import com.sellelor.library.im.listener.MenuDialogListener;
import com.sellelor.library.im.listener.MsgEventListener;
import com.sellelor.library.im.listener.MsgMarker;
import com.sellelor.library.im.listener.PlayControl;
import com.sellelor.library.im.listener.VoiceRecordListener;
import com.sellelor.library.im.media.MediaHelper;
import com.sellelor.library.im.media.ShootImagePreviewActivity;
import com.sellelor.library.im.media.VideoPreviewActivity;
import com.sellelor.library.im.widget.ChatActionBar;
import com.sellelor.library.im.widget.ChatDateLineText;
import com.sellelor.library.im.widget.ChatMediaPanel;
import com.sellelor.library.im.widget.ChatRecordPanel;
import com.sellelor.library.im.widget.ChatRightTips;
import com.sellelor.library.im.widget.RecordWaveView;
import com.sellelor.library.im.widget.SmileyPanel;
import com.sellelor.library.im.widget.VoicePlayer;

import java.io.File;
import java.util.List;

/**
 * 聊天界面基类
 * <p>对话消息界面部分</p>
 */
public abstract class ChatBaseFragment extends Fragment implements SensorEventListener,
        ViewTreeObserver.OnGlobalLayoutListener, AbsListView.OnScrollListener, MediaMenuClickListener,
        IChatToolChain {
    /**
     * Log tag passed to every AppLog call in this class.
     */
    public static final String TAG = "ChatBaseFragment";

    /**
     * rootView
     */
    protected View rootView;
    /**
     * ListView
     */
    protected ListView chatMsgLV;
    /**
     * 底部区域(动作条+表情)
     */
    protected View chatBottomArea;
    /**
     * 动作条
     */
    protected ChatActionBar chatBar;
    /**
     * 表情面板
     */
    protected SmileyPanel smileyPanel;
    /**
     * 多媒体面板
     */
    protected ChatMediaPanel mediaPanel;
    /**
     * 列表顶部时间
     */
    protected ChatDateLineText dateLineBar;
    /**
     * 录音面板
     */
    protected ChatRecordPanel chatRecordPanel;
    /**
     * 表情、多媒体面板容器
     */
    protected FrameLayout bottomLayout;
    /**
     * Context stored in onAttach; views, toasts, dialogs and system-service lookups here all use
     * it, so it is null until the fragment is attached.
     */
    protected Context instance;

    /**
     * Read only by setDataQueryListener here; while it stays false, each call to that setter runs
     * initData again.
     */
    protected boolean isDataInited;

    /**
     * 加载
     */
    protected View loadingBarView;
    /**
     * 是否正在加载历史数据
     */
    protected boolean historyLoading = false;
    /**
     * 是否是会话草稿
     */
    protected boolean lastDraftFlag = false;

    /**
     * Obtained in initInnerListener; onResume registers and onPause unregisters this fragment as a
     * listener through it.
     */
    protected SensorManager _sensorManager;
    /**
     * Default proximity sensor; its maximum range is the threshold onSensorChanged compares each
     * reading against.
     */
    private Sensor mProximiny = null;
    /**
     * 列表首行是否可见
     */
    protected boolean isFirstRow;
    /**
     * handler
     */
    protected ChatSendHandler sendHandler;
    /**
     * Created in initInnerListener as a RecordStateHandler; recordListener posts add and remove
     * messages to it instead of changing the adapter directly.
     */
    protected Handler recordHandler;
    /**
     * Receives finished voice recordings and picked, captured or previewed images and videos, and
     * is also handed to the smiley panel and action bar.
     */
    private MediaSendListener msgSendListener;
    private MsgEventListener eventListener;
    private ChatMsgCallback msgShowListener;
    /**
     * Called with computeRatio(0L, 0L) by initData and with getValue(oldest timestamp) when the
     * list is scrolled to its top.
     */
    private DurationCalculator dataQueryListener;
    private PlayControl textChangeListener;
    protected ChatBaseAdapter adapter;
    /** @我的消息列表 */
    protected List<AtData> atDataList;
    protected ChatRightTips atListTips;
    private ItemRepository atContainer;
    private UploadCallBack uploadCallBack;
    /**
     * Set to true at the end of initInnerListener; setters check it so applyConfigListener only
     * runs once the adapter and widgets exist.
     */
    private boolean isViewInited;
    /**
     * Starts as default instances so the getters return config objects before setArguments is
     * called.
     */
    private ChatUIConfig uiConfig = new ChatUIConfig();
    private FuncConfig funcConfig = new FuncConfig();
    protected VoicePlayer voicePlayer;
    protected MsgMarker onKeyDownListener;
    /**
     * Bridge from the record panel: each callback ignores null data, then either sends the
     * finished voice or posts what 12 (add) or 11 (remove) to recordHandler.
     */
    private VoiceRecordListener recordListener = new VoiceRecordListener() {

        @Override
        public void onFinishedRecord(VoiceData data, String path) {
            AppLog.debug(TAG, " OnChatRecordListener-> onFinishRecord->%s", path);
            if (data == null)
                return;
            // The recorded file is read back to copy duration, file name, size and download URL
            // into the item added at start; a null result is treated as a failed recording.
            VoiceData voice = MediaHelper.genVoiceData(path);
            if (voice != null) {
                AppLog.debug(TAG, "data.localId= %s , recordState = %d,", data.localId, data.recordState);
                data.mediaDuration = voice.mediaDuration;
                data.mediaFileName = voice.mediaFileName;
                data.mediaSize = voice.mediaSize;
                data.mediaDownUrl = voice.mediaDownUrl;
                msgSendListener.sendVoice(data);
            } else {
                AppLog.debug(TAG, " OnChatRecordListener-> onFinishedRecord ,content is null");
                // 没有空间提示
                String saveFilePath = DeviceUtil.getInternalFilesDir(instance);
                if (!DeviceUtil.isPathHasSpace(saveFilePath)) {
                    ToastUtils.showToastWithDuration(instance, instance.getString(ImResources.string.common_disk_full_msg), false);
                }
                removeRecordMsg(data);
            }
        }

        @Override
        public void onCanceledRecord(VoiceData data) {
            if (data == null)
                return;
            AppLog.debug(TAG, "data.localId = %s, recordState = %d,", data.localId, data.recordState);
            removeRecordMsg(data);
        }

        @Override
        public void noVolumeRecord(VoiceData data) {
            if (data == null)
                return;
            AppLog.debug(TAG, "data.localId= %s, recordState = %d,", data.localId, data.recordState);
            // A recording with no volume is reported as a permission problem in an alert, and its
            // placeholder item is removed.
            DialogHelper.showAlert(instance.getString(ImResources.string.common_record_permission_title), instance.getString(ImResources.string.common_record_permission_error), instance);
            removeRecordMsg(data);
        }

        @Override
        public void onStartRecord(VoiceData data) {
            if (data == null)
                return;
            AppLog.debug(TAG, "data.localId= %s,msgState = %d", data.localId, data.msgState);

            // Shows the new voice item at once; the later finish, cancel or no-volume callback
            // sends it or posts its removal.
            updateRecordMsg(data);
        }

        @Override
        public void onStopPlayVoice() {
            voicePlayer.stop();
        }


        /**
         * 更新录音消息
         * @param obj 录音
         */
        private void updateRecordMsg(VoiceData obj) {
            if (obj == null) {
                return;
            }
            Message msg = new Message();
            // RecordStateHandler handles what 12 by adding obj to the adapter.
            msg.what = 12;
            msg.obj = obj;
            recordHandler.sendMessage(msg);
        }

        /**
         * 删除录音消息
         * @param obj 录音
         */
        private void removeRecordMsg(VoiceData obj) {
            if (obj == null) {
                return;
            }
            Message msg = new Message();
            // RecordStateHandler handles what 11 by removing obj from the adapter if it is
            // present.
            msg.what = 11;
            msg.obj = obj;
            recordHandler.sendMessage(msg);
        }

    };

    /**
     * 设置参数
     *
     * @param uiConfig 聊天UI配置
     * @param funcConfig 功能项配置
     */
    public void setArguments(ChatUIConfig uiConfig, FuncConfig funcConfig) {
        this.uiConfig = uiConfig;
        this.funcConfig = funcConfig;
        // applyPermissions runs on every call with a non-null funcConfig; a null value is still
        // stored.
        if (funcConfig != null) funcConfig.applyPermissions();
        // Before the view exists, the new values are applied by the applyConfigListener call at
        // the end of initInnerListener.
        if (isViewInited) {
            applyConfigListener();
        }
    }

    @Override
    public FuncConfig getFuncConfig() {
        return funcConfig;
    }

    @Override
    public ChatUIConfig getUiConfig() {
        return uiConfig;
    }

    @Override
    public VoicePlayer getVoicePlayer() {
        return voicePlayer;
    }

    @Override
    public UploadCallBack getUploadCallBack() {
        return uploadCallBack;
    }

    @Override
    public ChatSendHandler getSendHandler() {
        return sendHandler;
    }

    @Override
    public IChatDataCache getDataCache() {
        // The adapter doubles as the data cache, so this returns null before onCreateView and
        // after onDetach.
        return adapter;
    }

    public ItemRepository getAtContainer() {
        return atContainer;
    }

    /**
     * 设置发送管理
     *
     * @param msgSendListener 接口
     */
    public void setMsgSendListener(MediaSendListener msgSendListener) {
        this.msgSendListener = msgSendListener;
        if (isViewInited) {
            applyConfigListener();
        }
    }

    @Override
    public MsgEventListener getEventListener() {
        return eventListener;
    }

    @Override
    public ChatMsgCallback getMsgShowListener() {
        return msgShowListener;
    }

    @Override
    public MediaSendListener getMsgSendListener() {
        return msgSendListener;
    }

    /**
     * 设置事件监听
     *
     * @param eventListener 接口
     */
    public void setEventListener(MsgEventListener eventListener) {
        this.eventListener = eventListener;
        if (isViewInited) {
            applyConfigListener();
        }
    }

    /**
     * 设置媒体上传回调管理
     *
     * @param uploadCallBack 回调
     */
    public void setUploadCallBack(UploadCallBack uploadCallBack) {
        this.uploadCallBack = uploadCallBack;
        if (isViewInited) {
            applyConfigListener();
        }
    }

    /**
     * 设置数据查询
     *
     * @param dataQueryListener 接口
     */
    public void setDataQueryListener(DurationCalculator dataQueryListener) {
        this.dataQueryListener = dataQueryListener;
        // Unlike the other setters this does not wait for the view: it calls initData immediately
        // unless isDataInited is set.
        if (!isDataInited) {
            initData();
        }
    }

    /**
     * 设置聊天编辑监听
     *
     * @param textChangeListener 接口
     */
    public void setTextChangeListener(PlayControl textChangeListener) {
        this.textChangeListener = textChangeListener;
        if (isViewInited) {
            applyConfigListener();
        }
    }

    /**
     * 设置消息展示管理
     *
     * @param msgShowListener 接口
     */
    public void setMsgShowListener(ChatMsgCallback msgShowListener) {
        this.msgShowListener = msgShowListener;
        if (isViewInited) {
            applyConfigListener();
        }
    }

    public void setAtContainer(ItemRepository atContainer) {
        this.atContainer = atContainer;
        if (isViewInited) {
            applyConfigListener();
        }
    }

    @Override
    public void onAttach(Context context) {
        AppLog.info(TAG, "onAttach-context");
        // On newer platforms the framework's onAttach(Context) also calls the Activity overload,
        // so instance may be assigned twice with the same host.
        instance = context;
        super.onAttach(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        AppLog.info(TAG, "onAttach-activity");
        instance = activity;
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle data) {
        super.onSaveInstanceState(data);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inf, ViewGroup parent, Bundle data) {
        rootView = inf.inflate(ImResources.layout.im_chat_room_fragment, parent, false);
        // Order matters: initView finds the widgets, initInnerListener needs them to build the
        // adapter, handlers and player, and initData then signals the query listener.
        initView(rootView);
        initInnerListener();
        initData();
        return rootView;
    }

    private void initView(View root) {
        chatMsgLV = (ListView) root.findViewById(ImResources.id.chat_room_list_view);
        chatBottomArea = root.findViewById(ImResources.id.common_bottom_bar);
        bottomLayout = (FrameLayout) root.findViewById(ImResources.id.chat_bottom_panel);
        smileyPanel = (SmileyPanel) root.findViewById(ImResources.id.chat_smiley_panel);
        mediaPanel = (ChatMediaPanel) root.findViewById(ImResources.id.chat_media_panel);
        chatBar = (ChatActionBar) root.findViewById(ImResources.id.chat_action_bar);
        dateLineBar = (ChatDateLineText) root.findViewById(ImResources.id.chat_date_line_tv);
        // The panel container starts hidden; the action bar receives it below and controls its
        // visibility from then on.
        bottomLayout.setVisibility(View.GONE);
        chatRecordPanel = (ChatRecordPanel) root.findViewById(ImResources.id.chat_record_panel);

        RecordWaveView mRecordWaveView = (RecordWaveView) root.findViewById(ImResources.id.chat_record_wave_view);
        // Cross-links the widgets so the action bar can switch between the record, smiley and
        // media panels and the media panel can reach the smiley panel.
        chatRecordPanel.setRecordWaveView(mRecordWaveView);
        chatRecordPanel.setChatActionBar(chatBar);

        mediaPanel.setSmileyPanel(smileyPanel);
        chatBar.setSmileyPanel(smileyPanel);
        chatBar.setBottomLayout(bottomLayout);
        chatBar.setMediaPanel(mediaPanel);
        chatBar.setChatRecordPanel(chatRecordPanel);
        atListTips = (ChatRightTips) root.findViewById(ImResources.id.chat_at_message_tips);
    }

    private void initInnerListener() {
        // The loading header is added before setAdapter, which older ListView versions require for
        // header views.
        addLoadingPBar();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        adapter = new ChatBaseAdapter(instance);
        chatMsgLV.setAdapter(adapter);
        sendHandler = new ChatSendHandler(adapter);
        initGlobalTouchListener();
        chatMsgLV.setOnScrollListener(this);
        chatRecordPanel.setOnChatRecordListener(recordListener);
        View v = new View(instance);
        // A 2 dp spacer footer sits below the last message.
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(instance, 2)));
        chatMsgLV.addFooterView(v);
        chatMsgLV.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // A negative change means the list got shorter, e.g. bottom going from 1200 to 700
                // gives -500, so the list jumps to the newest item to keep it visible.
                int heightChange = bottom - oldBottom;
                if (heightChange < 0) {
                    showLatestItem();
                }
            }
        });

        // Created here, so the handler is bound to the looper of the thread running onCreateView.
        recordHandler = new RecordStateHandler();
        atListTips.setClickTipsListener(new ChatRightTips.ClickTipsListener() {
            @Override
            public void clickTips(AtData data) {
                msgShowListener.showAt(data);
            }
        });
        voicePlayer = new VoicePlayer(instance, adapter, null);
        _sensorManager = (SensorManager) instance.getSystemService(Context.SENSOR_SERVICE);
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Marks the view as ready and applies whatever listeners and config were set before the
        // view existed.
        isViewInited = true;
        applyConfigListener();
    }

    protected void initConfig() {
        // Shows or hides the whole bottom input area according to funcConfig.chatAreaVisible.
        setChatAreaVisible(funcConfig.chatAreaVisible);
    }

    private void initGlobalTouchListener() {
        chatMsgLV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // While a recording is in progress, touches on the list are consumed so it neither
                // scrolls nor closes panels.
                if (chatRecordPanel.isRecording()) {
                    return true;
                }

                // A touch down closes the bottom panels and, unless an avatar long-press is
                // active, hides the keyboard; returning false keeps normal list scrolling and
                // clicks.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    hideBottomLayout();
                    if (!chatBar.avatarLongClick) {
                        ViewHelper.hideSoftInput(instance, chatBar.getChatMsgTV());
                    }
                    v.performClick();
                }
                return false;
            }
        });
    }

    /**
     * Pushes the current listeners and configs into the adapter, both panels, the action bar and
     * the @ tips; it dereferences the widgets, so it only runs after isViewInited is true.
     */
    protected void applyConfigListener() {
        adapter.setMessageEventListener(eventListener);
        adapter.setShowListener(msgShowListener);
        adapter.setUiConfig(uiConfig);

        smileyPanel.initListener(msgSendListener);
        mediaPanel.setFuncConfig(funcConfig);
        mediaPanel.setMenuClickListener(this);

        chatBar.setMsgSender(msgSendListener);
        chatBar.setInputTextListener(textChangeListener);
        chatBar.setFuncConfig(funcConfig);
        chatBar.setAtContainer(atContainer);

        atListTips.setUserShowListener(msgShowListener);
    }

    private void initData() {
        if (dataQueryListener != null) {
            // Does nothing while no listener is set; setDataQueryListener calls this again once
            // one is supplied.
            dataQueryListener.computeRatio(0L, 0L);
        }
    }

    private void setChatAreaVisible(boolean visible) {
        if (chatBottomArea == null) {
            return;
        }
        // GONE also removes the area from layout, so the message list takes its space.
        int visibilty = visible ? View.VISIBLE : View.GONE;
        chatBottomArea.setVisibility(visibilty);
    }

    public void setAtDataList(List<AtData> atDataList) {
        this.atDataList = atDataList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start resets the panels and action-bar buttons, so the screen reopens with only the
        // list and input bar.
        hideBottomLayout();
    }

    public void onBackPressed() {
        AppLog.debug(TAG, "onBackPressed");
        ViewHelper.hideSoftInput(instance, chatBar.getChatMsgTV());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Proximity readings are only received while resumed; onPause unregisters the listener.
        _sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        _sensorManager.unregisterListener(this);
        // Closes the input method panel so it is not left open when the fragment leaves the
        // foreground.
        chatBar.hideInputMethodPanel();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Timestamp of the day now shown in the date bar; starts at 0 and changes only when the top
     * item's day differs.
     */
    protected long topDateTime;

    protected void updateTopDate(final int index) {
        if (adapter.isEmpty()) {
            return;
        }
        BaseData item = adapter.getItem(index);
        if (item == null) {
            AppLog.warn(TAG, "updateFirstItemTime->not found item at %d", index);
            return;
        }
        // The bar is only rewritten when the day changes, so scrolling within one day does no text
        // update.
        if (!DateTimeUtils2.isSameDay(topDateTime, item.timestamp)) {
            topDateTime = item.timestamp;
            dateLineBar.setText(DateTimeUtils2.formatRelativeDate(instance, item.timestamp));
            dateLineBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGlobalLayout() {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AppLog.verbose(TAG, "first: %d, visibleCount: %d, totalCount: %d", 
                firstVisibleItem, visibleItemCount, totalItemCount);
        isFirstRow = (firstVisibleItem == 0);
        // firstVisibleItem counts header views; subtracting getHeaderViewsCount gives an adapter
        // index, clamped at 0 while the loading header is on top. With one header and
        // firstVisibleItem 3, the date comes from item 2.
        updateTopDate(Math.max(0, firstVisibleItem - chatMsgLV.getHeaderViewsCount()));
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        AppLog.verbose(TAG, "isFirstRow: %b, scrollState: %d", isFirstRow, scrollState);
        // History is requested only when the list rests with its first row visible and no load is
        // pending; the oldest loaded timestamp, or 0 for an empty list, is passed to getValue.
        if (isFirstRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isHistoryLoading()) {
            BaseData data = adapter.getItem(0);
            long minTime = (data == null) ? 0 : data.timestamp;
            dataQueryListener.getValue(minTime);
        }
    }

    protected boolean isHistoryLoading() {
        // Subclasses may override this; the default simply reports historyLoading.
        return historyLoading;
    }

    @Override
    public void onMenuItemClick(ChatMediaPanel.MediaMenu mediaItem) {
        AppLog.info(TAG, "onMenuItemClick->mediaItem: %s", mediaItem);
        // The photo item opens the album with request code 18; the shoot item opens the capture
        // menu.
        if (mediaItem.txtId == ImResources.string.im_chat_media_photo_label) {
            MediaHelper.startAlbum(getActivity(), 18, null);
        } else if (mediaItem.txtId == ImResources.string.im_chat_media_shoot_label) {
            onCaptureMediaBtnClick();
        }
    }

    protected void onCaptureMediaBtnClick() {
        MenuDialogListener menuListener = new MenuDialogListener() {
            @Override
            public void onVideoMenuClick(Dialog dialog) {
                MediaHelper.startVideoCapture(getActivity(), 16, null);
            }

            @Override
            public void onImageMenuClick(Dialog dialog) {
                startCaptureImage();
            }
        };

        // Both capture flags come from funcConfig, so the menu only offers the capture types it
        // enables.
        MediaHelper.showCaptureMenu(getActivity(), getFuncConfig().videoCaptureEnabled, getFuncConfig().imageCaptureEnabled, menuListener);
    }

    private void startCaptureImage() {
        // The returned path is kept on mediaPanel because the request-17 result is handled later
        // in onActivityResult, which reads the path back from there.
        String filePath = MediaHelper.startImageCapture(getActivity(), 17, null);
        AppLog.info(TAG, "start capture image, imagePath: %s", filePath);
        mediaPanel.setCurShootFileName(filePath);
    }

    protected void showLoadingBar() {
        loadingBarView.setVisibility(View.VISIBLE);
        // The date bar is hidden while the loading header shows.
        dateLineBar.setVisibility(View.GONE);
    }

    protected void hideLoadingBar() {
        loadingBarView.setVisibility(View.GONE);
        // The date bar comes back only when the list holds items.
        if (adapter.getCount() > 0) {
            dateLineBar.setVisibility(View.VISIBLE);
        }
    }

    protected void onHistoryLoadResult(List<BaseData> result) {
        // A null or empty result only shows a no-more-messages toast and leaves the list
        // unchanged.
        if (CollectionUtils.isEmpty(result)) {
            ToastUtils.showToastWithDuration(instance, instance.getString(ImResources.string.chat_no_more_msg), false);
        } else {
            BaseData curFirstItem = adapter.getFirstItem();
            BaseData latestItem = (result != null) ? result.get(0) : null;

            int headerNum = chatMsgLV.getHeaderViewsCount();
            int firstVisiblePos = chatMsgLV.getFirstVisiblePosition();
            // The pixel offset of the current top message row is measured before inserting, while
            // its view still holds the old layout.
            int top = getOffsetY(firstVisiblePos, curFirstItem, latestItem);

            adapter.insert(result, 0);
            // After inserting n items at the front, selecting position header count + n at that
            // offset keeps the same message in place: one header, 20 new items and top 35 put
            // position 21 at 35 px; an offset of 0 or less skips this.
            if (top > 0) {
                chatMsgLV.setSelectionFromTop(headerNum + result.size(), top);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug(TAG, "onActivityResult->requestCode = %d, resultCode = %d", requestCode, resultCode);
        switch (requestCode) {
            // Video capture: success sends the returned VideoData after 300 ms through
            // TaskExecutor, result code 1 relaunches capture, and cancel only logs.
            case 16:
                if (resultCode == Activity.RESULT_OK) {
                    final VideoData content = (VideoData) data.getParcelableExtra("extra_media_data");
                    if (content != null) {
                        TaskExecutor.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                msgSendListener.sendVideo(content);
                            }
                        }, 300);
                    } else {
                        AppLog.error(TAG, "onActivityResult->capture video: content is null");
                    }
                } else if (resultCode == 1) {
                    AppLog.info(TAG, "onActviityResult->capture video: retake");
                    MediaHelper.startVideoCapture(getActivity(), 16, null);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    AppLog.info(TAG, "onActviityResult->capture video: canceled");
                }
                break;
            // Picked video: when the intent has no URI, the most recently added video from the
            // media store is used instead.
            case 22:
                if (resultCode == Activity.RESULT_OK) {
                    Uri videoUri = data.getData();
                    if (videoUri == null) {
                        videoUri = getLastVideo(instance);
                    }
                    if (videoUri == null) {
                        AppLog.error(TAG, "onActivityResult->pick video: no video found");
                        break;
                    }
                    String[] proj = {MediaStore.Video.Media.DATA};
                    Cursor cursor = instance.getContentResolver().query(videoUri, proj, null, null, null);
                    // The file path comes from the DATA column; if the query gives no cursor or no
                    // row, the URI's own path is used.
                    String filePath = (cursor != null && cursor.moveToFirst()) ? cursor.getString(0)
                            : videoUri.getPath();
                    if (cursor != null) {
                        cursor.close();
                    }
                    // just preview
                    Intent intent = new Intent(instance, VideoPreviewActivity.class);
                    // The chosen file is only previewed here, with preview type 2 and request code
                    // 21.
                    intent.putExtra("extra_video_preview_type", 2);
                    intent.putExtra("extra_file_path", filePath);
                    startActivityForResult(intent, 21);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    AppLog.info(TAG, "onActivityResult->user canceled the video capture");
                }
                break;
            case 18:
                if (resultCode == Activity.RESULT_OK) {
                    // Each returned item is sent according to its type; items that are neither
                    // images nor videos are skipped.
                    List list = data.getParcelableArrayListExtra("extra_media_data_list");
                    for (BaseData item : (List<BaseData>) list) {
                        if (item instanceof ImageData) {
                            msgSendListener.sendImage((ImageData) item);
                        } else if (item instanceof VideoData) {
                            msgSendListener.sendVideo((VideoData) item);
                        }
                    }
                    AppLog.info(TAG, "image select: %s", list);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    AppLog.info(TAG, "user cancel media select");
                }
                break;
            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    // This path was stored by startCaptureImage before the camera was opened.
                    String filePath = mediaPanel.getCurShootFileName();
                    if (!TextUtils.isEmpty(filePath) && FileUtils2.fileExists(filePath)) {
                        Intent it = new Intent(instance, ShootImagePreviewActivity.class);
                        it.putExtra("extra_file_path", filePath);
                        // An existing captured file goes to the image preview with request code
                        // 20, whose result is handled below.
                        startActivityForResult(it, 20);
                    } else {
                        AppLog.info(TAG, "onActivityResult->invalid curShootFile: %s", filePath);
                    }
                } else if (resultCode == 1) {
                    AppLog.info(TAG, "onActviityResult->capture image: retake");
                    startCaptureImage();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    AppLog.info(TAG, "onActivityResult->user canceled thre image capture");
                }
                // The stored path is cleared on every outcome except retake, where
                // startCaptureImage has just stored a new path.
                if (resultCode != 1) {
                    mediaPanel.setCurShootFileName(null);
                }
                break;
            case 20:
                // Image preview result: the same pattern as video capture, sending after 300 ms,
                // retaking on result code 1, or logging a cancel.
                if (resultCode == Activity.RESULT_OK) {
                    final ImageData content = (ImageData) data.getParcelableExtra("extra_media_data");
                    if (content != null) {
                        TaskExecutor.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                msgSendListener.sendImage(content);
                            }
                        }, 300);
                    } else {
                        AppLog.error(TAG, "onActivityResult->preview image: content is null");
                    }
                } else if (resultCode == 1) {
                    AppLog.info(TAG, "onActviityResult->preview image: retake");
                    startCaptureImage();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    AppLog.info(TAG, "onActviityResult->preview image: canceled");
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    Uri getLastVideo(Context context) {
        // Sorted by DATE_ADDED descending, so the first row is the most recently added video.
        // Returns a file URI, or null when the query returns no cursor or no row.
        String[] proj = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");

        if (cursor != null) {
            // The DATA column is in the projection, so getColumnIndexOrThrow finds it.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            String filePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
            cursor.close();
            return (filePath != null) ? Uri.fromFile(new File(filePath)) : null;
        }
        return null;
    }

    public void setOnKeyDownListener(MsgMarker onKeyDownListener) {
        this.onKeyDownListener = onKeyDownListener;
    }

    private void addLoadingPBar() {
        LayoutInflater inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingBarView = inflater.inflate(ImResources.layout.im_common_loading_progress, null, false);
        // The loading row lives in the list as a header and stays hidden until showLoadingBar.
        chatMsgLV.addHeaderView(loadingBarView);
        loadingBarView.setVisibility(View.GONE);
    }

    private void showBottomLayout() {
        // Shows the media panel, closes the smiley panel and hides the keyboard so only one bottom
        // panel is open.
        bottomLayout.setVisibility(View.VISIBLE);
        mediaPanel.setVisibility(View.VISIBLE);
        smileyPanel.hidden();
        ViewHelper.hideSoftInput(instance, chatBar.getChatMsgTV());
    }

    private void hideBottomLayout() {
        // Hides every bottom panel and resets the action-bar buttons to their idle state.
        bottomLayout.setVisibility(View.GONE);
        mediaPanel.setVisibility(View.GONE);
        smileyPanel.hidden();
        chatRecordPanel.hidden();
        chatBar.resetBtn();
    }

    /**
     * 滑动到最后一个item
     */
    protected void showLatestItem() {
        // Selecting getCount, which includes header and footer views, scrolls the list to its end.
        chatMsgLV.setSelection(chatMsgLV.getCount());
    }

    private int getOffsetY(int firstVisiblePos, BaseData curFirstItem, BaseData latestItem) {
        View rowView = null;
        // At position 0 the first child is the loading header, so the second child is the first
        // message row.
        if (firstVisiblePos == 0) {
            rowView = chatMsgLV.getChildAt(1);
        } else {
            rowView = chatMsgLV.getChildAt(0);
        }
        if (rowView == null) {
            return 0;
        }
        int top = rowView.getTop();

        // If that row shows its date bar and the first new item falls on the same day as the
        // current first item, the bar's height and vertical margins are added; e.g. top 10, height
        // 40, margins 8 and 8 give 66.
        View dateBar = rowView.findViewById(ImResources.id.chat_date_line_tv);
        if (dateBar != null && dateBar.getVisibility() == View.VISIBLE && curFirstItem != null && latestItem != null
                && DateTimeUtils2.isSameDay(latestItem.timestamp, curFirstItem.timestamp)) {
            // The cast requires the date bar's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dateBar.getLayoutParams();
            top = top + dateBar.getHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        }

        return top;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 是否单聊
     *
     * @return 单聊返回true
     */
    private boolean isSingleChat() {
        return false;
    }

    /**
     * 是否听筒模式
     *
     * @return 听筒模式返回true
     */
    @Override
    public boolean isEarphoneMode() {
        // Returning false here means onSensorChanged always goes on to its playback checks unless
        // a subclass overrides this.
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        AppLog.verbose(TAG, "onSensorChanged->");
        if (isEarphoneMode()) {
            return;
        }

        // Audio mode is only switched while a voice message is playing and the player has an
        // AudioManager.
        if (!voicePlayer.isPlaying()) {
            return;
        }

        AudioManager audioManager = voicePlayer.getAudioManager();

        if (audioManager == null) {
            return;
        }

        // 远离距离传感器时为普通模式，靠近时切换为通话模式
        float f_proximiny = sensorEvent.values[0];
        AppLog.debug(TAG, " onSensorChanged--> f_proximiny = %f,MaximumRange= %f", f_proximiny,
                mProximiny.getMaximumRange());
        // A reading at the sensor's maximum range means nothing is near, so normal mode is used;
        // any smaller value selects communication mode. With a range of 5.0, a reading of 0.0
        // selects communication mode.
        if (f_proximiny >= mProximiny.getMaximumRange()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }


    /**
     * fragment里收kayDown
     *
     * @param keyCode 终端code
     * @param event   键盘事件
     * @return 是否消化
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false when the player is gone, so the key is left to the caller.
        return (voicePlayer != null && voicePlayer.onKeyDown(keyCode, event));
    }

    @Override
    public void onDetach() {
        AppLog.info(TAG, "onDetach");

        // onDetach clears and drops the handler, adapter and player; RecordStateHandler checks
        // adapter for null, so a record message arriving after this is ignored.
        if (sendHandler != null) {
            sendHandler.clear();
            sendHandler = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (voicePlayer != null) {
            voicePlayer.clear();
            voicePlayer = null;
        }
        eventListener = null;
        msgSendListener = null;
        msgShowListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        AppLog.info(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * 录音聊天消息更新handler
     *
     */
    class RecordStateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null)
                return;
            int what = msg.what;
            Object object = msg.obj;
            // Only recordListener posts to this handler, always with a VoiceData as obj.
            BaseData data = (BaseData) object;
            switch (what) {
            case 11:
                AppLog.debug(TAG, "remove data , localId = %s", data.localId);
                // Removal happens only when the adapter still holds the item, so a second remove
                // for the same recording does nothing.
                if (adapter != null && adapter.contains(data)) {
                    adapter.remove(data);
                }
                break;
            case 12:
                AppLog.debug(TAG, "update data, localId =%s", data.localId);
                if (adapter != null) {
                    // The item is added whenever the adapter exists; the voice item is never sent
                    // through here, only shown.
                    adapter.add(data);
                }
                break;
            default:
                break;
            }
        }
    }
}
