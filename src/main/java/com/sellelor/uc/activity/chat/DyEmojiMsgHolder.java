/*
 * Renders a chat bubble that holds an animated emoji. createView inflates a send or a receive
 * layout and caches its child views in the holder. bindData picks the GIF source and the
 * resend-button state for a Message, and bindListeners routes clicks back to a ChatItemListener.
 * The emoji is looked up by package id and index: a locally known item is decoded from app assets
 * or a file path through loadGif, and any other is fetched by URL through RemoteGifLoader.
 * resetState, onTransferState and onSendProgress update the sending state later, and they rely on
 * createView having run with isFromSelf true, because only then is resendButton set.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory.ChatItemHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BitmapLoader;
import com.sellelor.uc.base.util.RemoteGifLoader;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.emojis.DynamicEmojiItem;
import com.sellelor.uc.biz.emojis.EmojiManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.EmojiContent;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.GifImageView;

/**
 * 聊天区动态表情渲染类
 */
public class DyEmojiMsgHolder extends ChatItemHolder {
    /**
     * Shows the animated emoji, which may be a GifDrawable, a fallback static image or the
     * placeholder drawable.
     */
    public GifImageView gifView;
    /**
     * Set only from the send layout and stays null for received messages, which is why bindData
     * and bindListeners check it before use.
     */
    public ImageView resendButton;

    /**
     * The holder is stored as the view's tag at the end, so it can be recovered from the returned
     * view with getTag().
     */
    @Override
    public View createView(LayoutInflater inflater, Message message, boolean isFromSelf) {
        View view;
        if (isFromSelf) {
            view = inflater.inflate(R.layout.chat_dyemoji_send_item, null);
            this.resendButton = (ImageView) view.findViewById(R.id.chat_resend_btn);
        } else {
            view = inflater.inflate(R.layout.chat_dyemoji_receive_item, null);
        }
        this.initCommonViews(view);
        this.readStatus = (TextView) view.findViewById(R.id.chat_unread_tv);
        this.fromArea = view.findViewById(R.id.chat_from_area);
        this.fromName = (TextView) view.findViewById(R.id.chat_from_name_tv);
        this.fromTime = (TextView) view.findViewById(R.id.chat_from_time_tv);
        this.portrait = (ImageView) view.findViewById(R.id.common_portrait_iv);
        this.gifView = (GifImageView) view.findViewById(R.id.chat_msg_content_iv);
        this.timeLine = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        this.contentArea = view.findViewById(R.id.chat_msg_content_area);
        view.setTag(this);
        return view;
    }

    /**
     * 设置内容区域的值
     */
    @Override
    public void bindData(Context context, Message message, boolean isFromSelf, Object... objects) {
        super.bindData(context, message, isFromSelf, objects);
        // The resend button shows only for a self-sent message in state 0 that is not currently
        // sending. This branch uses resendButton without a null check, so it assumes the view came
        // from the send layout.
        if (isFromSelf && message.state == 0) {
            this.resendButton.setVisibility(message.isSending() ? View.GONE : View.VISIBLE);
        } else if (resendButton != null) {
            this.resendButton.setVisibility(View.GONE);
        }

        try {
            EmojiContent dyEmoji = (EmojiContent) message.getContent();
            // With no emoji content this clears gifView and returns.
            if(null == dyEmoji) {
                gifView.setImageDrawable(null);
                return;
            }

            // A non-null item means the emoji is known locally, either packaged in assets
            // (isAsset) or stored as a file at path. Otherwise the same package id and index are
            // turned into a URL and loaded remotely.
            DynamicEmojiItem dyemojiItem = EmojiManager.getInstance().getEmojiItem(dyEmoji.getPackageId(), dyEmoji.getEmIndex());
            if(null != dyemojiItem) {
                boolean isAssets = dyemojiItem.isAsset;
                String assetName = dyemojiItem.path;
                loadGif(context, isAssets, gifView, assetName, R.drawable.albums_default_icon);
            } else {
                String emojiUrl = EmojiManager.getInstance().getEmojiUrl(dyEmoji.getPackageId(), dyEmoji.getEmIndex());
                RemoteGifLoader.display(context, emojiUrl, gifView, R.drawable.albums_default_icon);
            }
        } catch (Exception e) {
            // Any failure here is only logged, including a content that is not EmojiContent, and
            // the GIF view keeps whatever it showed before.
            LogUtil.e("DyEmojiMsgHolder", "setItemValue exception; " + e.getMessage());
        }
    }

    /**
     * 绑定界面监听器
     * @param message 表情消息实体
     * @param listener 监听器
     */
    @Override
    public void bindListeners(final Message message, final ChatItemListener listener) {
        super.bindListeners(message, listener);
        // 设置视图监听器
        this.contentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContentClick(view, message);
            }
        });

        // Returning true consumes the long press, so the click listener above does not also fire
        // for the same gesture.
        this.contentArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onContentLongClick(message);
                return true;
            }
        });

        if (null != this.resendButton) {
            this.resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onResendClick(message);
                }
            });
        }
    }

    @Override
    public void resetState() {
        // Assumes the send layout and hides the resend button when a send attempt starts again.
        LogUtil.i("DyEmojiMsgHolder", "handleSendStart->image");
        resendButton.setVisibility(View.GONE);
    }

    @Override
    public void onTransferState(int actionParam) {
        LogUtil.i("DyEmojiMsgHolder", "handleSendEnd->image");
        // Only an actionParam of 0 keeps the resend button hidden; any other value shows it.
        if(0 == actionParam) {
            resendButton.setVisibility(View.GONE);
        } else {
            resendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSendProgress(int percent) {
        LogUtil.d("DyEmojiMsgHolder", "handleSendProgress->image, progress= %d", percent);
        // Clamps the percentage to 0..100 before passing it on, so -5 becomes 0 and 130 becomes
        // 100.
        super.onSendProgress(Math.min(Math.max(percent, 0), 100));
    }

    /**
     * Tries to decode url as a GIF, from the asset manager when isAssets is true and from the file
     * system otherwise. A GifIOException, meaning the data could not be decoded as a GIF, falls
     * back to loading it as a static bitmap with failedId as the failure image. Any other
     * exception is only logged and leaves iv unchanged.
     */
    private void loadGif(Context context, boolean isAssets, ImageView iv, String url, int failedId){
        if(isAssets) {
            try {
                GifDrawable gifDrawable = new GifDrawable(context.getAssets(), url);
                iv.setImageDrawable(gifDrawable);
            } catch (GifIOException e) {
                BitmapLoader.displayAsset(context, url, iv, failedId);
            } catch (Exception e) {
                LogUtil.e("DyEmojiMsgHolder", "setBitmap exception: " + e.getMessage());
            }
        } else {
            try {
                GifDrawable gifDrawable = new GifDrawable(url);
                iv.setImageDrawable(gifDrawable);
            } catch (GifIOException e) {
                BitmapLoader.displayFile(context, url, iv, failedId);
            } catch (Exception e) {
                LogUtil.e("DyEmojiMsgHolder", "setBitmap exception: " + e.getMessage());
            }
        }
    }
}
