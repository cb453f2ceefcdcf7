/*
 * Static helpers around message parsing. They decide which acks need handling and map a
 * UcMessageBody field id to a fresh instance of that field's struct type through Thrift metadata.
 * They also flatten group member lists into id arrays or lists, and build JIDs for the current
 * user and for the server's site. The helpers keep no state of their own, and the JID helpers read
 * from the MyApplication singleton.
 */
package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.MessageAck;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.GroupMemberInfo;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TBase;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.StructMetaData;

public class MessageParserUtil {
    private static final String TAG = MessageParserUtil.class.getSimpleName();

    /**
     * Returns false for a null ack and for the heartbeat, presence, sleep, ack and audio app ids.
     */
    public static boolean needProcessAck(MessageAck ack) {
        return ack != null
                && ack.appId != AppId.AppHeartbeat.getValue()
                && ack.appId != AppId.AppPresence.getValue()
                && ack.appId != AppId.AppSleep.getValue()
                && ack.appId != AppId.AppAck.getValue()
                && ack.appId != AppId.AppAudio.getValue();
    }

    @SuppressWarnings("unchecked")
    public static TBase findClassByContentFieldId(int thriftId) {
        // Gives null when no body field has this id.
        UcMessageBody._Fields field = UcMessageBody._Fields.findByThriftId(thriftId);

        if (field == null) {
            LogUtil.w(TAG, "findClassByThriftId->not found field by thriftId = %d", thriftId);
            return null;
        }

        FieldMetaData metaData = UcMessageBody.metaDataMap.get(field);

        if (metaData == null) {
            LogUtil.w(TAG, "findClassByThriftId->not found metadata by field[id = %d, name = %s]", field.getThriftFieldId(), field.getFieldName());
            return null;
        }

        // Only struct-typed fields can be instantiated; fields with any other value type give
        // null.
        if (metaData.valueMetaData instanceof StructMetaData) {
            Class<? extends TBase> tmpStructCls = ((StructMetaData) metaData.valueMetaData).structClass;
            TBase tBase = null;
            try {
                // Each call creates a new instance, so callers never share one struct between
                // decodes.
                Object obj = tmpStructCls.newInstance();

                if (obj instanceof TBase) {
                    tBase = (TBase) obj;
                } else {
                    LogUtil.e(TAG, "findClassByThriftId->invalid object type: %s", tmpStructCls.getName());
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "findClassByThriftId->structClass new instance exception: %s", e.getMessage());
            }
            // Stays null if instantiation threw or produced a non-TBase object.
            return tBase;
        } else {
            LogUtil.w(TAG, "findClassByThriftId->the type of metadata.valueMetaData invalid: %s", metaData.valueMetaData);
            return null;
        }
    }

    /**
     * A null list gives an empty array, not null.
     */
    public static int[] getMemberInfoIds(List<GroupMemberInfo> memberInfos) {
        if (memberInfos == null) {
            return new int[0];
        }
        int[] ids = new int[memberInfos.size()];
        int i = 0;
        for (GroupMemberInfo memberInfo : memberInfos) {
            ids[i++] = memberInfo.memberId;
        }
        return ids;
    }

    /**
     * A null list gives an empty list.
     */
    public static List<Integer> getMemberInfoIdList(List<GroupMemberInfo> memberInfos) {
        if (memberInfos == null) {
            return new ArrayList<>(0);
        }
        List<Integer> idList = new ArrayList<>(memberInfos.size());

        for (GroupMemberInfo memberInfo : memberInfos) {
            idList.add(memberInfo.memberId);
        }
        return idList;
    }

    /**
     * Null entries are skipped, but the array keeps the list's full size, so unused slots stay 0
     * at the end. For example, [5, null, 7] becomes [5, 7, 0].
     */
    public static int[] getMemberIds(List<Integer> memberIds) {
        if (memberIds == null) {
            return new int[0];
        }
        int[] ids = new int[memberIds.size()];
        int i = 0;
        for (Integer memberId : memberIds) {
            if (memberId != null) {
                ids[i++] = memberId;
            }
        }
        return ids;
    }

    /**
     * With no logged-in user, this returns JID(0, 0, 0) instead of null.
     */
    public static JID getCurrentUserJID() {
        UserInfo user = MyApplication.getInstance().getCurrentUser();

        if (user != null) {
            return user.getJID();
        } else {
            LogUtil.w(TAG, "getCurrentUserJID->user object is null, return default jid");
            return new JID(0, 0, 0);
        }
    }

    /**
     * User and resource ids are zero, and only the site id comes from the application's current
     * site.
     */
    public static JID getUccServerJID() {
        JID jid = new JID();
        jid.userID = 0;
        jid.resID = 0;
        jid.siteID = MyApplication.getInstance().getCurSiteId();
        return jid;
    }
}
