package com.google.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.common.HybridBinarizer;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.BaiduLocator;
import com.sellelor.uc.biz.common.ScanProcessTask;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * QR / bar code scanning screen: shows the camera preview and decodes its frames with ZXing until a
 * code is found. What happens with the code depends on the "capture_action_str" extra:
 * DEFAULT returns it to the caller (extras "scan_type" = format, "scan_result" = text, RESULT_OK);
 * APPCENTER hands it to ScanProcessTask, which opens a web link, or fills the scan page configured
 * on the server (fetched first) with the code, the account and the location.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    private static final int REQ_CAMERA = 1;

    public enum CaptureAction {
        DEFAULT("default"), APPCENTER("appcenter");

        private final String value;

        CaptureAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** the action named value; DEFAULT for an unknown or missing one */
        public static CaptureAction fromValue(String value) {
            for (CaptureAction action : values()) {
                if (action.value.equals(value)) {
                    return action;
                }
            }
            return DEFAULT;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final MultiFormatReader reader = new MultiFormatReader();

    private CaptureAction action;
    private SurfaceView surfaceView;
    private Camera camera;
    private boolean decoding;
    private boolean finished;
    /** the scan page configured on the server (APPCENTER) */
    private String scanConfig;
    private BaiduLocator locator;
    /** whether the scan page fetch has returned (APPCENTER) */
    private boolean configFetched;
    /** a code found before the scan page fetch returned */
    private Result pendingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = CaptureAction.fromValue(getIntent().getStringExtra("capture_action_str"));

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        hint.setText("QR");
        root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        surfaceView.getHolder().addCallback(this);

        if (action == CaptureAction.APPCENTER) {
            locator = new BaiduLocator(this);
            locator.start();
            new ScanProcessTask(this, new FinishCallback<ReturnMessage>() {
                @Override
                public void onFinish(ReturnMessage result) {
                    if (result != null && result.isSuccess() && result.body instanceof String) {
                        scanConfig = (String) result.body;
                    }
                    configFetched = true;
                    if (pendingResult != null) {
                        Result pending = pendingResult;
                        pendingResult = null;
                        onCodeFound(pending);
                    }
                }
            }, false, ScanProcessTask.ScanTaskAction.GETCONFIG).execute();
        }

        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQ_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_CAMERA) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                openCamera(surfaceView.getHolder());
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                Toast.makeText(this, "no camera", Toast.LENGTH_SHORT).show();
                return;
            }
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "openCamera failed", e);
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decoding || finished || data == null) {
            return;
        }
        Camera.Size size;
        try {
            size = cam.getParameters().getPreviewSize();
        } catch (Exception e) {
            return;
        }
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = decodeFrame(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        if (result != null && !finished) {
                            onCodeFound(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes a preview frame (NV21: its first width * height bytes are the luminance); null when
     * it holds no readable code.
     */
    Result decodeFrame(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Handles a decoded code according to the action of this screen.
     */
    void onCodeFound(Result result) {
        finished = true;
        closeCamera();
        if (action == CaptureAction.DEFAULT) {
            Intent data = new Intent();
            data.putExtra("scan_type", result.getBarcodeFormat().toString());
            data.putExtra("scan_result", result.getText());
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        if (!configFetched) {
            pendingResult = result;
            return;
        }
        new ScanProcessTask(this, new FinishCallback<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage processed) {
                if (processed != null && processed.body instanceof String && !TextUtils.isEmpty((String) processed.body)) {
                    Toast.makeText(CaptureActivity.this, (String) processed.body, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        }, true, ScanProcessTask.ScanTaskAction.PROCESSDATA, scanConfig, result, locator).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!finished && surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            openCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        decoder.shutdownNow();
        if (locator != null) {
            locator.stop();
        }
        super.onDestroy();
    }
}
