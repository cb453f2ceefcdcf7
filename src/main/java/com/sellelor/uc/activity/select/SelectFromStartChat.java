/*
 * Starts a chat with the picked contacts, or with the search keyword held in SelectedDataStore
 * when nothing is picked. Both are passed together to ChatSessionHelper.startChatWithContacts,
 * which chooses the kind of chat.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;
import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 聊天发起，发起单聊，群聊
 * 
 */
public class SelectFromStartChat extends SelectFromWhere {
    private static final long serialVersionUID = 8414487787841813680L;

    /**
     * 发起聊天
     */
    public SelectFromStartChat() {
        super(1, new SelectScope(false, true, true, true, false, true));
    }

    @Override
    public <T> void doneSelect(final Context context, final ArrayList<T> selectedList) {
        // && binds before ||, so a non-empty keyword is enough to continue even when the selection
        // is null or empty.
        if (selectedList != null && selectedList.size() > 0
                || !TextUtils.isEmpty(SelectedDataStore.getInstance().getKeyword())) {
            ArrayList<Contacter> newList = new ArrayList<Contacter>();
            if (selectedList != null) {
                // Unchecked cast: the selection is expected to hold Contacter objects.
                newList.addAll((Collection<? extends Contacter>) selectedList);
            }
            ChatSessionHelper.startChatWithContacts(context, newList, null, 2, false, SelectedDataStore.getInstance()
                    .getKeyword());
        } else {
            LogUtil.warn("SelectFromStartChat", "selected contact is null or size is 0");
        }


    }

}
