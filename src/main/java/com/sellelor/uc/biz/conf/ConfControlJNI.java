/*
 * Declares native conference-control calls covering joining, exiting, reconnecting, releasing, the
 * user list, roles, kicking out, locking, custom messages and config items. Each returns a long
 * whose value comes from the native side.
 */
package com.sellelor.uc.biz.conf;

import java.util.List;

public class ConfControlJNI
{
    public native long nExitConference();

    public native long nGetConfigDataItem(int key, String value);

    public native long nGetUserList(List<ConferencePart> confPartList);

    public native long nJoinConference(ConfJoinInfo joinInfo, int user_role, NetworkProxyInfo proxyInfo, Object outValue);

    public native long nKickOutUser(int roleId);

    /**
     * Array lengths are passed as arguments separate from their arrays, and nothing on the Java
     * side checks that they agree.
     */
    public native long nModifyUserRole(int[] iRole, int iRoleLen, int[] iOldId, int iRoleLen2, int iNewId);

    public native long nOnDeviceChangeNetwork(NetworkProxyInfo proxyInfo);

    public native long nReconnect();

    public native long nReleaseConf();

    /**
     * nRoleLen pairs with nRoleIds and nDataLen with szData.
     */
    public native long nSendCustomMsg(int[] nRoleIds, int nRoleLen, byte[] szData, int nDataLen);

    public native long nSetConfigDataItem(int key, String value);

    public native long nSetUserLock(boolean lock);

    public native long nStopConference();

    public native long nSwitchUserRole(int role, int type, int[] iRole, int length);

    public native long nUpdateRecordStatus(boolean record);
}
