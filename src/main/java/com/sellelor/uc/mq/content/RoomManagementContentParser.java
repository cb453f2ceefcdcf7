/*
 * Reads room administration and room application notices out of UcMessageBody by protocol type and
 * marks both kinds for storage. Turning a Message back into a body is not supported here.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.RoomManagementMessageType;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * 会商室管理消息处理类
 */
public class RoomManagementContentParser implements ContentHandler {

    private static RoomManagementContentParser instance;

    private RoomManagementContentParser() {
    }

    /**
     * <p>Title: getInstance</p>
     * <p>Description: 获取单例</p>
     */
    public static RoomManagementContentParser getInstance() {
        if (instance == null) {
            instance = new RoomManagementContentParser();
        }
        return instance;
    }

    /**
     * <p>Description: 处理会商室管理消息</p>
     */
    @Override
    public void parseContent(Message msg, UcMessageBody body, byte[] extra) {
        // Admin messages read roomAdmin and room messages read roomApply. Any other protocol type
        // leaves content, contentFieldId and needSave as they were.
        if (msg.protocolType == RoomManagementMessageType.AdminType.getValue()) {
            msg.content = body.getRoomAdmin();
            msg.contentFieldId = UcMessageBody._Fields.ROOM_ADMIN.getThriftFieldId();
            msg.needSave = true;
        } else if (msg.protocolType == RoomManagementMessageType.RoomType.getValue()) {
            msg.content = body.getRoomApply();
            msg.contentFieldId = UcMessageBody._Fields.ROOM_APPLY.getThriftFieldId();
            msg.needSave = true;
        }

    }

    @Override
    public UcMessageBody packContent(Message message) {
        // Always returns null, so these messages cannot be packed through this handler.
        return null;
    }

}
