/*
 * Builds chat message rows and fills their text views. createItemView picks a holder class from
 * the runtime type of the message data, has it inflate its view, and stores the holder as that
 * view's tag. The setText variants all pass through setTextAndLinks and differ only in keyword and
 * size. setTextAndLinks normalises the content and applies an optional pixel size. It then either
 * underlines a message that is wholly a URL or auto-links web, email and phone patterns in
 * ordinary text, and finally highlights the keyword when one is given.
 */
package com.sellelor.library.im.chatutil;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sellelor.base.util.CollectionUtils;
import com.sellelor.library.im.ImResources;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.data.HybirdTextData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.NoticeData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.msgitem.BaseMsgHolder;
import com.sellelor.library.im.msgitem.CloudFileHolder;
import com.sellelor.library.im.msgitem.FileHolder;
import com.sellelor.library.im.msgitem.HybirdTextHolder;
import com.sellelor.library.im.msgitem.ImageHolder;
import com.sellelor.library.im.msgitem.NoticeHolder;
import com.sellelor.library.im.msgitem.TextHolder;
import com.sellelor.library.im.msgitem.VideoMsgItem;
import com.sellelor.library.im.msgitem.VoiceMsgItem;

/**
 * Desction: 聊天界面子项渲染帮助类
 */
public class ChatViewHelper {

    /**
     * Branches are tested in order, so a class that extends more than one listed type gets the
     * first match. Any other data, DyEmojiData included, leaves holder null, so no view is
     * inflated and null is returned.
     */
    public static BaseMsgHolder createItemView(Context context, BaseData data) {
        BaseMsgHolder holder = null;
        if (data instanceof TextData) {
            holder = new TextHolder();
        }
        else if (data instanceof ImageData) {
            holder = new ImageHolder();
        }
        else if (data instanceof VoiceData) {
            holder = new VoiceMsgItem();
        }
        else if (data instanceof VideoData) {
            holder = new VideoMsgItem();
        }
        else if (data instanceof FileData) {
            holder = new FileHolder();
        }
        else if (data instanceof CloudFileData) {
            holder = new CloudFileHolder();
        }
        else if (data instanceof NoticeData) {
            holder = new NoticeHolder();
        }
        else if (data instanceof HybirdTextData) {
            holder = new HybirdTextHolder();
        }

        if (holder != null) {
            View itemView = holder.inflateView(context, data);
            // The tag lets code that holds only the row view get back to the holder that built it.
            itemView.setTag(holder);
        }
        return holder;
    }

    /**
     * 设置内容并解析超链接
     *
     * @param context 调用方context
     * @param contentText 内容的TextView
     * @param originContent 原文
     */
    public static void setText(Context context, TextView contentText, String originContent) {
        setTextWithKeyword(context, contentText, originContent, null);
    }

    /**
     * 设置内容并解析超链接,关键字高亮显示
     *
     * @param context 调用方context
     * @param contentText 内容的TextView
     * @param originContent 原文
     */
    public static void setTextWithKeyword(Context context, TextView contentText, String originContent, String keyword) {
        // Links are on and size 0 is passed, so the view's current text size stays as it is.
        setTextAndLinks(context, contentText, originContent, keyword, true, 0);
    }

    public static void setTextWithSize(Context context, TextView contentText, String originContent, int size){
        setTextAndLinks(context, contentText, originContent, null, true, size);
    }

    /**
     * enableLinks only matters for content that is not a URL as a whole; a whole-URL message never
     * gets auto-link masks.
     */
    public static void setTextAndLinks(Context context, TextView contentText, String originContent, String keyword,
                                       boolean enableLinks, int size) {
        String content = CollectionUtils.normalizeUrl(originContent);
        setTextSize(context, contentText, size);
        // A message that is itself a URL is drawn underlined as one piece, with auto-linking
        // switched off.
        if (CollectionUtils.isUrl(content)) {
            contentText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            contentText.setAutoLinkMask(0);
        } else {
            // setFlags replaces every paint flag, so the underline left by an earlier URL message
            // is cleared. This also clears anti-aliasing, which is why it is turned back on after
            // the branch.
            contentText.getPaint().setFlags(0);
            if (enableLinks) {
                contentText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            } else {
                contentText.setAutoLinkMask(0);
            }
        }
        contentText.getPaint().setAntiAlias(true);

        // Highlighting needs both content and a non-empty keyword. Otherwise the plain normalised
        // text is set, and that may be null.
        if (content != null && !TextUtils.isEmpty(keyword)) {
            CharSequence highlightedText = CollectionUtils.highlightKeyword(content, keyword, context.getResources().getColor(
                ImResources.color.chat_keyword_text_color));
            contentText.setText(highlightedText);
        } else {
            contentText.setText(content);
        }
    }

    public static void setTextSize(Context context, TextView contentText, int size){
        // Zero or a negative value keeps the view's current size. A positive value is taken as
        // pixels, not sp, so 42 means 42 px.
        if(size > 0){
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
