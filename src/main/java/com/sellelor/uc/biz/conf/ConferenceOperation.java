/*
 * Operations to cancel, accept or reject a conference for a user, each returning its outcome as a
 * ReturnMessage; ConferenceManager2 implements them.
 */
package com.sellelor.uc.biz.conf;

import com.sellelor.uc.base.common.ReturnMessage;

public interface ConferenceOperation
{
    /**
     * 处理取消会议
     */
    public ReturnMessage cancelConf(int userID, int loginType, Conference conference,
                                    int reserve1);

    /**
     * 处理接受或者拒绝会议
     */
    public ReturnMessage acceptConf(int userID, int loginType, Conference conference);

    public ReturnMessage rejectConf(int userID, int loginType, Conference conference);
}
