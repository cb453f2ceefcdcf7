/*
 * Builds and fills one chat row that shows an image message, using a send layout or a receive
 * layout. createView inflates the layout, caches its child views in the holder's fields and tags
 * the view with the holder. bindData then resets the image size, sets the send controls and picks
 * a thumbnail from whichever content type the message carries. bindListeners routes taps to a
 * ChatItemListener, while resetState, onSendProgress and onTransferState drive the send controls
 * as a transfer starts, advances and ends. hasMediaContent and mediaDownloadUrl are rebuilt on
 * every bind and exposed to subclasses through isMediaLoaded and the protected field.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.MessageSender;
import com.sellelor.uc.base.util.MimeParser;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.base.widget.SendingProgressView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.APIImageContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ImageMsgHolder extends ChatMsgItemFactory.ChatItemHolder {

    private static final String TAG = "ImageMsgHolder";

    public GifImageView contentImageView;

    public ImageView resendButton;

    public View progressArea;

    public ImageView cancelButton;

    public SendingProgressView sendingProgressView;

    /**
     * Becomes true when bindData finds a usable media source: a MediaContent part in MIME text, or
     * a non-empty thumbnail in MediaContent or APIImageContent. It is reset at the start of every
     * bindData.
     */
    private boolean hasMediaContent;

    /**
     * Cleared in both createView and bindData, so a reused holder never keeps the previous
     * message's value. It is set only in the branches that assign it; for example, a MediaContent
     * that has a thumbnail leaves it null.
     */
    protected String mediaDownloadUrl;

    @Override
    public View createView(LayoutInflater inflater, Message fromMessage, boolean sendOrReceive) {
        mediaDownloadUrl = null;
        View view;
        // Only the send layout looks up the resend, progress and cancel views. A holder created
        // with the receive layout keeps them null, which is why bindData and bindListeners
        // null-check them.
        if (sendOrReceive) {
            view = inflater.inflate(R.layout.chat_image_send_item, null);
            resendButton = (ImageView) view.findViewById(R.id.chat_resend_btn);
            sendingProgressView = (SendingProgressView) view.findViewById(R.id.chat_msg_progress_bar);
            progressArea = view.findViewById(R.id.chat_msg_progress_area);
            cancelButton = (ImageView) view.findViewById(R.id.chat_msg_cancel_btn);
        } else {
            view = inflater.inflate(R.layout.chat_image_receive_item, null);
        }

        // common view objects
        initCommonViews(view);

        readStatus = (TextView) view.findViewById(R.id.chat_unread_tv);
        fromArea = view.findViewById(R.id.chat_from_area);
        fromName = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTime = (TextView) view.findViewById(R.id.chat_from_time_tv);
        portrait = (ImageView) view.findViewById(R.id.common_portrait_iv);

        contentImageView = (GifImageView) view.findViewById(R.id.chat_msg_content_iv);
        timeLine = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        contentArea = view.findViewById(R.id.chat_msg_content_area);
        // Storing the holder as the view's tag lets it be fetched back later with getTag().
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(Context context, Message fromMessage, boolean sendOrReceive, Object... objects) {
        // The shared binding in the parent runs first, before the image-specific state is set.
        super.bindData(context, fromMessage, sendOrReceive, objects);
        // 进行图片内容区布局大小设置，默认为图片原始大小
        ViewGroup.LayoutParams params = contentImageView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentImageView.setLayoutParams(params);
        boolean isSending = fromMessage.isSending();
        // Send controls are driven only for sent rows with fromMessage.state == 0. While
        // fromMessage.isSending() is true, progress and cancel show and resend hides; otherwise only
        // resend shows.
        if (sendOrReceive && fromMessage.state == 0) {
            resendButton.setVisibility(isSending ? View.GONE : View.VISIBLE);
            progressArea.setVisibility(isSending ? View.VISIBLE : View.GONE);
            sendingProgressView.setVisibility(isSending ? View.VISIBLE : View.GONE);
            cancelButton.setVisibility(isSending ? View.VISIBLE : View.GONE);
        } else {
            if (resendButton != null) {
                resendButton.setVisibility(View.GONE);
            }
            if (progressArea != null) {
                progressArea.setVisibility(View.GONE);
            }
        }

        Object data = fromMessage.getContent();

        // Both outputs are reset before parsing, so content of an unknown type leaves
        // hasMediaContent false and mediaDownloadUrl null.
        hasMediaContent = false;
        mediaDownloadUrl = null;
        String mediaThumb = null;
        if (data != null) {
            if (data instanceof TextContent) {
                TextContent textContent = (TextContent) data;
                List<Object> mimeData;
                // If parsing throws, bindData returns early and the image view keeps whatever
                // bitmap it already had.
                try {
                    mimeData = MimeParser.parseMime(textContent.text);
                } catch (Exception e) {
                    LogUtil.d(TAG, "setItemValue->parse mime content exception", e);
                    return;
                }
                // Every MediaContent part overwrites the previous one, so the last one wins. For
                // parts [text, mediaA, mediaB], mediaB supplies both the thumbnail and the URL.
                for (Object obj : mimeData) {
                    if (obj instanceof MediaContent) {
                        MediaContent mediaContent = (MediaContent) obj;
                        mediaThumb = mediaContent.media_thumb;
                        mediaDownloadUrl = mediaContent.media_down_url;
                        hasMediaContent = true;
                    }
                }

                // When no MediaContent part was found, mediaThumb is still null here. The image is
                // replaced only when a non-null bitmap comes back.
                Bitmap bitmap = MediaUtil.getThumbFromBase64Data(mediaThumb);
                if (bitmap != null) {
                    contentImageView.setImageBitmap(bitmap);
                }
            } else if (data instanceof MediaContent) {
                MediaContent mediaContent = (MediaContent) data;
                // Without a thumbnail, a placeholder is chosen by fromMessage.isFromSelf(). The download
                // URL is still kept, and hasMediaContent stays false.
                if (ListUtil.isEmpty(mediaContent.media_thumb)) {
                    Bitmap bitmap;
                    if (fromMessage.isFromSelf()) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.chatting_thumb_not_exist_right);
                    } else {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.albums_default_icon);
                    }
                    contentImageView.setImageBitmap(bitmap);
                    mediaDownloadUrl = mediaContent.media_down_url;
                } else {
                    hasMediaContent = true;
                    MediaUtil.loadGifIntoView(contentImageView, mediaContent.media_thumb);
                }
            } else if (data instanceof APIImageContent) {
                APIImageContent imageContent = (APIImageContent) data;
                // Without a thumbnail, the default icon is shown and the URL is built from mediaId
                // and detailType, narrowed to short. With a thumbnail, hasMediaContent becomes
                // true even if decoding returns null, and the URL stays null.
                if (ListUtil.isEmpty(imageContent.mediaThumb)) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.albums_default_icon);
                    mediaDownloadUrl = MessageSender.buildMediaUrl(
                            imageContent.mediaId, (short) imageContent.detailType);
                    contentImageView.setImageBitmap(bitmap);
                } else {
                    Bitmap bitmap = MediaUtil.getThumbFromBase64Data(imageContent.mediaThumb);
                    if (bitmap != null) {
                        contentImageView.setImageBitmap(bitmap);
                    }
                    hasMediaContent = true;
                }
            }
        }
    }

    @Override
    public void bindListeners(final Message fromMessage, final ChatItemListener listener) {
        super.bindListeners(fromMessage, listener);
        contentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContentClick(view, fromMessage);
            }
        });

        // Returning true consumes the long press, so onContentClick does not also fire for the
        // same gesture.
        contentArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onContentLongClick(fromMessage);
                return true;
            }
        });
        if (resendButton != null) {
            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onResendClick(fromMessage);
                }
            });
        }
        if (cancelButton != null) {
            // The cancel button reports to listener.onRetryClick with the bound message.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRetryClick(fromMessage);
                }
            });
        }
    }

    @Override
    public void resetState() {
        LogUtil.debug(TAG, "handleSendStart->image");
        resendButton.setVisibility(View.GONE);
        progressArea.setVisibility(View.VISIBLE);
        sendingProgressView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        sendingProgressView.setProgress(0);
    }

    @Override
    public void onTransferState(int state) {
        LogUtil.debug(TAG, "handleSendEnd->image");
        progressArea.setVisibility(View.GONE);
        sendingProgressView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        if (state == 0) {
            resendButton.setVisibility(View.GONE);
        } else {
            resendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSendProgress(int progress) {
        LogUtil.verbose(TAG, "handleSendProgress->image, progress= %d", progress);
        // Clamps the value to 0..100: for example, -5 becomes 0, 130 becomes 100 and 42 stays 42.
        // The clamped value is also the one passed to the parent.
        progress = Math.min(Math.max(progress, 0), 100);
        sendingProgressView.setProgress(progress);
        super.onSendProgress(progress);
    }

    /**
     * Reports the hasMediaContent value set by the most recent bindData.
     */
    protected boolean isMediaLoaded() {
        return hasMediaContent;
    }
}
