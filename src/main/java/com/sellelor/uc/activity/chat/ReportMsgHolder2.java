/*
 * Renders a conference report bubble with a title, a button that opens the report URL and a
 * forward button. bindData updates the send progress and failure views and hides forwarding when
 * chat is disabled for the user; bindListeners sets the title and builds the URL used by both
 * buttons. resetState and onTransferState toggle the progress and failure views as a send starts
 * and ends.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.ReportContent;

/**
 * 功能描述:视频会议报告、转发气泡类
 */

public class ReportMsgHolder2 extends ChatMsgItemFactory.ChatItemHolder
{

    /**
     * The title is written in bindListeners, not bindData, so it only updates when listeners are
     * bound.
     */
    public TextView reportTitleView;

    private Button detailButton;

    private Button forwardButton;

    @Override
    public View createView(LayoutInflater inflater, Message msg, boolean isSender) {
        View root = inflater.inflate(R.layout.chat_conf_report_item, null);
        initCommonViews(root);
        reportTitleView = (TextView) root.findViewById(R.id.content);
        fromArea = root.findViewById(R.id.chat_from_area);
        fromName = (TextView) root.findViewById(R.id.chat_from_name_tv);
        fromTime = (TextView) root.findViewById(R.id.chat_from_time_tv);
        portrait = (ImageView) root.findViewById(R.id.common_portrait_iv);
        timeLine = (CommonDateLineText) root.findViewById(R.id.common_time_line_view);
        contentArea = root.findViewById(R.id.chat_msg_content_area);
        detailButton = (Button) root.findViewById(R.id.see_detail);
        forwardButton = (Button) root.findViewById(R.id.forward);
        root.setTag(this);

        return root;
    }

    @Override
    public void bindData(Context context, Message msg, boolean isSender, Object... args) {
        super.bindData(context, msg, isSender, args);

        // Only an outgoing message with state 0 shows send status: a sending one shows the
        // progress views, any other shows the failure icon.
        if (isSender && msg.state == 0) {
            if (msg.isSending()) {
                startAnimations();
                progressLayout.setVisibility(View.VISIBLE);
                sendFailIcon.setVisibility(View.GONE);
            } else {
                stopAnimations();
                sendFailIcon.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        } else {// all messages except send message should not show failure icon and animation
            // The null checks let this branch run when those views were never set.
            if (sendFailIcon != null) {
                sendFailIcon.setVisibility(View.GONE);
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
                stopAnimations();
            }
        }

        // Reset to visible first so a reused holder does not keep an earlier hide; it is hidden
        // only when a user config exists and reports chat disabled.
        forwardButton.setVisibility(View.VISIBLE);
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null && user.config != null) {
            if (!user.config.isChatEnabled()) {
                forwardButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the title from the message's ReportContent; when the content is null it only logs,
     * leaving the title view unchanged.
     */
    private void setReportTitle(Message msg, ChatItemListener listener, final String title) {
        ReportContent reportContent = (ReportContent) msg.getContent();
        if (reportContent != null) {
            reportTitleView.setText(reportContent.getReportTitle());
        } else {
            LogUtil.e("ReportMsgHolder", "content is null "+msg);
        }
    }

    @Override
    public void bindListeners(final Message msg, final ChatItemListener listener) {
        super.bindListeners(msg, listener);
        ReportContent reportContent = (ReportContent) msg.getContent();
        setReportTitle(msg, listener, reportContent != null ? reportContent.getReportTitle() : null);
        // With no content, both button listeners are cleared so a reused view does not act on an
        // earlier message.
        if (reportContent == null) {
            detailButton.setOnClickListener(null);
            forwardButton.setOnClickListener(null);
            return;
        }
        String tempUrl = reportContent.getReportUrl();
        // Parsed only to test whether the URL already has a query string.
        Uri mUri = Uri.parse(tempUrl);

        // On non-Chinese devices a lang parameter is appended unless already present. The separator depends on whether a
        // query exists: "/r" becomes "/r?lang=en-US", and "/r?id=7" becomes "/r?id=7&lang=en-US".
        if (!DeviceUtil2.isChineseLanguage(MyApplication.getInstance())
                && !tempUrl.endsWith("lang=en-US")) {// 设备语言为非中文
            if (!TextUtils.isEmpty(mUri.getQuery())) {
                tempUrl = tempUrl + "&lang=en-US";
            } else {
                tempUrl = tempUrl + "?lang=en-US";
            }
        }

        // Final copy so both click listeners capture the same URL, including any lang parameter.
        final String url = tempUrl;
        detailButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                // Any exception from starting the viewer, such as no app to handle the link, is
                // logged instead of propagating.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    v.getContext().startActivity(intent);
                } catch (Exception ex) {
                    LogUtil.e("ReportMsgHolder", ex.getMessage());
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Writes the adjusted URL back into the message content before forwarding, so the
                // forwarded message carries the same URL the detail button opens.
                ReportContent content = (ReportContent) msg.getContent();
                content.setReportUrl(url);
                ForwardMsgHelper.forwardMessage(v.getContext(), msg);
            }
        });
    }

    public ImageView sendFailIcon;

    public FrameLayout progressLayout;

    public ImageView leftAnimView;

    public ImageView rightAnimView;

    public Animation inAnimation;

    public Animation outAnimation;

    /**
     * Called when a send starts: shows progress and animations and hides the failure icon.
     */
    @Override
    public void resetState() {
        LogUtil.v("ReportMsgHolder", "handleSendStart->text");
        progressLayout.setVisibility(View.VISIBLE);
        startAnimations();
        sendFailIcon.setVisibility(View.GONE);
    }

    @Override
    public void onTransferState(int state) {
        LogUtil.v("ReportMsgHolder", "handleSendEnd->text");
        progressLayout.setVisibility(View.GONE);
        stopAnimations();
        // State 0 hides the failure icon; any other value shows it.
        if (state == 0) {
            sendFailIcon.setVisibility(View.GONE);
        } else {// send fail
            sendFailIcon.setVisibility(View.VISIBLE);
        }
    }

    private void startAnimations() {
        // Both animations must be set; otherwise nothing starts.
        if (inAnimation != null && outAnimation != null) {
            leftAnimView.startAnimation(inAnimation);
            rightAnimView.startAnimation(outAnimation);
        }
    }

    private void stopAnimations() {
        leftAnimView.clearAnimation();
        rightAnimView.clearAnimation();
    }
}
