/*
 * History view that opens a task chat at messages mentioning the user and lets the user step
 * through the remaining mentions. initData reads the mention list, the task uid and an optional
 * starting mention from the intent. consumeAtData then starts a query at that mention through
 * computeRatio. computeRatio, getValue and getIndex share one isDataLoading guard, so only one
 * query runs at a time. Each of them records loadType, and onNotifyListLoad uses it to replace,
 * prepend or append the converted rows before clearing the guard. Mentions leave atDataList when
 * tapped, when matched by resendMsg, or when listed by onAtMsgIdsLoad.
 */
package com.sellelor.tasksdk.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.data.HybirdTextData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.ui.ChatHistoryActivity;
import com.sellelor.library.im.widget.ChatRightTips;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.NotifyCallbacks;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.ui.task.FileReceiveActivity;
import com.sellelor.tasksdk.util.AtMessageUtil;
import com.sellelor.tasksdk.util.AvatarLoader;
import com.sellelor.tasksdk.util.MemberDisplayUtil;
import com.sellelor.tasksdk.util.NotifyConverter;

import java.util.Iterator;
import java.util.List;

public class ChatAtMsgActivity extends ChatHistoryActivity implements NotifyCallbacks.AtMsgCallback, NotifyCallbacks.NotifyListCallback {

    private RelativeLayout topBar;
    private ChatRightTips atTipsView;
    /**
     * Y of the last ACTION_DOWN on the message list, compared with touchUpY to tell a tap from a
     * scroll.
     */
    private float touchDownY;
    private float touchUpY;
    private String taskUid;
    /**
     * Rows requested per query; set to 10 in initData.
     */
    private int pageSize;
    /**
     * Tells which query the next onNotifyListLoad result belongs to: 0 from computeRatio, 2 from
     * getValue, 3 from getIndex.
     */
    private int loadType;
    /**
     * Mentions still waiting to be shown. The tips view, consumeAtData, removeAtMsg and
     * onAtMsgIdsLoad all read or change it.
     */
    private List<AtData> atDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerListener();
    }

    @Override
    protected void findViews() {
        super.findViews();
        atTipsView = (ChatRightTips) findViewById(R.id.chat_at_message_tips);
        atTipsView.setVisibility(View.VISIBLE);
        topBar = (RelativeLayout) findViewById(R.id.common_top_bar);
        topBar.setVisibility(View.GONE);
        atTipsView.setUserShowListener(this);
        atTipsView.setClickTipsListener(new ChatRightTips.ClickTipsListener() {
            @Override
            public void clickTips(AtData atData) {
                AppLog.info("ChatHistoryActivity", "clicked atmsg tips: %s", atData);
                consumeAtData(atData);
            }
        });
        // A tap anywhere on the message list leaves the screen. If the finger moved less than 20
        // pixels vertically between down and up, onBackPressed runs and the event is consumed. For
        // example, down at y 300 and up at 312 gives 12, so the screen closes; up at 360 gives 60,
        // so the list scrolls as usual.
        msgListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        // Returning false lets the list handle the event itself, so scrolling
                        // still works.
                        return false;
                    case MotionEvent.ACTION_UP:
                        touchUpY = event.getY();
                        if (Math.abs(touchUpY - touchDownY) < 20) {
                            onBackPressed();
                            return true;
                        } else {
                            return false;
                        }
                    default:
                        return false;
                }
            }
        });
        // 根据用户配置决定是否开启云库
        User user = UserSession.getInstance().getUser();
        // Without a logged-in user the cloud option stays off.
        boolean opened = false;
        if (user != null) {
            opened = user.hasYunkuPermission();
        }
        adapter.getUiConfig().setHasCloudPermission(opened);
    }

    private void registerListener() {
        TaskSdkManager.getInstance().addCallbackListener(ChatAtMsgActivity.this);
    }

    private void unregisterListener() {
        TaskSdkManager.getInstance().removeCallbackListener(ChatAtMsgActivity.this);
    }


    @Override
    protected void initData() {
        pageSize = 10;
        Intent intent = getIntent();
        atDataList = intent.getParcelableArrayListExtra("extra_at_data_list");
        taskUid = intent.getStringExtra("extra_task_uid");
        AtData atData = (AtData) intent.getSerializableExtra("extra_at_data");
        // With no mentions the tips view is hidden and no query is started.
        if (CollectionUtils.isEmpty(atDataList)) {
            atTipsView.setVisibility(View.GONE);
            return;
        }
        // When no starting mention is given, the first one is taken out of the list and shown.
        if (atData == null) {
            atData = atDataList.remove(0);
        }
        atTipsView.setAtList(atDataList);
        consumeAtData(atData);
    }

    /**
     * 消耗一条@，清理附加的@消息数据
     */
    private void consumeAtData(AtData atData) {
        // Starts at seq - 1 with end 0, the same open-ended form the bottom query uses. For
        // example, a mention at seq 120 queries from 119. If a load is already running, this
        // returns -1 and the mention is kept so it can be tapped again.
        if (computeRatio(atData.seq - 1, 0) == -1) {
            return;
        }
        // The list and the tips view change only after the query has started, so a rejected tap
        // leaves both as they were.
        atDataList.remove(atData);
        // An empty list hides the tips view instead of showing it with no entries.
        if (CollectionUtils.isEmpty(atDataList)) {
            atTipsView.setVisibility(View.GONE);
        } else {
            atTipsView.setAtList(atDataList);
        }
        // The mention record is deleted once the query has started.
        TaskSdkManager.getInstance().getTaskContentDao().addContentMembers(taskUid, new long[]{atData.seq});
    }

    @Override
    public void showAt(AtData atData) {

    }

    @Override
    public void bindDuration(ImageView avatarView, TextView infoView, long seq) {
        MemberDisplayUtil.showMemberAvatarAndName(avatarView, infoView, seq, true);
    }

    @Override
    public void onContentClick(View view, int pos) {
        AppLog.info("ChatHistoryActivity", "onMsgClick->position: %d", pos);
        // Dispatches on the row's data type. Only the first match runs, and the mixed text type is
        // checked after the media types.
        BaseData data = adapter.getItem(pos);
        if (data instanceof VoiceData) {
            final VoiceData voiceData = (VoiceData) data;
            // While a voice message is playing, this one goes to playOrPauseMessage; otherwise the
            // player is given the data and started.
            if (voicePlayer.isPlaying()) {
                voicePlayer.playOrPauseMessage(voiceData);
            } else {
                voicePlayer.setData(instance, adapter, voiceData);
                voicePlayer.start();
            }
        } else if (data instanceof ImageData) {
            ChatMessageActions.viewImage(instance, data, 0, false, adapter);
        } else if (data instanceof VideoData) {
            ChatMessageActions.playVideo(instance, (VideoData) data);
        } else if (data instanceof FileData) {
            Intent intent = new Intent(instance, FileReceiveActivity.class);
            intent.putExtra("extra_attach", NotifyConverter.toAttach((FileData) data));
            instance.startActivity(intent);
        } else if (data instanceof CloudFileData) {
            UCExtAPI.instance().previewCloudFile(instance, ((CloudFileData) data).fileUrl);
        } else if (data instanceof HybirdTextData && (view instanceof ImageView)) {
            Object indexObj = view.getTag(R.id.common_item_pos_index_tag);
            int subIndex = 0;
            if (indexObj instanceof Integer) {
                subIndex = (Integer) indexObj;
            }
            ChatMessageActions.viewImage(instance, data, subIndex, false, adapter);
        } else {
            AppLog.warn("ChatHistoryActivity", "unknown data: %s", data);
        }
    }

    @Override
    public boolean isMsgSending(BaseData data) {
        return false;
    }

    @Override
    public void resendMsg(BaseData data) {
        // Only data that AtMessageUtil reports as mentioning the user goes on to removeAtMsg; all
        // other data is ignored.
        if (!AtMessageUtil.isAtMe(data)) {
            return;
        }
        removeAtMsg(data.seq);
    }

    private void removeAtMsg(long seq) {
        if (CollectionUtils.isEmpty(atDataList)) {
            return;
        }
        // The loop stops right after the removal, because continuing a for-each over a list
        // changed inside it throws ConcurrentModificationException.
        for (AtData atData : atDataList) {
            if (atData.seq == seq) {
                atDataList.remove(atData);
                TaskSdkManager.getInstance().getTaskContentDao().addContentMembers(taskUid, new long[]{seq});
                break;
            }
        }
    }

    @Override
    public void loadThumb(ImageView avatarView, String thumbUrl) {
        AvatarLoader.loadAvatar(avatarView, thumbUrl);
    }

    @Override
    public void cancelMsg(BaseData data) {

    }

    @Override
    public void onVoicePlay(VoiceData voiceData) {

    }

    @Override
    public void onVoiceStop(VoiceData voiceData) {

    }

    @Override
    public void onAtMsgIdsLoad(int callId, ReturnData<long[]> rs) {
        // Drops each pending mention whose seq is in the loaded id array, then refreshes the tips
        // view. A failed result, no pending mentions or an empty array leaves everything
        // unchanged.
        if (!rs.isOk()) {
            return;
        }
        if (CollectionUtils.isEmpty(atDataList)) {
            return;
        }
        if (LongArrayUtils.isEmptyLongArray(rs.getFirstData())) {
            return;
        }
        long[] ids = rs.getFirstData();
        // An explicit iterator allows entries to be removed during the walk.
        Iterator<AtData> iterator = atDataList.iterator();
        while (iterator.hasNext()) {
            if (LongArrayUtils.containsLong(ids, iterator.next().seq)) {
                iterator.remove();
            }
        }
        atTipsView.setAtList(atDataList);
    }

    @Override
    public void onAtMsgListLoad(int callId, ReturnData<List<AtMsg>> rs) {

    }

    @Override
    public void onContentLongClick(View view, int pos) {

    }

    @Override
    public void onAvatarClick(View view, int pos) {

    }

    @Override
    public void onAvatarLongClick(View view, int pos) {

    }

    @Override
    public void onResendClick(View view, int pos) {

    }

    @Override
    public void onCancelClick(View view, int pos) {

    }

    @Override
    public void onUnreadClick(View view, int pos) {

    }

    @Override
    public void deleteMsgs(long[] seqs) {

    }

    /**
     * Starts the query used to jump to a mention; its rows replace the list (loadType 0). Returns
     * the DAO call id, or -1 while another query runs, which consumeAtData treats as not started.
     */
    @Override
    public int computeRatio(long beginSeq, long endSeq) {
        if (isDataLoading) {
            AppLog.warn("ChatHistoryActivity", "data is already loading, loadType = %d", loadType);
            return -1;
        }
        loadType = 0;
        isDataLoading = true;
        int callId = TaskSdkManager.getInstance().getTaskContentDao().updateContentTime(taskUid, beginSeq, endSeq, pageSize, true);
        AppLog.info("ChatHistoryActivity", "onDataQueryInit->callId = %d", callId);
        return callId;
    }

    /**
     * Loads rows with begin 0 and end seq, passes false as the last flag and shows the head
     * loading bar. onNotifyListLoad inserts the result above the current rows. Returns -1 while
     * another query runs.
     */
    @Override
    public int getValue(long seq) {
        if (isDataLoading) {
            AppLog.warn("ChatHistoryActivity", "data is already loading, loadType = %d", loadType);
            return -1;
        }
        loadType = 2;
        isDataLoading = true;
        showHeadLoadingBar();
        return TaskSdkManager.getInstance().getTaskContentDao().updateContentTime(taskUid, 0, seq, pageSize, false);
    }

    /**
     * Loads rows from seq with end 0, passes true as the last flag and shows the bottom loading
     * bar. onNotifyListLoad appends the result. Returns -1 while another query runs.
     */
    @Override
    public int getIndex(long seq) {
        if (isDataLoading) {
            AppLog.warn("ChatHistoryActivity", "data is already loading, loadType = %d", loadType);
            return -1;
        }
        loadType = 3;
        isDataLoading = true;
        showBottomLoadingBar();
        return TaskSdkManager.getInstance().getTaskContentDao().updateContentTime(taskUid, seq, 0, pageSize, true);
    }

    @Override
    public void onNotifyListLoad(int callId, ReturnData<List<Notify>> rs) {
        AppLog.info("ChatHistoryActivity", "callId = %d, rs.code = %d", callId, rs.getCode());
        // The guard and both loading bars are reset before the result is checked, so a failed
        // query still lets the next one start.
        isDataLoading = false;
        hideHeadLoadingBar();
        hideBottomLoadingBar();

        if (!rs.isOk()) {
            return;
        }

        List<Notify> dtoList = rs.getFirstData();
        List<BaseData> dataList = NotifyConverter.toUiDataList(dtoList);
        // The result is routed by loadType, not by callId. Types 0 and 1 share the replace path.
        switch (loadType) {
            case 0:
            case 1:
                adapter.setDataSet(dataList);
                if (!CollectionUtils.isEmpty(dataList)) {
                    dateLineBar.setVisibility(View.VISIBLE);
                    updateTopDate(0);
                    // After the replace, the first row is placed just below the header views, but
                    // only when getOffsetY returns a positive offset.
                    int headViewCount = msgListView.getHeaderViewsCount();
                    BaseData firstVisData = dataList.get(0);
                    int offset = getOffsetY(msgListView.getFirstVisiblePosition(), firstVisData, null);
                    if (offset > 0) {
                        msgListView.setSelectionFromTop(headViewCount, offset);
                    }
                } else {
                    ToastUtils.showToast(instance, getString(R.string.common_load_empty_msg));
                }
                break;
            case 2: {
                // An empty page shows a no-more-messages toast and leaves the list as it is.
                if (CollectionUtils.isEmpty(dataList)) {
                    ToastUtils.showToast(instance, getString(R.string.chat_no_more_msg));
                    return;
                }
                BaseData firstVisData = adapter.getFirstItem();
                int dataCount = dataList != null ? dataList.size() : 0;
                BaseData currFirstVisData = dataCount > 0 ? dataList.get(0) : null;
                int headViewCount = msgListView.getHeaderViewsCount();
                // The offset is measured before the insert, while the old first row is still at
                // the top.
                int offset = getOffsetY(msgListView.getFirstVisiblePosition(), firstVisData, currFirstVisData);
                adapter.insert(dataList, 0);
                if (offset > 0) {
                    // Inserting rows at the top would push the visible rows down, so the selection
                    // skips the new rows to keep the old first row in view. For example, 1 header
                    // view and 10 new rows select position 11 at the measured offset.
                    msgListView.setSelectionFromTop(headViewCount + dataCount, offset);
                }
                break;
            }
            case 3:
                // The rows are appended even when the list is empty, and a toast then reports that
                // nothing was loaded.
                adapter.addAll(dataList);
                if (!CollectionUtils.isEmpty(dataList)) {
                    dateLineBar.setVisibility(View.VISIBLE);
                    updateTopDate(0);
                } else {
                    ToastUtils.showToast(instance, getString(R.string.common_load_empty_msg));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the adapter and voice player are cleared and set to null;
        // super.onDestroy runs last.
        unregisterListener();
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (voicePlayer != null) {
            voicePlayer.clear();
            voicePlayer = null;
        }
        super.onDestroy();
    }
}
