/*
 * Declares operations for requesting conference lists and share-user lists: an initial request,
 * paged fetches by update time and item count, pull-to-refresh and load-more. Each operation
 * reports its outcome through a ReturnMessage.
 */
package com.sellelor.uc.biz.conf;

import com.sellelor.uc.base.common.ReturnMessage;

public interface ConfMgr
{
    public ReturnMessage initRequestConfList();

    public ReturnMessage requestConfList(String username, int userId, int confID, long lastupdatetime, long endtime,
            int itemNum, int day);

    public ReturnMessage getConfList(int userId, long lastupdateTime, int itemNum, int day);

    public ReturnMessage PullToRefreshConfList(int day);

    public ReturnMessage loadMoreConflist(int day);

    public ReturnMessage initRequestShareUserList();

    public ReturnMessage getshareUserList(int confID);

    public ReturnMessage requestShareUserList(String us, int confID);

}
