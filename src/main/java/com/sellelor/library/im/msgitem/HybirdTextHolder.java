package com.sellelor.library.im.msgitem;

import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.chatutil.ChatViewHelper;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.HybirdTextData;
import com.sellelor.library.im.listener.ChatMsgCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder for hybrid text messages: a JSON array of parts, type 0 text (base64 "value") and type 1
 * image ("value" is its URL). The texts are joined; the first image is shown below them.
 */
public class HybirdTextHolder extends BaseMsgHolder
{
    public TextView contentText;
    public ImageView contentImage;

    @Override
    protected void bindViews(View view)
    {
        super.bindViews(view);
        contentText = (TextView) view.findViewById(ImResources.id.chat_text_tv);
        contentImage = (ImageView) view.findViewById(ImResources.id.chat_msg_content_iv);
    }

    @Override
    public void bindData(BaseData msg, int position, ChatUIConfig config, ChatMsgCallback callback)
    {
        super.bindData(msg, position, config, callback);
        JSONArray parts = ((HybirdTextData) msg).msgContent;
        StringBuilder text = new StringBuilder();
        String imageUrl = null;
        for (int i = 0; parts != null && i < parts.length(); i++)
        {
            JSONObject part = parts.optJSONObject(i);
            if (part == null)
            {
                continue;
            }
            String value = part.optString("value", "");
            if (part.optInt("type", -1) == 0)
            {
                try
                {
                    text.append(new String(Base64.decode(value, Base64.DEFAULT), "UTF-8"));
                }
                catch (Exception e)
                {
                    AppLog.warn(TAG, "bindData->bad text part: %s", e.getMessage());
                }
            }
            else if (part.optInt("type", -1) == 1 && imageUrl == null)
            {
                imageUrl = value;
            }
        }
        ChatViewHelper.setText(contentText.getContext(), contentText, text.toString());
        if (contentImage != null)
        {
            contentImage.setVisibility(imageUrl != null ? View.VISIBLE : View.GONE);
            if (imageUrl != null && callback != null)
            {
                callback.loadThumb(contentImage, imageUrl);
            }
        }
    }
}
