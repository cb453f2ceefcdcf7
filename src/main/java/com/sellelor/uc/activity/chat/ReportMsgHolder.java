/*
 * Chat list row for report messages: it shows the report title and, for the user's own messages, a
 * sending indicator made of two rotating clock hands plus a resend button. createView picks the
 * send or receive layout, caches child views on the holder and stores the holder as the view's tag
 * so a recycled view can find it again. bindData sets the send-state visibility, bindListeners
 * wires taps and fills in the title, and resetState and onTransferState switch the indicator when
 * a send starts and ends.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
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
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ReportContent;

public class ReportMsgHolder extends ChatMsgItemFactory.ChatItemHolder {
    /**
     * The progress, animation, hand and resend fields are set only when the row is built for the
     * user's own message; on received rows they stay null.
     */
    public FrameLayout progressBar;
    public Animation hourAnim;
    public Animation minuteAnim;
    public ImageView hourHand;
    public ImageView minuteHand;
    public ImageView resendButton;
    public TextView titleText;

    @Override
    public View createView(LayoutInflater inflater, Message message, boolean fromSelf) {
        View view;
        // Only the send layout has the resend button and the clock-hand indicator, so the
        // animations are loaded only in this branch.
        if (fromSelf) {
            view = inflater.inflate(R.layout.chat_report_send_item, null);
            resendButton = (ImageView) view.findViewById(R.id.chat_resend_btn);
            progressBar = (FrameLayout) view.findViewById(R.id.chat_msg_progress_bar);
            hourHand = (ImageView) view.findViewById(R.id.hour_hand_iv);
            minuteHand = (ImageView) view.findViewById(R.id.minute_hand_iv);
            initAnimations();

        } else {
            view = inflater.inflate(R.layout.chat_report_receive_item, null);
        }

        initCommonViews(view);
        // The title view is looked up with the same id on both layouts.
        titleText = (TextView) view.findViewById(R.id.chat_report_receive_title);

        fromArea = view.findViewById(R.id.chat_from_area);
        fromName = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTime = (TextView) view.findViewById(R.id.chat_from_time_tv);
        portrait = (ImageView) view.findViewById(R.id.common_portrait_iv);
        timeLine = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        contentArea = view.findViewById(R.id.chat_msg_content_area);

        view.setTag(this);

        return view;
    }

    @Override
    public void bindData(Context context, Message message, boolean fromSelf, Object... obj) {
        super.bindData(context, message, fromSelf, obj);
        // An own message in state 0 shows either the turning hands while isSending is true, or the
        // resend button once it is not. Any other state, and every received row, hides both. The
        // null checks cover the receive layout, where these views were never found.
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

    /**
     * Only the report title is shown. A null content logs and leaves the title view unchanged, so
     * a recycled row keeps its earlier text.
     */
    private void bindContent(Message message, Context ctx, ChatItemListener listener, String keyword) {
        ReportContent content = (ReportContent) message.getContent();
        if (content != null) {
            titleText.setText(content.getReportTitle());
        } else {
            LogUtil.e("ReportMsgHolder", "content is null " + message);
        }
    }

    @Override
    public void bindListeners(final Message message, final ChatItemListener listener) {
        super.bindListeners(message, listener);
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
        // The title is filled in here rather than in bindData, so it changes only when listeners
        // are bound.
        bindContent(message, contentArea.getContext(), listener, message.keyword);

        // resendButton is null on received rows, which have no resend action.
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
        LogUtil.i("ReportMsgHolder", "handleSendStart->text");
        // resetState and onTransferState use send-layout views without null checks, so they must
        // only reach rows built with fromSelf true.
        progressBar.setVisibility(View.VISIBLE);
        startSendAnimation();
        resendButton.setVisibility(View.GONE);
    }

    @Override
    public void onTransferState(int result) {
        LogUtil.i("ReportMsgHolder", "handleSendEnd->text");
        progressBar.setVisibility(View.GONE);
        stopSendAnimation();

        // A result of 0 keeps the resend button hidden; any other value shows it so the user can
        // send again.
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

        // One linear interpolator makes both hands turn at a constant speed instead of easing in
        // and out.
        LinearInterpolator lin = new LinearInterpolator();
        hourAnim.setInterpolator(lin);
        minuteAnim.setInterpolator(lin);
    }

    private void startSendAnimation() {
        // The animations are null until initAnimations has run, which happens only for own
        // messages.
        if ((hourAnim != null) && (minuteAnim != null)) {
            hourHand.startAnimation(hourAnim);
            minuteHand.startAnimation(minuteAnim);
        }
    }

    private void stopSendAnimation() {
        // hourHand is non-null only on send rows; bindData reaches this on other rows only after
        // checking progressBar.
        hourHand.clearAnimation();
        minuteHand.clearAnimation();
    }
}
