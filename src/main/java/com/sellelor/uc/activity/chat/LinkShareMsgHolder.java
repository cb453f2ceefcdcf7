/*
 * Builds and fills a chat row for a shared link, showing an optional thumbnail, the link title and
 * a second line with the description or, failing that, the URL. createView inflates a send or
 * receive layout and caches the child views. For sends, it also loads two rotating clock-hand
 * animations that serve as the sending indicator. bindData sets the send state and then fills the
 * link content through bindLinkContent. bindListeners wires content taps and resend, and
 * resetState and onTransferState start and stop the clock as a send begins and ends.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.LinkShareContent;

public class LinkShareMsgHolder extends ChatMsgItemFactory.ChatItemHolder {
    private static final String TAG = "TextMsgHolder";

    public TextView markText;

    public ImageView resendButton;

    public ImageView hourHandView;

    public ImageView minuteHandView;

    public ImageView thumbImage;

    public EmojiTextView contentText;

    public FrameLayout progressLayout;

    /**
     * Both animations are created only for send-layout holders and stay null otherwise;
     * startAnimations relies on this to do nothing on receive holders.
     */
    public Animation hourAnimation;

    public Animation minuteAnimation;

    @Override
    public View createView(LayoutInflater inflater, Message fromMessage, boolean sendOrReceive) {
        View view;
        // Only the send layout looks up resend, the progress frame and the hand views, and only it
        // loads the animations. Receive holders keep all of these null.
        if (sendOrReceive) {
            view = inflater.inflate(R.layout.chat_linkshare_send_item, null);
            resendButton = (ImageView) view.findViewById(R.id.chat_resend_btn);
            progressLayout = (FrameLayout) view.findViewById(R.id.chat_msg_progress_bar);
            hourHandView = (ImageView) view.findViewById(R.id.hour_hand_iv);
            minuteHandView = (ImageView) view.findViewById(R.id.minute_hand_iv);
            // The animations are loaded once per holder and reused on every later bind and
            // transfer update.
            initAnimations();
        } else {
            view = inflater.inflate(R.layout.chat_linkshare_receive_item, null);
        }

        // common view objects
        initCommonViews(view);

        markText = (TextView) view.findViewById(R.id.chat_msg_mark_tv);
        thumbImage = (ImageView) view.findViewById(R.id.chat_msg_img);
        readStatus = (TextView) view.findViewById(R.id.chat_unread_tv);
        fromArea = view.findViewById(R.id.chat_from_area);
        fromName = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTime = (TextView) view.findViewById(R.id.chat_from_time_tv);
        portrait = (ImageView) view.findViewById(R.id.common_portrait_iv);
        contentText = (EmojiTextView) view.findViewById(R.id.chat_msg_content_tv);// 文本内容



        timeLine = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        contentArea = view.findViewById(R.id.chat_msg_content_area);// 文本内容视图
        view.setTag(this);
        return view;
    }

    @Override
    public void bindData(Context context, Message fromMessage, boolean sendOrReceive, Object... objects) {
        super.bindData(context, fromMessage, sendOrReceive, objects);
        // Progress and resend are driven only for sent rows with fromMessage.state == 0. While
        // fromMessage.isSending() is true, the clock spins and resend hides.
        if (sendOrReceive && fromMessage.state == 0) {
            if (fromMessage.isSending()) {
                startAnimations();
                progressLayout.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
            } else {
                stopAnimations();
                resendButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        } else {
            if (resendButton != null) {
                resendButton.setVisibility(View.GONE);
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
                stopAnimations();
            }
        }
        // fromMessage.keyword is passed as the search key for setMessageText.
        bindLinkContent(fromMessage, context, fromMessage.keyword);
    }

    private void bindLinkContent(Message fromMessage, Context context, String searchKey) {
        // The cast throws ClassCastException if fromMessage.getContent() is not a LinkShareContent. A null
        // content is only logged.
        LinkShareContent content = (LinkShareContent) fromMessage.getContent();
        if (content != null) {

            // The thumbnail is shown only when the string is non-empty and decodes to a bitmap.
            // Every other path hides it, so a reused row does not show an earlier thumbnail.
            if (!TextUtils.isEmpty(content.getLinkThumb())) {
                Bitmap bitmap = MediaUtil.getThumbFromBase64Data(content.getLinkThumb());
                if (bitmap != null) {
                    thumbImage.setVisibility(View.VISIBLE);
                    thumbImage.setImageBitmap(bitmap);
                } else {
                    thumbImage.setVisibility(View.GONE);
                }
            } else {
                thumbImage.setVisibility(View.GONE);
            }
            // The title is passed to ChatMsgItemFactory.setMessageText together with the search
            // key.
            ChatMsgItemFactory.setMessageText(context, contentText, content.getLinkTitle(), searchKey);
            // The description is preferred. If it is null or empty, the second line shows
            // getLinkUrl() instead.
            if (!TextUtils.isEmpty(content.getLinkDescription())) {
                markText.setText(content.getLinkDescription());
            } else {
                markText.setText(content.getLinkUrl());
            }
        } else {
            LogUtil.e(TAG, "content is null " + fromMessage);
        }
    }

    @Override
    public void bindListeners(final Message fromMessage, final ChatItemListener listener) {
        super.bindListeners(fromMessage, listener);

        // Returning true consumes the long press, so the click listener does not also fire for it.
        contentArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onContentLongClick(fromMessage);
                return true;
            }
        });
        contentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContentClick(view, fromMessage);
            }
        });

        // This row has no cancel button; only resend is wired, and only when the send layout
        // provided it.
        if (resendButton != null) {
            resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onResendClick(fromMessage);
                }
            });
        }
    }

    @Override
    public void resetState() {
        LogUtil.debug(TAG, "handleSendStart->text");
        progressLayout.setVisibility(View.VISIBLE);
        startAnimations();
        resendButton.setVisibility(View.GONE);
    }

    @Override
    public void onTransferState(int state) {
        LogUtil.debug(TAG, "handleSendEnd->text");
        progressLayout.setVisibility(View.GONE);
        stopAnimations();
        if (state == 0) {
            resendButton.setVisibility(View.GONE);
        } else {
            resendButton.setVisibility(View.VISIBLE);
        }
    }

    private void initAnimations() {
        // Uses the application instance as the context. A single LinearInterpolator shared by both
        // animations makes the hands rotate at a constant rate.
        hourAnimation = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.hour_anim);
        minuteAnimation = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.minute_anim);
        LinearInterpolator lir = new LinearInterpolator();
        hourAnimation.setInterpolator(lir);
        minuteAnimation.setInterpolator(lir);
    }

    private void startAnimations() {
        // The animations are null on receive-layout holders, where this returns without touching
        // the missing hand views.
        if (hourAnimation == null || minuteAnimation == null) {
            return;
        }
        hourHandView.startAnimation(hourAnimation);
        minuteHandView.startAnimation(minuteAnimation);
    }

    /**
     * No null guard here: the hand views must exist, which holds only for send-layout holders.
     */
    private void stopAnimations() {
        hourHandView.clearAnimation();
        minuteHandView.clearAnimation();
    }
}
