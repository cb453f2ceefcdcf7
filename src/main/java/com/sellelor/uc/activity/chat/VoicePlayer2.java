/*
 * Plays voice messages through one MediaPlayer, resolving each message's audio to a file: a path
 * starting with "/", a cached copy, or a fresh download. Shared fields hold the current message,
 * adapter, optional bubble view, prepared flag and earphone mode. The player callbacks read and
 * update these fields to start audio, animate the matching row and, on completion, chain to the
 * next unplayed incoming voice message or release the player. The newest instance sits in a static
 * field so releaseInstance can stop it. Volume keys adjust a stream chosen from the earphone and
 * prepared flags.
 */
package com.sellelor.uc.activity.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.KeyEventHandler;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.base.widget.VoiceModeBar;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.builder.MessageSender;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;

public class VoicePlayer2 implements KeyEventHandler {
    /**
     * Every constructor sets this to the newest player; release clears it only while it still
     * points at this object.
     */
    private static VoicePlayer2 instance;
    private Context context;

    /**
     * Created once in the constructor and reset for each message; release sets it to null.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    /**
     * The message being played or fetched; isPlaying treats any held message as active, even
     * during download or preparation.
     */
    private Message playingMessage;
    private ChatRoomAdapter adapter;
    /**
     * Optional bubble to animate directly; when it is set, start and stop notifications go to it
     * instead of to the row holder found through the adapter.
     */
    private View playingView;

    // 是否是听筒模式
    private boolean earphoneMode = false;
    // 是否准备就绪
    private boolean prepared = false;

    /**
     * 私有构造函数
     */
    private VoicePlayer2(Context ctx) {
        this.context = ctx;
        // The static instance is set first, and the ChatRoomActivity callback runs before
        // initPlayer, so mediaPlayer has not been created yet when that callback runs.
        instance = this;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (context instanceof ChatRoomActivity) {
            ((ChatRoomActivity) context).resumePlayingMessage(this);
        }
        initPlayer();
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * The four-argument constructor assigns playingView after this one returns, because setData
     * resets it to null.
     */
    public VoicePlayer2(Context ctx, ChatRoomAdapter adapter, Message message) {
        this(ctx);
        setData(ctx, adapter, message);
    }

    public VoicePlayer2(Context ctx, ChatRoomAdapter adapter, Message message, View playingView) {
        this(ctx, adapter, message);
        this.playingView = playingView;
    }

    @Override
    public boolean handleVolumeKey(int which, KeyEvent event) {
        // Only volume up and down are handled; any other key returns false so the caller can
        // process it.
        boolean ret = true;
        int streamUp = AudioManager.ADJUST_RAISE;
        switch (which) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                streamUp = AudioManager.ADJUST_LOWER;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                streamUp = AudioManager.ADJUST_RAISE;
                break;
            default:
                ret = false;
                break;
        }
        if (ret) {
            int stream;

            // The stream follows state: earphone mode while prepared adjusts the voice-call
            // stream, speaker mode while prepared adjusts music, and before preparation the ring
            // stream is adjusted.
            if (earphoneMode && prepared) {
                stream = AudioManager.STREAM_VOICE_CALL;
            }
            else if (prepared) {
                stream = AudioManager.STREAM_MUSIC;
            }
            else {
                stream = AudioManager.STREAM_RING;
            }

            // On API 24 and later, the adjustment is skipped and false is returned unless
            // notification policy access is granted, leaving the key to the caller.
            if (Build.VERSION.SDK_INT >= 24) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if ((notificationManager == null) ||
                        !notificationManager.isNotificationPolicyAccessGranted()) {
                    LogUtil.d("VoicePlayer", "adjustStreamVolume -> isNotificationPolicyAccessGranted is false");
                    return false;
                }

                audioManager.adjustStreamVolume(stream, streamUp, AudioManager.FLAG_SHOW_UI);
            }
            else {
                audioManager.adjustStreamVolume(stream, streamUp, AudioManager.FLAG_SHOW_UI);
            }
        }
        return ret;
    }

    /**
     * Replaces context, adapter and message without touching the MediaPlayer; playingView is
     * cleared so a bubble from a previous message is not animated.
     */
    public void setData(Context ctx, ChatRoomAdapter adapter, Message message) {
        this.context = ctx;
        this.adapter = adapter;
        this.playingMessage = message;
        this.playingView = null;
        LogUtil.verbose("VoicePlayer", "setData");
    }

    public void startPlay2() {
        playMessage(mediaPlayer, playingMessage);
    }

    public void startPlayWithView(View view) {
        // The view is not stored in playingView; it only travels through playUri to onPlayEnd,
        // which starts that bubble's animation.
        playMessage(mediaPlayer, playingMessage, view);
    }

    public void stop() {
        LogUtil.info("VoicePlayer", "stop");
        // The animation is stopped while playingMessage and adapter are still set. Any pending
        // download for the message id is then cancelled and the player is stopped if it is
        // sounding; nothing is released and playingMessage is kept.
        notifyPlayStop();

        if (playingMessage != null)
            FileTransportManager.instance().removeFsDownloadTask(playingMessage.id);

        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    LogUtil.info("VoicePlayer", "stop -> the voice is playing.");
                    mediaPlayer.stop();
                }
                else {
                    LogUtil.d("VoicePlayer", "stop -> the voice maybe play completed.");
                }
            }
            catch (IllegalStateException e) {
                LogUtil.d("VoicePlayer", "stop->exception: %s", e.getMessage());
            }
        }
        else {
            LogUtil.d("VoicePlayer", "MediaPlayer is null.");
        }
    }

    /**
     * Releases the given player, or this object's own one when null is passed. In both cases the
     * player, adapter and message fields are dropped; synchronized so two releases do not
     * interleave these writes.
     */
    public synchronized void release(MediaPlayer mediaPlayer) {
        LogUtil.verbose("VoicePlayer", "release->player = %s",
                mediaPlayer);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        else if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }

        if (instance == this) {
            instance = null;
        }
        adapter = null;
        playingMessage = null;
        this.mediaPlayer = null;
    }

    public boolean isPlaying() {
        // False once release has nulled the player; otherwise true while it sounds or while a
        // message is held, so a download in progress counts as playing.
        if (mediaPlayer == null) {
            return false;
        }
        if (mediaPlayer.isPlaying()) {
            return true;
        }
        if (playingMessage != null) {
            return true;
        }
        return false;
    }

    public Message getPlayingMessage() {
        return playingMessage;
    }

    /**
     * 播放或停止给定消息的语音：与当前播放的是同一条则停止，否则停止当前语音并播放新的语音
     */
    public void playOrPauseMessage(Message msg, View view) {
        // Does nothing unless both messages exist, so it cannot start playback from idle. The same
        // message (by equals) is stopped and released. A different one stops the old audio, swaps
        // in the new message with the same context and adapter, and plays it with the given view.
        if (msg != null && playingMessage != null) {
            if (msg.equals(playingMessage)) {
                LogUtil.info("VoicePlayer", "playOrPauseMessage->stop current playing voice[old msgId = new msgId = %d]", playingMessage.id);
                // 如果当前播放的语音和要播放的是同一段语音，那么不需要设置data,直接停止掉当前的语音播放
                stop();
                release(null);
            }
            else {
                LogUtil.info("VoicePlayer", "playOrPauseMessage->stop current playing voice[old msgId = %d] so that start play new voice[new msgId = %d],", playingMessage.id, msg.id);
                stop();
                this.setData(context, adapter, msg);
                this.startPlayWithView(view);
            }
        }
    }

    /**
     * 播放或停止给定消息的语音
     */
    public void playOrPauseMessage(Message msg) {
        // Same toggle without a view, so the new message's bubble is reached only through the
        // adapter lookup.
        if (msg != null && playingMessage != null) {
            if (msg.equals(playingMessage)) {
                LogUtil.info("VoicePlayer", "playOrPauseMessage->stop current playing voice[old msgId = new msgId = %d]", playingMessage.id);
                // 如果当前播放的语音和要播放的是同一段语音，那么不需要设置data,直接停止掉当前的语音播放
                stop();
                release(null);
            }
            else {
                LogUtil.info("VoicePlayer", "playOrPauseMessage->stop current playing voice[old msgId = %d] so that start play new voice[new msgId = %d],", playingMessage.id, msg.id);
                stop();
                this.setData(context, adapter, msg);
                this.startPlay2();
            }
        }
    }

    public View getPlayingView() {
        return playingView;
    }

    /**
     * 设置是否是听筒模式
     */
    public void setEarphoneMode(VoiceModeBar voiceModeBar, boolean mode) {
        LogUtil.verbose("VoicePlayer", "setEarphoneMode->mode = %b", mode);
        earphoneMode = mode;
        // 初始化VoiceModeBar中的听筒模式和扬声器模式
        voiceModeBar.initEarphoneMode(earphoneMode);
        if (this.prepared) {
            // 已就绪时重置状态，停止播放并重新应用播放模式
            this.prepared = false;
            stop();
            playingMessage = null;
            applyAudioRoute(mediaPlayer);
        }
        LogUtil.verbose("VoicePlayer", "playVoice->earphone mode:true");
    }

    /**
     * 初始化MediaPlayer进行播放时的监听器设置
     */
    private void initPlayer() {
        // prepared becomes true only in onPrepared and false on completion or error; onPrepared
        // starts audio at once because preparation is asynchronous.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                LogUtil.info("VoicePlayer", "onPrepared -> audio ready to play");
                prepared = true;
                startPlayback(player);
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                LogUtil.info("VoicePlayer", "onCompletion -> audio complete play");
                prepared = false;
                onPlaybackCompleted(player);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                LogUtil.d("VoicePlayer", "onError -> audio play error " + what + ", " + extra);
                prepared = false;
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return onPlaybackError(player);
            }
        });
    }

    /**
     * 语音播放开始
     */
    private void startPlayback(MediaPlayer player) {
        // start is only valid after preparation, which is why this runs from onPrepared; the row
        // or bubble animation starts right after.
        player.start();
        notifyPlayStart();
    }

    private void notifyPlayStart() {
        // A stored bubble takes priority. Otherwise the row holder is looked up by message id, and
        // a holder that is not a VoiceMsgHolder only produces a log line.
        if (playingView != null && playingView instanceof ChatRecordMsgView) {
            ((ChatRecordMsgView) playingView).startPlay();
            return;
        }

        if (adapter == null) {
            LogUtil.d("VoicePlayer", "onPlayStart-> adapter is null");
            return;
        }
        if (playingMessage == null) {
            LogUtil.d("VoicePlayer", "onPlayStart-> curPlayVoice is null: %s", playingMessage);
            return;
        }
        ChatMsgItemFactory.ChatItemHolder viewHolder = adapter.findHolder(playingMessage.id);
        if (viewHolder instanceof VoiceMsgHolder) {
            LogUtil.info("VoicePlayer", "onPlayStart -> ready to start audio animation which msgId = %d ", playingMessage.id);
            ((VoiceMsgHolder) viewHolder).onPlayStart();
        }
        else {
            LogUtil.verbose("VoicePlayer", "onPlayStart->unknown viewHolder type:%s", viewHolder);
        }
    }

    /**
     * Called from playUri right after prepareAsync is queued.
     */
    public void onPlayEnd(View view) {
        if (playingMessage == null) {
            LogUtil.d("VoicePlayer", "onPlayEnd-> curPlayVoice is null: %s", playingMessage);
            return;
        }

        int userId = MyApplication.getInstance().getAppUserId();
        // An incoming message whose state is not yet 5 is set to 5, acknowledged with AckPlay and
        // saved by seq, so the acknowledgement is sent once per message.
        if ((playingMessage.from.userID != userId) && (playingMessage.state != 5)) {
            playingMessage.state = 5;
            MessageSender.sendAckMessage(playingMessage, AckMessageID.AckPlay);
            AppFactory.getMessageDAO().updateState(playingMessage.seq, playingMessage.state);
        }

        if (adapter == null) {
            LogUtil.d("VoicePlayer", "onPlayEnd-> adapter is null");
            return;
        }
        ChatMsgItemFactory.ChatItemHolder viewHolder = adapter.findHolder(playingMessage.id);

        // The row's unplayed marker is hidden, and a passed ChatRecordMsgView gets startPlay
        // whether or not a voice holder was found.
        if (viewHolder instanceof VoiceMsgHolder) {
            ((VoiceMsgHolder) viewHolder).stateIcon.setVisibility(View.GONE);
            if (view != null && view instanceof ChatRecordMsgView) {
                ((ChatRecordMsgView) view).startPlay();
            }
        }
        else if (view != null && view instanceof ChatRecordMsgView) {
            ((ChatRecordMsgView) view).startPlay();
        }
        else {
            LogUtil.verbose("VoicePlayer", "onPlayEnd->unknown viewHolder type:%s", viewHolder);
        }
    }

    private void notifyPlayStop() {
        // Mirrors notifyPlayStart: a stored bubble is stopped directly, otherwise the holder found
        // by message id gets onPlayEnd.
        if (playingView != null && playingView instanceof ChatRecordMsgView) {
            ((ChatRecordMsgView) playingView).stopPlay();
            return;
        }

        if (adapter == null) {
            LogUtil.d("VoicePlayer", "onPlayEnd-> adapter is null");
            return;
        }
        if (playingMessage == null) {
            LogUtil.d("VoicePlayer", "onPlayEnd-> curPlayVoice is null: %s", playingMessage);
            return;
        }
        ChatMsgItemFactory.ChatItemHolder viewHolder = adapter.findHolder(playingMessage.id);
        if (viewHolder instanceof VoiceMsgHolder) {
            LogUtil.info("VoicePlayer", "onPlayEnd -> ready to stop audio animation which msgId = %d ", playingMessage.id);
            ((VoiceMsgHolder) viewHolder).onPlayEnd();
        }
        else {
            LogUtil.info("VoicePlayer", "onPlayEnd->unknown viewHolder type:%s", viewHolder);
        }

    }

    /**
     * 语音播放结束时的处理
     */
    private void onPlaybackCompleted(MediaPlayer player) {
        // 播放语音已播完提示音
        VoiceUtil.playShortPrompt(context, R.raw.play_completed, earphoneMode);
        // 当前播放的语音
        if (playingMessage != null && adapter != null) {
            // A completion prompt has already played in the current earphone mode. The finished
            // row's animation stops, then the next list item is checked; for example, finishing
            // position 4 inspects position 5.
            notifyPlayStop();
            int userId = MyApplication.getInstance().getAppUserId();
            // 查找列表中排在当前播放语音之后的一条他人发送的语音消息，
            // 若未听则自动播放
            int playingIndex = adapter.getPosition(playingMessage);
            // A negative position releases the player. The next item plays on the same player only
            // if it is an audio message from another user whose state is not 5; anything else
            // releases the player.
            if (playingIndex >= 0) {
                Message message = adapter.getItem(playingIndex + 1);
                if (message != null && message.getContent() instanceof MediaContent
                        && ((MediaContent) message.getContent()).media_type.getValue() == ChatMediaType.MediaTypeAudio.getValue()
                        && (message.state != 5)
                        && (message.from.userID != userId)) {
                    ChatMsgItemFactory.ChatItemHolder viewHolder = adapter.findHolder(message.id);
                    // playingView is reset before the lookup so the finished message's bubble is
                    // not reused when the next row has no voice holder.
                    playingView = null;
                    if (viewHolder instanceof VoiceMsgHolder) {
                        playingView = ((VoiceMsgHolder) viewHolder).recordMsgView;
                    }
                    // 播放未听语音
                    playMessage(player, message);
                }
                else {
                    release(player);
                }
            }
            else {
                release(player);
            }
        }
        else {
            release(player);
        }
    }

    private boolean onPlaybackError(MediaPlayer player) {
        // 播放录音错误
        notifyPlayStop();
        showToast(R.string.chat_voice_playfail_msg);
        release(player);
        return true;
    }

    /**
     * 应用播放模式
     */
    private void applyAudioRoute(MediaPlayer mediaPlayer) {
        // Earphone mode uses the voice-call stream in communication mode with the speakerphone
        // off; otherwise it uses the music stream in normal mode with the speakerphone on. A null
        // player changes only the AudioManager.
        if (earphoneMode) {
            if (mediaPlayer != null) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        }
        else {
            if (mediaPlayer != null) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * @param mediaPlayer 播放器
     * @param message     语音消息
     */
    private void playMessage(MediaPlayer mediaPlayer, Message message) {
        playMessage(mediaPlayer, message, null);
    }

    private void playMessage(MediaPlayer mediaPlayer, Message message, View playingView) {
        LogUtil.info("VoicePlayer", "playVoice->msgId = %s", message.id);
        final MediaContent audioContent = (MediaContent) message.getContent();
        final String downUrl = audioContent.media_down_url;
        // An empty download URL shows a failure toast and releases the player before any state
        // changes.
        if (TextUtils.isEmpty(downUrl)) {
            LogUtil.d("VoicePlayer", "playVoice->downUrl is null, msg = %s", message);
            showToast(R.string.chat_voice_playfail_msg);
            release(mediaPlayer);
            return;
        }
        playingMessage = message;
        // reset returns the player to idle so a new data source can be set after an earlier
        // playback.
        mediaPlayer.reset();

        // A URL starting with "/" is a local path. Any other URL maps to a cache path that is
        // played if the file exists, or else downloaded there first.
        if (downUrl.startsWith("/")) {
            LogUtil.info("VoicePlayer", "playVoice -> the downUrl is exist in local", downUrl);
            Uri uri = null;
            // From API 24, a FileProvider content Uri is built with the package name plus a fixed
            // suffix as the authority; older versions use a file Uri.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileReceiveActivity.fileprovider", new File(downUrl));
            }
            else {
                uri = Uri.fromFile(new File(downUrl));
            }
            playUri(mediaPlayer, uri, playingView);
        }
        else {
            final String localPath = VoiceUtil.getVoiceLocalPath(downUrl);
            if (FileUtil.exists(localPath)) {
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileReceiveActivity.fileprovider", new File(localPath));
                }
                else {
                    uri = Uri.fromFile(new File(localPath));
                }
                this.playUri(mediaPlayer, uri, playingView);
            }
            else {
                LogUtil.info("VoicePlayer", "playVoice -> the downUrl isn't exist in local, start load from server.", downUrl);
                downloadAndPlay(mediaPlayer, message.id, downUrl, localPath, playingView);
            }
        }
    }

    /**
     * 播放指定uri的语音
     */
    private void playUri(MediaPlayer player, Uri uri, View view) {
        LogUtil.info("VoicePlayer", "playVoice->uri = %s", uri);

        try {
            player.setDataSource(context, uri);
            // The stream type has to be set before preparation to take effect, so routing goes
            // between setDataSource and prepareAsync.
            applyAudioRoute(player);
            player.prepareAsync();

            onPlayEnd(view);
        }
        catch (Exception e) {
            LogUtil.e("VoicePlayer", "playVoice->play voice failed, uri = %s, error = %s", uri, e.getLocalizedMessage());
            // 播放录音错误
            notifyPlayStop();
            showToast(R.string.chat_voice_playfail_msg);
        }
    }

    /**
     * 下载远程语音文件并播放
     */
    private void downloadAndPlay(final MediaPlayer player, final long sessionId, String downUrl, final String localPath, final View view) {
        // Intermediate progress with result 0 and percent below 100 is ignored. Completion with
        // result 0 switches to the UI thread to build the Uri and play, and a nonzero result stops
        // the animation and shows a download-failure toast there.
        FileTransportFS.FSDownloadCallBack fsDownloadCallBack = new FileTransportFS.FSDownloadCallBack() {
            @Override
            public void callBack(long taskId, String downUrl, final String path, int result, int percent) {
                if (result == 0) {
                    if (percent >= 100) {
                        LogUtil.info("VoicePlayer", "downloadVoice->callBack->result = %d, percent = %d", result, percent);
                        // 下载音频文件成功，开始播放
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = null;
                                if (Build.VERSION.SDK_INT >= 24) {
                                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileReceiveActivity.fileprovider", new File(path));
                                }
                                else {
                                    uri = Uri.fromFile(new File(path));
                                }
                                playUri(player, uri, view);
                            }
                        });
                    }
                }
                else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyPlayStop();
                            showToast(R.string.chat_voice_downfail_msg);
                        }
                    });
                    LogUtil.e("VoicePlayer", "downloadVoice->callBack->download failed, result = %d", result);
                }
            }
        };

        // The message id is passed as the task key, which is what stop uses later to cancel the
        // download.
        FileTransportManager.instance().fsDownload(downUrl, null, localPath, sessionId, fsDownloadCallBack);

    }

    /**
     * 显示toast的通用接口
     *
     * @param stringId 需要显示的toast string的id
     */
    private void showToast(int stringId) {
        // The string and the toast both use the application instance, not the stored context.
        final String toast = MyApplication.getInstance().getString(stringId);
        // 显示通用toast提示
        DialogHelper.showToastWithContext(toast, MyApplication.getInstance(), false);
    }

    public static void releaseInstance() {
        // Stops and releases the last registered player; release clears the static field, so a
        // repeated call returns at once.
        if (instance == null) {
            return;
        }
        instance.stop();
        instance.release(null);
    }
}
