/*
 * Lays out live meeting video inside a meeting screen using two fixed slots (top and bottom
 * VideoView), a desktop-sharing view and an embedded shared-media player, and keeps them
 * consistent as videos, shares and orientation change. Requests to show or remove a user's video
 * go through showVideoView and removeVideoView, which keep videoCount between 0 and 2 and track
 * replaceView, the slot that is overwritten next. Desktop sharing and media sharing change the
 * routing: other users' desktops allow one small video, and media sharing sizes the slots around
 * the player. In sync mode showSyncVideos applies a remote list of ids and a layout, and
 * sendSyncMessage sends the local layout when the local user is main speaker. setUserListPresenter
 * must be called before any method that reads userListPresenter, since none of them check it for
 * null.
 */
package com.cydelix.tangmeeting.meeting.video;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.meeting.MeetingFragment;
import com.cydelix.tangmeeting.meeting.desktop.DesktopView;
import com.cydelix.tangmeeting.meeting.list.UserListContract;
import com.cydelix.tangmeeting.meeting.sharevideo.controller.GnetController;
import com.cydelix.tangmeeting.meeting.sharevideo.controller.GnetVideoPlayerController;
import com.cydelix.tangmeeting.meeting.sharevideo.model.ShareVideoModel;
import com.cydelix.tangmeeting.meeting.sharevideo.player.GnetVideoPlayer;
import com.cydelix.tangmeeting.meeting.sharevideo.player.IPlayerViewManager;
import com.cydelix.tangmeeting.meeting.sync.SyncMediaData;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.rxbus.event.VideoBtnCtrlEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewManager implements IPlayerViewManager, IViewManager, VideoView.OnTouchEventListener {

    private static final String TAG = "ViewManager";
    /**
     * Camera index flipped between 1 and 0 by toggleCamera and passed to the SDK's camera-switch
     * and preview calls; setCurrentCamera can overwrite it.
     */
    private int currentCamera = 1;
    /**
     * Slot a new video overwrites when both slots are full. With one video it is the occupied
     * slot, which removeVideoView relies on when it removes that video.
     */
    private VideoView replaceView;
    private PercentRelativeLayout videoPool;
    private DesktopView desktopView;
    /**
     * Number of occupied slots. It is raised only from 0 or 1, lowered only from 1 or 2, and set
     * directly to 0 or 1 by the stop-all and relayout methods, so it stays in 0..2.
     */
    private int videoCount;
    /**
     * Screen width over height, measured once in the constructor; for example 1080 by 1920 gives
     * 0.5625. It is not refreshed on rotation.
     */
    private float whRatio;
    private int screenHeight;
    private int screenWidth;
    /**
     * Last orientation passed to onOrientationChanged; handed to the views and to the player's
     * updateLayout.
     */
    private int currentOrientation = 1;
    /**
     * Set only by onDesktopShared. While true, showVideoView uses the desktop path and
     * removeVideoView skips the fragment's count notification.
     */
    private boolean isDesktopShowing;
    private VideoView topVideoView;
    private VideoView bottomVideoView;
    private MeetingFragment meetingFragment;
    private RelativeLayout mediaContainer;
    private UserListContract.Presenter userListPresenter;
    //video ids recorded when desktop sharing starts
    private long[] videoListWithDesktop = {-1, -1, -1, -1};

    private VideoControlButton btnTop;
    private VideoControlButton btnBottom;

    private GnetVideoPlayer videoPlayer;
    private GnetVideoPlayerController controller;
    private Context context;


    /**
     * Wires the two control buttons, reads the display size, creates both VideoView slots on the
     * shared videoPool (only the bottom one gets true as its last argument), the desktop view and
     * the media controller, and attaches the player's click and network listeners. head must
     * contain video_pool and id_meeting_gvp, and each layout must contain its control button.
     */
    public ViewManager(final Context context, final MeetingFragment meetingFragment, RelativeLayout head, RelativeLayout topLayout, RelativeLayout bottomLayout) {
        this.meetingFragment = meetingFragment;
        this.mediaContainer = head;
        videoPool = (PercentRelativeLayout) head.findViewById(R.id.video_pool);
        this.context = context;


        btnTop = (VideoControlButton) topLayout.findViewById(R.id.btn_top_video);
        btnBottom = (VideoControlButton) bottomLayout.findViewById(R.id.btn_bottom_video);

        btnTop.setClickListener(new VideoControlButton.ClickListener() {
            @Override
            public void onToggleCameraClicked() {
                LogUtil.i("tangphone", "click toggle camera, top");
                toggleCamera();
            }

            @Override
            public void onCloseVideoClicked() {
                // While sync is on, closing a video is refused with a toast; otherwise the top
                // slot's user goes through the non-sync removal path.
                if (SyncService.get().isSyncOn()) {
                    QsToast.show(meetingFragment.getActivity(), TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopview));
                } else {
                    //关闭视频
                    ViewManager.this.removeVideoView(topVideoView.getUserId());
                    //关闭的是主持人视频
                    if (topVideoView.isRoleMainSpeaker()) {
                        meetingFragment.setVideoHandled();
                    }
                }
            }

        });

        btnBottom.setClickListener(new VideoControlButton.ClickListener() {
            @Override
            public void onToggleCameraClicked() {
                LogUtil.i("tangphone", "click toggle camera, bottom");
                toggleCamera();
            }

            @Override
            public void onCloseVideoClicked() {
                // Same rule as the top button, applied to the bottom slot's user.
                if (SyncService.get().isSyncOn()) {
                    QsToast.show(meetingFragment.getActivity(), TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopview));
                } else {
                    ViewManager.this.removeVideoView(bottomVideoView.getUserId());
                    //关闭的是主持人视频
                    if (bottomVideoView.isRoleMainSpeaker()) {
                        meetingFragment.setVideoHandled();
                    }
                }
            }
        });

        // Measured once with the orientation current at construction; later rotations do not
        // update these sizes.
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        systemService.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        whRatio = (float) screenWidth / (float) screenHeight;
        topVideoView = new VideoView(context, this, videoPool, topLayout, false);
        topVideoView.setOnTouchEventListener(this);
        bottomVideoView = new VideoView(context, this, videoPool, bottomLayout, true);
        bottomVideoView.setOnTouchEventListener(this);

        desktopView = new DesktopView(context, this, head);


        controller = new GnetController(context);
        controller.setPlayerStateChangeListener(new GnetVideoPlayerController.GnetPlayerStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playstate) {
                //播放中且自己的音频状态为0时关闭播放器音量
                if (playstate == 3) {
                    LogUtil.i(TAG, "--> play state change:" + playstate);
                    CbTangUser mMySelf = MainBusiness.getInstance().getconfMyUser();
                    if (null != mMySelf) {
                        long audioStat = mMySelf.getAudioStatus();
                        LogUtil.i("LEOOOO", "audioStatus-->" + audioStat);
                        if (audioStat == 0) {
                            closeVolume();
                        }
                    }
                }

            }
        });

        videoPlayer = (GnetVideoPlayer) head.findViewById(R.id.id_meeting_gvp);

        //video点击事件
        videoPlayer.setOnPlayerClickListener(new GnetVideoPlayer.IPlayerViewClick() {
            @Override
            public void onClick() {
                LogUtil.i("XULEI", "videoPlayer onClick");
                meetingFragment.toggleBar();
            }

            @Override
            public void doubleClick() {
                LogUtil.i("XULEI", "videoPlayer doubleClick");

                // Double tap toggles the player between layout 12 (top video at type 2) and layout
                // 11 (top video at type 1, with the pool raised above the player). It is ignored
                // when there is no video or sync is on.
                if (videoCount != 0 && !SyncService.get().isSyncOn()) {
                    if (videoPlayer.getLayoutType() == 12) {
                        videoPlayer.updateLayout(11, currentOrientation);
                        topVideoView.showView(1);
                        videoPool.bringToFront();
                    } else {
                        videoPlayer.updateLayout(12, currentOrientation);
                        topVideoView.showView(2);
                    }
                }
            }
        });

        //回调网络质量
        videoPlayer.setOnPlayerNetworkState(new GnetVideoPlayer.IPlayerNetworkState() {
            @Override
            public void networkState(boolean isConnected) {
                if (!isConnected) {
                    // Only a lost connection shows tip 6; regaining it does nothing here.
                    meetingFragment.showTip(6, context.getString(R.string.gnet_meeting_share_media_net_work_bad));
                }
            }
        });
    }

    @Override
    public void setUserListPresenter(UserListContract.Presenter userListPresenter) {
        this.userListPresenter = userListPresenter;
    }

    @Override
    public void onDesktopShared(boolean shared, long umsUserId) {
        // The flag is set before the videos are stopped, so removeVideoView calls made while
        // stopping skip onVideoCountChanged, and later showVideoView calls take the desktop path.
        isDesktopShowing = shared;
        if (shared) {
            // 如果分享视频正在显示，隐藏视频
            if (sharingVideo()) {
                hideVideoPlayer();
            }
            //停止所有视频，记录最后的视频列表
            if (videoCount > 0) {
                // In sync mode videos are removed (own video only has its preview stopped).
                // Otherwise stopAllVideoWithoutSettingId records the ids in videoListWithDesktop
                // so they can be restored later.
                if (SyncService.get().isSyncOn()) {
                    stopAllVideoSync();
                } else {
                    stopAllVideoWithoutSettingId(true);
                }
            }
            CbTangUser user = userListPresenter.getUserById(umsUserId);
            // An unknown sharer (null user) gets the same loading image as a non-phone sharer.
            if (user != null && user.isPhone()) {
                //设置桌面分享loading 图片
                desktopView.updateLoadingImg(2);//手机
            } else {
                desktopView.updateLoadingImg(1);//pc
            }
            // 显示桌面分享
            desktopView.showDesktopView(3);
            // 开始观看桌面
            desktopView.startViewDesktop();
            meetingFragment.onDesktopShowingChanged(true, videoCount);
        } else {
            desktopView.stopView();
            if (videoCount != 0) {
                topVideoView.showView(3);
            }
            meetingFragment.onDesktopShowingChanged(false, videoCount);
            //清空列表
            videoListWithDesktop = new long[]{-1, -1, -1, -1};

            //判空
            String url = MainBusiness.getInstance().getCustomizedData(10L);
            // sharingVideo() reads the player's visibility, so making it visible again here puts
            // the media routing back into effect whenever customized data 10 holds a URL.
            if (!TextUtils.isEmpty(url)) {
                videoPlayer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public long[] getVideoListWithDesktop() {
        return videoListWithDesktop;
    }

    @Override
    public void setVideoListWithDesktop(long[] videoListWithDesktop) {
        this.videoListWithDesktop = videoListWithDesktop;
    }

    @Override
    public void startViewDesktop() {
        desktopView.showView();
    }

    /**
     * 停止所有视频显示，并记录到 {@link #videoListWithDesktop}
     *
     * @param isCloseVideo passed to {@link VideoView#stopView(boolean)}
     * @return ids of the stopped top and bottom videos
     */
    @Override
    public long[] stopAllVideoWithoutSettingId(boolean isCloseVideo) {
        // Index 0 is the top slot and 1 the bottom slot; -1 marks a slot that was not visible.
        long[] ids = new long[]{-1, -1};
        if (topVideoView.isVisible()) {
            topVideoView.hide();
            ids[0] = topVideoView.getUserId();
            topVideoView.stopView(isCloseVideo);
        }
        if (bottomVideoView.isVisible()) {
            bottomVideoView.hide();
            ids[1] = bottomVideoView.getUserId();
            bottomVideoView.stopView(isCloseVideo);
        }
        long mainSpeakerUserId = userListPresenter.getMainSpeakerUserId();
        long mainSpeakerBoxUserId = userListPresenter.getMainSpeakerBoxUserId();
        boolean containMainVideo = false, containMySelf = false;
        // Recording layout: entry 0 takes a main speaker or box-speaker id, entry 1 the local
        // user's id, and entries 2 and 3 the other videos. Ids that are not positive are skipped.
        for (long id : ids) {
            if (id > 0 && (id == mainSpeakerUserId || id == mainSpeakerBoxUserId)) {
                containMainVideo = true;
                videoListWithDesktop[0] = id;
            }
            if (id > 0 && id == userListPresenter.getMySelf().getUserId()) {
                containMySelf = true;
                videoListWithDesktop[1] = id;
            }
        }
        if (containMainVideo && containMySelf) {
            // both are already recorded
        } else if (containMainVideo && !containMySelf || !containMainVideo && containMySelf) {
            if (videoCount == 2) {
                videoListWithDesktop[2] = (ids[0] == videoListWithDesktop[0] || ids[0] == videoListWithDesktop[1] ? ids[1] : ids[0]);
            }
        } else {
            // Neither was found. One video stores whichever id is positive; two videos store both,
            // with replaceView's id first. Entries not written here keep their earlier values.
            if (videoCount == 1) {
                videoListWithDesktop[2] = ids[0] > 0 ? ids[0] : ids[1];
            } else {
                if (topVideoView == replaceView) {
                    videoListWithDesktop[2] = ids[0];
                    videoListWithDesktop[3] = ids[1];
                } else {
                    videoListWithDesktop[2] = ids[1];
                    videoListWithDesktop[3] = ids[0];
                }
            }
        }
        // stopView does not go through removeVideoView, so the count is cleared directly.
        videoCount = 0;
        meetingFragment.updateVideoBtns(new VideoBtnCtrlEvent(4, -1, 2));

        return ids;
    }

    @Override
    public long[] stopAllVideo() {
        // Each visible slot is removed through removeVideoView, which adjusts replaceView and
        // notifies the fragment; the count is then forced to 0.
        long[] ids = new long[]{-1, -1};

        if (topVideoView.isVisible()) {
            topVideoView.hide();
            ids[0] = topVideoView.getUserId();
            removeVideoView(ids[0]);
        }
        if (bottomVideoView.isVisible()) {
            bottomVideoView.hide();
            ids[1] = bottomVideoView.getUserId();
            removeVideoView(ids[1]);
        }
        videoCount = 0;
        meetingFragment.updateVideoBtns(new VideoBtnCtrlEvent(4, -1, 2));
        LogUtil.i("tangphone", "---> stop all video : " + Arrays.toString(ids));
        return ids;
    }

    @Override
    public long[] stopVideoSync() {
        // Same as stopAllVideo but stops the views with false and skips removeVideoView.
        // replaceView is left unchanged and the fragment gets no count notification.
        long[] ids = new long[]{-1, -1};
        if (topVideoView.isVisible()) {
            topVideoView.hide();
            ids[0] = topVideoView.getUserId();
            topVideoView.stopView(false);
        }
        if (bottomVideoView.isVisible()) {
            bottomVideoView.hide();
            ids[1] = bottomVideoView.getUserId();
            bottomVideoView.stopView(false);
        }

        videoCount = 0;
        meetingFragment.updateVideoBtns(new VideoBtnCtrlEvent(4, -1, 2));
        LogUtil.i("tangphone", "---> stop all video : " + Arrays.toString(ids));
        return ids;
    }

    @Override
    public void shareMyVideo(boolean showRotateAlert) {
        LogUtil.i("tangphone", "--> viewManager shareMyVideo");
        long myId = meetingFragment.getMyself().getUserId();
        showVideoView(myId);
        // The rotate alert appears only when asked for, in orientation 1 or 2, and when the
        // presenter reports a box or PC participant.
        if (showRotateAlert && (currentOrientation == 1 || currentOrientation == 2) && userListPresenter.hasBoxOrPC()) {
            meetingFragment.showRotateAlert();
        }
    }

    @Override
    public void stopMyVideo() {
        LogUtil.i("tangphone", "--> viewManager stopMyVideo");

        long myId = meetingFragment.getMyself().getUserId();
        // If the own id is in neither slot, removeVideoView stops the own video share through the
        // SDK instead.
        removeVideoView(myId);
    }

    /**
     * Alternates between the two slots; a null replaceView becomes the top slot.
     */
    private void changeReplaceView() {
        if (replaceView == topVideoView) {
            replaceView = bottomVideoView;
        } else {
            replaceView = topVideoView;
        }
    }

    /**
     * @param userId
     * @see #showVideoView(long, boolean)
     */
    public void showSyncVideoView(long userId) {
        // Passes false, which the callee's javadoc marks as the sync flow; it is forwarded to
        // stopView when a slot is reused.
        showVideoView(userId, false);
    }

    @Override
    public void showVideoView(long userId) {
        showVideoView(userId, true);
    }

    /**
     * show video view
     * 1. increase {@link #videoCount}
     * 2. layout top/bottom view
     * 3. replace exist video view if needed
     *
     * @param userId userId of the video user
     * @param type   false:同步流程 true：非同步流程
     */
    public void showVideoView(long userId, boolean type) {
        LogUtil.i("tangphone", "view manager, show video : " + userId);

        // Both slot ids are compared whether the slot is visible or not, so an id still held by a
        // hidden slot is also ignored.
        if (userId == topVideoView.getUserId() || userId == bottomVideoView.getUserId()) {
            LogUtil.i("tangphone", "view manager, video is showing, return : " + userId);
            return;
        }

        boolean changeReplace = false;
        int oldCount = videoCount;

        //pc共享桌面的时候显示视频
        if (isDesktopShowing && !MainBusiness.getInstance().isMyDesktopSharing()) {
            topVideoView.setOrientation(currentOrientation);

            showVideoViewWithDesktopSharing(userId, type);
        } else if (sharingVideo()) {//视频分享
            topVideoView.setOrientation(currentOrientation);
            showVideoViewWithShare(userId, type);
        } else {
            CbTangUser tangUser = userListPresenter.getUserById(userId);
            topVideoView.setOrientation(currentOrientation);
            bottomVideoView.setOrientation(currentOrientation);

            // show top view
            if (videoCount == 0) {
                videoCount++;
                topVideoView.showView(3, userId);
                replaceView = topVideoView;
                topVideoView.startView();
                meetingFragment.changeScreenOrientation(4);
            }
            // show bottom view
            else if (videoCount == 1) {
                // The second video takes whichever slot is free at type 2, and the already-showing
                // slot becomes replaceView, so by default a third video overwrites the older one.
                videoCount++;
                VideoView minView;
                if (topVideoView.isVisible()) {
                    replaceView = topVideoView;
                    minView = bottomVideoView;
                } else {
                    replaceView = bottomVideoView;
                    minView = topVideoView;
                }
                minView.showView(2, userId);
                replaceView.showView(2);
                minView.startView();
            }
            // replace view
            else if (videoCount == 2) {
                // In sync mode the current replaceView is overwritten without any priority, and
                // replaceView is not moved.
                if (SyncService.get().isSyncOn()) {
                    replaceView.stopView(type);
                    replaceView.setUserId(userId);
                    replaceView.showView(replaceView.getShowingType());
                    replaceView.startView();

                } else {
                    long meId = MainBusiness.getInstance().getconfMyUserId();
                    // An incoming main speaker never overwrites the local user's video. Afterwards
                    // replaceView moves to the other slot so the speaker's slot is not the next
                    // target; for example top = self and bottom = B: the speaker replaces B and
                    // replaceView becomes top.
                    if (tangUser != null && tangUser.isRoleMainSpeaker()) {

                        // 主持人视频替换非自己的视频
                        if (meId == topVideoView.getUserId()) {
                            replaceView = bottomVideoView;
                        } else if (meId == bottomVideoView.getUserId()) {
                            replaceView = topVideoView;
                        }


                        replaceView.stopView(type);
                        replaceView.setUserId(userId);
                        // The slot keeps its current showing type, so the two-video layout does
                        // not change.
                        replaceView.showView(replaceView.getShowingType());
                        replaceView.startView();
                        if (replaceView == topVideoView) {
                            replaceView = bottomVideoView;
                        } else {
                            replaceView = topVideoView;
                        }
                    } else {
                        // 判断是否有主持人视频
                        boolean result = topVideoView.isRoleMainSpeaker() || bottomVideoView.isRoleMainSpeaker();

                        if (result) {
                            // 保留主持人视频，替换另一个
                            if (topVideoView.isRoleMainSpeaker()) {
                                replaceView = bottomVideoView;
                            } else if (bottomVideoView.isRoleMainSpeaker()) {
                                replaceView = topVideoView;
                            }
                        } else {
                            // 保留自己的视频，替换另一个
                            if (topVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
                                replaceView = bottomVideoView;
                            } else if (bottomVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
                                replaceView = topVideoView;

                            } else {
                                // 依次顺序更换
                                changeReplace = true;
                            }

                        }

                        replaceView.stopView(type);
                        replaceView.setUserId(userId);
                        replaceView.showView(replaceView.getShowingType());
                        replaceView.startView();
                        // A type 1 slot is raised above the overlay so it stays on top after its
                        // content changes.
                        if (replaceView.getShowingType() == 1) {
                            replaceView.bringToFrontOverlay();
                        }

                        if (changeReplace) {
                            changeReplaceView();
                        }
                    }

                }
            }
            // Reached only in the normal branch; the desktop and media paths do not notify the
            // fragment.
            meetingFragment.onVideoCountChanged(oldCount, videoCount);
        }
    }

    /**
     * Show video when desktop is show
     *
     * @param userId
     */
    private void showVideoViewWithDesktopSharing(long userId, boolean type) {
        // Alongside another user's desktop only one video is kept. The first goes into the top
        // slot at type 1 above the desktop at type 3; a later one replaces the top slot's user and
        // the count stays 1. At count 2 no slot changes.
        if (videoCount == 0) {
            videoCount++;
            desktopView.showDesktopView(3);
            topVideoView.showView(1, userId);
            topVideoView.startView();
            videoPool.bringToFront();
            replaceView = topVideoView;
        } else if (videoCount == 1) {
            desktopView.showDesktopView(3);
            topVideoView.stopView(type);
            topVideoView.setUserId(userId);
            topVideoView.showView(1);
            topVideoView.startView();
            videoPool.bringToFront();
        }
        // The shown id is removed from the recorded list so it is not restored twice.
        updateVideListWithDesktop(userId);
    }

    private void showVideoViewWithShare(long userId, boolean isSync) {
        //只有一个视频时显示
        if (videoCount == 0) {
            videoCount++;
            topVideoView.showView(2, userId);
            topVideoView.startView();
            replaceView = topVideoView;
            videoPlayer.updateLayout(12, currentOrientation);
        } else if (videoCount == 1) {//如果有新的视频进入，替换上一个视频
            topVideoView.stopView(isSync);
            topVideoView.setUserId(userId);
            topVideoView.showView(1);
            topVideoView.startView();
            videoPlayer.updateLayout(11, currentOrientation);
        }
    }

    /**
     * show video view when desktop sharing started,
     * just replace current view
     *
     * @param userId video user id
     */
    private void showVideoViewWithDesktopSharing(long userId) {
        // Same as the two-argument form with true.
        showVideoViewWithDesktopSharing(userId, true);
    }

    /**
     * delete one element of {@link #videoListWithDesktop}
     *
     * @param userId id of the one to delete
     */
    private void updateVideListWithDesktop(long userId) {
        // Only the first matching entry is cleared; an id that is not recorded leaves the array
        // unchanged.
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

    /**
     * 本地停止自己的视频
     */
    public void stopPreviewMyVideo() {
        // false marks the sync flow, which is forwarded to stopView.
        removeVideoView(MainBusiness.getInstance().getconfMyUserId(), false);
    }

    @Override
    public void removeVideoView(long userId) {
        removeVideoView(userId, true);
    }

    /**
     * remove video view, pay attention to following rules:
     * 1. decrease {@link #videoCount}
     * 2. update size and location of the rest
     *
     * @param userId 删除的视频 userid
     * @param type   true:非同步流程 false：同步流程
     */
    @Override
    public void removeVideoView(long userId, boolean type) {
        LogUtil.i("tangphone", "view manager, remove video : " + userId);
        int oldCount = videoCount;

        // Only ids held by a slot change the layout. An own id that is not held by either slot
        // stops the own video share in the SDK.
        if (topVideoView.getUserId() == userId || bottomVideoView.getUserId() == userId) {
            if (videoCount == 0) {
                return;
            }
            // With one video nothing happens unless replaceView holds the id. After removal the
            // remaining content is laid out again: desktop at type 3, player at layout 11, or
            // orientation 1 when nothing is shared.
            if (videoCount == 1) {
                if (replaceView.getUserId() == userId) {
                    videoCount--;
                    replaceView.showView(0);
                    replaceView.stopView(type);
                    if (isDesktopShowing) {
                        desktopView.showDesktopView(3);
                    } else if (sharingVideo()) {
                        videoPlayer.updateLayout(11, currentOrientation);
                    } else {
                        meetingFragment.changeScreenOrientation(1);
                    }
                }
            } else if (videoCount == 2) {
                // With two videos the surviving slot grows to type 3 and ends up as replaceView
                // either way. This keeps the one-video rule that replaceView is the occupied slot.
                videoCount--;
                if (replaceView.getUserId() == userId) {
                    replaceView.showView(0);
                    replaceView.stopView(type);
                    if (replaceView == topVideoView) {
                        bottomVideoView.showView(3);
                        replaceView = bottomVideoView;
                    } else {
                        topVideoView.showView(3);
                        replaceView = topVideoView;
                    }
                } else {
                    replaceView.showView(3);
                    if (replaceView == topVideoView) {
                        bottomVideoView.showView(0);
                        bottomVideoView.stopView(type);
                    } else {
                        topVideoView.showView(0);
                        topVideoView.stopView(type);
                    }
                }
            }
            // While a desktop is shown the fragment is not told about count changes.
            if (!isDesktopShowing) {
                meetingFragment.onVideoCountChanged(oldCount, videoCount);
            }
        } else {
            //Stop MyVideoShare
            if (userId == MainBusiness.getInstance().getconfMyUserId()) {
                MainBusiness.getInstance().stopVideoShare(userId);
            }
        }
    }

    @Override
    public int getVideoCount() {
        return videoCount;
    }

    /**
     * show video of the given player
     *
     * @param playerId player id
     */
    @Override
    public void showVideo(long playerId) {
        // An id held by neither slot is ignored.
        if (topVideoView.getUserId() == playerId) {
            topVideoView.showVideo();
        } else if (bottomVideoView.getUserId() == playerId) {
            bottomVideoView.showVideo();
        }
    }

    public float getWhRatio() {
        return whRatio;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }


    @Override
    public boolean isDesktopShowing() {
        return isDesktopShowing;
    }

    public void onBarVisibleChanged(boolean isShowing) {
        // The desktop view is notified only while a desktop is shown; both slots and the player
        // are always notified.
        if (isDesktopShowing) {
            desktopView.onBarVisisbleChanged(isShowing);
        }
        topVideoView.onBarVisisbleChanged(isShowing);
        bottomVideoView.onBarVisisbleChanged(isShowing);
        videoPlayer.onBarVisibilityChanged(isShowing);
    }

    public void onOrientationChanged(int requestedOrientation) {
        LogUtil.i("tangphone", "--> orientation changed:" + requestedOrientation);
        this.currentOrientation = requestedOrientation;

        // When a slot is full screen both slots are updated, with the full-screen one last.
        if (topVideoView.isFullScreen()) {
            bottomVideoView.onOrientationChanged(requestedOrientation, false);
            topVideoView.onOrientationChanged(requestedOrientation, false);
        } else if (bottomVideoView.isFullScreen()) {
            topVideoView.onOrientationChanged(requestedOrientation, false);
            bottomVideoView.onOrientationChanged(requestedOrientation, false);
        } else if (desktopView.isFullScreen()) {
            // when desktop is full screen, only update top video and desktop
            topVideoView.onOrientationChanged(requestedOrientation, false);
            desktopView.onOrientationChanged(requestedOrientation);
        } else {
            // change orientation for top video
            if (topVideoView.isVisible()) {
                topVideoView.onOrientationChanged(requestedOrientation, false);
            }
            // change orientation for bottom video
            if (bottomVideoView.isVisible()) {
                bottomVideoView.onOrientationChanged(requestedOrientation, false);
            }
            // Only in this branch is the z-order rebuilt; the full-screen branches leave it as it
            // is.
            updateZOrder();
        }

        if (isDesktopShowing) {
            desktopView.onOrientationChanged(requestedOrientation);
            // A type 1 desktop is raised to the front after it is laid out again.
            if (desktopView.getShowingType() == 1) {
                desktopView.bringToFront();
            }
        }

        if (sharingVideo()) {
            // The player keeps its current layout type and only takes the new orientation.
            videoPlayer.updateLayout(videoPlayer.getLayoutType(), currentOrientation);
        }
    }

    /**
     * bring video views of showing type 1 to front
     */
    private void updateZOrder() {
        // Bottom is raised last, so if both slots are type 1 the bottom one ends up on top.
        if (topVideoView.getShowingType() == 1) {
            topVideoView.bringToFront();
        }
        if (bottomVideoView.getShowingType() == 1) {
            bottomVideoView.bringToFront();
        }
    }


    public void toggleCamera() {
        // Flips 1 and 0, tells the SDK about the new camera, then restarts the preview. The
        // preview goes on the top slot if it holds the own id; otherwise the bottom slot's surface
        // is used.
        if (currentCamera == 1) {
            currentCamera = 0;
        } else {
            currentCamera = 1;
        }
        LogUtil.i("tangphone", "--> toggle camera" + currentCamera);
        long myId = MainBusiness.getInstance().getconfMyUserId();
        MainBusiness.getInstance().changeShareCamera(myId, currentCamera);
        MainBusiness.getInstance().stopVideoPreview();
        if (topVideoView.getUserId() == myId) {
            MainBusiness.getInstance().startVideoPreview(currentCamera, topVideoView.getSurfaceView(), 2);
            topVideoView.onOrientationChanged(currentOrientation, true);
        } else {
            MainBusiness.getInstance().startVideoPreview(currentCamera, bottomVideoView.getSurfaceView(), 2);
            bottomVideoView.onOrientationChanged(currentOrientation, true);
        }
    }

    public void onViewStatusChanged(long userId, boolean autoHide) {
        meetingFragment.onViewStatusChanged(userId, autoHide);
    }

    public Context getContext() {
        return context;
    }

    public CbTangUser getUserById(long umsUserId) {
        return userListPresenter.getUserById(umsUserId);
    }

    @Override
    public boolean onTopViewClicked() {
        // Returning true consumes the touch after toggling the fragment's bars.
        meetingFragment.toggleBar();
        return true;
    }

    @Override
    public void onTopViewDoubleClicked() {
        LogUtil.i("tangphone", "top video max button clicked");
        // In sync mode only the main speaker may change the layout.
        if (SyncService.get().isSyncOn() && !userListPresenter.getMySelf().isRoleMainSpeaker()) {
            LogUtil.i("tangphone", "sync on, button clicked disabled");
            return;
        }

        // Desktop is sharing
        if (isDesktopShowing) {
            // With a desktop shown, the top video toggles between type 3 (desktop at type 1 and
            // raised) and type 2 (desktop at type 2).
            if (!topVideoView.isShowingMax() && topVideoView.getShowingType() != 1) {
                topVideoView.showView(3);
                desktopView.showDesktopView(1);
                desktopView.bringToFront();
            } else {
                topVideoView.showView(2);
                desktopView.showDesktopView(2);
            }
        } else if (sharingVideo()) {//分享视频
            // With media shared, the top video toggles between type 2 with player layout 12 and
            // type 3 with player layout 10, the player then raised inside mediaContainer.
            if (topVideoView.isShowingMax() || topVideoView.isShowingMin()) {
                videoPlayer.updateLayout(12, currentOrientation);
                topVideoView.showView(2);
            } else {
                topVideoView.showView(3);
                videoPlayer.updateLayout(10, currentOrientation);
                videoPlayer.gotoFront(mediaContainer);
            }
        } else if (videoCount == 2) {
            // With two videos, a top slot that is at max or type 1 returns both slots to type 2.
            // Otherwise top goes to type 3 and bottom to type 1 in the overlay.
            if (topVideoView.isShowingMax()) {
                topVideoView.showView(2);
                if (bottomVideoView.isVisible()) {
                    bottomVideoView.showView(2);
                }
            } else if (topVideoView.getShowingType() == 1) {
                if (bottomVideoView.isVisible()) {
                    bottomVideoView.showView(2);
                }
                topVideoView.showView(2);
            } else {
                topVideoView.showView(3);
                if (bottomVideoView.isVisible()) {
                    bottomVideoView.showView(1);
                    bottomVideoView.bringToFrontOverlay();
                }
            }
        }
        // Sends nothing unless sync is on and the local user is main speaker.
        sendSyncMessage();
    }

    @Override
    public boolean onBottomViewClicked() {
        meetingFragment.toggleBar();
        return true;
    }

    @Override
    public void onBottomViewDoubleClicked() {
        LogUtil.i("tangphone", "bottom video max button clicked");
        if (SyncService.get().isSyncOn() && !userListPresenter.getMySelf().isRoleMainSpeaker()) {
            LogUtil.i("tangphone", "sync on, button clicked disabled");
            return;
        }

        // Mirrors the top-slot rules but only for two videos; a sync message goes out only in that
        // case.
        if (videoCount == 2) {
            if (bottomVideoView.isShowingMax()) {
                bottomVideoView.showView(2);
                if (topVideoView.isVisible()) {
                    topVideoView.showView(2);
                }
            } else if (bottomVideoView.getShowingType() == 1) {
                if (topVideoView.isVisible()) {
                    topVideoView.showView(2);
                }
                bottomVideoView.showView(2);
            } else {
                bottomVideoView.showView(3);
                if (topVideoView.isVisible()) {
                    topVideoView.showView(1);
                    topVideoView.bringToFrontOverlay();
                }
            }
            sendSyncMessage();
        }
    }

    public void onDesktopViewDoubleClicked() {
        // Disabled during sync. It toggles between desktop at type 2 with top at type 2, and
        // desktop at type 3 with top at type 1 and the pool raised. No sync message is sent.
        if (!SyncService.get().isSyncOn()) {
            if (desktopView.getShowingType() == 1) {
                desktopView.showDesktopView(2);
                topVideoView.showView(2);
            } else {
                desktopView.showDesktopView(3);
                topVideoView.showView(1);
                videoPool.bringToFront();
            }
        }
    }

    @Override
    public void sendSyncMessage() {
        CbTangUser mMySelf = MainBusiness.getInstance().getconfMyUser();
        // Only the main speaker publishes layout while sync is on.
        if (SyncService.get().isSyncOn() && null != mMySelf && mMySelf.isRoleMainSpeaker()) {
            List<Long> syncIds = new ArrayList<Long>();
            int syncLayout;
            long syncId;
            //双视频情况  判断showing type 为3的视频
            if (videoCount == 2 && (topVideoView.getShowingType() == 3 || bottomVideoView.getShowingType() == 3)) {
                syncLayout = 2;
                if (topVideoView.getShowingType() == 3) {
                    syncId = topVideoView.getUserId();
                } else {
                    syncId = bottomVideoView.getUserId();
                }
                syncIds.add(topVideoView.getUserId());
                syncIds.add(bottomVideoView.getUserId());
            } else {
                // Layout 1 picks the focus in this order: a video from the speaker's own account,
                // then top, then bottom, else -1. Only positive ids are listed.
                syncLayout = 1;
                long topId = topVideoView.getUserId();
                long bottomId = bottomVideoView.getUserId();
                //优先同账号用户的视频
                if (topId > 0 && userListPresenter.isSameAccountUser(mMySelf.getUserId(), topId)) {
                    syncId = topId;
                } else if (bottomId > 0 && userListPresenter.isSameAccountUser(mMySelf.getUserId(), bottomId)) {
                    syncId = bottomId;
                } else if (topId > 0) {
                    syncId = topId;
                } else if (bottomId > 0) {
                    syncId = bottomId;
                } else {
                    syncId = -1;
                }

                if (topId > 0) {
                    syncIds.add(topId);
                }
                if (bottomId > 0) {
                    syncIds.add(bottomId);
                }
            }
            //是否分享桌面
            if (MainBusiness.getInstance().isMyDesktopSharing()) {
                syncLayout = 2;
                syncId = MainBusiness.getInstance().getconfMyUserId();
            }

            SyncService.get().sendSyncMessage(MainBusiness.getInstance().isMyDesktopSharing(), syncIds, syncLayout, syncId);
        }
    }

    @Override
    public long[] getShowingVideoIds() {
        // Index 0 is top and 1 bottom; a hidden slot gives -1.
        long[] ids = new long[]{-1, -1};
        if (topVideoView.isVisible()) {
            ids[0] = topVideoView.getUserId();
        }
        if (bottomVideoView.isVisible()) {
            ids[1] = bottomVideoView.getUserId();
        }
        return ids;
    }

    private int getCurrentLayout() {
        // Returns 1 only when both slots report the normal size; showSyncVideos compares this with
        // the sync layout.
        if (topVideoView.isShowingNormal() && bottomVideoView.isShowingNormal()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 同步流程：停止本地的所有的视频，
     * 1.如果是自己的视频，只停止预览
     * 2.其他视频移除
     */
    private void stopAllVideoSync() {
        // Ids are collected before any removal because removing the top video can change the
        // bottom slot's state. The own video only has its preview stopped; others are removed
        // through the non-sync path.
        List<Long> ids = new ArrayList<>();
        if (topVideoView.isVisible()) {
            long userId = topVideoView.getUserId();
            if (userId > 0) {
                ids.add(userId);
            }
        }
        if (bottomVideoView.isVisible()) {
            long userId = bottomVideoView.getUserId();
            if (userId > 0) {
                ids.add(userId);
            }
        }

        for (Long id : ids) {
            long userId = id;
            if (userId == MainBusiness.getInstance().getconfMyUserId()) {
                stopPreviewMyVideo();
            } else {
                removeVideoView(userId);
            }
        }
    }

    @Override
    public void showSyncVideos(List<Long> userIds) {
        long[] videoIds = getShowingVideoIds();
        StringBuffer buffer = new StringBuffer();
        buffer.append("--> showing:").append(videoIds[0]).append(", ").append(videoIds[1])
                .append("; sync videos:").append(userIds.toString());
        LogUtil.i(TAG, buffer.toString());

        // An empty sync list clears every local video.
        if (userIds.size() == 0) {
            stopAllVideoSync();
        } else {
            SyncMediaData currentSyncMedia = SyncService.get().getCurrentSyncMedia();
            // When sync layout 2 focuses a video that is missing from the list, its id is written
            // into the caller's list: last place for two ids, the only place for one. For example
            // [3, 4] with focus 9 becomes [3, 9].
            if (SyncService.get().getCurrentLayout() == 2
                    && currentSyncMedia != null && currentSyncMedia.isVideo()
                    && !userIds.contains(currentSyncMedia.getUserid())) {
                if (userIds.size() == 2) {
                    userIds.set(1, currentSyncMedia.getUserid());
                } else if (userIds.size() == 1) {
                    userIds.set(0, currentSyncMedia.getUserid());
                }
            }
            if (userIds.size() == 1) {

                long umsUserId = userIds.get(0);
                boolean idInTop = userIds.contains(videoIds[0]);
                boolean idInBottom = userIds.contains(videoIds[1]);

                // With one sync id: if neither slot holds it, all videos are stopped and it is
                // shown; if one slot holds it, the other slot's id is removed through the sync
                // path.
                if (!idInTop && !idInBottom) {
                    // close video and open sync video
                    stopAllVideoSync();
                    showSyncVideoView(umsUserId);
                } else if (topVideoView.isVisible() && topVideoView.getUserId() == umsUserId) {
                    removeVideoView(bottomVideoView.getUserId(), false);
                } else if (bottomVideoView.isVisible() && bottomVideoView.getUserId() == umsUserId) {
                    removeVideoView(topVideoView.getUserId(), false);
                }
            } else {
                // With two videos, count drops by one for each shown id that stays, and stopIndex
                // points at the slot that does not. For example showing [3, 5] and list [5, 7]: 5
                // stays, stopIndex = 0, top becomes replaceView, 5 is skipped as already shown and
                // 7 overwrites 3. If no shown id stays, all are stopped.
                int stopIndex = -1, count = videoCount;//原来视频数量
                if (videoCount == 2) {
                    if (videoIds[0] > 0 && userIds.contains(videoIds[0])) {
                        count--;
                        stopIndex = 1;
                    }
                    if (videoIds[1] > 0 && userIds.contains(videoIds[1])) {
                        count--;
                        stopIndex = 0;
                    }
                    if (count == 1) {
                        if (topVideoView.getUserId() == videoIds[stopIndex]) {
                            replaceView = topVideoView;
                        }
                        if (bottomVideoView.getUserId() == videoIds[stopIndex]) {
                            replaceView = bottomVideoView;
                        }
                    } else if (count == 2) {
                        //显示的视频都不在同步列表中
                        stopAllVideoSync();
                    }
                }
                for (Long id : userIds) {
                    showSyncVideoView(id);
                }
            }

            int localLayout = getCurrentLayout();
            int syncLayout = SyncService.get().getCurrentLayout();
            // The local layout is brought in line with the sync layout. Layout 1 restores default
            // sizes for the current mode, unless the local user is sharing the desktop.
            if (syncLayout == 1 && localLayout != syncLayout) {
                if (!MainBusiness.getInstance().isMyDesktopSharing()) {
                    if (isDesktopShowing) {
                        topVideoView.showView(2);
                        desktopView.showDesktopView(2);
                    } else if (sharingVideo()) {
                        topVideoView.showView(2);
                        videoPlayer.updateLayout(12, currentOrientation);
                    } else if (videoCount == 1) {
                        topVideoView.showView(3);
                    } else if (videoCount == 2) {
                        topVideoView.showView(2);
                        bottomVideoView.showView(2);
                    }
                }
            } else if (syncLayout == 2) { //同步过来的数据，看谁是大图
                if (currentSyncMedia.isDesktop() && isDesktopShowing) {
                    if (videoCount > 0) {
                        desktopView.showDesktopView(3);
                        topVideoView.showView(1);
                        videoPool.bringToFront();
                    }
                } else if (currentSyncMedia.isMedia() && sharingVideo()) {
                    if (videoCount > 0) {
                        videoPlayer.updateLayout(11, currentOrientation);
                        topVideoView.showView(1);
                        videoPool.bringToFront();
                    }
                } else if (currentSyncMedia.isVideo()) {
                    if (isDesktopShowing) {
                        topVideoView.showView(3);
                        desktopView.showDesktopView(1);
                        desktopView.bringToFront();
                    } else if (sharingVideo()) {
                        topVideoView.showView(3);
                        videoPlayer.updateLayout(10, currentOrientation);
                        videoPlayer.gotoFront(mediaContainer);
                    } else {
                        // The focused slot goes to type 3 and the other to type 1 in the overlay,
                        // unless the focused slot already reports max.
                        if (currentSyncMedia.getUserid() == topVideoView.getUserId()) {
                            if (!topVideoView.isShowingMax()) {
                                topVideoView.showView(3);
                                bottomVideoView.showView(1);
                                bottomVideoView.bringToFrontOverlay();
                            }
                        } else if (currentSyncMedia.getUserid() == bottomVideoView.getUserId()) {
                            if (!bottomVideoView.isShowingMax()) {
                                topVideoView.showView(1);
                                bottomVideoView.showView(3);
                                topVideoView.bringToFrontOverlay();
                            }
                        }
                    }
                } else {
                    if (videoCount == 2) {
                        topVideoView.showView(2);
                        bottomVideoView.showView(2);
                    }
                }
            }
        }
    }

    @Override
    public void onMonitorStart() {
        // Outside sync, every shown video that is neither a main speaker's nor the local user's is
        // removed; an unknown user is skipped.
        if (!SyncService.get().isSyncOn()) {
            long[] showingVideoIds = getShowingVideoIds();
            for (long id : showingVideoIds) {
                CbTangUser user = getUserById(id);
                if (user != null) {
                    if (!user.isRoleMainSpeaker() && id != MainBusiness.getInstance().getconfMyUserId()) {
                        removeVideoView(id);
                    }
                }
            }
        }
    }

    @Override
    public int getCurrentCamera() {
        return currentCamera;
    }

    @Override
    public void setCurrentCamera(int currentCamera) {
        this.currentCamera = currentCamera;
    }


    //***************分享设置URL**************

    @Override
    public void setUrl(String url) {

        // An empty URL ends media sharing: volume back on, player released and hidden, orientation
        // 1 only when there is no desktop and no video (else 4), and a lone visible top video
        // grows to type 3.
        if (TextUtils.isEmpty(url)) {
            openVolume();
            videoPlayer.release();
            videoPlayer.setVisibility(View.GONE);

            //屏幕切换
            if (!isDesktopShowing && videoCount <= 0) {
                meetingFragment.changeScreenOrientation(1);

            } else {
                meetingFragment.changeScreenOrientation(4);
            }
            if (videoCount == 1 && topVideoView.isVisible()) {
                topVideoView.showView(3);
            }

        } else {
            // The player is made visible before setLayoutByVideoCount, because the removals it
            // triggers call sharingVideo(), which reads this visibility.
            videoPlayer.setVisibility(View.VISIBLE);
            meetingFragment.onMediaShowingChanged(true, videoCount);
            meetingFragment.changeScreenOrientation(4);

            //解析json串取得 mediaModel
            List<ShareVideoModel> shareVideoModelList = ShareVideoModel.getShareModelList(url);

            // Only the first parsed model is played; its name becomes the controller title.
            ShareVideoModel shareVideoModel = shareVideoModelList.get(0);
            videoPlayer.setUp(shareVideoModel.getUrl(), shareVideoModel.getSourceType());
            //设置标题
            controller.setTitle(shareVideoModel.getName());

            videoPlayer.setController(controller);

            if (isDesktopShowing()) {
                // Only the desktop view is stopped; isDesktopShowing stays as it was.
                desktopView.stopView();
            }
            //根据视频的数量 初始化视频区域的布局大小
            setLayoutByVideoCount();
        }


    }

    @Override
    public void initMediaPlayer() {
        LogUtil.i("XULEIAAss", "initMediaPlayer-->" + videoPlayer.isIdle());

        // Pauses the player on entry without changing its visibility.
        videoPlayer.initPause();
    }

    @Override
    public void playVideo(String type, int typeInt) {

        // A player without a URL ignores the command. typeInt is passed on as the mode, where 21
        // selects the restart branch for command 1.
        if (!videoPlayer.emptyUrl()) {
            updateVideoPlayer(type, typeInt);
        }


    }

    @Override
    public void pauseVideo() {
        LogUtil.i("XULEI", "pauseVideo()");
        // Pauses only when media is shown and playing.
        if (sharingVideo()) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
        }
    }

    //重连之后
    @Override
    public void afterMeetingPlay(String type) {
        LogUtil.i("XULEI", "afterMeetingPlay()");
        if (!videoPlayer.emptyUrl()) {
            if (TextUtils.isEmpty(type)) {
                return;
            }
            // Command format is fields separated by '|': field 1 is the operation and field 2 a
            // time in seconds. The fraction is cut before parsing, so "x|3|12.7" gives 12000 ms,
            // not 12700.
            String[] splits = type.split("\\|");

            //将时间double变成int
            if (splits[2].contains(".")) {

                splits[2] = splits[2].split("\\.")[0];
            }
            double v = Double.valueOf(splits[2]) * 1000;
            int time = (int) v;


            int type2 = Integer.parseInt(splits[1]);
            // Operation 1 starts at the time. Operation 3 starts an idle player, then seeks and
            // pauses unless already paused. Other operations are ignored here.
            switch (type2) {
                case 1:
                    videoPlayer.start(time);
                    break;
                case 3:
                    if (videoPlayer.isIdle()) {
                        videoPlayer.start(time);
                    }
                    if (!videoPlayer.isPaused()) {
                        LogUtil.i("AAAAAA", "seekToStart() afterMeetingPlay");
                        videoPlayer.seekTo(time, false);
                        videoPlayer.pause();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean sharingVideo() {
        // The player's visibility is the only media-sharing flag, so anything that hides the
        // player makes every routing decision act as if nothing is shared.
        return videoPlayer.getVisibility() == View.VISIBLE;
    }

    //重连
    @Override
    public void reconnected(String type) {
        LogUtil.i("XULEI", "reconnected:" + type);

        if (!videoPlayer.emptyUrl()) {
            // Mode 21 makes command 1 start or restart at the given time instead of running the
            // drift check.
            updateVideoPlayer(type, 21);
        }

    }

    //网络断开
    @Override
    public void networkDisconnect() {
        LogUtil.i("XULEI", "networkDisconnect()");
        //需要将视频停止
        videoPlayer.setVisibility(View.GONE);
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    //网络重连
    @Override
    public void reconnectedMediaPlayer() {
        LogUtil.i("XULEI", "reconnectedMediaPlayer");
        // Showing the player again also resizes the slots; with two videos this cuts them down to
        // one.
        videoPlayer.setVisibility(View.VISIBLE);

        //根据视频的数量 初始化视频区域的布局大小
        setLayoutByVideoCount();
    }

    @Override
    public void closeVolume() {
        LogUtil.i("LEOOOO", "closeVolume()");
        videoPlayer.closeVolume();
    }

    @Override
    public void openVolume() {
        LogUtil.i("LEOOOO", "openVolume()");
        videoPlayer.openVolume();
    }

    private void hideVideoPlayer() {
        videoPlayer.setVisibility(View.GONE);
    }


    private void updateVideoPlayer(String adjust, int type) {
        // Same command format as afterMeetingPlay: field 1 is the operation and field 2 the
        // seconds, cut to a whole number and turned into milliseconds.
        if (videoPlayer.emptyUrl()) {
            return;
        }

        if (TextUtils.isEmpty(adjust)) {
            return;
        }
        //分割指令
        String[] strings = adjust.split("\\|");
        //将时间double变成int
        if (strings[2].contains(".")) {

            strings[2] = strings[2].split("\\.")[0];
        }
        double v = Double.valueOf(strings[2]) * 1000;
        int time = (int) v;

        int type2 = Integer.parseInt(strings[1]);

        LogUtil.i("XULEI", "type:" + type2 + "<-->time:" + time);
        //进行播放时间的判断
        switch (type2) {
            case 0:
                // Operation 0 ends the share: release, hide, orientation 1 even when videos
                // remain, top slot to type 3 if any video, and the fragment is told.
                videoPlayer.release();

                videoPlayer.setVisibility(View.GONE);

                meetingFragment.changeScreenOrientation(1);

                if (videoCount != 0) {
                    topVideoView.showView(3);
                }

                meetingFragment.onMediaShowingChanged(false, videoCount);
                break;
            case 1:
                //播放视频
                if (type == 21) {
                    if (videoPlayer.isIdle()) {
                        videoPlayer.start();
                    } else {
                        videoPlayer.restart(time);
                    }
                } else {
                    long l = videoPlayer.getCurrentPosition();
                    LogUtil.i("LEIXU", "current：" + l + "--time：" + time);
                    int i = videoPlayer.getBuffedTime();//缓冲的秒数
                    // Buffered seconds are clamped to 4..8. For example buffered 2 becomes 4, so
                    // position 10000 and time 15000 differ by 5000 ms, which is over 4000, and the
                    // player restarts at 15000.
                    i = (i > 4) ? i : 4;

                    i = (i < 8) ? i : 8;

                    //进度差超出缓冲范围时重新播放
                    if ((time - l) > i * 1000 || (l - time) > i * 1000) {
                        LogUtil.i("LEIXU", "adjust time :" + Math.abs(l - time));
                        videoPlayer.restart(time);
                    }
                }
                break;
            case 2:

                // Operation 2 plays from the beginning.
                videoPlayer.seekTo(0, false);
                videoPlayer.restart();
                break;
            case 3:
                // Operation 3 pauses at the given time, first starting an idle player so that the
                // seek has a source.
                if (videoPlayer.isIdle()) {
                    videoPlayer.start(time);
                }
                LogUtil.i("AAAAAA", "seekToStart() PAUSE");
                videoPlayer.seekTo(time, false);

                //如果现在是播放状态，需要暂停视频
                if (!videoPlayer.isPaused()) {
                    videoPlayer.pause();
                }
                break;
            case 4:
                LogUtil.i("AAAAAA", "seekToStart() SEEK");
                // Operation 4 seeks with true, unlike the false used by the pausing seek.
                videoPlayer.seekTo(time, true);
                break;
            default:
                LogUtil.i("XULEI", "Error!! unknown instructions " + type2);
                break;
        }

    }

    /**
     * 依据视频数量，初始化视频区域的布局大小
     */
    private void setLayoutByVideoCount() {
        // Two videos are cut to one beside the player. After stopping both, the first id whose
        // user is a main speaker or whose ums id equals the own id goes back into the top slot at
        // type 1; otherwise ids[0] does. videoCount and replaceView are set directly, so the
        // fragment gets no count notification for the restored video.
        if (videoCount == 2) {
            long[] ids = stopAllVideo();
            if (ids.length == 2) {
                boolean hasMaster = false;
                for (long id : ids) {
                    CbTangUser user = userListPresenter.getUserById(id);
                    if (user != null && (user.isRoleMainSpeaker() || user.getUmsUserId() == MainBusiness.getInstance().getconfMyUserId())) {
                        topVideoView.setUserId(id);
                        topVideoView.showView(1);
                        topVideoView.startView();
                        videoCount = 1;
                        replaceView = topVideoView;
                        hasMaster = true;
                        break;
                    }
                }
                if (!hasMaster) {
                    topVideoView.setUserId(ids[0]);
                    topVideoView.showView(1);
                    topVideoView.startView();
                    videoCount = 1;
                    replaceView = topVideoView;
                }
            }
            videoPlayer.updateLayout(11, currentOrientation);
        } else if (videoCount == 1) {
            LogUtil.i("XULEIAAA", "videoCount");

            // One video sits at type 2 beside player layout 12; with none the player takes layout
            // 11.
            videoPlayer.updateLayout(12, currentOrientation);
            topVideoView.showView(2);
        } else {
            videoPlayer.updateLayout(11, currentOrientation);
        }
    }


}
