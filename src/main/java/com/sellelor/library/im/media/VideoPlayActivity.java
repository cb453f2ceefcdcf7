/*
 * Plays a chat video on a surface, first finding or downloading the file and then driving a
 * MediaPlayer with a remaining-time countdown. onCreate binds the views, creates the player and
 * reads the VideoData extra. loadVideo then either sets mediaPath and plays at once, or asks
 * before a large download off Wi-Fi and fetches the file through FileTransportManager. Download
 * callbacks post to downHandler, which owns the progress popup and calls startPlay on success.
 * mediaPath, totalTime, countDownTimer and popupWindow are shared between these paths.
 */
package com.sellelor.library.im.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.base.activity.SlidingBaseActivity;
import com.sellelor.base.db.DownloadPathManager;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.file.DownloadCallBack;
import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.JobHandler;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.chatutil.ChatFileUtil;

@SuppressLint("HandlerLeak")
public class VideoPlayActivity extends SlidingBaseActivity implements View.OnClickListener
{
    /**
     * Same object as this activity, kept so the anonymous classes can pass it where a Context or
     * Activity is needed.
     */
    private Context context;
    private SurfaceView surfaceView;
    private ImageView controlBtn;
    private TextView saveBtn;
    private TextView timeText;
    private View previewMask;
    private PopupWindow popupWindow;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    /**
     * Remaining playback time in milliseconds. It is set to the full duration when playback
     * starts, lowered by 1000 on each countdown tick, and read again when a paused video resumes.
     */
    private int totalTime;
    /**
     * Only one timer is kept; initCountDownTimer cancels the previous one before replacing it, so
     * two timers do not write to timeText at once.
     */
    private CountDownTimer countDownTimer;
    private VideoData videoData;
    /**
     * Path of the file to play; empty until loadVideo finds a local copy or a download finishes,
     * and startPlay does nothing while it is empty.
     */
    private String mediaPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(ImResources.layout.im_chat_video_view);
        context = this;
        initViews();
        // initPlayer must run after initViews because it reads surfaceView, and before
        // setPlayerListeners, which needs the MediaPlayer it creates.
        initPlayer();
        setPlayerListeners();
    }

    private void initViews()
    {
        surfaceView = findViewById(ImResources.id.common_media_surface);
        controlBtn = findViewById(ImResources.id.video_play_control_btn);
        saveBtn = findViewById(ImResources.id.video_save_btn);
        timeText = findViewById(ImResources.id.surplus_time_txt);
        previewMask = findViewById(ImResources.id.video_preview_mask);
    }

    /**
     * 描述：初始化Player
     */
    private void initPlayer()
    {
        // The holder is kept so startPlay can attach the player's video output to it; the callback
        // added below replays the video whenever the surface changes.
        surfaceHolder = surfaceView.getHolder();
        mediaPlayer = new MediaPlayer();
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new SurfaceCallback());

        // The extra is required: loadVideo reads its fields directly, so a missing extra throws a
        // NullPointerException there.
        videoData = getIntent().getParcelableExtra("extra_media_data");
        loadVideo(videoData);
    }

    private void loadVideo(final VideoData videoData)
    {
        //消息本地临时标记（刚发起的消息未发往服务器），此时的mediaDownUrl实际为本地路径
        if (FileUtils2.isFilePath(videoData.mediaDownUrl))
        {
            mediaPath = videoData.mediaDownUrl;
            startPlay();
        }
        else
        {
            // For a remote URL, the local file location is derived from the file name and URL, so
            // an earlier download can be reused.
            String localPath = DownloadPathManager.getOrCreateLocalPath(videoData.mediaFileName, videoData.mediaDownUrl);
            // A file shorter than the reported media size counts as incomplete and is fetched
            // again. For example, a 3,000,000-byte record with 2,500,000 bytes on disk goes to
            // confirmDownload.
            long fileLength = FileUtils2.getFileLength(localPath);
            AppLog.info("VideoPlayActivity", "video localPath: " + localPath);

            //本地文件存在且文件没有损坏 -- 直接播放
            if (FileUtils2.fileExists(localPath) && fileLength >= videoData.mediaSize)
            {
                AppLog.info("VideoPlayActivity", "media file exist.");
                this.mediaPath = localPath;
                startPlay();
            }
            else
            {
                confirmDownload(videoData, localPath);
            }
        }
    }

    private void confirmDownload(final VideoData videoData, final String localPath)
    {
        final long length = videoData.mediaSize;
        AppLog.info("VideoPlayActivity", "start download media file, length = " + length);

        // The prompt appears only off Wi-Fi and above 1 MiB (1,048,576 bytes). A 2,000,000-byte
        // video on mobile data prompts, while a 900,000-byte one downloads straight away.
        // Cancelling leaves through onBackPressed, and confirming starts the download.
        if (!NetworkUtil.isWifiConnected(context) && length > 1 * 1024 * 1024)
        {
            //提示用户是否下载视频文件
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_NEGATIVE:
                            VideoPlayActivity.this.onBackPressed();
                            break;

                        case DialogInterface.BUTTON_POSITIVE:
                            downloadMedia(videoData.mediaDownUrl, localPath);
                            break;

                        default:
                            break;
                    }
                }
            };
            // The same listener is passed for both buttons and switches on which one was pressed.
            DialogHelper.showAlert(getString(ImResources.string.common_prompt_dialog_title),
                                   getString(ImResources.string.chat_largemedia_send_prompt_msg, CollectionUtils.formatSize(length)), context,
                                   listener, listener, false);
        }
        else
        {
            downloadMedia(videoData.mediaDownUrl, localPath);
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == ImResources.id.video_play_control_btn)
        {
            // The control button toggles. Pausing stops the countdown and shows the remaining
            // time. Resuming builds a fresh timer from totalTime, so the countdown continues where
            // it stopped.
            if (mediaPlayer.isPlaying())
            {
                controlBtn.setImageDrawable(getResources().getDrawable(ImResources.drawable.icon_video_play_btn));
                mediaPlayer.pause();
                if (countDownTimer != null)
                {
                    countDownTimer.cancel();
                }
                // Whole seconds are shown with one added: 5,500 ms remaining shows as 6, and an
                // exact 5,000 ms also shows as 6.
                timeText.setText(DateTimeUtils2.formatDuration(totalTime / 1000 + 1, false));
            }
            else
            {
                controlBtn.setImageDrawable(getResources().getDrawable(ImResources.drawable.icon_video_stop_btn));
                mediaPlayer.start();
                // initCountDownTimer assigns the field as well as returning it, so countDownTimer
                // is non-null when start is called.
                initCountDownTimer();
                countDownTimer.start();
            }
        }
        else if (id == ImResources.id.video_save_btn)
        {
            //保存到本地
            saveVideo();
        }
        else if (id == ImResources.id.video_preview_mask)
        {
            onBackPressed();
        }
    }

    private CountDownTimer initCountDownTimer()
    {
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Counts down from the current totalTime, not the full duration, ticking once a second.
        countDownTimer = new CountDownTimer(totalTime, 1000)
        {
            @Override
            public void onFinish()
            {
                // When the countdown ends, totalTime goes back to the full duration so the next
                // resume counts down from the whole length.
                timeText.setText(DateTimeUtils2.formatDuration(0, false));
                if (mediaPlayer != null)
                {
                    // 重置剩余时长为视频总时长
                    totalTime = mediaPlayer.getDuration();
                }
            }

            @Override
            public void onTick(long millisUntilFinished)
            {
                // Whole seconds left, truncated: 4,700 ms shows as 4.
                timeText.setText(DateTimeUtils2.formatDuration((int)(millisUntilFinished / 1000), false));
                // totalTime is kept in step with the ticks so a pause can keep the remaining time.
                totalTime = totalTime - 1000;
            }
        };
        return countDownTimer;
    }

    /**
     * 描述：设置各种事件监听
     */
    private void setPlayerListeners()
    {
        // 出现故障时的监听器
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2)
            {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener for it.
                return true;
            }
        });

        // 播放完毕时的监听器
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer arg0)
            {
                // At the end of playback only the icon is reset; the next click on the control
                // button starts the player again through onClick.
                controlBtn.setImageDrawable(getResources().getDrawable(ImResources.drawable.icon_video_play_btn));
            }
        });

        // prepare完毕时的监听器
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {

            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mp.start();
            }
        });

        // 视频尺寸初始化改变时的监听器
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
        {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
                AppLog.debug("VideoPlayActivity", "media width: " + width + ", height: " + height);

                // Zero sizes are skipped, which also keeps the division below from dividing by
                // zero.
                if (0 != width && 0 != height)
                {
                    float hight = (float)width / (float)height;//宽/高比率
                    // The surface keeps the screen width and gets a height matching the video's
                    // aspect ratio. A 1280×720 video on a 1080-pixel-wide screen gives a ratio of
                    // about 1.78 and a height of 607 after truncation.
                    float actualHeight = DeviceUtil.getScreenWidth((Activity)context) / hight;

                    //根据视频宽高比例调整视频控件高度
                    ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                    layoutParams.height = (int)actualHeight;
                    AppLog.info("VideoPlayActivity", "resize height: " + layoutParams.height);
                    surfaceView.setLayoutParams(layoutParams);
                }
                else
                {
                    AppLog.error("VideoPlayActivity", "invalid video stream");
                }
            }
        });

        previewMask.setOnClickListener(this);
        controlBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onStart()
    {
        AppLog.debug("VideoPlayActivity", "onStart");
        AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Requests transient focus on the music stream, the same stream startPlay uses, without a
        // focus listener; onStop gives the focus back.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        AppLog.debug("VideoPlayActivity", "onStop");
        AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(null);
        super.onStop();
    }

    @Override
    public void onPause()
    {
        AppLog.debug("VideoPlayActivity", "onPause");
        mediaPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        AppLog.info("VideoPlayActivity", "onDestroy");
        // The timer is cancelled first so it stops updating timeText. Nulling mediaPlayer
        // afterwards makes startPlay and the timer's onFinish skip the player.
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        AppLog.debug("VideoPlayActivity", "onBackPressed");
        // Playback is stopped and any download progress popup is closed before the activity is
        // left.
        if (mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
        }
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onBackPressed();
    }

    private class SurfaceCallback implements SurfaceHolder.Callback
    {
        /**
         * 描述：创建Surface时调用
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
        }

        /**
         * 描述：Surface更改时调用(如:横竖屏切换)
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            // Every surface change resets the player and plays the video from the beginning on the
            // new surface. While mediaPath is still empty, as during a download, startPlay returns
            // at once.
            startPlay();
        }

        /**
         * 描述：Surface销毁时调用
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
        }
    }

    /**
     * 描述：启动使用MediaPlayer播放视频
     *
     */
    private void startPlay()
    {
        AppLog.debug("VideoPlayActivity", "startPlay, mPath = %s", mediaPath);
        if (mediaPlayer == null || TextUtils.isEmpty(mediaPath))
        {
            AppLog.error("VideoPlayActivity", "invalid mediaPlayer");
            return;
        }
        // reset returns the player to its idle state so a new data source can be set. This lets
        // startPlay run again from loadVideo, surfaceChanged and a finished download.
        mediaPlayer.reset();
        try
        {
            AppLog.debug("VideoPlayActivity", "start play record");

            // 使用音乐流播放
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mediaPath);
            mediaPlayer.setDisplay(surfaceHolder);
            // prepare is synchronous and blocks the calling thread until the file is ready, so
            // getDuration below returns the real length.
            mediaPlayer.prepare();
            mediaPlayer.start();

            // 获得文件的总时长（毫秒）
            totalTime = mediaPlayer.getDuration();
            AppLog.debug("VideoPlayActivity", "totalTime: " + totalTime);
            initCountDownTimer();
            countDownTimer.start();
        }
        catch (Exception e)
        {
            // Any failure skips the remaining steps, including starting the countdown, and is only
            // logged.
            AppLog.error("VideoPlayActivity", "mediaPlayer play exception, %s", e.getMessage());
        }
    }

    /**
     * Receives the download events sent by downloadMedia and its callback, and updates the screen.
     * start opens the progress popup and progress writes the percentage into it. succeed closes
     * the popup and plays; failed closes it and shows an error whose dismissal ends the activity.
     */
    @SuppressLint("HandlerLeak")
    JobHandler downHandler = new JobHandler()
    {
        private TextView progressView;
        private String waitingText;

        @Override
        protected void start(Object object)
        {
            AppLog.info("VideoPlayActivity", "downHandler->start->object = %s", object);
            waitingText = context.getString(ImResources.string.common_waiting_msg);
            popupWindow = DialogHelper.showProgress((Activity)context, waitingText);
            // The progress text view is looked up once here and reused by progress, which skips
            // the update while it is still null.
            progressView = (TextView)popupWindow.getContentView().findViewById(ImResources.id.common_progress_msg);
            super.start(object);
        }

        @Override
        protected void succeed(Object object)
        {
            AppLog.info("VideoPlayActivity", "downHandler->succeed->object = %s", object);
            dismissWaitDialog();
            startPlay();
            super.succeed(object);
        }

        @Override
        protected void failed(Object object)
        {
            AppLog.info("VideoPlayActivity", "downHandler->failed->object = %s", object);

            // The failure object is an Integer result code, because downloadMedia and its callback
            // only send result codes.
            int resultCode = (Integer)object;
            // 170：无网络
            if (resultCode == 170)
            {
                showErrorDialog(getString(ImResources.string.common_nonetwork_msg));
                dismissWaitDialog();
            }
            else
            {
                dismissWaitDialog();
                showErrorDialog(getString(ImResources.string.common_network_error_msg));
            }

            super.failed(object);
        }

        @Override
        protected void progress(Object object, int percent)
        {
            AppLog.info("VideoPlayActivity", "downHandler->progress->object = %s", object);
            if (percent > 0)
            {
                if (progressView != null)
                {
                    // The percentage is appended to the waiting text, so 42 shows the waiting
                    // message followed by "42%". A zero percent leaves the text unchanged.
                    progressView.setText(String.format(waitingText + "%d%%", percent));
                }
            }
            super.progress(object, percent);
        }
    };

    private void showErrorDialog(String errorMsg)
    {
        AppLog.info("VideoPlayActivity", "showErrorMsg->errorMsg: %s", errorMsg);
        DialogHelper.showAlert(null, errorMsg, context, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                AppLog.debug("VideoPlayActivity", "showErrorMsg->dialog dismiss");
                // Dismissing the error dialog closes the whole activity, since there is no file to
                // play.
                VideoPlayActivity.this.finish();
            }
        }, null, false);
    }

    /**
     * 描述：开始从服务器下载文件
     *
     * @param downUrl   下载地址
     * @param localPath 本地路径
     */
    private void downloadMedia(String downUrl, String localPath)
    {
        AppLog.info("VideoPlayActivity", "downloadMedia->downUrl = %s, localPath = %s", downUrl, localPath);
        DownloadCallBack downloadCallBack = new DownloadCallBack()
        {
            @Override
            public void onPercentCallBack(Object object, int percent)
            {
                // Progress is only forwarded; the handler does the view updates.
                downHandler.sendProgressMsg(object, percent);
            }

            @Override
            public void onResultCallBack(Object object, String downUrl, String outputFile, int resultCode)
            {
                if (resultCode == 0)
                {
                    // mediaPath is set before the success message is sent, so startPlay, run from
                    // the handler's succeed, plays the downloaded file.
                    mediaPath = outputFile;
                    downHandler.sendSuccessMsg(resultCode);
                }
                else
                {
                    downHandler.sendFailedMsg(resultCode);
                }
            }
        };

        // A nonzero code here means the download did not start, and it goes through the same
        // failure path as a failed transfer.
        int resultCode = FileTransportManager.instance()
                                             .fsDownload(downUrl, null, localPath, videoData.getLocalKey(), downloadCallBack);
        if (resultCode == 0)
        {
            downHandler.sendStartMsg(resultCode);
        }
        else
        {
            downHandler.sendFailedMsg(resultCode);
        }
    }

    private void dismissWaitDialog()
    {
        if (popupWindow != null)
        {
            // Nulling the field after dismissing lets later calls and onBackPressed see that no
            // popup is showing.
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /** 保存视频*/
    public void saveVideo()
    {
        // Copies the file at mediaPath to the gallery. On code 0 the saved path comes back as the
        // data, and its parent folder is named in the toast. The other listed codes each show
        // their own message, and any code not listed shows nothing.
        ReturnData returnData = ChatFileUtil.saveToGallery(context, mediaPath);
        switch (returnData.getCode())
        {
            case 0:
                String localPath = (String)returnData.getData();
                String promptText = getString(ImResources.string.chat_video_savetophone_msg,
                                              FileUtils2.getParentPath(localPath));
                ToastUtils.showToastWithDuration(context, promptText, true);
                break;
            case 150:
                ToastUtils.showToastWithDuration(context, getString(ImResources.string.common_sdcard_full_msg), true);
                break;
            case 151:
                ToastUtils.showToastWithDuration(context, getString(ImResources.string.common_sdcard_notfound_msg), true);
                break;
            case 152:
                ToastUtils.showToastWithDuration(context, getString(ImResources.string.chat_mediasave_notfound_msg), true);
                break;
            case -1:
                ToastUtils.showToastWithDuration(context, getString(ImResources.string.chat_media_save_failure_msg), true);
                break;
        }
    }
}
