/*
 * Plays one chat video taken from the serialized Message in the "extra_message" intent extra. A
 * local path or a cached file plays at once. Otherwise the file is downloaded through
 * FileTransportManager, with a size prompt when not on Wi-Fi, and the download callback drives
 * downHandler, which shows a progress dialog and calls startPlay when the download ends.
 * mediaPlayer and mediaPath are the shared state: startPlay loads mediaPath into the player, a 100
 * ms Timer copies the position into controlView, and seeks from controlView come back through
 * onProgressManualChanged. The lifecycle methods pause, stop and release the player and manage
 * audio focus.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.common.baselib.util.BaseDeviceUtils;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.view.ControlView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener, ControlView.OnSeekBarChangeListener {

    private static final String TAG = "VideoPlayActivity";

    private Context context;
    private Dialog progressDialog;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private ImageView playControlBtn;
    private TextView saveBtn;
    private ControlView controlView;
    private View previewMask;

    /**
     * Path that startPlay loads. It is set from the message, the local cache or the finished
     * download, and saveVideo also uses it.
     */
    private String mediaPath;
    /**
     * Id of the running download, or 0 when none. confirmCancelDownload uses it to cancel the task
     * and to decide whether to show the progress dialog again.
     */
    private long downloadTaskId = 0;
    /**
     * Non-null only while position updates are scheduled. startProgressTimer and stopProgressTimer
     * keep at most one timer alive.
     */
    private Timer progressTimer;

    /**
     * Turns the download callback's messages into UI on the handler's thread: a cancellable
     * progress dialog at start, its text updated with the percentage, then playback on success, or
     * an error dialog that closes the activity on failure.
     */
    JobHandler downHandler = new JobHandler() {
        private TextView progressText;
        private String waitingText;

        @Override
        protected void start(Object obj) {
            LogUtil.debug(TAG, "downHandler->start->object = %s", obj);

            waitingText = context.getString(R.string.common_waiting_msg);
            // Cancelling the progress dialog does not stop the download directly; it asks for
            // confirmation first.
            progressDialog = DialogHelper.showProgressMessage(waitingText,
                    context, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            confirmCancelDownload();
                        }
                    });
            // May be null. progress checks it before writing.
            progressText = (TextView) progressDialog.findViewById(R.id.common_progress_msg);

            super.start(obj);
        }

        @Override
        protected void succeed(Object obj) {
            LogUtil.debug(TAG, "downHandler->succeed->object = %s", obj);

            dismissProgressDialog();
            startPlay();

            super.succeed(obj);
        }

        @Override
        protected void failed(Object obj) {
            LogUtil.debug(TAG, "downHandler->failed->object = %s", obj);

            // obj carries the error code reported by the download callback.
            int errMsg = (Integer) obj;

            // 170: no network connection
            if (errMsg != 170) {
                dismissProgressDialog();
                showErrorMsg(getString(R.string.common_network_error_msg));
            } else {
                showErrorMsg(getString(R.string.common_nonetwork_msg));
                dismissProgressDialog();
            }

            super.failed(obj);
        }

        @Override
        protected void progress(Object obj) {
            LogUtil.debug(TAG, "downHandler->progress->object = %s", obj);

            int progress = (Integer) obj;

            // A progress of 0 leaves the plain waiting text. With progress 42 the text becomes the
            // waiting text followed by 42%, since %% prints a literal percent sign.
            if (progress > 0 && progressText != null) {
                progressText.setText(String.format(waitingText + "%d%%", progress));
            }

            super.progress(progress);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_video_view);

        // Kept for the anonymous listeners and dialogs that need the activity as a Context.
        context = this;

        initViews();
        // loadMedia creates mediaPlayer, so it must run before initListeners. It creates the
        // player before any early return, so initListeners still works when the message is
        // invalid.
        loadMedia();
        initListeners();
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.common_media_surface);
        playControlBtn = (ImageView) findViewById(R.id.video_play_control_btn);
        saveBtn = (TextView) findViewById(R.id.video_save_btn);
        controlView = (ControlView) findViewById(R.id.control_view);
        previewMask = findViewById(R.id.video_preview_mask);
    }

    private void loadMedia() {
        surfaceHolder = surfaceView.getHolder();
        mediaPlayer = new MediaPlayer();
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Through this callback, surfaceChanged calls startPlay again once the surface exists.
        surfaceView.getHolder().addCallback(new SurfaceCallback());

        Message message = (Message) getIntent().getSerializableExtra("extra_message");
        // A missing message or non-media content shows an error whose dismissal finishes the
        // activity.
        if (message == null || !(message.getContent() instanceof MediaContent)) {
            showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
            return;
        }

        final MediaContent mediaContent = (MediaContent) message.getContent();
        LogUtil.debug(TAG, "media_url: " + mediaContent.media_down_url);
        // Only video media is played. The numeric values of the two enum constants are compared.
        if (mediaContent.media_type.getValue() != ChatMediaType.MediaTypeVideo.getValue()) {
            showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
            return;
        }

        // A URL starting with / is treated as a local file path and played in place, with no
        // caching or download.
        if (mediaContent.media_down_url.startsWith("/")) {
            mediaPath = mediaContent.media_down_url;
            startPlay();
        } else {
            // The cache file name is derived from the URL, so the same URL maps to the same .mp4
            // in the video directory.
            final String localPath = DirectoryManager.getVideoDir() + FileNameUtil.fromUrl(mediaContent.media_down_url) + ".mp4";
            long fileSize = FileUtil.getFileSize(localPath);
            LogUtil.debug(TAG, "video localPath: " + localPath);

            // The cached copy is used only if it exists and is at least as large as the size in
            // the message. A shorter partial file is downloaded again.
            if (FileUtil.fileExists(localPath) && fileSize >= mediaContent.media_filesize) {
                LogUtil.debug(TAG, "media file exist.");
                mediaPath = localPath;
                startPlay();
            } else {
                long length = mediaContent.getMedia_filesize();
                LogUtil.debug(TAG, "download media file, length = " + length);
                // When not on Wi-Fi, files over 1048576 bytes (1 MiB) need confirmation. For a 3
                // MiB file the prompt shows the formatted size, and declining runs onBackPressed.
                // On Wi-Fi, or at 1 MiB or less, the download starts at once.
                if (!NetworkUtil.isWifiConnected(context) && length > 1048576) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                downloadMedia(mediaContent.media_down_url, localPath);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                onBackPressed();
                                break;
                            }
                        }
                    };

                    DialogHelper.showShortCustomAlertMessage(
                            getString(R.string.common_prompt_dialog_title),
                            getString(R.string.chat_largemedia_send_prompt_msg, StringUtil2.formatFileSize(length)),
                            context, listener, listener, false);
                } else {
                    downloadMedia(mediaContent.media_down_url, localPath);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.video_play_control_btn:
            // The button toggles. Pausing shows the play icon and stops position updates; resuming
            // shows the stop icon and restarts them.
            if (mediaPlayer.isPlaying()) {
                playControlBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_play_btn));
                mediaPlayer.pause();
                stopProgressTimer();
            } else {
                playControlBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_stop_btn));
                mediaPlayer.start();
                startProgressTimer();
            }
            break;
        case R.id.video_save_btn:
            saveVideo();
            break;
        default:
            break;
        }
    }

    private void startProgressTimer() {
        // Cancelling first keeps a single timer, even when this is called while one is running.
        stopProgressTimer();
        progressTimer = new Timer();
        // Ticks start at once and repeat every 100 ms on the Timer's thread. The work is moved to
        // the UI thread because controlView is a view.
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                VideoPlayActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // onDestroy sets mediaPlayer to null, so a tick already queued on the UI
                        // thread returns here instead of using the released player.
                        if (mediaPlayer == null) {
                            return;
                        }

                        int position = mediaPlayer.getCurrentPosition();
                        controlView.setChanged(position);
                    }
                });
            }
        }, 0, 100);
    }

    private void stopProgressTimer() {
        if (null != progressTimer) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public void onProgressManualChanged(int progress) {
        try {
            // progress is a percentage of the duration in milliseconds: for a 60000 ms video and
            // progress 25, the seek goes to 15000 ms. Playback then resumes whether or not it was
            // paused.
            int seekPos = (mediaPlayer.getDuration() * progress) / 100;
            mediaPlayer.seekTo(seekPos);
            mediaPlayer.start();

            playControlBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_stop_btn));
            startProgressTimer();
        } catch (Exception e) {
            LogUtil.debug(TAG, "onProgressManualChanged -> error: ", e);
        }
    }

    private void initListeners() {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener for it.
            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                return true;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                playControlBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_play_btn));
                stopProgressTimer();

                // Posting the reset 100 ms later, one timer period, lets any tick already queued
                // on the UI thread run first, so the bar ends at 0 rather than at the last
                // position.
                controlView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        controlView.setChanged(0);
                    }
                }, 100);
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                // Starts the player when it reports that preparation is done.
                arg0.start();
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                LogUtil.debug(TAG, "media width: " + width + ", height: " + height);
                // Keeps the video's aspect ratio at full screen width. For 1280x720 the ratio is
                // about 1.78, so on a 1080-pixel-wide screen the surface height becomes 607 after
                // truncating 607.5. A zero dimension leaves the layout unchanged.
                if (width != 0 && height != 0) {
                    float ratio = (float) width / height;
                    float target = DeviceUtil2.getScreenWidth((Activity) context) / ratio;
                    ViewGroup.LayoutParams l = surfaceView.getLayoutParams();
                    l.height = (int) target;
                    LogUtil.debug(TAG, "resize height: " + l.height);
                    surfaceView.setLayoutParams(l);
                } else {
                    LogUtil.e(TAG, "invalid video stream");
                }
            }

        });

        // onClick acts only on the play and save button ids; other ids fall to its default case.
        previewMask.setOnClickListener(this);
        playControlBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        LogUtil.debug(TAG, "onStart");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Transient focus is requested with no listener and given back in onStop, so focus changes
        // are not reported to this activity.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.debug(TAG, "onStop");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);

        super.onStop();
    }

    @Override
    public void onPause() {
        LogUtil.debug(TAG, "onPause");
        // Pauses without stopping the progress timer, so the bar keeps showing the paused
        // position.
        mediaPlayer.pause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");
        // The timer is stopped before release, so no later tick asks a released player for its
        // position.
        stopProgressTimer();
        mediaPlayer.stop();
        mediaPlayer.release();
        // The timer tick and startPlay check for this null.
        mediaPlayer = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LogUtil.debug(TAG, "onBackPressed");

        // Stops playback before leaving and cancels the download progress dialog if it is still
        // showing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }

        super.onBackPressed();
    }

    private void startPlay() {
        LogUtil.debug(TAG, "startPlay, mPath = %s", mediaPath);

        // Needs a player and a non-empty path; if either is missing, it only logs an error. It
        // runs from loadMedia, from downHandler on success, and on every surface change.
        if (mediaPlayer != null && !TextUtils.isEmpty(mediaPath)) {
            // reset returns the player to its idle state, so setDataSource can be called again on
            // repeated calls.
            mediaPlayer.reset();
            try {
                LogUtil.debug(TAG, "start play record");
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(mediaPath);
                mediaPlayer.setDisplay(surfaceHolder);
                // prepare blocks until the file is ready, so the duration handed to controlView is
                // read only after preparation.
                mediaPlayer.prepare();
                mediaPlayer.start();

                startProgressTimer();
                controlView.setVisibility(View.VISIBLE);
                controlView.init(mediaPlayer.getDuration(), this);
            } catch (Exception e) {
                LogUtil.e(TAG, "mediaPlayer play exception!");
            }
        } else {
            LogUtil.e(TAG, "invalid mediaPlayer");
        }
    }

    private void confirmCancelDownload() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming cancels the task by id and closes the activity. Declining shows the
                // progress dialog again, but only if it still exists and a download is still
                // running.
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    FileTransportManager.instance().cancelFSDownloadByTaskId(downloadTaskId);

                    LogUtil.debug(TAG, "cancel download video file, id: " + downloadTaskId);
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    if (progressDialog != null && downloadTaskId > 0) {
                        progressDialog.show();
                    }
                    break;
                }
            }
        };

        DialogHelper.showShortCustomAlertMessage(
                getString(R.string.common_prompt_dialog_title),
                getString(R.string.project_video_download_now),
                context, listener, listener, false);
    }

    /**
     * 下载文件
     * @param downUrl 文件下载URL
     */
    private void downloadMedia(final String downUrl, final String localPath) {
        LogUtil.debug(TAG, "downloadMedia->downUrl = %s, localPath = %s", downUrl, localPath);

        // The callback only posts messages to downHandler and updates fields. An error posts
        // JOB_FAILED with its code; a percent of 100 or more stores the downloaded path and posts
        // JOB_SUCCEED; smaller percents post JOB_PROGRESS.
        FileTransportFS.FSDownloadCallBack callback = new FileTransportFS.FSDownloadCallBack() {

            @Override
            public void callBack(long taskId, String url, String filePath, int error, int percent) {
                LogUtil.debug(TAG, "downloadMedia->taskId = %d, result = %d, percent = %d", taskId, error, percent);

                if (error != 0) {
                    downHandler.obtainMessage(JobHandler.JOB_FAILED, error).sendToTarget();
                    // Back to 0, so the cancel dialog no longer treats a download as running.
                    downloadTaskId = 0;
                    return;
                }

                if (percent >= 100) {
                    mediaPath = filePath;
                    downHandler.sendMessage(android.os.Message.obtain(downHandler, JobHandler.JOB_SUCCEED));
                    downloadTaskId = 0;
                    // The finished file is also registered with the gallery.
                    BaseDeviceUtils.INSTANCE.galleryAddMedia(context, mediaPath);
                } else {
                    downHandler.sendMessage(android.os.Message.obtain(downHandler, JobHandler.JOB_PROGRESS, percent));
                }
            }
        };

        ReturnMessage result = FileTransportManager.instance().fsDownload(downUrl,
                null, localPath, (long) (Math.random() * 10000), callback);

        // On success, result.body holds the task id. It is stored for cancelling and sent with
        // JOB_START so the progress dialog appears. On failure no progress dialog appears, and the
        // error helper reports result.errorCode.
        if (result.isSuccess()) {
            downloadTaskId = (Long) result.body;
            downHandler.sendMessage(android.os.Message.obtain(downHandler, JobHandler.JOB_START, downloadTaskId));
            LogUtil.debug(TAG, "downloadTask id: " + downloadTaskId);
        } else {
            ErrorHandler.showNetworkError(context, result.errorCode, null);
        }
    }

    /**
     * The dialog finishes the activity when dismissed, so each error shown here ends the screen.
     */
    private void showErrorMsg(String errorMsg) {
        LogUtil.debug(TAG, "showErrorMsg->errorMsg: %s", errorMsg);

        DialogHelper.showProgressResultCode(context, errorMsg, -1, new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.debug(TAG, "showErrorMsg->dialog dismiss");
                finish();
            }
        });
    }

    /**
     * Null after dismissal, so later calls and onBackPressed see no dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Copies mediaPath through MediaUtil.saveImageToDcim and maps the returned error code to a
     * toast. Codes not listed show nothing.
     */
    public void saveVideo() {
        ReturnMessage result = MediaUtil.saveImageToDcim(context, mediaPath);

        switch (result.errorCode) {
        case 0:
            // The toast names the folder, not the file: a result of /sdcard/DCIM/x.mp4 shows
            // /sdcard/DCIM.
            String savePath = (String) result.body;
            DialogHelper.showToastWithContext(
                    getString(R.string.chat_video_savetophone_msg, savePath.substring(0, savePath.lastIndexOf(File.separatorChar))),
                    context, true);
            break;
        case 203:
            DialogHelper.showToastWithContext(
                    getString(R.string.chat_mediasave_notfound_msg), context, true);
            break;
        case 202:
            DialogHelper.showToastWithContext(
                    getString(R.string.common_sdcard_notfound_msg), context, true);
            break;
        case 201:
            DialogHelper.showToastWithContext(
                    getString(R.string.common_sdcard_full_msg), context, true);
            break;
        case -1:
            DialogHelper.showToastWithContext(
                    getString(R.string.chat_media_save_failure_msg), context, true);
            break;
        default:
            break;
        }
    }

    /**
     * surfaceChanged runs after creation and after any size or format change. It calls startPlay,
     * which resets the player and reopens mediaPath from the start with this holder as display.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            startPlay();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }
}
