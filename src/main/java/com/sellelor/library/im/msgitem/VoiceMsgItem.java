/*
 * Binds a voice message into a chat list row. An outgoing message has three looks: still recording
 * (content hidden, with a prepare animation on the content area), a local temporary message (clock
 * animation while sending, or a resend button when not), or sent (neither). Incoming messages show
 * a state icon until played, and the content area width is set from the duration in every case.
 * The send callbacks start and stop the clock animation, while startPlay and stopPlay drive the
 * record view's play animation.
 */
package com.sellelor.library.im.msgitem;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.PromptHelper;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.ChatMsgCallback;
import com.sellelor.library.im.widget.ChatClockProgressBar;
import com.sellelor.library.im.widget.ChatRecordMsgView;

public class VoiceMsgItem extends BaseMsgHolder
{

    /*语音消息显示区*/
    public ChatRecordMsgView recordView;

    /*读取状态*/
    public ImageView stateIcon;

    /*时钟*/
    public ChatClockProgressBar clockBar;

    /*准备动画*/
    public Animation prepareAnim;

    @Override
    protected void bindViews(View view)
    {
        super.bindViews(view);
        recordView = (ChatRecordMsgView) view.findViewById(ImResources.id.chat_record_msg_view);
        stateIcon = (ImageView) view.findViewById(ImResources.id.chat_msg_state_iv);
        // clockBar is the base holder's progressBar cast to ChatClockProgressBar, and stays null
        // when that view is absent.
        if (progressBar != null)
        {
            clockBar = (ChatClockProgressBar) progressBar;
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void bindData(BaseData msg, int position, ChatUIConfig config, ChatMsgCallback callback)
    {
        super.bindData(msg, position, config, callback);
        VoiceData voiceData = (VoiceData) msg;
        if (msg.isFromMe())
        {
            if (voiceData.isRecording())
            {
                // INVISIBLE rather than GONE keeps the record view and the time text in the layout
                // while the content area runs the prepare animation.
                recordView.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.INVISIBLE);
                resendButton.setVisibility(View.GONE);
                clockBar.setVisibility(View.GONE);
                startPrepareAnim();
            }
            else
            {
                // Clears any prepare animation left on the content area by an earlier recording
                // bind of this holder before the finished message is shown.
                clearIconAnimation();
                recordView.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);

                // 重新发送、进度条
                if (msg.isLocalTempMsg())
                {
                    boolean isSending = callback.isMsgSending(msg);
                    AppLog.debug(TAG, " setItemValue->  msg.isSending=%b", isSending);
                    // While sending, the clock bar animates; a local message not being sent shows
                    // resend and stops the clock instead.
                    if (isSending)
                    {
                        resendButton.setVisibility(View.GONE);
                        clockBar.setVisibility(View.VISIBLE);
                        clockBar.startAnim();
                    }
                    else
                    {
                        resendButton.setVisibility(View.VISIBLE);
                        clockBar.setVisibility(View.GONE);
                        clockBar.stopAnim();
                    }
                }
                else
                {
                    resendButton.setVisibility(View.GONE);
                    clockBar.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // The state icon marks an incoming voice message that has not yet been played.
            if (voiceData.isPlayed())
            {
                stateIcon.setVisibility(View.GONE);
            }
            else
            {
                stateIcon.setVisibility(View.VISIBLE);
            }
        }
        /*设置各个状态的宽度*/
        PromptHelper.setWidthByCount(contentArea, voiceData.mediaDuration);
        recordView.setMsg(voiceData);
    }

    @Override
    public void onSendStart()
    {
        super.onSendStart();
        // The clock animation is started after the base holder's own send-start handling;
        // onSendEnd mirrors this by stopping it after the base call.
        clockBar.startAnim();
    }

    @Override
    public void onSendEnd(int errorCode)
    {
        super.onSendEnd(errorCode);
        clockBar.stopAnim();
    }

    @Override
    public void onSendProgress(int progress)
    {
        super.onSendProgress(progress);
    }

    /**
     * 清除Icon动画
     */
    private void clearIconAnimation()
    {
        contentArea.clearAnimation();
    }

    /**
     * 开始录制动画
     */
    private void startPrepareAnim()
    {
        // A new Animation is loaded on every call, and a null result skips starting it.
        prepareAnim = AnimationUtils.loadAnimation(recordView.getContext(), ImResources.anim.prepare_record_bg);
        if (prepareAnim != null)
        {
            contentArea.startAnimation(prepareAnim);
        }
    }

    /**
     * 开始播放语音消息->播放动画
     */
    public void startPlay()
    {
        AppLog.info(TAG, "handlePlayStart->start play animation");
        recordView.startPlay();
        // Starting and stopping playback both hide the state icon, so the unplayed mark stays
        // hidden in this row once playback begins.
        stateIcon.setVisibility(View.GONE);
    }

    /**
     * 结束播放语音消息-> 停止播放动画
     */
    public void stopPlay()
    {
        AppLog.info(TAG, "handlePlayEnd -> stop play animation.");
        recordView.stopPlay();
        stateIcon.setVisibility(View.GONE);
    }
}
