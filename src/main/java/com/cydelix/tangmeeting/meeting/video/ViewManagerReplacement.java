/*
 * Tracks which users' videos sit in two video slots, a top one and a bottom one, and decides which
 * slot a new video replaces. The field replaceView marks the slot that can be overwritten next,
 * and the rules try to keep the main speaker and the local user on screen. While a desktop share
 * is on, the shown ids move into a four-slot list (videoListWithDesktop) rather than being
 * dropped. videoCount and the slots' user ids are shared state that every show, remove and stop
 * call reads and updates. setUserListPresenter must be called before any method that looks users
 * up, because those methods dereference the presenter directly.
 */
package com.cydelix.tangmeeting.meeting.video;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.meeting.list.UserListContract;

import java.util.Arrays;
import java.util.List;

/**
 * 视频窗口管理类
 */
public class ViewManagerReplacement implements IViewManager {

    private VideoViewReplacement topVideoView;
    private VideoViewReplacement bottomVideoView;
    /**
     * Always refers to either topVideoView or bottomVideoView. It is the slot that the next
     * replacing show will overwrite.
     */
    private VideoViewReplacement replaceView;
    private int currentCamera = 1;
    private UserListContract.Presenter userListPresenter;
    /**
     * The number of occupied slots, from 0 to 2. Each show and remove branch is chosen from this
     * value, not from the slots' ids.
     */
    private int videoCount;
    /**
     * Slot 0 holds the main speaker, slot 1 holds the local user, and slots 2 and 3 hold the other
     * shown users. -1 marks an empty slot.
     */
    private long[] videoListWithDesktop = new long[]{-1,-1,-1,-1};
    private boolean isDesktopShowing;

    /**
     * ids must have at least two entries, for the top and bottom slot in that order. The top slot
     * starts as the replaceable one if it holds a positive id.
     */
    public ViewManagerReplacement (int videoCount,long[] ids,boolean isDesktopShowing){
        this.videoCount= videoCount;
        this.isDesktopShowing = isDesktopShowing;
        topVideoView = new VideoViewReplacement();
        bottomVideoView = new VideoViewReplacement();
        topVideoView.setUserId(ids[0]);
        bottomVideoView.setUserId(ids[1]);
        replaceView = ids[0] > 0 ? topVideoView : bottomVideoView;

    }

    /**
     * When a share starts, any shown videos are moved into the desktop list, and videoCount is
     * left as it was. When a share ends, the list is reset to all empty.
     */
    @Override
    public void onDesktopShared(boolean sharing, long userId) {
        isDesktopShowing = sharing;
        if (sharing) {
            if (videoCount > 0) {
                stopAllVideoWithoutSettingId(true);
            }
        } else {
            videoListWithDesktop = new long[]{-1,-1,-1,-1};
        }
    }

    @Override
    public long[] getVideoListWithDesktop() {
        return videoListWithDesktop;
    }

    @Override
    public void setVideoListWithDesktop(long[] desktopVideoList) {
        videoListWithDesktop = desktopVideoList;
    }

    @Override
    public long[] stopAllVideoWithoutSettingId(boolean isDesktopUsers) {
        long[] longs = new long[]{-1, -1};
        if (topVideoView.getUserId() > 0) {
            longs[0] = topVideoView.getUserId();
            topVideoView.setUserId(-1);
        }
        if (bottomVideoView.getUserId() > 0) {
            longs[1] = bottomVideoView.getUserId();
            bottomVideoView.setUserId(-1);
        }

        //将主讲放在 videoListWithDesktop 列表的第一个
        long mainSpeakerId = userListPresenter.getMainSpeakerUserId();
        long containerId = userListPresenter.getMainSpeakerBoxUserId();
        boolean isUserIncluded = false;
        boolean isMainSpeakerIncluded = false;
        // An id that belongs to the main speaker, or to the main speaker's box, goes to slot 0.
        // The local user's id goes to slot 1.
        for (long id : longs) {
            if (id > 0 && (id == mainSpeakerId || id == containerId)) {
                videoListWithDesktop[0] = id;
                isMainSpeakerIncluded = true;
            }
            if (id > 0 && id == userListPresenter.getMySelf().getUserId()) {
                videoListWithDesktop[1] = id;
                isUserIncluded = true;
            }
        }
        // Exactly one of the two shown ids went into slot 0 or slot 1. With two videos, the other
        // id goes to slot 2. For example, with longs {5, 7} where 5 is the main speaker, slot 0
        // becomes 5 and slot 2 becomes 7.
        if (isMainSpeakerIncluded && !isUserIncluded || !isMainSpeakerIncluded && isUserIncluded) {

            if (videoCount == 2) {
                videoListWithDesktop[2] = (longs[0] == videoListWithDesktop[0] || longs[0] == videoListWithDesktop[1]) ? longs[1] : longs[0];
            }
        } else if (!isMainSpeakerIncluded && !isUserIncluded) {

            // Neither shown id was placed in slot 0 or slot 1. With one video, whichever slot held
            // a positive id goes to slot 2.
            if (videoCount == 1) {
                videoListWithDesktop[2] = (longs[0] > 0) ? longs[0] : longs[1];
            } else {

                // The id from the replaceable slot goes to slot 2, ahead of the id from the other
                // slot.
                if (topVideoView == replaceView) {
                    videoListWithDesktop[2] = longs[0];
                    videoListWithDesktop[3] = longs[1];
                } else {
                    videoListWithDesktop[2] = longs[1];
                    videoListWithDesktop[3] = longs[0];
                }
            }
        }
        //longs[0]:topVideoView的合屏来源  longs[1]:bottomVideoView的合屏来源
        return longs;
    }

    @Override
    public long[] stopAllVideo() {
        long[] longs = new long[]{-1, -1};
        if (topVideoView.getUserId() > 0) {
            longs[0] = topVideoView.getUserId();
            topVideoView.setUserId(-1);
        }
        if (bottomVideoView.getUserId() > 0) {
            longs[1] = bottomVideoView.getUserId();
            bottomVideoView.setUserId(-1);
        }

        videoCount = 0;

        LogUtil.i("tangphone", "---> stop all video : " + Arrays.toString(longs));
        return longs;
    }

    @Override
    public long[] stopVideoSync() {
        return stopAllVideo();
    }

    @Override
    public void showVideo(long userId) {

    }

    @Override
    public void showVideoView(long userId) {
        LogUtil.i("tangphone", "view manager, show video : " + userId);

        // A user who is already in either slot is not shown a second time.
        if (userId == topVideoView.getUserId() || userId  == bottomVideoView.getUserId()) {
            LogUtil.i("tangphone", "view manager, video is showing, return : " + userId);
            return;
        }
        if (isDesktopShowing) {
            showVideoViewWithDesktopSharing(userId);
        } else {
            CbTangUser user = userListPresenter.getUserById(userId);
            // With no videos, the user goes into the top slot, and that slot becomes the
            // replaceable one.
            if (videoCount == 0) {
                videoCount += 1;
                topVideoView.setUserId(userId);
                replaceView = topVideoView;

            } else if (videoCount == 1) {
                videoCount += 1;
                VideoViewReplacement videoView1 = topVideoView.getUserId() > 0 ? topVideoView : bottomVideoView;
                VideoViewReplacement videoView2 = topVideoView.getUserId() > 0 ? bottomVideoView : topVideoView;
                replaceView = videoView1;
                if (user != null && user.isRoleMainSpeaker()) {
                    videoView2.setUserId(userId);
                } else {
                    CbTangUser mainUser = userListPresenter.getUserById(videoView1.getUserId());
                    if (mainUser != null && mainUser.isRoleMainSpeaker()) {
                        replaceView = videoView2;
                        videoView2.setUserId(userId);
                    } else {
                        videoView2.setUserId(userId);
                    }
                }

            } else if (videoCount == 2) {
                // A new main speaker overwrites the replaceable slot. The pointer then flips to
                // the other slot, so the next replacement does not push the new speaker out.
                if (user != null && user.isRoleMainSpeaker()) {
                    // 替换的窗口被设置为可替换，不论替换窗口是否主讲，只需替换，切换替换窗口
                    replaceView.setUserId(userId);
                    replaceView = (replaceView == topVideoView) ? bottomVideoView : topVideoView;
                } else {
                    boolean needChange = false;
                    // If neither slot holds a main speaker, the slot showing the local user is
                    // protected. If neither slot holds the local user, needChange flips the
                    // pointer after the overwrite, so later replacements alternate between the
                    // slots. If one slot holds a main speaker, the current replaceView is used as
                    // it is.
                    if(!this.isRoleMainSpeaker(this.topVideoView.getUserId()) && !this.isRoleMainSpeaker(this.bottomVideoView.getUserId())) {
                        if(this.topVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
                            this.replaceView = this.bottomVideoView;
                        } else if(this.bottomVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
                            this.replaceView = this.topVideoView;
                        } else {
                            needChange = true;
                        }
                    }

                    this.replaceView.setUserId(userId);
                    if(needChange) {
                        this.changeReplaceView();
                    }
                }
            }
        }
    }

    private void changeReplaceView() {
        this.replaceView = this.replaceView == this.topVideoView?this.bottomVideoView:this.topVideoView;
    }

    /**
     * With no videos, the user goes into the top slot. With one video, the top slot is overwritten
     * and videoCount does not change. With two videos, no slot changes. In every case the user's
     * first entry in the desktop list is cleared, so the same id does not also wait in that list.
     */
    private void showVideoViewWithDesktopSharing(long userId) {
        if (videoCount == 0) {
            videoCount += 1;
            topVideoView.setUserId(userId);
            replaceView = topVideoView;

        } else if (videoCount == 1) {
            topVideoView.setUserId(userId);
        }

        updateVideListWithDesktop(userId);
    }

    /**
     * Only the first matching entry is set to -1. An id that appears in no entry leaves the list
     * unchanged.
     */
    private void updateVideListWithDesktop(long userId) {
        int index = -1;
        for (int i = 0; i < 4; i++) {
            if (videoListWithDesktop[i] == userId) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            videoListWithDesktop[index] = -1;
        }
    }

    @Override
    public void removeVideoView(long userId) {
        removeVideoView(userId, true);
    }

    @Override
    public void removeVideoView(long userId, boolean isDesktopUsers) {
        LogUtil.i("tangphone", "view manager, remove video : " + userId);
        int oldVideoCount = videoCount;
        if ((topVideoView.getUserId() == userId || bottomVideoView.getUserId() == userId) && videoCount != 0) {
            if (videoCount == 1) {

                // With one video, the slot is cleared only if the id sits in replaceView.
                if (replaceView.getUserId() == userId) {
                    videoCount -= 1;
                    replaceView.setUserId(-1);
                }
            } else if (videoCount == 2) {
                videoCount -= 1;
                // Removing the replaceable slot's user clears it, and the pointer moves to the
                // slot that is still occupied. Otherwise the id must be in the other slot, which
                // is then cleared, and replaceView stays on the slot that is still occupied.
                if (replaceView.getUserId() == userId) {
                    replaceView.setUserId(-1);
                    replaceView = (replaceView == topVideoView) ? bottomVideoView : topVideoView;
                } else {
                    if (replaceView == topVideoView) {
                        bottomVideoView.setUserId(-1);
                    } else {
                        topVideoView.setUserId(-1);
                    }
                }
            }
        }
    }

    @Override
    public void shareMyVideo(boolean isDesktopUsers) {
        LogUtil.i("tangphone", "--> viewManager shareMyVideo");
        showVideoView(userListPresenter.getMySelf().getUserId());
    }

    @Override
    public void stopMyVideo() {
        LogUtil.i("tangphone", "--> viewManager stopMyVideo");
        removeVideoView(userListPresenter.getMySelf().getUserId());
    }

    @Override
    public void onMonitorStart() {
        for (long id : this.getShowingVideoIds()) {
            CbTangUser user = this.getUserById(id);
            if(user != null && !user.isRoleMainSpeaker()) {
                long myId = MainBusiness.getInstance().getconfMyUserId();
                if(id != myId) {
                    this.removeVideoView(id);
                }
            }
        }
    }

    @Override
    public int getVideoCount() {
        return videoCount;
    }

    @Override
    public void showSyncVideos(List<Long> remoteShareIds) {

    }

    @Override
    public void startViewDesktop() {

    }

    @Override
    public void sendSyncMessage() {

    }

    @Override
    public void setUserListPresenter(UserListContract.Presenter userListPresenter) {
        this.userListPresenter = userListPresenter;
    }

    @Override
    public boolean isDesktopShowing() {
        return isDesktopShowing;
    }

    public CbTangUser getUserById(long id) {
        return userListPresenter.getUserById(id);
    }

    @Override
    public long[] getShowingVideoIds() {
        long[] longs = new long[]{-1, -1};
        if (topVideoView.getUserId() > 0) {
            longs[0] = topVideoView.getUserId();
        }
        if (bottomVideoView.getUserId() > 0) {
            longs[1] = bottomVideoView.getUserId();
        }

        return longs;
    }

    @Override
    public int getCurrentCamera() {
        return currentCamera;
    }

    @Override
    public void setCurrentCamera(int camera) {
        currentCamera = camera;
    }

    /**
     * An unknown user counts as not being a main speaker.
     */
    private boolean isRoleMainSpeaker(long userId) {
        CbTangUser user = this.getUserById(userId);
        return user != null?user.isRoleMainSpeaker():false;
    }
}
