/*
 * Plays a video inside a fragment, taking the file description and flags from the hosting
 * activity's intent. Once read-storage permission is held, the views are bound and loadVideo is
 * posted 300 ms later. A cached copy is played locally, decrypted to a temp path first if
 * encrypted; otherwise a stream URL is requested and playback starts in onResult. A loading view
 * inside contentLayout shows progress and, through showError, messages. Touches and orientation
 * changes toggle system UI and action bar visibility, and the options menu offers sending the file
 * to another app.
 */
package com.velvovik.cloud.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velvovik.cloud.AppConstants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.crypto.FileCipher;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.UriListData;
import com.velvovik.cloud.transfer.DownloadDialog;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.fragment.WaterMarkFragment;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.Logger2;

import java.io.File;

public class VideoPreviewFragment extends WaterMarkFragment implements HttpEngine.ResultCallback {

    /**
     * Pending URL request from loadVideo; onDetach cancels it and clears the field.
     */
    private AsyncTask downloadTask;
    /**
     * Handler and runnable for the delayed loadVideo call are kept so onDetach can remove the
     * callback before it runs on a detached fragment.
     */
    private Handler loadHandler;
    private Runnable loadRunnable;

    private VideoView videoView;
    private View loadingView;
    private RelativeLayout contentLayout;
    private MediaController mediaController;

    private FileData fileData;
    private int previewType;
    /**
     * Set from the URI the server returned; only the player error listener reads it, to choose the
     * inner-server message.
     */
    private boolean fromInnerServer;
    /**
     * Read from the intent extra "file_read"; it decides whether the menu is inflated and whether
     * sending to another app opens the download dialog.
     */
    private boolean fileReadable;
    /**
     * Starts false, so controls behave as in portrait until onConfigurationChanged reports
     * landscape.
     */
    private boolean isLandscape;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.activity_video_preview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Request code 121 must match the check in onRequestPermissionsResult; when this returns
        // false, the preview starts only from that callback.
        if (SessionFileUtil.checkPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 121)) {
            startPreview();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 121) {
            // An empty or denied result leaves the screen without a preview.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPreview();
            }
        }
    }

    private void startPreview() {
        initViews();
        loadHandler = new Handler();
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                loadVideo();
            }
        };
        // The load runs 300 ms after the views are bound, on the handler of the thread that
        // created it.
        loadHandler.postDelayed(loadRunnable, 300);
    }

    private void initViews() {
        contentLayout = (RelativeLayout) getView().findViewById(R.id.video_preview_content_rl);
        videoView = (VideoView) getView().findViewById(R.id.video_preview_view_content_vv);
    }

    private void loadVideo() {
        Intent intent = getActivity().getIntent();
        // Extras are read here rather than at creation, so fileReadable only takes effect when
        // supportInvalidateOptionsMenu at the end rebuilds the menu.
        fileData = intent.getParcelableExtra("filedata");
        fileReadable = intent.getBooleanExtra("file_read", false);
        previewType = intent.getIntExtra("preview_type", 0);

        final int memberId = fileData.getMountId();
        getActivity().setTitle(fileData.getFileName());

        // Cached files are played in place, or from the decrypted path if encrypted. An encrypted cache copy is first
        // decrypted into that path. Otherwise the URL is fetched and playback starts in onResult.
        if (SessionFileUtil.isFileCachedFor(fileData.getFileHash(), fileData.getFileSize(), fileData.getFileName())) {
            String cachePath = YKConfig.getFileCachePath(fileData.getFileHash());
            String receivePath = YKConfig.getTempCachePath(fileData.getFileHash());
            // Decryption runs inline before playVideo, so playback waits until the whole file is
            // written to the temp path.
            if (FileCipher.getInstance().isEncrypted(cachePath)) {
                FileCipher.getInstance().decryptFile(new File(cachePath), new File(receivePath));
            } else {
                receivePath = cachePath;
            }
            playVideo(receivePath);

        } else {
            // The returned task is kept so onDetach can cancel it; the result arrives in onResult.
            downloadTask = CloudApi.getInstance().getUrlByFilehashAsync(memberId, fileData.getFileHash(), "", true, this);
        }

        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Sets up the VideoView with a new MediaController and listeners; playback itself starts only
     * when the prepared listener fires. Any exception during setup shows the play-error message in
     * the loading view.
     */
    public void playVideo(String uri) {
        Logger2.info("VideoPreviewActivity", "playVideo path is " + uri);
        try {
            videoView.setVisibility(View.VISIBLE);
            // The loading view stays until the prepared or error listener removes it.
            setLoadingVisible(true);
            getActivity().getWindow().setFormat(PixelFormat.TRANSPARENT);
            mediaController = new MediaController(getActivity());
            Uri windowUri = Uri.parse(uri);

            videoView.setMediaController(this.mediaController);
            videoView.setVideoURI(windowUri);
            videoView.setZOrderOnTop(true);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    removeLoadingView();
                    // Once prepared, system bars are shown (and in portrait the action bar) before
                    // playback begins.
                    setControlsVisible(true);
                    videoView.start();
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                    removeLoadingView();
                    videoView.setVisibility(View.GONE);
                    if (fromInnerServer) {
                        showError(getString(R.string.yk_file_preview_error_inner_server));
                    }
                    // Returning false leaves the error to VideoView's default handling, which
                    // shows its own error dialog.
                    return false;
                }
            });

            videoView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Controls count as visible when the hide-navigation flag is clear, so each
                    // touch flips them. Returning false lets VideoView still handle the touch.
                    boolean controlsVisible = (getActivity().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                    setControlsVisible(!controlsVisible);
                    return false;
                }
            });

        } catch (Exception e) {
            showError(getString(R.string.tip_play_video_error));
            Logger2.error("VideoPreviewActivity", "Video Play Error :" + e.getMessage());
        }
    }

    /**
     * Builds the flags from zero on each call. Example: landscape and hidden give
     * LAYOUT_HIDE_NAVIGATION, LAYOUT_FULLSCREEN, LOW_PROFILE, HIDE_NAVIGATION and FULLSCREEN;
     * portrait and visible give 0, clearing all flags. The action bar is toggled only in portrait;
     * in landscape it is left as onConfigurationChanged set it.
     */
    private void setControlsVisible(boolean visible) {
        int systemUiVisibility = 0;
        if (isLandscape) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (!visible) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        getActivity().getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);

        if (getActivity() instanceof AppCompatActivity) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                if (!isLandscape) {
                    if (visible) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                    } else {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Undefined orientations return early and leave isLandscape unchanged.
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape hides system UI and the action bar. Returning to portrait changes no flags
        // here, so the bars come back on the next touch.
        if (isLandscape) {
            setControlsVisible(false);
            if (getActivity() instanceof AppCompatActivity) {
                if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                }
            }
        }
    }

    /**
     * Callback for the URL request made in loadVideo. A network error, a null result, a non-200
     * code (shown with the server message) or an empty URI list each end in showError. On success
     * only the first URI is played.
     */
    @Override
    public void onResult(int token, Object obj, int errorType) {
        // 1: network not available
        if (errorType == 1) {
            showError(getString(R.string.tip_net_is_not_available));
            return;
        }

        if (obj != null) {
            UriListData uriListData = (UriListData) obj;
            int code = uriListData.getCode();
            if (code == 200) {
                String[] uris = uriListData.getUris();
                if (uris != null && uris.length > 0) {
                    String uri = uris[0];
                    playVideo(uri);
                    fromInnerServer = YKConfig.isUnknownHost(uri);
                } else {
                    showError(getString(R.string.tip_connect_server_failed));
                }
            } else {
                String message = uriListData.getErrorMsg();
                showError(message);
            }
        } else {
            showError(getString(R.string.tip_connect_server_failed));
        }
    }

    /**
     * The view is inflated once and added only when its root id is not already in contentLayout,
     * so repeated calls add no duplicate. Its layout params exist only after addView, which is why
     * the centering rule is set afterwards.
     */
    private void addLoadingView() {
        if (contentLayout != null) {
            if (loadingView == null) {
                loadingView = getActivity().getLayoutInflater().inflate(R.layout.video_preview_loading_info_view, null);
            }
            if (contentLayout.findViewById(R.id.view_preview_loading_info_view_ll) == null) {
                contentLayout.addView(loadingView);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            }
        }
    }

    /**
     * Re-adds the loading view if it was removed, then toggles only its progress bar, so the
     * description text stays visible either way.
     */
    private void setLoadingVisible(boolean visible) {
        addLoadingView();
        contentLayout.findViewById(R.id.progress_view_progress_pb).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void removeLoadingView() {
        if (contentLayout != null) {
            contentLayout.removeView(loadingView);
        }
    }

    /**
     * Errors reuse the loading view: the progress bar is hidden and the description text shows the
     * message.
     */
    private void showError(String errorMsg) {
        setLoadingVisible(false);
        ((TextView) contentLayout.findViewById(R.id.progress_view_description_tv)).setText(errorMsg);
    }

    private void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops a load that has not run yet and cancels an in-flight URL request, so neither
        // starts work for a detached fragment.
        if (loadHandler != null) {
            loadHandler.removeCallbacks(loadRunnable);
        }

        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // fileReadable stays false until loadVideo runs and invalidates the menu, so the first
        // pass may build no items.
        if (fileReadable) {
            inflater.inflate(R.menu.menu_preview_video, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_send_another_app) {
            // Pausing first keeps the video from playing on behind the dialog.
            pauseVideo();

            if (fileReadable) {
                // previewType selects the type label passed to the dialog.
                DownloadDialog.getInstance().show(getActivity(), fileData, 0, AppConstants.typeLabels.get(previewType).intValue());
            } else {
                DialogUtils2.showMessage(R.string.tip_you_need_to_have_download_permission);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
