/*
 * Builds and refreshes one voice-message row in the chat list, inflating a send or receive layout
 * and caching its child views on fields for later calls. createView must run first: it fills those
 * fields and tags the view with the holder. After that, bindData sets visibility for the
 * recording, sending, resend and unplayed cases, and bindListeners forwards clicks to a
 * ChatItemListener. The resend button and progress bar are assigned only for send rows. A player
 * drives the playback animation through onPlayStart and onPlayEnd, while resetState and
 * onTransferState switch the send controls as a transfer runs.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MediaContent;

public class VoiceMsgHolder extends ChatMsgItemFactory.ChatItemHolder {
    /**
     * 录音消息会话项(缩放音频图标及音频时间长度)
     */
    public ChatRecordMsgView recordMsgView;

    /**
     * 发送失败重发按钮
     */
    public ImageView resendButton;

    /**
     * 发送进度条
     */
    public ChatClockProgressBar progressBar;

    /**
     * 语音状态图标（未收听标识，已收听标识）
     */
    public ImageView stateIcon;

    /**
     * Holds the scale animation loaded by startPrepareAnimation while recording; clearBgAnimation
     * stops it through contentArea rather than through this field.
     */
    public Animation bgAnimation;

    /**
     * bindData initialises it on every bind with the inverse of isSend, the message and null.
     */
    public TranslateView translateView;

    @Override
    public View createView(LayoutInflater inflater, Message msg, boolean isSend) {
        View view;
        if (isSend) {
            // Only the send layout has the resend button and progress bar, so those two fields are
            // assigned only here and remain unset on received rows.
            view = inflater.inflate(R.layout.chat_voice_send_item, null);
            // 初始化重发的按钮和进度条
            resendButton = (ImageView) view.findViewById(R.id.chat_resend_btn);
            progressBar = (ChatClockProgressBar) view.findViewById(R.id.chat_msg_progress_bar);
        }
        else {
            view = inflater.inflate(R.layout.chat_voice_receive_item, null);
        }

        // 初始化公共视图组件
        initCommonViews(view);
        // 1. 初始化消息会话item的发送者区域视图
        fromArea = view.findViewById(R.id.chat_from_area);
        // 1.1 初始化消息会话item的发送者名字视图
        fromName = (TextView) view.findViewById(R.id.chat_from_name_tv);
        // 1.2 初始化消息会话item的发送时间视图
        fromTime = (TextView) view.findViewById(R.id.chat_from_time_tv);
        // 1.3 初始化消息会话item的头像视图
        portrait = (ImageView) view.findViewById(R.id.common_portrait_iv);
        // 2. 时间分隔线文本视图
        timeLine = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        // 3. 消息状态视图
        stateIcon = (ImageView) view.findViewById(R.id.chat_msg_state_iv);
        // 4. 消息内容视图区域
        contentArea = view.findViewById(R.id.chat_msg_content_area);
        recordMsgView = (ChatRecordMsgView) view.findViewById(R.id.chat_record_msg_view);
        translateView = (TranslateView) view.findViewById(R.id.translate_area);

        // Storing the holder as the tag lets code that has only the row view get this holder and
        // its cached children back without another lookup.
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(Context ctx, Message msg, boolean isSend, Object... extra) {
        // The base binding runs before the voice-specific visibility rules below.
        super.bindData(ctx, msg, isSend, extra);
        // 1、初始化语音item数据
        if (isSend) { // 发送语音item
            // The bubble and time are made INVISIBLE rather than GONE so they keep their layout
            // space while the content area pulses; resend and progress are removed entirely.
            if (msg.isRecording()) { // 录音的时候，进行样式更改并开启动画
                recordMsgView.setVisibility(View.INVISIBLE);
                fromTime.setVisibility(View.INVISIBLE);
                resendButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                startPrepareAnimation();
            }
            else { // 录音结束
                // Recording is over, so any pulse left from an earlier bind is stopped before the
                // bubble and time are shown again.
                clearBgAnimation();
                recordMsgView.setVisibility(View.VISIBLE);
                fromTime.setVisibility(View.VISIBLE);

                // The spinner and resend button are chosen only when state is 0; any other state
                // hides both.
                if (msg.state == 0) {
                    // 1.设置重发按钮和进度条
                    boolean isSending = msg.isSending();
                    LogUtil.verbose("VoiceMsgHolder",
                            " setItemValue->  msg.isSending=%b", isSending);
                    // isSending picks exactly one of the two controls: a running spinner while
                    // sending, otherwise the resend button with the spinner stopped.
                    if (isSending) {
                        resendButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.startAnim();
                    }
                    else {
                        resendButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        progressBar.stopAnim();
                    }
                }
                else {
                    if (resendButton != null) {
                        resendButton.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
        else { // 接受语音item
            // On received rows, the unplayed marker is hidden once state is 5 and shown for every
            // other state.
            if (msg.state == 5) { // 该语音消息已播放
                stateIcon.setVisibility(View.GONE);
            }
            else {
                stateIcon.setVisibility(View.VISIBLE);
            }
        }
        // 1.以时间长短设置内容域宽度
        if (msg.getContent() != null) {
            // The content is cast to MediaContent, and its duration sets the bubble width; for
            // example, a 15-second clip falls in the 11–20 band and gets 196dp.
            MediaContent audioContent = (MediaContent) msg.getContent();
            setBubbleWidth(recordMsgView, audioContent.media_duration);
        }

        // 2. 初始化该item的录音图标及录音文本信息
        if (recordMsgView != null) {
            recordMsgView.setMsg(msg);
        }
        translateView.init(!isSend, msg, null);
    }

    @Override
    public void bindListeners(final Message msg, final ChatItemListener listener) {
        super.bindListeners(msg, listener);
        // 4.1 初始化消息内容视图域点击监听器
        contentArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onContentClick(v, msg);

            }
        });
        // 4.2 初始化消息内容视图域长按监听器
        contentArea.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                listener.onContentLongClick(msg);
                // Returning true consumes the long press so it is not also delivered as a click.
                return true;
            }
        });
        // 重发选择监听器
        if (resendButton != null) {
            resendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onResendClick(msg);
                }
            });
        }
    }

    @Override
    public void resetState() {
        LogUtil.verbose("VoiceMsgHolder",
                "handleSendStart->voice");
        // Puts the row into its sending look: the spinner is shown and running and the resend
        // button is hidden.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.startAnim();
        resendButton.setVisibility(View.GONE);

    }

    @Override
    public void onTransferState(int sendResult) {
        LogUtil.verbose("VoiceMsgHolder",
                "handleSendEnd->voice\uff0c sendResult = %d", sendResult);
        // The spinner stops and hides in every case; a result of 0 hides the resend button and any
        // other value shows it.
        progressBar.stopAnim();
        progressBar.setVisibility(View.GONE);
        if (sendResult == 0) {
            resendButton.setVisibility(View.GONE);
        }
        else {
            resendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始播放动画
     */
    public void onPlayStart() {
        LogUtil.info("VoiceMsgHolder",
                "handlePlayStart -> start animation success which viewHolder.hashCode = %d");
        recordMsgView.startPlay();
        // The unplayed marker is hidden as soon as playback starts.
        stateIcon.setVisibility(View.GONE);
    }

    /**
     * 停止播放动画
     */
    public void onPlayEnd() {
        LogUtil.info("VoiceMsgHolder",
                "handlePlayEnd -> stop animation success which viewHolder.");
        recordMsgView.stopPlay();
        stateIcon.setVisibility(View.GONE);
    }

    /**
     * 清除录音背景图的缩放动画
     */
    private void clearBgAnimation() {
        // Clearing on contentArea stops whatever animation that view is running, including the one
        // from startPrepareAnimation.
        contentArea.clearAnimation();
    }

    /**
     * 初始化缩放动画效果, 启动录音背影图动画集效果显示
     */
    private void startPrepareAnimation() {
        // Each call loads a new animation from the application context and starts it on the
        // content area only if loading returned one.
        bgAnimation = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.prepare_record_bg);
        if (bgAnimation != null) {
            contentArea.startAnimation(bgAnimation);
        }
    }

    // 按语音时长设置语音条形图背景的宽度
    public static void setBubbleWidth(View content, int min) {
        // A null view returns without change; otherwise the width is written into the view's
        // current LayoutParams object.
        if (content == null) {
            return;
        }

        ViewGroup.LayoutParams params = content.getLayoutParams();
        // Duration in seconds (min) maps to four widths: up to 1 gives 156dp, 2–10 gives 176dp,
        // 11–20 gives 196dp, and above 20 gives 216dp. Zero or negative values take the first
        // band; for example, 8 converts 176dp to pixels.
        if (min <= 1) { // 1s
            params.width = (int) DeviceUtil2.dipToPixelFloat(156.0F);
        }
        else if (min <= 10) { // 2s-10s
            params.width = (int) DeviceUtil2.dipToPixelFloat(176.0F);
        }
        else if (min <= 20) { // 11s-20s
            params.width = (int) DeviceUtil2.dipToPixelFloat(196.0F);
        }
        else if (min > 20) { // 20s+
            params.width = (int) DeviceUtil2.dipToPixelFloat(216.0F);
        }
    }
}
