package com.sellelor.library.im.msgitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.sellelor.base.util.BitmapUtils2;
import com.sellelor.base.util.StringUtils2;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.listener.ChatMsgCallback;

/**
 * Holder for image messages: the thumbnail (a URL loaded by the chat screen, or a base64 thumb
 * carried in the message).
 */
public class ImageHolder extends BaseMsgHolder
{
    /*缩略图*/
    public ImageView contentImage;

    @Override
    protected void bindViews(View view)
    {
        super.bindViews(view);
        contentImage = (ImageView) view.findViewById(ImResources.id.chat_msg_content_iv);
    }

    @Override
    public void bindData(BaseData msg, int position, ChatUIConfig config, ChatMsgCallback callback)
    {
        super.bindData(msg, position, config, callback);
        ImageData imageData = (ImageData) msg;
        if (StringUtils2.isBlank(imageData.mediaThumb))
        {
            contentImage.setImageResource(ImResources.drawable.albums_default_icon);
        }
        else if (imageData.isURLThumb())
        {
            callback.loadThumb(contentImage, imageData.mediaThumb);
        }
        else
        {
            Bitmap bitmap = BitmapUtils2.base64ToThumb(imageData.mediaThumb);
            if (bitmap != null)
            {
                contentImage.setImageBitmap(bitmap);
            }
            else
            {
                contentImage.setImageResource(ImResources.drawable.albums_default_icon);
            }
        }
    }
}
