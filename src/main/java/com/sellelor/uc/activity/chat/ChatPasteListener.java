/*
 * Handles a paste into the chat input box by sorting the clipboard text into video, image, mime or
 * plain text. Text that names an existing video or image file, or text from which MessageHelper
 * derives a non-empty description, opens a preview dialog through PromptUtil. That dialog's click
 * listener builds the message content and hands it to the OnMessageSendListener. Anything else,
 * including a media path whose file is missing, goes into the edit text in place of the current
 * selection. The edit text, its context and the listener are fixed at construction and shared by
 * every paste.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ExpressionUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.MediaType;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.VideoUtil;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

public class ChatPasteListener implements EmojiIconEditText.OnPasteListener {
    private final String TAG = ChatPasteListener.class.getSimpleName();
    /**
     * Target of plain-text pastes; its context also builds the preview views and dialogs.
     */
    private EmojiIconEditText chatMsgTV;
    private Context context;
    /**
     * Receives the built content once a preview dialog's click listener fires.
     */
    private OnMessageSendListener msgSendListener;

    public ChatPasteListener(EmojiIconEditText chatEdit, OnMessageSendListener listener) {
        this.chatMsgTV = chatEdit;
        this.context = chatEdit.getContext();
        this.msgSendListener = listener;
    }

    @Override
    public boolean onPaste(CharSequence clipText) {
        String text = clipText.toString();
        LogUtil.d(TAG, "onPasteEvent->clip text = %s", text);
        // Video is tested before image, so text matching both types takes the video route.
        if (MediaType.isVideoFileType(text)) {// video type
            if (FileUtil.fileExists(text)) {
                onVideoPaste(text);
            } else {
                LogUtil.i(TAG, "onPasteEvent->video file not exist, will paste as text, \nfilePath: %s", text);
                onTextPaste(text);
            }
        } else if (MediaType.isImageFileType(text)) {// image type
            if (FileUtil.fileExists(text)) {
                onImagePaste(text);
            } else {
                LogUtil.i(TAG, "onPasteEvent->image file not exist, will paste as text, \nfilePath: %s", text);
                onTextPaste(text);
            }
        } else {
            // Reached only for non-media text; an empty description means the text is treated as
            // plain text.
            String content = MessageHelper.getDescFromMimeContent(text);
            if (!TextUtils.isEmpty(content)) {// mime type
                onMimePaste(content, text);
            } else {// text type
                LogUtil.i(TAG, "onPasteEvent->not mime type");
                onTextPaste(text);
            }
        }
        // True on every branch, including each plain-text fallback.
        return true;
    }

    /**
     * Preview for an image paste: an ImageUtil thumbnail inside a full-size container with small
     * margins.
     */
    private View createImageView(String path) {
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -1);
        containerParams.gravity = Gravity.CENTER;
        containerParams.setMargins(5, 5, 5, 5);
        container.setLayoutParams(containerParams);

        ImageView contentIV = new ImageView(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-2, -2, 17);
        contentParams.setMargins(20, 20, 20, 20);
        contentIV.setLayoutParams(contentParams);

        Bitmap bitmap = ImageUtil.generateImgThumb(path);
        contentIV.setImageBitmap(bitmap);
        container.addView(contentIV, contentParams);

        return container;
    }

    /**
     * Preview for a mime paste: shows the derived description, not the raw clipboard text.
     */
    private View createMimeView(String text) {
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -1);
        containerParams.gravity = Gravity.CENTER | Gravity.LEFT;
        containerParams.setMargins(5, 5, 5, 5);
        container.setLayoutParams(containerParams);

        TextView contentTV = new TextView(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -1, 19);
        contentTV.setLayoutParams(contentParams);
        contentTV.setText(text);
        container.addView(contentTV, contentParams);

        return container;
    }

    /**
     * The movie icon is added after the thumbnail, so the FrameLayout draws it on top of the video
     * frame.
     */
    private View createVideoView(String path) {
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(-1, -1, 17);
        containerParams.setMargins(5, 5, 5, 5);
        container.setLayoutParams(containerParams);

        ImageView contentIV = new ImageView(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -1);
        contentIV.setLayoutParams(contentParams);
        Bitmap bitmap = VideoUtil.generateVideoThumb(path);
        contentIV.setImageBitmap(bitmap);
        container.addView(contentIV);

        ImageView maskIV = new ImageView(context);
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(-2, -2, 17);
        maskIV.setLayoutParams(maskParams);
        maskIV.setImageResource(R.drawable.scan_detail_movie_icon);
        container.addView(maskIV);
        return container;
    }

    private void onTextPaste(String text) {
        int selectionStart = this.chatMsgTV.getSelectionStart();
        int selectionEnd = this.chatMsgTV.getSelectionEnd();
        // A negative start means the edit text has no cursor, so the text goes in at the front.
        if (selectionStart < 0) {
            selectionStart = 0;
        }
        // Replaces a forward selection. For start 3 and end 7, characters 3 to 6 are removed and
        // the new text goes in at 3. With no selection, nothing is deleted.
        if (selectionEnd > selectionStart) {
            this.chatMsgTV.getEditableText().delete(selectionStart, selectionEnd);
        }
        // Inserts what ExpressionUtil.stringToExpression returns for the text, not the raw string.
        this.chatMsgTV.getEditableText().insert(selectionStart,
                ExpressionUtil.stringToExpression(this.context, text, false));
    }

    private void onVideoPaste(final String text) {
        PromptUtil.showPasteAlert(this.context.getString(R.string.chat_paste_video_dialog_title),
                createVideoView(text), this.context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Content is built only when the dialog listener fires, from the same path
                        // that was previewed.
                        MediaContent content = MediaHelper.getVideoContent(text);
                        msgSendListener.onVideoSend(content);
                    }
                });
    }

    private void onImagePaste(final String text) {
        PromptUtil.showPasteAlert(this.context.getString(R.string.chat_paste_image_dialog_title),
                createImageView(text), this.context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same flow as video: the previewed path becomes image content for the
                        // listener.
                        MediaContent content = MediaHelper.getImageContent(text);
                        msgSendListener.onImageSend(content);
                    }
                });
    }

    /**
     * showContent is only displayed; the raw clipboard text is what gets sent.
     */
    private void onMimePaste(String showContent, final String text) {
        PromptUtil.showPasteAlert(context.getString(R.string.chat_paste_mime_dialog_title),
                createMimeView(showContent), context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Wraps the full raw text tagged as MimeText, with the enum value narrowed
                        // to a byte.
                        TextContent content = new TextContent(
                                (byte) TextContentType.MimeText.getValue(), text);
                        msgSendListener.onMimeSend(content);
                    }
                });
    }
}
