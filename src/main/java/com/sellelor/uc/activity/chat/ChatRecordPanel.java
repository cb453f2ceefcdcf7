package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.library.im.ImResources;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.builder.MessageFactory;
import com.sellelor.uc.mq.builder.CloudFileMessageBuilder;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

/**
 * Hold-to-talk panel of the app's chat room and group send. Pressing the round button starts a
 * voice recording in the RecordWaveView (which takes the place of the action bar), dragging up past
 * the wave view and the tips marks it for cancel, releasing finishes it.
 * <p>
 * The screen hears of it through a ChatMenuListener, as the chat room wires it:
 * onDeleteClick(placeholder) when recording starts (the placeholder row is appended),
 * onSaveClick(placeholder, file) when a recording is to be sent, onForwardClick(placeholder) when
 * it is cancelled (the row is removed), onRevokeClick(placeholder) when nothing could be recorded
 * (no sound reached the microphone: the permission alert, and the row is removed). The placeholder
 * is null when no session was set.
 * <p>
 * setRecordWaveView and setChatActionBar must be called before the first touch.
 */
public class ChatRecordPanel extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = "ChatRecordPanel";
    /** Recordings shorter than this (ms) are discarded with a toast. */
    private static final int MIN_INTERVAL_TIME = 1000;
    /** A press sooner than this (ms) after the last release records nothing. */
    private static final long MIN_RECORD_GAP = 1000L;

    private RecordWaveView recordWaveView;
    private ImageView recordStartImageView;
    private ImageView recordStartImageBgView;
    private TextView recordTipsTextView;
    private View chatActionBar;
    private ChatSession chatSession;
    private ChatMenuListener onChatRecordListener;
    private ChatRefreshListener stopPreVoicePlayerListener;
    private Message recordMsg;

    private boolean recordCancelable = false;
    private long lastMoveUpTime = 0L;
    private long nowMoveDownTime = 0L;
    /** While true the whole gesture is ignored (pressed too soon after the last one). */
    private boolean touchInMinFlag = false;
    /** True from the start of a recording until it is finished or cancelled; read by the screens. */
    public boolean recording = false;

    public ChatRecordPanel(Context context) {
        super(context);
        init();
    }

    public ChatRecordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatRecordPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(ImResources.layout.im_chat_record_panel, this, true);
        recordTipsTextView = (TextView) findViewById(ImResources.id.record_tips_tv);
        recordStartImageBgView = (ImageView) findViewById(ImResources.id.record_btn_bg_iv);
        recordStartImageView = (ImageView) findViewById(ImResources.id.record_btn_iv);
        recordStartImageBgView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                nowMoveDownTime = TimeUtil.currentTimeMillis();
                long during = nowMoveDownTime - lastMoveUpTime;
                recordCancelable = false;
                if (lastMoveUpTime > 0L && during > 0L && during < MIN_RECORD_GAP) {
                    touchInMinFlag = true;
                } else {
                    touchInMinFlag = false;
                    startRecord();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (recording && !touchInMinFlag) {
                    // y is relative to the button, so it goes negative above it.
                    int offsetY = (int) event.getY();
                    int limit = -(recordWaveView.getHeight() + recordTipsTextView.getHeight());
                    if (offsetY < limit) {
                        recordCancelable = true;
                        changeToCancelRedBg();
                    } else {
                        recordCancelable = false;
                        changeToRecordYellowBg();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!recording) {
                    changeToRecordWhiteBg();
                } else if (!touchInMinFlag) {
                    lastMoveUpTime = TimeUtil.currentTimeMillis();
                    finishRecord();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                recordCancelable = true;
                finishRecord();
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void finishRecord() {
        if (!recording) {
            return;
        }
        if (lastMoveUpTime - nowMoveDownTime < MIN_INTERVAL_TIME && !recordCancelable) {
            Toast.makeText(getContext(), getContext().getString(ImResources.string.chat_voice_tooshort_msg),
                    Toast.LENGTH_SHORT).show();
            recordCancelable = true;
        }
        // The wave view answers through the ChatActionListener set in setRecordWaveView, which
        // reads recordCancelable.
        recordWaveView.finishRecord(recordCancelable);
        changeToRecordWhiteBg();
        hiddenRecordWaveView();
        recording = false;
    }

    private void startRecord() {
        recording = true;
        recordCancelable = false;
        recordMsg = null;
        if (!PermissionUtil.hasRecordAudioPermission()) {
            PermissionUtil.requestPermission(PermissionUtil.REQ_RECORD_AUDIO);
            recordFailed();
            return;
        }
        if (recordWaveView.startRecord()) {
            // Measured from here, so the too-short check counts recording time only.
            nowMoveDownTime = TimeUtil.currentTimeMillis();
            changeToRecordYellowBg();
            show();
            if (onChatRecordListener != null) {
                recordMsg = buildPlaceholder();
                onChatRecordListener.onDeleteClick(recordMsg);
            }
        } else {
            recordFailed();
        }
    }

    /** The row shown while recording: an audio message of the session without a file yet. */
    private Message buildPlaceholder() {
        if (chatSession == null) {
            return null;
        }
        MediaContent media = new MediaContent();
        media.media_type = ChatMediaType.MediaTypeAudio;
        Message msg = MessageFactory.buildChatMessage(chatSession, media);
        if (msg != null) {
            msg.recordState = 1;
        }
        return msg;
    }

    private void show() {
        recordWaveView.setVisibility(View.VISIBLE);
        if (chatActionBar != null) {
            chatActionBar.setVisibility(View.INVISIBLE);
        }
    }

    private void recordFailed() {
        LogUtil.w(TAG, "startRecord->failed");
        Toast.makeText(getContext(), getContext().getString(ImResources.string.chat_voice_recordfailed_msg),
                Toast.LENGTH_LONG).show();
        changeToRecordWhiteBg();
        hiddenRecordWaveView();
        recordCancelable = true;
        finishRecord();
    }

    public boolean isRecording() {
        return recording;
    }

    public void hidden() {
        setVisibility(View.GONE);
        hiddenRecordWaveView();
    }

    public void hiddenRecordWaveView() {
        if (recordWaveView != null) {
            recordWaveView.setVisibility(View.GONE);
        }
        if (chatActionBar != null) {
            chatActionBar.setVisibility(View.VISIBLE);
        }
    }

    private void changeToCancelRedBg() {
        changeBg(getResources().getDrawable(ImResources.drawable.round_red_bg_shape),
                getResources().getString(ImResources.string.chat_voicecancel_instruct_msg2),
                getResources().getColor(ImResources.color.red));
        recordWaveView.changeToRecordRedBg();
    }

    private void changeToRecordYellowBg() {
        changeBg(getResources().getDrawable(ImResources.drawable.round_yellow_bg_shape),
                getResources().getString(ImResources.string.chat_voicecancel_instruct_msg1),
                getResources().getColor(ImResources.color.base_text_color_grey));
        recordWaveView.changeToRecordYellowdBg();
    }

    private void changeBg(Drawable drawable, String tips, int tipsTextColor) {
        recordTipsTextView.setVisibility(View.VISIBLE);
        recordStartImageView.setImageDrawable(getResources().getDrawable(ImResources.mipmap.chat_recording));
        recordStartImageBgView.setImageDrawable(drawable);
        recordTipsTextView.setText(tips);
        recordTipsTextView.setTextColor(tipsTextColor);
    }

    private void changeToRecordWhiteBg() {
        recordStartImageView.setImageDrawable(getResources().getDrawable(ImResources.mipmap.chat_recording_yellow));
        recordStartImageBgView.setImageDrawable(getResources().getDrawable(ImResources.drawable.round_white_bg_shape));
        recordTipsTextView.setText("");
        recordTipsTextView.setVisibility(View.INVISIBLE);
    }

    public void setChatSession(ChatSession chatSession) {
        this.chatSession = chatSession;
    }

    /** Set before setRecordWaveView when the listener also stops the voice being played. */
    public void setOnChatRecordListener(ChatMenuListener listener) {
        this.onChatRecordListener = listener;
        if (listener instanceof ChatRefreshListener) {
            setOnStopPreVoicePlayerListener((ChatRefreshListener) listener);
        }
    }

    /** Told when a recording starts, so a voice message being played stops. */
    public void setOnStopPreVoicePlayerListener(ChatRefreshListener listener) {
        this.stopPreVoicePlayerListener = listener;
        if (recordWaveView != null) {
            recordWaveView.setOnStopPreVoicePlayerListener(listener);
        }
    }

    public void setChatActionBar(View chatActionBar) {
        this.chatActionBar = chatActionBar;
    }

    public void setRecordWaveView(RecordWaveView recordWaveView) {
        this.recordWaveView = recordWaveView;
        if (recordWaveView == null) {
            return;
        }
        recordWaveView.setOnStopPreVoicePlayerListener(stopPreVoicePlayerListener);
        recordWaveView.setOnFinishedRecordPanelListener(new ChatActionListener() {
            /** Recording cancelled (or the wave could not be drawn): the row goes away. */
            @Override
            public void onStart() {
                if (onChatRecordListener != null) {
                    onChatRecordListener.onForwardClick(recordMsg);
                }
                recording = false;
            }

            /** Recording stopped with its file. */
            @Override
            public void onStartWithMessage(String filePath) {
                deliver(filePath);
            }

            /** Nothing reached the microphone. */
            @Override
            public void onFinish() {
                if (onChatRecordListener != null) {
                    onChatRecordListener.onRevokeClick(recordMsg);
                }
                recording = false;
            }

            /** The longest recording was reached: the file is kept and sent. */
            @Override
            public void onFinishWithMessage(String filePath) {
                changeToRecordWhiteBg();
                hiddenRecordWaveView();
                deliver(filePath);
            }

            /** The recorder failed: handled as a cancel. */
            @Override
            public void onCancel() {
                changeToRecordWhiteBg();
                hiddenRecordWaveView();
                recordCancelable = true;
                finishRecord();
            }

            /** The largest file was reached: the file is kept and sent. */
            @Override
            public void onCancelWithMessage(String filePath) {
                changeToRecordWhiteBg();
                hiddenRecordWaveView();
                deliver(filePath);
            }
        });
    }

    private void deliver(String filePath) {
        if (onChatRecordListener != null) {
            if (recordCancelable) {
                onChatRecordListener.onForwardClick(recordMsg);
            } else {
                if (recordMsg != null) {
                    recordMsg.recordState = 2;
                }
                onChatRecordListener.onSaveClick(recordMsg, filePath);
            }
        }
        recording = false;
    }
}
