/*
 * Lookups into a chat's message list by position, identity or localId, plus the holder currently
 * bound for a localId; ChatBaseAdapter implements it and ChatSendHandler uses it to reach rows.
 */
package com.sellelor.library.im.ui;

import com.sellelor.library.im.msgitem.BaseMsgHolder;
import com.sellelor.library.im.data.BaseData;

import java.util.List;

public interface IChatDataCache
{
    BaseData getItem(int position);

    BaseData getLastItem();

    BaseData getFirstItem();

    int getPosition(BaseData item);

    boolean contains(BaseData item);

    BaseMsgHolder getViewHolder(Object localId);

    List<BaseData> getDataSet();

    BaseData getItemByLocalId(Object localId);
}
