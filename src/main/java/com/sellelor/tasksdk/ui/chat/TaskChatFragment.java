/*
 * Runs the chat screen of one task on top of ChatBaseFragment. The constructor turns the current
 * user's permissions into UI and function configs. setTask and setManifest then switch sending on
 * or off by archived state. Data requests go to DAOs reached through TaskSdkManager, which return
 * call ids; their results come back through the callback interfaces this fragment implements, and
 * several handlers compare the incoming id with a stored field so that replies to other requests
 * are ignored. The shared loading flag and loadType tie a query started in computeRatio or
 * getValue to its onNotifyListLoad result. Listeners are installed and the draft is requested in
 * onCreateView; the draft is saved on back press and callbacks are removed in onDetach.
 */
package com.sellelor.tasksdk.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.config.FuncConfig;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.ChatMsgCallback;
import com.sellelor.library.im.listener.DurationCalculator;
import com.sellelor.library.im.listener.PlayControl;
import com.sellelor.library.im.listener.VoicePlayCallback;
import com.sellelor.library.im.media.MediaHelper;
import com.sellelor.library.im.ui.ChatBaseFragment;
import com.sellelor.library.im.widget.ChatMediaPanel;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.AttenMemCallbacks;
import com.sellelor.tasksdk.core.callback.ChatDraftCallbacks;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks;
import com.sellelor.tasksdk.core.callback.TimeoutCallbacks;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskChatDraft;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.ui.manifest.MemberSelectActivity;
import com.sellelor.tasksdk.ui.task.ItemActionListener;
import com.sellelor.tasksdk.util.AtMessageUtil;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.sellelor.tasksdk.util.MemberInfoCallback;
import com.sellelor.tasksdk.util.NotifyConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance acts as the base fragment's delegate for durations, playback, messages and voice,
 * and as the SDK listener for members, notifies, timeouts and drafts, so every result handler
 * below runs on this object.
 */
public class TaskChatFragment extends ChatBaseFragment implements DurationCalculator, PlayControl, ChatMsgCallback, VoicePlayCallback, AttenMemCallbacks.AttenMemQueryCallback, NotifyCallbacks.AtMsgCallback, NotifyCallbacks.NotifyIdCallback, NotifyCallbacks.NotifyListCallback, NotifyCallbacks.NotifyStringCallback, NotifyCallbacks.NotifyActionCallback, NotifyCallbacks.NotifyCountsCallback, NotifyCallbacks.NotifyMarkCallback, TimeoutCallbacks.TimeoutCallback, ChatDraftCallbacks.ChatDraftQueryCallback, ChatDraftCallbacks.ChatDraftSaveCallback {
    /**
     * Together with manifest, only read by updateConfig once both are non-null; play() also reads
     * task.mfId, so it needs a task.
     */
    private Task task;
    private Manifest manifest;
    private ItemActionListener actionListener;
    /**
     * Blocks overlapping list queries; computeRatio and getValue set it, and only an
     * onNotifyListLoad carrying the current dataCallId clears it.
     */
    private boolean loading = false;
    /**
     * Stays -1 until the conference menu item issues a query, so onAttenMemQueryEvent ignores
     * every reply before that.
     */
    private int attenMemCallId = -1;
    /**
     * Session id and key for every DAO call here; set by initArguments or overwritten by setTask.
     */
    private String taskUid;

    /**
     * Id of the latest list query; onNotifyListLoad drops any result with another id.
     */
    private int dataCallId;
    /**
     * Id of the latest at-message query, matched in onAtMsgListLoad.
     */
    private int atMsgCallId;
    private int draftCallId = -1;
    /**
     * Tells onNotifyListLoad how to apply a result: computeRatio sets 0 (replace the list),
     * getValue sets 2 (prepend history).
     */
    private int loadType;
    /**
     * Number of rows requested per list query, both initial and history.
     */
    private int pageSize = 10;

    /**
     * A null user turns off all three permission-based options; capture, video and file selection
     * are off for every user, and the configs are handed to the base class before any view exists.
     */
    public TaskChatFragment() {
        User user = UserSession.getInstance().getUser();
        boolean isYunkuPermission = user != null ? user.hasYunkuPermission() : false;
        boolean hasSendFilePermission =  user != null ? user.hasSendFilePermission() : false;
        boolean isCalendarPermission =  user != null ? user.hasCalendarPermission() : false;
        ChatUIConfig uiConfig = new ChatUIConfig();
        uiConfig.setShowFrom(true);
        uiConfig.setShowUnread(true);
        uiConfig.setSingleSession(false);
        uiConfig.setHasCloudPermission(isYunkuPermission);

        FuncConfig funcConfig = new FuncConfig();
        funcConfig.allowCapture = false;
        funcConfig.allowVideo = false;
        funcConfig.allowSelectFile = false;
        funcConfig.allowCloud = isYunkuPermission;
        funcConfig.allowSendFile = hasSendFilePermission;
        funcConfig.allowCalendar = isCalendarPermission;

        super.setArguments(uiConfig,funcConfig);
    }

    /**
     * Only the task uid is kept; groupId is not stored or used.
     */
    public void initArguments(String taskUid, long groupId) {
        this.taskUid = taskUid;

        AppLog.info("ChatBaseFragment", "init arguments, taskUid = %s", taskUid);
    }

    /**
     * The task must be non-null because its uid replaces taskUid at once, before the config is
     * recomputed.
     */
    public void setTask(Task task) {
        this.task = task;
        taskUid = task.uid;
        updateConfig();
    }

    public void setManifest(Manifest manifest) {
        this.manifest = manifest;
        updateConfig();
    }

    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Does nothing until both task and manifest are known; if either is archived, sending is
     * turned off, for example a live manifest with an archived task gives allowSend false, and
     * initConfig then reapplies the config.
     */
    private void updateConfig() {
        if(manifest == null || task == null) {
            return;
        }
        if(manifest.isArchived || task.isArchived) {
            getFuncConfig().allowSend = false;
        } else {
            getFuncConfig().allowSend = true;
        }
        initConfig();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Runs from onCreateView after the base view is built; the fragment itself serves as
     * text-change, message-show and data-query listener, and the SDK callbacks are registered
     * last.
     */
    private void setupListeners() {
        setMsgSendListener(new ChatSendListener(this));
        setEventListener(new ChatMessageClickListener(getActivity(), this));
        setAtContainer(new MentionHelper(chatBar));
        setTextChangeListener(this);
        setMsgShowListener(this);
        setDataQueryListener(this);
        getVoicePlayer().setPlayListener(this);
        setUploadCallBack(new UploadResultHandler(sendHandler));
        registerCallbacks();
    }

    /**
     * Adds the same instance four times; unregisterCallbacks removes it four times, so the two
     * counts have to stay equal when either is changed.
     */
    private void registerCallbacks() {
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterCallbacks() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is created first so the chat bar and handlers used by setupListeners and
        // the draft request already exist.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupListeners();
        loadDraft(taskUid);
        AppLog.info("ChatBaseFragment", "onCreateView");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The current input is saved as a draft before the base class handles the back press.
     */
    @Override
    public void onBackPressed() {
        saveDraft();
        super.onBackPressed();
    }

    @Override
    public void onDetach() {
        // Callbacks are removed after the base detach, so SDK replies stop reaching a detached
        // fragment.
        super.onDetach();
        unregisterCallbacks();
    }

    @Override
    public String getChatSessionID() {
        // Null until initArguments or setTask has supplied a task uid.
        return taskUid;
    }

    @Override
    public boolean isEarphoneMode() {
        // With no signed-in user, the speaker is used.
        User user = UserSession.getInstance().getUser();
        if(null == user) {
            return false;
        }
        return user.isEarphoneMode();
    }

    /**
     * The new mode goes to the ext API, the cached user if one exists, a toast and the voice
     * player, in that order.
     */
    @Override
    public void updateEarphoneMode(boolean isEarphone) {
        UCExtAPI.instance().updateEarphoneMode(isEarphone);
        User user = UserSession.getInstance().getUser();
        if(null != user) {
            user.setEarphoneMode(isEarphone);
        }
        int hintRes = isEarphone ? R.string.chat_voice_switch_earphone_msg : R.string.chat_voice_switch_speaker_msg;
        ToastUtils.showToast(instance, getString(hintRes));
        getVoicePlayer().setEarphoneMode(isEarphone);
    }

    /**
     * Opens single-choice member selection for the task's manifest, without the current user; the
     * chosen member comes back in onActivityResult under request code 262 and is added to the at
     * container with an empty prefix.
     */
    @Override
    public void play() {
        AppLog.debug("ChatBaseFragment", "onAtCharInput");

        Intent intent = new Intent(instance, MemberSelectActivity.class);
        intent.putExtra("extra_mfmem_select_type", 2);
        intent.putExtra("extra_mf_id", task.mfId);
        intent.putExtra("extra_ui_title", getString(R.string.ts_msg_select_at_user));
        intent.putExtra("extra_show_no_assign", false);
        intent.putExtra("extra_multi_select", false);
        intent.putExtra("extra_single_select_return", true);
        intent.putExtra("extra_show_me", false);
        startActivityForResult(intent, 262);
    }

    @Override
    public void stop() {
        AppLog.info("ChatBaseFragment", "onClearLastDraft");
    }

    @Override
    public void onVoicePlay(VoiceData vd) {
        AppLog.info("ChatBaseFragment", "onPlayStart");
        // The voice item's local key must be a String for this cast; the played item's content
        // type is updated in the task content DAO.
        TaskSdkManager.getInstance().getTaskContentDao().updateContentType((String) vd.getLocalKey(), (byte) 4);
    }

    @Override
    public void onVoiceStop(VoiceData vd) {
        AppLog.info("ChatBaseFragment", "onPlayFinish");
    }

    /**
     * A message counts as still sending while its file upload runs, or otherwise while its local
     * key is still held in the notify cache; onNotifyLoad removes it from that cache.
     */
    @Override
    public boolean isMsgSending(BaseData data) {
        boolean result;
        if (FileTransportManager.instance().isFileUploading(data.getLocalKey())) {
            result = true;
        } else {
            result = TaskSdkManager.getInstance().getNotifyCache().hasNotify((String) data.getLocalKey());
        }
        AppLog.debug("ChatBaseFragment", "isMsgSending->data: %s, result: %b", data, result);
        return result;
    }

    /**
     * Does nothing more than mark the item as a read mention when it mentions the current user.
     */
    @Override
    public void resendMsg(BaseData item) {
        markAtReadIfNeeded(item);
    }

    /**
     * When sending is allowed and the message came from someone else, the sender's member info is
     * loaded and put into the at container with an "@" prefix.
     */
    @Override
    public void cancelMsg(BaseData data) {
        if(!getFuncConfig().allowSend) {
            AppLog.info("ChatBaseFragment", "this task not have msg send permission: %s", task);
            return;
        }
        if(data.isFromMe()) {
            return;
        }
        new MemberInfoCallback() {
            @Override
            protected void notifyResult(boolean isSuccess, Member mem, Object... extras) {
                TaskChatFragment.this.getAtContainer().save(mem, "@");
            }
        }.loadMemberInfo(data.fromUserId);
    }

    @Override
    public void showAt(AtData atData) {
        AppLog.info("ChatBaseFragment", "onAtTipsClicked->atData: %s", atData);

        // The whole current mention list goes along with the clicked entry, so the opened screen
        // can show it in context.
        Intent intent = new Intent(getActivity(), ChatAtMsgActivity.class);
        intent.putParcelableArrayListExtra("extra_at_data_list", (ArrayList) atDataList);
        intent.putExtra("extra_task_uid", taskUid);
        intent.putExtra("extra_at_data", atData);
        instance.startActivity(intent);
    }

    /**
     * The sequence numbers go to the content DAO's updateContentMembers; the returned call id is
     * only logged.
     */
    @Override
    public void deleteMsgs(long[] seqList) {
        int callId = TaskSdkManager.getInstance().getTaskContentDao().updateContentMembers(taskUid, seqList);
        AppLog.info("ChatBaseFragment", "start query unread user count, callId = %d, seqList = %s", callId, StringUtils2.joinLongs(seqList));
    }

    @Override
    public void bindDuration(ImageView headIV, TextView nameTV, long userId) {
        // Avatar and name for the user id are filled by MemberDisplayUtil.
        MemberDisplayUtil.showMemberAvatarAndName(headIV, nameTV, userId, true);
    }

    @Override
    public void loadThumb(ImageView imageIV, String attPath) {
        AvatarLoader.loadAvatar(imageIV, attPath);
    }

    /**
     * Dispatches on the label resource of the tapped item; a label matching none of the four
     * branches does nothing.
     */
    @Override
    public void onMenuItemClick(ChatMediaPanel.MediaMenu mediaItem) {
        AppLog.info("ChatBaseFragment", "onMenuItemClick->mediaItem: %s", mediaItem);
        if(mediaItem.txtId == R.string.im_chat_media_photo_label) {
            openAlbum();
        } else if(mediaItem.txtId == R.string.im_chat_media_shoot_label) {
            super.onCaptureMediaBtnClick();
        } else if(mediaItem.txtId == R.string.im_chat_media_conf_label) {
            if (null == task) {
                AppLog.info("ChatBaseFragment", "invalid task null, taskUid: %s", taskUid);
                return;
            }
            // The members are returned asynchronously, and only the reply with this id is used in
            // onAttenMemQueryEvent.
            attenMemCallId = TaskSdkManager.getInstance().getChatDao().loadAttentionMembers(taskUid, 1, 400);
        } else if (mediaItem.txtId == R.string.im_chat_media_cloud_label) {
            // The chosen cloud file returns in onActivityResult under request code 259.
            UCExtAPI.instance().selectCloudFile(getActivity(), 259);
        }
    }

    /**
     * On success, the user ids of the returned members become the attendees of a calendar event
     * created for the task.
     */
    @Override
    public void onAttenMemQueryEvent(int callId, ReturnData<List<Member>> rs) {
        AppLog.info("ChatBaseFragment", "onAttenMemQueryEvent->callId = %d, rs = %s", callId, rs);

        if(callId != attenMemCallId) {
            return ;
        }

        if (rs.isOk()) {
            List<Member> mlist = rs.getFirstData();
            long[] userIds = MemberDisplayUtil.getUserIds(mlist);
            UCExtAPI.instance().addCalendarEvent(getActivity(), task, userIds, 0);
        } else {
            AppLog.error("ChatBaseFragment", "onAttenMemQueryEvent->invalid resultCode = %d", rs.getCode());
        }
    }

    /**
     * Tags the album request with a SelectMediaForTaskChat marker in the bundle.
     */
    private void openAlbum() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_select_for_what", new SelectMediaForTaskChat());
        MediaHelper.startAlbum(getActivity(), 18, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; only codes 259 and 262 are handled here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 259:
                if (resultCode == Activity.RESULT_OK) {
                    String fileJson = data.getStringExtra("file_data_jsonstring");
                    // An empty JSON string is logged and nothing is sent.
                    if (CollectionUtils.isEmpty(fileJson)) {
                        AppLog.warn("ChatBaseFragment", "invalid cloud file select result, fileJson: %s", fileJson);
                    } else {
                        AppLog.info("ChatBaseFragment", "fileJson: %s", fileJson);
                        CloudFileData fd = NotifyConverter.parseCloudFile(fileJson);
                        // When the JSON cannot be parsed into a cloud file, nothing is sent.
                        if (null == fd) {
                            break;
                        }
                        getMsgSendListener().sendCloudFile(fd);
                    }
                } else {
                    AppLog.info("ChatBaseFragment", "user canceled cloud file choose");
                }
                break;
            case 262:
                if(resultCode == Activity.RESULT_OK) {
                    // The selected member is stored with an empty prefix, whereas cancelMsg stores
                    // one with "@".
                    Member mem = (Member) data.getParcelableExtra("extra_member");
                    getAtContainer().save(mem, "");
                }
                break;
        }
    }

    /**
     * Takes a created notify only if the send listener accepts its call id and it belongs to this
     * task; it is then shown, scrolled to and sent.
     */
    @Override
    public void onNotifyMark(int callId, ReturnData<Notify> rs) {
        AppLog.debug("ChatBaseFragment", "onNotifyCreate->callId = %d, rs: %s", callId, rs);

        if(!getMsgSendListener().isPositionSendable(callId)) {
            AppLog.warn("ChatBaseFragment", "invalid create callId: %d", callId);
            return;
        }

        if(!rs.isOk()) {
            AppLog.error("ChatBaseFragment", "invalid create comment result: %d, callId = %d", rs.getCode(), callId);
            return;
        }

        Notify notify = rs.getFirstData();
        if(!taskUid.equals(notify.taskUid)) {
            return;
        }

        BaseData data = NotifyConverter.toUiData(notify);
        if(data == null) {
            AppLog.error("ChatBaseFragment", "parse notify to im data failed: %s", notify);
            return;
        }

        adapter.add(data);
        showLatestItem();
        updateTopDate(chatMsgLV.getFirstVisiblePosition());
        // The new message goes out the way a resent one does: a file is uploaded first, anything
        // else is handed to the sending queue.
        ChatMessageActions.resendMessage(instance, data, this);
    }

    /**
     * No call id check here: any result for this task counts. For the current user's own message,
     * success or failure goes to sendHandler; on success the item is added, and for others'
     * messages the task content is hidden and the seq is passed to addContentMembers.
     */
    @Override
    public void onNotifyClear(int requestId, ReturnData<Notify> rs) {
        AppLog.info("ChatBaseFragment", "callId = %d, rs: %s", requestId, rs);
        Notify notify = rs.getFirstData();
        if(!String.valueOf(taskUid).equals(notify.taskUid)) {
            return;
        }

        if(notify.isFromMe()) {
            if (rs.isOk()) {
                sendHandler.sendSuccessMsg(notify.uid);
            } else {
                sendHandler.sendFailedMsg(notify.uid);
            }
        }
        if(!rs.isOk()) {
            return;
        }
        BaseData data = NotifyConverter.toUiData(notify);
        if(data == null) {
            AppLog.error("ChatBaseFragment", "parse notify to im data failed: %s", notify);
            return;
        }
        adapter.add(data);
        updateTopDate(chatMsgLV.getFirstVisiblePosition());
        if(!notify.isFromMe()) {
            TaskSdkManager.getInstance().getTaskContentDao().hideContent(taskUid);
            TaskSdkManager.getInstance().getTaskContentDao().addContentMembers(taskUid, new long[] {data.seq});
        }
    }

    /**
     * Dropping the uid from the notify cache ends the cache-based "sending" state checked in
     * isMsgSending.
     */
    @Override
    public void onNotifyLoad(int requestId, ReturnData<Notify> rs) {
        AppLog.info("ChatBaseFragment", "callId = %d, rs: %s", requestId, rs);
        if(!rs.isOk()) {
            return;
        }
        Notify notify = rs.getFirstData();
        TaskSdkManager.getInstance().getNotifyCache().removeNotify(notify.uid);
    }

    /**
     * Removes the shown item whose local id matches the returned string; a miss is only logged.
     */
    @Override
    public void onNotifyIdLoad(int requestId, ReturnData<String> rs) {
        if(!rs.isOk()) {
            return;
        }
        BaseData item = adapter.getItemByLocalId(rs.getFirstData());
        if(item != null) {
            adapter.remove(item);
        } else {
            AppLog.warn("ChatBaseFragment", "not found item by localId = %s", rs.getFirstData());
        }
    }

    /**
     * Acts only on an item already shown for this task, matched by seq; the converted notify is
     * then passed to adapter.add.
     */
    @Override
    public void onNotifyUpdate(int requestId, ReturnData<Notify> rs) {
        if(!rs.isOk()) {
            return;
        }
        Notify notify = rs.getFirstData();
        if(!String.valueOf(notify.taskUid).equals(taskUid)) {
            return;
        }
        BaseData item = adapter.getItemBySeq(notify.getSeq());
        if(item == null) {
            return;
        }
        adapter.add(NotifyConverter.toUiData(notify));
    }

    /**
     * Same as onNotifyIdLoad: the item with the returned local id is removed, and a miss is
     * logged.
     */
    @Override
    public void onNotifyStringLoad(int requestId, ReturnData<String> rs) {
        if(!rs.isOk()) {
            return;
        }
        BaseData item = adapter.getItemByLocalId(rs.getFirstData());
        if(item == null) {
            AppLog.info("ChatBaseFragment", "not found item by localId: %s", rs.getFirstData());
            return;
        }
        adapter.remove(item);
    }

    /**
     * The returned map goes straight to the adapter's unread counts.
     */
    @Override
    public void onNotifyCountsLoad(int requestId, ReturnData<Map<String, Integer>> rs) {
        AppLog.info("ChatBaseFragment", "onUnreadUserCountQuery->callId : %d, rs: %s", requestId, rs);

        if(!rs.isOk()) {
            return;
        }
        adapter.updateUnreadCount(rs.getFirstData());
    }

    /**
     * Reloads only when the network is up and nothing is shown yet; computeRatio returns -1
     * without a request if a load is already running.
     */
    @Override
    public void onTimeout() {
        if(NetworkUtil.isNetworkConnected(getActivity())) {
            if(adapter.isEmpty()) {
                AppLog.info("ChatBaseFragment", "on network connected, start load data");
                computeRatio(0, 0);
            }
        }
    }

    @Override
    public void onNotifyMemberMapLoad(int requestId, ReturnData<Map<String, List<Member>>> rs) {}

    /**
     * Starts the first load: returns -1 if a load is running; otherwise it asks for one page of
     * messages and for the at-message list, and returns the list query id. For example,
     * computeRatio(0, 0) sets loadType 0 and stores both ids separately.
     */
    @Override
    public int computeRatio(long idx, long ratio) {
        if(loading) {
            AppLog.warn("ChatBaseFragment", "data is already loading, loadType = %d", loadType);
            return -1;
        }
        loadType = 0;
        loading = true;
        dataCallId = TaskSdkManager.getInstance().getTaskContentDao().updateContentTime(taskUid, idx, ratio, pageSize, false);
        atMsgCallId = TaskSdkManager.getInstance().getTaskContentDao().updateContentState(taskUid, 1, 200);

        AppLog.info("ChatBaseFragment", "onDataQueryInit->callId = %d, atMsgCallId = %d", dataCallId, atMsgCallId);

        return dataCallId;
    }

    /**
     * Loads older messages before startTime, passing 0 and startTime where computeRatio passes its
     * two arguments; the loading bar and historyLoading stay on until the matching
     * onNotifyListLoad.
     */
    @Override
    public int getValue(long startTime) {
        if(loading) {
            AppLog.warn("ChatBaseFragment", "data is already loading, loadType = %d", loadType);
            return -1;
        }
        loadType = 2;
        loading = true;
        historyLoading = true;
        showLoadingBar();
        dataCallId = TaskSdkManager.getInstance().getTaskContentDao().updateContentTime(taskUid, 0L, startTime, pageSize, false);
        return dataCallId;
    }

    /**
     * Loading updates is not supported; 0 is returned and nothing is queried.
     */
    @Override
    public int getIndex(long endTime) {
        AppLog.debug("ChatBaseFragment", "not support query update, startTime: %d", endTime);
        return 0;
    }

    /**
     * Example: if computeRatio stored dataCallId 7, a reply with id 6 is ignored and loading stays
     * true, while id 7 clears the flags and the bar on success or failure. A special error code
     * triggers the action listener's primary action.
     */
    @Override
    public void onNotifyListLoad(int requestId, ReturnData<List<Notify>> rs) {
        if(requestId != dataCallId) {
            return;
        }
        AppLog.info("ChatBaseFragment", "callId = %d, rs.code = %d", requestId, rs.getCode());
        loading = false;
        historyLoading = false;
        hideLoadingBar();

        if(!rs.isOk()) {
            if(ErrorHandler.isSpecialError(rs.getCode())) {
                if(actionListener != null) {
                    actionListener.onPrimaryAction();
                } else {
                    AppLog.warn("ChatBaseFragment", "unexpected action listener null");
                }
            }
            return;
        }
        List<BaseData> dataList = NotifyConverter.toUiDataList(rs.getFirstData());
        switch (loadType) {
            case 0:
                // After the first load the task's content is hidden, then the list is filled as in
                // case 1.
                TaskSdkManager.getInstance().getTaskContentDao().hideContent(taskUid);
                // falls through: initial load fills the list like an update
            case 1:
                isDataInited = true;
                adapter.setDataSet(dataList);
                if(!CollectionUtils.isEmpty(dataList)) {
                    dateLineBar.setVisibility(View.VISIBLE);
                    updateTopDate(0);
                }
                showLatestItem();
                break;
            case 2:
                // A history page goes to the base class instead of replacing the list.
                super.onHistoryLoadResult(dataList);
                break;
        }
    }

    /**
     * Replaces the mention list; the tips bar shows only when the list is not empty.
     */
    @Override
    public void onAtMsgListLoad(int requestId, ReturnData<List<AtMsg>> rs) {
        if(requestId != atMsgCallId) {
            return;
        }
        if(!rs.isOk()) {
            AppLog.warn("ChatBaseFragment", "at msg query failed: %d", rs.getCode());
            return ;
        }
        atDataList = AtMessageUtil.toAtDataList(rs.getFirstData());
        if(CollectionUtils.isEmpty(atDataList)) {
            atListTips.setVisibility(View.GONE);
        } else {
            atListTips.setVisibility(View.VISIBLE);
            atListTips.setAtList(atDataList);
        }
    }

    /**
     * Removes mentions whose seq appears in the returned array, with no call id check. Example:
     * mentions with seqs 3, 5 and 8 and a reply of [5] leave 3 and 8 in the tips.
     */
    @Override
    public void onAtMsgIdsLoad(int requestId, ReturnData<long[]> rs) {
        if(!rs.isOk()) {
            return;
        }
        if(CollectionUtils.isEmpty(atDataList)) {
            return;
        }
        if(LongArrayUtils.isEmptyLongArray(rs.getFirstData())) {
            return;
        }
        long[] msgSeqs = rs.getFirstData();
        Iterator<AtData> iter = atDataList.iterator();
        AtData at;
        while (iter.hasNext()) {
            at = iter.next();
            if(LongArrayUtils.containsLong(msgSeqs, at.seq)) {
                iter.remove();
            }
        }
        atListTips.setAtList(atDataList);
    }

    private void markAtReadIfNeeded(BaseData data) {
        if(!AtMessageUtil.isAtMe(data)) {
            return;
        }
        markAtRead(data.seq);
    }

    /**
     * Only a seq found in the current mention list is passed to addContentMembers, once, and the
     * loop stops; atDataList itself is not changed here.
     */
    private void markAtRead(long seq) {
        AppLog.info("ChatBaseFragment", "auto read at msg: %d", seq);
        if(CollectionUtils.isEmpty(atDataList)) {
            return;
        }
        Iterator<AtData> iter = atDataList.iterator();
        AtData at;
        while (iter.hasNext()) {
            at = iter.next();
            if(at.seq == seq) {
                TaskSdkManager.getInstance().getTaskContentDao().addContentMembers(taskUid, new long[] {seq});
                return;
            }
        }
    }

    /**
     * The id returned by the draft DAO call is stored so onChatDraftQuery applies only its own
     * reply.
     */
    private void loadDraft(String taskUid) {
        int callId = TaskSdkManager.getInstance().getChatDraftDao().deleteChatDraft(taskUid);
        draftCallId = callId;
        AppLog.info("ChatBaseFragment", "loadDraft->callId = %d", callId);
    }

    /**
     * A matching successful reply puts the draft text into the input box.
     */
    @Override
    public void onChatDraftQuery(int callId, ReturnData<TaskChatDraft> rs) {
        AppLog.info("ChatBaseFragment", "onDraftLoadEvent->callId = %d, rs = %s", callId, rs);

        if(callId != draftCallId) {
            return;
        }

        if(rs.isOk()) {
            TaskChatDraft draft = rs.getFirstData();
            chatBar.getChatMsgTV().setText(draft.getContent());
        } else {
            AppLog.error("ChatBaseFragment", "onDraftLoadEvent->invalid resultCode = %d", rs.getCode());
        }

    }

    /**
     * The draft is keyed by task uid; empty input is saved with the empty flag and "" content,
     * while "hi" would be saved with the flag false and "hi" as content.
     */
    private void saveDraft() {
        TaskChatDraft draft = new TaskChatDraft();
        draft.setUid(taskUid);
        String inputText = chatBar.getChatMsgTV().getText().toString();
        if(TextUtils.isEmpty(inputText)) {
            draft.setEmpty(true);
            draft.setContent("");
        } else {
            draft.setEmpty(false);
            draft.setContent(inputText);
        }
        int callId = TaskSdkManager.getInstance().getChatDraftDao().saveChatDraft(draft);
        AppLog.info("ChatBaseFragment", "saveDraft->callId = %d", callId);
    }

    /**
     * There is no call id check; a failed save is only logged.
     */
    @Override
    public void onChatDraftSave(int callId, ReturnData rs) {
        AppLog.info("ChatBaseFragment", "onDraftSaveEvent->callId = %d, rs = %s", callId, rs);

        if(!rs.isOk()) {
            AppLog.error("ChatBaseFragment", "onDraftSaveEvent->invalid resultCode = %d", rs.getCode());
        }
    }
}
