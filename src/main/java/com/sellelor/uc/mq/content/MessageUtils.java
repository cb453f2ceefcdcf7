/*
 * Static helpers used while routing and building messages. They filter acknowledgements by
 * application id, build empty Thrift body structs from a field number, and turn group member lists
 * into id arrays or lists. They also fill JIDs from the application singleton's current user and
 * site. No state is kept here, and the JID helpers read the singleton afresh on each call.
 */
package com.sellelor.uc.mq.content;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.MessageAck;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.GroupMemberInfo;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MemberRoleType;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.StructMetaData;

public class MessageUtils {

    private static final String TAG = "MessageUtils";

    /**
     * Returns false for a null ack and for acks whose appId is heartbeat, presence, sleep, ack or
     * audio. Every other appId, including unknown ones, is handled.
     */
    public static boolean shouldHandle(MessageAck ack) {
        if (ack == null)
            return false;

        if (ack.appId == AppId.AppHeartbeat.getValue() ||
                ack.appId == AppId.AppPresence.getValue() ||
                ack.appId == AppId.AppSleep.getValue() ||
                ack.appId == AppId.AppAck.getValue() ||
                ack.appId == AppId.AppAudio.getValue())
            return false;

        return true;
    }

    /**
     * Maps a UcMessageBody field number to a new, empty instance of that field's struct type by
     * walking the generated metadata: the field enum, then its FieldMetaData, then the
     * StructMetaData class. Returns null when the number names no field, the field is not a
     * struct, or reflection fails, so callers must check for null.
     */
    public static TBase newBodyByThriftId(int thriftId) {
        UcMessageBody._Fields field = UcMessageBody._Fields.findByThriftId(thriftId);
        if (field == null) {
            LogUtil.d(TAG, "findClassByThriftId->not found field by thriftId = %d", thriftId);
            return null;
        }
        FieldMetaData metadata = UcMessageBody.metaDataMap.get(field);
        if (metadata == null) {
            LogUtil.d(TAG, "findClassByThriftId->not found metadata by field[id = %d, name = %s]", field.getThriftFieldId(), field.getFieldName());
            return null;
        }
        if (!(metadata.valueMetaData instanceof StructMetaData)) {
            LogUtil.d(TAG, "findClassByThriftId->the type of metadata.valueMetaData invalid: %s", metadata.valueMetaData);
            return null;
        }
        Class<? extends TBase> structClass = ((StructMetaData) metadata.valueMetaData).structClass;
        try {
            // newInstance needs a public no-argument constructor, which generated Thrift structs
            // have; any exception it throws is logged and turned into a null result.
            Object obj = structClass.newInstance();
            if (obj instanceof TBase) {
                return (TBase) obj;
            } else {
                LogUtil.e(TAG, "findClassByThriftId->invalid object type: %s", structClass.getName());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "findClassByThriftId->structClass new instance exception: %s", e.getMessage());
        }
        return null;
    }

    /**
     * Copies each member's memberId in list order, and a null list gives an empty array.
     */
    public static int[] getMemberIds(List<GroupMemberInfo> memberList) {
        if (memberList == null) {
            return new int[0];
        }
        int[] users = new int[memberList.size()];
        int i = 0;
        for (GroupMemberInfo info : memberList) {
            users[i] = info.memberId;
            i++;
        }
        return users;
    }

    public static List<Integer> getMemberIdList(List<GroupMemberInfo> memberList) {
        if (memberList == null) {
            return new ArrayList<>(0);
        }
        List<Integer> list = new ArrayList<>(memberList.size());
        for (GroupMemberInfo info : memberList) {
            list.add(info.memberId);
        }
        return list;
    }

    /**
     * Unboxes in iteration order and skips null elements. The array length always equals the
     * collection size, and a null collection gives an empty array.
     */
    public static int[] toIntArray(Collection<Integer> intList) {
        if (intList == null) {
            return new int[0];
        }
        int[] intArray = new int[intList.size()];
        int index = 0;
        for (Integer num : intList) {
            if (num == null) {
                continue;
            }
            intArray[index] = num;
            ++index;
        }
        return intArray;
    }

    /**
     * Falls back to a JID with all three ids zero when no user is logged in, so callers always get
     * a non-null JID.
     */
    public static JID getCurrentUserJID() {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null) {
            return user.getJID();
        } else {
            LogUtil.d(TAG, "getCurrentUserJID->user object is null, return default jid");
            return new JID(0, 0, 0);
        }
    }

    /**
     * Addresses the current site as a whole: the user and resource ids are zero and only the site
     * id is filled from the application.
     */
    public static JID createSiteJID() {
        JID jid = new JID();
        jid.userID = 0;
        jid.resID = 0;
        jid.siteID = MyApplication.getInstance().getCurSiteId();
        return jid;
    }

    /**
     * Returns the value under the first key the key-set iterator yields, so the pick depends on
     * the map's ordering. An empty map or a null value gives -1.
     */
    public static byte firstByteValue(Map<Integer, Byte> map) {
        Byte obj = null;
        Iterator<Integer> it = map.keySet().iterator();
        if (it.hasNext()) {
            obj = map.get(it.next());
        }
        return obj != null ? obj.byteValue() : (byte) -1;
    }

    /**
     * Returns the role of the first non-null member whose id differs from memberId. It defaults to
     * the plain member role when the list is null or has no such member. For memberId 5 and
     * members [5, 7], member 7's role is returned.
     */
    public static byte getOtherMemberRole(int memberId, List<GroupMemberInfo> members) {
        byte role = (byte) MemberRoleType.Member.getValue();
        if (members == null)
            return role;

        for (GroupMemberInfo member : members) {
            if (member != null && member.memberId != memberId) {
                role = member.getRole();
                break;
            }
        }

        return role;
    }
}
