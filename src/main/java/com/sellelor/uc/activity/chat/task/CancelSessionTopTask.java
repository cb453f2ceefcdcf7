package com.sellelor.uc.activity.chat.task;

import android.content.Context;

import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.base.common.ReturnMessage;

/**
 * 取消会话置顶: unpins the chat with a contact (type 0) or a group (type 1), as GroupSetTopTask pins it.
 */
public class CancelSessionTopTask extends GroupSetTopTask {

    public CancelSessionTopTask(Context context, int targetId, int type, Object extraData, ResultCallback<ReturnMessage> callback) {
        super(context, targetId, type, extraData, callback);
        this.isTop = 0;
    }
}
