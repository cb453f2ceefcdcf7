/*
 * Handles paste into the chat edit text. The clipboard text is checked for a video path first and
 * then for an image path. When that file exists, a preview dialog is shown, and confirming it
 * builds VideoData or ImageData and passes it to the MediaSendListener. Every other case,
 * including a media path whose file is missing, is inserted into the edit text as plain text in
 * place of the current selection. The listener is read at confirm time, so setListener changes who
 * receives a send that is still pending in a dialog.
 */
package com.sellelor.library.im.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.base.local.FileUtils2;
import com.sellelor.base.local.MediaTypeUtils;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.BitmapUtils2;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.VideoThumbUtils;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.media.MediaHelper;

/**
 * Desc:
 * 用于处理粘贴事件
 */

public class PasteEventHandler implements EmojiIconEditText.OnPasteListener
{
    private final String TAG = PasteEventHandler.class.getSimpleName();

    private EmojiIconEditText editText;

    private Context context;

    /**
     * Starts as true; when false, showImagePasteDialog returns at once, so a pasted path to an
     * existing image is consumed with no dialog and no text inserted.
     */
    private boolean pasteImageEnabled = true;/*控制粘贴图片事件是否出发*/

    private MediaSendListener listener;

    /**
     * The context is taken from the edit text once, so editText must not be null; it is later used
     * for dialog strings and preview views.
     */
    public PasteEventHandler(EmojiIconEditText editText, MediaSendListener listener)
    {
        this.editText = editText;
        context = editText.getContext();
        this.listener = listener;
    }

    /**
     * Callback when paste.
     *
     * @param text the text copied from clipboard
     * @return true if consumed the paste event.
     */
    @Override
    public boolean onPaste(CharSequence text)
    {
        // The whole clipboard text is treated as a possible file path; video is checked before
        // image, so a path that both checks accept is handled as a video.
        String filePath = text.toString();
        AppLog.debug(TAG, "onPasteEvent->clip text = %s", filePath);
        /** If copied text is a video file path.*/
        if (MediaTypeUtils.isVideoPath(filePath))
        {
            /** If video file exist.*/
            if (FileUtils2.fileExists(filePath))
            {
                showVideoPasteDialog(filePath);
            }
            else
            {
                // A media path whose file is absent still consumes the paste but goes in as
                // ordinary text.
                AppLog.info(TAG, "onPasteEvent->video file not exist, will paste as text, \nfilePath: %s", filePath);
                insertText(filePath);
            }
            /** Consume the paste event.*/
            return true;
        }
        else if (MediaTypeUtils.isImagePath(filePath))
        {
            if (FileUtils2.fileExists(filePath))
            {
                showImagePasteDialog(filePath);
            }
            else
            {
                AppLog.info(TAG, "onPasteEvent->image file not exist, will paste as text, \nfilePath: %s", filePath);
                insertText(filePath);
            }
            return true;
        }
        /** Other text types.*/
        AppLog.debug(TAG, "onPasteEvent->default text type: %s", text);
        insertText(filePath);
        // Every branch returns true, so the edit text's own paste handling never runs and all
        // pasted text arrives through insertText.
        return true;
    }

    /**
     * 创建图片消息预览效果View
     *
     * @return 预览效果View
     */
    private View createImageThumb(String filePath)
    {
        // Builds a full-size linear layout holding one wrap-content image that shows a thumbnail
        // decoded from the file; the margins are raw pixel values, 5 outside and 20 around the
        // image.
        LinearLayout view = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParam.gravity = Gravity.CENTER;
        layoutParam.setMargins(5, 5, 5, 5);
        view.setLayoutParams(layoutParam);

        ImageView backView = new ImageView(context);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);
        params.setMargins(20, 20, 20, 20);
        backView.setLayoutParams(params);
        backView.setImageBitmap(BitmapUtils2.getThumbFromFile(filePath));
        view.addView(backView, params);
        return view;
    }

    /**
     * 创建视频消息预览效果View
     *
     * @return 预览效果View
     */
    private View createVideoThumb(String filePath)
    {
        // Stacks two image views in a frame: the video thumbnail fills the frame, then a centred
        // movie icon is added second, so it draws on top of it.
        FrameLayout view = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        layoutParam.setMargins(5, 5, 5, 5);
        view.setLayoutParams(layoutParam);

        ImageView backView = new ImageView(context);
        backView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        backView.setImageBitmap(VideoThumbUtils.getVideoThumbnail(filePath));
        view.addView(backView);

        ImageView frontView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        frontView.setLayoutParams(params);
        frontView.setImageResource(ImResources.drawable.scan_detail_movie_icon);
        view.addView(frontView);
        return view;
    }

    /**
     * 插入文本
     *
     * @param text 需要插入的文本
     */
    private void insertText(String text)
    {
        // Replaces the current selection with the text, or inserts it at the cursor; a negative
        // start is clamped to 0. Example: in abcdef with selection 2 to 4, pasting X deletes cd
        // and inserts at 2, giving abXef.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        start = (start < 0 ? 0 : start);
        if (end > start)
        {
            // 删除选中文本
            editText.getEditableText().delete(start, end);
        }
        // 插入文本
        editText.getEditableText().insert(start, text);
    }

    /**
     * 显示视频粘贴弹框
     */
    private void showVideoPasteDialog(final String path)
    {
        DialogHelper.showViewDialog(context.getString(ImResources.string.chat_paste_video_dialog_title), createVideoThumb(path),
                context, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Runs when the dialog button is clicked; the VideoData is built from the
                        // path only at that moment, not when the dialog opens.
                        final VideoData videoData = MediaHelper.genVideoData(path);
                        listener.sendVideo(videoData);
                    }
                });
    }

    /**
     * 显示图片粘贴弹框
     */
    private void showImagePasteDialog(final String path)
    {
        if (!pasteImageEnabled)
        {
            return;
        }
        DialogHelper.showViewDialog(context.getString(ImResources.string.chat_paste_image_dialog_title), createImageThumb(path),
                context, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The image goes through MediaHelper.compressImage before sending, while a
                        // video is sent as built by genVideoData.
                        ImageData imageData =MediaHelper.compressImage(path);
                        listener.sendImage(imageData);
                    }
                });
    }

    public void setListener(MediaSendListener listener)
    {
        this.listener = listener;
    }
}
