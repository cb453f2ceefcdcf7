/*
 * Shows a camera preview on an inflated SurfaceView and records it with MediaRecorder into a
 * temporary MP4 file. Surface callbacks open the camera when the surface is created and release it
 * when it is destroyed, with isOpenCamera preventing a second open. record() creates the output
 * file, opens the camera if needed, unlocks it for the recorder, starts recording and starts a
 * one-second timer that calls the listener once the maximum length is reached. stop() cancels the
 * timer and releases the recorder, after which getRecordFile gives the output. changeCamera and
 * changeLightMode each release and reopen the camera and rebuild its preview.
 */
package com.sellelor.library.im.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.LocalFileUtil;
import com.sellelor.base.log.AppLog;
import com.sellelor.library.im.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音视频录制工具
 *
 */
public class VideoRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {
    private static String TAG = "VideoRecordView";

    private Context mContext;

    private Timer mTimer;

    private Camera mCamera;

    private MediaRecorder mMediaRecorder;

    private SurfaceView mSurfaceView;

    private SurfaceHolder mSurfaceHolder;

    /**
     * Recorder output size, fixed at 640x480 by the constructor and passed to setVideoSize.
     */
    private int mWidth;

    private int mHeight;

    private static final int VIDEO_WIDTH = 640;

    private static final int VIDEO_HEIGHT = 480;

    /**
     * Set once a camera has been opened; cleared by every release, so surface callbacks and
     * record() can tell whether to open one.
     */
    private boolean isOpenCamera = false;

    private int mTimeCount;// 时间计数

    private File mRecordFile = null;// 文件

    /**
     * Facing used by every Camera.open here; only changeCamera switches it.
     */
    private int currentCamType = Camera.CameraInfo.CAMERA_FACING_BACK;

    private int mRecordMaxTime;// 一次拍摄最长时间（秒）

    public boolean isRecording = false;// 是否在录制中

    private OnRecordFinishListener mOnRecordFinishListener;// 录制完成回调接口

    @SuppressLint("NewApi")
    public VideoRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mWidth = VIDEO_WIDTH;
        mHeight = VIDEO_HEIGHT;
        // Length limit is 62 timer ticks, which initRecord and record compare by equality.
        mRecordMaxTime = 62;
        LayoutInflater.from(context).inflate(R.layout.im_movie_recorder_view, this);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        mSurfaceHolder = mSurfaceView.getHolder();// 绑定回调
        mSurfaceHolder.addCallback(new SurfaceCallback());
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public VideoRecorderView(Context context) {
        this(context, null);
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A surface recreated while the camera is still marked open leaves the existing camera
            // in place.
            if (isOpenCamera) {
                return;
            }
            try {
                AppLog.info(TAG, "-----------surfaceCreated-----------");
                // If initCamera throws, the flag stays false, so record() will try to open the
                // camera again.
                initCamera();
                isOpenCamera = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (!isOpenCamera) {
                return;
            }
            freeCameraResource();
        }
    }

    /**
     * 打开Camera
     *
     * @throws IOException
     */
    public void initCamera() throws IOException {
        // Any previous instance is released first, because a camera can be held by only one open
        // handle at a time.
        if (mCamera != null) {
            freeCameraResource();
        }
        try {
            mCamera = Camera.open(currentCamType);
        } catch (Exception e) {
            e.printStackTrace();
            freeCameraResource();
        }
        // A failed open leaves mCamera null and returns without an error, so callers learn of it
        // only through mCamera.
        if (mCamera == null) {
            return;
        }
        setCamera();
    }

    private void setCamera() throws IOException {
        setCameraParams();
        // The preview is rotated 90 degrees and parameters are applied before the preview starts,
        // since setCamera is the one path that restarts the preview.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewDisplay(mSurfaceHolder);
        mCamera.startPreview();
    }

    private void setCameraParams() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();

            // Focus mode is set only for the back camera; the front camera keeps its default.
            if (currentCamType == Camera.CameraInfo.CAMERA_FACING_BACK) {
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    AppLog.debug(TAG, "continuous-video mode");
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else {
                    AppLog.debug(TAG, "focus auto");
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }
            parameters.setRecordingHint(true);

            parameters.set("orientation","portrait");

            //选择宽高之和最大的预览尺寸
            int maxSizeWidth = 0;
            int maxSizeHeight = 0;
            List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
            for (int i = 0; i < supportedSizes.size(); i++) {
                Camera.Size s = supportedSizes.get(i);
                AppLog.info(TAG, "phone supported width: " + s.width + ", height: " + s.height);
                // Strict greater-than keeps the first listed size on ties. For example, 1920x1080
                // (sum 3000) beats 1280x720 (sum 2000); an empty list would leave 0x0.
                if (s.width + s.height > maxSizeWidth + maxSizeHeight) {
                    maxSizeWidth = s.width;
                    maxSizeHeight = s.height;
                }
            }

            AppLog.info(TAG, "maxSizeWidth: " + maxSizeWidth + ", maxSizeHeight: " + maxSizeHeight);
            parameters.setPreviewSize(maxSizeWidth, maxSizeHeight);

            mCamera.setParameters(parameters);
        }
    }

    /**
     * 选择最合适的尺寸
     * @param context 用于获取屏幕尺寸的Activity
     * @param sizes 所有支持的尺寸列表
     * @param w 宽度
     * @param h 高度
     * @return 最合适的尺寸，sizes为null时返回null
     */
    public static Camera.Size getOptimalPreviewSize(Context context, List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.05;
        // For example, w=640 and h=480 gives a target ratio of 1.333.
        double targetRatio = (double) w / h;
        AppLog.debug(TAG, "w: " + w + ", h: " + h + ", targetRatio: " + targetRatio);
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // The context is cast to Activity, so any other context type throws here.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // The target is the shorter display side, so the same size is chosen in portrait and
        // landscape.
        int targetHeight = Math.min(display.getHeight(), display.getWidth());
        AppLog.debug(TAG, "display targetHeight: " + targetHeight);
        if (targetHeight <= 0) {
            // We don't know the size of SurfaceView, use screen height
            android.view.WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            targetHeight = windowManager.getDefaultDisplay().getHeight();
            AppLog.debug(TAG, "targetHeight2: " + targetHeight);
        }

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            // Sizes more than 0.05 from the target ratio are skipped. For example, with a 1.333
            // target, 1280x720 (1.778) is skipped and 960x720 (1.333) is kept.
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // Among matching sizes, the one whose height is nearest the target wins; with a target
            // of 1080, height 720 (difference 360) beats 480 (difference 600).
            if (Math.abs(size.height - targetHeight) < minDiff) {
                //取最接近targetHeight的尺寸
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
                AppLog.debug(TAG, "minDiff: " + minDiff);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            AppLog.verbose(TAG, "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    //取最接近targetHeight的尺寸
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    //切换摄像头
    public void changeCamera() {
        try{
            if (mCamera != null) {
                freeCameraResource();
            }
            int selectedCamType = 0;
            if (currentCamType == Camera.CameraInfo.CAMERA_FACING_BACK) {
                selectedCamType = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                selectedCamType = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            // If open throws, currentCamType keeps the old facing while the old camera is already
            // released, and the catch releases again.
            mCamera = Camera.open(selectedCamType);
            currentCamType = selectedCamType;
            if (mCamera == null) {
                return;
            }
            setCamera();
            isOpenCamera = true;
        } catch (Exception e) {
            AppLog.error(TAG, "changeCamera failed: " + e);
            freeCameraResource();
        }

    }

    //切换闪光灯模式
    public String changeLightMode() {
        String previousFlashMode = null;
        if (mCamera != null) {
            // The current flash mode is read before release, because the reopened camera's
            // parameters would not carry it.
            previousFlashMode = mCamera.getParameters().getFlashMode();
            freeCameraResource();
        }
        try {
            mCamera = Camera.open(currentCamType);
        } catch (Exception e) {
            e.printStackTrace();
            freeCameraResource();
        }
        if (mCamera == null) {
            return null;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return null;
        }

        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null) {
            return null;
        }
        String flashMode = "";
        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) && flashModes.contains(Camera.Parameters
                .FLASH_MODE_OFF)) {
            AppLog.debug(TAG, "current flash mode: " + parameters.getFlashMode());
            // Toggles the mode: a previous torch mode gives off, and anything else, including null
            // when no camera was open, gives torch.
            flashMode = Camera.Parameters.FLASH_MODE_TORCH.equals(previousFlashMode) ? Camera.Parameters
                    .FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
            parameters.setFlashMode(flashMode);
            // 先应用闪光灯模式，setCamera会重新读取参数
            mCamera.setParameters(parameters);
        } else {
            AppLog.error(TAG, "not support flash mode");
            return null;
        }

        try {
            setCamera();
            isOpenCamera = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the mode just applied, or null if the camera could not be opened or does not
        // support both torch and off.
        return flashMode;
    }

    /**
     * 停止Camera使用 及release
     */
    public void freeCameraResource() {
        AppLog.info(TAG, "====freeCameraResouce process====");
        try {
            if (mCamera != null) {
                // Clears the callback and stops the preview before lock and release; lock takes
                // back a camera that record() unlocked for the recorder.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            AppLog.error(TAG, "freeCameraResource exception: " + e);
        }

        // The flag is cleared even if the release threw.
        isOpenCamera = false;
    }

    private void createRecordDir() {
        File sampleDir = new File(LocalFileUtil.getTmpDir());
        try {
            // Each call makes a new uniquely named recording*.mp4 in the temp directory; on
            // IOException mRecordFile keeps its previous value.
            mRecordFile = File.createTempFile("recording", ".mp4", sampleDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void initRecord() throws IOException {

        // MediaRecorder calls must follow its state order: camera and sources, then output format,
        // then encoders, sizes and output file, then prepare and start.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.reset();
        try {
            if (mCamera != null) {
                mMediaRecorder.setCamera(mCamera);
            }
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // Audio bit rate is set to 44100 bits per second.
            mMediaRecorder.setAudioEncodingBitRate(44100);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 480P profile
            CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            mMediaRecorder.setVideoSize(mWidth, mHeight);

            // 设置码率,大约1M
            if (mProfile.videoBitRate > 2000000) {
                mMediaRecorder.setVideoEncodingBitRate(1 * 1000000);
            } else {
                AppLog.info(TAG, "set profile bitRate");
                mMediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate);
            }
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            // Orientation hint is 270 for the front camera and 90 for the back, matching the
            // 90-degree preview rotation.
            if (currentCamType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mMediaRecorder.setOrientationHint(270);
            } else {
                mMediaRecorder.setOrientationHint(90);
            }
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnRecordFinishListener {
        public void onMaxTimeReached();
    }


    public void record(OnRecordFinishListener onRecordFinishListener) {
        this.mOnRecordFinishListener = onRecordFinishListener;
        createRecordDir();
        isRecording = true;
        try {

            if (!isOpenCamera) {
                AppLog.info(TAG, "start record initCamera-----------");
                initCamera();
            }

            if (mCamera != null) {
                // On devices that DeviceUtil matches as "htc", the preview is stopped before the
                // camera is unlocked.
                if (DeviceUtil.isSpecialDevice("htc")) {
                    mCamera.stopPreview();
                }
                // Unlocking hands the camera to MediaRecorder.setCamera in initRecord;
                // freeCameraResource locks it again.
                mCamera.unlock();
            }

            initRecord();

            mTimeCount = 0;// 时间计数器重新赋值
            mTimer = new Timer();
            // With delay 0 and a 1000 ms period, the first tick runs at once and makes the count
            // 1, so the count reaches 62 about 61 seconds in. Equality fires the listener once, on
            // the Timer's background thread.
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    mTimeCount++;
                    AppLog.debug(TAG, "mTimecount = " + mTimeCount);
                    if (mTimeCount == mRecordMaxTime) {// 达到指定时间，通知回调
                        if (mOnRecordFinishListener != null)
                            mOnRecordFinishListener.onMaxTimeReached();
                    }
                }
            }, 0, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        AppLog.info(TAG, "VideoRecord set stop------------");
        stopRecord();
    }

    public void stopRecord() {
        AppLog.info(TAG, "=====stopRecord====");
        isRecording = false;
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mMediaRecorder != null) {
            // Listeners and the preview surface are cleared before stop so the recorder no longer
            // reports back to this view.
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.setPreviewDisplay(null);

            try {
                // stop throws a RuntimeException when no valid data was recorded; it is caught and
                // the recorder is still released in finally. The camera is not released here.
                mMediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMediaRecorder.release();
            }

            mMediaRecorder = null;
        }

    }

    /**
     * Number of one-second ticks since the last record() call.
     */
    public int getTimeCount() {
        return mTimeCount;
    }

    public File getRecordFile() {
        return mRecordFile;

    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (mr != null) {
            try {
                // Resets the recorder after an error; mMediaRecorder still refers to it, so a
                // later stopRecord still releases it.
                mr.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
