/*
 * Plays chat voice messages through one reused MediaPlayer. Each message's source is a local
 * absolute path, an already downloaded file, or a file fetched on demand, and the player is then
 * prepared asynchronously. The player's prepared, completion and error listeners start and stop
 * the matching message view's animation through the chat data cache, and report start and stop to
 * a VoicePlayCallback. After a message completes, the next cache item is played if it is an
 * incoming VoiceData whose msgState is not 4. curPlayVoice is the shared state: playVoice and
 * setData set it, while stop, release and the end of an auto-play chain clear it.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.sellelor.base.file.DownloadCallBack;
import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.db.DownloadPathManager;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.PromptHelper;
import com.sellelor.base.util.StringHasher;
import com.sellelor.base.util.TaskExecutor;
import com.sellelor.base.util.ToastUtils;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.MsgMarker;
import com.sellelor.library.im.listener.VoicePlayCallback;
import com.sellelor.library.im.msgitem.BaseMsgHolder;
import com.sellelor.library.im.msgitem.VoiceMsgItem;
import com.sellelor.library.im.ui.IChatDataCache;

import java.io.File;

// 播放器控制
public class VoicePlayer implements MsgMarker
{
    private static final String TAG = "VoicePlayer";
    private Context context;
    private IChatDataCache dataCache;
    private VoicePlayCallback playListener;

    /**
     * The message being prepared, downloaded or played. While it is non-null, isPlaying() reports
     * true even before any audio is heard.
     */
    private VoiceData curPlayVoice;

    /**
     * One player is shared by every message and reset before each new source. clear() nulls it,
     * and after that no further playback is possible.
     */
    private MediaPlayer mPlayer;
    private boolean mEarPhoneMode = false;
    private AudioManager am;
    /**
     * Set true only in onPrepared and false on completion, error and stop. It therefore stays
     * false during download and preparation, unlike isPlaying().
     */
    private boolean isPlaying = false;

    /**
     * Creates the AudioManager and the player with its listeners once. The public constructor
     * chains here and then stores the message.
     */
    private VoicePlayer(Context context)
    {
        this.context = context;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initMediaPlayer();
    }

    public AudioManager getAudioManager()
    {
        return am;
    }

    public VoicePlayer(Context context, IChatDataCache dataCache, VoiceData voiceMsg)
    {
        this(context);
        setData(context, dataCache, voiceMsg);
    }

    /**
     * Only the two volume keys are handled, and only they return true, so the caller can consume
     * them. For example, volume up while audio plays in earphone mode raises STREAM_VOICE_CALL and
     * shows the system volume UI.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        int direction = AudioManager.ADJUST_LOWER;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            handled = true;
            direction = AudioManager.ADJUST_RAISE;
        }

        if (handled) {
            // This uses the isPlaying field, so the ring stream is adjusted while a message is
            // still downloading or preparing.
            if (mEarPhoneMode && isPlaying) { // headset mode in playing
                am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI);
            } else if (isPlaying) { // other mode in playing
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
            } else { // not in playing
                am.adjustStreamVolume(AudioManager.STREAM_RING, direction, AudioManager.FLAG_SHOW_UI);
            }
        }
        return handled;
    }

    /**
     * Only stores the references and does not stop current audio, which is why playOrPauseMessage
     * calls stop first.
     */
    public void setData(Context context, IChatDataCache dataCache, VoiceData voiceMsg)
    {
        this.context = context;
        this.dataCache = dataCache;
        this.curPlayVoice = voiceMsg;
        AppLog.debug(TAG, "setData");
    }

    /**
     * Requires a non-null message from setData or the constructor, because playVoice reads its
     * fields at once.
     */
    public void start()
    {
        playVoice(mPlayer, curPlayVoice);
    }

    /**
     * Passing the view lets updateVoiceMsgState start a ChatRecordMsgView animation when the cache
     * has no holder for the message.
     */
    public void start(View view)
    {
        playVoice(mPlayer, curPlayVoice, view);
    }

    public void stop()
    {
        AppLog.info(TAG, "stop");
        // onPlayEnd runs while curPlayVoice is still set, so the listener and the view holder
        // still receive the message before it is cleared.
        onPlayEnd();

        // 播放停止，取消下载监听。
        if (curPlayVoice != null) {
            // Dropping the callback by local key keeps a pending download from starting playback
            // after the stop.
            FileTransportManager.instance().removeDownloadCallBack(curPlayVoice.getLocalKey());
            curPlayVoice = null;
        }

        if (mPlayer == null) {
            AppLog.warn(TAG, "MediaPlayer is null.");
            return;
        }

        isPlaying = false;
        // isPlaying and stop can throw IllegalStateException in some player states, for example
        // after release. The exception is logged and not rethrown.
        try {
            if (mPlayer.isPlaying()) {
                AppLog.info(TAG, "stop -> the voice is playing.");
                mPlayer.stop();
            } else {
                AppLog.warn(TAG, "stop -> the voice maybe play completed.");
            }
        } catch (IllegalStateException e) {
            AppLog.warn(TAG, "stop->exception: %s", e.getMessage());
        }
    }

    /**
     * Releases the given player, or the own one when null. The mPlayer field keeps its reference,
     * and clear() nulls it afterwards.
     */
    public synchronized void release(MediaPlayer player)
    {
        AppLog.debug(TAG, "release->player = %s", player);
        if (player != null) {
            player.release();
        } else {
            if (mPlayer != null) {
                mPlayer.release();
            }
        }
        curPlayVoice = null;
    }

    public void clear()
    {
        // stop comes before release so it can still query the live player. The references are
        // dropped only after that.
        stop();
        release(null);
        playListener = null;
        dataCache = null;
        context = null;
        mPlayer = null;
    }

    public boolean isPlaying()
    {
        if (mPlayer == null) return false;
        if (mPlayer.isPlaying()) {
            return true;
        } else {
            return curPlayVoice == null ? false : true;
        }
    }

    /**
     * The parameter shadows the field, and equals is called on the argument, so the argument must
     * be non-null while something is playing.
     */
    public boolean isPlaying(VoiceData curPlayVoice)
    {
        if (!isPlaying()) {
            return false;
        } else {
            if (!curPlayVoice.equals(this.curPlayVoice)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public VoiceData getCurrentPlaying()
    {
        return curPlayVoice;
    }

    /**
     * Acts as a tap toggle. The same message stops, and a different one stops the old message,
     * then loads and starts the new one. newVoice must be non-null, but curPlayVoice may be null.
     */
    public void playOrPauseMessage(VoiceData newVoice)
    {
        if (newVoice.equals(curPlayVoice)) {
            // 查看从语音消息中发现它是我正在播放的语音消息, stop it.
            AppLog.info(TAG, "playOrPauseMessage->stop current playing voice[old msgId = new msgId = %d]",
                    curPlayVoice.getLocalKey());
            stop();
        } else {
            // 从语音消息中发现它是一条新的消息则stop it and play the new voice message and update the unread status.
            AppLog.info(TAG, "playOrPauseMessage->stop current playing voice[old msgId = %d] " +
                    "so that start play new voice[new msgId = %d],", curPlayVoice == null ? null : curPlayVoice.getLocalKey(), newVoice.getLocalKey());
            stop();
            // The new message reuses the current context and cache.
            setData(context, dataCache, newVoice);
            start();
        }
    }

    /**
     * A change during playback switches the stream type and audio mode at once. Otherwise it takes
     * effect at the next setStreamType call in playVoice.
     */
    public void setEarphoneMode(boolean mode)
    {
        AppLog.debug(TAG, "setEarphoneMode->mode = %b", mode);
        mEarPhoneMode = mode;
        if (isPlaying) {
            setStreamType(mPlayer);
        }
    }

    public void setPlayListener(VoicePlayCallback playListener)
    {
        this.playListener = playListener;
    }

    /**
     * The listeners are registered on mPlayer, so the player they receive is always this one.
     */
    private void initMediaPlayer()
    {
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer player)
            {
                AppLog.info(TAG, "onPrepared -> audio ready to play");
                isPlaying = true;
                onVoicePrepared(player);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer player)
            {
                AppLog.info(TAG, "onCompletion -> audio complete play");
                isPlaying = false;
                onPlayCompleted(player);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer player, int arg1, int arg2)
            {
                AppLog.warn(TAG, "onError -> audio play error");
                isPlaying = false;
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener afterwards.
                return onPlayError(player);
            }
        });
    }

    private void onVoicePrepared(MediaPlayer player)
    {
        // Playback starts only here, once asynchronous preparation has finished.
        player.start();
        onPlayStart();
    }

    private void onPlayStart()
    {
        if (dataCache == null) {
            AppLog.warn(TAG, "onPlayStart-> dataCache is null");
            return;
        }

        if (curPlayVoice == null) {
            AppLog.warn(TAG, "onPlayStart-> curPlayVoice is null: %s", curPlayVoice);
            return;
        }

        // The holder is null when the message row is not on screen, and then only the log branch
        // runs.
        BaseMsgHolder viewHolder = dataCache.getViewHolder(curPlayVoice.getLocalKey());
        if (viewHolder instanceof VoiceMsgItem) {
            AppLog.info(TAG, "onPlayStart -> ready to start audio animation which msgId = %d ",
                    curPlayVoice.getLocalKey());
            ((VoiceMsgItem) viewHolder).startPlay();
        } else {
            AppLog.debug(TAG, "onPlayStart->unknown viewHolder type:%s", viewHolder);
        }

    }

    /**
     * Marks an incoming message as listened (state 4) and notifies the listener, then updates the
     * unread indicator or the record view. It is called right after prepareAsync, so it runs
     * before playback actually begins.
     */
    public void updateVoiceMsgState(View view)
    {
        if (curPlayVoice == null) {
            AppLog.warn(TAG, "onPlayEnd-> curPlayVoice is null: %s", curPlayVoice);
            return;
        }
        //更新语音消息已听  在聊天消息中调用 dataCache不为空，在聊天记录详情中调用 view不为空
        if (!curPlayVoice.isFromMe && curPlayVoice.msgState != 4) {
            curPlayVoice.msgState = 4;
            if (playListener != null)
                playListener.onVoicePlay(curPlayVoice);
        }

        if (dataCache == null) {
            AppLog.warn(TAG, "onPlayEnd-> dataCache is null");
            return;
        }
        BaseMsgHolder viewHolder = dataCache.getViewHolder(curPlayVoice.getLocalKey());
        if (viewHolder instanceof VoiceMsgItem) {
            ((VoiceMsgItem)viewHolder).stateIcon.setVisibility(View.GONE);
        } else {
            if (view != null && view instanceof ChatRecordMsgView) {
                ((ChatRecordMsgView) view).startPlay();
            } else {
                AppLog.debug(TAG, "onPlayEnd->unknown viewHolder type:%s", viewHolder);
            }
        }
    }

    /**
     * Undoes the MODE_IN_CALL that setStreamType sets in earphone mode, but only while a message
     * is loaded.
     */
    private void restoreAudioMode()
    {
        if (mEarPhoneMode && curPlayVoice != null) {
            am.setMode(AudioManager.MODE_NORMAL);
        }
    }

    private void onPlayEnd()
    {
        // The audio mode is restored before the null checks, so it resets even when there is no
        // cache and no listener is notified.
        restoreAudioMode();
        if (dataCache == null) {
            AppLog.warn(TAG, "onPlayEnd-> dataCache is null");
            return;
        }

        if (curPlayVoice == null) {
            AppLog.warn(TAG, "onPlayEnd-> curPlayVoice is null: %s", curPlayVoice);
            return;
        }

        if (playListener != null) {
            playListener.onVoiceStop(curPlayVoice);
        }
        BaseMsgHolder viewHolder = dataCache.getViewHolder(curPlayVoice.getLocalKey());
        if (viewHolder instanceof VoiceMsgItem) {
            AppLog.info(TAG, "onPlayEnd -> ready to stop audio animation which msgId = %d ",
                    curPlayVoice.getLocalKey());
            ((VoiceMsgItem) viewHolder).stopPlay();
        } else {
            AppLog.info(TAG, "onPlayEnd->unknown viewHolder type:%s", viewHolder);
        }
    }

    /**
     * Plays a short prompt, then tries to continue. For example, when the message at position 3
     * ends and getItem(4) is incoming VoiceData with msgState other than 4, it plays next on the
     * same player. Otherwise the chain ends.
     */
    private void onPlayCompleted(MediaPlayer player)
    {
        // 语音播完声音提示!
        PromptHelper.playShortPrompt(context,
                ImResources.raw.play_completed, mEarPhoneMode);

        // With no cache or no message, only the prompt plays and curPlayVoice is left as it is.
        if (curPlayVoice != null && dataCache != null) {
            onPlayEnd();
            // 判断下一条语音消息是否为声音消息，如果是继续播放，否则不播放
            int position = dataCache.getPosition(curPlayVoice);
            // A negative position means the message is no longer in the cache, so auto-play stops.
            if (position < 0) {
                curPlayVoice = null;
                return;
            }
            BaseData item = dataCache.getItem(position + 1);
            if (item != null && item instanceof VoiceData && item.msgState != 4 && !item.isFromMe()) {
                // playVoice resets the player and makes the next item curPlayVoice.
                playVoice(player, (VoiceData) item);
            } else {
                curPlayVoice = null;
            }
        }
    }

    private boolean onPlayError(MediaPlayer player)
    {
        onPlayEnd();
        prompt(ImResources.string.chat_voice_playfail_msg);
        return true;
    }

    /**
     * Earphone mode routes audio to the voice-call stream with in-call mode and the speaker off.
     * Speaker mode uses the music stream, normal mode and the speaker on. It is called before
     * prepareAsync because setAudioStreamType must precede preparation.
     */
    private void setStreamType(MediaPlayer player)
    {
        if (mEarPhoneMode) {
            // headset mode
            if (player != null) {
                player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            am.setMode(AudioManager.MODE_IN_CALL);
            am.setSpeakerphoneOn(false);
        } else {
            // speaker mode
            if (player != null) {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(true);
        }
    }

    private void playVoice(MediaPlayer player, VoiceData voiceMsg)
    {
        playVoice(player, voiceMsg, null);
    }

    private void playVoice(final MediaPlayer player, final VoiceData voiceMsg, final View view)
    {
        AppLog.info(TAG, "playVoice->localId = %s", voiceMsg.localId);
        String downUrl = voiceMsg.mediaDownUrl;
        // An empty url shows a toast and returns without touching curPlayVoice or the player.
        if (TextUtils.isEmpty(downUrl)) {
            AppLog.warn(TAG, "playVoice->downUrl is null, msg = %s", voiceMsg);
            prompt(ImResources.string.chat_voice_playfail_msg);
            return;
        }

        // curPlayVoice is set before reset, so stop and isPlaying see the new message while it
        // downloads.
        curPlayVoice = voiceMsg;
        player.reset();

        // downUrl为本地文件绝对路径。
        if (downUrl.startsWith("/")) {
            AppLog.info(TAG, "playVoice -> the downUrl is exist in local", downUrl);
            playVoice(player, Uri.fromFile(new File(downUrl)), view);
        } else {
            String fileName = voiceMsg.mediaFileName;
            // fileName为空用voiceMsg.mediaDownUrl的哈希值
            if (CollectionUtils.isEmpty(fileName)) {
                // Without a file name, the name is derived from the url with an .amr suffix.
                fileName = StringHasher.hash(voiceMsg.mediaDownUrl) + ".amr";
            }
            // The returned path serves both as the cache check and as the download target.
            String filePath = DownloadPathManager.getOrCreateLocalPath(fileName, downUrl);
            if (FileUtils2.fileExists(filePath)) {
                playVoice(player, Uri.fromFile(new File(filePath)), view);
            } else {
                AppLog.info(TAG, "playVoice -> the downUrl isn't exist in local, start load from server.", downUrl);
                downloadVoice(player, voiceMsg.getLocalKey(), downUrl, filePath, view);
            }
        }
    }

    private void playVoice(MediaPlayer player, Uri uri, View view)
    {
        AppLog.info(TAG, "playVoice->uri = %s", uri);
        try {
            // The player was reset in the caller, so a new data source can be set. Any exception
            // here, such as an unreadable file, ends the play with a failure toast.
            player.setDataSource(context, uri);
            // 音频流的流向设定
            setStreamType(player);
            // Asynchronous, so playback only begins in onPrepared.
            player.prepareAsync();
            //增加语音消息已听
            updateVoiceMsgState(view);
        } catch (Exception e) {
            AppLog.error(TAG, "playVoice->play voice failed, uri = %s, error = %s", uri, e.getLocalizedMessage());
            onPlayEnd();
            prompt(ImResources.string.chat_voice_playfail_msg);
        }
    }

    private void downloadVoice(final MediaPlayer player, final Object localKey,
                               final String downUrl, final String localPath, final View view)
    {
        // The callback is registered under the message's local key, which lets stop remove it.
        DownloadCallBack callBack = new DownloadCallBack()
        {

            @Override
            public void onPercentCallBack(Object key, int percent)
            {
                AppLog.debug(TAG, "onPercentCallBack->localKey: %s, percent= %d", key, percent);
            }

            @Override
            public void onResultCallBack(Object key, String url, final String localSavePath, int result)
            {
                // Result 0 is treated as success. Both outcomes are posted through TaskExecutor
                // instead of running inside the download callback.
                if (result == 0) {
                    AppLog.info(TAG, "downloadVoice->callBack->result = %d, downURL: %s", result, url);
                    TaskExecutor.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            Uri uri = Uri.fromFile(new File(localSavePath));
                            playVoice(player, uri, view);
                        }
                    });
                } else {
                    TaskExecutor.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Failure ends the play as if stopped but leaves curPlayVoice set, and
                            // shows the download-failure toast.
                            onPlayEnd();
                            prompt(ImResources.string.chat_voice_downfail_msg);
                        }
                    });
                    AppLog.error(TAG, "downloadVoice->callBack->download failed, result = %d, downURL: %s", result, url);

                }
            }
        };
        FileTransportManager.instance().fsDownload(downUrl, null, localPath, localKey, callBack);
    }

    private void prompt(int resId)
    {
        // Needs a non-null context, which clear() sets to null.
        ToastUtils.showToastWithDuration(context, context.getString(resId), false);
    }
}
