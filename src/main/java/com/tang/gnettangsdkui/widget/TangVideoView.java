/*
 * Hosts one participant's video in a RelativeLayout: a WebRTC renderer surface, plus a cover and
 * loading spinner for the large view, plus an optional annotation overlay tied to a whiteboard
 * session keyed by this view's confUserId. Once init registers it with WhiteboardManager, session
 * callbacks attach the overlay. onCreated handles sessions opened by others, onStarted handles
 * sessions this device opened, and onStopped or onRemoved tear it down. Every touch is intercepted
 * and routed either into the overlay for drawing or into a tap detector that raises click
 * callbacks. composeSnapShot merges a captured video frame with the overlay's drawing cache and
 * writes the result as PNG on a background task.
 */
package com.tang.gnettangsdkui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.WhiteboardBaseView;
import com.tang.gnettangsdkui.R;
import com.tang.gnettangsdkui.TangSDKCompat;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.activitys.FloatCallView;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.tangsdkwapper.WhiteboardManager;
import com.tang.gnettangsdkui.utils.LogUtil;
import com.tang.gnettangsdkui.utils.PromptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.webrtc.videoengine.ViERenderer;

/**
 * Gets WhiteboardManager callbacks for every session once init has added it as a listener, so each
 * callback first filters by session id, session type or magic number before touching this view's
 * state.
 */
public class TangVideoView extends RelativeLayout implements WhiteboardManager.WhiteboardSessionListener {
    public static final String TAG = "TangVideoView";
    /**
     * Session type passed to create when this view opens a whiteboard, and required by onCreated;
     * sessions of any other type are ignored.
     */
    static final int mWhiteboardType = 259;

    protected Context mContext;

    //设置监听
    public interface VideoAnnotationStateListener {
        void annotationCreated(String bindUserID, long confUserId);

        void annotationClosed(String bindUserID, long confUserId);

        void annotationUpdateOwner(String annotationOwner, String bindUserId);

        void annotationSwitchVideo(long confUserId);

        void annotationEnterWriteMode(TangVideoView view, String bindUserID, long confUserId, View annotationView);

        void annotationEnterReadMode(TangVideoView view, String bindUserID, long confUserId, View annotationView);

        void annotationSnapshot(final Bitmap composeImage, boolean isSuccess);
    }

    /**
     * Chooses between the thumbnail layout (90dp wide, no cover or spinner) and the full-width
     * layout; switchToBig and switchToSmall flip it, and the posted click runnables re-read it
     * when they run.
     */
    protected boolean isSmall;
    protected SurfaceView mSurfaceView;

    protected String bindUserID;

    protected ImageView mProgressBar;
    protected ImageView mCoverView;
    private SaveFileTask mSaveFileTask;
    protected Animation rotateAnimation;

    protected AnnotationImageView mAnnotationView;
    protected WhiteboardManager.WhiteboardSession mWhiteboardSession;
    /**
     * -1 means no session is bound; every session callback compares its id against this value, so
     * it must be reset whenever the session is dropped or creation fails.
     */
    protected int mWhiteboardSessionId = -1;
    /**
     * Besides naming the participant, this value is handed to create as the session's magic number
     * and is what getSessionByMagicNumber and onCreated match on to find this view's annotation.
     */
    protected long confUserId = 0L;
    /**
     * Width divided by height, so every height is derived as width / ratio; for example a 90dp
     * thumbnail becomes 90 / 0.5625 = 160dp tall, and a 1080px wide screen gives a 1920px tall
     * overlay.
     */
    private static float ratio = 9.0f / 16.0f;//宽高比

    protected TextView mAnnotationSwitch = null;
    protected TextView mAnnotationOwner = null;
    protected FloatCallView floatView = null;
    /**
     * Last annotation user count read from the session; getVideoAnnotationUserNum keeps returning
     * it after the session is gone.
     */
    protected long mAnnotationUserNum = 0;
    protected VideoAnnotationStateListener mAnnotationStateListener = null;

    public interface VideoViewClickListener {
        void onVideoViewClick(View videoView, boolean isSmallView);
    }

    protected VideoViewClickListener mVideoViewClickListener = null;

    public void setVideoViewClickListener(VideoViewClickListener videoViewClickListener) {
        mVideoViewClickListener = videoViewClickListener;
    }

    /**
     * One detector instance is fed both by this view's onTouchEvent and by
     * AnnotationImageView.dispatchTouchEvent, so its flags accumulate across both paths until
     * reset is called.
     */
    TwoFingerTapDetector mTwoFingerTapDetector = new TwoFingerTapDetector();

    /**
     * Set when a DOWN lands on the annotation switch, so that an UP inside the switch only clicks
     * it if the press also started there.
     */
    private boolean mAnnotationSwitchPressed = false;

    /**
     * Fields are assigned before init runs because init reads mContext and isSmall to decide which
     * child views to build.
     */
    public TangVideoView(Context context, String bindUserID, long confUserId, VideoAnnotationStateListener VideoAnnotationStateListener, boolean isSmall, TextView owner) {
        super(context);

        mContext = context;
        this.bindUserID = bindUserID;
        this.isSmall = isSmall;
        LogUtil.info("WhiteboardBaseView",String.format("TangVideoView line 166 small = %s", isSmall));
        this.confUserId = confUserId;
        this.mAnnotationOwner = owner;
        this.mAnnotationStateListener = VideoAnnotationStateListener;
        LogUtil.info(TAG, String.format("create TangVideoView - %s, confUserId - %d", bindUserID, this.confUserId));

        init();
    }

    /**
     * Computes the same target size as changeViewZoom, reads the whiteboard page size, and zooms
     * the session by the smaller of the two percentage ratios so the whole page fits inside the
     * view.
     */
    private void zoomAnnotationToFitView(WhiteboardManager.WhiteboardSession whiteboardSessionToZoom, boolean isSmall) {
        DisplayMetrics mDisplayMetrics = null;
        mDisplayMetrics = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);

        int viewWidth = 0;
        int viewHeight = 0;
        if (isSmall) {
            viewWidth = (int) PromptUtil.convertDipToPx(mContext, (float) 90.0);
            viewHeight = (int) PromptUtil.convertDipToPx(mContext, (float) 90.0 / ratio);
        } else {
            viewWidth = mDisplayMetrics.widthPixels;
            viewHeight = (int) (mDisplayMetrics.widthPixels / ratio);
        }

        CGNetTangVariant varWidth = new CGNetTangVariant();
        CGNetTangVariant varHeight = new CGNetTangVariant();

        whiteboardSessionToZoom.getPageSize(varWidth, varHeight);
        long pdfWidth = varWidth.getUintVal();
        long pdfHeight = varHeight.getUintVal();

        // A zero page size would make the division below fail, so zooming is skipped until the
        // session reports a real page size.
        if (pdfWidth > 0 && pdfHeight > 0) {
            // Percent of page size the view can show; for a 1080x1920 view and an 800x1200 page,
            // xRatio = 108000 / 800 = 135 and yRatio = 192000 / 1200 = 160.
            int xRatio = (int) (100 * viewWidth / pdfWidth);
            int yRatio = (int) (100 * viewHeight / pdfHeight);
            LogUtil.info(TAG, String.format("set session zoom viewWidth = %d viewHeight = %d wbWidth = %d wbHeight = %d", viewWidth, viewHeight, pdfWidth, pdfHeight));

            if (xRatio > 0 && yRatio > 0) {
                // Taking the smaller ratio (135 in the example above) keeps both width and height
                // of the page inside the view.
                int zoomRate = xRatio < yRatio ? xRatio : yRatio;
                whiteboardSessionToZoom.zoom(zoomRate);
            }
        }
    }

    @Override
    public void onCreated(WhiteboardManager.WhiteboardSession session) {
        // Handles sessions that another participant created; sessions this device created are
        // flagged with getCreateAnnotation and are finished in onStarted instead.
        LogUtil.info(TAG, String.format("onCreated, sessionId-%d, type-%d, magicNumber-%d", session.getSessionID(), session.getType(), session.getAssociateMagicNumber()));
        if (session.getCreateAnnotation()) {
            return;
        }

        int sessionId = session.getSessionID();
        if (sessionId == -1) {
            return;
        }

        if (session.getType() != mWhiteboardType) {
            return;
        }

        // Only the view whose confUserId equals the session's magic number attaches the overlay,
        // so with several videos on screen exactly the annotated participant's view reacts.
        if (session.getAssociateMagicNumber() != this.confUserId) {
            return;
        }

        // Sessions not yet created are ignored here; switchToBig, initAnnotation and
        // onLoadComplete look the session up again later and replay the attachment.
        if (session.isCreated()) {
            // other create success
            mWhiteboardSessionId = sessionId;
            mWhiteboardSession = session;

            createAnnotationImageView();

            LogUtil.info(TAG, "other create annotation, setToolType(WB_TOOL_TYPE_TAIL) && showView");
            LogUtil.info("WhiteboardBaseView","other create annotation, setToolType(WB_TOOL_TYPE_TAIL) && showView");
            // The overlay has to exist before showView, which is why createAnnotationImageView
            // runs first; tool type and tail colour are applied after the view is bound.
            session.showView(mAnnotationView);
            LogUtil.info("WhiteboardBaseView","after");
            // tail tool
            session.setToolType(10L);
            mAnnotationView.setTailColor(session.getColor());

            if (mAnnotationSwitch != null) {
                // A session opened by someone else leaves the local switch offering to open
                // annotation, unlike onStarted, which sets the close label.
                mAnnotationSwitch.setText(mContext.getString(R.string.tangsdk_open_annotation));
            }

            // notify
            if (mAnnotationStateListener != null && mWhiteboardSession.getEnable()) {
                mAnnotationStateListener.annotationCreated(bindUserID, confUserId);
                mAnnotationStateListener.annotationEnterWriteMode(this, bindUserID, confUserId, mAnnotationView);
            }
        }
    }

    @Override
    public void onStarted(int sessionId, WhiteboardManager.WhiteboardSession session) {
        if (session.getCreateAnnotation()) {
            if (sessionId == mWhiteboardSessionId) {
                // we create success
                LogUtil.info(TAG, "onStarted,we created. setToolType(WB_TOOL_TYPE_TAIL) && showView");
                LogUtil.info("WhiteboardBaseView","onStarted,we created. setToolType(WB_TOOL_TYPE_TAIL) && showView");
                createAnnotationImageView();
                session.showView(mAnnotationView);
                mAnnotationView.setTailColor(session.getColor());
                // tail tool
                session.setToolType(10L);

                if (mAnnotationSwitch != null) {
                    // The creator's switch is labelled to close annotation because its session
                    // starts enabled.
                    mAnnotationSwitch.setText(mContext.getString(R.string.tangsdk_close_annotation));
                }

                // notify
                if (mAnnotationStateListener != null && mWhiteboardSession.getEnable()) {
                    mAnnotationStateListener.annotationCreated(bindUserID, confUserId);
                    mAnnotationStateListener.annotationEnterWriteMode(this, bindUserID, confUserId, mAnnotationView);
                }
            }
        }
    }

    @Override
    public void onStopped(int sessionId, WhiteboardManager.WhiteboardSession session) {
        LogUtil.info(TAG, "onStopped, sessionId: " + sessionId);
        if (sessionId == mWhiteboardSessionId) {
            LogUtil.info(TAG, "onStopped, clear annotation");
            whiteboardSessionStopped();

            if (mAnnotationStateListener != null) {
                mAnnotationStateListener.annotationClosed(bindUserID, confUserId);
            }

            if (mAnnotationSwitch != null) {
                mAnnotationSwitch.setText(mContext.getString(R.string.tangsdk_open_annotation));
            }
        }
    }

    @Override
    public void onRemoved(int sessionId) {
        LogUtil.info(TAG, "TangVideoView.onRemoved, sessionId: " + sessionId);
        if (sessionId == mWhiteboardSessionId) {
            LogUtil.info(TAG, "TangVideoView.onStopped, clear annotation");
            whiteboardSessionStopped();

            if (mAnnotationStateListener != null) {
                mAnnotationStateListener.annotationClosed(bindUserID, confUserId);
            }

            if (mAnnotationSwitch != null) {
                mAnnotationSwitch.setText(mContext.getString(R.string.tangsdk_open_annotation));
            }
        }
    }

    @Override
    public void onCurrentPageChanged (int sessionId, int page) {
        if(sessionId == mWhiteboardSessionId){
            if(WhiteboardManager.getInstance().getSession(mWhiteboardSessionId).getCreateAnnotation()){
                return;
            }
            LogUtil.info("WhiteboardBaseView","=======================================" + "> onCurrentPageChanged");
            changeViewZoom(isSmall, false);
        }
    }

    @Override
    public void onCreateNotify(int sessionId, boolean result) {
        if ((sessionId == mWhiteboardSessionId) && (null != mWhiteboardSession)) {
            if (result) {
                LogUtil.info(TAG, "create whiteboard success");
                mWhiteboardSession.setCreateSuccess(true);

                if (mAnnotationView != null && mWhiteboardSession.getEnable()) {
                    mAnnotationView.setEnabled(true);
                    if (mWhiteboardSession.getCreateAnnotation()){
                        //创建者同步打开批注状态
                        mWhiteboardSession.enableVideoAnnotation(TangSDKInstance.getInstance().getMySelfConfUserId(), true);
                    }
                }

            } else {
                LogUtil.info(TAG, "create whiteboard fail");
                if (mWhiteboardSession.getCreateAnnotation()) {
                    Toast.makeText(mContext, mContext.getString(R.string.tangsdk_open_annotation_fail), Toast.LENGTH_SHORT).show();
                }

                if (mAnnotationStateListener != null && mWhiteboardSession.getEnable() && (mAnnotationView != null)) {
                    mAnnotationStateListener.annotationEnterReadMode(this, bindUserID, confUserId, mAnnotationView);
                }
                mWhiteboardSession.setCreateSuccess(false);
                mWhiteboardSession = null;
                mAnnotationSwitch = null;
                WhiteboardManager.getInstance().removeSession(sessionId, false);
            }
        }
    }

    @Override
    public void onUpdateAnnotationOwner(final int sessionId, final String owner) {
        if ((sessionId == mWhiteboardSessionId) && (null != mWhiteboardSession)) {
            if (mAnnotationStateListener != null) {
                mAnnotationStateListener.annotationUpdateOwner(owner, bindUserID);
            }
        }
    }

    /**
     * Convenience entry used by initAnnotation; it replays onStarted with the session's own id, so
     * the id check there passes only if mWhiteboardSessionId was set beforehand.
     */
    public void onStarted(WhiteboardManager.WhiteboardSession session) {
        if (session != null) {
            onStarted(session.getSessionID(), session);
        }
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    public ImageView getCoverView() {
        return mCoverView;
    }

    public ImageView getAnnotationView() {
        return mAnnotationView;
    }

    public ImageView getProgressBar() {
        return mProgressBar;
    }

    public String getBindUserID() {
        return bindUserID;
    }

    /**
     * Re-sizes the overlay only while a session and overlay exist and the call is Calling,
     * ReConnecting or Disconnected. Layout params are set for the next layout pass, and
     * left/top/right/bottom are also set so the bounds change at once. Small gives 90dp by 160dp;
     * large gives screen width by width / ratio.
     */
    public void changeViewZoom(boolean isSmall, boolean isEnablAnno) {
        LogUtil.info("WhiteboardBaseView","changeViewZoom isSmall=" + isSmall + " needResize=" + isEnablAnno + " mWhiteboardSession=" + mWhiteboardSession);
        if((mWhiteboardSession != null) && ((TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling) || (TangSDKInstance.getInstance().getCallState() == CallState.CallState_ReConnecting) || (TangSDKInstance.getInstance().getCallState() == CallState.CallState_Disconnected)) && (mAnnotationView != null)){
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

            int width;
            int height;

            if (isSmall) {
                width = (int) PromptUtil.convertDipToPx(mContext, (float) 90.0);
                height = (int) PromptUtil.convertDipToPx(mContext, 90.0f / ratio);
            } else {
                width = dm.widthPixels;
                height = (int) (dm.widthPixels / ratio);
            }

            RelativeLayout.LayoutParams mpLayout = new RelativeLayout.LayoutParams(width, height);
            mAnnotationView.setLayoutParams(mpLayout);
            mAnnotationView.setLeft(0);
            mAnnotationView.setTop(0);
            mAnnotationView.setRight(width);
            mAnnotationView.setBottom(height);

            // When requested, the new size is also passed to the overlay's reSize and the session
            // is asked to update, so the drawing is redone at the new size.
            if (isEnablAnno) {
                mAnnotationView.reSize(width, height);
                mWhiteboardSession.update();
            }
        }
    }

    /**
     * With a bound session and overlay, the overlay is resized and shown. Without a session, the
     * one matching confUserId is looked up and onCreated is replayed to attach it, then the layout
     * is refreshed.
     */
    public void switchToBig() {
        LogUtil.info("WhiteboardBaseView","switchToBig");
        isSmall = false;

        if (mWhiteboardSession != null) {
            if (mAnnotationView != null) {
                changeViewZoom(isSmall, true);
                mAnnotationView.setVisibility(VISIBLE);

                TangSDKInstance.getInstance().onHiddenAnimation();
            }
        } else {
            WhiteboardManager.WhiteboardSession session = WhiteboardManager.getInstance().getSessionByMagicNumber(confUserId);
            if (session != null) {
                TangSDKInstance.getInstance().onHiddenAnimation();
                onCreated(session);
            }
            changeViewZoom(isSmall, false);
        }

        LogUtil.info("WhiteboardBaseView","=======================================" + "> switchToBig");
    }

    /**
     * Forces the renderer visible and hides spinner, cover and switch, since the thumbnail layout
     * shows only video and annotation; mSurfaceView must still be set, so this cannot follow
     * recycle.
     */
    public void switchToSmall() {
        LogUtil.info("WhiteboardBaseView","switchToSmall");
        isSmall = true;
        changeViewZoom(isSmall, true);

        mSurfaceView.setVisibility(VISIBLE);

        if (mProgressBar != null) {
            mProgressBar.setVisibility(INVISIBLE);
            mProgressBar.clearAnimation();
        }

        if (mCoverView != null) {
            mCoverView.setVisibility(INVISIBLE);
        }

        if (mAnnotationSwitch != null) {
            mAnnotationSwitch.setVisibility(View.GONE);
        }

        LogUtil.info("WhiteboardBaseView","=======================================" + "> switchToSmall");
    }

    /**
     * Stops the session's view and disables it, then recycles and drops the overlay;
     * mWhiteboardSession and its id are kept, so later onStopped or onRemoved callbacks still
     * match this view.
     */
    public void destroyAnnotation() {
        LogUtil.info("WhiteboardBaseView","destroyAnnotation");
        if (mWhiteboardSession != null) {
            LogUtil.info(TAG, String.format("AnnotationSwitch, close whiteboard, sessionId-%d", mWhiteboardSessionId));
            mWhiteboardSession.stopView();
            mWhiteboardSession.setEnable(false);
        }

        if (mAnnotationView != null) {
            mAnnotationView.setVisibility(INVISIBLE);
            mAnnotationView.recycle();
            mAnnotationView = null;
        }
    }

    public void eraseAnnotation() {
        if (mWhiteboardSession != null) {
            // switch to the erase tool, then back to the tail tool
            mWhiteboardSession.setToolType(9L);
            mWhiteboardSession.setToolType(10L);
        }
    }

    /**
     * The linear interpolator makes the loading rotation turn at a constant speed. Small views get
     * only a centred renderer. Large views stack renderer, cover and an 80dp centred spinner in
     * that order, so the cover is drawn above the video until it is hidden.
     */
    protected void init() {

        rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.tangsdk_rotate_loading);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);

        if (isSmall) {
            //将初始化的SurfaceView加入到布局中
            mSurfaceView = ViERenderer.CreateRenderer(mContext, true);
            RelativeLayout.LayoutParams mpLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mpLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mSurfaceView, mpLayout);

        } else {
            mSurfaceView = ViERenderer.CreateRenderer(mContext, true);
            RelativeLayout.LayoutParams mpLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mSurfaceView.setLayoutParams(mpLayout);
            addView(mSurfaceView);
            // The large renderer starts hidden and stays so until onLoadComplete or
            // onItemDetachSurface make it visible.
            mSurfaceView.setVisibility(GONE);

            mCoverView = new ImageView(mContext);
            mCoverView.setBackgroundColor(mContext.getResources().getColor(R.color.tangsdk_menu_dialog_text_color));

            RelativeLayout.LayoutParams coverLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            mCoverView.setLayoutParams(coverLayout);
            addView(mCoverView);

            mProgressBar = new ImageView(mContext);
            mProgressBar.setBackgroundResource(R.drawable.tangsdk_video_loading);

            RelativeLayout.LayoutParams pbLayout = new RelativeLayout.LayoutParams((int) PromptUtil.convertDipToPx(mContext, (float) 80),
                    (int) PromptUtil.convertDipToPx(mContext, (float) 80));
            pbLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            mProgressBar.setLayoutParams(pbLayout);
            addView(mProgressBar);
            mProgressBar.setVisibility(GONE);
        }

        // 注册监听
        WhiteboardManager.getInstance().addListener(this);
    }

    /**
     * Adopts an existing session for this participant, found by magic number: sessions this device
     * created go through onStarted, others through onCreated, and the overlay is then sized for
     * the current mode.
     */
    public void initAnnotation() {
        WhiteboardManager.WhiteboardSession session = WhiteboardManager.getInstance().getSessionByMagicNumber(confUserId);
        if (session != null) {
            LogUtil.info(TAG, "load ready annotation");
            mWhiteboardSession = session;
            mWhiteboardSessionId = session.getSessionID();

            if (session.getCreateAnnotation()) {
                onStarted(session);
            } else {
                onCreated(session);
            }
            LogUtil.info("WhiteboardBaseView","=======================================" + "> initAnnotation");
            changeViewZoom(isSmall, false);
        }
    }

    /**
     * Shows the cover first so no stale frame is seen, removes the old renderer if it is attached,
     * and inserts the new one at index 0 so it stays beneath cover, spinner, overlay and switch.
     * mCoverView is only built for large views.
     */
    public SurfaceView renewSurfaceView() {
        mCoverView.setVisibility(View.VISIBLE);

        SurfaceView oldView = getSurfaceView();
        if(oldView != null && oldView.getParent() != null) {
            oldView.setVisibility(View.INVISIBLE);
            removeView(oldView);
        }

        SurfaceView surfaceView = ViERenderer.CreateRenderer(mContext, true);
        RelativeLayout.LayoutParams mpLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mpLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(surfaceView, 0, mpLayout);
        setSurfaceView(surfaceView);
        return surfaceView;
    }

    /**
     * Hides the video while a stream loads; only large views have a spinner, so small views just
     * hide the surface.
     */
    public void onLoadStart() {
        mSurfaceView.setVisibility(GONE);
        if (!isSmall) {
            mProgressBar.setVisibility(VISIBLE);
            mProgressBar.startAnimation(rotateAnimation);
        }
    }

    /**
     * Reveals the video and hides the loading UI, then re-binds a session found by magic number.
     * Overlays for remote sessions are created and shown here. createAnnotationImageView does
     * nothing if an overlay already exists, so repeated calls add no duplicate views.
     */
    public void onLoadComplete() {
        LogUtil.info(TAG, "TangVideoView::onLoadComplete()");
        mSurfaceView.setVisibility(VISIBLE);

        if (mProgressBar != null) {
            mProgressBar.setVisibility(INVISIBLE);
            mProgressBar.clearAnimation();
        }

        if (mCoverView != null) {
            mCoverView.setVisibility(INVISIBLE);
        }

        WhiteboardManager.WhiteboardSession session = WhiteboardManager.getInstance().getSessionByMagicNumber(confUserId);
        if (session != null) {
            LogUtil.info(TAG, "TangVideoView::onLoadComplete() reload annotation view");
            mWhiteboardSession = session;
            mWhiteboardSessionId = session.getSessionID();

            if (!session.getCreateAnnotation()) {
                LogUtil.info("WhiteboardBaseView","=======================================" + "> onLoadComplete1");
                // On a first load this call has no overlay to resize; the second changeViewZoom
                // below sizes the overlay created in between.
                changeViewZoom(isSmall, false);
                createAnnotationImageView();
                session.showView(mAnnotationView);
                mAnnotationView.setTailColor(session.getColor());
                // tail tool
                session.setToolType(10L);
            }
        }

        // The cover was hidden above, so an overlay created or kept at this point is made visible
        // for both own and remote sessions.
        if (mAnnotationView != null) {
            mAnnotationView.setVisibility(VISIBLE);
        }

        if ((mWhiteboardSession != null) && !mWhiteboardSession.getCreateAnnotation()) {
            LogUtil.info("WhiteboardBaseView","=======================================" + "> onLoadComplete2");
            changeViewZoom(isSmall, false);
        }
    }

    /**
     * Shows the renderer and hides the overlay; spinner and cover exist only on large views, hence
     * the isSmall check.
     */
    public void onItemDetachSurface() {
        LogUtil.info(TAG, "TangVideoView::onItemDetachSurface()");
        mSurfaceView.setVisibility(VISIBLE);

        if (!isSmall) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(INVISIBLE);
                mProgressBar.clearAnimation();
            }

            if (mCoverView != null) {
                mCoverView.setVisibility(INVISIBLE);
            }
        }

        if (mAnnotationView != null) {
            mAnnotationView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Only large views build the spinner, so this needs a view created with isSmall false.
     */
    public void setProgressBarVisible(int visible) {
        mProgressBar.setVisibility(visible);
    }

    /**
     * Drops references to the spinner, renderer and context; it must be the last call, because
     * most methods here read mContext or mSurfaceView.
     */
    public void recycle() {
        LogUtil.info(TAG, "recycle");
        mProgressBar = null;
        mSurfaceView = null;
        mContext = null;
    }

    /**
     * Hit-tests the annotation switch in this layout's coordinates using the pointer of the
     * current action, and consumes every event that lands inside it. For a switch at left 900, top
     * 234, 180 by 96, it consumes x in [900, 1080) and y in [234, 330). getAction is not masked,
     * so pointer down and up events fall through to default.
     */
    private boolean letAnnotationSwitchHandle(MotionEvent event) {
        if (mAnnotationSwitch != null && mAnnotationSwitch.getVisibility() == View.VISIBLE) {
            int pointerIndex = event.getActionIndex();
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);

            int l = mAnnotationSwitch.getLeft();
            int t = mAnnotationSwitch.getTop();
            int w = mAnnotationSwitch.getWidth();
            int h = mAnnotationSwitch.getHeight();

            if (x >= l && y >= t && x < l + w && y < t + h) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mAnnotationSwitchPressed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mAnnotationSwitchPressed) {
                            mAnnotationSwitch.performClick();
                            mAnnotationSwitchPressed = false;
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (floatView != null) {
            floatView.onTouchEvent(event);
            return true;
        }

        if (TangSDKInstance.getInstance().getCallState() != CallState.CallState_Calling) {
            return true;
        }

        if (isSmall) {
            mTwoFingerTapDetector.onTouch(event);
            if (mTwoFingerTapDetector.hasTwoFingerTap() || mTwoFingerTapDetector.hasOneFingerClick()) {
                mTwoFingerTapDetector.reset();
                if ((mAnnotationView == null || !mAnnotationView.isEnabled()) && (mVideoViewClickListener != null)) {
                    // The click is posted, and the runnable checks isSmall again, because the view
                    // may switch size before the runnable runs and the listener must see the
                    // current mode.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (isSmall) {
                                mVideoViewClickListener.onVideoViewClick(TangVideoView.this, isSmall);
                            }
                        }
                    });
                }
            }
        } else {
            if (mAnnotationView != null && mAnnotationView.isEnabled()) {
                if (letAnnotationSwitchHandle(event)) {
                    return true;
                }

                // To let event appear inside mAnnotationView while follow mark
                event.offsetLocation(this.getScrollX() - mAnnotationView.getLeft(), this.getScrollY() - mAnnotationView.getTop());
                // With the overlay at left 0 and top 0 and no scroll, the offset is zero; an
                // overlay laid out at top 100 would shift a touch at y 300 to y 200.
                mAnnotationView.dispatchTouchEvent(event);
            } else {
                if (letAnnotationSwitchHandle(event)) {
                    return true;
                }

                mTwoFingerTapDetector.onTouch(event);
                if (mTwoFingerTapDetector.hasTwoFingerTap()) {
                    toggleAnnotationSwitch();
                    mTwoFingerTapDetector.reset();
                } else if (mTwoFingerTapDetector.hasOneFingerClick()) {
                    mTwoFingerTapDetector.reset();
                    if (mVideoViewClickListener != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isSmall) {
                                    mVideoViewClickListener.onVideoViewClick(TangVideoView.this, isSmall);
                                }
                            }
                        });
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the listener stored by AnnotationImageView.setOnTouchListener; the overlay must
     * already exist.
     */
    public OnTouchListener getAnnotationViewTouchListener() {
        return mAnnotationView.mTouchListener;
    }

    /**
     * No-op when an overlay exists. Otherwise it builds a transparent overlay 90dp or screen-width
     * wide with height width / ratio, adds it last so it sits above renderer, cover and spinner,
     * and keeps the switch on top. It starts disabled until the session is both enabled and
     * created, and starts hidden while the cover is showing.
     */
    private void createAnnotationImageView() {
        if (mAnnotationView == null) {
            mAnnotationView = new AnnotationImageView(mContext, this);
            mAnnotationView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

            int width;
            int height;

            if (isSmall) {
                width = (int) PromptUtil.convertDipToPx(mContext, (float) 90.0);
            } else {
                width = TangSDKCompat.getScreenSize(mContext)[0];
            }

            height = (int) (width / ratio);

            LogUtil.info("WhiteboardBaseView","createAnnotationImageView. setLayoutParams, viewWidth, viewHeight = " + width + ", " + height);

            RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(width, height);
            mAnnotationView.setLayoutParams(param1);
            addView(mAnnotationView);

            if (mAnnotationSwitch != null) {
                mAnnotationSwitch.bringToFront();
            }

            if (mWhiteboardSession != null) {
                if (!mWhiteboardSession.getEnable() || !mWhiteboardSession.getCreateSuccess()) {
                    mAnnotationView.setEnabled(false);
                }
            }

            if ((mCoverView != null) && (mCoverView.getVisibility() == VISIBLE)) {
                mAnnotationView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Only acts when the overlay is in write mode; it returns the listener to read mode and
     * disables the session.
     */
    public void onVideoExitAnnotation() {
        if (mAnnotationView == null) {
            return;
        }

        if (mAnnotationView.isEnabled()) {
            LogUtil.info(TAG, "onVideoExitAnnotation");
            mAnnotationView.setEnabled(false);
            mAnnotationStateListener.annotationEnterReadMode(this, bindUserID, confUserId, mAnnotationView);

            mWhiteboardSession.setEnable(false);
        }
    }

    /**
     * Without a session, creates one flagged as created by this device and enabled, builds the
     * overlay, and sends the create request; onCreateNotify and onStarted finish the work. With a
     * session, it toggles write and read mode only after creation succeeded, and reports the new
     * state through enableVideoAnnotation.
     */
    public void onVideoAnnotationClick() {
        if (mWhiteboardSession == null) {
            LogUtil.info(TAG, "onVideoAnnotationClick, create whiteboard");
            mWhiteboardSessionId = TangSDKInstance.getInstance().createSession(GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD);
            mWhiteboardSession = WhiteboardManager.getInstance().getSession(mWhiteboardSessionId);
            if (mWhiteboardSession != null) {
                LogUtil.info(TAG, String.format(Locale.getDefault(), "create whiteboard session id: %d, bindUserId: %s, confUserId: %s", mWhiteboardSessionId, bindUserID, confUserId));
                mWhiteboardSession.setCreateAnnotation(true);
                mWhiteboardSession.setEnable(true);
                createAnnotationImageView();

                int width = 0, height = 0;
                // Small views send a 0 by 0 size; large views send screen width by width / ratio,
                // for example 1080 by 1920.
                if (!isSmall) {
                    width = TangSDKCompat.getScreenSize(mContext)[0];
                    height = (int) (width / ratio);
                }

                // confUserId is passed as the magic number, which is what other views and
                // getSessionByMagicNumber match on to pair the session with this video.
                mWhiteboardSession.create(1, width, height, mWhiteboardType, confUserId);
            } else {
                // The manager had no session for the returned id, so the id is reset to -1 and
                // later callbacks cannot match it.
                mWhiteboardSessionId = -1;
            }
        } else {
            if (mAnnotationView != null && mWhiteboardSession.getCreateSuccess()) {
                if (mAnnotationView.isEnabled()) {
                    mAnnotationView.setEnabled(false);
                    mWhiteboardSession.setEnable(false);
                    mAnnotationStateListener.annotationEnterReadMode(this, bindUserID, confUserId, mAnnotationView);
                    mWhiteboardSession.enableVideoAnnotation(TangSDKInstance.getInstance().getMySelfConfUserId(), false);
                    LogUtil.info(TAG, "Close annotation success. " + mAnnotationView.hashCode() + " " +  bindUserID);
                } else {
                    mAnnotationView.setEnabled(true);
                    mWhiteboardSession.setEnable(true);
                    mAnnotationView.setTailColor(mWhiteboardSession.getColor());
                    mAnnotationStateListener.annotationEnterWriteMode(this, bindUserID, confUserId, mAnnotationView);
                    mWhiteboardSession.enableVideoAnnotation(TangSDKInstance.getInstance().getMySelfConfUserId(), true);
                }
            }
        }
    }

    private void toggleAnnotationSwitch() {
    }

    /**
     * Builds the switch lazily at the top right, 78dp below the top edge, labelled from the
     * session's enabled state. Its click handler mirrors onVideoAnnotationClick, but sizes the
     * session from the renderer's current size and also updates its own label and hides itself.
     */
    private void showAnnotationSwitch() {
        if (mAnnotationSwitch == null) {
            mAnnotationSwitch = new TextView(mContext);
            mAnnotationSwitch.setBackgroundResource(R.drawable.videonotes_button_bg);
            mAnnotationSwitch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.videonotes_icon, 0, 0, 0);
            mAnnotationSwitch.setPadding((int) PromptUtil.convertDipToPx(mContext, 12), 0, 0, 0);
            mAnnotationSwitch.setCompoundDrawablePadding((int) PromptUtil.convertDipToPx(mContext, 2));
            mAnnotationSwitch.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));
            mAnnotationSwitch.setText(mWhiteboardSession != null && mWhiteboardSession.getEnable() ? mContext.getString(R.string.tangsdk_close_annotation) : mContext.getString(R.string.tangsdk_open_annotation));
            mAnnotationSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mAnnotationSwitch.setGravity(Gravity.CENTER_VERTICAL);
            mAnnotationSwitch.setMinHeight((int) PromptUtil.convertDipToPx(mContext, 32));
            RelativeLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.addRule(ALIGN_PARENT_RIGHT);
            param.addRule(ALIGN_PARENT_TOP);
            param.setMargins(0, (int) PromptUtil.convertDipToPx(mContext, 78), 0, 0);
            mAnnotationSwitch.setLayoutParams(param);
            addView(mAnnotationSwitch);

            mAnnotationSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWhiteboardSession == null) {
                        LogUtil.info(TAG, "AnnotationSwitch, create whiteboard");
                        mWhiteboardSessionId = TangSDKInstance.getInstance().createSession(GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD);
                        mWhiteboardSession = WhiteboardManager.getInstance().getSession(mWhiteboardSessionId);
                        if (mWhiteboardSession != null) {
                            LogUtil.info(TAG, String.format("create whiteboard session id: %d, bindUserId: %s, confUserId: %s", mWhiteboardSessionId, bindUserID, confUserId));
                            mWhiteboardSession.setCreateAnnotation(true);
                            mWhiteboardSession.setEnable(true);

                            createAnnotationImageView();
                            // Uses the renderer's laid-out size, so the whiteboard matches what is
                            // on screen when the switch is clicked.
                            mWhiteboardSession.create(1, mSurfaceView.getWidth(), mSurfaceView.getHeight(), mWhiteboardType, confUserId);
                            mAnnotationSwitch.setVisibility(View.GONE);
                            TangSDKInstance.getInstance().onHiddenAnimation();
                            removeCallbacks(mAutoHideAnnotationSwitch);
                        } else {
                            mWhiteboardSessionId = -1;
                        }
                    } else {
                        if (mAnnotationView != null) {
                            if (mWhiteboardSession.getCreateSuccess()) {
                                if (mAnnotationView.isEnabled()) {
                                    mAnnotationView.setEnabled(false);
                                    mAnnotationStateListener.annotationEnterReadMode(TangVideoView.this, bindUserID, confUserId, mAnnotationView);
                                    mAnnotationSwitch.setText(mContext.getString(R.string.tangsdk_open_annotation));
                                    mWhiteboardSession.setEnable(false);
                                } else {
                                    mAnnotationView.setEnabled(true);
                                    mAnnotationStateListener.annotationEnterWriteMode(TangVideoView.this, bindUserID, confUserId, mAnnotationView);
                                    mAnnotationSwitch.setText(mContext.getString(R.string.tangsdk_close_annotation));
                                    mWhiteboardSession.setEnable(true);
                                }
                            }
                            mAnnotationSwitch.setVisibility(View.GONE);
                            removeCallbacks(mAutoHideAnnotationSwitch);
                        }
                    }
                }
            });
        } else {
            if (mWhiteboardSession != null && mAnnotationView.isEnabled()) {
                mAnnotationSwitch.setText(mContext.getString(R.string.tangsdk_close_annotation));
            } else {
                mAnnotationSwitch.setText(mContext.getString(R.string.tangsdk_open_annotation));
            }

            mAnnotationSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the switch and cancels a pending auto-hide, so a later show is not hidden by an old
     * callback.
     */
    private void hideAnnotationSwitch() {
        if (mAnnotationSwitch != null) {
            mAnnotationSwitch.setVisibility(View.GONE);
        }
        removeCallbacks(mAutoHideAnnotationSwitch);
    }

    /**
     * Detaches the overlay from the layout and forgets the session and its id; it does not stop
     * the session's view, which the callers' session is already past.
     */
    private void whiteboardSessionStopped() {
        if (mAnnotationView != null) {
            removeView(mAnnotationView);
            mAnnotationView = null;
        }
        mWhiteboardSession = null;
        mWhiteboardSessionId = -1;
    }

    /**
     * Posted and cancelled by identity through removeCallbacks, so this single instance must be
     * reused; it hides the switch only if it is still visible.
     */
    Runnable mAutoHideAnnotationSwitch = new Runnable() {
        @Override
        public void run() {
            if (mAnnotationSwitch != null && mAnnotationSwitch.getVisibility() == View.VISIBLE) {
                mAnnotationSwitch.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Accumulates flags across events until reset, so callers read hasTwoFingerTap or
     * hasOneFingerClick and then reset. A release after two pointers were seen counts as a
     * two-finger tap; a release with only one pointer counts as a one-finger click.
     */
    class TwoFingerTapDetector {

        boolean mTwoFingerDown = false;
        boolean mOneFingerDown = false;
        long mLastDownElapsed = 0;

        boolean mGotTwoFingerTap = false;
        boolean mGotOneFingerClick = false;
        boolean mFingerMove = false;

        PointF m_prevPoint = null;

        public void onTouch(MotionEvent event) {
            int action = event.getActionMasked();

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // A move with two pointers also marks a two-finger gesture, covering a second
                    // finger whose down event was not seen.
                    if (event.getPointerCount() == 2) {
                        if (!mTwoFingerDown) {
                            mTwoFingerDown = true;
                        }
                    }

                    // Movement from the last down point beyond 20px on either axis marks a drag; a
                    // move with dx 25 and dy 5 sets mFingerMove, and one with dx 15 and dy 15 does
                    // not.
                    if (m_prevPoint != null) {
                        float dx = event.getX() - m_prevPoint.x;
                        float dy = event.getY() - m_prevPoint.y;

                        if (Math.abs(dx) > 20 || Math.abs(dy) > 20) {
                            mFingerMove = true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // The second pointer marks the gesture as two-finger and moves the reference
                    // point to the first pointer's position for the drag check.
                    if (event.getPointerCount() == 2) {
                        mTwoFingerDown = true;
                        m_prevPoint = new PointF(event.getX(0), event.getY(0));
                    } else {
                        if (!mTwoFingerDown && mOneFingerDown) {
                            long now = SystemClock.elapsedRealtime();
                            // A further pointer arriving within 100ms of the first down also
                            // counts as two-finger; with a down at 1000ms and the pointer at
                            // 1080ms, 80 < 100 marks it.
                            if (now - mLastDownElapsed < 100) {
                                mTwoFingerDown = true;
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    // Each first down restarts the timing window and the drag reference point;
                    // reset does not clear these because they are overwritten here.
                    mLastDownElapsed = SystemClock.elapsedRealtime();
                    mOneFingerDown = true;

                    m_prevPoint = new PointF(event.getX(), event.getY());

                    if (event.getPointerCount() == 2) {
                        mTwoFingerDown = true;
                    }
                    break;

                // Both pointer-up and up produce a result, so lifting the first of two fingers
                // already reports the tap; the two-finger check wins over the one-finger click.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    if (mTwoFingerDown) {
                        mGotTwoFingerTap = true;
                    } else if (mOneFingerDown) {
                        mGotOneFingerClick = true;
                    }
                    break;
            }
        }

        public boolean hasTwoFingerTap() {
            return mGotTwoFingerTap;
        }

        public boolean hasOneFingerClick() {
            return mGotOneFingerClick;
        }

        public boolean hasFingerMove() {
            return mFingerMove;
        }

        /**
         * Clears the gesture and result flags but not the reference point or the down time, which
         * the next DOWN replaces.
         */
        void reset() {
            mTwoFingerDown = false;
            mOneFingerDown = false;

            mGotTwoFingerTap = false;
            mGotOneFingerClick = false;
            mFingerMove = false;
        }
    }

    /**
     * Overlay drawn on top of the video; it extends WhiteboardBaseView, keeps a back reference to
     * the owning view, and shares that view's tap detector.
     */
    class AnnotationImageView extends WhiteboardBaseView {
        TangVideoView mTangVideoView = null;

        public AnnotationImageView(Context context, TangVideoView tangVideoView) {
            super(context);

            mTangVideoView = tangVideoView;
        }

        public OnTouchListener mTouchListener = null;

        @Override
        public void setOnTouchListener(OnTouchListener l) {
            mTouchListener = l;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            mTwoFingerTapDetector.onTouch(event);
            if (mTwoFingerTapDetector.hasTwoFingerTap()) {
                mTangVideoView.toggleAnnotationSwitch();
                mTwoFingerTapDetector.reset();
            } else if (mTwoFingerTapDetector.hasOneFingerClick() || mTwoFingerTapDetector.hasFingerMove()) {
                mTangVideoView.hideAnnotationSwitch();
            }

            if (mTouchListener != null) {
                mTouchListener.onTouch(this, event);
            }

            if (isEnabled() && isShown() && TangVideoView.this.isVideoAnnotationEnable()) {
                handlePaint(event);
            }

            return true;
        }
    }

    public void setFloatView(FloatCallView fv) {
        floatView = fv;
    }

    public boolean isSmall() {
        return isSmall;
    }

    public void setSmall(boolean s) {
        isSmall = s;
    }

    /**
     * Returns confUserId only when the session exists, was created, is enabled and the overlay is
     * enabled; any other case gives 0.
     */
    public long getVideoAnnotationConfUserId() {
        if (mWhiteboardSession != null && mWhiteboardSession.getCreateSuccess()
                && mWhiteboardSession.getEnable()
                && mAnnotationView != null && mAnnotationView.isEnabled()) {
            return confUserId;
        }
        return 0;
    }

    public boolean getWhiteBoardSessionEnable() {
        return mWhiteboardSession != null && mWhiteboardSession.getEnable();
    }

    /**
     * Same four conditions as getVideoAnnotationConfUserId; AnnotationImageView checks this before
     * painting.
     */
    public boolean isVideoAnnotationEnable() {
        if (mWhiteboardSession != null && mWhiteboardSession.getCreateSuccess()
                && mWhiteboardSession.getEnable()
                && mAnnotationView != null && mAnnotationView.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    public long getConfUserId() {
        return confUserId;
    }

    public void setVideoAnnotationEnable(boolean enable) {

    }

    /**
     * Refreshes the cached count from the session when one is bound; without one it returns the
     * last value read, which starts at 0.
     */
    public long getVideoAnnotationUserNum() {
        if (mWhiteboardSession != null) {
            mAnnotationUserNum = mWhiteboardSession.getAnnotationUserNum();
        }

        return mAnnotationUserNum;
    }

    /**
     * Scales to exactly width by height without keeping the aspect ratio, for example 720x1280 to
     * 1080x1920 gives scale 1.5 on both axes. It returns null for a null input or when
     * createBitmap throws.
     */
    private Bitmap zoomImage(final Bitmap originalImage, double width, double height) {
        if (null == originalImage) {
            return null;
        }

        float originalWidth = originalImage.getWidth();
        float originalHeight = originalImage.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / originalWidth);
        float scaleHeight = ((float) height / originalHeight);

        // When no scaling is needed the same object is returned, so recycling the result also
        // recycles the input.
        if (scaleWidth == 1 && scaleHeight == 1) {
            return originalImage;
        }

        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(originalImage, 0, 0, (int) originalWidth,
                    (int) originalHeight, matrix, true);
        } catch (Throwable e) {
            LogUtil.info(TAG, "zoomImage error " + e.getMessage());
        }

        return bitmap;
    }

    /**
     * The base image sets the output size, the overlay is scaled to match, and both are drawn at
     * the origin onto a new ARGB_8888 bitmap. The scaled overlay is recycled afterwards, and null
     * is returned if either input is null or allocation fails.
     */
    private Bitmap composeBitmap(Bitmap baseBitmap, Bitmap overlayBitmap) {
        if (null == baseBitmap || null == overlayBitmap) {
            return null;
        }

        final int width = baseBitmap.getWidth();
        final int height = baseBitmap.getHeight();
        overlayBitmap = zoomImage(overlayBitmap, width, height);
        if (null == overlayBitmap) {
            return null;
        }

        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            LogUtil.info(TAG, "composeBitmap error " + e.getMessage());
            return null;
        }

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        canvas.drawBitmap(overlayBitmap, 0, 0, null);

        // The save overload is picked by platform level; the save and restore pair that follows
        // leaves the drawn pixels unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            canvas.save(Canvas.ALL_SAVE_FLAG);
        }else{
            canvas.save();
        }
        canvas.restore();

        if (!overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
        }

        return result;
    }

    /**
     * Asks the SDK to write the current frame to path and returns true as soon as the follow-up is
     * scheduled; the real outcome reaches the listener through annotationSnapshot. The composed
     * image is then written back over the same path.
     */
    public boolean composeSnapShot(final Context context, final String path, final String name) {
        if (null == mSurfaceView) {
            return false;
        }
        LogUtil.info(TAG, "composeSnapShot ret = " + TangSDKInstance.getInstance().videoCaptureSnapshot(mSurfaceView, path));
        // The frame file is read back 200ms later; if it does not exist by then, failure is
        // reported with a null image.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap baseBitmap = null;
                Bitmap overlayBitmap = null;

                try {
                    File file = new File(path);
                    if (!file.exists()) {
                        if (mAnnotationStateListener != null) {
                            mAnnotationStateListener.annotationSnapshot(null, false);
                        }
                        return;
                    }

                    baseBitmap = BitmapFactory.decodeFile(path);

                    // The frame is scaled to the renderer's current size so the overlay, which
                    // covers the same area, lines up when composed.
                    int width = mSurfaceView.getWidth();
                    int height = mSurfaceView.getHeight();
                    baseBitmap = zoomImage(baseBitmap, width, height);

                    if (null == baseBitmap) {
                        if (mAnnotationStateListener != null) {
                            mAnnotationStateListener.annotationSnapshot(baseBitmap, false);
                        }
                        return;
                    }

                    // With no overlay the scaled frame alone is saved and reported as a success.
                    if (null == mAnnotationView) {
                        mSaveFileTask = new SaveFileTask(context, baseBitmap);
                        mSaveFileTask.execute(path, name);

                        if (mAnnotationStateListener != null) {
                            mAnnotationStateListener.annotationSnapshot(baseBitmap, true);
                        }
                        return;
                    }

                    // Enabling the drawing cache gives the overlay's current pixels as a bitmap;
                    // it is disabled again on both the success and failure paths.
                    mAnnotationView.setDrawingCacheEnabled(true);
                    overlayBitmap = mAnnotationView.getDrawingCache();

                    final Bitmap composeImage = composeBitmap(baseBitmap, overlayBitmap);
                    if (null != composeImage) {
                        mSaveFileTask = new SaveFileTask(context, composeImage);
                        mSaveFileTask.execute(path, name);
                        mAnnotationView.setDrawingCacheEnabled(false);

                        if (mAnnotationStateListener != null) {
                            mAnnotationStateListener.annotationSnapshot(composeImage, true);
                        }
                    } else {
                        mAnnotationView.setDrawingCacheEnabled(false);
                        if (mAnnotationStateListener != null) {
                            mAnnotationStateListener.annotationSnapshot(baseBitmap, false);
                        }
                    }
                } catch (Exception e) {
                    if (mAnnotationStateListener != null) {
                        mAnnotationStateListener.annotationSnapshot(baseBitmap, false);
                    }
                } finally {
                    if (null != overlayBitmap) {
                        overlayBitmap.recycle();
                    }
                }
            }
        }, 200);

        return true;
    }

    /**
     * Static with only a weak reference to the context, so a pending save does not keep the
     * screen's context reachable. Parameters are path then name, and it runs off the main thread.
     */
    private static class SaveFileTask extends AsyncTask<String, Integer, String> {
        private WeakReference<Context> mRefCtx = null;
        private Bitmap mBitmap = null;

        private SaveFileTask(Context context, Bitmap bitmap) {
            mRefCtx = new WeakReference<>(context);
            mBitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            return saveBitmap(mBitmap, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String name) {
            if (null != mBitmap) {
                mBitmap.recycle();
            }
        }

        /**
         * Deletes any file at path, writes the bitmap as PNG (the quality value does not change
         * PNG output), and closes the stream in finally. Errors are logged, not thrown. If the
         * context is still reachable it broadcasts a media scan for the file URI, and it returns
         * the given name.
         */
        private String saveBitmap(Bitmap bitmap, String path, String name) {
            final File file = new File(path);
            if (file.exists()) {
                boolean deleted = file.delete();
                if (!deleted) {
                    LogUtil.info(TAG, "SaveFileTask saveBitmap delete file failed.");
                }
            }

            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        out.flush();
                    }
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                LogUtil.info(TAG, "SaveFileTask saveBitmap error " + e.getMessage());
            }

            if (null != mRefCtx && null != mRefCtx.get()) {
                mRefCtx.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            }

            if (null != bitmap) {
                bitmap.recycle();
            }

            return name;
        }
    }

}
