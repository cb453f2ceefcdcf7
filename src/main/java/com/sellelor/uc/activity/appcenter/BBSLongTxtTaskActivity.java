/*
 * Runs the editor screen for one long-text BBS sub-task: plain text with a length counter, or,
 * when textType is 2, rich content that mixes text with image, video, audio and file items.
 * parseContent reads the JSON item array into the ChatEditText, where each media item is a span
 * over its own "<bbs.media>"-wrapped JSON text, and getFinalContent splits the editor text on that
 * marker to rebuild the array. UploadTask and ImageLoadTask run on a shared pool and find their
 * span again by matching span data, replacing it as progress, success or failure arrives.
 * Navigation first checks pending uploads and recording, then submits changed content and stores
 * the server's reply in subTask.
 */
package com.sellelor.uc.activity.appcenter;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.ChatEditText;
import com.sellelor.uc.activity.chat.MediaCompressTask;
import com.sellelor.uc.activity.chat.VideoCaptureActivity;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.TimeUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.MediaContent;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every listener interface itself, so the one activity instance receives text-watch,
 * focus, audio bar, audio panel, media bar, tag-click and paste callbacks; bindListeners decides
 * which of them are attached.
 */
public class BBSLongTxtTaskActivity extends BbsSubTaskBaseActivity implements TextWatcher, View.OnFocusChangeListener, BBSAudioBar.OnAudioBarListener,
    BBSAudioPanel.AudioPanelListener, BBSMediaBar.MediaIconClickListener, BbsTagSpan.OnTagClickListener, ChatEditText.PasteListener {

    /**
     * Holds all content; each media item sits in it as a BbsTagSpan over its "<bbs.media>"-wrapped
     * JSON text, so the plain string of the editor is also the saved form.
     */
    private ChatEditText editText;
    private View spaceView;
    private TextView txtNumView;
    private BBSMediaBar mediaBar;
    private LinearLayout picPanel, videoPanel;
    private BBSAudioPanel audioPanel;
    private RelativeLayout choosePicLayout, shootPicLayout, chooseVideoLayout, shootVideoLayout;
    private BBSAudioBar audioBar;
    /**
     * Captured in bindListeners before checkSubTask may set the key listener to null, so a later
     * checkSubTask can turn typing back on.
     */
    private KeyListener savedKeyListener;
    /**
     * Camera output path made by shootPic; the results for request codes 2 and 32 read it again to
     * check the file and to compress it.
     */
    private String mediaFilePath;
    /**
     * Snapshot taken by showApprovalMode through getFinalContent; checkSubTask parses it instead
     * of subTask.content in feedback mode or when the saved content is empty.
     */
    private String initialContent;
    private TelephonyManager telephonyManager;
    /**
     * Non-null means the call-state listener is registered; registerPhoneStateListener uses it to
     * register only once, and onDestroy uses it to unregister.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Shared by the audio UploadTask steps: it holds the uploading popup, then the success or
     * failure popup that is dismissed one second later.
     */
    private PopupWindow progressPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initTaskData uses views found in initViews, and bindListeners saves the
        // key listener before checkSubTask may clear it for read-only mode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_long_txt_task);
        logTag = BBSLongTxtTaskActivity.class.getSimpleName();
        LogUtil.i(logTag, "onCreate");
        initViews();
        initTaskData();
        bindListeners();
        checkSubTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, but the null check inside means the listener is registered once
        // and stays until onDestroy.
        registerPhoneStateListener();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Resize mode lets the layout shrink above the keyboard so the media bar and panels stay
        // visible; the hidden state keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        editText = (ChatEditText) findViewById(R.id.et_info);
        spaceView = findViewById(R.id.space);
        txtNumView = (TextView) findViewById(R.id.tv_txt_num);
        mediaBar = (BBSMediaBar) findViewById(R.id.media_bar);
        picPanel = (LinearLayout) findViewById(R.id.panel_pic);
        videoPanel = (LinearLayout) findViewById(R.id.panel_video);
        audioPanel = (BBSAudioPanel) findViewById(R.id.panel_audio);
        choosePicLayout = (RelativeLayout) findViewById(R.id.rl_choose_pic);
        shootPicLayout = (RelativeLayout) findViewById(R.id.rl_shoot_pic);
        chooseVideoLayout = (RelativeLayout) findViewById(R.id.rl_choose_video);
        shootVideoLayout = (RelativeLayout) findViewById(R.id.rl_shoot_video);
        // The audio bar is built in code and added to the inherited descLayout; it stays GONE
        // until used for playback.
        audioBar = new BBSAudioBar(activityContext);
        audioBar.setProUpdatePeriod(1000);
        audioBar.setVisibility(View.GONE);
        // add audio bar to the description layout
        descLayout.addView(audioBar);
        // Limits one recording to 2 * 3600 * 1000 = 7,200,000 ms, that is two hours.
        audioPanel.setMaxRecTime(2 * 3600 * 1000);
    }

    @Override
    protected void initTaskData() {
        super.initTaskData();
        // finish() does not stop onCreate, so bindListeners and checkSubTask still run afterwards;
        // each of them checks subTask for null on its own.
        if (subTask == null) {
            LogUtil.e(logTag, "initTaskData -> get subTask error, this activity must finish. subTask id = " + subTaskId);
            finish();
            return;
        }
        // The media bar starts hidden in both modes; showMediaBar only makes it visible for the
        // feedback text type.
        mediaBar.setVisibility(View.GONE);
        if (isFeedbackSubTask()) {
            editText.setMovementMethod(new AppMsgLinkMovement());
            editText.setHint(R.string.bbs_txt_task_input_rtf_tip);
        }
    }

    private boolean isFeedbackSubTask() {
        // A textType of 2 selects the rich editor with media; any other value, or a null subTask,
        // gives plain text.
        return subTask != null && subTask.textType == 2;
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        savedKeyListener = editText.getKeyListener();
        // Plain text gets only the counter, and only when maxSize is positive; no media or click
        // listeners are bound, so the media code paths stay unreachable in this mode.
        if (!isFeedbackSubTask()) {
            if (subTask != null && subTask.maxSize > 0) {
                txtNumView.setVisibility(View.VISIBLE);
                editText.addTextChangedListener(BBSLongTxtTaskActivity.this);
            }
            return;
        }

        // The tag click listener is set on BbsTagSpan itself rather than on a span instance, which
        // is why onDestroy sets it back to null.
        editText.setOnClickListener(BBSLongTxtTaskActivity.this);
        mediaBar.setOnMediaIconClickListener(BBSLongTxtTaskActivity.this);
        choosePicLayout.setOnClickListener(BBSLongTxtTaskActivity.this);
        shootPicLayout.setOnClickListener(BBSLongTxtTaskActivity.this);
        chooseVideoLayout.setOnClickListener(BBSLongTxtTaskActivity.this);
        shootVideoLayout.setOnClickListener(BBSLongTxtTaskActivity.this);
        audioPanel.setOnAudioPanelListener(BBSLongTxtTaskActivity.this);
        audioBar.setOnAudioBarListener(BBSLongTxtTaskActivity.this);
        BbsTagSpan.setOnTagClickListener(BBSLongTxtTaskActivity.this);
        editText.setOnPasteListener(BBSLongTxtTaskActivity.this);
    }

    @Override
    protected void checkSubTask() {
        super.checkSubTask();
        if (subTask == null) {
            LogUtil.e(logTag, "initTaskData -> get subTask error, this activity must finish. subTask id = " + subTaskId);
            finish();
            return;
        }

        // The counter starts as "0/maxSize", e.g. "0/500"; the parseContent call below then fires
        // afterTextChanged, which writes the real count.
        txtNumView.setText("0" + "/" + subTask.maxSize);

        // Editable tasks and feedback mode get the saved key listener, a cursor and focus
        // handling; any other case is read-only with a null key listener, no cursor and no space
        // or focus handlers.
        if (isEditable) {
            editText.setKeyListener(savedKeyListener);
            editText.setCursorVisible(true);
            spaceView.setOnClickListener(this);
            editText.setOnFocusChangeListener(this);
        } else {
            if (isFeedbackMode) {
                editText.setKeyListener(savedKeyListener);
                editText.setCursorVisible(true);
                spaceView.setOnClickListener(this);
                editText.setOnFocusChangeListener(this);
            } else {
                editText.setKeyListener(null);
                editText.setCursorVisible(false);
                spaceView.setOnClickListener(null);
                editText.setOnFocusChangeListener(null);
            }
        }
        // Clearing first is needed because parseContent only inserts or appends. Example: not in
        // feedback mode with subTask.content empty, so initialContent is parsed, and when that is
        // null the editor stays empty.
        if (isFeedbackMode || TextUtils.isEmpty(subTask.content)) {
            editText.setText(null);
            parseContent(initialContent);
        } else {
            editText.setText(null);
            parseContent(subTask.content);
        }
    }

    @Override
    protected void showApprovalMode() {
        // Panels and bar are hidden, and the current editor state is stored in initialContent
        // before the base class switches mode, so checkSubTask can rebuild the editor from it
        // later.
        hideMediaPanelIfShown();
        hideMediaBar();
        initialContent = getFinalContent();
        super.showApprovalMode();
    }

    private void registerPhoneStateListener() {
        // A second call, e.g. from a later onStart, returns here instead of registering another
        // listener.
        if (phoneStateListener != null) return;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Only ringing and idle act: ringing pauses audio recording, idle continues it,
                // and off-hook is left as it is.
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:// 通话状态
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:// 响铃状态,有电话时，触发
                        LogUtil.i(logTag, "onCallStateChanged -> CALL_STATE_RINGING");
                        audioPanel.recPause();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE: // 待机，无通话状态
                        LogUtil.i(logTag, "onCallStateChanged -> CALL_STATE_IDLE");
                        audioPanel.recContinue();
                        break;
                }
            }
        };
        // LISTEN_CALL_STATE delivers the call-state changes to onCallStateChanged; onDestroy
        // unregisters it with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void hideMediaPanelIfShown() {
        if (isAnyPanelVisible()) {
            // Passing all false also hides the soft keyboard, because the showKeyboard flag is
            // false.
            setPanelVisibilityFlags(false, false, false, false, false);
        }
    }

    private boolean isAnyPanelVisible() {
        // Only the three inline panels count; the cloud-file choice opens a separate picker and
        // has no panel here.
        return picPanel.getVisibility() == View.VISIBLE || videoPanel.getVisibility() == View.VISIBLE || audioPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Parses a JSON array of text, file, audio, video and image items, e.g.
     * [{"type":"text","data":{"text":"..."}},
     * {"type":"audio","data":{"file_name":"1.amr","src":"...","duration":11000}}],
     * and inserts the matching spans into the editor.
     */
    private void parseContent(String json) {
        // Null or empty input clears the editor, which is how checkSubTask gets an empty editor
        // when initialContent was never set.
        if (TextUtils.isEmpty(json)) {
            editText.setText(null);
            return;
        }

        JSONArray array;
        try {
            array = new JSONArray(json);
            String spanTag = null;
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String type = jsonObject.optString("type");
                // Text items are inserted as plain strings with no span, so getFinalContent later
                // sees them as non-JSON segments and wraps them as text again.
                if (type.equals("text")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String text = dataObject.optString("text");
                        SpannableString content = new SpannableString(text);
                        insertSpan(content);
                    }
                } else if (type.equals("audio")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String src = dataObject.optString("src");
                        if (!TextUtils.isEmpty(src)) {
                            // The audio tag is rebuilt from src and duration only, with a fixed
                            // file_name; any other fields of the item are not kept. The tag text
                            // is also the span's data, which is what onTagClick and the playback
                            // callbacks compare against.
                            spanTag = String.format("<bbs.media>{\"type\":\"audio\",\"data\":{\"file_name\":\"1.amr\",\"src\":\"%1$s\",\"duration\":%2$d}}<bbs.media>", src, dataObject.optInt("duration"));
                            SpannableString content = BbsTagSpan.buildSpannable(BbsTagSpan.createAudioTag(activityContext, 11, spanTag, null, 0), spanTag);
                            insertSpan(content);
                        }
                    }
                } else if (type.equals("file")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        if (!TextUtils.isEmpty(dataObject.optString("src"))) {
                            // File items keep the complete original JSON object in the tag, so
                            // fields such as size and the local or cloud type survive for
                            // onTagClick.
                            spanTag = "<bbs.media>" + jsonObject.toString() + "<bbs.media>";
                            SpannableString content = BbsTagSpan.buildSpannable(BbsTagSpan.createFileTag(activityContext, spanTag), spanTag);
                            insertSpan(content);
                        }
                    }
                } else if (type.equals("image")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String src = dataObject.optString("src");
                        if (!TextUtils.isEmpty(src)) {
                            // executeOnExecutor runs onPreExecute on this thread right away, so
                            // the image placeholder is inserted now, in item order, while the
                            // bitmap arrives later.
                            ImageLoadTask loadTask = new ImageLoadTask(jsonObject.toString(), -1);
                            loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, src);
                        }
                    }
                } else if (type.equals("video")) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    if (dataObject != null) {
                        String src = dataObject.optString("src");
                        String thumb = dataObject.optString("thumb");
                        int duration = dataObject.optInt("duration");
                        // Both src and thumb are required. Duration in the JSON is in milliseconds
                        // and media_duration in seconds: 11000 becomes 11, while the tag keeps the
                        // original 11000, so 11500 stays 11500 in the tag but shows as 11.
                        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(thumb)) {
                            MediaContent mediaContent = new MediaContent();
                            mediaContent.media_thumb = thumb;
                            mediaContent.media_duration = duration / 1000;
                            mediaContent.media_down_url = src;
                            spanTag = String.format("<bbs.media>{\"type\":\"video\",\"data\":{\"file_name\":\"1.mp4\",\"src\":\"%1$s\",\"thumb\":\"%2$s\",\"duration\":%3$d}}<bbs.media>", src, mediaContent.media_thumb, duration);
                            SpannableString content = BbsTagSpan.buildSpannable(BbsTagSpan.createVideoTag(activityContext, 6, mediaContent, 0), spanTag);
                            insertSpan(content);
                        }
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            LogUtil.e(logTag, "parseContent error, invalid json: %s", json);
        }
    }


    @Override
    public void onClick(View view) {
        // The base class handles its own views first; ids it does not know fall through to the
        // cases below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.et_info:
                // Tapping the editor shows the media bar, closes all panels and opens the
                // keyboard, but only when the text can be changed.
                if (isEditable || isFeedbackMode) {
                    showMediaBar();
                    setPanelVisibilityFlags(false, false, false, false, true);
                }
                break;
            // <editor-fold desc="Choose picture">
            case R.id.rl_choose_pic:
                // RxPermissions emits one Boolean that is true only when both storage permissions
                // are granted; the Consumer casts it and branches on it.
                new com.tbruyelle.rxpermissions2.RxPermissions(this)
                        .request(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handlePermissionResult((Boolean) o);
                            }

                            public void handlePermissionResult(Boolean allGranted) throws Exception {
                                if (allGranted) {
                                    choosePic();
                                } else {
                                    LogUtil.d(logTag, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
                                    // A denied storage request shows the denied toast and then
                                    // calls finishActivitys(false), unlike the camera cases, which
                                    // only show a toast.
                                    PermissionUtil.showDeniedToast(7);
                                    try {
                                        MyApplication.getInstance().finishActivitys(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                break;
            // </editor-fold>

            // <editor-fold desc="Choose video">
            case R.id.rl_choose_video:
                // Same permission flow as choosing a picture, but success opens the video album
                // picker.
                new com.tbruyelle.rxpermissions2.RxPermissions(this)
                        .request(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handlePermissionResult((Boolean) o);
                            }

                            public void handlePermissionResult(Boolean allGranted) throws Exception {
                                if (allGranted) {
                                    chooseVideo();
                                } else {
                                    LogUtil.d(logTag, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
                                    PermissionUtil.showDeniedToast(7);
                                    try {
                                        MyApplication.getInstance().finishActivitys(false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                break;
            // </editor-fold>

            // <editor-fold desc="Shoot picture">
            case R.id.rl_shoot_pic:
                // Only the camera permission is needed to take a photo; denial shows a toast and
                // keeps the screen open.
                new com.tbruyelle.rxpermissions2.RxPermissions(this)
                        .request(permission.CAMERA)
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handlePermissionResult((Boolean) o);
                            }

                            public void handlePermissionResult(Boolean allGranted) throws Exception {
                                if (allGranted) {
                                    shootPic();
                                } else {
                                    LogUtil.d(logTag, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                                    PermissionUtil.showDeniedToast(6);
                                }
                            }
                        });
                break;
            // </editor-fold>

            // <editor-fold desc="Shoot video">
            case R.id.rl_shoot_video:
                // Video capture needs camera and microphone; on denial the toast code depends on
                // which one is missing: 6 when the camera permission is absent, otherwise 3.
                new com.tbruyelle.rxpermissions2.RxPermissions(this)
                        .request(permission.CAMERA, permission.RECORD_AUDIO)
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handlePermissionResult((Boolean) o);
                            }

                            public void handlePermissionResult(Boolean allGranted) throws Exception {
                                if (allGranted) {
                                    shootVideo();
                                } else if (!allGranted && !PermissionUtil.hasCameraPermission()) {
                                    LogUtil.d(logTag, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.CAMERA)");
                                    PermissionUtil.showDeniedToast(6);
                                } else {
                                    LogUtil.d(logTag, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.RECORD_AUDIO)");
                                    PermissionUtil.showDeniedToast(3);
                                }
                            }
                        });
                break;
            // </editor-fold>
            case R.id.space:
                // Tapping the empty space below the editor focuses it, moves the cursor to the end
                // of the text and opens the keyboard with the media bar.
                editText.requestFocus();
                editText.setCursorVisible(true);
                editText.setSelection(editText.getText().toString().length());
                showMediaBar();
                setPanelVisibilityFlags(false, false, false, false, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus acts; losing focus leaves the bar and panels as they are.
        if (hasFocus) {
            showMediaBar();
            setPanelVisibilityFlags(false, false, false, false, true);
        }
    }

    private void hideMediaBar() {
        // The bar is only ever toggled for the feedback text type, so in plain mode it stays
        // hidden from initTaskData on.
        if (isFeedbackSubTask()) {
            mediaBar.setVisibility(View.GONE);
        }
    }

    private void showMediaBar() {
        if (isFeedbackSubTask()) {
            mediaBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts every character, e.g. 512 characters with maxSize 500 shows "512/500"; typing is
        // not blocked here, and navigateSubTask cuts the text to maxSize instead.
        txtNumView.setText(s.toString().length() + "/" + subTask.maxSize);
    }

    @Override
    public void onIconClick(boolean isPicPanelVisible, boolean isVideoPanelVisible, boolean isAudioPanelVisible, boolean openCloudFile, boolean showKeyboard) {
        // The media bar decides the target panel state and this method passes it through
        // unchanged.
        setPanelVisibilityFlags(isPicPanelVisible, isVideoPanelVisible, isAudioPanelVisible, openCloudFile, showKeyboard);
    }

    @Override
    public boolean onPaste(CharSequence text) {
        // Example: "<bbs.media>{a}<bbs.media>x<bbs.media>{b}<bbs.media>" splits into "", "{a}",
        // "x", "{b}"; the empty string and "x" fail JSON parsing and are dropped, and parseContent
        // inserts items a and b at the cursor.
        String str = text.toString();
        if (str.startsWith("<bbs.media>") && str.endsWith("<bbs.media>")) {
            String[] data = str.split("<bbs.media>");
            JSONArray array = new JSONArray();
            for (int i = 0; i < data.length; i++) {
                try {
                    JSONObject object = new JSONObject(data[i]);
                    array.put(object);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            parseContent(array.toString());
            return true;
        } else {
            // Returns false only for text without the marker; text that contains it but is not
            // wrapped at both ends gets true and nothing is inserted.
            if (!str.contains("<bbs.media>")) {
                return false;
            }
            return true;
        }
    }

    @Override
    public void onTagClick(int type, Object obj) {
        // A null span object ends the method here, so the keyboard-hiding post at the end does not
        // run for it.
        if (obj == null) {
            LogUtil.d(logTag, "onTaskSpanClick -> span's obj is null, span type = %d", type);
            return;
        }
        switch (type) {
            case -2: {
                // image placeholder clicked: load the image
                String imageTag = (String) obj;
                try {
                    String src = new JSONObject(imageTag).optJSONObject("data").optString("src");
                    if (TextUtils.isEmpty(src)) return;
                    ImageLoadTask loadTask = new ImageLoadTask(imageTag, -1);
                    loadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, src);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 6:
                // The span's object is the MediaContent built by parseContent or by the upload
                // code, and it is handed to playVideo.
                playVideo((MediaContent) obj, null);
                break;
            case 11: {
                // The bar is tagged with the full tag string so the play-progress callbacks can
                // find this exact span by equality. Splitting "<bbs.media>{...}<bbs.media>" gives
                // "" and "{...}", so the JSON is at index 1.
                audioBar.reset();
                audioBar.setTag(obj);
                String[] data = ((String) obj).split("<bbs.media>");
                if (data.length < 1) return;
                try {
                    JSONObject jsonObject = new JSONObject(data[1]);
                    String playUrl = jsonObject.optJSONObject("data").optString("src");
                    audioBar.play(playUrl);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            }
            // Type 12 is the state onPlayProgress gives the playing span, so a second click on it
            // stops playback.
            case 12:
                // stop playing audio
                audioBar.stopVoice();
                break;
            // The attachment JSON is also at index 1 after the split. A "local" type opens the
            // file as a document, "cloud" opens src as a URL, and with no type a src that parses
            // as JSON counts as a cloud file.
            case 10: {// attachment tag
                String content = (String) obj;
                String[] attchArr = content.split("<bbs.media>");
                if (attchArr.length < 1) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(attchArr[1]);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    String fileName = dataObject.optString("file_name");
                    long fileSize = dataObject.optLong("size");
                    String sourceType = dataObject.optString("type");
                    String src = dataObject.optString("src");

                    if ("local".equals(sourceType)) {
                        openDocument(src, fileName, fileSize);
                    } else if ("cloud".equals(sourceType)) {
                        openUrl(src);
                    } else {
                        // a JSON src is treated as a cloud file
                        try {
                            new JSONObject(src);
                            openUrl(src);
                        } catch (JSONException e) {
                            openDocument(src, fileName, fileSize);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
        // Posting defers hiding the keyboard until the current touch handling has finished on the
        // UI thread.
        mediaBar.post(new Runnable() {

            @Override
            public void run() {
                hideSoftInputPanel(editText);
            }
        });
    }

    @Override
    public void onPlayState(boolean playStop, boolean pause) {
        // On stop, every span of type 12 (a playing audio span) is turned back into a type 11 span
        // over the same tag text, not just the one tagged on the bar.
        if (playStop) {
            Editable editable = editText.getText();
            int length = editable.length();
            if (length <= 0) return;

            // The spans and their positions come from a copy, so replacing text in the live
            // Editable does not disturb the array being walked.
            SpannableString gifSpan = new SpannableString(editable);
            BbsTagSpan[] spans = gifSpan.getSpans(0, length, BbsTagSpan.class);
            for (BbsTagSpan span : spans) {
                if (span.data != null && span.data instanceof String && span.type == 12) {
                    int start = gifSpan.getSpanStart(span);
                    int end = gifSpan.getSpanEnd(span);
                    String dataStr = (String) span.data;
                    SpannableString spannableString = new SpannableString(dataStr);
                    BbsTagSpan audioSpan = BbsTagSpan.createAudioTag(activityContext, 11, dataStr, null, 0);
                    spannableString.setSpan(audioSpan, 0, dataStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replaceSpan(span, editable, start, end, spannableString);
                }
            }
        } else if (pause) {
            Editable editable = editText.getText();
            int length = editable.length();
            if (length <= 0) return;
            SpannableString gifSpan = new SpannableString(editable);
            BbsTagSpan[] spans = gifSpan.getSpans(0, length, BbsTagSpan.class);
            for (BbsTagSpan span : spans) {
                if (span.data != null && span.data instanceof String && audioBar.getTag().equals(span.data)) {
                    int start = gifSpan.getSpanStart(span);
                    int end = gifSpan.getSpanEnd(span);
                    String objStr = (String) span.data;

                    SpannableString spannableString = new SpannableString(objStr);
                    BbsTagSpan audioSpan = BbsTagSpan.createAudioTag(activityContext, 11, objStr, null, 0);
                    spannableString.setSpan(audioSpan, 0, objStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replaceSpan(span, editable, start, end, spannableString);
                    break;
                }
            }
        }
    }

    @Override
    public void onPlayProgress(int total, int current, int progress) {
        // Progress is drawn as a type 12 span with "current/total" text: total 11000 ms and
        // current 4000 ms give formatTime(4) + "/" + formatTime(11), with progress passed through
        // for the bar in the span.
        Editable editable = editText.getText();
        int length = editable.length();
        if (length <= 0) return;

        SpannableString gifSpan = new SpannableString(editable);
        BbsTagSpan[] spans = gifSpan.getSpans(0, length, BbsTagSpan.class);
        for (BbsTagSpan span : spans) {
            if (span.data != null && span.data instanceof String && audioBar.getTag().equals(span.data)) {
                int start = gifSpan.getSpanStart(span);
                int end = gifSpan.getSpanEnd(span);
                Object data = audioBar.getTag();
                String dataStr = (String) data;
                SpannableString spannableString = new SpannableString(dataStr);
                String statusTxt = TimeUtil.formatTime(total / 1000, false);
                statusTxt = TimeUtil.formatTime(current / 1000, false) + "/" + statusTxt;
                BbsTagSpan audioSpan = BbsTagSpan.createAudioTag(activityContext, 12, dataStr, statusTxt, progress);
                spannableString.setSpan(audioSpan, 0, dataStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                replaceSpan(span, editable, start, end, spannableString);
                break;
            }
        }
    }

    @Override
    public void onAudioFileSaved(File audioFile) {
        // A null or missing file is logged and dropped; otherwise the upload starts, and its
        // onPreExecute shows the uploading popup over the audio panel.
        if (audioFile == null || !audioFile.exists()) {
            LogUtil.e(logTag, "->onAudioSave: audioFile not exist!");
            return;
        }
        // upload audio
        UploadTask uploadTask = new UploadTask(SpanType.AUDIO, audioFile.getAbsolutePath());
        uploadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    /**
     * 设置不同面板的显示标记
     */
    private void setPanelVisibilityFlags(boolean isPicPanelVisible, boolean isVideoPanelVisible, boolean isAudioPanelVisible, boolean openCloudFile, boolean showKeyboard) {
        // Each flag maps to VISIBLE or GONE, so the caller sets the whole panel state at once
        // rather than toggling a single panel.
        picPanel.setVisibility(isPicPanelVisible ? View.VISIBLE : View.GONE);
        videoPanel.setVisibility(isVideoPanelVisible ? View.VISIBLE : View.GONE);
        audioPanel.setVisibility(isAudioPanelVisible ? View.VISIBLE : View.GONE);
        if (openCloudFile) {
            // 打开网盘文件
            CloudFileManager.getInstance().selectFile((Activity) activityContext);
        }
        // Opening the keyboard also switches the media bar icons to the keyboard state; any other
        // call hides the keyboard and leaves the icons alone.
        if (showKeyboard) {
            showSoftInputPanel(editText);
            mediaBar.updateIconStyle(false, false, false, false, true);
        } else {
            hideSoftInputPanel(editText);
        }
    }

    private boolean hasUploadingMedia() {
        // Matches the placeholder tags UploadTask inserts, such as <img src="loading" /> and
        // <video src="uploading" />; a failed upload's placeholder is replaced by a single space
        // and so is not matched.
        String text = editText.getText().toString();
        return text.contains("src=\"uploading\" />") || text.contains("src=\"loading\" />");
    }

    @Override
    protected void navigateSubTask(final int index) {
        // The keyboard is hidden even when a submit is already running and the method returns.
        hideSoftInputPanel(editText);
        if (isSubmitting) return;
        // Whitespace-only text counts as empty and selects the delete action; anything else is an
        // update, and submitContent sends the choice as actionType.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            setDeleteAction();
        } else {
            setUpdateAction();
        }

        // Plain text over the limit is cut and written back before submitting: 520 characters with
        // maxSize 500 keeps the first 500.
        if (!(isFeedbackSubTask()) && subTask.maxSize > 0) {
            String content = editText.getText().toString();
            if (content.length() > subTask.maxSize) {
                content = content.substring(0, subTask.maxSize);
                editText.setText(content);
            }
        }
        // While media is still loading or uploading, the user is asked first; confirming navigates
        // without submitting the current content, and cancelling stays on the screen.
        if (isFeedbackSubTask() && hasUploadingMedia()) {
            onDataRefreshed();
            DialogHelper.showShortCustomAlertMessage(null, activityContext.getString(R.string.uc_bbs_upload_img_or_video_tip), activityContext, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BBSTaskHelper.getInstance().navigate(activityContext, index, subTask);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, true);
            return;
        }
        // An unsaved recording also asks first; confirming destroys the recording and then submits
        // the rest of the content.
        if (audioPanel.isInRecord()) {
            onDataRefreshed();
            DialogHelper.showShortCustomAlertMessage(null, activityContext.getString(R.string.uc_bbs_audio_not_saved_alert),
                    activityContext, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            audioPanel.destroy();
                            submitContent(index);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, true);
            return;
        }
        submitContent(index);
    }

    private void submitContent(int index) {
        // Feedback mode always submits; otherwise only an editable task whose content differs from
        // subTask.content does, and everything else navigates at once.
        String newContent = getFinalContent();
        boolean isDataChanged = false;
        if (isFeedbackMode) {
            isDataChanged = true;
        } else if (isEditable && !newContent.equals(subTask.content)) {
            isDataChanged = true;
        }

        if (!isDataChanged) {
            BBSTaskHelper.getInstance().navigate(activityContext, index, subTask);
        } else {
            // Set before starting the task so navigateSubTask returns early on repeated taps while
            // this submit is running.
            isSubmitting = true;
            JSONArray dataArray = new JSONArray();
            JSONObject dataObject = new JSONObject();
            try {
                // The payload is a one-element array like [{"id":..., "content":...,
                // "action":...}], with id left out when the sub-task has no attachId yet.
                if (!TextUtils.isEmpty(subTask.attachId)) {
                    dataObject.put("id", subTask.attachId);
                }
                dataObject.put("content", newContent);
                dataObject.put("action", actionType);
                dataArray.put(dataObject);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            SubmitFeedbackTask submitFeedbackTask = new SubmitFeedbackTask(index);
            submitFeedbackTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, dataArray);
        }
    }

    @Override
    protected void onSubmitResult(ReturnMessage returnMessage, int index) {
        // On success the server's entries overwrite attachId and content; with several entries the
        // last one wins.
        if (returnMessage.isSuccess()) {
            BBSTaskHelper.getInstance().releaseResources();
            JSONObject object = (JSONObject) returnMessage.body;
            LogUtil.i(logTag, "handleResult-> success, json = ", object.toString());
            JSONArray array = object.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    subTask.attachId = jsonObject.optString("id");  // 用服务器返回的内容更新客户端。
                    // save the server content to subTask.content when submit task successfully
                    subTask.content = jsonObject.optString("content");
                }
            }
            // A delete clears attachId and content after the loop, whatever the server returned,
            // so the next visit starts empty.
            if (isDeleteAction()) {
                subTask.attachId = "";
                subTask.content = "";
            }
            BBSTaskHelper.getInstance().navigate(activityContext, index, subTask);
        } else {
            LogUtil.e(logTag, "handleResult->dataLoad failure, invalid resultCode= %d", returnMessage.errorCode);
            ErrorHandler.showBbsTaskError(activityContext, returnMessage.errorCode, null);
            // On failure the error is shown, and only navigation with index 0 closes the screen;
            // other indexes stay here.
            if (index == 0) {
                finish();
            }
        }
    }

    @Nullable
    private String getFinalContent() {
        // Empty or whitespace-only text returns "" rather than "[]", matching the empty check in
        // parseContent.
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        // Example: "hi\n<bbs.media>{audio}<bbs.media>" splits into "hi\n" and "{audio}"; the first
        // fails JSON parsing and becomes {"type":"text","data":{"text":"hi"}}, the second is kept
        // as is, giving [text, audio].
        String[] segments = content.split("<bbs.media>");
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            try {
                // Parsing is used only as a test: segments that are valid JSON objects pass
                // through unchanged, and any other segment, including placeholder text such as
                // <img src="loading" />, becomes a text item.
                new JSONObject(segment);
            } catch (JSONException e1) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", "text");
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("text", segment.trim());
                    jsonObject.put("data", dataObject);
                    segments[i] = jsonObject.toString();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    segments[i] = "";
                }
            }
            sb.append(segments[i]);
            if (i != segments.length - 1) {
                sb.append(",");
            }
        }
        sb.append("]");

        String result = sb.toString().replace("<bbs.media()>", "");
        LogUtil.i(logTag, "getFinalContent-> %s", result);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each case handles the result of the request code that the matching launcher method used.
        switch (requestCode) {
            // <editor-fold desc="select picture from album">
            case 100:
                // Each picked path gets its own UploadTask, and each task inserts its own
                // placeholder before uploading, so up to 9 images appear at once.
                if (resultCode == RESULT_OK && data != null) {
                    String[] urlSplits = data.getStringArrayExtra("picture_picken_data");
                    if (urlSplits == null) {
                        LogUtil.e(logTag, "onActivityResult -> get photo from gallery success, but url list = null");
                        return;
                    }
                    for (String path : urlSplits) {
                        UploadTask uploadTask = new UploadTask(SpanType.IMAGE, path);
                        uploadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    }
                } else {
                    LogUtil.e(logTag, "onActivityResult -> get photo from gallery failed, resultCode: %d", resultCode);
                    return;
                }
                break;
            // </editor-fold>

            // <editor-fold desc="shoot picture">
            case 2:
                // A successful photo is only accepted when the prepared file really exists; it
                // goes to a preview screen whose result comes back as request 32.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(mediaFilePath) && FileUtil.exists(mediaFilePath)) {
                    Intent intent = new Intent(activityContext, BBSShootImagePreviewActivity.class);
                    intent.putExtra("extra_file_path", mediaFilePath);
                    startActivityForResult(intent, 32);
                } else {
                    LogUtil.e(logTag, "onActivityResult -> shoot photo failed, resultCode: %d", resultCode);
                }
                break;
            // </editor-fold>

            // <editor-fold desc="take a video">
            case 4:
                // The capture result carries a MediaContent whose media_down_url is the local file
                // that UploadTask uploads; result code 1 starts capture again, and 2 shows the
                // camera-failure alert.
                if (resultCode == RESULT_OK && null != data) {
                    MediaContent mediaContent = (MediaContent) data.getSerializableExtra("extra_media_content");
                    UploadTask uploadTask = new UploadTask(SpanType.VIDEO, mediaContent);
                    uploadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                } else if (resultCode == 1) {
                    //重录
                    shootVideo();
                } else if (resultCode == 2) {
                    DialogHelper.showAlertMessage(getString(R.string.uc_camera_shoot_start_failed),
                            getString(R.string.no_camera_open_permission_operation_tip), activityContext);
                }
                break;
            // </editor-fold>

            // <editor-fold desc="select video from album">
            case 9:
                // Only the first picked video is used, matching the count of 1 requested in
                // chooseVideo.
                if (resultCode != RESULT_OK || null == data) {
                    return;
                }
                ArrayList<MediaContent> mMediaContentList = (ArrayList<MediaContent>) data.getSerializableExtra("picture_picken_media_content");
                if (mMediaContentList != null && !mMediaContentList.isEmpty()) {
                    MediaContent mediaContent = mMediaContentList.get(0);
                    UploadTask uploadTask = new UploadTask(SpanType.VIDEO, mediaContent);
                    uploadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
                break;
            // </editor-fold>

            // <editor-fold desc="preview the picture which user shoot">
            case 32:
                // An accepted preview is compressed first, and the compressed file's path
                // (media_down_url) is what gets uploaded; result code 1 takes the photo again.
                if (resultCode == RESULT_OK) {
                    if (TextUtils.isEmpty(mediaFilePath) || !FileUtil.exists(mediaFilePath)) {
                        LogUtil.e(logTag, "onActivityResult->preview image: content is null");
                    } else {
                        MediaCompressTask task = new MediaCompressTask(BBSLongTxtTaskActivity.this, 3, new FinishCallback() {
                            @Override
                            public void onFinish(Object result) {
                                onCompressed((ReturnMessage) result);
                            }

                            public void onCompressed(ReturnMessage message) {
                                if (!message.isSuccess()) return;
                                MediaContent mediaContent = (MediaContent) message.body;
                                UploadTask uploadTask = new UploadTask(SpanType.IMAGE, mediaContent.media_down_url);
                                uploadTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                            }
                        }, true);
                        task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, mediaFilePath);
                    }
                } else if (resultCode == 1) {
                    LogUtil.i(logTag, "onActivityResult->preview image: retake");
                    shootPic();
                } else if (resultCode == RESULT_CANCELED) {
                    LogUtil.i(logTag, "onActivityResult->preview image: canceled");
                }
                break;
            // </editor-fold>

            case 1014:
                // The picked cloud file becomes a file item whose src is the file's JSON as a
                // string and whose type is "cloud", so onTagClick opens it as a URL.
                if (resultCode == RESULT_OK) {
                    String jsonStr = data.getStringExtra("file_data_jsonstring");
                    CloudFileContent fileContent = CloudFileUtil.parseCloudFileContent(jsonStr);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "file");
                        JSONObject dataObject = new JSONObject();
                        JSONObject srcObject = new JSONObject(jsonStr);
                        dataObject.put("src", srcObject.toString());
                        dataObject.put("file_name", fileContent.fileName);
                        dataObject.put("size", fileContent.size);
                        dataObject.put("type", "cloud");
                        jsonObject.put("data", dataObject);
                        String spanTag = "<bbs.media>" + jsonObject.toString() + "<bbs.media>";
                        SpannableString fileSpanString = BbsTagSpan.buildSpannable(BbsTagSpan.createFileTag(activityContext, spanTag), spanTag);
                        insertSpan(fileSpanString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e(logTag, "onActivityResult -> parse cloud file json failed, fileJson: %s", jsonStr);
                    }
                } else {
                    LogUtil.e(logTag, "onActivityResult -> select cloud file failed, resultCode: %d", resultCode);
                }
                break;
            default:
                break;
        }
        // The early returns above skip this call to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void insertSpan(SpannableString content) {
        // get the current select position
        int idx = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        if (idx >= 0 && idx < editable.length()) {
            editable.insert(idx, content);
            editable.insert(idx + content.length(), "\n");
        } else {
            if (!TextUtils.isEmpty(editText.getText())) editable.append("\n");
            editable.append(content);
        }
    }

    private void shootPic() {
        // On API 24 and up this replaces the process VM policy with an empty one that detects
        // nothing.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The empty file is created first so a content URI can be made for it and the camera app
        // can write into it.
        mediaFilePath = DirectoryManager.getTempDir() + FileNameUtil.generateName() + ".jpg";
        File out = new File(mediaFilePath);
        try {
            out.createNewFile();
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                // The FileProvider authority is the package name plus a fixed suffix and must
                // match a provider declared for the app; older APIs use a plain file URI.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".FileReceiveActivity.fileprovider", out);
            } else {
                uri = Uri.fromFile(out);
            }
            int rotationDegree = 0;
            intent.putExtra("orientation", rotationDegree);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The result comes back as request 2, where mediaFilePath is checked again.
            startActivityForResult(intent, 2);
        } catch (IOException e) {
            LogUtil.e(logTag, "shootPic->io exception: %s", e.getMessage());
        }
    }

    private void choosePic() {
        // Opens the album for images only, up to 9 of them, at compressed size, with results under
        // request 100.
        Intent intent = new Intent(activityContext, AlbumsActivity.class);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_media_size_type", AlbumsActivity.MediaSizeType.COMPRESSED.getValue());
        intent.putExtra("extra_media_count", 9);
        intent.putExtra("extra_albums_is_load_video", false);
        intent.putExtra("extra_albums_show_num", true);
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());
        startActivityForResult(intent, 100);
    }

    private void shootVideo() {
        // The capture screen returns its result under request 4, where a result code of 1 calls
        // this method again.
        Intent intent = new Intent(activityContext, VideoCaptureActivity.class);
        startActivityForResult(intent, 4);
    }

    private void chooseVideo() {
        // Opens the album for videos only, one at a time, at compressed size, with results under
        // request 9.
        Intent intent = new Intent(activityContext, AlbumsActivity.class);
        intent.putExtra("extra_media_size_type", AlbumsActivity.MediaSizeType.COMPRESSED.getValue());
        intent.putExtra("extra_media_count", 1);
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.TAKE_VIDEO.getValue());
        intent.putExtra("extra_albums_only_load_video", true);
        startActivityForResult(intent, 9);
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open panel, and only when none is open does it leave the screen.
        if (isAnyPanelVisible()) {
            setPanelVisibilityFlags(false, false, false, false, false);
        } else {
            super.onBackPressed();
        }
    }

    private void replaceSpan(ImageSpan span, Editable editable, int start, int end, SpannableString spannableString) {
        // The old span is removed after the text is replaced, so it cannot stay attached to the
        // new text.
        editable.replace(start, end, spannableString);
        editable.removeSpan(span);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch-down outside the focused view hides the input panel; every event is
        // still passed on normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (ActivityUtil.isTouchOutside(getCurrentFocus(), ev)) {
                hideInputMethodPanel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the call listener, releases the recorder and clears the static tag listener
        // so it no longer points at this activity.
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        audioPanel.destroy();
        BbsTagSpan.setOnTagClickListener(null);
        super.onDestroy();
    }

    /**
     * Uploads a local image, video or audio file and updates its span in the editor.
     */
    public class UploadTask extends AsyncTask<Object, Object, ReturnMessage> {
        /**
         * Image and audio tasks use filePath; video tasks use mediaContent, whose media_down_url
         * becomes filePath when the upload starts.
         */
        private SpanType spanType;
        private String filePath;
        private MediaContent mediaContent;

        public UploadTask(SpanType spanType, String filePath) {
            this.spanType = spanType;
            this.filePath = filePath;
        }

        public UploadTask(SpanType spanType, MediaContent mediaContent) {
            this.spanType = spanType;
            this.mediaContent = mediaContent;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the upload: images get a type 1 span with the local
            // path as its data, videos a type 4 span holding the MediaContent, and audio only a
            // progress popup.
            BbsTagSpan span = null;
            String spanTag = null;
            switch (spanType) {
                case IMAGE:
                    span = BbsTagSpan.createImageTag(activityContext, 1, filePath, 0);
                    spanTag = "<bbs.media><img src=\"loading\" /><bbs.media>";
                    break;
                case VIDEO:
                    span = BbsTagSpan.createVideoTag(activityContext, 4, mediaContent, 0);
                    spanTag = "<video src=\"loading\" />";
                    break;
                case AUDIO:
                    // show a progress popup window
                    progressPopup = DialogHelper.showProgressPopup(activityContext, audioPanel, getString(R.string.bbs_uploading));
                    progressPopup.setOutsideTouchable(false);
                    break;
            }
            // Audio has no placeholder span, so nothing is inserted for it; its span is added only
            // after the upload succeeds.
            if (span != null && spanTag != null) {
                LogUtil.i(logTag, "UploadTask -> onPreExecute(), span = %s", span.toString());
                SpannableString spannableString = BbsTagSpan.buildSpannable(span, spanTag);
                insertSpan(spannableString);
            }
        }

        @Override
        protected ReturnMessage doInBackground(Object... objects) {
            return uploadFile(objects);
        }

        protected ReturnMessage uploadFile(final Object... objects) {
            if (spanType == SpanType.VIDEO) {
                filePath = this.mediaContent.media_down_url;
            }
            // fsUpload reports through the callback; publishProgress hands each report to
            // onProgressUpdate on the UI thread, where the editor spans can be changed.
            return FileTransportManager.instance().fsUpload(filePath, 0, 8,
                    new FileTransportFS.FSUploadCallBack() {
                        @Override
                        public void callBack(long taskId, String localPath, String remoteName, int resultCode, int progress, String fileUrl, String fileId) {
                            if (resultCode == 0) {
                                publishProgress(PROGRESS, progress, fileUrl);
                            } else {
                                publishProgress(FAILED);
                            }
                        }
                    });
        }

        /**
         * First element of each published value array: PROGRESS is followed by the percent and the
         * remote URL, FAILED by nothing.
         */
        private static final int PROGRESS = 0;
        private static final int FAILED = 1;

        @Override
        protected void onProgressUpdate(Object... values) {
            int flag = (int) values[0];
            switch (flag) {
                // 进度
                case PROGRESS: {
                    int progress = (int) values[1];
                    String url = (String) values[2];
                    // At 100 or more the upload is finished. Audio gets a success popup that
                    // closes after 1000 ms and a new audio tag built from the remote URL and the
                    // local file's duration.
                    if (progress >= 100) {
                        if (spanType == SpanType.AUDIO) {
                            // dismiss popup window, and get duration for audio file
                            progressPopup.dismiss();
                            progressPopup = DialogHelper.showSuccessPopup(activityContext, audioPanel, getString(R.string.uc_common_upload_success));
                            audioPanel.reset();
                            editText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressPopup.dismiss();
                                }
                            }, 1000);
                            int duration = VoiceUtil.getVoiceDuration(filePath);
                            String audioTag = String.format("<bbs.media>{\"type\":\"audio\",\"data\":{\"file_name\":\"1.amr\",\"src\":\"%1$s\",\"duration\":%2$d}}<bbs.media>", url, duration);
                            SpannableString spanString = new SpannableString(audioTag);
                            BbsTagSpan span = BbsTagSpan.createAudioTag(activityContext, 11, audioTag, null, 0);
                            spanString.setSpan(span, 0, audioTag.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            insertSpan(spanString);
                        } else {
                            // Images and videos find their placeholder again by data: images by
                            // equal local path, videos by equal media_down_url. The placeholder is
                            // replaced by the final tag holding the remote URL.
                            Editable editable = editText.getText();
                            int length = editable.length();
                            if (length <= 0) return;

                            SpannableString gifSpan = new SpannableString(editable);
                            BbsTagSpan[] spans = gifSpan.getSpans(0, length, BbsTagSpan.class);
                            for (BbsTagSpan span : spans) {
                                int start;
                                int end;
                                switch (spanType) {
                                    case IMAGE:
                                        if (span.data != null && filePath.equals(span.data.toString())) {
                                            start = gifSpan.getSpanStart(span);
                                            end = gifSpan.getSpanEnd(span);
                                            String spanTag = String.format("<bbs.media>{\"type\":\"image\",\"data\":{\"file_name\":\"1.jpg\",\"src\":\"%1$s\"}}<bbs.media>", url);
                                            SpannableString spannableString = new SpannableString(spanTag);
                                            // The preview bitmap is read from the local file, not
                                            // downloaded again from the new URL.
                                            Bitmap bitmap = MediaUtil.loadBitmapWithCache(filePath, 2073600);
                                            BbsTagSpan imageSpan = BbsTagSpan.createImageTag(activityContext, 3, bitmap, 0);
                                            spannableString.setSpan(imageSpan, 0, spanTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            replaceSpan(span, editable, start, end, spannableString);
                                        }
                                        break;
                                    case VIDEO:
                                        if (span.data != null && span.data instanceof MediaContent) {
                                            MediaContent mediaContent = (MediaContent) span.data;
                                            if (this.mediaContent.media_down_url.equals(mediaContent.media_down_url)) {
                                                start = gifSpan.getSpanStart(span);
                                                end = gifSpan.getSpanEnd(span);
                                                // The tag stores milliseconds again: a
                                                // media_duration of 11 seconds is written as 11000.
                                                String spanTag = String.format("<bbs.media>{\"type\":\"video\",\"data\":{\"file_name\":\"1.mp4\",\"src\":\"%1$s\",\"thumb\":\"%2$s\",\"duration\":%3$d}}<bbs.media>", url, this.mediaContent.media_thumb, this.mediaContent.media_duration * 1000);
                                                SpannableString spannableString = new SpannableString(spanTag);
                                                BbsTagSpan videoSpan = BbsTagSpan.createVideoTag(activityContext, 6, this.mediaContent, 100);
                                                spannableString.setSpan(videoSpan, 0, spanTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                replaceSpan(span, editable, start, end, spannableString);
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    } else if (spanType == SpanType.VIDEO) {
                        Editable editable = editText.getText();
                        int length = editable.length();
                        if (length <= 0) return;

                        SpannableString gifSpan = new SpannableString(editable);
                        BbsTagSpan[] spans = gifSpan.getSpans(0, length, BbsTagSpan.class);
                        for (BbsTagSpan span : spans) {
                            int start;
                            int end;
                            if (span.data != null && span.data instanceof MediaContent) {
                                MediaContent mediaContent = (MediaContent) span.data;
                                if (this.mediaContent.media_down_url.equals(mediaContent.media_down_url)) {
                                    start = gifSpan.getSpanStart(span);
                                    end = gifSpan.getSpanEnd(span);
                                    String spanTag = "<video src=\"uploading\" />";
                                    SpannableString spannableString = new SpannableString(spanTag);
                                    BbsTagSpan videoSpan = BbsTagSpan.createVideoTag(activityContext, 4, this.mediaContent, progress);
                                    spannableString.setSpan(videoSpan, 0, spanTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    replaceSpan(span, editable, start, end, spannableString);
                                }
                            }
                        }
                    } else if (spanType == SpanType.IMAGE) {
                        Editable editable = editText.getText();
                        int length = editable.length();
                        if (length <= 0) return;

                        SpannableString gifSpan = new SpannableString(editable);
                        BbsTagSpan[] spans = gifSpan.getSpans(0, length, BbsTagSpan.class);
                        for (BbsTagSpan span : spans) {
                            int start;
                            int end;
                            if (span.data != null && filePath.equals(span.data.toString())) {
                                start = gifSpan.getSpanStart(span);
                                end = gifSpan.getSpanEnd(span);
                                String spanTag = "<img src=\"uploading\" />";
                                SpannableString spannableString = new SpannableString(spanTag);
                                BbsTagSpan imageSpan = BbsTagSpan.createImageTag(activityContext, 1, filePath, progress);
                                spannableString.setSpan(imageSpan, 0, spanTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                replaceSpan(span, editable, start, end, spannableString);
                            }
                        }
                    }
                    break;
                }
                // 失败
                case FAILED: {
                    // A failed audio upload swaps the uploading popup for a failure popup that
                    // closes after one second and resets the recording panel.
                    if (spanType == SpanType.AUDIO) {
                        progressPopup.dismiss();
                        progressPopup = DialogHelper.showFailPopup(activityContext, audioPanel, getString(R.string.uc_common_upload_failed));
                        audioPanel.reset();
                        editText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressPopup.dismiss();
                            }
                        }, 1000);
                    } else {
                        // A failed image or video placeholder is replaced by a single space
                        // carrying a failure span (type 2 or 5), so hasUploadingMedia no longer
                        // finds it.
                        Editable editable = editText.getText();
                        int length = editable.length();
                        if (length <= 0) return;

                        SpannableString gifSpan = new SpannableString(editable);
                        BbsTagSpan[] spans = gifSpan.getSpans(0, length, BbsTagSpan.class);
                        for (BbsTagSpan span : spans) {
                            int start;
                            int end;
                            switch (spanType) {
                                case IMAGE:
                                    if (span.data != null && filePath.equals(span.data.toString())) {
                                        start = gifSpan.getSpanStart(span);
                                        end = gifSpan.getSpanEnd(span);
                                        SpannableString spannableString = new SpannableString(" ");
                                        BbsTagSpan imageSpan = BbsTagSpan.createImageTag(activityContext, 2, filePath, 0);
                                        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        replaceSpan(span, editable, start, end, spannableString);
                                    }
                                    break;
                                case VIDEO:
                                    if (span.data != null && span.data instanceof MediaContent) {
                                        MediaContent mediaContent = (MediaContent) span.data;
                                        if (this.mediaContent.media_down_url.equals(mediaContent.media_down_url)) {
                                            start = gifSpan.getSpanStart(span);
                                            end = gifSpan.getSpanEnd(span);
                                            SpannableString spannableString = new SpannableString(" ");
                                            BbsTagSpan videoSpan = BbsTagSpan.createVideoTag(activityContext, 5, this.mediaContent, 0);
                                            spannableString.setSpan(videoSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            replaceSpan(span, editable, start, end, spannableString);
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Chooses which placeholder, progress span and final tag UploadTask builds.
     */
    public enum SpanType {
        IMAGE, VIDEO, AUDIO;
    }

    /**
     * Loads an image for an image span and replaces the span with the loaded bitmap.
     */
    private class ImageLoadTask extends AsyncTask<Object, Integer, Bitmap> {
        /**
         * spanMode is -1 for every call in this class; spanTag is the item JSON without markers
         * and is used to find the matching span.
         */
        private int spanMode;
        private String imagePath;
        private String imageUrl;
        private String spanTag;

        public ImageLoadTask(String spanTag, int mode) {
            this.spanTag = spanTag;
            this.spanMode = mode;
        }

        @Override
        protected void onPreExecute() {
            // A type -2 span with the same tag, from an earlier click, is replaced in place;
            // otherwise a new status placeholder is inserted at the cursor.
            Editable editable = editText.getText();
            int length = editable.length();
            SpannableString gifSpan = new SpannableString(editable);
            boolean exist = false;
            BbsTagSpan[] spans = gifSpan.getSpans(0, length, BbsTagSpan.class);
            for (BbsTagSpan span : spans) {
                int start;
                int end;
                if (span.type == -2 && span.data != null && spanTag.equals(span.data.toString())) {
                    start = gifSpan.getSpanStart(span);
                    end = gifSpan.getSpanEnd(span);
                    BbsTagSpan imageSpan = BbsTagSpan.createImageStatusTag(activityContext, spanMode, spanTag);
                    // Wrapping the JSON in markers makes the placeholder text a valid segment, so
                    // getFinalContent keeps the image item while it is still loading.
                    String spanStr = "<bbs.media>" + spanTag + "<bbs.media>";
                    SpannableString spannableString = new SpannableString(spanStr);
                    spannableString.setSpan(imageSpan, 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replaceSpan(span, editable, start, end, spannableString);
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                BbsTagSpan imageSpan = BbsTagSpan.createImageStatusTag(activityContext, spanMode, spanTag);
                String spanStr = "<bbs.media>" + spanTag + "<bbs.media>";
                SpannableString spannableString = new SpannableString(spanStr);
                spannableString.setSpan(imageSpan, 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                insertSpan(spannableString);
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return loadImage(params);
        }

        protected Bitmap loadImage(Object... params) {
            imageUrl = (String) params[0];
            if (TextUtils.isEmpty(imageUrl)) {
                return null;
            }
            Bitmap bitmap;
            if (imageUrl.startsWith("/")) {
                String cacheUri = "file://" + imageUrl;
                BitmapFactory.Options options = MediaUtil.buildSampleOptions(imageUrl, 2073600);
                bitmap = downloadBitmap(cacheUri, options);
                imagePath = imageUrl;
            } else {
                imagePath = MediaUtil.getImageLocalPath(imageUrl);
                if (FileUtil.exists(imagePath)) {
                    String cacheUri = "file://" + imagePath;
                    BitmapFactory.Options options = MediaUtil.buildSampleOptions(imagePath, 2073600);
                    bitmap = downloadBitmap(cacheUri, options);
                } else {
                    // A failed download returns null, which onImageLoaded turns into a failure
                    // status span.
                    ReturnMessage returnMessage = downloadFile(imageUrl, imagePath);
                    if (returnMessage.isSuccess()) {
                        String cacheUri = "file://" + imagePath;
                        BitmapFactory.Options options = MediaUtil.buildSampleOptions(imagePath, 2073600);
                        bitmap = downloadBitmap(cacheUri, options);
                    } else {
                        return null;
                    }
                }
            }
            // Orientation is corrected using the local file path, which every branch that reaches
            // this line has set.
            return MediaUtil.fixBitmapOrientation(imagePath, bitmap);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onImageProgress(values);
        }

        protected void onImageProgress(Integer... values) {

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onImageLoaded(result);
        }

        protected void onImageLoaded(Bitmap result) {
            // A null bitmap in mode -1 replaces the placeholder with a status span from
            // mapResultCode(spanMode, false), keeping the same marker-wrapped tag text.
            if (result == null && spanMode == -1) {// 加载图片失败
                Editable editable = editText.getText();
                int length = editable.length();
                if (length <= 0) {
                    return;
                }
                SpannableString gifSpan = new SpannableString(editable);
                BbsTagSpan[] spans = gifSpan.getSpans(0, length, BbsTagSpan.class);
                for (BbsTagSpan span : spans) {
                    int start;
                    int end;
                    if (span.data != null && spanTag.equals(span.data.toString())) {
                        start = gifSpan.getSpanStart(span);
                        end = gifSpan.getSpanEnd(span);
                        SpannableString spannableString = BbsTagSpan.buildSpannable(BbsTagSpan.createImageStatusTag(activityContext, BbsTagSpan.mapResultCode(spanMode, false), spanTag), "<bbs.media>" + spanTag + "<bbs.media>");
                        replaceSpan(span, editable, start, end, spannableString);
                        break;
                    }
                }
            } else {
                Editable editable = editText.getText();
                int length = editable.length();
                if (length <= 0) {
                    return;
                }
                SpannableString gifSpan = new SpannableString(editable);
                BbsTagSpan[] spans = gifSpan.getSpans(0, length, BbsTagSpan.class);
                for (BbsTagSpan span : spans) {
                    int start;
                    int end;
                    // 如果是点击图片下载，则加载完成后直接显示
                    if (spanMode == -1 && span.data != null && spanTag.equals(span.data.toString())) {
                        start = gifSpan.getSpanStart(span);
                        end = gifSpan.getSpanEnd(span);
                        String spanStr = "<bbs.media>" + spanTag + "<bbs.media>";
                        SpannableString spannableString = new SpannableString(spanStr);
                        // The loaded bitmap is scaled to the screen width before it becomes a type
                        // 3 image span over the tag text.
                        Bitmap tmp = AvatarUtil.scaleBitmap(result, DeviceUtil2.getScreenWidth(BBSLongTxtTaskActivity.this));
                        BbsTagSpan imageSpan = BbsTagSpan.createImageTag(activityContext, 3, tmp, 0);
                        spannableString.setSpan(imageSpan, 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        replaceSpan(span, editable, start, end, spannableString);
                        break;
                    }
                }
            }
        }

        /**
         * 下载图片Bitmap<br/>
         */
        private Bitmap downloadBitmap(String imgUrl, BitmapFactory.Options options) {
            Bitmap bmp = null;
            try {
                URL url = new URL(imgUrl);
                URLConnection conn = url.openConnection();
                NetworkUtil.applyHostnameVerifier(conn);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.connect();
                InputStream is = conn.getInputStream();
                final int size = conn.getContentLength();
                // Counts the bytes read and reports the whole percentage (0.37 of the length gives
                // 37) when it changes; an unknown length (-1) reports nothing.
                InputStream pis = new java.io.FilterInputStream(new java.io.BufferedInputStream(is, 8 * 1024)) {
                    private long read;
                    // Starting at -1 makes the first count publish even a progress of 0.
                    private int lastProgress = -1;

                    @Override
                    public int read() throws IOException {
                        int b = super.read();
                        if (b >= 0) {
                            count(1);
                        }
                        return b;
                    }

                    @Override
                    public int read(byte[] buffer, int off, int len) throws IOException {
                        int n = super.read(buffer, off, len);
                        if (n > 0) {
                            count(n);
                        }
                        return n;
                    }

                    private void count(int n) {
                        read += n;
                        if (size > 0) {
                            int progress = (int) (read * 100 / size);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                // Values go to onProgressUpdate and then to onImageProgress, which
                                // is empty, so nothing is drawn for them.
                                publishProgress(progress);
                            }
                        }
                    }
                };
                // The sample options from buildSampleOptions control how the stream is decoded;
                // any exception is printed and leaves the result null.
                bmp = BitmapFactory.decodeStream(pis, null, options);
                pis.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        /**
         * 下载网络文件到本地<br/>
         *
         * @param url   文件地址
         * @param local 本地缓存路径
         * @return 下载结果
         */
        private ReturnMessage downloadFile(String url, String local) {
            // With no fileResolver set, the result code stays -1 and no download is tried.
            int resultCode = -1;
            if (BBSLongTxtTaskActivity.this.fileResolver != null)
                resultCode = BBSLongTxtTaskActivity.this.fileResolver.download(url, local);
            return new ReturnMessage(resultCode);
        }
    }
}
