/*
 * Maps each Message, by app id, protocol type, protocol id and content class, to a layout id and a
 * view holder for two list styles: chat rows built on ChatViewHolder and common notice rows built
 * on ViewHolder. A caller asks getChatMsgViewType or getCommonMsgViewType for a layout id to use
 * as the view type, then createChatViewHolder or createViewHolder for a matching holder. Each
 * holder's createItemView inflates a layout, caches child views in public fields and tags the root
 * view with itself, so it must run before setItemValue fills those fields from a message and
 * setItemListener routes taps to a MsgEventListener. FileTransportHolder also takes send start,
 * progress and end callbacks. Static helpers size the unread-count badge and style plain-text
 * bodies.
 */
package com.sellelor.uc.activity.msgmgr;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.CodeMsgHolder;
import com.sellelor.uc.activity.chat.DyEmojiMsgHolder;
import com.sellelor.uc.activity.chat.ImageMsgHolder;
import com.sellelor.uc.activity.chat.MsgEventListener;
import com.sellelor.uc.activity.chat.TextMsgHolder;
import com.sellelor.uc.activity.chat.VideoMsgHolder;
import com.sellelor.uc.activity.chat.VoiceMsgHolder;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.InstantConfHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.CalendarMessageType;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClientGuideMessageId;
import com.sellelor.uc.thrift.ClientUpdateProtoMessageId;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.CompanyJoinContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfShareMessageId;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.DeptDeleteContent;
import com.sellelor.uc.thrift.DeptParentChangeContent;
import com.sellelor.uc.thrift.DeptTransferConfirmContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.DeptTransferContent;
import com.sellelor.uc.thrift.DeptUpdateContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.EmployeeEntryConfirmContent;
import com.sellelor.uc.thrift.EmployeeEntryContent;
import com.sellelor.uc.thrift.EmployeeLeaveConfirmContent;
import com.sellelor.uc.thrift.EmployeeLeaveContent;
import com.sellelor.uc.thrift.EmployeeRightsChangeContent;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.InstantConfInviteMessageId;
import com.sellelor.uc.thrift.InstantIQInviteContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.OrganizeProtoMessageId;
import com.sellelor.uc.thrift.OrganizeProtoMessageType;
import com.sellelor.uc.thrift.PositionUpdateContent;
import com.sellelor.uc.thrift.PwdExpireContent;
import com.sellelor.uc.thrift.PwdRuleUpdateMessageId;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.SystemMessageId;
import com.sellelor.uc.thrift.SystemProtoMessageType;
import com.sellelor.uc.thrift.TextContent;

/**
 * 界面项封装类，用以减少视图创建数，优化视图性能
 */
public class MsgHolder {
	/**
	 * Log tag shared by every LogUtil call in the nested holders, so all their log lines carry the
	 * outer class name.
	 */
	private static final String TAG = MsgHolder.class.getSimpleName();

	/**
	 * Only static methods and nested classes live here, so the private constructor keeps the class
	 * from being instantiated.
	 */
	private MsgHolder() {
	}

	/**
	 * Picks the holder for chat-style lists. The result is null for any appid/protocol pair not
	 * matched below, so callers must handle null. Each branch must stay in step with
	 * getChatMsgViewType, whose layout id serves as the view type key. The chat message kinds
	 * get the newer ChatMsgItemFactory.ChatItemHolder rows, the others a ChatViewHolder, so the
	 * result is typed Object.
	 */
	public static Object createChatViewHolder(Message msg) {
		// Stays null when no branch below matches, for example an AppMeeting invite whose protocol
		// id is not IQInvite.
		Object viewHolder = null;
		// 聊天消息的展示
		if (msg.appId == AppId.AppChat.getValue()) {
			Object content = msg.getContent();
			if (content instanceof TextContent) {
				viewHolder = new TextMsgHolder();
			} else if (content instanceof MediaContent) {
				// Only audio, image and video media types get a holder; any other media type
				// leaves the result null.
				MediaContent mediaContent = (MediaContent) content;
				if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeAudio) {
					viewHolder = new VoiceMsgHolder();
				} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeImage) {
					viewHolder = new ImageMsgHolder();
				} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeVideo) {
					viewHolder = new VideoMsgHolder();
				}
			} else if (msg.content instanceof SummaryCreateContent) {
				viewHolder = new DocumentUploadHolder();
			} else if (msg.content instanceof DocumentContent) {
				viewHolder = new DocumentUploadHolder();
			} else if (msg.content instanceof CommentCreateContent) {
				viewHolder = new CommentsMsgHolder();
			} else if (msg.content instanceof CodeCreateContent) {
				viewHolder = new CodeMsgHolder();
			} else if (msg.content instanceof EmojiContent) {
				viewHolder = new DyEmojiMsgHolder();
			} else {
				// Any AppChat content not matched above, including null content (instanceof is
				// false for null), falls back to a notice row, so an AppChat message gets a holder
				// except for unmatched media types.
				viewHolder = new NoticeMsgHolder();
			}
		}
		// 电话会议邀请消息的展示,会议消息等
		else if (msg.appId == AppId.AppMeeting.getValue()) {
			// Normal and discussion instant-conference invites share one holder, but only for the
			// IQInvite protocol id; other ids under these types return null.
			if (msg.protocolType == ConfMessageType.NormalInstantConfInviteMsg.getValue()
				|| msg.protocolType == ConfMessageType.DiscussionInstantConfInviteMsg.getValue()) {
				if (msg.protocolId == InstantConfInviteMessageId.IQInvite.getValue()) {
					viewHolder = new InstantConfMsgHolder();
				}
			} else if (msg.protocolType == ConfMessageType.ConfChatMsg.getValue()) {
				if (msg.protocolId == ConfChatMessageId.TextType.getValue()) {
					viewHolder = new TextMsgHolder();
				} else if (msg.protocolId == ConfChatMessageId.MediaType.getValue()) {
					// A null media content here still yields an image holder, while
					// getChatMsgViewType returns 0 for the same message because of its early
					// null-content check.
					MediaContent content = (MediaContent) msg.getContent();
					if (content == null) {
						viewHolder = new ImageMsgHolder();
					} else {
						if (content.getMedia_type() == ChatMediaType.MediaTypeAudio) {
							viewHolder = new VoiceMsgHolder();
						} else if (content.getMedia_type() == ChatMediaType.MediaTypeImage) {
							viewHolder = new ImageMsgHolder();
						} else if (content.getMedia_type() == ChatMediaType.MediaTypeVideo) {
							viewHolder = new VideoMsgHolder();
						}
					}
				}
			} else if (msg.protocolType == ConfMessageType.ConfSummaryMsg.getValue()) {
				viewHolder = new SummaryHolder();
			} else if (msg.protocolType == ConfMessageType.ConfShareMsg.getValue()) {
				// Fully qualified because the nested ConfShareMsgHolder declared in this class
				// would otherwise shadow the chat package class of the same name.
				viewHolder = new com.sellelor.uc.activity.chat.ConfShareMsgHolder();
			}
		}
		// 语音会话消息
		else if (msg.appId == AppId.AppAudio.getValue()) {
			if (msg.protocolType == AudioChatMessageType.DefaultType.getValue()) {
				if (msg.protocolId == AudioChatMessageId.AudioInvite.getValue()) {
					// Audio invites reuse the conference-invite holder, so they get the same
					// accept, reject and join buttons as meeting invites.
					viewHolder = new InstantConfMsgHolder();
				}
			} else if (msg.protocolType == AudioChatMessageType.AudioCallRecord.getValue()) {
				viewHolder = new NoticeMsgHolder();
			}
		}
		// 文件传输接受方的展示
		else if (msg.appId == AppId.AppFiletransfer.getValue()) {
			// Every file-transfer message gets this holder regardless of protocol;
			// FileTransportHolder.setItemValue then returns early for anything but TransInvite.
			viewHolder = new FileTransportHolder();
		} else if (msg.appId == AppId.AppCalendar.getValue()) {
			if (msg.protocolType == CalendarMessageType.CalendarShareType.getValue()) {
				viewHolder = new com.sellelor.uc.activity.chat.ConfShareMsgHolder();
			}
		} else if (msg.appId == AppId.AppNotify.getValue()) {
			// Among AppNotify messages only group reminders appear in chat lists; the other notify
			// protocol types return null here.
			if (msg.protocolType == SystemProtoMessageType.GroupRemind.getValue()) {
				viewHolder = new NoticeMsgHolder();
			}
		}
		return viewHolder;
	}

	/**
	 * Returns the layout resource id used as the chat list view type, choosing the send or receive
	 * variant from fromMe; 0 means no layout. Since the value is a layout id, kinds that share a
	 * layout share a view type: SummaryCreateContent and DocumentContent both map to
	 * chat_file_send_item when fromMe is true, chat_file_receive_item otherwise.
	 */
	public static int getChatMsgViewType(Message msg, boolean fromMe) {
		int viewType = 0;
		// A null message or content yields 0 before any branch, so the casts and instanceof tests
		// below never see null content.
		if (msg == null || msg.content == null) {
			return viewType;
		}

		// 如果是聊天消息
		if (msg.appId == AppId.AppChat.getValue()) {
			Object content = msg.getContent();
			if (content instanceof TextContent) {
				if (fromMe) {
					// Text from me gets the send layout, text from others the receive layout;
					// every two-way branch below follows this rule.
					viewType = R.layout.chat_text_send_item;
				} else {
					viewType = R.layout.chat_text_receive_item;
				}
			} else if (content instanceof MediaContent) {
				MediaContent mediaContent = (MediaContent) content;
				if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeAudio) {
					if (fromMe) {
						viewType = R.layout.chat_voice_send_item;
					} else {
						viewType = R.layout.chat_voice_receive_item;
					}
				} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeImage) {
					if (fromMe) {
						viewType = R.layout.chat_image_send_item;
					} else {
						viewType = R.layout.chat_image_receive_item;
					}
				} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeVideo) {
					if (fromMe) {
						viewType = R.layout.chat_video_send_item;
					} else {
						viewType = R.layout.chat_video_receive_item;
					}
				}
			} else if (msg.content instanceof SummaryCreateContent) {
				if (fromMe) {
					viewType = R.layout.chat_file_send_item;
				} else {
					viewType = R.layout.chat_file_receive_item;
				}
			} else if (msg.content instanceof DocumentContent) {
				// 文档和会议纪要使用同一个模板
				if (fromMe) {
					viewType = R.layout.chat_file_send_item;
				} else {
					viewType = R.layout.chat_file_receive_item;
				}
			} else if (msg.content instanceof CommentCreateContent) {
				if (fromMe) {
					viewType = R.layout.chat_comment_send_item;
				} else {
					viewType = R.layout.chat_comment_receive_item;
				}
			} else if (msg.content instanceof CodeCreateContent) {
				if (fromMe) {
					viewType = R.layout.chat_code_send_item;
				} else {
					viewType = R.layout.chat_code_receive_item;
				}
			} else if (msg.content instanceof EmojiContent) {
				if (fromMe) {
					viewType = R.layout.chat_dyemoji_send_item;
				} else {
					viewType = R.layout.chat_dyemoji_receive_item;
				}
			} else {
				// The fallback has a single layout with no send/receive split, mirroring the
				// NoticeMsgHolder fallback in createChatViewHolder.
				viewType = R.layout.chat_notice_item;
			}
		}
		// 电话会议邀请消息的展示,会议消息等
		else if (msg.appId == AppId.AppMeeting.getValue()) {
			if (msg.protocolType == ConfMessageType.NormalInstantConfInviteMsg.getValue()
				|| msg.protocolType == ConfMessageType.DiscussionInstantConfInviteMsg.getValue()) {
				if (msg.protocolId == InstantConfInviteMessageId.IQInvite.getValue()) {
					// Invites always use the receive layout, even when fromMe is true, matching
					// InstantConfMsgHolder, which inflates only that layout.
					viewType = R.layout.chat_conf_receive_item;
				}
			} else if (msg.protocolType == ConfMessageType.ConfChatMsg.getValue()) {
				if (msg.protocolId == ConfChatMessageId.TextType.getValue()) {
					if (fromMe) {
						viewType = R.layout.chat_text_send_item;
					} else {
						viewType = R.layout.chat_text_receive_item;
					}
				} else if (msg.protocolId == ConfChatMessageId.MediaType.getValue()) {
					// No null check is needed here because the guard at the top already returned 0
					// for null content.
					MediaContent content = (MediaContent) msg.getContent();
					if (content.getMedia_type() == ChatMediaType.MediaTypeAudio) {
						if (fromMe) {
							viewType = R.layout.chat_voice_send_item;
						} else {
							viewType = R.layout.chat_voice_receive_item;
						}
					} else if (content.getMedia_type() == ChatMediaType.MediaTypeImage) {
						if (fromMe) {
							viewType = R.layout.chat_image_send_item;
						} else {
							viewType = R.layout.chat_image_receive_item;
						}
					} else if (content.getMedia_type() == ChatMediaType.MediaTypeVideo) {
						if (fromMe) {
							viewType = R.layout.chat_video_send_item;
						} else {
							viewType = R.layout.chat_video_receive_item;
						}
					}
				}
			} else if (msg.protocolType == ConfMessageType.ConfSummaryMsg.getValue()) {
				// Meeting summaries get the receive file layout whatever the sender, so fromMe has
				// no effect for them.
				viewType = R.layout.chat_file_receive_item;
			} else if (msg.protocolType == ConfMessageType.ConfShareMsg.getValue()) {
				if (fromMe) {
					viewType = R.layout.chat_confshare_send_item;
				} else {
					viewType = R.layout.chat_confshare_receive_item;
				}
			}
		}
		else if (msg.appId == AppId.AppAudio.getValue()) {
			// Type and id are checked in one condition here, which selects the same messages as
			// the nested checks in createChatViewHolder.
			if (msg.protocolType == AudioChatMessageType.DefaultType.getValue()
				&& msg.protocolId == AudioChatMessageId.AudioInvite.getValue()) {
				viewType = R.layout.chat_conf_receive_item;
			} else if (msg.protocolType == AudioChatMessageType.AudioCallRecord.getValue()) {
				viewType = R.layout.chat_notice_item;
			}
		}
		// 文件传输接受方的展示
		else if (msg.appId == AppId.AppFiletransfer.getValue()) {
			// File transfer rows are receive-only, matching FileTransportHolder, which inflates
			// only chat_file_receive_item.
			viewType = R.layout.chat_file_receive_item;
		}
		// 日程分享item
		else if (msg.appId == AppId.AppCalendar.getValue()) {
			// Calendar shares use the conference-share layouts, the same pair as ConfShareMsg
			// meeting messages, so both kinds share view types.
			if (msg.protocolType == CalendarMessageType.CalendarShareType.getValue()) {
				if (fromMe) {
					viewType = R.layout.chat_confshare_send_item;
				} else {
					viewType = R.layout.chat_confshare_receive_item;
				}
			}
		} else if (msg.appId == AppId.AppNotify.getValue()) {
			if (msg.protocolType == SystemProtoMessageType.GroupRemind.getValue()) {
				viewType = R.layout.chat_notice_item;
			}
		}
		return viewType;
	}

	/**
	 * Layout id for the common (non-chat) list; unlike the chat version it reads msg.appId without
	 * a null check, so msg must not be null.
	 */
	public static int getCommonMsgViewType(Message msg, boolean fromMe) {
		int viewType = 0;
		// Every organization message shares one layout whatever its protocol id; OrganizeMsgHolder
		// picks the wording per id.
		if (msg.appId == AppId.AppOrganization.getValue()) {// 组织架构类型的
			viewType = R.layout.msg_organize_item;
		} else if (msg.appId == AppId.AppMeeting.getValue()) { // 会议类型的
			viewType = R.layout.msg_conf_item;
		} else if (msg.appId == AppId.AppNotify.getValue()) { // 系统通知类的消息
			// Within AppNotify only the welcome notice is given a nonzero layout id; the other
			// three protocol types leave viewType at 0.
			if (msg.protocolType == SystemProtoMessageType.SystemWelcome.getValue()) {
				viewType = R.layout.msg_system_welcome;
			} else if (msg.protocolType == SystemProtoMessageType.ClientUpdate.getValue()) {
			} else if (msg.protocolType == SystemProtoMessageType.clientInstallGuide.getValue()) {
			} else if (msg.protocolType == SystemProtoMessageType.PwdRuleUpdate.getValue()) {
			}
		} else if (msg.appId == AppId.AppCalendar.getValue()) {// 日程
			// Calendar messages in the common list all map to one layout regardless of protocol
			// id.
			viewType = R.layout.msg_confshare_item;
		}
		return viewType;
	}

	/**
	 * Chooses the common-list holder; null comes back when nothing matches, for example a notify
	 * message whose protocol id does not match its type, or any app id not listed. Every meeting
	 * message gets ConfMsgHolder, and the ConfShareMsgHolder used below is the nested class of
	 * this file, not the chat package one.
	 */
	public static ViewHolder createViewHolder(Message msg) {
		ViewHolder viewHolder = null;
		if (msg.appId == AppId.AppMeeting.getValue()) { // 电话会议消息的展示,会议消息等
			viewHolder = new ConfMsgHolder();
		} else if (msg.appId == AppId.AppNotify.getValue()) {
			if (msg.protocolType == SystemProtoMessageType.SystemWelcome.getValue()) {
				// The welcome holder is used only for the default protocol id; other ids under
				// SystemWelcome stay null.
				if (msg.protocolId == SystemMessageId.DefaultId.getValue()) {
					viewHolder = new SystemWelcomeMsgHolder();
				}
			} else if (msg.protocolType == SystemProtoMessageType.ClientUpdate.getValue()) {
				// Update notices are matched only for the Android protocol id.
				if (msg.protocolId == ClientUpdateProtoMessageId.AndroidType.getValue()) {
					viewHolder = new SystemUpdateMsgHolder();
				}
			} else if (msg.protocolType == SystemProtoMessageType.clientInstallGuide.getValue()) {
				if (msg.protocolId == ClientGuideMessageId.PCClientGuide.getValue()) {
				}
			} else if (msg.protocolType == SystemProtoMessageType.PwdRuleUpdate.getValue()) {
				if (msg.protocolId == PwdRuleUpdateMessageId.OutOfDateType.getValue()) {
					// PwdRuleUpdateMsgHolder.setItemValue casts content to PwdExpireContent, so
					// this routing by OutOfDateType is what keeps that cast valid.
					viewHolder = new PwdRuleUpdateMsgHolder();
				}
			}
		} else if (msg.appId == AppId.AppOrganization.getValue()) { // 组织架构类型的
			if (msg.protocolType == OrganizeProtoMessageType.OrganizeType.getValue()) {
				// Only the OrganizeType protocol type gets a holder; OrganizeMsgHolder then
				// dispatches on protocol id.
				viewHolder = new OrganizeMsgHolder();
			}
		} else if (msg.appId == AppId.AppCalendar.getValue()) { // 日程分享
			viewHolder = new ConfShareMsgHolder();
		} else if (msg.appId == AppId.AppAPI.getValue()) { // APISERVE类型的消息
			// Every API message gets ApplyMsgHolder, whose setItemValue expects APITextContent.
			viewHolder = new ApplyMsgHolder();
		}
		return viewHolder;
	}

	/**
	 * Renders the unread badge: a positive count shows it, zero or negative hides it. With
	 * isShowNum, 5 shows "5" on an 18dp square with the small background, 42 shows "42" with
	 * wrap-content width and the wide background, and 150 shows "99+". Without isShowNum a 7dp dot
	 * with 2dp top and right margins appears and the text is cleared.
	 */
	public static void setContentForNewNumTV(TextView newNumTV, int newMsgNum, boolean isShowNum) {
		// Clearing the background first means a hidden badge keeps no stale drawable; each visible
		// branch sets its own background below.
		newNumTV.setBackgroundResource(0);
		if (newMsgNum > 0) {
			ViewGroup.MarginLayoutParams params = null;
			// The existing params are changed in place and cast to MarginLayoutParams, which
			// throws ClassCastException if the parent supplied another kind; new 0x0 LinearLayout
			// params are made only when the view has none, and their size is overwritten below.
			if (newNumTV.getLayoutParams() != null) {
				params = (ViewGroup.MarginLayoutParams) newNumTV.getLayoutParams();
			} else {
				params = new LinearLayout.LayoutParams(0, 0);
			}
			if (isShowNum) {
				// Counts above 99 are capped at "99+", so the text never exceeds three characters.
				String msgNumTxt = newMsgNum > 99 ? "99+" : String.valueOf(newMsgNum);
				newNumTV.setText(msgNumTxt);
				// 18dp converted to pixels and truncated to int; it is the height in both numeric
				// cases and also the width for single digits.
				int dimen = (int) DeviceUtil2.dipToPixelFloat(18.0F);
				// Two or more digits need a wider badge, so width wraps the text instead of the
				// fixed 18dp square.
				if (newMsgNum >= 10) {
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					newNumTV.setBackgroundResource(R.drawable.unread_count_bg);
				} else {
					params.width = dimen;
					newNumTV.setBackgroundResource(R.drawable.unread_count_bg_small);
				}
				params.height = dimen;
				// Margins are reset to zero because a view shown earlier as a dot carries 2dp
				// margins that would otherwise shift the numeric badge.
				params.rightMargin = 0;
				params.topMargin = 0;
			} else {
				int margin = (int) DeviceUtil2.dipToPixelFloat(2.0F);
				int dimen = (int) DeviceUtil2.dipToPixelFloat(7.0F);
				params.width = dimen;
				params.height = dimen;
				params.rightMargin = margin;
				params.topMargin = margin;
				newNumTV.setText("");
				newNumTV.setBackgroundResource(R.drawable.new_msg_not_show_num_bg);
			}

			// Setting the params again after changing them in place makes the view request a new
			// layout with the new size and margins.
			newNumTV.setLayoutParams(params);
			newNumTV.setVisibility(View.VISIBLE);
		} else {
			// Hidden with GONE, so the badge takes no space in the row.
			newNumTV.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows message text after converting it through MessageHelper.getPlainTextDesc and applying
	 * the shared font size; text that VerifyUtil.isLinkText accepts is underlined.
	 */
	public static void setContentForPlainText(Context context, TextView contentTV, String text) {
		String msgContent = MessageHelper.getPlainTextDesc(text);
		setCommonPropForText(context, contentTV);
		// Paint.setFlags replaces the whole flag set, so both branches wipe any earlier flags,
		// including anti-aliasing.
		if (VerifyUtil.isLinkText(msgContent)) {
			contentTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		} else {
			contentTV.getPaint().setFlags(0);
		}
		// Re-enables anti-aliasing, which setFlags just cleared in either branch.
		contentTV.getPaint().setAntiAlias(true);

		contentTV.setText(msgContent);
	}

	/**
	 * Applies the shared message font size to a TextView.
	 */
	public static void setCommonPropForText(Context context, TextView contentTV) {
		// getDimensionPixelSize already converts to pixels, so the size is passed in
		// COMPLEX_UNIT_PX to avoid scaling it twice.
		contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			context.getResources().getDimensionPixelSize(Constants.FONT_SIZE));
	}

	/**
	 * Base for chat-list rows. Subclasses assign only the fields their layout has and leave the
	 * rest null, which setItemValue tolerates through null checks. The send callbacks are empty by
	 * default and are overridden only by FileTransportHolder.
	 */
	public static abstract class ChatViewHolder {
		/**
		 * Implementations inflate the row, assign the fields below and tag the root view with the
		 * holder before returning it.
		 */
		public abstract View createItemView(LayoutInflater inflater, Message msg, boolean fromMe);

		/**
		 * Date line above the row, filled from msg.timestamp by setItemValue when present.
		 */
		public CommonDateLineText msgTimeTV;

		public ImageView msgAvatarImg;

		public ImageView userStatusImg;

		/**
		 * Sender area holding name and time; whether it exists decides how setItemValue loads the
		 * sender details.
		 */
		public View msgFromArea;

		public TextView fromNameTV;

		public TextView fromTimeTV;

		public View msgContentArea;

		/**
		 * Fills the shared parts: date line, then, when a sender area exists, the time in italics
		 * and the name or avatar; rows without a sender area still load the avatar. Subclasses
		 * call this first and then fill their own fields.
		 */
		public void setItemValue(Context context, Message msg, boolean fromMe) {
			if (msgTimeTV != null) {
				msgTimeTV.setText(DateUtil.formatChatMsgTime(context, msg.timestamp));
			}
			if (msgFromArea != null) {
				msgFromArea.setVisibility(View.VISIBLE);
				if (fromTimeTV != null) {
					String fromTime = DateUtil.getTimeString(msg.timestamp, true, context);
					fromTimeTV.setText(fromTime);
					// Passing the current typeface keeps its family and only adds the italic
					// style.
					fromTimeTV.setTypeface(fromTimeTV.getTypeface(), Typeface.ITALIC);
				}
				if (fromNameTV != null) {
					// The name is cleared first so a reused row does not keep the previous
					// message's sender name.
					fromNameTV.setText("");
				}

				if (!fromMe) {
					// For other senders both avatar and name are filled from the sender's user id;
					// msgAvatarImg is passed even when null here.
					AvatarUtil.setContacterInfo(msgAvatarImg, fromNameTV, msg.from.userID, null);
				} else if (msgAvatarImg != null) {
					// For my own messages only the avatar is loaded; the name view stays empty.
					AvatarUtil.loadContacterAvatar(msgAvatarImg, msg.from.userID);
				}
			} else if (msgAvatarImg != null) {
				// Rows without a sender area still show the sender's avatar.
				AvatarUtil.loadContacterAvatar(msgAvatarImg, msg.from.userID);
			}
		}

		/**
		 * Called when sending begins; empty here.
		 */
		public void handleSendStart() {
		}

		/**
		 * Receives the send result code; empty here.
		 */
		public void handleSendEnd(int sendResult) {
		}

		/**
		 * Receives progress updates; empty here.
		 */
		public void handleSendProgress(int progressIncrement) {
		}

		/**
		 * Wires only the avatar, reporting the sender's user id; subclasses add their content-area
		 * listeners and call this too. msg is captured, so each bind installs a new listener that
		 * replaces the one left by a previous binding.
		 */
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			if (msgAvatarImg != null) {
				msgAvatarImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onAvatarClick(msg.from.userID);
					}
				});
			}
		}
	}

	/**
	 * Base for common-list rows, where setItemValue takes no fromMe flag; createItemView must run
	 * first so the fields exist.
	 */
	public static abstract class ViewHolder {
		public abstract View createItemView(LayoutInflater inflater, Message msg);

		public abstract void setItemValue(Context context, Message msg);

		public CommonDateLineText msgTimeTV;

		public View msgTimeView;
	}

	/**
	 * Welcome notice row; its text comes from the layout, and setItemValue fills only the date
	 * line.
	 */
	public static class SystemWelcomeMsgHolder extends ViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			View itemView = inflater.inflate(R.layout.msg_system_welcome, null);

			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgContentTV = (TextView) itemView.findViewById(R.id.common_msg_content_tv);

			// The date line is forced visible because this row always shows its time.
			msgTimeTV.setVisibility(View.VISIBLE);
			if (msgTimeView != null) {
				msgTimeView.setVisibility(View.VISIBLE);
			}

			// Tagging the root with the holder lets the caller fetch it back from a reused view.
			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
			// Uses the common-message time format, not the chat one.
			msgTimeTV.setText(DateUtil.formatCommonMsgTime(context, msg.timestamp));
		}

		public TextView msgContentTV;

		public ImageView msgImageIV;
	}

	public static class SystemUpdateMsgHolder extends ViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			return null;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
		}
		public TextView msgContentTV;
	}

	/**
	 * Password-expiry notice, drawn with the organize layout.
	 */
	public static class PwdRuleUpdateMsgHolder extends ViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			View itemView = inflater.inflate(R.layout.msg_organize_item, null);

			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgContentTV = (TextView) itemView.findViewById(R.id.common_msg_content_tv);

			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
			// The cast relies on createViewHolder routing only OutOfDateType messages here; other
			// content would throw ClassCastException.
			PwdExpireContent content = (PwdExpireContent) msg.content;
			// Zero or negative days means already expired; 3 days, for example, formats the expiry
			// template with 3.
			if (content.dueDays <= 0) {
				msgContentTV.setText(context.getString(R.string.msg_system_pwd_expired));
			} else {
				msgContentTV.setText(String.format(context.getString(R.string.msg_system_pwd_expire_title), content.dueDays));
			}
		}
		public TextView msgContentTV;
	}

	/**
	 * Calendar-share notice. Its sentence depends on protocol id and on whether the current user
	 * sent the message, found by comparing the sender with the app user id.
	 */
	public static class ConfShareMsgHolder extends ViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			View itemView = inflater.inflate(R.layout.msg_calendarshare_item, null);

			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgContentTV = (TextView) itemView.findViewById(R.id.common_msg_content_tv);

			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
			int userId = MyApplication.getInstance().getAppUserId();
			// The sender's name is looked up once and used by every branch that names the sender.
			String fromUserName = MessageHelper.getUserName(msg.from.userID);
			boolean fromMe = userId == msg.from.userID;
			// Capacity 1 because each branch stores exactly one user id to name pair.
			SparseArray<String> array = new SparseArray<>(1);
			String str = null;
			if (msg.protocolId == ConfShareMessageId.ConfShareCreate.getValue()) {
				// For create and cancel, the sender sees the recipient's name and the recipient
				// sees the sender's; the other protocol ids always name the sender.
				if (fromMe) {
					String toUserName = MessageHelper.getUserName(msg.to.userID);
					str = context.getString(R.string.msg_confshare_grantor_create_msg);
					str = String.format(str, toUserName);
					array.put(msg.to.userID, toUserName);
				} else {
					str = context.getString(R.string.msg_confshare_grantee_create_msg);
					str = String.format(str, fromUserName);
					array.put(msg.from.userID, fromUserName);
				}
			} else if (msg.protocolId == ConfShareMessageId.ConfShareCancel.getValue()) {
				if (fromMe) {
					String toUserName = MessageHelper.getUserName(msg.to.userID);
					str = context.getString(R.string.msg_confshare_grantor_cancel_msg);
					str = String.format(str, toUserName);
					array.put(msg.to.userID, toUserName);
				} else {
					str = context.getString(R.string.msg_confshare_grantee_cancel_msg);
					str = String.format(str, fromUserName);
					array.put(msg.from.userID, fromUserName);
				}
			} else if (msg.protocolId == ConfShareMessageId.ConfShareGrantorLeave.getValue()) {
				str = context.getString(R.string.msg_confshare_grantor_leave_msg);
				str = String.format(str, fromUserName);
				array.put(msg.from.userID, fromUserName);
			} else if (msg.protocolId == ConfShareMessageId.ConfShareGrantorDisable.getValue()) {
				str = context.getString(R.string.msg_confshare_grantor_disable_msg);
				str = String.format(str, fromUserName);
				array.put(msg.from.userID, fromUserName);
			} else if (msg.protocolId == ConfShareMessageId.ConfShareGranteeDisable.getValue()) {
				str = context.getString(R.string.msg_confshare_grantee_disable_msg);
				str = String.format(str, fromUserName);
				array.put(msg.from.userID, fromUserName);
			} else if (msg.protocolId == ConfShareMessageId.ConfShareGranteeLeave.getValue()) {
				str = context.getString(R.string.msg_confshare_grantee_leave_msg);
				str = String.format(str, fromUserName);
				array.put(msg.from.userID, fromUserName);
			} else if (msg.protocolId == ConfShareMessageId.ConfShareGranteeTransfer.getValue()) {
				str = context.getString(R.string.msg_confshare_grantee_transfer_msg);
				str = String.format(str, fromUserName);
				array.put(msg.from.userID, fromUserName);
			}

			// The text goes to StringUtil.createContacterSpannable together with the id-to-name
			// map; an unmatched protocol id leaves str null when it is passed in.
			msgContentTV.setText(StringUtil.createContacterSpannable(str, array));
			// LinkMovementMethod makes clickable spans in the text respond to taps.
			msgContentTV.setMovementMethod(LinkMovementMethod.getInstance());
			array.clear();
		}

		public TextView msgContentTV;
	}

	/**
	 * Invite row for instant conferences and audio calls with accept, reject and join buttons; it
	 * always inflates the receive layout, as getChatMsgViewType expects.
	 */
	public static class InstantConfMsgHolder extends ChatViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean fromMe) {
			View itemView = inflater.inflate(R.layout.chat_conf_receive_item, null);
			joinConfBtn = (Button) itemView.findViewById(R.id.chat_msg_joinconf_btn);
			msgContentTV = (TextView) itemView.findViewById(R.id.chat_msg_content_tv);
			msgContentArea = itemView.findViewById(R.id.chat_msg_content_area);
			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgAvatarImg = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
			receiveBtn = (Button) itemView.findViewById(R.id.chat_msg_receive_btn);
			rejectBtn = (Button) itemView.findViewById(R.id.chat_msg_reject_btn);

			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean fromMe) {
			super.setItemValue(context, msg, fromMe);
			// Buttons are set from the stored conference state before the description text.
			setBtnForInstantConf(context, this, msg);
			msgContentTV.setText(MessageHelper.getChatMsgDesc(context, msg));
		}

		/**
		 * Chooses which buttons show. The stored state for msg.seq is a long: a high 32-bit word
		 * of 4 means ended, a low word of 2 means rejected, being in this meeting now means
		 * joined, a low word of 1 means joined or ended depending on InstantConfHelper, and
		 * anything else shows accept and reject. Example: (4L << 32) | 1 shows ended, since the
		 * high word is tested first.
		 */
		public void setBtnForInstantConf(Context context, InstantConfMsgHolder holder, Message msg) {
			int confId = 0;
			// Only IQ invites carry a conference id; audio invites keep 0, so the in-meeting test
			// below compares against 0 for them.
			if (msg.content instanceof InstantIQInviteContent) {
				confId = ((InstantIQInviteContent) msg.content).confId;
			} else if (msg.content instanceof AudioInviteContent) {
				confId = 0;
			}
			long confState = AppFactory.getInstantConfDAO().queryInstantConfState(msg.seq);
			// Testing the high word first means ended wins over any value in the low word.
			if (((confState >> 32) == 4L)) {// 已结束
				handleEndEvent(MyApplication.getInstance());
			} else if (((int) confState) == 2) { // 已拒绝
				handleRejectEvent(MyApplication.getInstance());
			} else if (MyApplication.getInstance().getCurrentUser().isInMeeting()
				&& MyApplication.getInstance().getCurrentUser().confIdInMeeting == confId) {
				handleReceiveEvent(MyApplication.getInstance());
			} else {
				// A low word of 1 alone does not show joined; InstantConfHelper must also report
				// this session and conference as live, otherwise the row shows ended.
				if (((int) confState) == 1) {
					if (InstantConfHelper.isInMeeting(msg.getChatSessionId(), confId)) {
						handleReceiveEvent(MyApplication.getInstance());// 已参加
					} else {
						handleEndEvent(MyApplication.getInstance());// 会议已结束
					}
				} else {// 未选择：接受、拒绝
					// The pending state is the only one that hides the join button and shows the
					// accept and reject pair.
					joinConfBtn.setVisibility(View.GONE);
					receiveBtn.setVisibility(View.VISIBLE);
					rejectBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			super.setItemListener(msg, listener);
			receiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onMsgClick(v, msg);
				}
			});
			rejectBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onMsgClick(v, msg);
				}
			});
			joinConfBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onMsgClick(v, msg);
				}
			});
			msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onMsgLongClick(msg);
					return true;
				}
			});
		}

		/**
		 * Rejected: the join button becomes a disabled label and the accept and reject pair is
		 * hidden.
		 */
		public void handleRejectEvent(Context context) {
			joinConfBtn.setText(context.getString(R.string.chat_confmsg_rejected_title));
			joinConfBtn.setVisibility(View.VISIBLE);
			joinConfBtn.setEnabled(false);

			receiveBtn.setVisibility(View.GONE);
			rejectBtn.setVisibility(View.GONE);

		}

		/**
		 * Joined: the join button stays enabled, so tapping it still reaches onMsgClick.
		 */
		public void handleReceiveEvent(Context context) {
			joinConfBtn.setText(context.getString(R.string.chat_confmsg_joined_title));
			joinConfBtn.setVisibility(View.VISIBLE);

			receiveBtn.setVisibility(View.GONE);
			rejectBtn.setVisibility(View.GONE);
			joinConfBtn.setEnabled(true);
		}

		/**
		 * Ended: like rejected, a disabled label with the accept and reject pair hidden.
		 */
		public void handleEndEvent(Context context) {

			joinConfBtn.setText(context.getString(R.string.chat_confmsg_outline_title));
			joinConfBtn.setEnabled(false);
			joinConfBtn.setVisibility(View.VISIBLE);
			receiveBtn.setVisibility(View.GONE);
			rejectBtn.setVisibility(View.GONE);
		}

		public Button receiveBtn;

		public Button rejectBtn;

		public Button joinConfBtn;

		public TextView msgContentTV;
	}

	/**
	 * Organization notices. setItemValue switches on protocol id, casts content to the class that
	 * id carries, formats a string resource, and for staff events turns the user's name into a
	 * link span built from user_id.
	 */
	public static class OrganizeMsgHolder extends ViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			View itemView = inflater.inflate(R.layout.msg_organize_item, null);

			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgContentTV = (TextView) itemView.findViewById(R.id.common_msg_content_tv);

			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
			if (msg.protocolId == OrganizeProtoMessageId.DeptTransfer.getValue()) {
				DeptTransferContent content = (DeptTransferContent) msg.content;
				// Department transfer shows only the department name, with no link.
				msgContentTV.setText(String.format(context.getString(R.string.msg_org_dept_transfer_msg), content.dept_name));
			} else if (msg.protocolId == OrganizeProtoMessageId.DeptUpdate.getValue()) {
				DeptUpdateContent content = (DeptUpdateContent) msg.content;
				msgContentTV
					.setText(String.format(context.getString(R.string.msg_org_dept_update_msg), content.new_dept_name));
			} else if (msg.protocolId == OrganizeProtoMessageId.PositionUpdate.getValue()) {
				PositionUpdateContent content = (PositionUpdateContent) msg.content;
				msgContentTV.setText(String.format(context.getString(R.string.msg_org_position_update_msg),
					content.dept_name, content.new_position));
			} else if (msg.protocolId == OrganizeProtoMessageId.EmployeeEntry.getValue()) {
				EmployeeEntryContent content = (EmployeeEntryContent) msg.content;
				String str = String.format(context.getString(R.string.msg_org_employee_entry_msg), content.user_name,
					content.position);
				// The span covers the first occurrence of user_name in the formatted text; for
				// "Alice joined as Manager" and name "Alice", it spans indexes 0 to 5.
				int nameIndex = str.indexOf(content.user_name);
				SpannableString ss = new SpannableString(str);
				ss.setSpan(new URLSpan("gnet://com.sellelor.uc/contacter/" + content.user_id),
					nameIndex, nameIndex + content.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Logs the spanned text after building it.
				LogUtil.d(TAG, "setItemValue->employeeEntry:%s", ss.toString());
				msgContentTV.setText(ss);
			} else if (msg.protocolId == OrganizeProtoMessageId.EmployeeLeave.getValue()) {
				EmployeeLeaveContent content = (EmployeeLeaveContent) msg.content;
				String str = String.format(context.getString(R.string.msg_org_employee_leave), content.user_name,
					content.dept_name);
				msgContentTV.setText(str);
			} else if (msg.protocolId == OrganizeProtoMessageId.CompanyJoin.getValue()) {
				CompanyJoinContent content = (CompanyJoinContent) msg.content;
				String str = String.format(context.getString(R.string.msg_org_employee_added_ecosystem),
					content.user_name);
				int nameIndex = str.indexOf(content.user_name);
				SpannableString ss = new SpannableString(str);
				ss.setSpan(new URLSpan("gnet://com.sellelor.uc/contacter/" + content.user_id),
					nameIndex, nameIndex + content.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(ss);
			} else if (msg.protocolId == OrganizeProtoMessageId.DeptParentChange.getValue()) {
				DeptParentChangeContent content = (DeptParentChangeContent) msg.content;
				// getString with format arguments fills the template in the same way as
				// String.format.
				msgContentTV.setText(context.getString(R.string.msg_org_dept_parent_changed, content.dept_name,
					content.old_dept_name, content.new_dept_name));
			} else if (msg.protocolId == OrganizeProtoMessageId.EmployeeRightsUpdate.getValue()) {
				EmployeeRightsChangeContent content = (EmployeeRightsChangeContent) msg.content;
				// When the rights change concerns the current user, a plain sentence names the
				// department; otherwise the named user becomes a link.
				if (content.user_id == MyApplication.getInstance().getAppUserId()) {// 组织中主管变更通知
					msgContentTV.setText(String.format(context.getString(R.string.msg_org_dept_leader_msg),
						content.dept_name));
				} else {
					// 变更为主管通知
					String str = String.format(context.getString(R.string.msg_org_dept_leader_change), content.user_name);
					int nameIndex = str.indexOf(content.user_name);
					SpannableString string = new SpannableString(str);
					string.setSpan(new URLSpan("gnet://com.sellelor.uc/contacter/"
						+ content.user_id), nameIndex, nameIndex + content.user_name.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msgContentTV.setText(string);
				}
			} else if (msg.protocolId == OrganizeProtoMessageId.DeptDelete.getValue()) {
				DeptDeleteContent content = (DeptDeleteContent) msg.content;
				msgContentTV
					.setText(String.format(context.getString(R.string.msg_org_dept_delete_msg), content.dept_name));
			} else if (msg.protocolId == OrganizeProtoMessageId.DeptTransferConfirm.getValue()) {
				DeptTransferConfirmContent content = (DeptTransferConfirmContent) msg.content;
				String str = String.format(context.getString(R.string.msg_org_employee_transfer_confirm),
					content.user_name);
				int nameIndex = str.indexOf(content.user_name);
				SpannableString string = new SpannableString(str);
				string.setSpan(new URLSpan("gnet://com.sellelor.uc/contacter/"
					+ content.user_id), nameIndex, nameIndex + content.user_name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(string);
			} else if (msg.protocolId == OrganizeProtoMessageId.DeptTransferReject.getValue()) {
				// Reject reuses the confirm content class, so both ids read user_name and user_id
				// from DeptTransferConfirmContent.
				DeptTransferConfirmContent content = (DeptTransferConfirmContent) msg.content;
				String str = String.format(context.getString(R.string.msg_org_employee_transfer_reject),
					content.user_name);
				int nameIndex = str.indexOf(content.user_name);
				SpannableString string = new SpannableString(str);
				string.setSpan(new URLSpan("gnet://com.sellelor.uc/contacter/"
					+ content.user_id), nameIndex, nameIndex + content.user_name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(string);
			} else if (msg.protocolId == OrganizeProtoMessageId.EmployeeEntryConfirm.getValue()) {
				EmployeeEntryConfirmContent content = (EmployeeEntryConfirmContent) msg.content;
				String str = String
					.format(context.getString(R.string.msg_org_employee_entry_confirm), content.user_name);
				int nameIndex = str.indexOf(content.user_name);
				SpannableString string = new SpannableString(str);
				string.setSpan(new URLSpan("gnet://com.sellelor.uc/contacter/"
					+ content.user_id), nameIndex, nameIndex + content.user_name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(string);
			} else if (msg.protocolId == OrganizeProtoMessageId.EmployeeEntryReject.getValue()) {
				EmployeeEntryConfirmContent content = (EmployeeEntryConfirmContent) msg.content;
				String str = String
					.format(context.getString(R.string.msg_org_employee_entry_reject), content.user_name);
				int nameIndex = str.indexOf(content.user_name);
				SpannableString string = new SpannableString(str);
				string.setSpan(new URLSpan("gnet://com.sellelor.uc/contacter/"
					+ content.user_id), nameIndex, nameIndex + content.user_name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(string);
			} else if (msg.protocolId == OrganizeProtoMessageId.EmployeeLeaveConfirm.getValue()) {
				EmployeeLeaveConfirmContent content = (EmployeeLeaveConfirmContent) msg.content;
				String str = String
					.format(context.getString(R.string.msg_org_employee_leave_confirm), content.user_name);
				int nameIndex = str.indexOf(content.user_name);
				SpannableString string = new SpannableString(str);
				string.setSpan(new URLSpan("gnet://com.sellelor.uc/contacter/"
					+ content.user_id), nameIndex, nameIndex + content.user_name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(string);
			} else if (msg.protocolId == OrganizeProtoMessageId.EmployeeLeaveReject.getValue()) {
				EmployeeLeaveConfirmContent content = (EmployeeLeaveConfirmContent) msg.content;
				String str = String
					.format(context.getString(R.string.msg_org_employee_leave_reject), content.user_name);
				int nameIndex = str.indexOf(content.user_name);
				SpannableString string = new SpannableString(str);
				string.setSpan(new URLSpan("gnet://com.sellelor.uc/contacter/"
					+ content.user_id), nameIndex, nameIndex + content.user_name.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(string);
			}
			// Set after every branch so the link spans respond to taps; an unmatched protocol id
			// leaves whatever text the view already had.
			msgContentTV.setMovementMethod(LinkMovementMethod.getInstance());
		}
		public TextView msgContentTV;
	}

	/**
	 * Meeting notice row: text comes from MessageHelper.getConfMsgDesc, and the detail icon is
	 * always shown because setItemValue passes true.
	 */
	public static class ConfMsgHolder extends ViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			View itemView = inflater.inflate(R.layout.msg_conf_item, null);

			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgContentTV = (TextView) itemView.findViewById(R.id.common_msg_content_tv);
			msgDetailIV = (ImageView) itemView.findViewById(R.id.common_msg_detail_iv);

			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
			String desc = MessageHelper.getConfMsgDesc(context, msg);
			setContentForConfMsg(desc, true);
		}

		/**
		 * Shows or hides the detail icon to match hasDetail.
		 */
		private void setContentForConfMsg(String content, boolean hasDetail) {
			msgContentTV.setText(content);
			if (hasDetail) {
				msgDetailIV.setVisibility(View.VISIBLE);
			} else {
				msgDetailIV.setVisibility(View.GONE);
			}
		}

		public TextView msgContentTV;

		public ImageView msgDetailIV;
	}

	/**
	 * Centered notice row with no avatar. setItemValue skips the base method, so no sender lookup
	 * happens, and the inherited setItemListener wires nothing because msgAvatarImg stays null.
	 */
	public static class NoticeMsgHolder extends ChatViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean fromMe) {
			View itemView = inflater.inflate(R.layout.chat_notice_item, null);

			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgContentTV = (TextView) itemView.findViewById(R.id.chat_msg_notice_tv);

			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean fromMe) {
			msgTimeTV.setText(DateUtil.formatChatMsgTime(context, msg.timestamp));
			msgContentTV.setText(MessageHelper.getMsgDesc(context, msg));
			// LinkMovementMethod lets any clickable spans in the description respond to taps.
			msgContentTV.setMovementMethod(LinkMovementMethod.getInstance());
		}

		public TextView msgContentTV;
	}

	/**
	 * Meeting-summary row with send and receive layouts, showing a fixed text-file icon, the
	 * URL-decoded meeting name and a summary label.
	 */
	public static class SummaryHolder extends ChatViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean fromMe) {

			View itemView;
			if (fromMe) {
				itemView = inflater.inflate(R.layout.chat_summary_send_item, null);
			} else {
				itemView = inflater.inflate(R.layout.chat_summary_receive_item, null);
			}

			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgAvatarImg = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
			userStatusImg = (ImageView) itemView.findViewById(R.id.common_userstate_iv);
			msgContentArea = itemView.findViewById(R.id.chat_msg_content_area);
			fileIcon = (ImageView) itemView.findViewById(R.id.chat_file_icon);
			titleTV = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
			subTitleTV = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
			stateTV = (TextView) itemView.findViewById(R.id.chat_file_state_tv);
			msgFromArea = itemView.findViewById(R.id.chat_from_area);
			fromNameTV = (TextView) itemView.findViewById(R.id.chat_from_name_tv);
			fromTimeTV = (TextView) itemView.findViewById(R.id.chat_from_time_tv);
			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean fromMe) {
			super.setItemValue(context, msg, fromMe);
			// The base fill runs first, so a wrong protocol type or null content still shows time
			// and sender before returning.
			if (msg.protocolType != ConfMessageType.ConfSummaryMsg.getValue()) {
				LogUtil.w(TAG, "setItemValue->Invalid protocoltype: %d", msg.protocolType);
				return;
			}

			if (msg.content == null) {
				LogUtil.w(TAG, "setItemView->Document upload msg, content is null, msg = %s", msg);
				return;
			}
			ConfSummaryContent content = (ConfSummaryContent) msg.content;
			fileIcon.setImageResource(R.drawable.file_type_txt);
			if (TextUtils.isEmpty(content.confName)) {
				// With no meeting name, the first element of the message title is used.
				String[] temp = MessageHelper.getMsgTitle(context, msg);
				if (temp != null && temp.length >= 1) {
					// The fallback name is written back into the message content, so later binds
					// of the same message skip this lookup.
					content.confName = temp[0];
				}
			}
			titleTV.setText(StringUtil.urlDecode(content.confName));
			subTitleTV.setText(R.string.chatoption_meeting_summary_label);
		}

		@Override
		public void setItemListener(final Message msg, final MsgEventListener listener) {

			// Content-area taps and long presses go to the listener; super then adds the avatar
			// tap, and since these are different views the order does not matter.
			msgContentArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onMsgClick(v, msg);
				}
			});

			msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onMsgLongClick(msg);
					return true;
				}
			});

			super.setItemListener(msg, listener);
		}

		public ImageView fileIcon;

		public TextView titleTV;

		public TextView subTitleTV;

		public TextView stateTV;
	}

	/**
	 * Comment row: shows the commented item's name, an icon chosen from that name, and the
	 * URL-decoded comment text.
	 */
	public static class CommentsMsgHolder extends ChatViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean fromMe) {
			View itemView;
			if (fromMe) {
				itemView = inflater.inflate(R.layout.chat_comment_send_item, null);
			} else {
				itemView = inflater.inflate(R.layout.chat_comment_receive_item, null);
			}
			msgAvatarImg = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
			commentsTV = (EmojiTextView) itemView.findViewById(R.id.chat_msg_content_tv);
			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgContentArea = itemView.findViewById(R.id.chat_msg_content_area);
			msgFromArea = itemView.findViewById(R.id.chat_from_area);
			fromNameTV = (TextView) itemView.findViewById(R.id.chat_from_name_tv);
			fromTimeTV = (TextView) itemView.findViewById(R.id.chat_from_time_tv);
			fileNameTV = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
			fileIconIV = (ImageView) itemView.findViewById(R.id.chat_file_icon);
			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean fromMe) {
			super.setItemValue(context, msg, fromMe);

			// Both text views get the shared font size before their text is set.
			setCommonPropForText(context, commentsTV);

			setCommonPropForText(context, fileNameTV);
			// Non-comment content is only logged, leaving the texts and icon as they were on a
			// reused row.
			if (msg.content instanceof CommentCreateContent) {
				CommentCreateContent content = (CommentCreateContent) msg.content;
				fileNameTV.setText(content.getContentName());

				commentsTV.setText(StringUtil.urlDecode(content.getCommentDesc()));
				AvatarUtil.setFileIcon(fileIconIV, content.contentName);
			} else {
				LogUtil.e(TAG, "the msg.content isn't belongs to CommentCreateContent, msg.content->%s", msg.content);
			}
		}

		@Override
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			super.setItemListener(msg, listener);

			msgContentArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onMsgClick(v, msg);
				}
			});

			msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onMsgLongClick(msg);
					return true;
				}
			});
		}

		public TextView fileNameTV;

		public EmojiTextView commentsTV;

		public ImageView fileIconIV;
	}

	/**
	 * Document row. Group and discussion chats carry SummaryCreateContent, normal chats
	 * DocumentContent; both show an icon from the file name, the name and a size formatted by
	 * StringUtil.getFileLength.
	 */
	public static class DocumentUploadHolder extends ChatViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean fromMe) {
			View itemView;
			if (fromMe) {
				itemView = inflater.inflate(R.layout.chat_doc_send_item, null);
			} else {
				itemView = inflater.inflate(R.layout.chat_doc_receive_item, null);
			}

			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgAvatarImg = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
			userStatusImg = (ImageView) itemView.findViewById(R.id.common_userstate_iv);
			msgContentArea = itemView.findViewById(R.id.chat_msg_content_area);
			fileIcon = (ImageView) itemView.findViewById(R.id.chat_file_icon);
			fileNameTV = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
			fileSizeTV = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
			stateTV = (TextView) itemView.findViewById(R.id.chat_file_state_tv);
			msgFromArea = itemView.findViewById(R.id.chat_from_area);
			fromNameTV = (TextView) itemView.findViewById(R.id.chat_from_name_tv);
			fromTimeTV = (TextView) itemView.findViewById(R.id.chat_from_time_tv);

			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean fromMe) {
			super.setItemValue(context, msg, fromMe);

			// Checks run in order: not a document, then null content; either returns after the
			// base fill has run.
			if (!msg.isDocument()) {
				LogUtil.w(TAG, "setItemView->Invalid document msg, %s", msg);
				return;
			}

			if (msg.content == null) {
				LogUtil.w(TAG, "setItemView->Invalid Document msg content null, msg = %s", msg);
				return;
			}

			// The protocol type decides the cast, so content of the other class under these types
			// would throw ClassCastException; other protocol types leave the file fields
			// unchanged.
			if (msg.protocolType == ChatMessageType.DiscussionChat.getValue()
				|| msg.protocolType == ChatMessageType.GroupChat.getValue()) {
				SummaryCreateContent content = (SummaryCreateContent) msg.content;
				AvatarUtil.setFileIcon(fileIcon, content.summary_name);
				fileNameTV.setText(content.summary_name);
				fileSizeTV.setText(StringUtil.getFileLength(content.size, 2));
			} else if (msg.protocolType == ChatMessageType.NormalChat.getValue()) {
				DocumentContent content = (DocumentContent) msg.content;
				AvatarUtil.setFileIcon(fileIcon, content.doc_name);
				fileNameTV.setText(content.doc_name);
				fileSizeTV.setText(StringUtil.getFileLength(content.size, 2));
			}
		}

		@Override
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			msgContentArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onMsgClick(v, msg);
				}
			});

			msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onMsgLongClick(msg);
					return true;
				}
			});

			super.setItemListener(msg, listener);
		}

		public ImageView fileIcon;

		public TextView fileNameTV;

		public TextView fileSizeTV;

		public TextView stateTV;
	}

	/**
	 * Receive-only file-transfer invite row. setItemValue loads the stored transfer state and maps
	 * it to a status text; the send callbacks move the row through progress and a final state.
	 */
	public static class FileTransportHolder extends ChatViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean fromMe) {
			View itemView = inflater.inflate(R.layout.chat_file_receive_item, null);

			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgAvatarImg = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
			userStatusImg = (ImageView) itemView.findViewById(R.id.common_userstate_iv);
			msgContentArea = itemView.findViewById(R.id.chat_msg_content_area);
			fileIcon = (ImageView) itemView.findViewById(R.id.chat_file_icon);
			fileNameTV = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
			fileSizeTV = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
			stateTV = (TextView) itemView.findViewById(R.id.chat_file_state_tv);
			btnArea = itemView.findViewById(R.id.chat_msg_btn_area);
			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean fromMe) {
			// Non-invite messages and null content return before the base fill, so such rows keep
			// whatever the reused view last showed.
			if (msg.protocolId != FileTransmissionMessageId.TransInvite.getValue()) {
				return;
			}
			if (msg.content == null) {
				LogUtil.w(TAG, "setItemView->TransportMsg, content is null, msg = %s", msg);
				return;
			}
			super.setItemValue(context, msg, fromMe);

			FileTransmissionInviteContent content = (FileTransmissionInviteContent) msg.content;
			AvatarUtil.loadContacterAvatar(msgAvatarImg, msg.from.userID);
			AvatarUtil.setFileIcon(fileIcon, content.fileName);
			fileSizeTV.setText(StringUtil.getFileLength(content.fileSize, 2));
			fileNameTV.setText(content.fileName);
			// The stored state is looked up by task id and sender, narrowed to int, and then
			// mapped to text by setFTState.
			int ftState = (int) AppFactory.getFileTransportDAO().queryFTState(content.taskId, msg.from.userID);
			setFTState(context, ftState);

		}

		/**
		 * Always hides the button area and sets only the status text's visibility, to stateV.
		 */
		private void setHandleViewVisible(int btnAreaV, int pAreaV, int stateV) {
			btnArea.setVisibility(View.GONE);
			stateTV.setVisibility(stateV);
		}

		private void setFTState(Context context, int ftState) {
			// States 0 to 6 each map to one status string with the status text visible; any other
			// value leaves the text unchanged.
			switch (ftState) {
				case 0: {
					setHandleViewVisible(View.VISIBLE, View.GONE, View.VISIBLE);

					stateTV.setText(context.getString(R.string.chat_file_already_nothandle_msg));
					break;
				}
				case 1: {
					setHandleViewVisible(View.GONE, View.VISIBLE, View.VISIBLE);
					stateTV.setText(context.getString(R.string.chat_file_already_downloading_msg));
					break;
				}
				case 2: {
					setHandleViewVisible(View.GONE, View.GONE, View.VISIBLE);
					stateTV.setText(context.getString(R.string.chat_file_already_download_msg));
					break;
				}
				case 3: {
					setHandleViewVisible(View.GONE, View.GONE, View.VISIBLE);
					stateTV.setText(context.getString(R.string.chat_file_already_cancel_msg));
					break;
				}
				case 4: {
					setHandleViewVisible(View.GONE, View.GONE, View.VISIBLE);
					stateTV.setText(context.getString(R.string.chat_file_other_cancel_msg));
					break;
				}
				case 5: {
					setHandleViewVisible(View.GONE, View.GONE, View.VISIBLE);
					stateTV.setText(context.getString(R.string.chat_file_download_fail_msg));
					break;
				}
				case 6: {
					setHandleViewVisible(View.GONE, View.GONE, View.VISIBLE);
					stateTV.setText(context.getString(R.string.chat_file_receiveby_other_msg));
					break;
				}
			}
		}

		@Override
		public void handleSendStart() {
			// Sending starts with the status text hidden and progress reset to 0.
			setHandleViewVisible(View.GONE, View.VISIBLE, View.GONE);
			handleSendProgress(0);
			super.handleSendStart();
		}

		@Override
		public void handleSendEnd(int result) {
			// No Context is passed in, so the row's own context is used; the result code is read
			// with the same 0 to 6 meanings as a stored state.
			setFTState(msgContentArea.getContext(), result);
		}

		@Override
		public void handleSendProgress(int progress) {
			LogUtil.v(TAG, "handleSendProgress->file, progress= %d", progress);
			// Progress is clamped to 0 to 100, so -5 becomes 0 and 130 becomes 100 before it
			// reaches the base method.
			progress = Math.max(progress, 0);
			progress = Math.min(progress, 100);
			super.handleSendProgress(progress);
		}

		@Override
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onMsgClick(v, msg);
				}
			};
			// Taps and long presses on the content area reach the listener, and super then adds
			// the avatar tap.
			msgContentArea.setOnClickListener(clickListener);
			msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onMsgLongClick(msg);
					return true;
				}
			});

			super.setItemListener(msg, listener);
		}

		public ImageView fileIcon;

		public TextView fileNameTV;

		public TextView fileSizeTV;

		public TextView stateTV;

		public View btnArea;
	}

	/**
	 * API app message row showing an optional title, the body text, an optional detail area, a
	 * short time and the date line.
	 */
	public static class ApplyMsgHolder extends ViewHolder {
		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			View itemView = inflater.inflate(R.layout.msg_app_item, null);

			msgTitleTV = (TextView) itemView.findViewById(R.id.appmsg_title_tv);
			msgContentTV = (TextView) itemView.findViewById(R.id.appmsg_content_tv);
			msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
			msgDateTV = (TextView) itemView.findViewById(R.id.appmsg_time_tv);
			msgDetailRL = (RelativeLayout) itemView.findViewById(R.id.appmsg_detail_area);

			msgTimeTV.setVisibility(View.VISIBLE);
			if (msgTimeView != null) {
				msgTimeView.setVisibility(View.VISIBLE);
			}
			itemView.setTag(this);
			return itemView;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
			// The cast comes before the null check; null content is logged and the row keeps its
			// previous values.
			APITextContent content = (APITextContent) msg.content;
			if (null == content) {
				LogUtil.e(TAG, "setItemValue->APITextContent is null");
				return;
			}
			// An empty title hides the title view so no blank line is left.
			if (TextUtils.isEmpty(content.title)) {
				msgTitleTV.setVisibility(View.GONE);
			} else {
				msgTitleTV.setVisibility(View.VISIBLE);
				msgTitleTV.setText(content.title);
			}
			// The detail area appears only when detailContent is non-empty; its text is not filled
			// here.
			if (TextUtils.isEmpty(content.detailContent)) {
				msgDetailRL.setVisibility(View.GONE);
			} else {
				msgDetailRL.setVisibility(View.VISIBLE);
			}

			msgContentTV.setText(content.content);

			// The short time goes in the row while the date line gets the chat time format, both
			// from the same timestamp.
			msgDateTV.setText(DateUtil.getTimeString(msg.timestamp, true, context));

			msgTimeTV.setText(DateUtil.formatChatMsgTime(context, msg.timestamp));
		}

		public TextView msgTitleTV;

		public TextView msgContentTV;

		public TextView msgDateTV;

		public RelativeLayout msgDetailRL;
	}
}
