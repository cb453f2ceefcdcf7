/*
 * Plays voice chat messages through one Android MediaPlayer, using a local file when one exists
 * and downloading the audio first when it does not. A tap goes to playOrPauseMessage, which stops
 * the current message and then either releases the player or loads the new message through
 * playVoice. Loading ends in prepareAsync, the prepared listener starts sound and animation, and
 * the completion listener either moves on to the next unread incoming voice row or releases the
 * player. release clears mPlayer, context, adapter and the message, so after it only
 * playOrPauseMessage builds a new player. A static instance lets stopAll and isPlaying(Message)
 * reach the live player.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.IOnKeyDownListener;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.base.widget.VoiceModeBar;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;

/**
 * Registered as the chat room's key listener, so the volume keys change whichever audio stream the
 * current playback state uses.
 */
public class VoicePlayer implements IOnKeyDownListener {
    private static final String TAG = "VoicePlayer";
    /**
     * One player is reused across consecutive messages; it is null only between release and the
     * next playOrPauseMessage.
     */
    private MediaPlayer mPlayer = null;
    /**
     * When true, playback switches the device into call mode and the volume keys adjust
     * STREAM_VOICE_CALL.
     */
    private boolean mEarPhoneMode = false;
    private AudioManager am;
    private ChatRoomAdapter adapter;
    /**
     * The message that is loaded, downloading or playing; playOrPauseMessage compares a tapped
     * message with it to choose between stopping and switching.
     */
    private Message curPlayVoice;
    private Context context;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only volume up and volume down are consumed; any other key returns false so the activity
        // can still handle it. For example, volume up during earphone playback raises the
        // voice-call stream and shows the system volume panel.
        boolean handled = false;
        int direction = -1;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            direction = AudioManager.ADJUST_LOWER;
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            direction = AudioManager.ADJUST_RAISE;
            handled = true;
        }

        if (handled) {
            if (mEarPhoneMode && isPlaying) {
                am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction,
                        AudioManager.FLAG_SHOW_UI);
            } else if (isPlaying) {//其他播放模式
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction,
                        AudioManager.FLAG_SHOW_UI);
            } else {//非播放状态调节的是铃声音量
                am.adjustStreamVolume(AudioManager.STREAM_RING, direction,
                        AudioManager.FLAG_SHOW_UI);
            }
        }

        return handled;
    }

    /**
     * The player most recently constructed or re-initialised; release clears it only while it
     * still refers to this object, so an older player cannot unregister a newer one.
     */
    private static VoicePlayer instance;

    /**
     * Every public constructor chains here, so building a VoicePlayer replaces the static instance
     * and creates a fresh MediaPlayer.
     */
    private VoicePlayer(Context mContext) {
        this.context = mContext;
        instance = this;

        //音量处理
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (context instanceof ChatRoomActivity) {
            ((ChatRoomActivity) context).setKeyListener(this);
        }
        initMediaPlayer();
    }

    public AudioManager getAudioManager() {
        return am;
    }

    /**
     * Set in onPrepared and cleared on completion, error or stop, so it is true only while sound
     * is actually running; onKeyDown and setEarphoneMode read it.
     */
    private boolean isPlaying = false;

    public VoicePlayer(Context mContext, ChatRoomAdapter mChatRoomAdapter, Message msg) {
        this(mContext);
        setData(mContext, mChatRoomAdapter, msg);
    }

    public VoicePlayer(Context mContext, int id) {
        this(mContext);
    }

    /**
     * The voice bubble of the playing row, for lists without a ChatRoomAdapter (e.g. the group-send
     * list): its animation is driven directly.
     */
    private View playingView;

    /**
     * Used where no adapter row exists, so onPlayStart and onPlayEnd drive this view's animation
     * directly.
     */
    public VoicePlayer(Context mContext, ChatRoomAdapter mChatRoomAdapter, Message msg, View playingView) {
        this(mContext, mChatRoomAdapter, msg);
        this.playingView = playingView;
    }

    public View getPlayingView() {
        return playingView;
    }

    /**
     * 播放或停止给定消息的语音，view为该消息的语音气泡
     */
    public void playOrPauseMessage(Message msg, View view) {
        playOrPauseMessage(msg);
        // After a stop the player is released and curPlayVoice is null; otherwise view shows the
        // new message.
        if (curPlayVoice != null) {
            playingView = view;
        }
    }

    /**
     * Only stores the references; nothing starts until start or playOrPauseMessage is called.
     */
    public void setData(Context mContext, ChatRoomAdapter mChatRoomAdapter, Message msg) {
        this.context = mContext;
        this.adapter = mChatRoomAdapter;
        this.curPlayVoice = msg;
        LogUtil.d(TAG, "setData");
    }

    /**
     * Needs a live mPlayer and a message, as set by the three-argument constructor or by setData.
     */
    public void start() {
        playVoice(mPlayer, curPlayVoice);
    }


    // 清理播放器
    public void stop() {
        // The animation is stopped first, while curPlayVoice and adapter still locate the row;
        // then any download registered under the message key is removed, and then the player is
        // stopped but kept for reuse.
        LogUtil.i(TAG, "stop");
        onPlayEnd();

        // 停止下载
        if (curPlayVoice != null) {
            FileTransportManager.instance().removeFsDownloadTask(curPlayVoice.getMsgKey());
        }

        // 停止播放
        if (mPlayer != null) {
            isPlaying = false;
            // MediaPlayer.isPlaying and stop can throw IllegalStateException when the player is
            // idle or in its error state, for example while a download is still pending, so the
            // exception is only logged.
            try {
                if (mPlayer.isPlaying()) {
                    LogUtil.i(TAG, "stop -> the voice is playing.");
                    mPlayer.stop();
                } else {
                    LogUtil.w(TAG, "stop -> the voice maybe play completed.");
                }
            } catch (IllegalStateException e) {
                LogUtil.w(TAG, "stop->exception: %s", e.getMessage());
            }
        } else {
            LogUtil.w(TAG, "MediaPlayer is null.");
        }
    }

    /**
     * Releases the given player, or mPlayer when null, then clears the static instance (if it is
     * this player) and all fields. playOrPauseMessage makes a new player for the next message.
     */
    public synchronized void release(MediaPlayer _mp) {
        LogUtil.d(TAG, "release->player = %s", _mp);
        if (_mp != null) {
            _mp.release();
        } else {
            if (mPlayer != null) {
                mPlayer.release();
            }
        }
        // Undoes the MODE_IN_CALL that setStreamType sets in earphone mode.
        am.setMode(AudioManager.MODE_NORMAL);
        if (instance == this) {
            instance = null;
        }
        this.adapter = null;
        this.curPlayVoice = null;
        this.playingView = null;
        this.mPlayer = null;
        this.context = null;
    }

    public boolean isPlaying() {
        // Also returns true when a message is loaded but still preparing or downloading; after
        // release mPlayer is null, so the result is false.
        boolean isPlaying = false;
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                isPlaying = true;
            } else if (curPlayVoice != null) {
                isPlaying = true;
            }
        }
        return isPlaying;
    }

    public Message getCurrentPlaying() {
        return curPlayVoice;
    }

    // 停止正在播放的音频，如果是当前点击的为新音频开始播放；如果是当前点击为播放中的音频，则停止播放。
    public void playOrPauseMessage(Message msg) {
        // msg must not be null. Tapping the playing message stops and releases the player; any
        // other message stops the current one and reuses the player, or builds a new one after a
        // release. In that case the application context replaces the cleared context, and the
        // adapter stays null, so the adapter row lookups only log.
        if (msg.equals(curPlayVoice)) {
            LogUtil.i(TAG, "playOrPauseMessage->stop current playing voice[old msgId = new msgId = %d]", curPlayVoice.id);
            stop();
            release(null);
        } else {
            LogUtil.i(TAG, "playOrPauseMessage->stop current playing voice[old msgId = %d] so that start play new voice[new msgId = %d],",
                    curPlayVoice == null ? null : curPlayVoice.id, msg.id);
            stop();
            if (mPlayer == null) {
                instance = this;
                if (context == null) {
                    context = MyApplication.getInstance();
                }
                initMediaPlayer();
            }
            setData(context, adapter, msg);
            start();
        }
    }

    // 语音面板UI设置
    public void setEarphoneMode(VoiceModeBar voiceModeBar, boolean isEarphoneModeOpen) {
        // The audio mode changes immediately only while sound is running; otherwise the new mode
        // is applied by setStreamType when the next message loads.
        LogUtil.d(TAG, "setEarphoneMode->mode = %b", isEarphoneModeOpen);
        mEarPhoneMode = isEarphoneModeOpen;
        voiceModeBar.initEarphoneMode(isEarphoneModeOpen);
        if (isPlaying) {
            setStreamType(mPlayer); // 同步播放模式
        }
        LogUtil.d(TAG, "playVoice->earphone mode:true");
    }

    // 初始化播放器
    private void initMediaPlayer() {
        // Each listener receives the player that fired it, so release(mp) and playVoice(mp, ...)
        // act on that exact player.
        mPlayer = new MediaPlayer();
        // 缓冲完成
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtil.i(TAG, "onPrepared -> audio ready to play");
                isPlaying = true;
                onVoicePrepared(mp);
            }
        });

        // 播放完成
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.i(TAG, "onCompletion -> audio complete play");
                isPlaying = false;
                onPlayCompleted(mp);
            }
        });

        // 播放异常
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.w(TAG, "onError -> audio play error");
                isPlaying = false;
                return onPlayError(mp);
            }
        });
    }

    // 处理缓冲完成
    private void onVoicePrepared(MediaPlayer mp) {
        //开始播放并启动动画
        mp.start();
        onPlayStart();
    }

    // 开始播放动画
    private void onPlayStart() {
        // A ChatRecordMsgView set as playingView takes priority. Otherwise the holder is looked up
        // in the adapter by message key, and a row that is not currently bound is only logged.
        if (playingView instanceof ChatRecordMsgView) {
            ((ChatRecordMsgView) playingView).startPlay();
        } else if (adapter == null) {
            LogUtil.w(TAG, "onPlayStart-> adapter is null");
        } else {
            if (curPlayVoice == null) {
                LogUtil.w(TAG, "onPlayStart-> curPlayVoice is null: %s", curPlayVoice);
            } else {
                ChatMsgItemFactory.ChatItemHolder mHolder = adapter.findHolder(curPlayVoice.getMsgKey());
                if (mHolder instanceof VoiceMsgHolder) {
                    LogUtil.i(TAG, "onPlayStart -> ready to start audio animation which msgId = %d ", curPlayVoice.id);
                    ((VoiceMsgHolder) mHolder).onPlayStart();
                } else {
                    LogUtil.d(TAG, "onPlayStart->unknown viewHolder type:%s", mHolder);
                }
            }
        }
    }

    /**
     * Runs right after prepareAsync. Only incoming messages in a state other than 5 are changed. A
     * message from user 12 that user 7 plays in state 3 becomes 5, gets a read ack and a database
     * update, and replaying it later skips all three. The row's unread icon is hidden either way.
     */
    public void updateVoiceMsgState() {
        //消息未读状态处理
        if (curPlayVoice == null) {
            LogUtil.w(TAG, "onPlayEnd-> curPlayVoice is null: %s", curPlayVoice);
        } else {
            int myId = MyApplication.getInstance().getAppUserId();
            // 状态5为已播放
            if (curPlayVoice.from.userID != myId && curPlayVoice.state != 5) {
                //修改消息状态为已播放 & 发送已读回执给发送方
                curPlayVoice.state = 5;
                MessageDeliver.sendAckMessage(curPlayVoice, AckMessageID.AckRead);
                //修改消息数据库状态
                AppFactory.getMessageDAO().updateState(curPlayVoice.seq, curPlayVoice.state);
            }

            if (adapter == null) {
                LogUtil.w(TAG, "onPlayEnd-> adapter is null");
            } else {
                ChatMsgItemFactory.ChatItemHolder mHolder = adapter.findHolder(curPlayVoice.getMsgKey());
                if (mHolder instanceof VoiceMsgHolder) {
                    ((VoiceMsgHolder) mHolder).stateIcon.setVisibility(View.GONE);
                } else {
                    LogUtil.d(TAG, "onPlayEnd->unknown viewHolder type:%s", mHolder);
                }
            }
        }

    }

    // 处理播放动画
    private void onPlayEnd() {
        // Restores normal audio mode only when earphone mode set call mode for a loaded message.
        if (mEarPhoneMode && curPlayVoice != null) {
            am.setMode(AudioManager.MODE_NORMAL);
        }
        if (playingView instanceof ChatRecordMsgView) {
            ((ChatRecordMsgView) playingView).stopPlay();
        } else if (adapter == null) {
            LogUtil.w(TAG, "onPlayEnd-> adapter is null");
        } else {
            if (curPlayVoice == null) {
                LogUtil.w(TAG, "onPlayEnd-> curPlayVoice is null: %s", curPlayVoice);
            } else {
                ChatMsgItemFactory.ChatItemHolder mHolder = adapter.findHolder(curPlayVoice.getMsgKey());
                if (mHolder instanceof VoiceMsgHolder) {
                    LogUtil.i(TAG, "onPlayEnd -> ready to stop audio animation which msgId = %d ", curPlayVoice.id);
                    ((VoiceMsgHolder) mHolder).onPlayEnd();
                } else {
                    LogUtil.i(TAG, "onPlayEnd->unknown viewHolder type:%s", mHolder);
                }
            }
        }
    }

    // 处理播放完成事件
    private void onPlayCompleted(MediaPlayer mp) {
        // 播放完成提示音
        VoiceUtil.playShortPrompt(context, R.raw.play_completed, mEarPhoneMode);

        // Nothing more happens after the prompt tone if no message is loaded.
        if (curPlayVoice != null) {
            // 停止动画
            onPlayEnd();

            int userId = MyApplication.getInstance().getAppUserId();
            // 自动播放下一条未读语音
            int index = adapter != null ? adapter.getPosition(curPlayVoice) : -1;
            if (index >= 0) {
                // The next row plays only if it is an audio message, is not in state 5 and was not
                // sent by the current user. For example, if row 4 has just finished and row 5 is
                // an unheard incoming voice, row 5 plays on the same player. If row 5 is text or
                // the user's own voice, or there is no next item, the player is released.
                Message next = adapter.getItem(index + 1);
                if ((next != null) && (next.getContent() instanceof MediaContent)
                        && (((MediaContent) next.getContent()).media_type.getValue() == ChatMediaType.MediaTypeAudio.getValue())
                        && (next.state != 5) && (next.from.userID != userId)) {
                    // This reuses the finished player; playVoice resets it before loading the next
                    // source. The next row's animation is found through the adapter.
                    playingView = null;
                    this.playVoice(mp, next);
                } else {
                    this.release(mp);
                }
            } else {
                this.release(mp);
            }
        }
    }

    // 处理错误事件
    private boolean onPlayError(MediaPlayer mp) {
        // 停止动画
        onPlayEnd();

        // 错误提示
        prompt(R.string.chat_voice_playfail_msg);

        // 释放播放器
        release(mp);

        // Returning true tells MediaPlayer the error is handled, so the completion listener is not
        // also called.
        return true;
    }

    // 设置播放模式：听筒模式使用通话模式，否则为普通模式
    private void setStreamType(MediaPlayer mp) {
        // Changes the device-wide AudioManager mode rather than any setting on the player.
        if (mEarPhoneMode) {
            am.setMode(AudioManager.MODE_IN_CALL);
        } else {
            am.setMode(AudioManager.MODE_NORMAL);
        }

    }

    // 播放指定语音消息，本地不存在时先下载
    private void playVoice(MediaPlayer mp, Message msg) {
        // The message content is cast to MediaContent without a check, so only voice messages may
        // reach here.
        LogUtil.i(TAG, "playVoice->msgId = %s", msg.id);
        // 获取下载地址
        String downUrl = ((MediaContent) msg.getContent()).media_down_url;
        if (TextUtils.isEmpty(downUrl)) {
            LogUtil.w(TAG, "playVoice->downUrl is null, msg = %s", msg);
            prompt(R.string.chat_voice_playfail_msg);
            release(mp);
        } else {
            // Set before branching, so stop can cancel the download by this message's key and
            // completion can find this message's row.
            curPlayVoice = msg;
            // setDataSource is allowed only in the Idle state, and a player reused after
            // completion or stop is not Idle, so reset must come first.
            mp.reset();
            // 语音路径为本地文件
            if (downUrl.startsWith("/")) {
                LogUtil.i(TAG, "playVoice -> the downUrl is exist in local", downUrl);
                // 根据语音uri，初始化Player
                Uri uri = Uri.fromFile(new File(downUrl));
                playVoice(mp, uri);
            } else {
                // 本地存储语音路径
                String localPath = VoiceUtil.getVoiceLocalPath(downUrl);
                if (FileUtil.fileExists(localPath)) {
                    // 根据语音uri，初始化Player
                    Uri uri = Uri.fromFile(new File(localPath));
                    playVoice(mp, uri);
                } else {
                    // 下载语音
                    LogUtil.i(TAG, "playVoice -> the downUrl isn't exist in local, start load from server.", downUrl);
                    downloadVoice(mp, msg.getMsgKey(), downUrl, localPath);
                }
            }
        }
    }

    // 开始播放语音，设置音频模式，播放语音，处理播放异常
    private void playVoice(MediaPlayer mp, Uri uri) {
        LogUtil.i(TAG, "playVoice->uri = %s", uri);
        // Preparation is asynchronous; playback continues in the prepared listener. If
        // setDataSource or prepareAsync throws, only the animation is stopped and a toast is
        // shown.
        try {
            mp.setDataSource(context, uri);
            setStreamType(mp); // 设置播放模式
            mp.prepareAsync(); // 开始缓冲
            updateVoiceMsgState();
        } catch (Exception e) {
            LogUtil.e(TAG, "playVoice->play voice failed, uri = %s, error = %s", uri, e.getLocalizedMessage());
            // 停止动画
            onPlayEnd();

            // 提示错误信息
            prompt(R.string.chat_voice_playfail_msg);
        }
    }

    // 下载音频文件，完成后播放
    private void downloadVoice(final MediaPlayer mp, final long msgId, String downUrl, String localSavePath) {
        // Progress callbacks with result 0 and a percent below 100 are ignored. Playback starts
        // only at 100, using the path reported by the callback. Any nonzero result stops the
        // animation and shows the download-failure toast. Both outcomes are passed to
        // TimerUtil.execute instead of running inside the callback.
        FileTransportFS.FSDownloadCallBack callback = new FileTransportFS.FSDownloadCallBack() {
            @Override
            public void callBack(long taskId, String downURL, final String localSavePath,
                                 final int result, final int percent) {
                if (result == 0) {
                    if (percent >= 100) {
                        LogUtil.i(TAG, "downloadVoice->callBack->result = %d, percent = %d", result, percent);

                        TimerUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                // 生成语音uri
                                Uri uri = Uri.fromFile(new File(localSavePath));
                                playVoice(mp, uri);
                            }
                        });
                    }
                } else {
                    TimerUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            // 停止正在播放动画
                            onPlayEnd();

                            // 下载失败提示
                            prompt(R.string.chat_voice_downfail_msg);
                        }
                    });

                    LogUtil.e(TAG, "downloadVoice->callBack->download failed, result = %d", result);
                }
            }
        };
        FileTransportManager.instance().fsDownload(downUrl, null, localSavePath, msgId, callback);
    }

    // 提示消息
    private void prompt(int resId) {
        // Uses the application context because release may already have cleared this.context.
        PromptUtil.showToastMessage(MyApplication.getInstance().getString(resId), MyApplication.getInstance(), false);
    }

    // 停止播放所有音频
    public static void stopAll() {
        // Stops and releases the registered player, which also clears the static instance.
        if (instance != null) {
            instance.stop();
            instance.release(null);
        }
    }

    public static boolean isPlaying(Message msg) {
        boolean isPlaying = false;
        if (msg != null) {
            if (instance != null) {
                // Locks the same monitor as the synchronized release method, so the check cannot
                // run in the middle of a release.
                synchronized (instance) {
                    if (instance.isPlaying() && msg.equals(instance.curPlayVoice)) {
                        isPlaying = true;
                    }
                }
            }
        }
        return isPlaying;
    }
}
