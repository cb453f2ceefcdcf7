/*
 * Handles a paste into the chat input box by treating the pasted text as a file path. onPaste
 * checks the path's type, video first and then image. When the file exists, it shows a confirm
 * dialog with a thumbnail preview; on confirm it builds a MediaContent and passes it to the
 * ChatContentListener. Any other text, or a path to a missing file, replaces the current selection
 * in the input box. Image pastes can be switched off through setImagePasteEnabled.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.VideoUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.MediaType;
import com.sellelor.uc.base.util.SmileyUtil;
import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.uc.thrift.MediaContent;

public class PasteHandler implements EmojiIconEditText.OnPasteListener {
    private final String tag = PasteHandler.class.getSimpleName();
    /**
     * 是否允许粘贴图片
     */
    private boolean pasteImageEnabled = true;

    /**
     * The box that receives the paste; its context builds the previews and dialogs.
     */
    private EmojiIconEditText editText;
    private Context context;
    private ChatContentListener listener;

    public PasteHandler(EmojiIconEditText editText, ChatContentListener listener) {
        this.editText = editText;
        this.context = editText.getContext();
        this.listener = listener;
    }

    @Override
    public boolean onPaste(CharSequence charSequence) {
        String filePath = charSequence.toString();
        LogUtil.debug(this.tag, "onPasteEvent->clip text = %s", filePath);
        // A path that names a video or image type but points to no existing file falls back to
        // plain text.
        if (MediaType.isVideoFileType(filePath)) {
            //判断该路径的文件是否存在
            if (FileUtil.fileExists(filePath)) {
                //粘贴是视频类型
                confirmPasteVideo(filePath);
            } else {
                LogUtil.info(this.tag, "onPasteEvent->video file not exist, will paste as text, \nfilePath: %s", filePath);
                insertText(filePath);
            }
        } else if (MediaType.isImageFileType(filePath)) {
            //判断该路径的文件是否存在
            if (FileUtil.fileExists(filePath)) {
                //粘贴是图片类型
                confirmPasteImage(filePath);
            } else {
                LogUtil.info(this.tag, "onPasteEvent->image file not exist, will paste as text, \nfilePath: %s", filePath);
                insertText(filePath);
            }
        } else {
            LogUtil.info(this.tag, "onPasteEvent->not mime type");
            insertText(filePath);
        }
        // Every branch returns true, including the one where an image paste is dropped because
        // image paste is off.
        return true;
    }

    /**
     * 粘帖是构造图片类型的弹出框view
     *
     * @param filePath 图片路径
     * @return 弹出框view
     */
    private View buildImagePreview(String filePath) {
        LinearLayout preview = new LinearLayout(this.context);
        // -1 is MATCH_PARENT and 17 is Gravity.CENTER; the margins are raw pixels.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(-1, -1);
        para.gravity = 17;
        para.setMargins(5, 5, 5, 5);
        preview.setLayoutParams(para);

        ImageView imageView = new ImageView(this.context);
        // WRAP_CONTENT in both directions, with 17.0F passed as the layout weight; the bitmap
        // comes from MediaUtil.getThumbnail.
        LinearLayout.LayoutParams imageViewPara = new LinearLayout.LayoutParams(-2, -2, 17.0F);

        imageViewPara.setMargins(20, 20, 20, 20);
        imageView.setLayoutParams(imageViewPara);
        //装载粘帖的图片文件
        imageView.setImageBitmap(MediaUtil.getThumbnail(filePath));

        preview.addView(imageView, imageViewPara);
        return preview;
    }

    /**
     * 粘帖是构造视频类型的弹出框view
     *
     * @param filePath 视频路径
     * @return 弹出框view
     */
    private View buildVideoPreview(String filePath) {
        FrameLayout preview = new FrameLayout(this.context);
        // A FrameLayout draws its children in the order they are added, so the centred movie icon
        // sits on top of the full-size video thumbnail.
        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(-1, -1, 17);
        para.setMargins(5, 5, 5, 5);
        preview.setLayoutParams(para);

        ImageView thumbnailView = new ImageView(this.context);
        thumbnailView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

        Bitmap thumb = VideoUtil.generateVideoThumb(filePath);
        thumbnailView.setImageBitmap(thumb);
        preview.addView(thumbnailView);

        ImageView videoIconView = new ImageView(this.context);
        videoIconView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 17));
        videoIconView.setImageResource(R.drawable.scan_detail_movie_icon);
        preview.addView(videoIconView);

        return preview;
    }

    /**
     * 把剪切板读到的路径插入到editText中
     *
     * @param filePath 路径
     */
    private void insertText(String filePath) {
        int selectionStart = this.editText.getSelectionStart();
        int selectionEnd = this.editText.getSelectionEnd();

        // A negative start means the box has no cursor, so the text goes to the front.
        if (selectionStart < 0) {
            selectionStart = 0;
        }

        // Replaces any selection: a start of 3 and an end of 7 delete four characters, then the
        // text is inserted at 3. With no selection, only the insert runs.
        if (selectionEnd > selectionStart) {
            this.editText.getEditableText().delete(selectionStart, selectionEnd);
        }
        // The pasted text goes through SmileyUtil.buildSmileyText before it is inserted.
        this.editText.getEditableText().insert(selectionStart, SmileyUtil.buildSmileyText(this.context, filePath, false));
    }

    /**
     * 粘帖是视频类型时弹出对话框
     *
     * @param filePath video file path
     */
    private void confirmPasteVideo(final String filePath) {
        View previewView = buildVideoPreview(filePath);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The MediaContent is built only when the user confirms; videos go to
                // onMediaSelected, while images go to onMediaSaved.
                final MediaContent content = MediaHelper.getVideoContent(filePath);
                PasteHandler.this.listener.onMediaSelected(content);
            }
        };
        DialogHelper.showViewDialog(this.context.getString(R.string.chat_paste_video_dialog_title), previewView, this.context, listener);
    }

    /**
     * 粘帖类型为图片时弹出对话框
     *
     * @param filePath image file path
     */
    private void confirmPasteImage(final String filePath) {
        // With image paste off, the paste is dropped entirely: no dialog is shown and no text is
        // inserted.
        if (!this.pasteImageEnabled) {
            return;
        }
        //构造图片弹出框并显示
        View previewView = buildImagePreview(filePath);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final MediaContent content = MediaHelper.getImageContent(filePath);
                PasteHandler.this.listener.onMediaSaved(content);
            }
        };
        DialogHelper.showViewDialog(this.context.getString(R.string.chat_paste_image_dialog_title), previewView, this.context, listener);
    }

    /**
     * 配置是否允许粘贴图片，默认为true
     *
     * @param enabled true, 允许粘贴图片；
     * @return this;
     */
    public PasteHandler setImagePasteEnabled(boolean enabled) {
        // Returns this so the call can be chained after the constructor.
        this.pasteImageEnabled = enabled;
        return this;
    }
}
