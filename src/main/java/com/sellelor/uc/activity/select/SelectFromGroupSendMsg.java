package com.sellelor.uc.activity.select;

import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.activity.groupsend.GroupMsgEditActivity;

import java.util.ArrayList;

/**
 * 群发消息选人: picks the receivers of a group message (not the user) and opens the editor with them.
 */
public class SelectFromGroupSendMsg extends SelectFromWhere {
    private static final long serialVersionUID = 1L;

    public SelectFromGroupSendMsg() {
        super(0, new SelectScope(false, true, true, true, false, true));
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList) {
        if (selectedList == null || selectedList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, GroupMsgEditActivity.class);
        intent.putExtra("extra_contacter", selectedList);
        context.startActivity(intent);
    }
}
