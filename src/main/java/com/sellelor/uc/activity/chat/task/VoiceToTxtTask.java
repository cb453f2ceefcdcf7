/*
 * Turns a received voice chat message into text on demand, or resets that conversion when run with
 * mode 1. The UI and the message store track progress through voiceToTextStatus: 1 while running,
 * 2 when done, 3 on failure and 0 when cancelled. In mode 0 the background step only starts the
 * work: it downloads the audio if needed, converts AMR to PCM and streams it into a cloud speech
 * recognizer. Results arrive later through callbacks that call publishProgress, so
 * onProgressUpdate, not onPostExecute, applies the recognized text to the message and the chat
 * list.
 */
package com.sellelor.uc.activity.chat.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.AmrToPcmConverter;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MediaContent;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 音频文件转文本异步任务
 */
public class VoiceToTxtTask extends AsyncTask<Void, ReturnMessage, ReturnMessage> {
    /**
     * Held weakly so a pending download or recognition does not keep the chat screen alive; the
     * callbacks check whether it was cleared or its activity destroyed.
     */
    private WeakReference<Context> contextRef;
    private int mode;  // 0表示开始语音转文本，1表示取消
    private Message message;
    private ChatRoomAdapter adapter;
    /**
     * Created per run in startRecognition; released by releaseRecognizer after the last result, on
     * any error, or in onPostExecute when the result failed.
     */
    private SpeechRecognizer recognizer;
    /**
     * Keyed by each result's sn field; the LinkedHashMap keeps first-insertion order, so
     * concatenating the values rebuilds the sentence in arrival order.
     */
    private HashMap<String, String> resultMap = new LinkedHashMap<String, String>();
    /**
     * Kept as a field so the conversion callbacks can release it once they finish or fail.
     */
    private AmrToPcmConverter amrConverter;

    /**
     * The adapter and message are required; if either is null, onPreExecute cancels the task.
     */
    public VoiceToTxtTask(int mode, Context context, ChatRoomAdapter adapter, Message message) {
        this.mode = mode;
        this.contextRef = new WeakReference(context);
        this.adapter = adapter;
        this.message = message;
    }

    /**
     * Sets up the speech SDK before any recognizer is created, then flips the status right away so
     * the list shows the spinner or the reset before any background work runs.
     */
    @Override
    protected void onPreExecute() {
        SpeechUtility.createUtility(MyApplication.getInstance(), "appid=YOUR_IFLYTEK_APPID");

        if (adapter != null && message != null) {
            if (mode == 0) {
                message.voiceToTextStatus = 1;
                adapter.notifyDataSetChanged();
            } else if (mode == 1) {
                message.voiceToTextStatus = 0;
                adapter.notifyDataSetChanged();
            }
        } else {
            // Without an adapter or message there is nothing to update, so the task is cancelled
            // and only a log line is left.
            cancel(true);
            LogUtil.d("VoiceToTxtTask", "onPreExecute -> invalid adapter or msg");
        }
    }

    /**
     * In mode 0 this returns soon after starting the download or conversion, so the returned
     * success means "started", not "recognized"; failures found later go through publishProgress
     * instead.
     */
    @Override
    protected ReturnMessage doInBackground(Void... params) {
        ReturnMessage code = new ReturnMessage(0);
        if (message == null) {
            code.errorCode = -1;
            LogUtil.d("VoiceToTxtTask", "doInBackground -> msg is null");
            return code;
        }

        if (mode == 0) {
            // Text recognized earlier is reused: the status goes straight to 2 and no download or
            // recognition happens.
            if (!TextUtils.isEmpty(message.voiceText)) {
                //语音消息已经转文本,无需再次转换
                message.voiceToTextStatus = 2;
                AppFactory.getMessageDAO().updateVoiceToTextStatus(message.id, 2, null);
                return code;
            } else {
                // The running status is stored before any work, so a reload of the chat shows the
                // conversion in progress.
                AppFactory.getMessageDAO().updateVoiceToTextStatus(message.id, 1, null);
                Object obj = message.getContent();
                // Only media content has a download URL; anything else is published as a failure
                // so onProgressUpdate marks status 3.
                if (obj == null || !(obj instanceof MediaContent)) {
                    code.errorCode = -1;
                    publishProgress(new ReturnMessage(-1));
                    return code;
                }
                MediaContent vc = (MediaContent) obj;
                if (!TextUtils.isEmpty(vc.media_down_url)) {
                    String downUrl = vc.media_down_url;
                    if (TextUtils.isEmpty(downUrl)) {
                        LogUtil.d("VoiceToTxtTask", "doInBackground -> the downUrl is null");
                        code.errorCode = -1;
                        return code;
                    }
                    // A URL that begins with "/" is taken as a path already on this device and
                    // read directly.
                    if (downUrl.startsWith("/")) {
                        LogUtil.debug("VoiceToTxtTask", "doInBackground -> the downUrl is exist in local: %s", downUrl);
                        startRecognition(downUrl);
                    } else {
                        // The remote URL is mapped to a local cache path; when that file is
                        // missing it is downloaded and recognition starts from the download
                        // callback, otherwise the cached file is used at once.
                        String localPath = VoiceUtil.getVoiceLocalPath(downUrl);
                        if (!TextUtils.isEmpty(localPath) && !FileUtil.fileExists(localPath)) {
                            LogUtil.debug("VoiceToTxtTask", "doInBackground -> the downUrl isn't exist in local, start load from server: %s", downUrl);
                            //下载语音文件
                            downloadVoice(message.id, downUrl, localPath);
                            return code;
                        } else {
                            startRecognition(localPath);
                        }
                    }
                } else {
                    code.errorCode = -1;
                    publishProgress(new ReturnMessage(-1));
                }
            }
        } else if (mode == 1) {
            // Cancelling only clears the status and returns the store's result; onPreExecute has
            // already reset the in-memory copy.
            message.voiceToTextStatus = 0;
            code = AppFactory.getMessageDAO().updateVoiceToTextStatus(message.id, 0, null);
        }

        return code;
    }

    /**
     * Re-reads the message from the adapter by id and sender, so updates land on the copy the list
     * shows; a status of 0 there means the user cancelled, and late results are then ignored.
     */
    @Override
    protected void onProgressUpdate(ReturnMessage... values) {
        ReturnMessage msg = null;
        if (values != null && values.length > 0) {
            msg = values[0];
        }
        if (msg != null) {
            if (adapter != null && message != null) {
                message = adapter.getMsg(message.id, message.from.userID);
                if (message != null && message.voiceToTextStatus != 0) {
                    // Successes carry the full text so far in body, from parseResult, and a
                    // Boolean last-result flag in data; the text is stored to the database by
                    // onResult, not here.
                    if (msg.isSuccess() && msg.body != null && msg.body instanceof String) {
                        message.voiceText = (String) msg.body;
                        // Partial results update the text only. Status 2 is set just when data
                        // marks the last result.
                        if ((msg.data instanceof Boolean) && (Boolean) msg.data) {
                            message.voiceToTextStatus = 2;
                        }
                    } else {
                        // Any failure, from init, download, conversion or recognition, clears the
                        // text and stores status 3 so the error state survives a reload.
                        message.voiceText = "";
                        message.voiceToTextStatus = 3;
                        AppFactory.getMessageDAO().updateVoiceToTextStatus(message.id, 3, message.voiceText);
                    }
                    adapter.notifyDataSetChanged();
                }

                // When the chat screen is gone, the message is broadcast so other components can
                // pick up its new state.
                if (contextRef != null && ActivityUtil.isActivityDestroyed(contextRef.get())) {
                    LogUtil.debug("VoiceToTxtTask", "onProgressUpdate -> activity is destroyed");
                    BroadcastHelper.broadcastVoice2TxtMsg(message, true);
                }
            }
        }
    }

    /**
     * For mode 0 this usually runs before recognition ends, so it only refreshes the list; a
     * failed result also tears down any recognizer already built.
     */
    @Override
    protected void onPostExecute(ReturnMessage result) {
        if (recognizer != null && result != null && !result.isSuccess()) {
            try {
                recognizer.cancel();
                recognizer.destroy();
            } catch (Exception e) {
                LogUtil.debug("VoiceToTxtTask", "onPostExecute -> mIat destroy error", e);
            }
        }

        // With the screen destroyed, a failed start is stored as status 3 here, since no list is
        // left to show it, and the message is broadcast instead.
        if (contextRef != null && ActivityUtil.isActivityDestroyed(contextRef.get())) {
            LogUtil.debug("VoiceToTxtTask", "onPostExecute -> activity is destroyed");
            if (mode == 0 && result != null && !result.isSuccess()) {
                if (message != null) {
                    message.voiceToTextStatus = 3;
                    AppFactory.getMessageDAO().updateVoiceToTextStatus(message.id, 3, null);
                }
            }

            BroadcastHelper.broadcastVoice2TxtMsg(message, true);
            return;
        }
        // Only refreshes when the message is still in the list and was not cancelled meanwhile.
        if (adapter != null && message != null) {
            Message currentMessage = adapter.getMsg(message.id, message.from.userID);
            if (currentMessage != null && currentMessage.voiceToTextStatus != 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called from the background step or the download callback; each failure path publishes a
     * ReturnMessage of -1, which onProgressUpdate turns into status 3.
     */
    private void startRecognition(String localPath) {
        if (TextUtils.isEmpty(localPath) || !FileUtil.fileExists(localPath)) {
            LogUtil.d("VoiceToTxtTask", "voice2txt -> invalid param: localPath");
            publishProgress(new ReturnMessage(-1));
            return;
        }

        if (contextRef == null || contextRef.get() == null) {
            LogUtil.d("VoiceToTxtTask", "voice2txt -> invalid contextRef context");
            publishProgress(new ReturnMessage(-1));
            return;
        }

        // A nonzero init code is reported as a failure; the recognizer object may still have been
        // returned.
        InitListener initListener = new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != 0) {
                    LogUtil.d("VoiceToTxtTask", "onPreExecute -> SpeechRecognizer init() failed");
                    publishProgress(new ReturnMessage(-1));
                }
            }
        };
        recognizer = SpeechRecognizer.createRecognizer(contextRef.get(), initListener);

        if (recognizer == null) {
            publishProgress(new ReturnMessage(-1));
            return;
        }
        configureRecognizer();
        // Cleared so fragments from a previous run do not get prefixed to this run's text.
        resultMap.clear();
        recognizer.setParameter("asr_source_path", localPath);

        try {
            if (new File(localPath).exists()) {
                final long start = System.currentTimeMillis();
                // The AMR file is decoded to a list of PCM buffers; recognition only starts in
                // onComplete, after the whole file has been decoded.
                amrConverter = new AmrToPcmConverter(localPath);
                amrConverter.setCallback(new AmrToPcmConverter.ConvertCallback() {
                    @Override
                    public void onComplete(ArrayList<byte[]> pcmList) {
                        LogUtil.debug("VoiceToTxtTask", "convert amr to pcm took %d ms", (System.currentTimeMillis() - start));
                        //Start recognize voice
                        if (recognizer.startListening(recognizerListener) != 0) {
                            amrConverter.release();
                            releaseRecognizer();
                            publishProgress(new ReturnMessage(-1));
                            return;
                        }
                        // Each PCM buffer is written in pieces of at most 4800 bytes, and
                        // stopListening then tells the recognizer the audio is over, so it
                        // delivers the final result to recognizerListener.
                        if (pcmList != null) {
                            for (byte[] buffer : pcmList) {
                                ArrayList<byte[]> buffers = splitAudio(buffer, buffer.length, 4800);
                                for (byte[] data : buffers) {
                                    if (null == data) {
                                        continue;
                                    }
                                    recognizer.writeAudio(data, 0, data.length);
                                }
                            }
                            recognizer.stopListening();
                        } else {
                            // A null PCM list means nothing was decoded, so the session is
                            // cancelled and reported as failed.
                            recognizer.cancel();
                            releaseRecognizer();
                            publishProgress(new ReturnMessage(-1));
                        }
                        amrConverter.release();
                        LogUtil.debug("VoiceToTxtTask", "doInBackground -> convert amr to pcm complete");
                    }

                    @Override
                    public void onError() {
                        amrConverter.release();
                        releaseRecognizer();
                        publishProgress(new ReturnMessage(-1));
                        LogUtil.d("VoiceToTxtTask", "doInBackground -> convert amr to pcm error");
                    }
                });
                amrConverter.start();
            } else {
                LogUtil.d("VoiceToTxtTask", "file not exist, localPath = %s", localPath);
                publishProgress(new ReturnMessage(-1));
            }
        } catch (Exception e) {
            LogUtil.debug("VoiceToTxtTask", "doInBackground -> convert exception: ", e);
            releaseRecognizer();
            publishProgress(new ReturnMessage(-1));
        }
    }

    private void releaseRecognizer() {
        if (recognizer != null) {
            try {
                recognizer.cancel();
                recognizer.destroy();
            } catch (Exception e) {
                LogUtil.debug("VoiceToTxtTask", "releaseRecognizer -> mIat destroy error", e);
            }
        }
    }

    /**
     * Only the callback with result 0 and progress 100 starts recognition, using the path the
     * callback reports; smaller progress values are skipped.
     */
    private void downloadVoice(long msgId, @NonNull String downUrl, @NonNull String localSavePath) {
        FileTransportFS.FSDownloadCallBack callBack = new FileTransportFS.FSDownloadCallBack() {
            @Override
            public void callBack(long businessCode, String orginUrl, String localPath, int result, int progress) {
                if (result == 0) {
                    if (progress < 100) {
                        return;
                    }
                    //下载成功
                    startRecognition(localPath);
                    LogUtil.debug("VoiceToTxtTask", "downloadVoice->callBack->localSavePath = %s", localPath);
                } else {//下载失败
                    publishProgress(new ReturnMessage(-1));
                    LogUtil.e("VoiceToTxtTask", "downloadVoice->callBack->download failed, result = %d", result);
                }
            }
        };
        FileTransportManager.instance().fsDownload(downUrl, null, localSavePath, msgId, callBack);
    }

    /**
     * 语音识别回调
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        // Each result is published at once, so the message shows partial text while recognition
        // goes on; the last one also stores status 2 with the full text and frees the recognizer.
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLastResult) {
            String text = parseResult(recognizerResult);
            ReturnMessage msg = new ReturnMessage(0);
            msg.body = text;
            msg.data = isLastResult;
            publishProgress(msg);
            if (isLastResult) {
                LogUtil.debug("VoiceToTxtTask", "onResult -> isLast");
                if (message == null) {
                    LogUtil.d("VoiceToTxtTask", "onResult -> msg is withdrew or deleted.");
                } else {
                    AppFactory.getMessageDAO().updateVoiceToTextStatus(message.id, 2, text);
                }
                releaseRecognizer();
            }
        }

        // Frees the recognizer first, then publishes -1 so the message moves to status 3.
        @Override
        public void onError(SpeechError speechError) {
            LogUtil.d("VoiceToTxtTask", "RecognizerListener -> onError: " + speechError);
            releaseRecognizer();
            publishProgress(new ReturnMessage(-1));
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Sets a Mandarin cloud recognizer with JSON results; the 8000 Hz sample rate must match the
     * PCM the AMR converter produces.
     */
    public void configureRecognizer() {
        if (recognizer == null) {
            return;
        }

        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("result_type", "json");
        recognizer.setParameter("language", "zh_cn");

        recognizer.setParameter("accent", "mandarin");
        // Silence timeouts of 10000 ms before and after speech keep long pauses in a voice message
        // from ending the session early.
        recognizer.setParameter("vad_bos", "10000");
        recognizer.setParameter("vad_eos", "10000");
        recognizer.setParameter("asr_ptt", "1");
        recognizer.setParameter("audio_source", "-1");
        recognizer.setParameter("sample_rate", "8000");
    }

    /**
     * Returns the whole text so far, not just this fragment; for example sn 1 with "你好" then sn 2
     * with "世界" returns "你好世界" on the second call.
     */
    private String parseResult(RecognizerResult result) {
        String text = extractText(result.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(result.getResultString());
            // optString gives an empty string when sn is absent, so those results still reach the
            // map; sn stays null only when the JSON cannot be parsed, and then the fragment is
            // dropped while earlier text is still returned.
            sn = resultJson.optString("sn");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A repeated sn replaces the earlier fragment but keeps its place in the order.
        if (sn != null) {
            resultMap.put(sn, text);
        }

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }

        LogUtil.debug("VoiceToTxtTask", "parseResult -> %s", resultBuffer.toString());
        return resultBuffer.toString();
    }

    /**
     * Returns an empty list when either length is not positive, the buffer is null, or it is
     * shorter than realbufferlen; otherwise it copies the data into chunks of buflen with a
     * shorter tail.
     */
    public ArrayList<byte[]> splitAudio(byte[] buffer, int realbufferlen, int buflen) {
        ArrayList<byte[]> resultBytes = new ArrayList<>();
        if (buflen <= 0) {
            return resultBytes;
        }
        if (realbufferlen <= 0) {
            return resultBytes;
        }
        if (buffer == null) {
            return resultBytes;
        }
        if (buffer.length < realbufferlen) {
            return resultBytes;
        }

        int readedDataLen = 0;
        // For example 10000 bytes with buflen 4800 gives chunks of 4800, 4800 and 400; exactly
        // 4800 bytes gives one chunk via the else branch, since buflen is not less than left.
        while (readedDataLen < realbufferlen) {
            int left = realbufferlen - readedDataLen;
            if (buflen < left) {
                byte[] oneBuf = new byte[buflen];
                System.arraycopy(buffer, readedDataLen, oneBuf, 0, buflen);
                resultBytes.add(oneBuf);
                readedDataLen += buflen;
            } else {
                byte[] oneBuf = new byte[left];
                System.arraycopy(buffer, readedDataLen, oneBuf, 0, left);
                resultBytes.add(oneBuf);
                readedDataLen += left;
            }
        }
        return resultBytes;
    }

    /**
     * Reads the ws array of words and appends each word's first candidate; e.g. ws
     * [{cw:[{w:"你"}]},{cw:[{w:"好"}]}] yields "你好".
     */
    public String extractText(String results) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(results);
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
