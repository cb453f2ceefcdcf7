/*
 * Renders a chat bubble whose text content is a JSON array of parts, each either Base64-encoded
 * text or an image thumbnail, stacked in a LinearLayout. createView inflates a send or a receive
 * layout, and for sent messages it also loads the clock-hand animations used as a sending
 * indicator. setItemValue toggles that indicator and the resend button according to the message
 * state. bindListeners attaches long-click handling and rebuilds the parts through renderContent,
 * so the content is redrawn each time listeners are bound. Tapping an image part opens
 * ViewImageActivity at that image's position.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory.ChatItemHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.TextContent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 混合图文消息渲染类
 */
public class TextMsgHolder2 extends ChatItemHolder {

    /**
     * Holds the generated text and image views; renderContent empties and refills it.
     */
    private LinearLayout contentLayout;

    /**
     * The progress indicator, its two hands and the resend button exist only in the send layout
     * and stay null for received messages.
     */
    public FrameLayout progressBar;
    public ImageView hourHand;
    public ImageView minuteHand;
    public ImageView resendButton;
    public TranslateView translateArea;
    public View translateLine;

    /**
     * Loaded once per holder in createView for the send layout; startAnimations does nothing while
     * they are null.
     */
    public Animation hourAnim;/* 时针动画 */
    public Animation minuteAnim;/* 分针动画 */


    @Override
    public View createView(LayoutInflater inflater, Message message, boolean isFromSelf) {
        View view;
        if (isFromSelf) {

            view = inflater.inflate(R.layout.chat_hybird_text_send_item, null);
            this.resendButton = (ImageView) view.findViewById(R.id.chat_resend_btn);
            this.progressBar = (FrameLayout) view.findViewById(R.id.chat_msg_progress_bar);
            this.hourHand = (ImageView) view.findViewById(R.id.hour_hand_iv);
            this.minuteHand = (ImageView) view.findViewById(R.id.minute_hand_iv);

            // 初始化动画
            initAnimations();
        } else {
            view = inflater.inflate(R.layout.chat_hybird_text_receive_item, null);
        }
        this.initCommonViews(view);
        this.readStatus = (TextView) view.findViewById(R.id.chat_unread_tv);
        this.fromArea = view.findViewById(R.id.chat_from_area);
        this.fromName = (TextView) view.findViewById(R.id.chat_from_name_tv);
        this.fromTime = (TextView) view.findViewById(R.id.chat_from_time_tv);
        this.portrait = (ImageView) view.findViewById(R.id.common_portrait_iv);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.chat_msg_content_layout);
        this.timeLine = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        this.contentArea = view.findViewById(R.id.chat_msg_content_area);
        // Looked up in both layouts; renderContent calls init on translateArea, so each layout
        // must contain it.
        this.translateArea = (TranslateView) view.findViewById(R.id.translate_area);
        this.translateLine = view.findViewById(R.id.translate_line);
        view.setTag(this);
        return view;
    }

    @Override
    public void setItemValue(Context context, Message message, boolean isFromSelf, Object... objects) {
        super.setItemValue(context, message, isFromSelf, objects);
        // A self-sent message in state 0 shows either the spinning clock while sending or the
        // resend button, never both at once. This branch assumes the send layout's views exist.
        if (isFromSelf && message.state == 0) {
            if (message.isSending()) {
                startAnimations();
                this.progressBar.setVisibility(View.VISIBLE);
                this.resendButton.setVisibility(View.GONE);
            } else {
                stopAnimations();
                this.resendButton.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
            }
        } else {
            // For received messages these views are null, so both are checked before use.
            if (this.resendButton != null)
                this.resendButton.setVisibility(View.GONE);
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.GONE);
                stopAnimations();
            }
        }
    }

    /**
     * 生成混合图文消息的内容（文本/图像）
     */
    private void renderContent(Message message, Context context, ChatItemListener listener, String msgTranslateStatus) {
        TextContent content  = (TextContent) message.getContent();
        // Clears any views left from an earlier message bound to this reused holder before new
        // ones are added.
        contentLayout.removeAllViews();
        if (content != null) {
            try {
                JSONArray jsonArray = new JSONArray(content.getText());
                int customIndex = 0;
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int type = jsonObject.getInt("type");
                    if (type == 0) {        // 纯文本
                        // The Base64 value is decoded to bytes and turned into a String with the
                        // platform default charset.
                        TextView textView = createTextView(context, message, new String(Base64.decode(jsonObject.getString("value"), Base64.DEFAULT)), message.isFromSelf(), listener);
                        contentLayout.addView(textView);
                    } else if (type == 1) { // 图片
                        JSONObject o = jsonObject.getJSONObject("value");
                        // optString with a null fallback returns null only when the key is absent,
                        // and in that case the part is skipped.
                        String  thumb = o.optString("thumbnail", null);
                        if (thumb != null) {
                            contentLayout.addView(createImageView(customIndex, message, context, thumb, listener));
                            customIndex++;
                        }
                    }
                }
                // translateArea is initialised only after all parts have been added, with
                // translateLine passed along.
                translateArea.init(true, message, translateLine);
            } catch (Exception e) {
                // On a parse error, parts already added are cleared and translateArea is
                // initialised for this message.
                contentLayout.removeAllViews();
                translateArea.init(true, message, translateLine);
                e.printStackTrace();
                LogUtil.e("TextMsgHolder", "msg content is err:" + content.getText());
            }
        } else {
            // With no content the layout stays empty and translateArea is not initialised.
            LogUtil.e("TextMsgHolder", "content is null");
        }
    }

    /**
     * 绑定界面监听器
     * @param message 消息实体
     * @param listener 监听器
     */
    @Override
    public void bindListeners(final Message message, final ChatItemListener listener) {
        super.bindListeners(message, listener);
        // The bubble and the part layout share one listener, so a long press on either reports the
        // message; returning true consumes the press.
        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onContentLongClick(message);
                return true;
            }
        };
        this.contentArea.setOnLongClickListener(longClickListener);
        this.contentLayout.setOnLongClickListener(longClickListener);

        // The parts are built here because each part view needs the listener for its own handlers;
        // the context is taken from contentArea.
        renderContent(message, contentArea.getContext(), listener, message.translateState);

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
        LogUtil.i("TextMsgHolder", "handleSendStart->text");
        // Assumes the send layout: shows the clock and restarts its animation for a new send
        // attempt.
        this.progressBar.setVisibility(View.VISIBLE);
        startAnimations();
        this.resendButton.setVisibility(View.GONE);
    }

    @Override
    public void onTransferState(final int actionParam) {
        LogUtil.i("TextMsgHolder", "handleSendEnd->text");
        progressBar.setVisibility(View.GONE);
        stopAnimations();
        // The progress clock is hidden in both cases; only 0 keeps resend hidden, and any other
        // value shows it.
        if(0 == actionParam) {
            this.resendButton.setVisibility(View.GONE);
        } else {
            resendButton.setVisibility(View.VISIBLE);
        }
    }

    private void initAnimations() {
        hourAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.hour_anim);
        minuteAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.minute_anim);
        // A linear interpolator makes each hand rotate at a constant speed instead of easing in
        // and out.
        LinearInterpolator lirInterpolator = new LinearInterpolator();
        hourAnim.setInterpolator(lirInterpolator);
        minuteAnim.setInterpolator(lirInterpolator);
    }

    private void startAnimations() {
        // Guarded on the animations because they are created only for the send layout.
        if (hourAnim != null && minuteAnim != null) {
            this.hourHand.startAnimation(hourAnim);
            this.minuteHand.startAnimation(minuteAnim);
        }
    }

    private void stopAnimations() {
        // Stops any running hand animation; needs the hand views, which only the send layout
        // provides.
        this.hourHand.clearAnimation();
        this.minuteHand.clearAnimation();
    }

    /**
     * fileid holds the thumbnail string from the JSON part and is decoded by
     * getThumbFromBase64Data; a null result shows the default album icon instead. index is this
     * image's position among the shown images and is passed to the viewer.
     */
    private ImageView createImageView(final int index, final Message message, final Context context, String fileid, final ChatItemListener listener) {
        ImageView imageView = new ImageView(context);
        Bitmap img = MediaUtil.getThumbFromBase64Data(fileid);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds a 5 dp bottom margin below each image part.
        params.setMargins(0, 0, 0, DeviceUtil2.dipToPixel(context, 5));
        imageView.setLayoutParams(params);
        if (img != null) {
            imageView.setImageBitmap(img);
            imageView.setAlpha(254);
        } else {
            imageView.setImageResource(R.drawable.albums_default_icon);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first; then the image viewer opens with the whole message
                // and this image's index.
                listener.onContentClick(v, message);
                // 启动查看图片界面
                Intent intent = new Intent(context, ViewImageActivity.class);
                intent.putExtra("extra_message", message);
                intent.putExtra("extra_custom_index", index);
                intent.putExtra("extra_clip_Msg_Flag", false);
                intent.putExtra("extra_is_from_hybirdtext", true);
                intent.putExtra("extra_is_forward", true);

                // From an Activity the viewer is started for a result with request code 0; any
                // other context uses a plain startActivity.
                if(context instanceof Activity) {
                    ((Activity)context).startActivityForResult(intent, 0);
                } else {
                    context.startActivity(intent);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onContentLongClick(message);
                // Returns true, so the long press is marked consumed after the listener runs.
                return true;
            }
        });
        return imageView;
    }

    /**
     * Builds one text part with 3 dp side padding, a width of at most 200 dp and a height of at
     * least 40 dp. The text is set through ChatMsgItemFactory, and links of every Linkify type are
     * detected.
     */
    private TextView createTextView(final Context context, final Message message, String content, boolean isFromSelf, final ChatItemListener listener) {
        EmojiTextView textView = new EmojiTextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        textView.setPadding((int)DeviceUtil2.dipToPixelFloat(3), 0, (int)DeviceUtil2.dipToPixelFloat(3), 0);
        textView.setMaxWidth((int)DeviceUtil2.dipToPixelFloat(200));
        textView.setMinHeight((int)DeviceUtil2.dipToPixelFloat(40));
        textView.setTextColor(context.getResources().getColor(R.color.chat_from_textcolor));

        ChatMsgItemFactory.setMessageText(context, textView, content);

        textView.setAutoLinkMask(Linkify.ALL);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onContentLongClick(message);
                // Returns false, unlike the image and bubble handlers, so the long press is not
                // marked consumed after the listener runs.
                return false;
            }
        });
        return textView;
    }

}
