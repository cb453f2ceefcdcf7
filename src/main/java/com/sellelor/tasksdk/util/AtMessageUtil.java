/*
 * Converts @-mention records into the IM library's AtData form and checks whether a message
 * mentions the signed-in user.
 */
package com.sellelor.tasksdk.util;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.LongArrayUtils;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.entity.AtMsg;

import java.util.ArrayList;
import java.util.List;

public class AtMessageUtil {

    private static final String TAG = "AtMessageUtil";
    /**
     * 将AtMsg转换为AtData
     */
    public static AtData toAtData(AtMsg atMsg){
        AtData atData = new AtData();
        atData.fromId = atMsg.fromId;
        atData.seq = atMsg.seq;
        atData.toId = atMsg.toId;
        // Without fromUser the sender's name and avatar URL keep AtData's defaults, and only a
        // warning is logged.
        if(atMsg.fromUser != null) {
            atData.fromName = atMsg.fromUser.userName;
            atData.fromAvatarUrl = atMsg.fromUser.avatarUrl;
        } else {
            AppLog.warn(TAG, "invalid atmsg.fromUser null", atMsg);
        }
        return atData;
    }

    public static List<AtData> toAtDataList(List<AtMsg> atMsgList) {
        // When CollectionUtils.isEmpty holds, the result is a new empty list, not null.
        if(CollectionUtils.isEmpty(atMsgList)) {
            return new ArrayList<>(0);
        }

        List<AtData> result = new ArrayList<>(atMsgList.size());
        // The output keeps the input order, one AtData per message. Elements must be non-null,
        // because toAtData reads their fields directly.
        for (AtMsg msg : atMsgList) {
            AtData atData = toAtData(msg);
            result.add(atData);
        }
        return result;
    }

    public static boolean isAtMe(BaseData baseData) {
        if(baseData == null) {
            return false;
        }

        if(LongArrayUtils.isEmptyLongArray(baseData.atUsers)) {
            return false;
        }

        // Returns true only if atUsers is non-empty and holds the current UserSession user id.
        if(!LongArrayUtils.containsLong(baseData.atUsers, UserSession.getInstance().getUserId())) {
            return false;
        }

        return true;
    }

}
