/*
 * Routes message encoding and decoding to a per-application ContentHandler chosen from
 * message.appId. findHandler maps each known appId to a handler through that handler's getInstance
 * method and returns null otherwise. dispatchParse and dispatchPack both call it and fall back
 * when it returns null: parsing clears needNotify, packing returns null.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * 消息体编解码类
 *
 */
public class ContentRouter
{
    /** <code>TAG</code> */
    private static final String TAG = "ContentRouter";

    /**
     * 分发内容分析
     */
    public static void dispatchParse(Message message, UcMessageBody body, byte[] originMsg)
    {
        // MessageCodec.buildMessage calls this after copying the head fields, so appId is already
        // set when the handler is looked up.
        ContentHandler handler = findHandler(message);
        if (null != handler) {
            handler.parseContent(message, body, originMsg);
        } else {
            LogUtil.d(TAG, "parseContent->Unknown msg type %s", message);
            // A message from an unknown app is kept but not notified.
            message.needNotify = false;
        }
    }

    /**
     * 打包UcMessageBody
     */
    public static UcMessageBody dispatchPack(Message message)
    {
        ContentHandler handler = findHandler(message);
        if (null != handler) {
            return handler.packContent(message);
        }
        // Callers must handle null, which also comes back when the chosen handler itself cannot
        // pack the message.
        return null;
    }

    /**
     * 根据消息appid取处理类
     */
    public static ContentHandler findHandler(Message message)
    {
        // Checks run in order and the first matching appId wins; chat and broadcast-assist share
        // the chat handler. A message whose appId a parser changed, as
        // ConfContentHandler.parseShare does, routes differently on a later lookup.
        ContentHandler handler = null;
        // im消息
        if (message.appId == AppId.AppChat.getValue() || message.appId == AppId.AppBroadcastAssist.getValue()) {
            handler = ChatContentHandler.getInstance();
        }
        // 会议
        else if (message.appId == AppId.AppMeeting.getValue()) {
            handler = ConfContentHandler.getInstance();
        } else if (message.appId == AppId.AppCalendar.getValue()) {
            // Calendar parser
            handler = CalendarContentHandler.getInstance();
        }
        // 系统消息
        else if (message.appId == AppId.AppNotify.getValue()) {
            handler = SystemContentCodec.getInstance();
        }
        // 通讯录
        else if (message.appId == AppId.AppOrganization.getValue()) {
            handler = OrganizeContentParser.getInstance();
        }
        // 音频
        else if (message.appId == AppId.AppAudio.getValue()) {
            handler = AudioContentHandler.getInstance();
        }
        // presence
        else if (message.appId == AppId.AppPresence.getValue()) {
            handler = PresenceContentParser.getInstance();
        }
        // ping消息
        else if (message.appId == AppId.AppHeartbeat.getValue()) {
            handler = PingContentHandler.getInstance();
        }
        // 发送确认
        else if (message.appId == AppId.AppAck.getValue()) {
            handler = AckContentHandler.getInstance();
        }
        // 通讯录
        else if (message.appId == AppId.AppAddressBook.getValue()) {
            handler = AddressBookContentHandler.getInstance();
        }
        // 文件传输
        else if (message.appId == AppId.AppFiletransfer.getValue()) {
            handler = FileTransferContentHandler.getInstance();
        }
        // 微博
        else if (message.appId == AppId.AppTimeNews.getValue()) {
            handler = WbContentCodec.getInstance();
        }
        else if (message.appId == AppId.AppAPI.getValue()) {
            handler = ApiContentHandler.getInstance();
        }
        else if (message.appId == AppId.AppSync.getValue()) {
            handler = SyncContentParser.getInstance();
        }
        // todo list
        else if (message.appId == AppId.AppTodoTask.getValue()) {
            handler = TimedTextContentCodec.getInstance();
        }
        // 第三方应用
        else if (message.appId == AppId.AppThirdparty.getValue()) {
            handler = TextContentCodec.getInstance();
        }
        // room management
        else if (message.appId == AppId.AppRoomManagement.getValue()) {
            handler = RoomManagementContentParser.getInstance();
        }
        // null when no branch matched.
        return handler;
    }

}
