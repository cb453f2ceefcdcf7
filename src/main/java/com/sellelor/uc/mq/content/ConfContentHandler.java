/*
 * Converts conference messages between the app's Message model and the Thrift UcMessageBody, in
 * both directions. packContent picks one body field from protocolType and protocolId and copies
 * message.content into it, returning null for types it has no case for. parseContent dispatches
 * the other way: each private parse method moves one body field into message.content, records that
 * field's Thrift id in contentFieldId, and decides needNotify and, for some types, receiverIds.
 * Several of those decisions compare against the local user id from MyApplication, and parseCancel
 * also queries the conference store.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ConfAlertContent;
import com.sellelor.uc.thrift.ConfAlertMessageId;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.ConfCancelMessageId;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfInviteMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfStateMessageId;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.IQReceiveContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.sellelor.uc.thrift.InstantConfInviteMessageId;
import com.sellelor.uc.thrift.InstantIQInviteContent;
import com.sellelor.uc.thrift.InstantIQReceiveContent;
import com.sellelor.uc.thrift.InstantIQRejectContent;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.UcMessageBody;

public class ConfContentHandler
  implements ContentHandler
{
  private static final String TAG = "ConfContentHandler";

  /**
   * Lazy-holder singleton: the JVM creates INSTANCE when InstanceHolder is first initialised,
   * which happens on the first getInstance call, and class initialisation is thread-safe.
   */
  private static class InstanceHolder
  {
    public static final ConfContentHandler INSTANCE = new ConfContentHandler();
  }

  private ConfContentHandler()
  {
  }

  public static ConfContentHandler getInstance()
  {
    return InstanceHolder.INSTANCE;
  }

  @Override
  public UcMessageBody packContent(Message message)
  {
    UcMessageBody body = new UcMessageBody();
    // Invite, update and forward messages share one id space (ConfInviteMessageId) and map to the
    // same three body fields; any other id leaves the body with no field set, and that body is
    // still returned.
    if ((message.protocolType == ConfMessageType.ConfInviteMsg.getValue()) || (message.protocolType == ConfMessageType.ConfUpdateMsg.getValue()) || (message.protocolType == ConfMessageType.ConfForwardMsg.getValue()))
    {
      if (message.protocolId == ConfInviteMessageId.IQInvite.getValue())
      {
        // Each cast in this method relies on message.content holding the Thrift struct that
        // matches protocolType and protocolId; any other type throws ClassCastException.
        body.confInvite = ((IQInviteContent)message.content);
        body.setConfInviteIsSet(true);
      }
      else if (message.protocolId == ConfInviteMessageId.IQReceive.getValue())
      {
        body.confReceive = ((IQReceiveContent)message.content);
        body.setConfReceiveIsSet(true);
      }
      else if (message.protocolId == ConfInviteMessageId.IQReject.getValue())
      {
        body.confReject = ((IQRejectContent)message.content);
        body.setConfRejectIsSet(true);
      }
    }
    else if (message.protocolType == ConfMessageType.ConfCancelMsg.getValue())
    {
      // Both the default and the recurrent cancel ids pack into the same confCancel field; any
      // other cancel id returns the empty body.
      if (message.protocolId == ConfCancelMessageId.DefaultId.getValue())
      {
        body.confCancel = ((ConfCancelContent)message.content);
        body.setConfCancelIsSet(true);
      }
      else if (message.protocolId == ConfCancelMessageId.RecurrentConfCancel.getValue())
      {
        body.confCancel = ((ConfCancelContent)message.content);
        body.setConfCancelIsSet(true);
      }
    }
    else if (message.protocolType == ConfMessageType.ConfAlertMsg.getValue())
    {
      // Alert packing does not look at protocolId.
      body.confAlert = ((ConfAlertContent)message.content);
      body.setConfAlertIsSet(true);
    }
    else if ((message.protocolType != ConfMessageType.NormalInstantConfInviteMsg.getValue()) && (message.protocolType != ConfMessageType.DiscussionInstantConfInviteMsg.getValue()))
    {
      if (message.protocolType == ConfMessageType.ConfChatMsg.getValue())
      {
        body.confChat = ((ConfChatContent)message.content);
        body.setConfChatIsSet(true);
      }
      else if (message.protocolType == ConfMessageType.ConfSummaryMsg.getValue())
      {
        body.confSummary = ((ConfSummaryContent)message.content);
        body.setConfSummaryIsSet(true);
      }
      else
      {
        if (message.protocolType != ConfMessageType.ConfReportMsg.getValue())
        {
          LogUtil.d(TAG, "packContent->Unknown msg type : %s", new Object[] { message });
          return null;
        }
        body.report = ((ReportContent)message.content);
      }
    }
    else if (message.protocolId == InstantConfInviteMessageId.IQInvite.getValue())
    {
      body.instantInvite = ((InstantIQInviteContent)message.content);
      body.setInstantInviteIsSet(true);
    }
    else if (message.protocolId == InstantConfInviteMessageId.IQReceive.getValue())
    {
      body.instantReceive = ((InstantIQReceiveContent)message.content);
      body.setInstantReceiveIsSet(true);
    }
    else if (message.protocolId == InstantConfInviteMessageId.IQReject.getValue())
    {
      body.instantReject = ((InstantIQRejectContent)message.content);
      body.setInstantRejectIsSet(true);
    }
    return body;
  }

  @Override
  public void parseContent(Message message, UcMessageBody body, byte[] originMsg)
  {
    // Mirrors packContent's dispatch but covers more types; an invite, update or forward message
    // with an unrecognised protocolId is left untouched, including needNotify.
    if ((message.protocolType == ConfMessageType.ConfInviteMsg.getValue()) || (message.protocolType == ConfMessageType.ConfUpdateMsg.getValue()) || (message.protocolType == ConfMessageType.ConfForwardMsg.getValue()))
    {
      if (message.protocolId == ConfInviteMessageId.IQInvite.getValue()) {
        parseInvite(message, body);
      } else if (message.protocolId == ConfInviteMessageId.IQReceive.getValue()) {
        parseReceive(message, body);
      } else if (message.protocolId == ConfInviteMessageId.IQReject.getValue()) {
        parseReject(message, body);
      }
    }
    else if (message.protocolType == ConfMessageType.ConfCancelMsg.getValue()) {
      parseCancel(message, body);
    } else if (message.protocolType == ConfMessageType.ConfAlertMsg.getValue()) {
      parseAlert(message, body);
    } else if ((message.protocolType == ConfMessageType.NormalInstantConfInviteMsg.getValue()) || (message.protocolType == ConfMessageType.DiscussionInstantConfInviteMsg.getValue())) {
      parseInstant(message, body);
    } else if (message.protocolType == ConfMessageType.ConfChatMsg.getValue()) {
      parseChat(message, body, originMsg);
    } else if (message.protocolType == ConfMessageType.ConfSummaryMsg.getValue()) {
      parseSummary(message, body);
    } else if (message.protocolType == ConfMessageType.ConfShareMsg.getValue()) {
      parseShare(message, body);
    } else if (message.protocolType == ConfMessageType.ConfStateMsg.getValue()) {
      parseState(message, body);
    } else if (message.protocolType == ConfMessageType.ConfUploadMsg.getValue()) {
      parseUpload(message, body);
    } else if (message.protocolType == ConfMessageType.ConfDelDocMsg.getValue()) {
      parseDelDoc(message, body);
    } else if (message.protocolType == ConfMessageType.ConfReportMsg.getValue()) {
      parseReport(message, body);
    } else {
      LogUtil.d(TAG, "parseContent->Unknown msg type %s", new Object[] { message });
      message.needNotify = false;
    }
  }

  /**
   * Upload, document-delete and report parsing (this and the next two methods) copy the body field
   * through without checks, always set needNotify true and leave receiverIds as they were.
   */
  private void parseUpload(Message message, UcMessageBody body)
  {
    message.content = body.confUpload;
    message.contentFieldId = UcMessageBody._Fields.CONF_UPLOAD.getThriftFieldId();
    message.needNotify = true;
  }

  private void parseDelDoc(Message message, UcMessageBody body)
  {
    message.content = body.confDocDel;
    message.contentFieldId = UcMessageBody._Fields.CONF_DOC_DEL.getThriftFieldId();
    message.needNotify = true;
  }

  private void parseReport(Message message, UcMessageBody body)
  {
    message.content = body.report;
    message.contentFieldId = UcMessageBody._Fields.REPORT.getThriftFieldId();
    message.needNotify = true;
  }

  private void parseInvite(Message message, UcMessageBody body)
  {
    // The local user id both fills a missing sender and is compared with the host id below.
    int userId = MyApplication.getInstance().getAppUserId();
    if (body.confInvite != null)
    {
      message.content = body.confInvite;
      message.contentFieldId = UcMessageBody._Fields.CONF_INVITE.getThriftFieldId();
      Conference conference = message.parseConference(body.confInvite.icalendar);
      // A sender id of 0 is replaced before isFromSelf is consulted and before receiverIds is
      // built from it.
      if (message.from.userID == 0) {
        message.from.userID = userId;
      }
      // Notifies only when the invite is not from self and the local user is not the host.
      // Example: local user 7, host 9, online, not recurrent, shareUserID 0 gives needNotify true;
      // the same invite with host 7 gives false.
      if ((!message.isFromSelf()) && (userId != body.confInvite.hostId))
      {
        // Offline invites notify without looking at the parsed conference.
        if (message.isOffline())
        {
          message.needNotify = true;
        }
        else if (message.isRecurrentEvent())
        {
          if (conference != null)
          {
            // Recurrent invites whose recurrentFlags equal 1, 65 or 65536 are silenced; any other
            // value notifies.
            if ((conference.recurrentFlags != 1) && (conference.recurrentFlags != 65) && (conference.recurrentFlags != 65536)) {
              message.needNotify = true;
            } else {
              message.needNotify = false;
            }
          }
          else
          {
            // When the iCalendar text cannot be parsed, needNotify keeps whatever value the
            // Message already had.
            LogUtil.i(TAG, "body.confInvite.icalendar parse fail");
          }
        }
        else
        {
          message.needNotify = true;
        }
      }
      else
      {
        message.needNotify = false;
      }
      // Runs after every branch above, so a positive shareUserID silences the invite whatever was
      // decided before.
      if (body.confInvite.shareUserID > 0) {
        message.needNotify = false;
      }
      // Sender and host are both listed; when they are the same user the id appears twice.
      message.receiverIds = new int[] { message.from.userID, body.confInvite.hostId };
    }
    else
    {
      LogUtil.d(TAG, "IQInvite->content null:%s", new Object[] { message });
      message.needNotify = false;
    }
  }

  /**
   * Receive acknowledgements are never notified; receiverIds pairs the sender with the conference
   * host as in parseInvite.
   */
  private void parseReceive(Message message, UcMessageBody body)
  {
    if (body.confReceive != null)
    {
      message.content = body.confReceive;
      message.needNotify = false;
      message.receiverIds = new int[] { message.from.userID, body.confReceive.hostId };
      message.contentFieldId = UcMessageBody._Fields.CONF_RECEIVE.getThriftFieldId();
    }
    else
    {
      message.needNotify = false;
      LogUtil.d(TAG, "parseConfReceiveContent->content null:%s", new Object[] { message });
    }
  }

  /**
   * Reject messages are never notified; receiverIds pairs sender and host, and unlike parseInvite
   * a sender id of 0 is kept as it is.
   */
  private void parseReject(Message message, UcMessageBody body)
  {
    if (body.confReject != null)
    {
      message.content = body.confReject;
      message.needNotify = false;
      if (body.confReject.shareUserID > 0) {
        message.needNotify = false;
      }
      message.receiverIds = new int[] { message.from.userID, body.confReject.hostId };
      message.contentFieldId = UcMessageBody._Fields.CONF_REJECT.getThriftFieldId();
    }
    else
    {
      message.needNotify = false;
      LogUtil.d(TAG, "IQReject->content null:%s", new Object[] { message });
    }
  }

  private void parseCancel(Message message, UcMessageBody body)
  {
    int userId = MyApplication.getInstance().getAppUserId();
    message.content = body.confCancel;
    message.contentFieldId = UcMessageBody._Fields.CONF_CANCEL.getThriftFieldId();
    // When bit 0x10 of pri is clear and the message is addressed to someone other than the local
    // user, the cancel is silenced with no further checks.
    if (((message.pri & 0x10) == 0) && (message.to.userID != userId))
    {
      message.needNotify = false;
    }
    else
    {
      // A cancel the local user sent is never notified.
      if (message.from.userID == userId)
      {
        message.needNotify = false;
      }
      else
      {
        // message.content is body.confCancel here, so the null test also guards the shareUserID
        // and eventId reads. Example: confCancel present with shareUserID 0 gives true,
        // shareUserID 5 gives false, and a missing confCancel gives false.
        message.needNotify = (message.content != null) && (body.confCancel.shareUserID <= 0);
        // status 2 from the local conference store suppresses the notification
        if ((message.content != null) && (AppFactory.getConferenceDAO().getConferenceStatus(body.confCancel.eventId, MyApplication.getInstance().getAppUserId()) == 2)) {
          message.needNotify = false;
        }
      }
      message.receiverIds = new int[] { message.from.userID };
    }
    // receiverIds ends as the sender alone on every path, including the early silenced one.
    message.receiverIds = new int[] { message.from.userID };
  }

  private void parseAlert(Message message, UcMessageBody body)
  {
    message.content = body.confAlert;
    message.contentFieldId = UcMessageBody._Fields.CONF_ALERT.getThriftFieldId();
    // Fifteen- and zero-minute alerts are stored but not notified; other alert ids are logged and
    // likewise not notified.
    if ((message.protocolId == ConfAlertMessageId.FifteenMinutesAlert.getValue()) || (message.protocolId == ConfAlertMessageId.ZeroMinutesAlert.getValue())) {
      message.needNotify = false;
    } else {
      LogUtil.d(TAG, "parseConfAlertContent->unknown msg type %s", new Object[] { message });
      message.needNotify = false;
    }
  }

  private void parseChat(Message message, UcMessageBody body, byte[] originMsg)
  {
    message.content = body.confChat;
    // With conference info available the Thrift chat struct is kept and tagged CONF_CHAT;
    // otherwise content becomes the raw body bytes from the decoder (null when
    // MessageCodec.buildMessage ran without bytes) and contentFieldId is not set here.
    if (message.getConferenceInfo() != null)
      message.contentFieldId = UcMessageBody._Fields.CONF_CHAT.getThriftFieldId();
    else
      message.content = originMsg;
    message.needNotify = true;
    message.receiverIds = new int[] { message.from.userID };
  }

  private void parseSummary(Message message, UcMessageBody body)
  {
    message.content = body.confSummary;
    message.contentFieldId = UcMessageBody._Fields.CONF_SUMMARY.getThriftFieldId();
    // Summaries are always notified and addressed back to the sender.
    message.needNotify = true;
    message.receiverIds = new int[] { message.from.userID };
  }

  private void parseShare(Message message, UcMessageBody body)
  {
    message.content = body.confShare;
    message.contentFieldId = UcMessageBody._Fields.CONF_SHARE.getThriftFieldId();
    // appId is rewritten to the calendar app, so a later ContentRouter.findHandler call on this
    // message selects CalendarContentHandler instead of this class; needNotify is not set here and
    // keeps its prior value.
    message.appId = ((short)AppId.AppCalendar.getValue());
    message.receiverIds = new int[] { message.from.userID, message.to.userID };
  }

  private void parseState(Message message, UcMessageBody body)
  {
    // Only callState is recognised, and every state message, known or not, is silenced.
    if (message.protocolId == ConfStateMessageId.callState.getValue())
    {
      message.content = body.callState;
      message.contentFieldId = UcMessageBody._Fields.CALL_STATE.getThriftFieldId();
      message.needNotify = false;
    }
    else
    {
      LogUtil.d(TAG, "parseConfStateContent->unknown msg type %s", new Object[] { message });
      message.needNotify = false;
    }
  }

  private void parseInstant(Message message, UcMessageBody body)
  {
    if (message.protocolId == InstantConfInviteMessageId.IQInvite.getValue())
    {
      message.content = body.instantInvite;
      message.contentFieldId = UcMessageBody._Fields.INSTANT_INVITE.getThriftFieldId();
      // Only instant invites set receiverIds; receive and reject leave it unchanged, and no
      // instant message is notified.
      message.receiverIds = new int[] { message.from.userID };
      message.needNotify = false;
    }
    else if (message.protocolId == InstantConfInviteMessageId.IQReceive.getValue())
    {
      message.content = body.instantReceive;
      message.contentFieldId = UcMessageBody._Fields.INSTANT_RECEIVE.getThriftFieldId();
      message.needNotify = false;
    }
    else if (message.protocolId == InstantConfInviteMessageId.IQReject.getValue())
    {
      message.content = body.instantReject;
      message.contentFieldId = UcMessageBody._Fields.INSTANT_REJECT.getThriftFieldId();
      message.needNotify = false;
    }
    else
    {
      LogUtil.d(TAG, "parseInstantConfContent->unknown msg type %s", new Object[] { message });
      message.needNotify = false;
    }
  }
}
