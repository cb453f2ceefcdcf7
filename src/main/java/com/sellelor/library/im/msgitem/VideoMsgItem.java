/*
 * Binds a video message into a chat list row: a thumbnail, a play button, a duration label and,
 * for outgoing messages still held locally, a resend button or a sending progress area. bindData
 * sets the starting state from the message and from the callback's isMsgSending answer.
 * onSendStart, onSendProgress and onSendEnd then update the same views while a send runs.
 * bindViews must run before the other methods, since they use the views it finds.
 */
package com.sellelor.library.im.msgitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.BitmapUtils2;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.base.widget.SendingProgressView;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.listener.ChatMsgCallback;

public class VideoMsgItem extends BaseMsgHolder
{

    /*内容显示区*/
    public ImageView contentImage;

    /*播放按钮*/
    private ImageView playButton;

    /*长度显示*/
    private TextView lengthText;

    /*发送进度*/
    public View progressArea;

    /**
     * The same object as the base holder's progressBar, cast to SendingProgressView; it stays null
     * when that view is absent.
     */
    public SendingProgressView progressView;

    @Override
    protected void bindViews(View view)
    {
        super.bindViews(view);
        contentImage = (ImageView) view.findViewById(ImResources.id.chat_msg_content_iv);
        playButton = (ImageView) view.findViewById(ImResources.id.chat_msg_play_btn);
        lengthText = (TextView) view.findViewById(ImResources.id.chat_msg_length_tv);
        progressArea = view.findViewById(ImResources.id.chat_msg_progress_area);
        if (progressBar != null)
        {
            progressView = (SendingProgressView) progressBar;
        }
    }

    @Override
    public void bindData(BaseData msg, int position, ChatUIConfig config, ChatMsgCallback callback)
    {
        super.bindData(msg, position, config, callback);
        Context context = contentImage.getContext();

        VideoData videoData = (VideoData) msg;
        // 重新发送、进度条
        boolean isSending = callback.isMsgSending(msg);
        // Only an outgoing message that is still a local temporary copy shows send state: while
        // sending, the progress area replaces the play and resend buttons; otherwise resend and
        // play are shown.
        if (msg.isFromMe() && msg.isLocalTempMsg())
        {
            resendButton.setVisibility(isSending ? View.GONE : View.VISIBLE);
            progressArea.setVisibility(isSending ? View.VISIBLE : View.GONE);
            playButton.setVisibility(isSending ? View.GONE : View.VISIBLE);
        }
        else
        {
            // All other messages hide resend and progress and show play, with each view
            // null-checked first.
            if (resendButton != null)
            {
                resendButton.setVisibility(View.GONE);
            }
            if (progressArea != null)
            {
                progressArea.setVisibility(View.GONE);
            }
            if (playButton != null)
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // The thumbnail source is chosen in order: a blank mediaThumb gives a bundled placeholder
        // that differs for outgoing and incoming messages, then a URL thumb is loaded by URI, then
        // a Base64 thumb is decoded. If decoding returns null, or none of the cases match, the
        // image view is left as it was.
        if (StringUtils2.isBlank(videoData.mediaThumb))
        {
            Bitmap bitmap = null;
            if (msg.isFromMe())
            {
                bitmap = BitmapFactory.decodeResource(contentImage.getContext().getResources(),
                        ImResources.drawable.chatting_thumb_not_exist_right);
            }
            else
            {
                bitmap = BitmapFactory.decodeResource(context.getResources(), ImResources.drawable.albums_default_icon);
            }
            contentImage.setImageBitmap(bitmap);
        }
        else if (videoData.isURLThumb())
        {
            contentImage.setImageURI(Uri.parse(videoData.mediaThumb));
        }
        else if (videoData.isBase64Thumb())
        {
            Bitmap bitmap = BitmapUtils2.base64ToThumb(videoData.mediaThumb);
            if (bitmap != null)
            {
                contentImage.setImageBitmap(bitmap);
            }
        }
        lengthText.setText(DateTimeUtils2.formatDuration(videoData.mediaDuration, false));
    }

    /**
     * 处理发送开始
     */
    @Override
    public void onSendStart()
    {
        AppLog.debug(TAG, "handleSendStart->video");
        resendButton.setVisibility(View.GONE);
        progressArea.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        // Progress restarts from 0 for each send, so a row reused from an earlier send does not
        // show its old value.
        progressView.setProgress(0);
    }

    /**
     * 处理发送进度
     *
     * @param progress 传入的最大进度为100
     */
    @Override
    public void onSendProgress(int progress)
    {
        AppLog.verbose(TAG, "handleSendProgress->video, progress= %d", progress);
        // Clamps the value into 0 to 100 before display, for example 130 becomes 100 and -5
        // becomes 0.
        progress = Math.min(Math.max(progress, 0), 100);
        progressView.setProgress(progress);
    }

    /**
     * 处理发送结束
     *
     * @param errorCode 错误码
     */
    @Override
    public void onSendEnd(int errorCode)
    {
        AppLog.debug(TAG, "handleSendEnd->video");

        // Whatever the result, the progress area is hidden and the play button shown again.
        progressArea.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        // Error code 0 means success and hides resend; any other code shows the resend button.
        if (errorCode == 0)
        {
            resendButton.setVisibility(View.GONE);
        }
        else
        {
            resendButton.setVisibility(View.VISIBLE);
        }
    }
}
