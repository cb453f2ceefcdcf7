/*
 * Renders a chat message that shares a forum item, in either a send or a receive layout.
 * createView inflates the layout for the message's direction and caches its child views in fields.
 * bindData then shows the send-progress clock or the resend button from the message state.
 * bindListeners wires the content clicks and fills in the share text, which it parses from the
 * message's JSON payload. Only the send layout has the resend button, progress area and clock
 * hands, so those fields stay null in a receive holder. resetState and onTransferState switch the
 * same views when a send starts and when it ends.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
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
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CustomContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛共享类型消息
 */
public class BbsShareMsgHolder extends ChatMsgItemFactory.ChatItemHolder {
    /**
     * Shows the formatted share text, which bindShareContent fills in.
     */
    public TextView msgMarkTextView;
    /**
     * 发送中的进度指示view
     */
    public FrameLayout progressBarArea;
    /**
     * Clock hands inside progressBarArea, spun by the two animations while a message is sending;
     * they are set only for the send layout.
     */
    public ImageView hourHandView;
    public ImageView minuteHandView;
    public Animation hourHandAnimation;
    public Animation minuteHandAnimation;
    /**
     * Present only in the send layout; clicking it reports onResendClick to the item listener.
     */
    public ImageView resendButton;
    /**
     * Underlined, link-style text; clicking it opens a hint dialog whose text depends on the share
     * type.
     */
    public TextView clickTextView;

    @Override
    public View createView(LayoutInflater inflater, Message msg, boolean isSend) {
        View convertView;
        if (isSend) {
            // Only the send layout holds the resend button, progress area and clock hands, and
            // only this branch loads the animations.
            convertView = inflater.inflate(R.layout.chat_bbsshare_send_item, null);
            resendButton = (ImageView) convertView.findViewById(R.id.chat_resend_btn);
            progressBarArea = (FrameLayout) convertView.findViewById(R.id.chat_msg_progress_bar);
            hourHandView = (ImageView) convertView.findViewById(R.id.hour_hand_iv);  //表盘指针中的小时指针view
            minuteHandView = (ImageView) convertView.findViewById(R.id.minute_hand_iv);  //表盘指针中的分钟指针view
            initAnimations();
        } else {
            convertView = inflater.inflate(R.layout.chat_bbsshare_receive_item, null);
        }
        // These views exist in both layouts; the from, portrait, time line and content fields are
        // inherited from ChatItemHolder.
        msgMarkTextView = (TextView) convertView.findViewById(R.id.chat_msg_mark_tv);
        clickTextView = (TextView) convertView.findViewById(R.id.click_tv);
        readStatus = (TextView) convertView.findViewById(R.id.chat_unread_tv);
        fromArea = convertView.findViewById(R.id.chat_from_area);
        fromName = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
        fromTime = (TextView) convertView.findViewById(R.id.chat_from_time_tv);
        portrait = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
        timeLine = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
        contentArea = convertView.findViewById(R.id.chat_msg_content_area);

        // Stores the holder on the view, so code that holds a recycled view can get its holder
        // back with getTag.
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void bindData(Context context, Message msg, boolean isSend, Object... args) {
        super.bindData(context, msg, isSend, args);
        final Message message = msg;
        //设置消息的发送状态
        if (isSend && message.state == 0) {
            if (message.isSending()) {
                startAnimations();
                progressBarArea.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
            } else {
                stopAnimations();
                resendButton.setVisibility(View.VISIBLE);
                progressBarArea.setVisibility(View.GONE);
            }
        } else {
            // The null checks cover receive holders, where these views were never looked up. A
            // non-null progress area means the clock hands exist too, so their animations can be
            // cleared here.
            if (resendButton != null) {
                resendButton.setVisibility(View.GONE);
            }
            if (progressBarArea != null) {
                progressBarArea.setVisibility(View.GONE);
                stopAnimations();
            }
        }
    }

    /**
     * 设置论坛共享消息内容
     *
     * @param msg         消息
     * @param context     上下文
     * @param listener    论坛共享消息内容监听器
     * @param highlightKw 相应搜索的关键词
     */
    private void bindShareContent(Message msg, final Context context, ChatItemListener listener, String highlightKw) {

        // The content must be a CustomContent whose msg is a JSON string. board_name and title are
        // read with optString, which yields an empty string when a key is absent. For example,
        // board_name "Dev" and title "Plan" fill the two format arguments of the task or data
        // string resource.
        Object content = msg.getContent();
        if (content != null && content instanceof CustomContent) {
            String boardName, title;
            CustomContent customContent = (CustomContent) content;
            if (customContent.msg != null) {
                try {
                    JSONObject msgJson = new JSONObject(customContent.msg);
                    boardName = msgJson.optString("board_name");
                    title = msgJson.optString("title");
                    // msgType 1 uses the task strings and msgType 2 uses the data strings; any
                    // other value sets neither the text nor the click listener.
                    if (customContent.msgType == 1) {  //共享的是任务
                        // highlightKw comes from msg.keyword and is passed to setMessageText
                        // together with the formatted text.
                        ChatMsgItemFactory.setMessageText(context, msgMarkTextView, context.getString(R.string.bbs_share_task_progress, boardName, title), highlightKw);
                        clickTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DialogHelper.showCustomAlertMessage(null, context.getString(R.string.bbs_share_task_progress_dialog_hint), context.getString(R.string.uc_common_ok), null, context, null, null, true);
                            }
                        });
                    } else if (customContent.msgType == 2) {  //共享的是资料
                        ChatMsgItemFactory.setMessageText(context, msgMarkTextView, context.getString(R.string.bbs_share_task_data, boardName, title), highlightKw);
                        clickTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DialogHelper.showCustomAlertMessage(null, context.getString(R.string.bbs_share_task_data_dialog_hint), context.getString(R.string.uc_common_ok), null, context, null, null, true);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.error("BBSShareMsgHolder", "parse content.msg error, " + customContent.msg);
                }
            } else {
                LogUtil.error("BBSShareMsgHolder", "content.msg is null, " + msg);
            }
        } else {
            LogUtil.error("BBSShareMsgHolder", "content is null or is not customContent, " + msg);
        }

        // The underline and text size are applied on every call, even when parsing failed.
        // setFlags replaces all paint flags with the underline flag alone, which is why
        // anti-aliasing is set again right after it.
        clickTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        clickTextView.getPaint().setAntiAlias(true);
        // getDimensionPixelSize already returns pixels, hence COMPLEX_UNIT_PX.
        clickTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(Constants.FONT_SIZE));
    }

    @Override
    public void bindListeners(final Message msg, final ChatItemListener listener) {
        super.bindListeners(msg, listener);
        final Message message = msg;

        // Returning true consumes the long press, so a plain click does not also fire after it.
        contentArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onContentLongClick(message);
                return true;
            }
        });

        contentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContentClick(v, message);
            }
        });

        // The share text and the link click are set here rather than in bindData, so this method
        // must run for the item's text to appear. The context is taken from the content view.
        bindShareContent(msg, contentArea.getContext(), listener, msg.keyword);

        // This is null in receive holders.
        if (resendButton != null) {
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
        // Shows the spinning clock and hides resend, the same as the isSending branch of bindData.
        LogUtil.debug("BBSShareMsgHolder", "handleSendStart->text");
        progressBarArea.setVisibility(View.VISIBLE);
        startAnimations();
        resendButton.setVisibility(View.GONE);
    }

    @Override
    public void onTransferState(int resultCode) {
        // Result code 0 hides the resend button; any other code, for example 1, shows it so the
        // message can be resent.
        LogUtil.debug("BBSShareMsgHolder", "handleSendEnd->text");
        progressBarArea.setVisibility(View.GONE);
        stopAnimations();
        if (resultCode == 0) {
            resendButton.setVisibility(View.GONE);
        } else {
            resendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化表盘指针动画并设置匀速模式
     */
    private void initAnimations() {
        // Loaded with the application context; both hands share one LinearInterpolator, so they
        // turn at a constant speed.
        hourHandAnimation = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.hour_anim);
        minuteHandAnimation = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.minute_anim);

        LinearInterpolator lin = new LinearInterpolator();
        hourHandAnimation.setInterpolator(lin);
        minuteHandAnimation.setInterpolator(lin);
    }

    /**
     * 开始表盘指针动画
     */
    private void startAnimations() {
        // The animations exist only after initAnimations, which createView runs for the send
        // layout.
        if (hourHandAnimation != null && minuteHandAnimation != null) {
            hourHandView.startAnimation(hourHandAnimation);
            minuteHandView.startAnimation(minuteHandAnimation);
        }
    }

    /**
     * 停止表盘指针动画
     */
    private void stopAnimations() {
        // clearAnimation stops the rotation and removes the animation from the view;
        // startAnimations can start it again later.
        hourHandView.clearAnimation();
        minuteHandView.clearAnimation();
    }
}
