/*
 * Shows the audio recordings of one call record and plays them back. The call record arrives in
 * the launching intent, its recordings are fetched asynchronously through CallManager, and they
 * fill a swipe list. Tapping a row makes its view holder the display holder and its adapter index
 * the playingPosition. The play, save and forward buttons all act on that pair, and playback runs
 * through a bound MediaService. Service callbacks and seek bar drags write back into the display
 * holder's progress bar and time label. Earphone or speaker output is kept in the static
 * Constants.EARPHONE_SWITCH, which is applied to the service when it connects.
 */
package com.sellelor.uc.activity.call;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritedex.android.api.IResponseListener;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenuItem;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.media.MediaService;
import com.sellelor.uc.base.util.CallTask;
import com.sellelor.uc.base.util.DeleteSwipeMenuCreator;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.CallSoundItem;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallUtil;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.thrift.CloudFileContent;

import java.util.List;

/**
 * The activity is its own service connection and its own click, response, swipe-menu, adapter-item
 * and media listener, so `this` is passed wherever a callback is registered.
 */
public class CallSoundRecordsActivity extends BaseActivity implements ServiceConnection, View.OnClickListener,
    AdapterView.OnItemClickListener, IResponseListener, SwipeMenuListView.OnMenuItemClickListener,
    CallSoundRecordAdapter.CallSoundItemListener, MediaService.MediaListener
{
    private static final String TAG = "CallSoundRecordsActivity";

    private Context context;

    private ImageView backButton;

    private TextView titleView;

    private ImageView optionButton;

    private PullToRefreshListView recordListView;

    private SwipeMenuListView listView;

    /**
     * Read from the "extra_data" intent extra; its recordType and callUUID drive the fetch, and
     * its userName prefixes saved file names.
     */
    private CallRecord extraRecord;

    private CallSoundRecordAdapter adapter;

    private MediaService mediaService;

    /**
     * View holder of the currently selected row, or null when no row is selected; startPlayback,
     * pausePlayback and stopPlayback dereference it without checking.
     */
    private CallSoundRecordAdapter.SoundItemHolder displayHolder;

    /**
     * Adapter index of the selected row, with -1 meaning no selection; it is set together with
     * displayHolder in onItemClick.
     */
    private int playingPosition = -1;

    /**
     * Whether the service was last told to start or play, used by the play button to choose
     * between pause and start.
     */
    private boolean playing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreate->");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_sound_records);
        context = this;
        initViews();
        bindMediaService();
        initData();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        optionButton = (ImageView) findViewById(R.id.common_option_btn);
        // The icon mirrors the current shared output flag, so the toggle shows the mode last
        // chosen in this process.
        int imgRes =
            Constants.EARPHONE_SWITCH ? R.drawable.call_sound_earphone_icon : R.drawable.call_sound_speaker_icon;
        optionButton.setImageResource(imgRes);
        optionButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.phone_call_sound_records_title);
        recordListView = (PullToRefreshListView) findViewById(R.id.call_sound_record_listview);
        // The pull-to-refresh wrapper hosts the real list; the cast requires the layout to use a
        // SwipeMenuListView as its refreshable view.
        listView = (SwipeMenuListView) recordListView.getRefreshableView();
        listView.setMenuCreator(new DeleteSwipeMenuCreator(context));
        listView.setOnMenuItemClickListener(this);
        listView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
        optionButton.setOnClickListener(this);
    }

    private void initData() {
        extraRecord = (CallRecord) getIntent().getSerializableExtra("extra_data");
        // Without a call record nothing can be fetched, so the activity finishes before an adapter
        // is created.
        if (extraRecord == null) {
            LogUtil.e(TAG, "initData->invalid param of extraRecord null");
            finish();
            return;
        }
        adapter = new CallSoundRecordAdapter(context, this);
        listView.setAdapter(adapter);
        // The fetched list comes back through onResponseResult.
        CallManager.getInstance().fetchAudioRecord(context, extraRecord.recordType,
            extraRecord.callUUID, this);
    }

    @Override
    protected void onStart() {
        LogUtil.debug(TAG, "onStart->");
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Audio is paused when the screen leaves the foreground; both fields are checked because
        // pausePlayback dereferences them.
        if (displayHolder != null && mediaService != null) {
            pausePlayback();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtil.debug(TAG, "onStop->");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "onDestroy->");
        if (adapter != null) {
            adapter.clearItems();
            adapter = null;
        }
        // The service is unbound before mediaService is cleared; the following nulling drops
        // references to views and data.
        unbindMediaService();
        displayHolder = null;
        mediaService = null;
        extraRecord = null;
        recordListView = null;
        listView = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_option_btn) {
            // Flips the current output mode each time the option button is pressed.
            switchOutputDevice(!Constants.EARPHONE_SWITCH);
        } else {
            if (id == R.id.call_sound_item_saveynnku_btn) {
                if (displayHolder == null) {
                    LogUtil.d(TAG, "onSaveYunpanClick->invalid displayHolder = null");
                    return;
                }
                // The save action targets the selected row; for user name U and title text T the
                // saved name is U_T.amr.
                CallSoundItem item = adapter.getItemAt(playingPosition);
                if (item != null) {
                    String fileName = extraRecord.userName + "_"
                        + displayHolder.titleText.getText() + ".amr";
                    CloudFileManager.getInstance().saveFileByLink(context, item.uri, fileName);
                } else {
                    LogUtil.d(TAG, "onClick->not found item by pos = %d", playingPosition);
                }
            } else if (id == R.id.call_sound_item_forward_btn) {
                // Forwarding converts the selected recording into cloud file content and hands it
                // to the forward flow; if no item is found at playingPosition, it only logs.
                CallSoundItem item = adapter.getItemAt(playingPosition);
                if (item != null) {
                    CloudFileContent fileContent = CallUtil.toCloudFileContent(item);
                    ForwardMsgHelper.startForward(context, fileContent);
                } else {
                    LogUtil.d(TAG, "onClick->not found item by pos = %d", playingPosition);
                }
            } else if (id == R.id.call_sound_item_del_btn) {
            } else if (id == R.id.call_sound_item_play_btn) {
                // The same button toggles between pause and start based on the playing flag.
                if (playing) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // hack id as position in the adapter's list
        int position = (int) id;
        // Here the item is used only in the log messages below.
        CallSoundItem item = adapter.getItemAt(position);
        View rootView = view.findViewById(R.id.call_sound_item_root);
        if (rootView == null) {
            LogUtil.d(TAG, "onItemClick->not found itemRootView in position:%d, item: %s", position, item);
            return;
        }
        // The adapter stores each row's holder as the tag of its root view; rows without one are
        // ignored.
        CallSoundRecordAdapter.SoundItemHolder holder = (CallSoundRecordAdapter.SoundItemHolder) rootView.getTag();
        if (holder == null) {
            LogUtil.d(TAG, "onItemClick->not found holder in position:%d, item: %s", position, item);
            return;
        }
        // Any previous selection is cleared and its playback stopped before switching, so at most
        // one row shows the play controls.
        if (displayHolder != null) {
            displayHolder.updatePlayState(false);
            resetPlaybackState();
        }
        // Tapping the selected row again deselects it. For example, with playingPosition 2,
        // tapping row 2 gives -1, while tapping row 3 gives 3 and shows that row's controls.
        if (position == playingPosition) {
            playingPosition = -1;
            displayHolder = null;
            LogUtil.debug(TAG, "onItemClick->reset displayItem null");
        } else {
            playingPosition = position;
            displayHolder = holder;
            holder.updatePlayState(true);
            LogUtil.debug(TAG, "onItemClick->update display pos = %d, item = %s", playingPosition, item);
        }
    }

    @Override
    public void onResponseResult(boolean isSuccess, int errorCode, String requestId, Object result) {
        LogUtil.debug(TAG, "onResponseResult->result = %b", isSuccess);
        // On failure the current list stays as it is.
        if (!isSuccess) {
            LogUtil.d(TAG, "onResponseResult->code = %d, msg = %s", errorCode, requestId);
            return;
        }
        List<CallSoundItem> items = CallUtil.toRecordItems((List) result);
        if (items != null) {
            // The callback may run off the UI thread, so the adapter update is posted; adapter is
            // re-checked because onDestroy may have nulled it before the task runs.
            runOnUiThread(new CallTask<List<CallSoundItem>>(new List[]{items}) {
                @Override
                public void process(List<CallSoundItem>... params) {
                    List<CallSoundItem> soundItems = params[0];
                    if (adapter != null) {
                        adapter.replaceItems(soundItems);
                    }
                }
            });
        } else {
            LogUtil.debug(TAG, "onResponseResult->sound records empty");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder exposes the service instance, which is then initialised with this activity as
        // its listener and the current earphone mode.
        mediaService = ((MediaService.MediaServiceBinder) service).getService();
        mediaService.init(this, true, Constants.EARPHONE_SWITCH);
        LogUtil.debug(TAG, "onServiceConnected->name = %s", name);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtil.debug(TAG, "onServiceDisconnected, name = %s", name);
        // After a disconnect, the null checks in the media callbacks turn them into log-only
        // calls.
        mediaService = null;
    }

    private void bindMediaService() {
        Intent service = new Intent(context, MediaService.class);
        // If binding fails, the service is started explicitly (as a foreground service on Android
        // O and later) and binding is tried once more; the second result is not checked.
        if (!bindService(service, this, Context.BIND_AUTO_CREATE)) {
            LogUtil.d(TAG, "doBindService-> bind media service failure");
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(service);
                } else {
                    startService(service);
                }
            } catch (Exception e) {
                LogUtil.debug(TAG, "startService -> failed, exception :", e);
            }
            bindService(service, this, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindMediaService() {
        unbindService(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogUtil.debug(TAG, "onPorgressChanged-> progress = %d, fromUser = %b", progress, fromUser);
        // Progress set by code, as onPlayProgressUpdate does, arrives with fromUser false and is
        // ignored, so only user drags seek.
        if (!fromUser) {
            return;
        }
        if (mediaService == null) {
            LogUtil.d(TAG, "onProgressChanged-> invalid mService null");
            return;
        }
        // After a user seek the label is updated and playback resumes from the new point;
        // startPlayback needs a non-null displayHolder.
        mediaService.seekTo(progress);
        updatePlayTime(progress);
        startPlayback();
    }

    @Override
    public void onPlayStart() {
        LogUtil.debug(TAG, "onPlayStart");
    }

    @Override
    public void onPlayComplete() {
        if (mediaService == null) {
            LogUtil.d(TAG, "onPlayComplete-> invalid mService null");
            return;
        }
        // Completion pauses rather than stops; if the service still reports prepared, the next
        // start sees progress at max and rewinds to 0.
        if (displayHolder != null) {
            pausePlayback();
        } else {
            LogUtil.d(TAG, "onPlayComplete-> invalid displayHolder null");
        }
    }

    @Override
    public void onPlayStopped() {
        if (mediaService == null) {
            LogUtil.d(TAG, "onPlayComplete-> invalid mService null");
            return;
        }
        if (displayHolder != null) {
            // An external stop fully stops the service and resets the play button icon.
            stopPlayback();
        } else {
            LogUtil.d(TAG, "onPlayComplete-> invalid displayHolder null");
        }
    }

    @Override
    public void onPlayProgressUpdate(int position) {
        if (displayHolder != null) {
            // The value is clamped into the bar's range: with a max of 5000, 5200 becomes 5000 and
            // -3 becomes 0.
            if (position < 0) {
                LogUtil.d(TAG, "onPlayProgressUpdate->invalid position: %d", position);
                position = 0;
            } else if (position > displayHolder.progressBar.getMax()) {
                LogUtil.d(TAG, "onPlayProgressUpdate->invalid max = %d", displayHolder.progressBar.getMax());
                position = displayHolder.progressBar.getMax();
            }
            LogUtil.debug(TAG, "onPlayProgressUpdate-> position = %d", position);
            displayHolder.progressBar.setProgress(position);
            updatePlayTime(position);
        } else {
            LogUtil.d(TAG, "onPlayProgressUpdate->invalid displayHolder null, pos = %d", playingPosition);
        }
    }

    /**
     * Stops the service and clears the playing flag without touching any row's icons; callers
     * update the holder themselves.
     */
    private void resetPlaybackState() {
        if (mediaService == null) {
            LogUtil.d(TAG, "onProgressChanged-> invalid mService null");
            return;
        }
        mediaService.stop(true);
        playing = false;
    }

    /**
     * If the service is prepared, it resumes the loaded audio. Otherwise it starts the selected
     * item's URI from the beginning. The button is disabled for the duration of the call.
     */
    private void startPlayback() {
        displayHolder.playButton.setEnabled(false);
        if (mediaService.isPrepared()) {
            // A finished track, for example progress 5000 of max 5000, is rewound to 0 before
            // starting again.
            if (displayHolder.progressBar.getProgress() >= displayHolder.progressBar.getMax()) {
                mediaService.seekTo(0);
                displayHolder.progressBar.setProgress(0);
            }
            displayHolder.playButton.setImageResource(R.drawable.common_pause_icon);
            mediaService.start();
            playing = true;
        } else {
            // If no item resolves at playingPosition, nothing plays and the flag stays false.
            CallSoundItem item = adapter.getItemAt(playingPosition);
            if (item != null) {
                mediaService.play(Uri.parse(item.uri));
                displayHolder.playButton.setImageResource(R.drawable.common_pause_icon);
                playing = true;
            } else {
                LogUtil.d(TAG, "startPlay->no sound record item found at pos = %d", playingPosition);
            }
        }
        displayHolder.playButton.setEnabled(true);
    }

    private void pausePlayback() {
        displayHolder.playButton.setEnabled(false);
        displayHolder.playButton.setImageResource(R.drawable.common_play_icon);
        // Pausing keeps the service's current position, so a later startPlayback resumes from
        // there.
        mediaService.pause();
        playing = false;
        displayHolder.playButton.setEnabled(true);
    }

    private void stopPlayback() {
        displayHolder.playButton.setEnabled(false);
        displayHolder.playButton.setImageResource(R.drawable.common_play_icon);
        // Unlike a pause, this stops the service, so the next start takes the play-by-URI path
        // unless the service still reports prepared.
        mediaService.stop(true);
        playing = false;
        displayHolder.playButton.setEnabled(true);
    }

    private void updatePlayTime(int position) {
        if (displayHolder != null) {
            // Integer division by 1000 is applied before formatting; for example 65400 becomes 65.
            displayHolder.playTimeText.setText(TimeUtil.formatTime(position / 1000));
        } else {
            LogUtil.d(TAG, "updatePlayTime->progress = %d", position);
        }
    }

    private void switchOutputDevice(boolean earphoneMode) {
        // The static flag is shared, so the next service connection and the next open of this
        // screen both use the new mode; a connected service is switched at once.
        Constants.EARPHONE_SWITCH = earphoneMode;
        if (mediaService != null) {
            mediaService.setEarphoneMode(earphoneMode);
        }
        if (earphoneMode) {
            optionButton.setImageResource(R.drawable.call_sound_earphone_icon);
            DialogHelper.showToast(context.getString(R.string.chat_voice_switch_earphone_msg), false);
        } else {
            optionButton.setImageResource(R.drawable.call_sound_speaker_icon);
            DialogHelper.showToast(context.getString(R.string.chat_voice_switch_speaker_msg), false);
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenuItem swipeMenuItem, int index) {
        return false;
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
