/*
 * Plays a chat video message full screen. It reads the Message from the launching intent and
 * checks that it carries video media. It then plays a local path directly, plays an already cached
 * download, or downloads the file into the user video directory and starts playback once the
 * transfer reports completion. Download callbacks arrive as downHandler messages, which show a
 * cancellable progress dialog and call startPlay on success. mPath is the shared state: startPlay
 * plays it and saveToDCIM copies it. Unrecoverable errors show a prompt whose dismissal finishes
 * the activity.
 */
package com.sellelor.uc.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.widget.MsgPopupMenu;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;

/**
 * 聊天视频播放页面:
 * 1.长按支持重新播放、保存到手机
 * 2.该页面跳转前，需要放入Message实体，key为extra_message
 */
public class ViewVideoActivity extends BaseActivity implements MediaPlayer.OnErrorListener {
    private static final String TAG = ViewVideoActivity.class.getSimpleName();
    TextView mNotification;
    VideoView mVideoView;
    View mVideoMask;
    String mPath;
    /**
     * The activity itself, kept so the anonymous listeners and downHandler can use it as a
     * Context.
     */
    Context instance;
    Message msg;
    MsgPopupMenu pMenu;
    Dialog dialog;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    int mPosition;
    static final int REQUESTCODE_SELECT_CONTACTER = 1;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_video_view);
        instance = this;

        // findView must run before initData, because initData may call startPlay, which needs
        // mVideoView and its listeners already set.
        findView();
        initData();
    }

    private void findView() {
        mVideoView = (VideoView) findViewById(R.id.common_media_surface);
        mNotification = (TextView) findViewById(R.id.video_preview_end_notification);
        mVideoMask = findViewById(R.id.video_preview_mask);

        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shown once playback reaches the end.
                mNotification.setVisibility(View.VISIBLE);
            }
        });
        mVideoMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mVideoMask.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (pMenu != null && pMenu.isShowing()) {
                    pMenu.dismiss();
                } else {
                    showOptionsMenu();
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // and close the screen.
                return true;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins as soon as the media is prepared, so a video whose source is set
                // before preparation still starts.
                mp.start();
            }
        });
    }

    private void initData() {
        Message msg = (Message) getIntent().getSerializableExtra("extra_message");
        // A missing message or non-media content goes to the error prompt, whose dismissal
        // finishes the activity.
        if (msg == null || !(msg.getContent() instanceof MediaContent)) {
            showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
        } else {
            MediaContent content = (MediaContent) msg.getContent();
            // The media type is checked by comparing the enum values from getValue().
            if (content.media_type.getValue() != ChatMediaType.MediaTypeVideo.getValue()) {
                showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
            } else if (content.media_down_url.startsWith("/")) {
                // 本地视频
                mPath = content.media_down_url;
                startPlay();
            } else {
                // 网络视频
                String localPath = Configuration.getUserVideoDirectoryPath() + UniqueKeyUtil.generateMD5(content.media_down_url) + ".mp4";

                // The cache file name is the MD5 of the URL plus ".mp4", so the same URL always
                // maps to the same file. It counts as complete only if it exists and is at least
                // media_filesize bytes, so a 3 MB partial of a 5 MB video is downloaded again.
                long fileSize = FileUtil.getFileSize(localPath);
                if (!FileUtil.fileExists(localPath) || fileSize < content.media_filesize) {
                    downloadMedia(content.media_down_url, localPath);
                    // Playback is deferred until downHandler.succeed calls startPlay.
                    return;
                } else {
                    mPath = localPath;
                    startPlay();
                }
            }
        }
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, "onStart");
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Transient focus is requested with a null listener, so later focus changes are not
        // handled here; onStop abandons it the same way.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop");
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(null);
        super.onStop();
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        // The position is captured before pausing so onResume can seek back to it.
        mPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume");
        // On the first resume mPosition is still 0, so no seek happens.
        if (mPosition > 0) {
            mVideoView.seekTo(mPosition);
        }
        mVideoView.start();
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        if (dialog != null) {
            // cancel() so the dialog's cancel listener stops the download.
            dialog.cancel();
            dialog = null;
        }
        // After this, mVideoView is null, so a startPlay reached later returns early instead of
        // touching a released view.
        mVideoView.stopPlayback();
        mVideoView = null;
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        // cancel() rather than dismiss() fires the dialog's cancel listener, which cancels the
        // download task.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.d(TAG, "onError");
        showErrorMsg(getString(R.string.chat_mediaview_playerror_msg));
        // Returning true marks the error as handled, so the completion listener is not also
        // invoked.
        return true;
    }

    private void startPlay() {
        LogUtil.d(TAG, "startPlay, mPath = %s", mPath);
        // Guards against a destroyed view or an unset path.
        if (mVideoView == null || TextUtils.isEmpty(mPath)) {
            return;
        }
        mVideoView.setVideoURI(Uri.fromFile(new File(mPath)));
        mVideoView.requestFocus();
        mVideoView.start();
    }

    private void downloadMedia(String downUrl, String localPath) {
        LogUtil.i(TAG, "downloadMedia->downUrl = %s, localPath = %s", downUrl, localPath);

        FileTransportFS.FSDownloadCallBack callBack = new FileTransportFS.FSDownloadCallBack() {
            @Override
            public void callBack(long taskId, String downURL, String localPath, int result, int percent) {
                LogUtil.d(TAG, "downloadMedia->taskId = %d, result = %d, percent = %d", taskId, result, percent);
                // A result of 0 means progress or completion, with percent at 100 or more treated
                // as done; any other result is passed on as a JOB_FAILED code.
                switch (result) {
                    case 0:
                        if (percent >= 100) {
                            // mPath is set before the success message is sent, so startPlay reads
                            // the downloaded file.
                            mPath = localPath;
                            downHandler.sendMessage(android.os.Message.obtain(downHandler, JobHandler.JOB_SUCCEED));
                        } else {
                            downHandler.sendMessage(android.os.Message.obtain(downHandler, JobHandler.JOB_PROGRESS, percent));
                        }
                        break;

                    default:
                        downHandler.obtainMessage(JobHandler.JOB_FAILED, result).sendToTarget();
                        break;
                }
            }
        };

        // The last argument is a random number from 0 to 9999; for example, Math.random()
        // returning 0.4321 gives 4321.
        ReturnMessage rm = FileTransportManager.instance().fsDownload(downUrl, null, localPath, (long) (Math.random() * 10000), callBack);

        if (rm.isSuccess()) {
            // rm.body is cast to Long in downHandler.start and used as the task id when
            // cancelling.
            downHandler.sendMessage(android.os.Message.obtain(downHandler, JobHandler.JOB_START, rm.body));
        } else {
            ErrorHandler.showNetworkError(instance, rm.errorCode, null);
        }
    }

    JobHandler downHandler = new JobHandler() {
        @Override
        protected void start(Object object) {
            LogUtil.i(TAG, "downHandler->start->object = %s", object);
            final long taskId = (Long) object;
            // The dialog is stored in the field so closeDialog, onBackPressed and onDestroy can
            // reach it; cancelling it cancels the task by id.
            dialog = PromptUtil.showProgressMessage(instance.getString(R.string.common_waiting_msg),
                    instance, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            FileTransportManager.instance().cancelFSDownloadByTaskId(taskId);
                        }
                    });
            super.start(object);
        }

        @Override
        protected void failed(Object jObject) {
            LogUtil.i(TAG, "downHandler->failed->object = %s", jObject);
            int errorCode = (Integer) jObject;
            switch (errorCode) {
                // Code 170 shows the no-network message and any other code a generic network
                // error; both paths close the progress dialog first or after.
                case 170:
                    showErrorMsg(getString(R.string.common_nonetwork_msg));
                    closeDialog();
                    break;
                default:
                    closeDialog();
                    showErrorMsg(getString(R.string.common_network_error_msg));
                    break;
            }
            super.failed(jObject);
        }

        @Override
        protected void succeed(Object jObject) {
            LogUtil.i(TAG, "downHandler->succeed->object = %s", jObject);
            // The progress dialog is closed before playback of the downloaded mPath starts.
            closeDialog();
            startPlay();
            super.succeed(jObject);
        }

        @Override
        protected void progress(Object jObject) {
            // Progress is only logged; the dialog text does not change with percent.
            LogUtil.i(TAG, "downHandler->progress->object = %s", jObject);
            super.progress(jObject);
        }
    };

    private void showErrorMsg(String errorMsg) {
        LogUtil.i(TAG, "showErrorMsg->errorMsg: %s", errorMsg);
        // Dismissing the prompt finishes the activity, so every caller treats its error as ending
        // this screen.
        PromptUtil.showProgressResult(instance, errorMsg, -1, new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d(TAG, "showErrorMsg->dialog dismiss");
                finish();
            }
        });
    }

    private void closeDialog() {
        LogUtil.i(TAG, "closeDialog");
        // Clearing the field makes repeated calls harmless.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showOptionsMenu() {
        // A new menu is built on each long press; the click listener clears pMenu after any item,
        // so the next long press builds a fresh one.
        pMenu = new MsgPopupMenu(this);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "showOptionsMenu->onClick");
                switch (v.getId()) {
                    case R.id.common_menu_btn1://重新播放
                        // Starts only when not already playing; after completion, start() plays
                        // the video again from the beginning.
                        if (!mVideoView.isPlaying()) {
                            mVideoView.start();
                        }
                        break;
                    case R.id.common_menu_btn2://保存
                        saveToDCIM();
                        break;
                    default:
                        break;
                }
                pMenu.dismiss();
                pMenu = null;
            }
        };

        pMenu.setTitle("");
        pMenu.setMenu1(getString(R.string.chat_mediaview_menu_replay_title), listener);
        pMenu.setMenu2(getString(R.string.chat_mediaview_menu_save_title), listener);
        pMenu.show();
    }

    public void saveToDCIM() {
        // The result code selects the toast shown; rm.body holds the saved file path on success.
        ReturnMessage rm = ImageUtil.saveToDCIM(instance, mPath);
        switch (rm.errorCode) {
            case 0:
                String pathInPhone = (String) rm.body;
                // Only the directory is shown, so "/sdcard/DCIM/Camera/a.mp4" becomes
                // "/sdcard/DCIM/Camera".
                String msg = getString(R.string.chat_video_savetophone_msg, pathInPhone.substring(0, pathInPhone.lastIndexOf(File.separatorChar)));
                PromptUtil.showToastMessage(msg, instance, true);
                break;

            // Each of the codes 203, 202, 201 and -1 maps to its own toast message.
            case 203:
                PromptUtil.showToastMessage(getString(R.string.chat_mediasave_notfound_msg), instance, true);
                break;

            case 202:
                PromptUtil.showToastMessage(getString(R.string.common_sdcard_notfound_msg), instance, true);
                break;

            case 201:
                PromptUtil.showToastMessage(getString(R.string.common_sdcard_full_msg), instance, true);
                break;

            case -1:
                PromptUtil.showToastMessage(getString(R.string.chat_media_save_failure_msg), instance, true);
                break;

            // Any other code shows nothing.
            default:
                break;
        }
    }
}
