/*
 * Chat list row for video messages: it shows a thumbnail decoded from base64 with the formatted
 * duration and, on own messages, a send area with a progress view, cancel, play and resend
 * buttons. createView picks the layout, caches views and tags the view with the holder. bindData
 * sets visibility and the thumbnail and duration, and bindListeners wires the taps. resetState,
 * onSendProgress and onTransferState then move the send area from start through progress to end.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.base.widget.SendingProgressView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MediaContent;

public class VideoMsgHolder extends ChatMsgItemFactory.ChatItemHolder {
    /**
     * The progress, resend, cancel and play fields are set only on the send layout and stay null
     * for received messages.
     */
    private SendingProgressView progressView;
    private View progressArea;
    private ImageView resendButton;
    private ImageView cancelButton;
    private TextView durationText;
    private ImageView thumbView;
    private ImageView playButton;

    @Override
    public View createView(LayoutInflater inflater, Message message, boolean fromSelf) {
        View view;
        if (fromSelf) {
            view = inflater.inflate(R.layout.chat_video_send_item, null);
            resendButton = (ImageView) view.findViewById(R.id.chat_resend_btn);
            progressView = (SendingProgressView) view.findViewById(R.id.chat_msg_progress_bar);
            progressArea = view.findViewById(R.id.chat_msg_progress_area);
            cancelButton = (ImageView) view.findViewById(R.id.chat_msg_cancel_btn);
            playButton = (ImageView) view.findViewById(R.id.chat_msg_play_btn);

        } else {
            view = inflater.inflate(R.layout.chat_video_receive_item, null);
        }

        initCommonViews(view);
        fromArea = view.findViewById(R.id.chat_from_area);
        fromName = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTime = (TextView) view.findViewById(R.id.chat_from_time_tv);
        portrait = (ImageView) view.findViewById(R.id.common_portrait_iv);
        thumbView = (ImageView) view.findViewById(R.id.chat_msg_content_iv);
        timeLine = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);

        durationText = (TextView) view.findViewById(R.id.chat_msg_length_tv);
        contentArea = view.findViewById(R.id.chat_msg_content_area);

        view.setTag(this);

        return view;
    }

    @Override
    public void bindData(Context context, Message message, boolean fromSelf, Object... obj) {
        super.bindData(context, message, fromSelf, obj);

        // For own messages in state 0, exactly one of the resend button and the progress area is
        // visible, chosen by isSending.
        boolean bProgress = message.isSending();
        if (fromSelf && message.state == 0) {
            resendButton.setVisibility(bProgress ? View.GONE : View.VISIBLE);
            progressArea.setVisibility(bProgress ? View.VISIBLE : View.GONE);
        } else {
            // These null checks cover received rows, where the send views were never found.
            if (resendButton != null) {
                resendButton.setVisibility(View.GONE);
            }

            if (progressArea != null) {
                progressArea.setVisibility(View.GONE);
            }
        }

        if (message.getContent() != null) {
            MediaContent multimediaBody = (MediaContent) message.getContent();
            // When the thumbnail cannot be decoded, the image view keeps whatever it showed
            // before.
            Bitmap bm = MediaUtil.getThumbFromBase64Data(multimediaBody.media_thumb);
            if (bm != null) {
                thumbView.setImageBitmap(bm);
            }

            // The duration text is updated only when content is present.
            durationText.setText(TimeUtil.formatDuration(multimediaBody.media_duration, false));
        }
    }

    @Override
    public void bindListeners(final Message message, final ChatItemListener listener) {
        super.bindListeners(message, listener);
        // Unlike the text row, no content is bound here; bindData already set the thumbnail and
        // duration.
        contentArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onContentClick(v, message);
            }
        });

        contentArea.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                listener.onContentLongClick(message);
                return true;
            }
        });

        if (resendButton != null) {
            resendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onResendClick(message);
                }
            });
        }

        if (cancelButton != null) {
            // The cancel button reports to onRetryClick, not to a separate cancel callback.
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onRetryClick(message);
                }
            });
        }
    }

    @Override
    public void resetState() {
        LogUtil.i("VideoMsgHolder", "handleSendStart->video");
        // It uses send-layout views without null checks, so it must only reach own-message rows.
        // The progress is reset to 0 so an earlier send's value is not shown.
        resendButton.setVisibility(View.GONE);
        progressArea.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        progressView.setProgress(0);
    }

    @Override
    public void onTransferState(int result) {
        LogUtil.i("VideoMsgHolder", "handleSendEnd->video");
        progressArea.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        // The play button comes back once a send ends, whatever the result.
        playButton.setVisibility(View.VISIBLE);

        // A result of 0 keeps the resend button hidden; any other value shows it.
        if (result == 0) {
            resendButton.setVisibility(View.GONE);
        } else {
            resendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSendProgress(int progress) {
        LogUtil.i("VideoMsgHolder", "handleSendProgress->video");
        // Clamps the progress to 0..100 before display and before passing it to the parent. For
        // example, -5 becomes 0, 130 becomes 100, and 42 stays 42.
        progress = Math.min(Math.max(progress, 0), 100);
        progressView.setProgress(progress);
        super.onSendProgress(progress);
    }
}
