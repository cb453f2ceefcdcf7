/*
 * Chooses and builds the row views for a chat message list. createItemHolder and
 * createSystemItemHolder pick a holder class from a message's app id, protocol type, protocol id
 * and content class; getItemLayout picks a layout resource from the same fields plus whether the
 * current user sent the message. Each holder must have createView called first: it inflates a
 * layout, caches the child views in fields and tags the root view with itself, and only then can
 * bindData fill those views and bindListeners route taps to a ChatItemListener.
 * ChatItemHolder.bindData fills the shared parts (date line, sender area, avatar, read status,
 * selection box), and most subclasses call it before their own work. Static helpers style message
 * text, apply the configured font size and size the unread badge.
 */
package com.sellelor.uc.activity.msgmgr;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.BBSFeedHolder;
import com.sellelor.uc.activity.chat.BbsShareMsgHolder;
import com.sellelor.uc.activity.chat.ChatItemListener;
import com.sellelor.uc.activity.chat.CloudFileHolder;
import com.sellelor.uc.activity.chat.CloudNoticeHolder;
import com.sellelor.uc.activity.chat.CodeMsgHolder;
import com.sellelor.uc.activity.chat.ConfShareMsgHolder;
import com.sellelor.uc.activity.chat.ConfSystemNotifyHolder;
import com.sellelor.uc.activity.chat.DyEmojiMsgHolder;
import com.sellelor.uc.activity.chat.ImageDownloadedMsgHolder;
import com.sellelor.uc.activity.chat.ImageMsgHolder;
import com.sellelor.uc.activity.chat.LinkShareMsgHolder;
import com.sellelor.uc.activity.chat.MeetingRecordHolder;
import com.sellelor.uc.activity.chat.MultiMsgHolder;
import com.sellelor.uc.activity.chat.ReportMsgHolder;
import com.sellelor.uc.activity.chat.TextMsgHolder;
import com.sellelor.uc.activity.chat.VideoMsgHolder;
import com.sellelor.uc.activity.chat.VoiceMsgHolder;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.msgmgr.OaMessageViewHelper;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoManager;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.CalendarMessageType;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClientGuideMessageId;
import com.sellelor.uc.thrift.ClientUpdateProtoMessageId;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.CompanyJoinContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfShareMessageId;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.CustomContent;
import com.sellelor.uc.thrift.DeptDeleteContent;
import com.sellelor.uc.thrift.DeptParentChangeContent;
import com.sellelor.uc.thrift.DeptTransferConfirmContent;
import com.sellelor.uc.thrift.DeptTransferContent;
import com.sellelor.uc.thrift.DeptUpdateContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.EmployeeEntryConfirmContent;
import com.sellelor.uc.thrift.EmployeeEntryContent;
import com.sellelor.uc.thrift.EmployeeLeaveConfirmContent;
import com.sellelor.uc.thrift.EmployeeLeaveContent;
import com.sellelor.uc.thrift.EmployeeRightsChangeContent;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.InstantConfInviteMessageId;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.OrganizeProtoMessageId;
import com.sellelor.uc.thrift.OrganizeProtoMessageType;
import com.sellelor.uc.thrift.PositionUpdateContent;
import com.sellelor.uc.thrift.PwdExpireContent;
import com.sellelor.uc.thrift.PwdRuleUpdateMessageId;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.SharedMediaInfo;
import com.sellelor.uc.thrift.SharedMediaNotifyContent;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.SystemMessageId;
import com.sellelor.uc.thrift.SystemProtoMessageType;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.util.List;

/**
 * Static-only factory: the private constructor blocks instantiation, so the methods and nested
 * holder classes are all reached through the class itself.
 */
public class ChatMsgItemFactory {
    private static final String logTag = "";

    private ChatMsgItemFactory() {}

    /**
     * Dispatches on msg.appId first, then on content class or protocol fields. The chat and
     * meeting branches always yield a holder, falling back to NoticeMsgHolder, but audio,
     * calendar, notify and API messages that match no listed case, and any other app id, return
     * null, so callers must handle a null result. msg itself is dereferenced without a check.
     */
    public static ChatItemHolder createItemHolder(Message msg) {
        ChatItemHolder holder = null;
        // Plain chat messages are told apart by the runtime class of their content object rather
        // than by protocol id, so the instanceof order below matters when adding a content type.
        if (msg.appId == AppId.AppChat.getValue()) {
            Object content = msg.getContent();
            if (content instanceof TextContent) {
                TextContent text = (TextContent) content;
                // HybridText and PlainText both render as text bubbles; a text type outside the
                // three listed leaves holder null and ends up as a notice row.
                if (text.getType() == TextContentType.HybridText.getValue()) {
                    holder = new TextMsgHolder();
                } else if (text.getType() == TextContentType.PlainText.getValue()) {
                    holder = new TextMsgHolder();
                } else if (text.getType() == TextContentType.OAText.getValue()) {
                    holder = new BBSFeedHolder();
                }
            } else if (content instanceof MediaContent) {
                MediaContent media = (MediaContent) content;
                // Meeting and live recordings share one holder; any other media type leaves holder
                // null and falls through to the notice fallback.
                if (media.getMedia_type() == ChatMediaType.MediaTypeAudio) {
                    holder = new VoiceMsgHolder();
                } else if (media.getMedia_type() == ChatMediaType.MediaTypeImage) {
                    holder = new ImageMsgHolder();
                } else if (media.getMedia_type() == ChatMediaType.MediaTypeVideo) {
                    holder = new VideoMsgHolder();
                } else if (media.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord) {
                    holder = new MeetingRecordHolder();
                } else if (media.getMedia_type() == ChatMediaType.MediaTypeLiveRecord) {
                    holder = new MeetingRecordHolder();
                }
            } else if (content instanceof EmojiContent) {
                holder = new DyEmojiMsgHolder();
            } else if (msg.content instanceof SummaryCreateContent) {
                holder = new DocumentMsgHolder();
            } else if (msg.content instanceof DocumentContent) {
                holder = new DocumentMsgHolder();
            } else if (msg.content instanceof CommentCreateContent) {
                holder = new CommentMsgHolder();
            } else if (msg.content instanceof CodeCreateContent) {
                holder = new CodeMsgHolder();
            } else if (msg.content instanceof CloudFileContent) {
                // Create, update and any unlisted cloud protocol id give the file card; move,
                // rename and delete give a one-line notice. getItemLayout splits the same ids
                // between the cloudfile layouts and chat_cloud_notice_item.
                if (msg.protocolId == CloudFileMessageId.CloudFileCreate.getValue()) {
                    holder = new CloudFileHolder();
                } else if (msg.protocolId == CloudFileMessageId.CloudFileUpdate.getValue()) {
                    holder = new CloudFileHolder();
                } else if (msg.protocolId == CloudFileMessageId.CloudFileMove.getValue()) {
                    holder = new CloudNoticeHolder();
                } else if (msg.protocolId == CloudFileMessageId.CloudFileRename.getValue()) {
                    holder = new CloudNoticeHolder();
                } else if (msg.protocolId == CloudFileMessageId.CloudFileDel.getValue()) {
                    holder = new CloudNoticeHolder();
                } else {
                    holder = new CloudFileHolder();
                }
            } else if (msg.content instanceof LinkShareContent) {
                holder = new LinkShareMsgHolder();
            } else if (msg.content instanceof ReportContent) {
                holder = new ReportMsgHolder();
            } else if (msg.content instanceof MessageForwardContent) {
                holder = new MultiMsgHolder();
            } else if (msg.content instanceof CustomContent
                    && ((CustomContent) msg.content).appId == 10488557L) {
                holder = new BbsShareMsgHolder();
            }

            // Guarantees every chat-app message gets a holder, so unknown or newer content types
            // still render as a notice line instead of returning null.
            if (holder == null) {
                holder = new NoticeMsgHolder();
            }
        } else if (msg.appId == AppId.AppMeeting.getValue()) {
            // Meeting chat messages are split by protocolId and their content is cast directly, so
            // each id must arrive with the content class the cast expects.
            if (msg.protocolType == ConfMessageType.ConfChatMsg.getValue()) {
                if (msg.protocolId == ConfChatMessageId.TextType.getValue()) {
                    TextContent text = (TextContent) msg.getContent();
                    // Only hybrid and plain text are matched; other text types leave holder null
                    // and reach the notice fallback below.
                    if (text.getType() == TextContentType.HybridText.getValue()) {
                        holder = new TextMsgHolder();
                    } else if (text.getType() == TextContentType.PlainText.getValue()) {
                        holder = new TextMsgHolder();
                    }
                } else if (msg.protocolId == ConfChatMessageId.MediaType.getValue()) {
                    MediaContent media = (MediaContent) msg.getContent();
                    // A media message with no content returns an image holder at once, skipping
                    // both the media-type checks and the notice fallback.
                    if (media == null) {
                        return new ImageMsgHolder();
                    }
                    if (media.getMedia_type() == ChatMediaType.MediaTypeAudio) {
                        holder = new VoiceMsgHolder();
                    } else if (media.getMedia_type() == ChatMediaType.MediaTypeImage) {
                        holder = new ImageMsgHolder();
                    } else if (media.getMedia_type() == ChatMediaType.MediaTypeVideo) {
                        holder = new VideoMsgHolder();
                    } else if (media.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord) {
                        holder = new MeetingRecordHolder();
                    } else if (media.getMedia_type() == ChatMediaType.MediaTypeLiveRecord) {
                        holder = new MeetingRecordHolder();
                    }
                } else if (msg.protocolId == ConfChatMessageId.RevocationMsg.getValue()) {
                    holder = new NoticeMsgHolder();
                } else if (msg.protocolId == ConfChatMessageId.EmojiMsg.getValue()) {
                    holder = new DyEmojiMsgHolder();
                } else if (msg.protocolId == ConfChatMessageId.CloudFileCreate.getValue()) {
                    holder = new CloudFileHolder();
                } else if (msg.protocolId == ConfChatMessageId.LinkShareMsg.getValue()) {
                    holder = new LinkShareMsgHolder();
                } else if (msg.protocolId == ConfChatMessageId.SystemNotify.getValue()) {
                    holder = new ConfSystemNotifyHolder();
                } else if (msg.protocolId == ConfChatMessageId.MessageForward.getValue()) {
                    holder = new MultiMsgHolder();
                } else if (msg.protocolId == ConfChatMessageId.SharedMedia.getValue()) {
                    holder = new NoticeMsgHolder();
                }
            } else if (msg.protocolType == ConfMessageType.ConfSummaryMsg.getValue()) {
                holder = new SummaryMsgHolder();
            } else if (msg.protocolType == ConfMessageType.ConfShareMsg.getValue()) {
                holder = new ConfShareMsgHolder();
            } else if (msg.protocolType == ConfMessageType.ConfUploadMsg.getValue()) {
                holder = new DocumentMsgHolder();
            } else if (msg.protocolType == ConfMessageType.ConfDelDocMsg.getValue()) {
                holder = new NoticeMsgHolder();
            } else if (msg.protocolType == ConfMessageType.ConfReportMsg.getValue()) {
                if (msg.from.resID != 0) {
                    holder = new ReportMsgHolder();
                } else {
                    holder = new ReportMsgHolder();
                }
            }

            // Same fallback as the chat branch: an unmatched meeting message still gets a notice
            // row.
            if (holder == null) {
                holder = new NoticeMsgHolder();
            }
        } else if (msg.appId == AppId.AppAudio.getValue()) {
            // Only the recent-call id is handled; any other audio message returns null.
            if (msg.protocolId == AudioChatMessageId.AudioRecentCall.getValue()) {
                holder = new NoticeMsgHolder();
            }
        } else if (msg.appId == AppId.AppFiletransfer.getValue()) {
            // Every file-transfer message gets the receive holder regardless of protocol id; that
            // holder's bindData only fills in invitations.
            holder = new FileReceiveHolder();
        } else if (msg.appId == AppId.AppCalendar.getValue()) {
            if (msg.protocolType == CalendarMessageType.CalendarShareType.getValue()) {
                holder = new ConfShareMsgHolder();
            }
        } else if (msg.appId == AppId.AppNotify.getValue()) {
            if (msg.protocolType == SystemProtoMessageType.GroupRemind.getValue()) {
                holder = new NoticeMsgHolder();
            }
        } else if (msg.appId == AppId.AppAPI.getValue()) {
            // For API text, the sender id is compared with the logged-in user: the user's own text
            // uses an ordinary text bubble and anything sent by an app uses the app card.
            // getItemLayout makes the matching send/receive choice through isMySender.
            if (msg.protocolId == APIMessageId.Text.getValue()) {
                int appUserId = MyApplication.getInstance().getAppUserId();
                if (msg.from.userID == appUserId) {
                    holder = new TextMsgHolder();
                } else {
                    holder = new AppMsgHolder();
                }
            } else if (msg.protocolId == APIMessageId.Image.getValue()) {
                holder = new ImageDownloadedMsgHolder();
            } else if (msg.protocolId == APIMessageId.File.getValue()) {
                holder = new DocumentMsgHolder();
            }
        }

        return holder;
    }

    /**
     * Returns the layout id for a message, using isMySender to choose between send and receive
     * variants. A null message or null content, and any combination not listed, yields 0. It
     * follows the same dispatch as createItemHolder, so a new message type usually needs changes
     * in both methods to keep layout and holder consistent.
     */
    public static int getItemLayout(Message msg, boolean isMySender) {
        int layoutId = 0;
        if (msg == null || msg.content == null) {
            return layoutId;
        }

        if (msg.appId == AppId.AppChat.getValue()) {
            Object content = msg.getContent();
            if (content instanceof TextContent) {
                TextContent text = (TextContent) content;
                if (text.getType() == TextContentType.HybridText.getValue()) {
                    layoutId = isMySender ? R.layout.chat_hybird_text_send_item
                            : R.layout.chat_hybird_text_receive_item;
                } else if (text.getType() == TextContentType.OAText.getValue()) {
                    layoutId = R.layout.app_bbs_feed_item;
                } else {
                    layoutId = isMySender ? R.layout.chat_text_send_item
                            : R.layout.chat_text_receive_item;
                }
            } else if (content instanceof MediaContent) {
                MediaContent media = (MediaContent) content;
                if (media.getMedia_type() == ChatMediaType.MediaTypeAudio) {
                    layoutId = isMySender ? R.layout.chat_voice_send_item
                            : R.layout.chat_voice_receive_item;
                } else if (media.getMedia_type() == ChatMediaType.MediaTypeImage) {
                    layoutId = isMySender ? R.layout.chat_image_send_item
                            : R.layout.chat_image_receive_item;
                } else if (media.getMedia_type() == ChatMediaType.MediaTypeVideo) {
                    layoutId = isMySender ? R.layout.chat_video_send_item
                            : R.layout.chat_video_receive_item;
                } else if (media.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord
                        || media.getMedia_type() == ChatMediaType.MediaTypeLiveRecord) {
                    layoutId = isMySender ? R.layout.chat_meeting_record_send_item
                            : R.layout.chat_meeting_record_receive_item;
                } else {
                    layoutId = R.layout.chat_notice_item;
                }
            } else if (content instanceof EmojiContent) {
                layoutId = isMySender ? R.layout.chat_dyemoji_send_item
                        : R.layout.chat_dyemoji_receive_item;
            } else if (msg.content instanceof SummaryCreateContent) {
                layoutId = isMySender ? R.layout.chat_file_send_item
                        : R.layout.chat_file_receive_item;
            } else if (msg.content instanceof DocumentContent) {
                layoutId = isMySender ? R.layout.chat_file_send_item
                        : R.layout.chat_file_receive_item;
            } else if (msg.content instanceof CommentCreateContent) {
                layoutId = isMySender ? R.layout.chat_comment_send_item
                        : R.layout.chat_comment_receive_item;
            } else if (msg.content instanceof CodeCreateContent) {
                layoutId = isMySender ? R.layout.chat_code_send_item
                        : R.layout.chat_code_receive_item;
            } else if (msg.content instanceof CloudFileContent) {
                if (msg.protocolId == CloudFileMessageId.CloudFileCreate.getValue()) {
                    layoutId = isMySender ? R.layout.chat_cloudfile_send_item
                            : R.layout.chat_cloudfile_receive_item;
                } else if (msg.protocolId == CloudFileMessageId.CloudFileUpdate.getValue()) {
                    layoutId = isMySender ? R.layout.chat_cloudfile_send_item
                            : R.layout.chat_cloudfile_receive_item;
                } else if (msg.protocolId == CloudFileMessageId.CloudFileMove.getValue()
                        || msg.protocolId == CloudFileMessageId.CloudFileRename.getValue()
                        || msg.protocolId == CloudFileMessageId.CloudFileDel.getValue()) {
                    layoutId = R.layout.chat_cloud_notice_item;
                } else {
                    layoutId = isMySender ? R.layout.chat_cloudfile_send_item
                            : R.layout.chat_cloudfile_receive_item;
                }
            } else if (msg.content instanceof LinkShareContent) {
                layoutId = isMySender ? R.layout.chat_linkshare_send_item
                        : R.layout.chat_linkshare_receive_item;
            } else if (msg.content instanceof ReportContent) {
                layoutId = isMySender ? R.layout.chat_report_send_item
                        : R.layout.chat_report_receive_item;
            } else if (msg.content instanceof MessageForwardContent) {
                layoutId = isMySender ? R.layout.chat_multimsg_send_item
                        : R.layout.chat_multimsg_receive_item;
            } else if (msg.content instanceof CustomContent) {
                layoutId = isMySender ? R.layout.chat_bbsshare_send_item
                        : R.layout.chat_bbsshare_receive_item;
            }

            // Unmatched chat content falls back to the cloud notice layout so the chat branch
            // never returns 0.
            if (layoutId == 0) {
                layoutId = R.layout.chat_cloud_notice_item;
            }
        } else if (msg.appId == AppId.AppMeeting.getValue()
                && (msg.protocolType == ConfMessageType.NormalInstantConfInviteMsg.getValue()
                        || msg.protocolType == ConfMessageType.DiscussionInstantConfInviteMsg.getValue())) {
            // Only IQInvite gets a layout, and always the receive variant; other invite ids leave
            // layoutId at 0.
            if (msg.protocolId == InstantConfInviteMessageId.IQInvite.getValue()) {
                layoutId = R.layout.chat_conf_receive_item;
            }
        } else if (msg.appId == AppId.AppMeeting.getValue()) {
            if (msg.protocolType == ConfMessageType.ConfChatMsg.getValue()) {
                if (msg.protocolId == ConfChatMessageId.TextType.getValue()) {
                    // The content is cast without an instanceof check, so a text-type meeting
                    // message must carry a TextContent; any text type that is not hybrid uses the
                    // plain bubble.
                    TextContent text = (TextContent) msg.getContent();
                    if (text.getType() == TextContentType.HybridText.getValue()) {
                        layoutId = isMySender ? R.layout.chat_hybird_text_send_item
                                : R.layout.chat_hybird_text_receive_item;
                    } else {
                        layoutId = isMySender ? R.layout.chat_text_send_item
                                : R.layout.chat_text_receive_item;
                    }
                } else if (msg.protocolId == ConfChatMessageId.MediaType.getValue()) {
                    // Mirrors the chat-app media dispatch; unlike createItemHolder there is no
                    // null check on media before getMedia_type is called.
                    MediaContent media = (MediaContent) msg.getContent();
                    if (media.getMedia_type() == ChatMediaType.MediaTypeAudio) {
                        layoutId = isMySender ? R.layout.chat_voice_send_item
                                : R.layout.chat_voice_receive_item;
                    } else if (media.getMedia_type() == ChatMediaType.MediaTypeImage) {
                        layoutId = isMySender ? R.layout.chat_image_send_item
                                : R.layout.chat_image_receive_item;
                    } else if (media.getMedia_type() == ChatMediaType.MediaTypeVideo) {
                        layoutId = isMySender ? R.layout.chat_video_send_item
                                : R.layout.chat_video_receive_item;
                    } else if (media.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord
                            || media.getMedia_type() == ChatMediaType.MediaTypeLiveRecord) {
                        layoutId = isMySender ? R.layout.chat_meeting_record_send_item
                                : R.layout.chat_meeting_record_receive_item;
                    } else {
                        layoutId = R.layout.chat_notice_item;
                    }
                } else if (msg.protocolId == ConfChatMessageId.EmojiMsg.getValue()) {
                    layoutId = isMySender ? R.layout.chat_dyemoji_send_item
                            : R.layout.chat_dyemoji_receive_item;
                } else if (msg.protocolId == ConfChatMessageId.LinkShareMsg.getValue()) {
                    layoutId = isMySender ? R.layout.chat_linkshare_send_item
                            : R.layout.chat_linkshare_receive_item;
                } else if (msg.protocolId == ConfChatMessageId.SystemNotify.getValue()) {
                    layoutId = R.layout.chat_conf_system_notify_item;
                } else if (msg.protocolId == ConfChatMessageId.MessageForward.getValue()) {
                    layoutId = isMySender ? R.layout.chat_multimsg_send_item
                            : R.layout.chat_multimsg_receive_item;
                } else if (msg.protocolId == ConfChatMessageId.CloudFileCreate.getValue()) {
                    layoutId = isMySender ? R.layout.chat_cloudfile_send_item
                            : R.layout.chat_cloudfile_receive_item;
                } else if (msg.protocolId == ConfChatMessageId.SharedMedia.getValue()) {
                    layoutId = R.layout.chat_notice_item;
                } else {
                    layoutId = R.layout.chat_notice_item;
                }
            } else if (msg.protocolType == ConfMessageType.ConfSummaryMsg.getValue()) {
                // Meeting summaries always use the receive-side file layout, whoever sent them.
                layoutId = R.layout.chat_file_receive_item;
            } else if (msg.protocolType == ConfMessageType.ConfShareMsg.getValue()) {
                layoutId = isMySender ? R.layout.chat_confshare_send_item
                        : R.layout.chat_confshare_receive_item;
            } else if (msg.protocolType == ConfMessageType.ConfUploadMsg.getValue()) {
                layoutId = isMySender ? R.layout.chat_doc_send_item : R.layout.chat_doc_receive_item;
            } else if (msg.protocolType == ConfMessageType.ConfDelDocMsg.getValue()) {
                layoutId = R.layout.chat_notice_item;
            } else if (msg.protocolType == ConfMessageType.ConfReportMsg.getValue()) {
                // A report with a non-zero from.resID uses the send/receive report bubbles; with
                // resID 0 it uses the dedicated meeting report layout.
                if (msg.from.resID != 0) {
                    layoutId = isMySender ? R.layout.chat_report_send_item
                            : R.layout.chat_report_receive_item;
                } else {
                    layoutId = R.layout.chat_conf_report_item;
                }
            }
        } else if (msg.appId == AppId.AppAudio.getValue()) {
            if (msg.protocolId == AudioChatMessageId.AudioRecentCall.getValue()) {
                layoutId = R.layout.chat_notice_item;
            }
        } else if (msg.appId == AppId.AppFiletransfer.getValue()) {
            // File transfers always use the receive file layout, matching FileReceiveHolder, which
            // inflates that layout for both directions.
            layoutId = R.layout.chat_file_receive_item;
        } else if (msg.appId == AppId.AppCalendar.getValue()) {
            if (msg.protocolType == CalendarMessageType.CalendarShareType.getValue()) {
                layoutId = isMySender ? R.layout.chat_confshare_send_item
                        : R.layout.chat_confshare_receive_item;
            }
        } else if (msg.appId == AppId.AppNotify.getValue()) {
            if (msg.protocolType == SystemProtoMessageType.GroupRemind.getValue()) {
                layoutId = R.layout.chat_notice_item;
            }
        } else if (msg.appId == AppId.AppAPI.getValue()) {
            if (msg.protocolId == APIMessageId.Text.getValue()) {
                // Mirrors createItemHolder: the user's own API text is a text bubble, while
                // incoming API text uses msg_app_item, the layout AppMsgHolder inflates.
                layoutId = isMySender ? R.layout.chat_text_send_item : R.layout.msg_app_item;
            } else if (msg.protocolId == APIMessageId.Image.getValue()) {
                layoutId = isMySender ? R.layout.chat_image_send_item
                        : R.layout.chat_image_receive_item;
            } else if (msg.protocolId == APIMessageId.File.getValue()) {
                layoutId = isMySender ? R.layout.chat_doc_send_item : R.layout.chat_doc_receive_item;
            }
        }

        return layoutId;
    }

    /**
     * Builds holders for system-style rows that have no sender bubble. Every meeting message gets
     * ConfMsgHolder and every calendar message gets CalendarShareHolder; notify and organization
     * messages need a matching type and id. All other cases return null, including the PC client
     * guide, which deliberately gets no holder.
     */
    public static SystemItemHolder createSystemItemHolder(Message msg) {
        SystemItemHolder holder = null;
        if (msg.appId == AppId.AppMeeting.getValue()) {
            holder = new ConfMsgHolder();
        } else if (msg.appId == AppId.AppNotify.getValue()) {
            if (msg.protocolType == SystemProtoMessageType.SystemWelcome.getValue()) {
                if (msg.protocolId == SystemMessageId.DefaultId.getValue()) {
                    holder = new SystemWelcomeHolder();
                }
            } else if (msg.protocolType == SystemProtoMessageType.ClientUpdate.getValue()) {
                // Only the Android client-update id gets a holder, and that holder's createView
                // returns null.
                if (msg.protocolId == ClientUpdateProtoMessageId.AndroidType.getValue()) {
                    holder = new ClientUpdateHolder();
                }
            } else if (msg.protocolType == SystemProtoMessageType.clientInstallGuide.getValue()) {
                if (msg.protocolId == ClientGuideMessageId.PCClientGuide.getValue()) {
                    // the PC client install guide has no item view
                }
            } else if (msg.protocolType == SystemProtoMessageType.PwdRuleUpdate.getValue()
                    && msg.protocolId == PwdRuleUpdateMessageId.OutOfDateType.getValue()) {
                holder = new PwdExpireHolder();
            }
        } else if (msg.appId == AppId.AppOrganization.getValue()) {
            if (msg.protocolType == OrganizeProtoMessageType.OrganizeType.getValue()) {
                holder = new OrganizeMsgHolder();
            }
        } else if (msg.appId == AppId.AppCalendar.getValue()) {
            holder = new CalendarShareHolder();
        }
        return holder;
    }

    /**
     * Shows or hides an unread counter. A null view is a no-op and a count of 0 or below hides it.
     * In small mode the badge is an empty 10dp dot with 2dp top and right margins. In big mode the
     * text is the count capped at "99+", height is 18dp, and width is 18dp for counts 1 to 9 or
     * wrap_content from 10 up, e.g. 5 gives an 18dp square "5" and 150 gives a wrapped "99+".
     */
    public static void setUnreadBadge(TextView unreadBadgeText, int unreadCount, boolean isBigSize) {
        if (unreadBadgeText == null) {
            return;
        }

        // Clearing the background first means a hidden badge never keeps a drawable from an
        // earlier call.
        unreadBadgeText.setBackgroundResource(0);
        if (unreadCount > 0) {
            ViewGroup.MarginLayoutParams lp = null;
            // Existing layout params are reused and cast to MarginLayoutParams, so the badge's
            // parent must supply margin-capable params; otherwise fresh 0x0 LinearLayout params
            // are created and then overwritten below.
            if (unreadBadgeText.getLayoutParams() != null) {
                lp = (ViewGroup.MarginLayoutParams) unreadBadgeText.getLayoutParams();
            } else {
                lp = new LinearLayout.LayoutParams(0, 0);
            }
            if (!isBigSize) {
                // dipToPixelFloat returns a float, and the int cast truncates it, so fractional
                // pixel sizes round down.
                int marginSize = (int) DeviceUtil2.dipToPixelFloat(2);
                int badgeSize = (int) DeviceUtil2.dipToPixelFloat(10);
                lp.width = badgeSize;
                lp.height = badgeSize;
                lp.topMargin = marginSize;
                lp.rightMargin = marginSize;
                unreadBadgeText.setText("");
                unreadBadgeText.setBackgroundResource(R.drawable.new_msg_not_show_num_bg);
            } else {
                String unreadMessage = String.valueOf(unreadCount);

                if (unreadCount > 99) {
                    unreadMessage = "99+";
                }
                unreadBadgeText.setText(unreadMessage);
                int unreadBadgeSize = (int) DeviceUtil2.dipToPixelFloat(18);
                // Two or more digits (and "99+") need a wrapped width with the wider background; a
                // single digit fits a fixed 18dp circle.
                if (unreadCount >= 10) {
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    unreadBadgeText.setBackgroundResource(R.drawable.unread_count_bg);
                } else {
                    lp.width = unreadBadgeSize;
                    unreadBadgeText.setBackgroundResource(R.drawable.unread_count_bg_small);
                }
                lp.height = unreadBadgeSize;
                lp.rightMargin = 0;
                lp.topMargin = 0;
            }

            // The modified params are set back on the view so the new size and margins take
            // effect.
            unreadBadgeText.setLayoutParams(lp);
            unreadBadgeText.setVisibility(View.VISIBLE);
        } else {
            unreadBadgeText.setVisibility(View.GONE);
        }
    }

    /**
     * 给显示的message设置文字
     * 
     * @param contentText
     */
    public static void setMessageText(Context ctx, TextView contentText, String text) {
        // Shortest overload: no keyword, so no highlight is applied.
        setMessageText(ctx, contentText, text, null);
    }

    public static void setMessageText(Context ctx, TextView contentText, String text, String keyword) {
        // Keyword overload with auto-reply styling turned off.
        setMessageText(ctx, contentText, text, keyword, false, false);
    }

    /**
     * Keeps the caller's auto-reply flags but always passes isRecent=false and
     * forwardSupport=true, so web links are detected too.
     */
    public static void setMessageText(Context ctx, TextView contentText, String text, String keyword,
                                      boolean isAutoReply, boolean isYellow) {
        setMessageText(ctx, contentText, text, keyword, false, isAutoReply, isYellow, true);
    }

    /**
     * Full styling path: converts the raw text with MessageHelper.getPlainTextDesc, applies the
     * shared font size, picks underline or link detection, then adds at most one span. An
     * auto-reply prefix takes precedence over the keyword, so a keyword is ignored on
     * auto-replies. Only the first keyword match is highlighted: keyword "lo" in "hello" is found
     * at index 3 and gets a background span over [3, 5).
     */
    public static void setMessageText(Context ctx, TextView contentText, String originalText, String keyword,
                                      boolean isRecent, boolean isAutoReply, boolean isYellow /* auto-replay yellow */,
                                      boolean forwardSupport) {
        String text = MessageHelper.getPlainTextDesc(originalText);
        setTextSize(ctx, contentText);
        // setFlags replaces every paint flag instead of adding one, which also clears
        // anti-aliasing; that is why anti-aliasing is switched back on after this block.
        if (ListUtil.isUnderlineText(text)) {
            contentText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Underlined text gets no auto links, so taps are not turned into link actions.
            contentText.setAutoLinkMask(0);
        } else {
            contentText.getPaint().setFlags(0);
            // When isRecent is set, link detection is off whatever forwardSupport says.
            if (isRecent) {
                contentText.setAutoLinkMask(0);
            } else if (forwardSupport) { // web urls, email addresses, phone numbers
                contentText.setAutoLinkMask(7);
            } else { // email addresses, phone numbers
                contentText.setAutoLinkMask(6);
            }
        }
        contentText.getPaint().setAntiAlias(true);

        SpannableStringBuilder styleTxt = null;
        // A null converted text skips styling and is passed straight to setText.
        if (text != null) {
            if (isAutoReply) {
                String autoReply = ctx.getResources().getString(R.string.uc_seetings_auto_reply_title);
                int len = autoReply.length();
                // The localized auto-reply title is prepended, and the colour span covers only its
                // length, e.g. a 6-character title over "hi" colours [0, 6) and leaves "hi" in the
                // normal colour.
                styleTxt = new SpannableStringBuilder(autoReply + text);
                int color = isYellow ? ctx.getResources().getColor(R.color.light_yellow) : ctx.getResources()
                    .getColor(R.color.soft_blue);
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                styleTxt.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!TextUtils.isEmpty(keyword)) {
                int index = text.indexOf(keyword);
                // When the keyword is not found, styleTxt stays null and the plain text is shown
                // unstyled.
                if (index != -1) {
                    styleTxt = new SpannableStringBuilder(text);
                    styleTxt.setSpan(
                        new BackgroundColorSpan(ctx.getResources().getColor(R.color.main_tab_text_pressed)), index,
                        index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        if (styleTxt != null) {
            contentText.setText(styleTxt);
        } else {
            contentText.setText(text);
        }
    }

    /**
     * getDimensionPixelSize already resolves the Constants.FONT_SIZE dimension to whole pixels, so
     * COMPLEX_UNIT_PX is used to stop setTextSize from scaling it a second time.
     */
    public static void setTextSize(Context ctx, TextView textView) {
        int textSize = ctx.getResources().getDimensionPixelSize(Constants.FONT_SIZE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Base for system rows. Subclasses fill timeLine in createView; extraView is a public slot
     * that SystemWelcomeHolder shows if it was set before its createView runs.
     */
    public static abstract class SystemItemHolder {
        public CommonDateLineText timeLine;
        public View extraView;

        public abstract View createView(LayoutInflater inflater, Message msg);

        public abstract void bindData(Context ctx, Message message);
    }

    /**
     * Base for sender-bubble rows. Subclasses assign whichever view fields their layout has, and
     * the shared bindData checks each one for null, so a layout may leave out any of them.
     */
    public static abstract class ChatItemHolder {
        public CommonDateLineText timeLine;
        protected ViewGroup checkBoxContainer;
        public ImageView portrait;
        public TextView portraitName;
        public ImageView userState;
        public TextView timeText;
        public View fromArea;
        public TextView fromName;
        public TextView readStatus;
        public View contentArea;
        public TextView fromTime;
        public int viewMode = 0; // 0(default) : 普通, 1 : 单选, 2 : 多选
        /**
         * Chooses which avatar helper bindData calls: the selectable variant also fills
         * portraitName.
         */
        private boolean selectable;

        /**
         *
         * @param viewMode 0(default) : 普通, 1 : 单选, 2 : 多选
         */
        public void setViewMode(int viewMode) {
            // Values outside 0 to 2 are ignored and the previous mode is kept.
            if (viewMode < 0 || viewMode > 2) {
                return;
            }
            this.viewMode = viewMode;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        /**
         * Looks up the selection box and portrait-name views every layout may contain;
         * findViewById returns null when a layout lacks them, and later code checks for that.
         */
        protected void initCommonViews(View rootView) {
            checkBoxContainer = (ViewGroup) rootView.findViewById(R.id.common_checkbox_ll);
            portraitName = (TextView) rootView.findViewById(R.id.common_portrait_tv);
        }

        /**
         * Inflates the layout for the given direction and caches child views; this must run before
         * bindData or bindListeners, which use those fields.
         */
        public abstract View createView(LayoutInflater inflater, Message msg, boolean me);

        /**
         * Fills the shared parts of a row. params is optional: params[0], when present, must be an
         * Integer edit mode, and params[1] is used only if it is a ChatRoomAdapter, passed on to
         * the contact helpers.
         */
        public void bindData(Context ctx, Message message, boolean me, Object... params) {
            if (timeLine != null) {
                timeLine.setText(TimeUtil.formatDateLine(ctx, message.timestamp));
            }

            if (fromTime != null) {
                String txt;
                txt = TimeUtil.formatMessageTime(message.timestamp, true, ctx);
                fromTime.setText(txt);
                // Passing the current typeface keeps the font family and only adds the italic
                // style.
                fromTime.setTypeface(fromTime.getTypeface(), Typeface.ITALIC);
            }

            if (fromArea != null) {
                fromArea.setVisibility(View.VISIBLE);
                if (fromName != null) {
                    // The name is cleared first so a reused view shows nothing rather than the
                    // previous sender's name unless the helper below sets one.
                    fromName.setText("");
                }
                // App-sent messages get their avatar from the OA helper instead of contact data.
                if (message.appId == AppId.AppAPI.getValue() && portrait != null) {
                    OaMessageViewHelper.loadSenderAvatar(message, portrait);
                } else {
                    // Contact lookup runs only for received messages; for the user's own messages
                    // this branch leaves the avatar and name untouched.
                    if (!me) {
                        ChatRoomAdapter adapter = null;
                        // The adapter is taken only when at least two params were passed and the
                        // second has the right type; otherwise null is handed to the avatar
                        // helpers.
                        if (params != null && params.length > 1 && params[1] instanceof ChatRoomAdapter) {
                            adapter = (ChatRoomAdapter) params[1];
                        }

                        if (selectable) {
                            AvatarUtil.setContacterInfoWithView(portrait, portraitName, fromName, message.from.userID,
                                adapter, false);
                        } else {
                            AvatarUtil.setContacterInfo(portrait, fromName, message.from.userID, adapter);
                        }
                    }
                }
            } else {
                // Layouts without a sender area still get an avatar if they have a portrait view.
                if (portrait != null) {
                    if (message.appId == AppId.AppAPI.getValue()) {
                        OaMessageViewHelper.loadSenderAvatar(message, portrait);
                    } else {
                        AvatarUtil.loadContacterAvatar(portrait, message.from.userID);
                    }
                }
            }
            // Read receipts only apply to messages the current user sent.
            if (me) {
                bindReadStatus(ctx, message);
            }

            // bind edit mode of message view
            if (checkBoxContainer != null && params.length > 0) {
                int mode = (Integer) params[0];
                if (mode == 10) {
                    checkBoxContainer.setVisibility(View.GONE);
                } else if (mode == 11) {
                    checkBoxContainer.setVisibility(View.VISIBLE);
                    View appRadioButton = checkBoxContainer.getChildAt(0);
                    appRadioButton.setBackgroundResource(R.drawable.app_radio_checked);
                } else if (mode == 12) {
                    checkBoxContainer.setVisibility(View.VISIBLE);
                    View appRadioButton = checkBoxContainer.getChildAt(0);
                    appRadioButton.setBackgroundResource(R.drawable.app_radio_not_checked_2);
                }
            }
        }

        /**
         * Shows the receipt text. It exits without change when there is no readStatus view or no
         * Context, and hides it in normal mode 0. Otherwise it starts hidden and stays hidden
         * until the message reports a known, non-negative unread count. 0 shows the read text;
         * above 0, single-select mode shows a plain unread label and multi-select mode formats the
         * count, e.g. 3 unread gives the count string filled with 3.
         */
        public void bindReadStatus(Context ctx, Message message) {
            if (readStatus == null) {
                return;
            } else if (viewMode == 0) {
                readStatus.setVisibility(View.GONE);
                return;
            } else if (ctx == null) {
                return;
            }

            readStatus.setVisibility(View.GONE);
            if (!message.hasReadStatus()) {
                // 当前页面还不能确定该消息的已读和未读情况
                return;
            } else if (message.unReadCount < 0) {
                return;
            }

            readStatus.setVisibility(View.VISIBLE);
            if (message.unReadCount == 0) {
                // 已读
                String txt = ctx.getString(R.string.msg_readed);
                readStatus.setText(txt);
                readStatus.setTextColor(ctx.getResources().getColor(R.color.common_msg_content_color));
            } else {
                readStatus.setTextColor(ctx.getResources().getColor(R.color.doc_review_size_color));
                if (viewMode == 1) {
                    readStatus.setText(ctx.getString(R.string.msg_unread));
                } else {
                    String txt = String.format(ctx.getString(R.string.msg_multi_unread_count), message.unReadCount);
                    readStatus.setText(txt);
                }
            }
        }

        /**
         * Wires the shared taps. Portrait and name clicks send the sender id to onPositionChanged,
         * and long clicks send it to onProgressChanged and return true, so the long press is
         * consumed. Because setOnClickListener replaces the previous listener, rebinding a reused
         * view drops the old message's handlers.
         */
        public void bindListeners(final Message message, final ChatItemListener listener) {
            if (portrait != null) {
                portrait.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onPositionChanged(message.from.userID);
                    }
                });
                portrait.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        listener.onProgressChanged(message.from.userID);
                        return true;
                    }
                });
            }
            if (portraitName != null) {
                portraitName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onPositionChanged(message.from.userID);
                    }
                });
                portraitName.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        listener.onProgressChanged(message.from.userID);
                        return true;
                    }
                });
            }

            if (readStatus != null) {
                readStatus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The receipt tap does nothing unless the message has a read status with
                        // unread recipients, and it only calls onDeleteClick in multi-select mode
                        // 2.
                        if (!message.hasReadStatus() || message.unReadCount <= 0) {
                            return;
                        } else if (viewMode == 2) {
                            listener.onDeleteClick(message);
                        }
                    }
                });
            }
        }

        /**
         * Hook for subclasses; the base does nothing. FileReceiveHolder overrides it.
         */
        public void resetState() {

        }

        /**
         * Hook that receives a transfer state; only FileReceiveHolder reacts to it.
         */
        public void onTransferState(int state) {

        }

        /**
         * Hook that receives a send progress value; the base ignores it.
         */
        public void onSendProgress(int progress) {

        }
    }

    /**
     * Password-expiry row; it reuses the organization row layout, which has a date line and one
     * content text.
     */
    public static class PwdExpireHolder extends SystemItemHolder {
        public TextView contentText;

        @Override
        public View createView(LayoutInflater inflater, Message msg) {
            View itemView = inflater.inflate(R.layout.msg_organize_item, null);
            timeLine = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
            contentText = (TextView) itemView.findViewById(R.id.common_msg_content_tv);
            itemView.setTag(this);
            return itemView;
        }

        @Override
        public void bindData(Context ctx, Message message) {
            PwdExpireContent content = (PwdExpireContent) message.content;
            String txt;
            // Zero or negative days show the expired text; a positive value is formatted into the
            // countdown string, e.g. 3 gives the string filled with 3.
            if (content.dueDays <= 0) {
                txt = ctx.getString(R.string.msg_system_pwd_expired);
            } else {
                txt = String.format(ctx.getString(R.string.msg_system_pwd_expire_title), content.dueDays);
            }
            contentText.setText(txt);
        }
    }

    /**
     * Organization-change row. bindData switches on protocolId and casts message.content to the
     * class that id carries, so id and content class must agree. Several cases turn the user name
     * into a clickable URLSpan; the LinkMovementMethod set at the end is what makes those spans
     * respond to taps.
     */
    public static class OrganizeMsgHolder extends SystemItemHolder {
        public TextView contentText;

        @Override
        public View createView(LayoutInflater inflater, Message msg) {
            View itemView = inflater.inflate(R.layout.msg_organize_item, null);
            timeLine = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
            contentText = (TextView) itemView.findViewById(R.id.common_msg_content_tv);
            itemView.setTag(this);
            return itemView;
        }

        @Override
        public void bindData(Context ctx, Message message) {
            // A protocolId that matches none of the branches sets no text, so the view keeps
            // whatever it showed before.
            if (message.protocolId == OrganizeProtoMessageId.DeptTransfer.getValue()) {
                DeptTransferContent content = (DeptTransferContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_dept_transfer_msg), content.dept_name);
                contentText.setText(txt);
            } else if (message.protocolId == OrganizeProtoMessageId.DeptUpdate.getValue()) {
                DeptUpdateContent content = (DeptUpdateContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_dept_update_msg), content.new_dept_name);
                contentText.setText(txt);
            } else if (message.protocolId == OrganizeProtoMessageId.PositionUpdate.getValue()) {
                PositionUpdateContent content = (PositionUpdateContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_position_update_msg), content.dept_name,
                    content.new_position);
                contentText.setText(txt);
            } else if (message.protocolId == OrganizeProtoMessageId.EmployeeEntry.getValue()) {
                EmployeeEntryContent content = (EmployeeEntryContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_employee_entry_msg), content.user_name,
                    content.position);
                // The name span starts at the first occurrence of user_name in the formatted text,
                // so the format string must contain the name; e.g. "Ann" in "Ann joined" spans [0,
                // 3).
                int userPosition = txt.indexOf(content.user_name);
                SpannableString sp = new SpannableString(txt);
                // The link target is a contacter URI ending in the user's id.
                String targetUrl = "gnet://com.sellelor.uc/contacter/" + content.user_id;
                URLSpan link = new URLSpan(targetUrl);
                sp.setSpan(link, userPosition, userPosition + content.user_name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                LogUtil.info(logTag, "setItemValue->employeeEntry:%s", sp.toString());
                contentText.setText(sp);
            } else if (message.protocolId == OrganizeProtoMessageId.EmployeeLeave.getValue()) {
                EmployeeLeaveContent content = (EmployeeLeaveContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_employee_leave), content.user_name,
                    content.dept_name);
                contentText.setText(txt);
            } else if (message.protocolId == OrganizeProtoMessageId.CompanyJoin.getValue()) {
                CompanyJoinContent content = (CompanyJoinContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_employee_added_ecosystem), content.user_name);
                int userPosition = txt.indexOf(content.user_name);
                SpannableString sp = new SpannableString(txt);
                String targetUrl = "gnet://com.sellelor.uc/contacter/" + content.user_id;
                URLSpan link = new URLSpan(targetUrl);
                sp.setSpan(link, userPosition, userPosition + content.user_name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setText(sp);
            } else if (message.protocolId == OrganizeProtoMessageId.DeptParentChange.getValue()) {
                DeptParentChangeContent content = (DeptParentChangeContent) message.content;
                // getString with format arguments fills the department name and the old and new
                // parent names in one step.
                contentText.setText(ctx.getString(R.string.msg_org_dept_parent_changed,
                    content.dept_name, content.old_dept_name, content.new_dept_name));
            } else if (message.protocolId == OrganizeProtoMessageId.EmployeeRightsUpdate.getValue()) {
                EmployeeRightsChangeContent content = (EmployeeRightsChangeContent) message.content;
                int userId = MyApplication.getInstance().getAppUserId();
                // When the rights change concerns the logged-in user, a plain text naming the
                // department is shown; otherwise the affected user's name is linked.
                if (content.user_id == userId) {
                    String txt = String.format(ctx.getString(R.string.msg_org_dept_leader_msg), content.dept_name);
                    contentText.setText(txt);
                } else {
                    String txt = String.format(ctx.getString(R.string.msg_org_dept_leader_change), content.user_name);
                    int userPosition = txt.indexOf(content.user_name);
                    SpannableString sp = new SpannableString(txt);
                    String targetUrl = "gnet://com.sellelor.uc/contacter/" + content.user_id;
                    URLSpan link = new URLSpan(targetUrl);
                    sp.setSpan(link, userPosition, userPosition + content.user_name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentText.setText(sp);
                }
            } else if (message.protocolId == OrganizeProtoMessageId.DeptDelete.getValue()) {
                DeptDeleteContent content = (DeptDeleteContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_dept_delete_msg), content.dept_name);
                contentText.setText(txt);
            } else if (message.protocolId == OrganizeProtoMessageId.DeptTransferConfirm.getValue()) {
                DeptTransferConfirmContent content = (DeptTransferConfirmContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_employee_transfer_confirm), content.user_name);
                int userPosition = txt.indexOf(content.user_name);
                SpannableString sp = new SpannableString(txt);
                String targetUrl = "gnet://com.sellelor.uc/contacter/" + content.user_id;
                URLSpan link = new URLSpan(targetUrl);
                sp.setSpan(link, userPosition, userPosition + content.user_name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setText(sp);
            } else if (message.protocolId == OrganizeProtoMessageId.DeptTransferReject.getValue()) {
                // The reject message carries the same content class as the confirm message, so it
                // is cast to DeptTransferConfirmContent too.
                DeptTransferConfirmContent content = (DeptTransferConfirmContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_employee_transfer_reject), content.user_name);
                int userPosition = txt.indexOf(content.user_name);
                SpannableString sp = new SpannableString(txt);
                String targetUrl = "gnet://com.sellelor.uc/contacter/" + content.user_id;
                URLSpan link = new URLSpan(targetUrl);
                sp.setSpan(link, userPosition, userPosition + content.user_name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setText(sp);
            } else if (message.protocolId == OrganizeProtoMessageId.EmployeeEntryConfirm.getValue()) {
                EmployeeEntryConfirmContent content = (EmployeeEntryConfirmContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_employee_entry_confirm), content.user_name);
                int userPosition = txt.indexOf(content.user_name);
                SpannableString sp = new SpannableString(txt);
                String targetUrl = "gnet://com.sellelor.uc/contacter/" + content.user_id;
                URLSpan link = new URLSpan(targetUrl);
                sp.setSpan(link, userPosition, userPosition + content.user_name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setText(sp);
            } else if (message.protocolId == OrganizeProtoMessageId.EmployeeEntryReject.getValue()) {
                // The entry-reject message carries EmployeeEntryConfirmContent, the same class as
                // entry confirm.
                EmployeeEntryConfirmContent content = (EmployeeEntryConfirmContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_employee_entry_reject), content.user_name);
                int userPosition = txt.indexOf(content.user_name);
                SpannableString sp = new SpannableString(txt);
                String targetUrl = "gnet://com.sellelor.uc/contacter/" + content.user_id;
                URLSpan link = new URLSpan(targetUrl);
                sp.setSpan(link, userPosition, userPosition + content.user_name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setText(sp);
            } else if (message.protocolId == OrganizeProtoMessageId.EmployeeLeaveConfirm.getValue()) {
                EmployeeLeaveConfirmContent content = (EmployeeLeaveConfirmContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_employee_leave_confirm), content.user_name);
                int userPosition = txt.indexOf(content.user_name);
                SpannableString sp = new SpannableString(txt);
                String targetUrl = "gnet://com.sellelor.uc/contacter/" + content.user_id;
                URLSpan link = new URLSpan(targetUrl);
                sp.setSpan(link, userPosition, userPosition + content.user_name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setText(sp);
            } else if (message.protocolId == OrganizeProtoMessageId.EmployeeLeaveReject.getValue()) {
                // The leave-reject message carries EmployeeLeaveConfirmContent, the same class as
                // leave confirm.
                EmployeeLeaveConfirmContent content = (EmployeeLeaveConfirmContent) message.content;
                String txt = String.format(ctx.getString(R.string.msg_org_employee_leave_reject), content.user_name);
                int userPosition = txt.indexOf(content.user_name);
                SpannableString sp = new SpannableString(txt);
                String targetUrl = "gnet://com.sellelor.uc/contacter/" + content.user_id;
                URLSpan link = new URLSpan(targetUrl);
                sp.setSpan(link, userPosition, userPosition + content.user_name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.setText(sp);
            }
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static class NoticeMsgHolder extends ChatItemHolder { // 系统提示消息
        public TextView noticeText;

        @Override
        public View createView(LayoutInflater inflater, Message msg, boolean me) {
            View itemView;
            itemView = inflater.inflate(R.layout.chat_notice_item, null);
            initCommonViews(itemView);
            timeLine = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
            noticeText = (TextView) itemView.findViewById(R.id.chat_msg_notice_tv);
            // The text view is drawn on a software layer.
            noticeText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            itemView.setTag(this);
            return itemView;
        }

        @Override
        public void bindData(final Context ctx, final Message message, boolean me, Object... params) {

            timeLine.setText(TimeUtil.formatDateLine(ctx, message.timestamp));

            String txt = MessageHelper.getMsgDesc(ctx, message);
            String newVersinoStr = ctx.getString(R.string.uc_common_new_msg_type);
            // A null description, or one equal to the generic new-message-type text, is shown as a
            // prompt: that text, two spaces, then the upgrade hint coloured and underlined from
            // the end of the prefix, e.g. a 10-character prefix gives spans starting at 12.
            if (txt == null || newVersinoStr.equals(txt)) {
                txt = ctx.getString(R.string.uc_common_new_msg_upgrade);
                String prifixTxt = newVersinoStr + "  ";
                SpannableString ss = new SpannableString(prifixTxt + txt);
                int textColor = ctx.getResources().getColor(R.color.soft_blue);
                ss.setSpan(new ForegroundColorSpan(textColor), prifixTxt.length(), ss.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new UnderlineSpan(), prifixTxt.length(), ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                noticeText.setText(ss);
                // This click listener and the null listeners below are replaced by bindListeners'
                // listener whenever that runs after bindData, since setOnClickListener keeps only
                // the last one.
                noticeText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (AppBootstrap.needUpgrade(Constants.NEW_VERSION, false)) {
                            AppBootstrap.showChooseUpgradeDialog(ctx, Constants.NEW_VERSION);
                        } else {
                            LogUtil.d(logTag, "no upgrade :" + Constants.NEW_VERSION);
                        }
                    }
                });
            } else {
                // Shared-media notices inside meeting chat are handled apart: only the first media
                // entry's status is read.
                if (message.appId == AppId.AppMeeting.getValue() && message.protocolType == ConfMessageType.ConfChatMsg.getValue()
                        && message.protocolId == ConfChatMessageId.SharedMedia.getValue()) {
                    SharedMediaNotifyContent sharedMediaNotifyContent = (SharedMediaNotifyContent) message.getContent();
                    List<SharedMediaInfo> sharedMediaInfos = sharedMediaNotifyContent.mediaInfos;
                    // With no media entries the plain description is shown.
                    if (null == sharedMediaInfos || sharedMediaInfos.isEmpty()) {
                        noticeText.setText(txt);
                        noticeText.setOnClickListener(null);
                    } else {
                        short status = sharedMediaInfos.get(0).status;
                        // failure states of the shared media
                        if (status == 4 || status == 5 || status == 6) {
                            // Only these statuses replace the text; any other status leaves the
                            // text and click listener as they were.
                            String failStartRecordTip = ctx.getString(R.string.uc_conf_msg_shared_media_fail) + ctx.getString(R.string.uc_conf_msg_shared_check_detail);
                            noticeText.setText(failStartRecordTip);
                            noticeText.setOnClickListener(null);
                        }
                    }
                } else {
                    noticeText.setText(txt);
                    noticeText.setOnClickListener(null);
                }
            }
            // Needed so the spans in the text react to taps.
            noticeText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public void bindListeners(final Message message, final ChatItemListener listener) {
            super.bindListeners(message, listener);
            // Replaces any click listener that bindData set, so after this a tap always goes to
            // onContentClick.
            noticeText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onContentClick(v, message);
                }
            });
        }
    }

    /**
     * Calendar sharing row. bindData builds one sentence whose wording depends on the protocol id
     * and on whether the logged-in user sent the message, then links the named person through
     * StringUtil2.linkUserNames.
     */
    public static class CalendarShareHolder extends SystemItemHolder {
        public TextView contentText;

        @Override
        public View createView(LayoutInflater inflater, Message msg) {
            View itemView = inflater.inflate(R.layout.msg_calendarshare_item, null);
            timeLine = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
            contentText = (TextView) itemView.findViewById(R.id.common_msg_content_tv);
            itemView.setTag(this);
            return itemView;
        }

        @Override
        public void bindData(Context ctx, Message message) {

            int appUserId = MyApplication.getInstance().getAppUserId();
            String userName = MessageHelper.getUserName(message.from.userID);
            // For create and cancel events, the sender's own view names the recipient
            // (message.to), while the recipient's view names the sender.
            boolean isMySource = (appUserId == message.from.userID);
            // Maps the one named user id to its display name for linkUserNames; at most one entry
            // is ever added.
            SparseArray<String> uids = new SparseArray<String>(1);
            String txt = null;
            if (message.protocolId == ConfShareMessageId.ConfShareCreate.getValue()) {
                if (isMySource) {
                    String targetName = MessageHelper.getUserName(message.to.userID);
                    txt = String.format(ctx.getString(R.string.msg_confshare_grantor_create_msg), targetName);
                    uids.put(message.to.userID, targetName);
                } else {
                    txt = String.format(ctx.getString(R.string.msg_confshare_grantee_create_msg), userName);
                    uids.put(message.from.userID, userName);
                }
            } else if (message.protocolId == ConfShareMessageId.ConfShareCancel.getValue()) {
                if (isMySource) {
                    String targetName = MessageHelper.getUserName(message.to.userID);
                    txt = String.format(ctx.getString(R.string.msg_confshare_grantor_cancel_msg), targetName);
                    uids.put(message.to.userID, targetName);
                } else {
                    txt = String.format(ctx.getString(R.string.msg_confshare_grantee_cancel_msg), userName);
                    uids.put(message.from.userID, userName);
                }
            } else if (message.protocolId == ConfShareMessageId.ConfShareGrantorLeave.getValue()) {
                txt = String.format(ctx.getString(R.string.msg_confshare_grantor_leave_msg), userName);
                uids.put(message.from.userID, userName);
            } else if (message.protocolId == ConfShareMessageId.ConfShareGrantorDisable.getValue()) {
                txt = String.format(ctx.getString(R.string.msg_confshare_grantor_disable_msg), userName);
                uids.put(message.from.userID, userName);
            } else if (message.protocolId == ConfShareMessageId.ConfShareGranteeDisable.getValue()) {
                txt = String.format(ctx.getString(R.string.msg_confshare_grantee_disable_msg), userName);
                uids.put(message.from.userID, userName);
            } else if (message.protocolId == ConfShareMessageId.ConfShareGranteeLeave.getValue()) {
                txt = String.format(ctx.getString(R.string.msg_confshare_grantee_leave_msg), userName);
                uids.put(message.from.userID, userName);
            } else if (message.protocolId == ConfShareMessageId.ConfShareGranteeTransfer.getValue()) {
                txt = String.format(ctx.getString(R.string.msg_confshare_grantee_transfer_msg), userName);
                uids.put(message.from.userID, userName);
            }

            // An unmatched protocol id leaves txt null when it reaches linkUserNames.
            contentText.setText(StringUtil2.linkUserNames(txt, uids));
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            // The map is cleared only after linkUserNames has used it.
            uids.clear();
        }
    }

    /**
     * Welcome row. createView forces the date line visible and shows extraView only if a caller
     * set it before createView ran; bindData just writes the timestamp.
     */
    public static class SystemWelcomeHolder extends SystemItemHolder {
        public TextView contentText;

        @Override
        public View createView(LayoutInflater inflater, Message msg) {
            View itemView = inflater.inflate(R.layout.msg_system_welcome, null);
            timeLine = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
            contentText = (TextView) itemView.findViewById(R.id.common_msg_content_tv);
            timeLine.setVisibility(View.VISIBLE);
            if (extraView != null) {
                extraView.setVisibility(View.VISIBLE);
            }
            itemView.setTag(this);
            return itemView;
        }

        @Override
        public void bindData(Context ctx, Message message) {
            // Uses formatTime rather than formatDateLine, so the welcome row's date line is
            // formatted differently from other rows.
            timeLine.setText(TimeUtil.formatTime(ctx, message.timestamp));
        }
    }

    /**
     * Comment-on-document bubble: shows the file name, the comment text and a file-type icon, plus
     * a cloud-file label when the comment concerns a cloud file.
     */
    public static class CommentMsgHolder extends ChatItemHolder { // 文档评论
        public EmojiTextView contentText;
        public TextView fileNameText;
        public TextView cloudFileText;
        public ImageView fileIcon;
        public View divider;

        @Override
        public View createView(LayoutInflater inflater, Message msg, boolean me) {
            View itemView;
            if (me) {
                itemView = inflater.inflate(R.layout.chat_comment_send_item, null);
            } else {
                itemView = inflater.inflate(R.layout.chat_comment_receive_item, null);
            }
            initCommonViews(itemView);

            portrait = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
            contentText = (EmojiTextView) itemView.findViewById(R.id.chat_msg_content_tv);
            timeLine = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
            contentArea = itemView.findViewById(R.id.chat_msg_content_area);
            fromArea = itemView.findViewById(R.id.chat_from_area);
            fromName = (TextView) itemView.findViewById(R.id.chat_from_name_tv);
            fromTime = (TextView) itemView.findViewById(R.id.chat_from_time_tv);
            fileNameText = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
            fileIcon = (ImageView) itemView.findViewById(R.id.chat_file_icon);
            divider = itemView.findViewById(R.id.line);
            cloudFileText = (TextView) itemView.findViewById(R.id.chat_cloud_file);

            itemView.setTag(this);
            return itemView;
        }

        @Override
        public void bindData(Context ctx, Message message, boolean me, Object... params) {
            // The shared parts are bound first, then the comment-specific fields.
            super.bindData(ctx, message, me, params);

            ChatMsgItemFactory.setTextSize(ctx, contentText);
            ChatMsgItemFactory.setTextSize(ctx, fileNameText);
            if (message.content instanceof CommentCreateContent) {
                CommentCreateContent content = (CommentCreateContent) message.content;
                // cloudType 1 shows the divider and cloud label; every other value hides both, so
                // reused views do not keep them.
                if (content.cloudType == 1) {
                    divider.setVisibility(View.VISIBLE);
                    cloudFileText.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                    cloudFileText.setVisibility(View.GONE);
                }
                fileNameText.setText(content.getContentName());
                contentText.setText(StringUtil2.toDisplayText(content.getCommentDesc()));
                // The icon is chosen from the file name, using the public contentName field here
                // where the name text above uses getContentName.
                AvatarUtil.setFileIcon(fileIcon, content.contentName);
            } else {
                // A content of the wrong class only logs an error, and the comment views keep
                // their previous values.
                LogUtil.e(
                    logTag,
                    "the msg.content isn't belongs to CommentCreateContent, msg.content->%s",
                    message.content);
            }
        }

        @Override
        public void bindListeners(final Message message, final ChatItemListener listener) {
            super.bindListeners(message, listener);
            // Content taps and long presses go to the listener; returning true consumes the long
            // press.
            contentArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onContentClick(v, message);
                }
            });
            contentArea.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    listener.onContentLongClick(message);
                    return true;
                }
            });
        }
    }

    /**
     * File-transfer invitation row; it always inflates the receive layout, whichever side sent the
     * invite.
     */
    public static class FileReceiveHolder extends ChatItemHolder {
        public ImageView fileIcon;
        public TextView fileNameText;
        public TextView fileSizeText;
        public TextView fileStateText;
        public View buttonArea;

        @Override
        public View createView(LayoutInflater inflater, Message msg, boolean me) {
            View itemView;
            itemView = inflater.inflate(R.layout.chat_file_receive_item, null);
            initCommonViews(itemView);

            timeLine = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
            portrait = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
            userState = (ImageView) itemView.findViewById(R.id.common_userstate_iv);
            contentArea = itemView.findViewById(R.id.chat_msg_content_area);
            fileIcon = (ImageView) itemView.findViewById(R.id.chat_file_icon);
            fileNameText = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
            fileSizeText = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
            fileStateText = (TextView) itemView.findViewById(R.id.chat_file_state_tv);
            buttonArea = itemView.findViewById(R.id.chat_msg_btn_area);

            itemView.setTag(this);
            return itemView;
        }

        @Override
        public void bindData(Context ctx, Message message, boolean me, Object... params) {
            // Non-invitation messages and invitations without content return before
            // super.bindData, so such rows bind nothing at all, not even the date line.
            if (message.protocolId != FileTransmissionMessageId.TransInvite.getValue()) {
                return;
            }
            if (message.content == null) {
                LogUtil.d(logTag, "setItemView->TransportMsg, content is null, msg = %s", message);
                return;
            }
            super.bindData(ctx, message, me, params);

            // handle content data
            FileTransmissionInviteContent content = (FileTransmissionInviteContent) message.content;

            // The avatar is loaded here again after super.bindData, whatever the base did with the
            // portrait.
            AvatarUtil.loadContacterAvatar(portrait, message.from.userID);
            AvatarUtil.setFileIcon(fileIcon, content.fileName);
            fileSizeText.setText(StringUtil2.formatFileSize(content.fileSize, 2));
            fileNameText.setText(content.fileName);
            // The current transfer state is read from the file-transport DAO by task id and sender
            // id and narrowed to int before being mapped to a status text.
            updateStateText(ctx, (int) AppFactory.getFileTransportDAO().queryFTState(content.taskId,
                message.from.userID));
        }

        /**
         * Hides the button area and applies only the third argument, to the state text.
         */
        private void setButtonVisibility(int downloadVis, int cancelVis, int fileStateVis) {
            buttonArea.setVisibility(View.GONE);
            fileStateText.setVisibility(fileStateVis);
        }

        /**
         * Maps transfer states 0 to 6 to their status strings; any other value changes nothing,
         * leaving the previous text.
         */
        private void updateStateText(Context ctx, int state) {
            switch (state) {
            case 0:
                setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
                fileStateText.setText(ctx.getString(R.string.chat_file_already_nothandle_msg));
                break;
            case 1:
                setButtonVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
                fileStateText.setText(ctx.getString(R.string.chat_file_already_downloading_msg));
                break;
            case 2:
                setButtonVisibility(View.GONE, View.GONE, View.VISIBLE);
                fileStateText.setText(ctx.getString(R.string.chat_file_already_download_msg));
                break;
            case 3:
                setButtonVisibility(View.GONE, View.GONE, View.VISIBLE);
                fileStateText.setText(ctx.getString(R.string.chat_file_already_cancel_msg));
                break;
            case 4:
                setButtonVisibility(View.GONE, View.GONE, View.VISIBLE);
                fileStateText.setText(ctx.getString(R.string.chat_file_other_cancel_msg));
                break;
            case 5:
                setButtonVisibility(View.GONE, View.GONE, View.VISIBLE);
                fileStateText.setText(ctx.getString(R.string.chat_file_download_fail_msg));
                break;
            case 6:
                setButtonVisibility(View.GONE, View.GONE, View.VISIBLE);
                fileStateText.setText(ctx.getString(R.string.chat_file_receiveby_other_msg));
                break;
            }
        }

        /**
         * Hides the state text and resets progress to 0 before running the base hook.
         */
        @Override
        public void resetState() {
            setButtonVisibility(View.GONE, View.VISIBLE, View.GONE);
            onSendProgress(0);
            super.resetState();
        }

        @Override
        public void onTransferState(int state) {
            // No Context is passed in, so the content area's context is used; createView must have
            // run first so contentArea is set.
            updateStateText(contentArea.getContext(), state);
        }

        // handle file receive progress
        @Override
        public void onSendProgress(int progress) {
            LogUtil.verbose(logTag, "handleSendProgress->file, progress= %d", progress);
            // Clamps progress to 0..100 before handing it to the base hook, e.g. 150 becomes 100
            // and -5 becomes 0.
            super.onSendProgress(Math.min(Math.max(progress, 0), 100));
        }

        @Override
        public void bindListeners(final Message message, final ChatItemListener listener) {
            // The content listeners are set before super.bindListeners adds the portrait, name and
            // receipt listeners.
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onContentClick(v, message);
                }
            };
            contentArea.setOnClickListener(onClickListener);
            contentArea.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    listener.onContentLongClick(message);
                    return true;
                }
            });
            super.bindListeners(message, listener);
        }
    }

    public static class DocumentMsgHolder extends ChatItemHolder { // 文件上传
        public ImageView fileIcon;
        public TextView fileNameText;
        public TextView fileSizeText;
        public TextView fileStateText;

        @Override
        public View createView(LayoutInflater inflater, Message msg, boolean me) {
            View itemView;
            if (me) {
                itemView = inflater.inflate(R.layout.chat_doc_send_item, null);
            } else {
                itemView = inflater.inflate(R.layout.chat_doc_receive_item, null);
            }
            initCommonViews(itemView);
            timeLine = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
            portrait = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
            userState = (ImageView) itemView.findViewById(R.id.common_userstate_iv);
            contentArea = itemView.findViewById(R.id.chat_msg_content_area);
            fileIcon = (ImageView) itemView.findViewById(R.id.chat_file_icon);
            fileNameText = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
            fileSizeText = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
            fileStateText = (TextView) itemView.findViewById(R.id.chat_file_state_tv);

            fromArea = itemView.findViewById(R.id.chat_from_area);
            fromName = (TextView) itemView.findViewById(R.id.chat_from_name_tv);
            fromTime = (TextView) itemView.findViewById(R.id.chat_from_time_tv);
            itemView.setTag(this);
            return itemView;
        }

        @Override
        public void bindData(Context ctx, Message message, boolean me, Object... params) {
            // Shared parts are bound first; the file fields below are filled only for document
            // messages or API file messages.
            super.bindData(ctx, message, me, params);

            if (message.isDocument() || message.protocolId == APIMessageId.File.getValue()) {
                if (message.content == null) {
                    LogUtil.d(logTag,
                        "setItemView->Invalid Document msg content null, msg = %s", message);
                } else {
                    // API app file messages carry APIFileContent and take the app's name as sender
                    // name; other documents are told apart by protocol type.
                    if (message.appId == AppId.AppAPI.getValue()
                            && message.protocolType == APIMessageType.AppMsg.getValue()) {
                        APIFileContent content = (APIFileContent) message.content;

                        // set receive time
                        timeLine.setText(TimeUtil.formatDateLine(ctx, message.timestamp));

                        // set file icon
                        AvatarUtil.setFileIcon(fileIcon, content.fileName);
                        fileNameText.setText(content.fileName);

                        // URL-type API files get no size text, so the size view keeps its earlier
                        // content.
                        if (content.detailType != APIFileDetailType.URLType.getValue()) {
                            fileSizeText.setText(StringUtil2.formatFileSize(content.fileSize, 2));
                        }

                        AppInfo appInfo = AppInfoManager.getInstance()
                            .getAppInfo(OaMessageViewHelper.getSenderId(message));
                        if (appInfo != null) {
                            fromName.setText(appInfo.name);
                        }
                    } else {
                        // Discussion and group chats carry SummaryCreateContent while one-to-one
                        // chats carry DocumentContent; these protocol types are tested before the
                        // meeting upload case, which is reached only when neither matched.
                        if (message.protocolType == ChatMessageType.DiscussionChat.getValue()
                                || message.protocolType == ChatMessageType.GroupChat.getValue()) {
                            SummaryCreateContent content = (SummaryCreateContent) message.content;
                            AvatarUtil.setFileIcon(fileIcon, content.summary_name);
                            fileNameText.setText(content.summary_name);
                            fileSizeText.setText(StringUtil2.formatFileSize(content.size, 2));
                        } else if (message.protocolType == ChatMessageType.NormalChat.getValue()) {
                            DocumentContent content = (DocumentContent) message.content;
                            AvatarUtil.setFileIcon(fileIcon, content.doc_name);
                            fileNameText.setText(content.doc_name);
                            fileSizeText.setText(StringUtil2.formatFileSize(content.size, 2));
                        } else if (message.appId == AppId.AppMeeting.getValue()
                                && message.protocolType == ConfMessageType.ConfUploadMsg.getValue()) {
                            ConfUploadContent content = (ConfUploadContent) message.content;
                            AvatarUtil.setFileIcon(fileIcon, content.doc_name);
                            fileNameText.setText(content.doc_name);
                            fileSizeText.setText(StringUtil2.formatFileSize(content.size, 2));
                        }
                    }
                }
            } else {
                LogUtil.d(logTag, "setItemView->Invalid document msg, %s", message);
            }
        }

        @Override
        public void bindListeners(final Message message, final ChatItemListener listener) {
            // Content taps and long presses go to the listener, and the long press is consumed by
            // returning true.
            contentArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onContentClick(v, message);
                }
            });
            contentArea.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    listener.onContentLongClick(message);
                    return true;
                }
            });
            super.bindListeners(message, listener);
        }
    }

    /**
     * Meeting summary bubble: always shows the text-file icon, the meeting name and a fixed
     * summary label in place of a file size.
     */
    public static class SummaryMsgHolder extends ChatItemHolder { // 纪要
        public ImageView fileIcon;
        public TextView fileNameText;
        public TextView fileSizeText;
        public TextView fileStateText;

        @Override
        public View createView(LayoutInflater inflater, Message msg, boolean me) {
            View itemView;
            if (me) {
                itemView = inflater.inflate(R.layout.chat_summary_send_item, null);
            } else {
                itemView = inflater.inflate(R.layout.chat_summary_receive_item, null);
            }
            initCommonViews(itemView);
            timeLine = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
            portrait = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
            userState = (ImageView) itemView.findViewById(R.id.common_userstate_iv);
            contentArea = itemView.findViewById(R.id.chat_msg_content_area);
            fileIcon = (ImageView) itemView.findViewById(R.id.chat_file_icon);
            fileNameText = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
            fileSizeText = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
            fileStateText = (TextView) itemView.findViewById(R.id.chat_file_state_tv);

            fromArea = itemView.findViewById(R.id.chat_from_area);
            fromName = (TextView) itemView.findViewById(R.id.chat_from_name_tv);
            fromTime = (TextView) itemView.findViewById(R.id.chat_from_time_tv);
            itemView.setTag(this);
            return itemView;
        }

        @Override
        public void bindData(Context ctx, Message message, boolean me, Object... params) {
            super.bindData(ctx, message, me, params);

            // Messages of another protocol type only log, leaving the file fields unbound after
            // the shared parts.
            if (message.protocolType != ConfMessageType.ConfSummaryMsg.getValue()) {
                LogUtil.d(logTag, "setItemValue->Invalid protocoltype: %d", message.protocolType);
                return;
            }

            // handle content data
            if (message.content == null) {
                LogUtil.d(logTag, "setItemView->Document upload msg, content is null, msg = %s",
                    message);
                return;
            }

            ConfSummaryContent content = (ConfSummaryContent) message.content;
            fileIcon.setImageResource(R.drawable.file_type_txt);
            String confName = content.confName;
            // A missing meeting name falls back to the first entry of the message title, and the
            // result is written back into the content so later binds of the same message skip the
            // lookup.
            if (TextUtils.isEmpty(confName)) {
                String[] nameArr = MessageHelper.getMsgTitle(ctx, message);
                if (nameArr != null && nameArr.length >= 1) {
                    confName = nameArr[0];
                    content.confName = confName;
                }
            }
            fileNameText.setText(StringUtil2.toDisplayText(confName));

            // The size view holds a fixed label, since summaries have no size to show.
            fileSizeText.setText(R.string.chatoption_meeting_summary_label);
        }

        @Override
        public void bindListeners(final Message message, final ChatItemListener listener) {
            contentArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onContentClick(v, message);
                }
            });
            contentArea.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    listener.onContentLongClick(message);
                    return true;
                }
            });
            super.bindListeners(message, listener);
        }
    }

    /**
     * Meeting system row: shows the text from MessageHelper.getConfMsgDesc beside a detail arrow.
     */
    public static class ConfMsgHolder extends SystemItemHolder {
        public TextView contentText;
        public ImageView detailIcon;

        @Override
        public View createView(LayoutInflater inflater, Message msg) {
            View itemView = inflater.inflate(R.layout.msg_conf_item, null);
            timeLine = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
            contentText = (TextView) itemView.findViewById(R.id.common_msg_content_tv);
            detailIcon = (ImageView) itemView.findViewById(R.id.common_msg_detail_iv);
            itemView.setTag(this);
            return itemView;
        }

        @Override
        public void bindData(Context ctx, Message message) {
            String txt;
            txt = MessageHelper.getConfMsgDesc(ctx, message);
            // Passes true, so the detail icon is always visible for meeting rows.
            setContent(txt, true);
        }

        private void setContent(String text, boolean hasDetail) {
            contentText.setText(text);
            if (hasDetail) {
                detailIcon.setVisibility(View.VISIBLE);
            } else {
                detailIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Placeholder for client-update notices: createView returns null and bindData does nothing, so
     * callers must cope with a null view.
     */
    public static class ClientUpdateHolder extends SystemItemHolder {

        @Override
        public View createView(LayoutInflater inflater, Message msg) {
            return null;
        }

        @Override
        public void bindData(Context ctx, Message message) {
        }
    }

    /**
     * Card for messages sent by an app through the API: an optional title row, body text, up to
     * one detail button, and the app's logo and name in place of a person's avatar and name.
     */
    public static class AppMsgHolder extends ChatItemHolder {
        public TextView titleText;
        public TextView contentText;
        public View detailButton;
        public TextView appNameText; // send and receive
        public View titleArea;
        public View detailButton2;

        @Override
        public View createView(LayoutInflater inflater, Message msg, boolean me) {
            View itemView = inflater.inflate(R.layout.msg_app_item, null);
            initCommonViews(itemView);
            timeLine = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
            contentArea = itemView.findViewById(R.id.chat_msg_content_area);
            titleText = (TextView) itemView.findViewById(R.id.appmsg_title_tv);
            contentText = (TextView) itemView.findViewById(R.id.appmsg_content_tv);
            timeText = (TextView) itemView.findViewById(R.id.common_time_tv);
            detailButton = itemView.findViewById(R.id.appmsg_detail_btn);
            portrait = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
            appNameText = (TextView) itemView.findViewById(R.id.common_app_name_tv);
            titleArea = itemView.findViewById(R.id.appmsg_title_area);

            // The title area and second detail button start hidden; bindData shows them only when
            // the content calls for it.
            titleArea.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);

            detailButton2 = itemView.findViewById(R.id.appmsg_detail2_btn);
            detailButton2.setVisibility(View.GONE);
            itemView.setTag(this);
            return itemView;
        }

        @Override
        public void bindData(Context ctx, Message message, boolean me, Object... params) {
            // The shared parts are bound first, then the time is set italic, keeping the current
            // font family.
            super.bindData(ctx, message, me, params);
            if (timeText != null) {
                timeText.setText(TimeUtil.formatMessageTime(message.timestamp, true, ctx));
                timeText.setTypeface(timeText.getTypeface(), Typeface.ITALIC);
            }
            // Every optional part is hidden on each bind so a reused view does not keep the
            // previous message's title or buttons.
            titleArea.setVisibility(View.GONE);
            detailButton2.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
            APITextContent content = (APITextContent) message.content;
            if (content == null) {
                LogUtil.e(logTag, "setItemValue->APITextContent is null");
            } else {
                // With a non-blank title, the trimmed title shows and the detail button sits in
                // the title area; without one, a non-empty detailContent shows the second detail
                // button instead, e.g. title "  " with detail text gives the second button only.
                if (content.title != null && content.title.trim().length() > 0) {
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(content.title.trim());
                    titleArea.setVisibility(View.VISIBLE);
                    if (content.detailContent != null && content.detailContent.length() > 0) {
                        detailButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    titleArea.setVisibility(View.GONE);
                    if (content.detailContent != null && content.detailContent.length() > 0) {
                        detailButton2.setVisibility(View.VISIBLE);
                    }
                }
                contentText.setText(content.content);
            }
            // The app's logo and name come from AppInfoManager by sender id; an unknown app leaves
            // both views unchanged.
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(
                OaMessageViewHelper.getSenderId(message));
            if (appInfo != null) {
                AvatarUtil.showAvatarWithDefault(portrait, appInfo.logoUrl);
                appNameText.setText(appInfo.name);
            }
        }

        @Override
        public void bindListeners(final Message message, final ChatItemListener listener) {
            // Content taps and long presses go to the listener before the shared portrait and
            // receipt listeners are added by super.
            contentArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onContentClick(v, message);
                }
            });
            contentArea.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    listener.onContentLongClick(message);
                    return true;
                }
            });

            super.bindListeners(message, listener);
        }
    }
}
