/*
 * Inflates a send or receive text row, caches its views and caps the text width on wide screens.
 * bindData sets the sending indicator. bindListeners builds a TextContent view of the message,
 * sets the tap and long-press handlers, then calls bindContent, which chooses between API text,
 * plain text with optional translation, and MIME rendering. resetState and onTransferState switch
 * the clock-hand indicator and resend button as a send starts and ends.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.util.CollectionUtils;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.MimeParser;
import com.sellelor.uc.base.util.SmileyUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.util.List;
import java.util.Locale;

/**
 * Chat row for text messages. Plain text goes into contentText. MIME text is rendered as a
 * ChatCustomView appended to the content area. A tap opens the text when it is a web address.
 */
public class TextMsgHolder extends ChatMsgItemFactory.ChatItemHolder {
    /**
     * The progress, animation, hand and resend fields exist only on the send layout and stay null
     * for received messages.
     */
    public FrameLayout progressBar;
    public Animation hourAnim;
    public Animation minuteAnim;
    public ImageView hourHand;
    public ImageView minuteHand;
    public ImageView resendButton;
    public EmojiTextView contentText;
    public View translateLine;
    /**
     * Both translation views are handed to TranslateView.init for plain-text messages only.
     */
    public TranslateView translateView;

    @Override
    public View createView(LayoutInflater inflater, Message message, boolean fromSelf) {
        View view;
        if (fromSelf) {
            view = inflater.inflate(R.layout.chat_text_send_item, null);
            resendButton = (ImageView) view.findViewById(R.id.chat_resend_btn);
            progressBar = (FrameLayout) view.findViewById(R.id.chat_msg_progress_bar);
            hourHand = (ImageView) view.findViewById(R.id.hour_hand_iv);
            minuteHand = (ImageView) view.findViewById(R.id.minute_hand_iv);
            initAnimations();

        } else {
            view = inflater.inflate(R.layout.chat_text_receive_item, null);
        }

        initCommonViews(view);
        readStatus = (TextView) view.findViewById(R.id.chat_unread_tv);
        fromArea = view.findViewById(R.id.chat_from_area);
        fromName = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTime = (TextView) view.findViewById(R.id.chat_from_time_tv);
        portrait = (ImageView) view.findViewById(R.id.common_portrait_iv);
        contentText = (EmojiTextView) view.findViewById(R.id.chat_msg_content_tv);

        timeLine = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        contentArea = view.findViewById(R.id.chat_msg_content_area);
        translateView = (TranslateView) view.findViewById(R.id.translate_area);
        translateLine = view.findViewById(R.id.translate_line);
        // The screen width comes from the app's global params; when it is missing or 400 px or
        // less, the layout's own max width stays.
        Integer screenWidth = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_widthpx");

        if (screenWidth != null && screenWidth > 400) {
            // The cap leaves 120 dip for the portrait and margins; if 120 dip converts to 360 px,
            // a 1080-px screen gives a max width of 720 px.
            int maxWidth = screenWidth - (int) DeviceUtil2.dipToPixelFloat(120.0F);
            contentText.setMaxWidth(maxWidth);
        }
        view.setTag(this);
        return view;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void bindData(Context context, Message message, boolean fromSelf, Object... obj) {
        super.bindData(context, message, fromSelf, obj);

        // Own messages in state 0 show the turning hands while sending and the resend button
        // otherwise; all other rows hide both, with null checks for the receive layout.
        if (fromSelf && message.state == 0) {
            if (message.isSending()) {
                startSendAnimation();
                progressBar.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
            } else {
                stopSendAnimation();
                resendButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (resendButton != null) {
                resendButton.setVisibility(View.GONE);
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                stopSendAnimation();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void bindContent(final Message message, Context ctx, final ChatItemListener listener, String keyword) {
        if (message.getContent() != null) {

            // bSend compares the sender id with the app user's id instead of using fromSelf. It
            // picks the custom view's bubble side and the auto-reply label colour, and its
            // negation goes to the translate view.
            boolean bSend = (message.from.userID == MyApplication.getInstance().getAppUserId()) ? true : false;

            LinearLayout llout_container = (LinearLayout) contentArea;
            // The content area's first two children belong to the layout. Anything beyond them is
            // a custom view added by an earlier MIME bind of this recycled row, and it is removed
            // so views do not pile up.
            if (llout_container.getChildCount() > 2) {
                llout_container.removeViews(2, llout_container.getChildCount() - 2);
            }

            Object content = message.content;

            // API text is shown directly, without keyword highlight or translation.
            if (content != null && content instanceof APITextContent) {
                contentText.setVisibility(View.VISIBLE);
                ChatMsgItemFactory.setMessageText(ctx, this.contentText, ((APITextContent) content).content);
            } else {
                TextContent txtContent = (TextContent) message.getContent();

                // Any non-API content reaching this point must be a TextContent.
                if (txtContent.type == TextContentType.PlainText.getValue()) {
                    contentText.setVisibility(View.VISIBLE);
                    // auto_resp 1 marks an automatic reply, which gets the auto-reply label, yellow
                    // on the user's own bubble.
                    if (1 == txtContent.getAuto_resp()) {
                        ChatMsgItemFactory.setMessageText(ctx, contentText, txtContent.text, keyword, true, bSend);
                    } else {
                        ChatMsgItemFactory.setMessageText(ctx, contentText, txtContent.text, keyword);
                    }

                    // The translate view receives true only for messages sent by another user.
                    translateView.init(!bSend, message, translateLine);
                } else {
                    // Non-plain text is parsed as MIME. A parse exception falls back to the raw
                    // text in contentText and returns before any custom view is added.
                    List<Object> listObj = null;
                    try {
                        listObj = MimeParser.parseMime(txtContent.text);
                    } catch (Exception e) {
                        LogUtil.d("TextMsgHolder", "setItemValue->parse mime content exception", e);
                        contentText.setVisibility(View.VISIBLE);
                        ChatMsgItemFactory.setMessageText(ctx, contentText, txtContent.text, keyword);
                        return;
                    }

                    // The text view is hidden and the parsed parts are drawn by a ChatCustomView
                    // whose taps go to the same listener callbacks as the content area.
                    contentText.setVisibility(View.GONE);
                    ChatCustomView customView = new ChatCustomView(ctx, bSend);
                    customView.setListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onContentClick(v, message);
                        }
                    });
                    customView.setLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            listener.onContentLongClick(message);
                            return true;
                        }
                    });
                    customView.initData(listObj);
                    llout_container.addView(customView);
                }
            }
        } else {
            // A null content clears the text so a recycled row does not show an earlier message.
            contentText.setText("");
        }
    }

    @Override
    public void bindListeners(final Message message, final ChatItemListener listener) {
        super.bindListeners(message, listener);

        // For API text a temporary TextContent holding only the text is built, so the tap handler
        // below can read one field for both content kinds.
        Object content = message.content;
        final TextContent textContent;

        if (content != null && content instanceof APITextContent) {
            TextContent tempContent = new TextContent();
            tempContent.setText(((APITextContent) content).content);
            textContent = tempContent;
        } else {
            textContent = (TextContent) message.getContent();
        }

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onContentLongClick(message);
                return true;
            }
        };

        // The same handler is set on the area and on the text view, so a long press anywhere in
        // the bubble reaches the listener.
        contentArea.setOnLongClickListener(longClickListener);
        contentText.setOnLongClickListener(longClickListener);

        // Unlike the report and video rows, a tap here never calls onContentClick; it only tries
        // to open the text as a link.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the text as a link when it parses to a URL
                final String firstLowerWord;
                // From API 26 the display-category default locale is used for lowercasing; older
                // versions use the plain default locale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    firstLowerWord = textContent.text.toLowerCase(Locale.getDefault(Locale.Category.DISPLAY));
                } else {
                    firstLowerWord = textContent.text.toLowerCase(Locale.getDefault());
                }
                String textUrl = (firstLowerWord.startsWith("http://") || firstLowerWord
                        .startsWith("https://")) ? textContent.text
                        : ("http://" + textContent.text);
                // The candidate is reduced to its plain description and run through smiley
                // building; the string form of that result is what gets tested and parsed.
                String simpleText = MessageHelper.getPlainTextDesc(textUrl);
                SpannableString spanString = SmileyUtil.buildSmileyText(contentArea.getContext(), simpleText, false);
                // Only a text that is one web address starts an activity.
                if (spanString != null && CollectionUtils.isUrl(spanString.toString())) {
                    Uri uri = Uri.parse(spanString.toString());
                    // An ACTION_VIEW intent on the parsed Uri lets the system choose an app to
                    // open the address.
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    contentArea.getContext().startActivity(it);
                }
            }
        };
        contentArea.setOnClickListener(clickListener);
        contentText.setOnClickListener(clickListener);

        // Content is bound after the listeners, so the custom view's own handlers are set on a
        // fresh view each time.
        bindContent(message, contentArea.getContext(), listener, message.keyword);

        if (null != resendButton) {
            resendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onResendClick(message);
                }
            });
        }
    }

    @Override
    public void resetState() {
        LogUtil.i("TextMsgHolder", "handleSendStart->text");
        // Used when a send starts; it touches send-layout views without null checks, so it only
        // suits own-message rows.
        progressBar.setVisibility(View.VISIBLE);
        startSendAnimation();
        resendButton.setVisibility(View.GONE);
    }

    @Override
    public void onTransferState(int result) {
        LogUtil.i("TextMsgHolder", "handleSendEnd->text");
        progressBar.setVisibility(View.GONE);
        stopSendAnimation();

        // A result of 0 keeps the resend button hidden; any other value shows it.
        if (result == 0) {
            resendButton.setVisibility(View.GONE);
        } else {
            resendButton.setVisibility(View.VISIBLE);
        }
    }

    private void initAnimations() {
        Context context = MyApplication.getInstance();
        hourAnim = AnimationUtils.loadAnimation(context, R.anim.hour_anim);
        minuteAnim = AnimationUtils.loadAnimation(context, R.anim.minute_anim);

        LinearInterpolator lin = new LinearInterpolator();
        hourAnim.setInterpolator(lin);
        minuteAnim.setInterpolator(lin);
    }

    private void startSendAnimation() {
        // The animations are loaded only on send rows, so on other rows nothing starts.
        if ((hourAnim != null) && (minuteAnim != null)) {
            hourHand.startAnimation(hourAnim);
            minuteHand.startAnimation(minuteAnim);
        }
    }

    private void stopSendAnimation() {
        hourHand.clearAnimation();
        minuteHand.clearAnimation();
    }
}
