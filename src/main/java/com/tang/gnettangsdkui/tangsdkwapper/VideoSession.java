/*
 * Wraps a native video session so the UI layer can drive previews, remote views, camera sharing
 * and snapshots, and relays the session's callbacks to the TangSDKInstance singleton. The
 * constructor registers this object as the session's sink, so the add, remove and property-change
 * callbacks below arrive here. Sharing is tracked per user in a list, so repeated start or stop
 * calls reach the session only once. A second table, keyed by video group id, records whether a
 * mobile participant's camera faces back. It is written on instance add, instance remove and
 * "strDevice" changes, and read by isVideoFacingBack.
 */
package com.tang.gnettangsdkui.tangsdkwapper;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.CameraInfoArray;
import com.tang.gnettangsdk.IGNetTangVideoInstance;
import com.tang.gnettangsdk.IGNetTangVideoSession;
import com.tang.gnettangsdk.IGNetTangVideoSessionSink;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.ClientType;
import com.tang.gnettangsdkui.entity.UserListItemData;
import com.tang.gnettangsdkui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoSession extends IGNetTangVideoSessionSink {
    private final static String TAG = "VideoSession";
    private IGNetTangVideoSession m_videoSession;
    /**
     * Users whose share was started through startShare and not yet stopped; it keeps duplicate
     * start and stop calls away from the session.
     */
    private List<Long> m_videoShare = new ArrayList<>(0);
    /**
     * Only instances whose user appears in the user list as a mobile client get an entry; other
     * users have no record here.
     */
    private LongSparseArray<Boolean> m_videoFacingBack;  // 视频是否后置摄像头 key=groupId value = true后置摄像头

    /**
     * With a null session no callbacks are registered; the forwarding methods below dereference
     * the session and so require a non-null one.
     */
    public VideoSession(IGNetTangVideoSession videoSession) {
        super();
        m_videoSession = videoSession;
        m_videoFacingBack = new LongSparseArray<>();
        if (m_videoSession != null) {
            m_videoSession.setSessionCallback(this);
        }
    }


    /**
     * Like the other forwarding methods below, this passes its arguments straight to the wrapped
     * session and returns the session's result unchanged, adding no checks of its own.
     */
    public int UpdateCameraInfo(CameraInfoArray cameraInfoArray, long iStyle) {

        return m_videoSession.updateCameraInfo(cameraInfoArray.cast(), iStyle);
    }

    public int changeCameraOrientation(int cameraType, int cameraOrientation) {

        return m_videoSession.ChangeCameraOrientation(cameraType, cameraOrientation);
    }

    public int resetRenderWindowLocal(int camerType, Object instRenderWindow, int fillMode) {

        return m_videoSession.ResetRenderWindowLocal(camerType, instRenderWindow, fillMode);
    }

    public int resetRenderWindowRemote(long uUserId, Object instRenderWindow, int fillMode) {

        return m_videoSession.ResetRenderWindowRemote(uUserId, instRenderWindow, fillMode);
    }

    public long getCameraCount() {

        return m_videoSession.getCameraCount();
    }

    public String getCameraName(int index) {

        return m_videoSession.GetCameraName(index);
    }

    public int startPreview(int camerType, Object instRenderWindow, int fillMode) {

        return m_videoSession.startPreview(camerType, instRenderWindow, fillMode);
    }

    public void stopPreview(int index) {
         m_videoSession.StopPreview(index);
    }

    public void startView(long uUserId, Object instRenderWindow, int fillMode) {
         m_videoSession.startView(uUserId, instRenderWindow, fillMode);
    }

    public void stopView(long uUserId) {
         m_videoSession.stopView(uUserId);
    }

    /**
     * Starts sharing only when the user is not already recorded, then records the user after the
     * session call returns; a second call for the same id is a no-op until stopShare runs.
     */
    public void startShare(long uUserId, int nPrimaryScreen, long nMinFrameRate, long nMaxFrameRate) {
        if(!m_videoShare.contains(uUserId)) {
            m_videoSession.startShare(uUserId, nPrimaryScreen, nMinFrameRate, nMaxFrameRate);
            m_videoShare.add(uUserId);
        }
    }

    /**
     * Mirrors startShare: only users recorded as sharing are stopped, so stopping an unknown user
     * never reaches the session.
     */
    public void stopShare(long uUserId, int nPrimaryScreen) {
        if(m_videoShare.contains(uUserId)) {
            m_videoSession.StopShare(uUserId, nPrimaryScreen);
            // The long argument is boxed, so this removes the matching Long element rather than
            // treating the id as a list position.
            m_videoShare.remove(uUserId);
        }
    }

    public void requestResolution(long groupID, long nWidth, long nHeight) {
         m_videoSession.requestResolution(groupID, nWidth, nHeight);
    }

    public void changeShareCamera(int nCameraIndex, int nCameraOrientation) {
         m_videoSession.ChangeShareCamera(nCameraIndex, nCameraOrientation);
    }

    public long getVideoInstanceCount() {

        return m_videoSession.getVideoInstanceCount();
    }

    public IGNetTangVideoInstance getVideoInstanceByIndex(long lIndex) {

        return m_videoSession.getVideoInstanceByIndex(lIndex);
    }

    public IGNetTangVideoInstance getVideoInstanceByUserID(long lUserID) {

        return m_videoSession.getVideoInstanceByUserID(lUserID);
    }

    public IGNetTangVideoInstance getVideoInstanceMyself() {

        return m_videoSession.getVideoInstanceMyself();
    }

    public int getPropertyValue(String strPropName, CGNetTangVariant vNetTangPropVal) {

        return m_videoSession.getPropertyValue(strPropName, vNetTangPropVal);
    }

    public int snapshot(Object vdoRenderWindow, String strFileName) {

        return m_videoSession.snapshot(vdoRenderWindow, strFileName);
    }

    public int setCaptureFlashlight(int type, boolean bFlashlight) {

        return m_videoSession.setCaptureFlashlight(type, bFlashlight);
    }

    @Override
    public void onVideoInstanceAdded(IGNetTangVideoInstance videoInstance) {
        // Records the camera direction before any listener is notified, so a query made during
        // those notifications already sees the record; a null instance is ignored there.
        updateFacingBackRecord(videoInstance, false);

        try {
            if(videoInstance != null) {
                long userId = videoInstance.getVideoUserID();
                long groupId = videoInstance.getVideoGroupID();
                LogUtil.info(TAG, "VideoSession::onVideoInstanceAdded videoUserID = " + userId);
                // The group id is registered before the item is added; removal reverses this and
                // deletes the group id last.
                TangSDKInstance.getInstance().onVideoGroupIdAdded(userId, groupId);
                TangSDKInstance.getInstance().onVideoItemAdded(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoInstanceRemoved(IGNetTangVideoInstance videoInstance) {
        // Drops the group's direction record first; if the group was never recorded its index is
        // -1 and nothing is removed.
        updateFacingBackRecord(videoInstance, true);

        try {
            if(videoInstance != null) {
                long userId = videoInstance.getVideoUserID();
                LogUtil.info(TAG, "VideoSession::onVideoInstanceRemoved videoUserID = " + userId);
                TangSDKInstance.getInstance().onVideoAnnotationResetUserNum(userId);
                TangSDKInstance.getInstance().onVideoAnnotationItemDeleted(userId);
                TangSDKInstance.getInstance().onVideoItemDeleted(userId);
                TangSDKInstance.getInstance().onVideoGroupIdDeleted(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo pErrorInfo) {
        // Errors and session-wide property changes are only logged; no state in this class
        // changes.
        LogUtil.info(TAG, "VideoSession::onSessionErrorHandle()");
    }

    @Override
    public void onVideoPropertyChanged(String strPropName, CGNetTangVariant vOldValue, CGNetTangVariant vNewValue) {
        LogUtil.info(TAG, "VideoSession::onVideoPropertyChanged()");
    }

    @Override
    public void onVideoInstancePropertyChanged(String strPropName, CGNetTangVariant vOldValue, CGNetTangVariant vNewValue, IGNetTangVideoInstance videoInstance) {
        LogUtil.info(TAG, "VideoSession::onVideoInstancePropertyChanged() propName = " + strPropName);

        try {
            // Only a nonzero showdataready value triggers onVideoItemShowed; zero is ignored.
            if ("showdataready".equals(strPropName)) {
                long showdataready = vNewValue.getUintVal();
                if(showdataready != 0) {
                    long userId = videoInstance.getVideoUserID();
                    LogUtil.info(TAG, "VideoSession::onVideoInstancePropertyChanged showdataready videoUserID = " + userId);
                    TangSDKInstance.getInstance().onVideoItemShowed(userId);
                }
            }
            // A device change rewrites the stored direction for the instance's group and then
            // tells listeners the face changed.
            if("strDevice".equals(strPropName)) {
                long userId = videoInstance.getVideoUserID();
                updateFacingBackRecord(videoInstance, false);
                TangSDKInstance.getInstance().onVideoFaceChanged(userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断视频是否后置摄像头
     */
    public boolean isVideoFacingBack(long userId) {
        // Resolves the user's group id through the session and reads the stored direction at that
        // position. If any step throws, for instance when the user has no video instance, the
        // method returns false, so false covers both a front camera and an unknown one.
        try {
            int index = getVideoFacingBackIndex(m_videoSession.getVideoInstanceByUserID(userId).getVideoGroupID());
            return m_videoFacingBack.valueAt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新 视频是否后置摄像头 记录
     * @param videoInstance 每个视频对象
     * @param bDelete 是否是删除记录，true=是，false=否
     */
    private void updateFacingBackRecord(IGNetTangVideoInstance videoInstance, boolean bDelete) {
        if(videoInstance == null) {
            return;
        }
        long userId = videoInstance.getVideoUserID();
        long groupId = videoInstance.getVideoGroupID();
        // Looked up once up front; -1 means the group has no record yet, which on the add path
        // selects append.
        int index = getVideoFacingBackIndex(groupId);
        // 添加 or 更新 属性前置还是后置 记录
        UserListItemData userListItemData;
        if(!bDelete) {
            List<UserListItemData> userListItemDatas  = TangSDKInstance.getInstance().getUserItemDataList();
            for (int i = 0; i < userListItemDatas.size(); i++) {
                userListItemData = userListItemDatas.get(i);
                if(userListItemData != null && userListItemData.getConfUserId() == userId) {
                    boolean bMobile = userListItemData.getClientType() == ClientType.CLIENT_MOBILE;
                    if(bMobile) {
                        // Only the device value "0" counts as a back camera; any other string is
                        // stored as false. Example: "0" stores true, "1" stores false.
                        Boolean isFacingBack = "0".equals(videoInstance.getProperty("strDevice").getPUtf8Val());
                        // A found index overwrites the value in place and keeps its key; index -1
                        // falls through to append a new group entry.
                        if(0 <= index && index <= m_videoFacingBack.size()) {
                            m_videoFacingBack.setValueAt(index, isFacingBack);
                        } else {
                            m_videoFacingBack.append(groupId, isFacingBack);
                        }
                    }
                    // Stops at the first matching user whether or not it is mobile, so non-mobile
                    // users never get a record.
                    break;
                }
            }

        } else { // 删除 属性前置还是后置 记录
            if(0 <= index && index <= m_videoFacingBack.size()) {
                m_videoFacingBack.removeAt(index);
            }
        }


            // Dumps every record after each change, on both the add and delete paths.
            if(m_videoFacingBack != null && m_videoFacingBack.size() > 0) {
               Log.e("videoFacingBack", "================== 摄像头信息变更 ==================");
            for (int i = 0; i < m_videoFacingBack.size(); i++) {
                Log.d("videoFacingBack", "No." + i + " groupId=" + m_videoFacingBack.keyAt(i) + " 是否后置摄像头-" + m_videoFacingBack.valueAt(i));
            }
        }
    }

    /**
     * 获取 groupId 在属性 记录 集合里的index
     * @return 返回 -1 表示没有记录
     */
    private int getVideoFacingBackIndex(long groupId) {
        // Linear scan returning the first position whose key equals groupId; on an empty table the
        // loop is skipped and -1 is returned.
        int index = -1;
        if(m_videoFacingBack.size() > 0) {
            for (int i = 0; i < m_videoFacingBack.size(); i++) {
                long key = m_videoFacingBack.keyAt(i);
                if(groupId == key) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
}
