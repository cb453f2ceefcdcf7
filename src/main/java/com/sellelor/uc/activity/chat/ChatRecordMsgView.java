package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.sellelor.library.im.data.VoiceData;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MediaContent;

/**
 * The voice bubble of the app's chat: the waveform, duration and progress view of library/im,
 * fed from the app's Message (its audio MediaContent) instead of the library's VoiceData.
 */
public class ChatRecordMsgView extends com.sellelor.library.im.widget.ChatRecordMsgView {

    public ChatRecordMsgView(Context context) {
        super(context);
    }

    public ChatRecordMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRecordMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows a voice message: its duration (seconds) and waveform samples from the audio content;
     * a message whose content is not yet an audio MediaContent (a recording placeholder) shows a
     * zero length with the default waveform.
     */
    public void setMsg(Message msg) {
        setMsg(toVoiceData(msg));
    }

    static VoiceData toVoiceData(Message msg) {
        VoiceData data = new VoiceData();
        if (msg == null) {
            return data;
        }
        data.isFromMe = msg.isFromSelf();
        data.timestamp = msg.timestamp;
        data.recordState = msg.recordState;
        Object content = msg.getContent();
        if (content instanceof MediaContent) {
            MediaContent media = (MediaContent) content;
            data.mediaDuration = media.media_duration;
            data.mediaThumb = media.media_thumb;
            data.mediaFileName = media.media_filename;
            data.mediaDownUrl = media.media_down_url;
            data.mediaSize = media.media_filesize;
        }
        return data;
    }
}
