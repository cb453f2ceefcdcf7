/*
 * Plays a conference recording, either as a direct video stream in a VideoView or as a web page in
 * a WebView, and offers forwarding, sharing, opening in a browser and deletion. onCreate reads the
 * message, conference summary and event id from the intent. initViews then picks which view to
 * show from the URL, and initPlayer sets the title and player listeners and gates playback: an
 * empty URL shows a deleted notice, no network shows an error, mobile data asks for confirmation,
 * and otherwise loadVideo starts. A non-empty URL ending in .mp4 or .m3u8 counts as video and any
 * other non-empty URL as a web page. Deletion runs on an RxJava io thread, reports back on the
 * main thread, and its subscription is cleared in onDestroy.
 */
package com.sellelor.uc.activity.msgmgr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.sellelor.common.baselib.widget.Menu;
import com.sellelor.common.baselib.widget.PopupWindowHelper;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.conf.ConfRecordingShareWindow;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class MeetingRecordActivity extends BaseActivity implements View.OnClickListener {
    private final static String logTag = "MeetingRecordActivity";

    private VideoView videoView;
    private Message message;
    private ConfSummary confSummary;
    private long eventId;
    private ImageView backButton;
    private ImageView moreButton;
    private TextView titleView;
    private ProgressBar progressBar;

    private MediaController mediaController;
    private Dialog dialog;
    /**
     * Playback offset in milliseconds, read back from the "Position" key in
     * onRestoreInstanceState.
     */
    private int position;
    private View actionBar;
    /**
     * Taken from the summary's video info, so it stays null when the intent carries no summary or
     * video.
     */
    private String videoUrl;
    private ConfVideoInfo confVideoInfo;
    private WebView webView;
    private View shadowView;

    /**
     * Holds the delete subscription so that onDestroy can dispose it.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.meeting_record_video);

        // readIntent must come first, because initViews and initPlayer both branch on videoUrl and
        // confVideoInfo.
        readIntent();
        initViews();
        initPlayer();
    }

    private void readIntent() {
        Intent intent = this.getIntent();
        message = (Message) intent.getSerializableExtra("extra_message");
        confSummary = (ConfSummary) intent.getSerializableExtra("extra_conf_video_info");
        // Passed to deleteSummary when the recording is deleted; a missing extra reads as 0.
        eventId = intent.getLongExtra("extra_event_id", 0);
        if (confSummary != null) {
            confVideoInfo = confSummary.video;
        }
        if (confVideoInfo != null) {
            videoUrl = confVideoInfo.url;
        }
    }

    @SuppressLint("NewApi")
    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        moreButton = (ImageView) findViewById(R.id.common_more_btn);
        moreButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.common_title_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        actionBar = findViewById(R.id.chat_action_bar);
        webView = (WebView) findViewById(R.id.meeting_record_webview);
        videoView = (VideoView) findViewById(R.id.meeting_record_videoview);
        shadowView = findViewById(R.id.bg_shadow_view);

        // Runs before the URL check, so orientation is applied even when there is nothing to play.
        adjustLayout();

        // With no URL, neither the web view nor the video view is made visible.
        if (StringUtil2.isEmpty(videoUrl)) {
            return;
        }

        if (isWebPage(videoUrl)) {
            // Only web pages get the more menu, so browser, share and delete are reachable only in
            // that mode.
            moreButton.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            configWebView(webView);
        } else {
            videoView.setVisibility(View.VISIBLE);
        }
    }

    private void configWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // JavaScript and DOM storage are enabled for the recording page, and on API 17 and later
        // media may autoplay without a tap.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Removes the searchBoxJavaBridge_ object that some older WebView versions expose to page
        // script.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // 启用H5离线缓存
        webView.getSettings().setAppCacheEnabled(true);

        // 设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Forwards page console output to the app log, with source and line number.
                CharSequence log = TextUtils.concat(consoleMessage.message() + ", source: " + consoleMessage.sourceId()
                        + " in " + consoleMessage.lineNumber());
                LogUtil.info(logTag, "webview: " + consoleMessage.messageLevel() + " " + log);
                return super.onConsoleMessage(consoleMessage);
            }

        });

        // Set after the other options, so pages load from the network rather than the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void initPlayer() {
        String title = "";
        if (confVideoInfo == null) {
            // No video info: the title stays empty and the deleted-recording dialog follows.
        } else if (confSummary.isContentVideo()) {
            title = String.format(getString(R.string.chatoption_summary_title), confVideoInfo.fileName);
        } else {
            title = String.format(getString(R.string.chatoption_broadcasting_des), confVideoInfo.fileName);
        }
        titleView.setText(title);

        // isWebPage is false for an empty URL, so the video listeners are also set up in that case
        // before the deleted-recording dialog is shown.
        if (!isWebPage(videoUrl)) {
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    progressBar.setVisibility(View.GONE);
                    // mediaController is created further down, but this listener only fires after
                    // playback starts in loadVideo, when it already exists.
                    mediaController.show();

                    // Shows at most one error dialog at a time; its button clears the field, so a
                    // later error can show a new one.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = DialogHelper.showCustomAlertMessage(null,
                                getString(R.string.meeting_record_play_err),
                                getString(R.string.meeting_record_known), null, MeetingRecordActivity.this,
                                (dialogInterface, i) -> onErrorDialogDismiss(dialogInterface, i), null, false);
                    }

                    return true;
                }

                private void onErrorDialogDismiss(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                    dialog = null;
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaController.show();
                }
            });

            // The spinner stays visible until the first frame renders on API 17 and later; below
            // that it is hidden at once.
            progressBar.setVisibility(View.VISIBLE);

            // API Level >= 17
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // Returning true marks each info event as handled.
                        return true;
                    }
                });
            }
            // API Level < 17
            else {
                progressBar.setVisibility(View.GONE);
            }

            mediaController = new MediaController(this) {
                @Override
                public void hide() {
                    super.hide();
                }
            };

            // The view and the controller are linked both ways so the controls can drive playback.
            videoView.setMediaController(mediaController);
            mediaController.setMediaPlayer(videoView);
        }

        Resources resources = this.getResources();
        // An empty URL means the recording is gone, so the check comes before any network test.
        if (TextUtils.isEmpty(videoUrl)) {
            DialogHelper.showCustomAlertMessage(null, resources.getString(R.string.meeting_record_has_delete),
                    resources.getString(R.string.meeting_record_known), null, this,
                    (dialogInterface, i) -> onDeleteDialogDismiss(dialogInterface, i), null, false);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            DialogHelper.showCustomAlertMessage(null, resources.getString(R.string.meeting_record_init_err),
                    resources.getString(R.string.meeting_record_known), null, this,
                    (dialogInterface, i) -> dismissDialog(dialogInterface, i), null, false);
            return;
        }

        // On mobile data, playback waits for the user: continue runs retryLoad, and cancel only
        // closes the dialog.
        if (!NetworkUtil.isWifiConnected(this)) {
            DialogHelper.showCustomAlertMessage(resources.getString(R.string.common_prompt_dialog_title),
                    resources.getString(R.string.meeting_record_play_in_net),
                    resources.getString(R.string.common_continue_btn_title),
                    resources.getString(R.string.common_cancel_btn_title), this,
                    (dialogInterface, i) -> retryLoad(dialogInterface, i), (dialogInterface, i) -> closeDialog(dialogInterface, i), false);
            return;
        }

        //把视频加载进来
        loadVideo();
    }

    private void onDeleteDialogDismiss(DialogInterface d, int which) {
        d.dismiss();
        // Also hides the spinner that initPlayer showed for the video path.
        progressBar.setVisibility(View.GONE);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private void retryLoad(DialogInterface dialogInterface, int which) {
        loadVideo();
    }

    private static void closeDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_more_btn:
                showMoreMenu(view);
                break;
            // Forwards the original chat message when launched from one. Otherwise it builds a
            // meeting-record MediaContent from the video info; with neither, nothing happens.
            case R.id.forward:
                if (this.message != null) {
                    ForwardMsgHelper.forwardMessage(this, this.message);
                } else if (this.confVideoInfo != null) {
                    MediaContent mediaContent = new MediaContent();
                    mediaContent.setMedia_duration(confVideoInfo.duration);
                    mediaContent.setOperatorId(confVideoInfo.operatorId);
                    mediaContent.setMedia_filename(confVideoInfo.fileName);
                    mediaContent.setMedia_down_url(confVideoInfo.url);
                    mediaContent.setMedia_type(ChatMediaType.MediaTypeMeetingRecord);
                    mediaContent.setMedia_thumb(confVideoInfo.thumbUrl);

                    ForwardMsgHelper.forwardContent(this, mediaContent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Decides by suffix only, with case counting: "…/a.mp4" and "…/a.m3u8" are video,
     * "…/play?id=1" or "…/a.MP4" are web pages, and null or empty is not a web page.
     */
    private boolean isWebPage(String url) {
        if (StringUtil2.isEmpty(url)) {
            return false;
        }

        if (url.endsWith(".mp4") || url.endsWith(".m3u8")) {
            return false;
        }
        return true;
    }


    public boolean isPortrait() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Landscape hides the action bar and stretches the video view over the whole layout.
     */
    private void adjustLayout() {
        if (isPortrait()) {
            actionBar.setVisibility(View.VISIBLE);
        } else {
            actionBar.setVisibility(View.GONE);
            this.setFullScreen();
        }
    }

    @Override
    public void setFullScreen() {
        // Matches the parent and pins all four edges, so the video fills the screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        videoView.setLayoutParams(params);
    }

    protected void loadVideo() {
        if (StringUtil2.isEmpty(videoUrl)) {
            LogUtil.error(logTag, "video url is null");
            return;
        }
        LogUtil.info(logTag, "videoUrl: " + videoUrl);

        if (isWebPage(videoUrl)) {
            // The suffix begins with "&", so it extends a query string. It is written back into
            // videoUrl, so a later loadVideo or the browser menu item uses the suffixed URL.
            videoUrl = videoUrl + "&from=qsbee";
            webView.loadUrl(videoUrl);
        } else {
            videoView.setVideoURI(Uri.parse(videoUrl));
            // Called only after the network and Wi-Fi checks in initPlayer, or after the user
            // accepts mobile data.
            videoView.start();
        }

        LogUtil.info(logTag, "real load url: " + videoUrl);
    }

    /**
     * Selections come back as label text, so onMenuSelected must compare against these same
     * strings.
     */
    private void showMoreMenu(View anchor) {
        List<Menu> menuList = new ArrayList<Menu>();
        menuList.add(new Menu(getString(R.string.msg_open_with_brower), R.color.bl_black_88));
        menuList.add(new Menu(getString(R.string.uc_conf_share_recording), R.color.bl_black_88));
        menuList.add(new Menu(getString(R.string.common_del_btn_title), R.color.bl_black_88));
        PopupWindowHelper.INSTANCE.showCustomMenu(this, menuList,
                (PopupWindowHelper.IDialogResultListener<String>) (text) -> {
                    onMenuSelected(anchor, text);
                }, anchor, 0, 0);
    }

    private void onMenuSelected(View anchor, String text) {
        if (getString(R.string.msg_open_with_brower).equals(text)) {
            if (!StringUtil2.isEmpty(videoUrl)) {
                Uri uri = Uri.parse(videoUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.startActivity(intent);
            }
        } else if (getString(R.string.uc_conf_share_recording).equals(text)) {
            ConfRecordingShareWindow shareWindow = new ConfRecordingShareWindow();
            // The share window receives the summary's content type and the video info before it is
            // shown.
            shareWindow.create(this, anchor, shadowView, false, confSummary.contentType);
            shareWindow.setVideoInfo(confVideoInfo);
            shareWindow.showWindow();
        } else if (getString(R.string.common_del_btn_title).equals(text)) {
            // The delete request runs in deleteRecord on a background thread when subscribed.
            Observable<Integer> request = Observable.create((ObservableEmitter<Integer> emitter) -> {
                    deleteRecord(emitter);
            });
            // Only the terminal events matter: completion shows success and closes the screen, and
            // an error shows a failure toast.
            io.reactivex.observers.DisposableObserver<Integer> subscribe = new io.reactivex.observers.DisposableObserver<Integer>() {

                @Override
                public void onNext(Integer o) {

                }

                @Override
                public void onError(Throwable e) {
                    DialogHelper.showToast(getString(R.string.meeting_record_delete_failure), true);
                }

                @Override
                public void onComplete() {
                    DialogHelper.showToast(getString(R.string.meeting_record_delete_succes), true);
                    finish();
                }
            };
            // The server call runs on the io scheduler and the toasts and finish run on the main
            // thread.
            request.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(subscribe);
            disposables.add(subscribe);
        }
    }

    /**
     * With no summary this returns without calling the emitter, so neither toast appears. A failed
     * reply calls emitter.onError with null.
     */
    private void deleteRecord(ObservableEmitter<Integer> emitter) throws Exception {
        if (confSummary == null) {
            return;
        }

        // The recording is identified by the event id from the intent together with the summary's
        // id.
        ReturnMessage rm = ConferenceManager.getInstance().deleteSummary(eventId, confSummary.summaryId, 0);
        if (rm.isSuccess()) {
            emitter.onComplete();
        } else {
            emitter.onError(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the playback offset so that onRestoreInstanceState can seek back to it after
        // recreation.
        outState.putInt("Position", videoView.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so videoView already exists when seekTo is called.
        position = savedInstanceState.getInt("Position");
        videoView.seekTo(position);
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the delete subscription, so a late result can't show a toast or call finish on
        // a destroyed activity.
        disposables.clear();
    }
}
