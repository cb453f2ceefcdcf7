/*
 * Bridges JavaScript calls from a hosted web page to native Android features. Each call registered
 * in setup arrives as a JSON string with up to five response callbacks. A private method parses
 * the JSON, acts, and answers through those callbacks with a JSON string or an errorCode object.
 * Apart from config and writeLog, the handlers refuse work until config has run CheckTicketTask,
 * which fetches a ticket from the server off the main thread and clears tokenInvalid when a SHA-1
 * over the ticket, page URL, timestamp and random string matches the page's signature. Calls that
 * open another screen for a result store their callbacks in pendingCallbacks under an action name,
 * and leave state such as imagePath, compressImage or uploadToFS in public fields, so the code
 * handling the returning result can reach them through getCallback and removeCallback. Other calls
 * answer at once or only change the hosting WebViewUi.
 */
package com.sellelor.uc.activity.common;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.activity.appcenter.AudioRecordActivity;
import com.sellelor.uc.activity.appcenter.BBSAudioTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSAuditActivity;
import com.sellelor.uc.activity.appcenter.BBSChooseTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSFileTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSGeoTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSImgTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSLongTxtTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSScoreTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSTxtTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSVideoTaskActivity;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.activity.chat.FileReceiveActivity;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromJSAPI;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BaiduLocator;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileNameUtil;
import com.sellelor.uc.base.util.FileTransferHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageFileSender;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.appcenter.BBSAuditRecord;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.jsbridge.ApiErrorCode;
import com.sellelor.uc.jsbridge.FullCallbackHandler;
import com.sellelor.uc.jsbridge.ResponseCallback;
import com.sellelor.uc.thrift.APITextDetailType;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.google.zxing.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one WebViewUi and one bridge prefix. setup overrides the base-class hook and
 * registers the handlers, and the fields below carry state between a call that starts another
 * screen and the handling of that screen's result.
 */
public class JsApiHandler extends WebBridgeModule {
    /**
     * Log tag used by every LogUtil call in this class.
     */
    private static String TAG = "BeeJSApi";
    /**
     * Names reported by checkJsApi. isSupportedApi looks only at this array, so a name registered
     * in setup but absent here is reported false, and a name listed here is reported true whatever
     * setup registers.
     */
    private String[] jsApiList = new String[] { "config", "checkJsApi", "getLocation", "sendTextMessageToApp",
            "sendImageMessageToApp", "sendFileMessageToApp", "pbxCall", "scanCode", "getWifiInfo", "getMobileId",
            "getNetworkType", "getUserAgentInfo", "chooseImage", "previewImage", "uploadImage", "downloadImage",
            "pickImage", "recordAudio", "playAudio", "previewFile", "processSubTask", "openAuditHistoryWindow",
            "requestParameter", "writeLog", "setBackModel", "showOptionMenu", "hideOptionMenuItems",
            "showOptionMenuItems", "hideAllFuncOptionMenuItem", "showAllFuncOptionMenuItem",
            "openSelectContactWindow", "setTitle", "setOptionButtons", "openViewWindow", "getDataFromOpener",
            "setBackDataForOpener", "toast", "alert", "confirm", "showActionSheet", "showDatePicker",
            "showTimePicker", "showDateTimePicker", "onReady", "closeWindow" };
    /**
     * Hosting activity. It supplies the WebView, the location helper, the menu, title and
     * option-button views, the app id and the jsData/backData fields, and it is the target of
     * startActivity and startActivityForResult.
     */
    private WebViewUi webViewUi = null;
    /**
     * Starts true, so every guarded handler answers INVALID_APP_TOKEN until a config call passes
     * the signature check. onTicketResult is the only place that clears it, and resetTokenState
     * the only place that sets it again.
     */
    private boolean tokenInvalid = true;
    /**
     * Signature inputs captured, trimmed, by checkJsApi from the config payload and read later by
     * onTicketResult on the main thread. A second config call made before the first task finishes
     * overwrites them.
     */
    private String signature;
    private String timestamp;
    private String randomStr;
    /**
     * URL the WebView showed when config arrived; it is part of the first signature form tried in
     * onTicketResult.
     */
    private String pageUrl;
    /**
     * Callbacks waiting on a launched screen, keyed by action name: scanCode, chooseImage,
     * pickImage, chooseImage2, recordAudio, openViewWindow and openSelectContactWindow.
     * HashMap.put replaces an earlier entry with the same key, so a second pending call of one
     * kind takes over the slot of the first.
     */
    private HashMap<String, JsCallbacks> pendingCallbacks = new HashMap<>();
    /**
     * Application context taken in the constructor; used for system services, network checks, the
     * package lookup and the FileProvider authority in captureImage.
     */
    private Context context;
    /**
     * Target size parsed by pickImage from its size object. It is 100x100 until a call supplies a
     * size, and the last supplied size is kept when a later call omits it.
     */
    public int imageWidth = 100;
    public int imageHeight = 100;
    /**
     * Path of the empty temp .jpg that captureImage or shootImage gives the camera as its output;
     * replaced by each new capture.
     */
    public String imagePath;
    /**
     * Set by captureImage from the requested size type: true only for the COMPRESSED value.
     */
    public boolean compressImage = false;
    /**
     * Options taken from the last bbs chooseImage call; requireShootTime also decides whether
     * shootImage records shootTime.
     */
    public boolean requireThumbnail = false;
    public boolean requireAddress = false;
    public boolean requireShootTime = false;
    /**
     * Epoch milliseconds taken by shootImage just before the camera is launched, not when the
     * picture is taken; stays 0 until then.
     */
    public long shootTime = 0l;
    /**
     * Set by recordAudio from the page's uploadToFS flag; false when the key is absent.
     */
    public boolean uploadToFS = false;

    /**
     * Builds the payload passed to fail callbacks; for example, a code of 3 gives {"errorCode":3}.
     */
    public static String errorJson(int errorCode) {
        return "{\"errorCode\":" + errorCode + "}";
    }

    /**
     * Passes the prefix and the host's bridge WebView to the base module. Only with the prefix bbs
     * does the instance also hand itself to the BBSTaskHelper singleton as its callback.
     */
    public JsApiHandler(WebViewUi webViewUi, String prefix) {
        super(prefix, webViewUi.getBridgeWebView());
        this.webViewUi = webViewUi;
        this.context = webViewUi.getApplicationContext();

        if ("bbs".equals(prefix)) {
            BBSTaskHelper.getInstance().setCallback(this);
        }
    }

    /**
     * Registers one FullCallbackHandler per bridge call. The handlers share a pattern: reject with
     * INVALID_APP_TOKEN while tokenInvalid is set, then delegate to a private method. config and
     * writeLog skip the check. chooseImage is registered twice, nested under bee and under bbs,
     * with different implementations.
     */
    @Override
    protected void setup() {
        // config has no token check because it is the call that validates the token; it only
        // starts the asynchronous ticket check.
        registerHandler("config", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                checkJsApi(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        // checkJsApi requires a validated token and only reports which names appear in jsApiList.
        registerHandler("checkJsApi", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }

                checkJsApiList(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        // Nested registration under bee; its bbs counterpart further down goes to chooseBbsImage
        // instead.
        registerNestedHandler("bee", "chooseImage", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                chooseImage(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("pickImage", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                pickImage(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("previewImage", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                previewImage(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("uploadImage", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                uploadImage(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("downloadImage", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                downloadImage(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("getLocation", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                // With location services off, the user gets a toast and the page an UNKNOWN
                // failure before permission is looked at.
                if (!BaiduLocator.isLocationEnabled()) {
                    LogUtil.i(TAG, "GPS or WLAN location service is close.");
                    DialogHelper.showToast(webViewUi.getString(R.string.uc_gps_location_invalid_msg), true);
                    failCallback.onResponse(errorJson(ApiErrorCode.UNKNOWN.getCode()));
                    return;
                }
                // Without location permission only a toast is shown and none of the callbacks
                // fire, so the page gets no answer for this call.
                if(PermissionUtil.hasLocationPermission()){
                    getLocation(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
                }else{
                    DialogHelper.showToast(webViewUi.getString(R.string.no_location_window_permission_prompt), false);
                }
            }
        });

        registerHandler("sendTextMessageToApp", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                sendTextMessageToApp(data, successCallback, failCallback, completeCallback, cancelCallback,
                        extraCallback);
            }
        });

        registerHandler("sendImageMessageToApp", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                sendImageMessageToApp(data, successCallback, failCallback, completeCallback, cancelCallback,
                        extraCallback);
            }
        });

        registerHandler("sendFileMessageToApp", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                sendFileMessageToApp(data, successCallback, failCallback, completeCallback, cancelCallback,
                        extraCallback);
            }
        });

        registerHandler("pbxCall", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                pbxCall(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("scanCode", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                scanCode(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("setBackModel", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                setBackModel(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("showOptionMenu", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                showOptionMenu(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("hideOptionMenuItems", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                hideOptionMenuItems(data, successCallback, failCallback, completeCallback, cancelCallback,
                        extraCallback);
            }
        });

        registerHandler("showOptionMenuItems", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                showOptionMenuItems(data, successCallback, failCallback, completeCallback, cancelCallback,
                        extraCallback);
            }
        });

        registerHandler("hideAllFuncOptionMenuItem", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                hideAllFuncOptionMenuItem(data, successCallback, failCallback, completeCallback, cancelCallback,
                        extraCallback);
            }
        });

        registerHandler("showAllFuncOptionMenuItem", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                showAllFuncOptionMenuItem(data, successCallback, failCallback, completeCallback, cancelCallback,
                        extraCallback);
            }
        });

        registerHandler("closeWindow", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                closeWindow(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        // BBS form of chooseImage. No extra callback is passed on, and the stored JsCallbacks get
        // null in that slot.
        registerNestedHandler("bbs", "chooseImage", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                chooseBbsImage(data, successCallback, failCallback, completeCallback, cancelCallback);
            }
        });

        registerHandler("recordAudio", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                recordAudio(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("playAudio", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                // playAudio, previewFile and several calls below receive only the success and fail
                // callbacks.
                playAudio(data, successCallback, failCallback);
            }
        });

        registerHandler("previewFile", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                previewFile(data, successCallback, failCallback);
            }
        });

        registerHandler("processSubTask", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                processSubTask(data, successCallback, failCallback);
            }
        });

        registerHandler("openAuditHistoryWindow", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                openAuditHistoryWindow(data, successCallback, failCallback);
            }
        });

        registerHandler("requestParameter", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                requestParameter(data, successCallback, failCallback);
            }
        });

        // writeLog runs without a token check, so a page can log before config or without it.
        registerHandler("writeLog", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                writeLog(data, successCallback, failCallback);
            }
        });

        registerHandler("onReady", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                onReady(data, successCallback, failCallback);
            }
        });

        registerHandler("setTitle", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                setTitle(data, successCallback, failCallback);
            }
        });

        registerHandler("getWifiInfo", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                getWifiInfo(data, successCallback, failCallback);
            }
        });

        registerHandler("getMobileId", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                getMobileId(data, successCallback, failCallback);
            }
        });

        registerHandler("getNetworkType", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                getNetworkType(data, successCallback, failCallback);
            }
        });

        registerHandler("getUserAgentInfo", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                getUserAgentInfo(data, successCallback, failCallback);
            }
        });

        registerHandler("setOptionButtons", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                setOptionButtons(data, successCallback, failCallback);
            }
        });

        registerHandler("openViewWindow", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                openViewWindow(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("openSelectContactWindow", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                openSelectContactWindow(data, successCallback, failCallback, completeCallback, cancelCallback,
                        extraCallback);
            }
        });

        registerHandler("getDataFromOpener", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                getDataFromOpener(data, successCallback, failCallback, completeCallback, cancelCallback, extraCallback);
            }
        });

        registerHandler("setBackDataForOpener", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                setBackDataForOpener(data, successCallback, failCallback, completeCallback, cancelCallback,
                        extraCallback);
            }
        });

        registerHandler("toast", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                toast(data, successCallback, failCallback);
            }
        });

        registerHandler("alert", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                alert(data, successCallback, failCallback);
            }
        });

        registerHandler("confirm", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                // The confirm bridge name maps to showConfirm, whose parameters put the cancel
                // callback before the fail callback; the argument order here matches that, as it
                // does for showActionSheet below.
                showConfirm(data, successCallback, cancelCallback, failCallback);
            }
        });

        registerHandler("showActionSheet", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                showActionSheet(data, successCallback, cancelCallback, failCallback);
            }
        });

        registerHandler("showDatePicker", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                showDatePicker(data, successCallback, failCallback);
            }
        });

        registerHandler("showTimePicker", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                showTimePicker(data, successCallback, failCallback);
            }
        });

        registerHandler("showDateTimePicker", new FullCallbackHandler() {
            @Override
            public void handleCallbacks(String data, ResponseCallback successCallback, ResponseCallback failCallback,
                    ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
                if (tokenInvalid) {
                    failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                    return;
                }
                showDateTimePicker(data, successCallback, failCallback);
            }
        });
    }

    /**
     * Case-sensitive linear search of the jsApiList field; for example, getlocation is reported
     * unsupported while getLocation is supported.
     */
    private boolean isSupportedApi(String jsApiName) {
        for (int i = 0; i < jsApiList.length; i++) {
            if (jsApiList[i].equals(jsApiName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Answers with one single-key object per requested name, in request order: ["scanCode","foo"]
     * gives {"checkResult":[{"scanCode":true},{"foo":false}]}. Empty names are dropped. A payload
     * without a jsApiList array gets neither a success nor a fail reply.
     */
    private void checkJsApiList(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);
            // This local array shadows the field of the same name; isSupportedApi still reads the
            // field.
            JSONArray jsApiList = dataObject.optJSONArray("jsApiList");
            if (jsApiList != null) {
                JSONObject results = new JSONObject();
                JSONArray checkResult = new JSONArray();
                for (int i = 0; i < jsApiList.length(); i++) {
                    String apiName = jsApiList.optString(i);
                    if (apiName != null && apiName.length() > 0) {
                        if (isSupportedApi(apiName)) {
                            checkResult.put(new JSONObject().put(apiName, true));
                        } else {
                            checkResult.put(new JSONObject().put(apiName, false));
                        }
                    }
                }
                results.put("checkResult", checkResult);
                successCallback.onResponse(results.toString());
            }
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Dials through CallManager using the phone number, contact name and avatar. Only an empty
     * phone number or bad JSON produce a reply; a started call gets no success callback here.
     * postURL and postData are passed to the manager and not used in this method.
     */
    private void pbxCall(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);
            String calleeNumber = dataObject.optString("phoneNumber");
            String calleeDisplayName = dataObject.optString("contactName");
            String calleeAvatar = dataObject.optString("contactAvatar");
            String callbackUrl = dataObject.optString("postURL");

            if (StringUtil2.isEmpty(calleeNumber)) {
                failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.INVALID_JSON.getCode()));
                return;
            }

            String otherData = dataObject.optString("postData");
            // A call from a page: the calling flag makes PbxEventCallback post the call record to
            // the page's URL (kept as the pending number) with its data (the pending name).
            CallManager manager = CallManager.getInstance();
            manager.setCalling(true);
            manager.setPendingNumber(callbackUrl);
            manager.setPendingName(otherData);
            manager.dialNumber(calleeNumber, calleeDisplayName, calleeAvatar, "");
        } catch (JSONException je) {
            failCallback.onResponse(JsApiHandler.errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * needResult chooses the mode. A value of 0, which is also what an absent key gives, opens the
     * scanner with the APPCENTER capture action and reports success at once with an empty string.
     * A value of 1 stores the callbacks under scanCode and waits for the scanner's result under
     * request code 10001. Any other value does nothing and sends no reply.
     */
    private void scanCode(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        Intent captureUi = new Intent(webViewUi, CaptureActivity.class);

        try {
            JSONObject dataObject = new JSONObject(data);
            if (dataObject.optInt("needResult") == 0) {
                captureUi.putExtra("capture_action_str",
                        CaptureActivity.CaptureAction.APPCENTER.getValue());
                webViewUi.startActivity(captureUi);
                successCallback.onResponse("");
            } else if (dataObject.optInt("needResult") == 1) {
                pendingCallbacks.put("scanCode", new JsCallbacks(successCallback, failCallback, completeCallback,
                        cancelCallback, extraCallback));
                captureUi.putExtra("capture_action_str", CaptureActivity.CaptureAction.DEFAULT.getValue());
                webViewUi.startActivityForResult(captureUi, 10001);
            }
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * The parameter holds the JSON payload, whose type field selects the kind of location
     * requested from the host's location helper. The reply is sent from a Runnable posted to the
     * WebView, so it runs on the UI thread after the chosen delay.
     */
    private void getLocation(String type, final ResponseCallback successCallback, final ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, final ResponseCallback extraCallback) {

        try {
            JSONObject dataObject = new JSONObject(type);
            final String type1 = dataObject.optString("type");

            Location lastLocation = webViewUi.getLocationHelper().getLocationFor(type1);

            long delay = 0;
            // The delay stays 0 when there is no cached location. That case is looked up again
            // right away; if it is still null, the getLatitude call inside run throws and the page
            // gets UNKNOWN.
            if (lastLocation != null && lastLocation.getLatitude() == 0) {
                delay = 500;// a zero latitude is read again after a short delay
            }

            webViewUi.getWebView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    JSONObject response = null;
                    try {
                        // The reply fields come from this second lookup, not from lastLocation.
                        // The payload has the shape
                        // {"latitude":..,"longitude":..,"speed":..,"accuracy":..}, with speed and
                        // accuracy as the platform Location reports them.
                        Location location = webViewUi.getLocationHelper().getLocationFor(type1);

                        response = new JSONObject();
                        response.put("latitude", location.getLatitude());
                        response.put("longitude", location.getLongitude());
                        response.put("speed", location.getSpeed());
                        response.put("accuracy", location.getAccuracy());

                        successCallback.onResponse(response.toString());

                        LogUtil.i(TAG, "doGetLocation -> %s", response.toString());
                    } catch (Exception e) {
                        LogUtil.i(TAG, "doGetLocation -> e: ", e);
                        failCallback.onResponse(errorJson(ApiErrorCode.UNKNOWN.getCode()));
                    }
                }
            }, delay);
        } catch (Exception e) {
            LogUtil.i(TAG, "doGetLocation -> e: ", e);
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Passes the raw payload string to setPageType without parsing it, and sends no reply.
     */
    private void setBackModel(String type, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        webViewUi.setPageType(type);
    }

    /**
     * Only show values of true or false, in any letter case, change the menu button. An absent key
     * yields an empty string and leaves the button unchanged. No success reply is sent.
     */
    private void showOptionMenu(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject result = new JSONObject(data);
            String show = result.optString("show");
            if ("true".equals(show.toLowerCase())) {
                webViewUi.setMenuButtonVisible(true);
            } else if ("false".equals(show.toLowerCase())) {
                webViewUi.setMenuButtonVisible(false);
            }
        } catch (JSONException e) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Expects menuList as a JSON array of names. A missing or non-array value throws inside
     * getJSONArray and is swallowed, so nothing is hidden and the page gets no reply.
     */
    private void hideOptionMenuItems(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONArray items = new JSONObject(data).getJSONArray("menuList");

            if (items != null && items.length() > 0) {
                String[] menuList = new String[items.length()];
                for (int i = 0; i < items.length(); i++) {
                    menuList[i] = items.getString(i);
                }

                webViewUi.hideMenuItems(menuList);
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Unlike hideOptionMenuItems, menuList is read here as a comma-separated string: "share,copy"
     * gives ["share","copy"]. There is no trimming, so "share, copy" passes " copy" with its
     * leading space.
     */
    private void showOptionMenuItems(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataJson = new JSONObject(data);
            String menuStr = dataJson.optString("menuList");
            if (menuStr != null && menuStr.length() > 0) {
                String[] menuList = menuStr.split(",");
                if (menuList != null && menuList.length > 0) {
                    webViewUi.showMenuItems(menuList);
                }
            }
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Hides every function menu item through the host; the payload is ignored and no reply is
     * sent.
     */
    private void hideAllFuncOptionMenuItem(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        webViewUi.hideAllMenuItems();
    }

    /**
     * Counterpart of the method above; shows the items again, also without a reply.
     */
    private void showAllFuncOptionMenuItem(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        webViewUi.showAllMenuItems();
    }

    /**
     * Runs the config step. It stores the trimmed timestamp, randomStr and signature with the
     * WebView's current URL, then starts CheckTicketTask on the common pool. The task name is
     * passed as the only parameter because doCheckTicket requests a ticket only when that
     * parameter equals taskName. Only bad JSON answers here; the real reply comes from
     * onTicketResult.
     */
    private void checkJsApi(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);

            timestamp = dataObject.optString("timestamp").trim();
            randomStr = dataObject.optString("randomStr").trim();
            signature = dataObject.optString("signature").trim();
            // The URL is taken when config arrives. onTicketResult hashes this stored value, not
            // whatever the WebView shows when the ticket comes back.
            pageUrl = webViewUi.getWebView().getUrl();

            CheckTicketTask task = new CheckTicketTask(
                    new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, extraCallback));
            task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, task.taskName);
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Fetches the scan ticket in doInBackground and checks the page's signature in onPostExecute,
     * which AsyncTask runs on the main thread, so tokenInvalid and the callbacks are only touched
     * there. As an inner class, it reads the handler's signature fields at the moment the result
     * arrives.
     */
    class CheckTicketTask extends AsyncTask<String, Void, ReturnMessage> {
        public final String taskName = "check_ticket";
        private JsCallbacks callbacks;
        /**
         * Set from the first execute parameter. Any value other than taskName makes doCheckTicket
         * fail with -1.
         */
        private String action;

        public CheckTicketTask(JsCallbacks jsCallbacks) {
            this.callbacks = jsCallbacks;
        }

        @Override
        protected ReturnMessage doInBackground(String... params) {
            return doCheckTicket(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage returnMessage) {
            onTicketResult(returnMessage);
        }

        /**
         * Returns errorCode -1 when no user is signed in or when the check_ticket parameter is
         * absent. Otherwise it returns the server response for this user's contact id, session and
         * site, and the host's app id.
         */
        protected ReturnMessage doCheckTicket(String... params) {
            ReturnMessage result = new ReturnMessage();

            UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
            if (userInfo == null) {
                result.errorCode = -1;
                return result;
            }

            if (params != null && params.length > 0) {
                action = params[0];
            }

            if (taskName.equals(action)) {
                result = ServerApi.getInstance().fetchScanTicket(userInfo.contacterId, userInfo.loginSessionID,
                        webViewUi.getAppId(), userInfo.siteId);
            } else {
                result.errorCode = -1;
            }

            return result;
        }

        /**
         * Rejects a failed fetch with UNKNOWN and an empty ticket with INVALID_APP_TOKEN.
         * Otherwise it tries two SHA-1 inputs in turn, first with and then without the page URL.
         * For ticket abc, timestamp 100 and randomStr xy, the inputs are abc followed by the URL
         * followed by 100xy, and then abc100xy. The page's signature is lowercased before each
         * comparison.
         */
        protected void onTicketResult(ReturnMessage result) {
            if (!result.isSuccess()) {
                if (callbacks != null) {
                    callbacks.failCallback.onResponse(errorJson(ApiErrorCode.UNKNOWN.getCode()));
                }
                return;
            }

            // On success the body is treated as a JSONObject. A missing ticket field gives an
            // empty string and takes the INVALID_APP_TOKEN branch.
            JSONObject object = (JSONObject) result.body;
            String ticket = object.optString("ticket");
            if (ticket.length() <= 0) {
                if (callbacks != null) {
                    callbacks.failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
                }
                return;
            }

            String sigatureStr1 = ticket + pageUrl + timestamp + randomStr;
            sigatureStr1 = StringUtil2.hash(sigatureStr1, "SHA1");

            LogUtil.i(TAG, "checkTicket--> url: " + pageUrl + ", timestamp: " + timestamp
                    + ", randomStr: " + randomStr);
            LogUtil.i(TAG, "origianl signature: " + signature + ", generate sigatureStr1: " + sigatureStr1);

            // A match clears the flag. A mismatch leaves it untouched, so a handler already
            // validated by an earlier config stays validated and the reply below is success.
            if (signature.toLowerCase().equals(sigatureStr1)) {
                tokenInvalid = false;
            } else {
                String sigatureStr2 = ticket + timestamp + randomStr;
                sigatureStr2 = StringUtil2.hash(sigatureStr2, "SHA1");

                LogUtil.i(TAG, "origianl signature: " + signature + ", generate sigatureStr2: " + sigatureStr2);
                if (signature.toLowerCase().equals(sigatureStr2)) {
                    tokenInvalid = false;
                }
            }

            // callbacks is null only if the task was built with null; the flag update above
            // applies either way.
            if (callbacks == null) {
                return;
            }

            if (tokenInvalid) {
                callbacks.failCallback.onResponse(errorJson(ApiErrorCode.INVALID_APP_TOKEN.getCode()));
            } else {
                callbacks.successCallback.onResponse("");
            }
        }
    }

    /**
     * count defaults to 5 and is clamped to 1..9: 0 or -2 becomes 1, and 12 becomes 9. Any
     * sizeType other than exactly compressed selects ORIGINAL. sourceType must be a JSON array,
     * either as a string or as an array. An absent key yields an empty string, which JSONArray
     * rejects, so the page gets INVALID_JSON.
     */
    private void chooseImage(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);

            int count = dataObject.optInt("count", 5);
            if (count <= 0) {
                count = 1;
            } else if (count >= 9) {
                count = 9;
            }

            String sizeType = dataObject.optString("sizeType", "compressed");
            int compress = AlbumsActivity.MediaSizeType.ORIGINAL.getValue();
            if (sizeType.equals("compressed")) {
                compress = AlbumsActivity.MediaSizeType.COMPRESSED.getValue();
            }

            String sourceType = dataObject.optString("sourceType");
            JSONArray sources = new JSONArray(sourceType);

            // With one source, callbacks are stored under chooseImage before launching. album, in
            // any case, opens the picker; any other value opens the camera.
            if (sources.length() == 1) {
                String source = sources.optString(0);
                pendingCallbacks.put("chooseImage",
                        new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, extraCallback));
                if ("album".equalsIgnoreCase(source)) {
                    openAlbumPicker(count, compress);
                } else {// camera
                    captureImage(compress, failCallback);
                }
            } else if (sources.length() == 2) {
                List<Integer> menus = new ArrayList<Integer>(2);
                menus.add(R.string.setting_sel_4_takepic);
                menus.add(R.string.chatmedia_select_menu_image);
                menus.add(R.string.msg_cancel_menu_title);

                // Final copies so the anonymous listener can capture the clamped count and the
                // size type.
                final int cmpsType = compress;
                final int cnt = count;
                DialogHelper.showMsgMenu(null, menus, webViewUi, new ChatDialogListener() {
                    @Override
                    public void onDialogButtonClick(Dialog dialog, int type) {
                        switch (type) {
                            case R.string.chatmedia_select_menu_image:
                                pendingCallbacks.put("chooseImage", new JsCallbacks(successCallback, failCallback,
                                        completeCallback, cancelCallback, extraCallback));
                                openAlbumPicker(cnt, cmpsType);
                                break;
                            case R.string.setting_sel_4_takepic:
                                pendingCallbacks.put("chooseImage", new JsCallbacks(successCallback, failCallback,
                                        completeCallback, cancelCallback, extraCallback));
                                captureImage(cmpsType, failCallback);
                                break;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, false);
            }
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Same flow as chooseImage, but keyed pickImage and fixed to COMPRESSED. A size object such as
     * {"width":"200"} sets imageWidth to 200 and imageHeight to the default 100. Width and height
     * are read as strings and parsed as integers.
     */
    private void pickImage(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);

            int count = dataObject.optInt("count", 5);
            if (count <= 0) {
                count = 1;
            } else if (count >= 9) {
                count = 9;
            }

            int compress = AlbumsActivity.MediaSizeType.COMPRESSED.getValue();

            String imageSize = dataObject.optString("size");
            if (!TextUtils.isEmpty(imageSize)) {
                // optString returns a nested object's JSON text, so size may arrive either as an
                // object or as a JSON string; both parse here.
                JSONObject imageSizeJson = new JSONObject(imageSize);
                imageWidth = Integer.parseInt(imageSizeJson.optString("width", "100"));
                imageHeight = Integer.parseInt(imageSizeJson.optString("height", "100"));
            }

            String sourceType = dataObject.optString("sourceType");
            JSONArray sources = new JSONArray(sourceType);

            // Callbacks are stored under pickImage, which keeps this call apart from a pending
            // chooseImage.
            if (sources.length() == 1) {
                String source = sources.optString(0);
                pendingCallbacks.put("pickImage",
                        new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, extraCallback));
                if ("album".equalsIgnoreCase(source)) {
                    openAlbumPicker(count, compress);
                } else {// camera
                    captureImage(compress, failCallback);
                }
            } else if (sources.length() == 2) {
                List<Integer> menus = new ArrayList<Integer>(2);
                menus.add(R.string.setting_sel_4_takepic);
                menus.add(R.string.chatmedia_select_menu_image);
                menus.add(R.string.msg_cancel_menu_title);

                final int cnt = count;
                DialogHelper.showMsgMenu(null, menus, webViewUi, new ChatDialogListener() {
                    @Override
                    public void onDialogButtonClick(Dialog dialog, int type) {
                        switch (type) {
                            case R.string.chatmedia_select_menu_image:
                                pendingCallbacks.put("pickImage", new JsCallbacks(successCallback, failCallback,
                                        completeCallback, cancelCallback, extraCallback));
                                openAlbumPicker(cnt, compress);
                                break;
                            case R.string.setting_sel_4_takepic:
                                pendingCallbacks.put("pickImage", new JsCallbacks(successCallback, failCallback,
                                        completeCallback, cancelCallback, extraCallback));
                                captureImage(compress, failCallback);
                                break;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, false);
            }
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Prepares an empty temp file and starts the system camera under request code 100, writing to
     * that file through a Uri. When the camera is not available, it asks for the permission and
     * fails with an empty string; callbacks already stored by the caller stay in pendingCallbacks.
     */
    private void captureImage(int sizeType, ResponseCallback failCallback) {
        if (!DeviceUtil2.isCameraAvailable()) {
            PermissionUtil.requestCameraPermission(webViewUi);
            failCallback.onResponse("");
            return;
        }
        Intent itt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes to this file and returns no image data, so the
        // path kept in imagePath is how the picture is found afterwards.
        imagePath = DirectoryManager.getTempDir() + FileNameUtil.generateName() + ".jpg";

        File outputFile = new File(imagePath);
        try {
            // If the file cannot be created, the call fails with an empty string instead of
            // launching the camera.
            outputFile.createNewFile();
        } catch (IOException ie) {
            LogUtil.e(TAG, "shootImage->io exception: %s", ie.getMessage());
            failCallback.onResponse("");
            return;
        }

        Uri content = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content = FileProvider.getUriForFile(context, context.getPackageName() + ".FileReceiveActivity.fileprovider",
                    outputFile);
        } else {
            content = Uri.fromFile(outputFile);
        }

        itt.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
        itt.putExtra(MediaStore.EXTRA_OUTPUT, content);
        compressImage = sizeType == AlbumsActivity.MediaSizeType.COMPRESSED.getValue() ? true : false;
        webViewUi.startActivityForResult(itt, 100);
    }

    /**
     * A count of 0 or less, including an absent count, becomes 5, and anything above 9 becomes 9;
     * in chooseImage, 0 becomes 1 instead. The require flags are written to public fields first.
     * Callbacks are stored under chooseImage2 with a null extra callback before the checks below,
     * so they remain stored even when no screen opens.
     */
    private void chooseBbsImage(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback) {

        try {
            JSONObject dataObject = new JSONObject(data);

            int count = dataObject.optInt("count");
            int type = dataObject.optInt("type");
            requireThumbnail = dataObject.optBoolean("requireThumbnail");
            requireAddress = dataObject.optBoolean("requireAddress");
            requireShootTime = dataObject.optBoolean("requireShootTime");

            if (count <= 0) {
                count = 5;
            }

            if (count > 9) {
                count = 9;
            }

            pendingCallbacks.put("chooseImage2",
                    new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, null));

            // location or camera unavailable while address or shoot time is needed: guide the user to the settings
            if ((requireAddress || requireShootTime) && (!BaiduLocator.isLocationEnabled() || !DeviceUtil2.isCameraAvailable())) {
                // The dialog's second button opens the system Settings screen under request code
                // 0. This call then ends without sending the page any reply.
                DialogHelper.showCustomAlertMessage(null,
                        webViewUi.getString(R.string.uc_bbs_shootimg_location_service_open_tip),
                        webViewUi.getString(R.string.common_cancel_btn_title),
                        webViewUi.getString(R.string.uc_bbs_location_setting_guide_tip), webViewUi, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                webViewUi.startActivityForResult(intent, 0);
                            }
                        },
                        true);
                return;
            }

            // Album picks made from this method request the COMPRESSED size.
            int cmpsType = AlbumsActivity.MediaSizeType.COMPRESSED.getValue();

            // type selects the UI: 0 does nothing; 1 opens the camera directly; 2 offers shoot,
            // album and cancel; 3 offers shoot and cancel. Other values do nothing.
            if (type == 0) {
                return;
            } else if (type == 1) {
                shootImage();
            } else if (type == 2) {
                List<Integer> menus = new ArrayList<Integer>(3);
                menus.add(R.string.chatmedia_shoot_label);
                menus.add(R.string.chatmedia_select_menu_image);
                menus.add(R.string.msg_cancel_menu_title);

                DialogHelper.showMsgMenu(null, menus, webViewUi, new ShootMenuListener(count, cmpsType), false);
            } else if (type == 3) {
                List<Integer> menus = new ArrayList<Integer>(2);
                menus.add(R.string.chatmedia_shoot_label);
                menus.add(R.string.msg_cancel_menu_title);

                DialogHelper.showMsgMenu(null, menus, webViewUi, new ShootMenuListener(count, cmpsType), false);
            }
        } catch (JSONException e1) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Handles BBS menu taps. Shoot calls shootImage, album opens the picker with the saved count
     * and size type, and cancel or any other item just closes the dialog.
     */
    private class ShootMenuListener implements ChatDialogListener {
        private int count;
        private int sizeType;

        public ShootMenuListener(int count, int sizeType) {
            this.count = count;
            this.sizeType = sizeType;
        }

        @Override
        public void onDialogButtonClick(Dialog dialog, int type) {
            switch (type) {
                case R.string.chatmedia_shoot_label:// shoot
                    shootImage();
                    break;
                case R.string.chatmedia_select_menu_image:
                    openAlbumPicker(count, sizeType);
                    break;
                default:
                    break;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Opens AlbumsActivity for images only, with video loading off, limited to count pictures at
     * the given size type, in CHOOSE_IMG mode, under request code 101. It stores no callbacks;
     * each caller puts them in pendingCallbacks before calling.
     */
    private void openAlbumPicker(int count, int sizeType) {
        Intent intent = new Intent(webViewUi, AlbumsActivity.class);
        intent.putExtra("extra_media_type", 1);
        intent.putExtra("extra_media_size_type", sizeType);
        intent.putExtra("extra_media_count", count);
        intent.putExtra("extra_albums_is_load_video", false);
        intent.putExtra("picture_picken_action_name",
                AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());
        webViewUi.startActivityForResult(intent, 101);
    }

    /**
     * BBS camera capture. It works like captureImage but is public, uses request code 2, sets no
     * compression flag and has no fail callback, so a missing camera or a file error only requests
     * permission or logs. When requireShootTime is set, it stamps shootTime just before launch.
     */
    public void shootImage() {
        LogUtil.i(TAG, "shootImage");
        // On API 24 and above, this installs a VmPolicy built with no detections. It replaces any
        // VM policy set earlier in the process, so file URI exposure is no longer detected
        // anywhere in the app.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        if (!DeviceUtil2.isCameraAvailable()) {
            PermissionUtil.requestCameraPermission(webViewUi);
            return;
        }

        Intent itt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imagePath = DirectoryManager.getTempDir() + FileNameUtil.generateName() + ".jpg";

        File outputFile = new File(imagePath);
        try {
            outputFile.createNewFile();
        } catch (IOException ie) {
            LogUtil.e(TAG, "shootImage->io exception: %s", ie.getMessage());
            return;
        }
        Uri content = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Uses the activity as the context, with the same authority string as captureImage.
            content = FileProvider.getUriForFile(webViewUi, webViewUi.getPackageName() + ".FileReceiveActivity.fileprovider",
                    outputFile);
        } else {
            content = Uri.fromFile(outputFile);
        }
        itt.putExtra(MediaStore.EXTRA_OUTPUT, content);
        // 如果需要拍摄时间，则获取系统当前时间戳
        if (requireShootTime) {
            shootTime = System.currentTimeMillis();
        }

        webViewUi.startActivityForResult(itt, 2);
    }

    /**
     * Opens ViewImageActivity over a list of image MediaContent built from urls; missing urls give
     * an empty list. currentIndex defaults to 0 and is passed through as given. Success is
     * reported right after the screen is started.
     */
    private void previewImage(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        Intent viewImgIntent = new Intent(webViewUi, ViewImageActivity.class);

        try {
            JSONObject dataObject = new JSONObject(data);
            int currentIndex = dataObject.optInt("currentIndex");
            JSONArray urls = dataObject.optJSONArray("urls");

            ArrayList<MediaContent> mediaList = new ArrayList<MediaContent>();
            if (urls != null && urls.length() > 0) {
                for (int i = 0; i < urls.length(); i++) {
                    MediaContent media = new MediaContent();
                    media.media_down_url = urls.optString(i);
                    media.media_type = ChatMediaType.MediaTypeImage;

                    mediaList.add(media);
                }
            }

            viewImgIntent.putExtra("extra_custom_index", 0);
            viewImgIntent.putExtra("extra_current_index", currentIndex);
            viewImgIntent.putExtra("extra_clip_Msg_Flag", false);
            viewImgIntent.putExtra("extra_need_data", false);
            viewImgIntent.putExtra("extra_media_content_list", mediaList);
            webViewUi.startActivity(viewImgIntent);
            successCallback.onResponse("");
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Checks, in order, that the trimmed localPath exists, that MediaUtil accepts it as an image
     * path, and that a network is available, failing with ERROR_FILE_PATH or NETWORK_ERROR.
     * FileTransferHelper then takes over and answers through the JsCallbacks it is given.
     */
    private void uploadImage(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);
            String localPath = dataObject.optString("localPath");
            if (localPath == null || FileUtil.exists(localPath.trim()) == false) {
                failCallback.onResponse(errorJson(ApiErrorCode.ERROR_FILE_PATH.getCode()));
                return;
            }

            if (MediaUtil.isValidImagePath(localPath) == false) {
                failCallback.onResponse(errorJson(ApiErrorCode.ERROR_FILE_PATH.getCode()));
                return;
            }

            if (!NetworkUtil.isNetworkAvailable(context)) {
                failCallback.onResponse(errorJson(ApiErrorCode.NETWORK_ERROR.getCode()));
                return;
            }

            FileTransferHelper.getInstance().uploadImage(localPath.trim(), webViewUi,
                    new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, extraCallback));
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * An empty serverId fails with ERROR_FILE_ID before the network check. The download and its
     * replies are left to FileTransferHelper.
     */
    private void downloadImage(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);
            String serverId = dataObject.optString("serverId");
            if (TextUtils.isEmpty(serverId)) {
                failCallback.onResponse(errorJson(ApiErrorCode.ERROR_FILE_ID.getCode()));
                return;
            }

            if (!NetworkUtil.isNetworkAvailable(context)) {
                failCallback.onResponse(errorJson(ApiErrorCode.NETWORK_ERROR.getCode()));
                return;
            }

            FileTransferHelper.getInstance().downloadFile(serverId, webViewUi,
                    new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, extraCallback));
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * An empty message fails with INVALID_PARMETER. Otherwise ImageFileSender sends it for the
     * host's app id and owns the replies.
     */
    private void sendTextMessageToApp(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);
            String message = dataObject.optString("message");
            if (message == null || message.length() == 0) {
                failCallback.onResponse(errorJson(ApiErrorCode.INVALID_PARMETER.getCode()));
                return;
            }

            if (!NetworkUtil.isNetworkAvailable(context)) {
                failCallback.onResponse(errorJson(ApiErrorCode.NETWORK_ERROR.getCode()));
                return;
            }

            ImageFileSender.getInstance().sendTextMessage(message, webViewUi,
                    new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, extraCallback),
                    webViewUi.getAppId());
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Same path and network checks as uploadImage, without the image-type test. sendImageMsg
     * receives the trimmed path and the host's app id.
     */
    private void sendImageMessageToApp(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);
            String localPath = dataObject.optString("localPath");
            if (localPath == null || FileUtil.exists(localPath.trim()) == false) {
                failCallback.onResponse(errorJson(ApiErrorCode.ERROR_FILE_PATH.getCode()));
                return;
            }

            if (!NetworkUtil.isNetworkAvailable(context)) {
                failCallback.onResponse(errorJson(ApiErrorCode.NETWORK_ERROR.getCode()));
                return;
            }

            ImageFileSender.getInstance().sendImageMsg(localPath.trim(), webViewUi,
                    new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, extraCallback),
                    webViewUi.getAppId());
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Same checks as sendImageMessageToApp; the file goes through ImageFileSender.sendFileMsg,
     * which owns the replies.
     */
    private void sendFileMessageToApp(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);
            String localPath = dataObject.optString("localPath");
            if (localPath == null || FileUtil.exists(localPath.trim()) == false) {
                failCallback.onResponse(errorJson(ApiErrorCode.ERROR_FILE_PATH.getCode()));
                return;
            }

            if (!NetworkUtil.isNetworkAvailable(context)) {
                failCallback.onResponse(errorJson(ApiErrorCode.NETWORK_ERROR.getCode()));
                return;
            }
            ImageFileSender.getInstance().sendFileMsg(localPath.trim(), webViewUi,
                    new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, extraCallback),
                    webViewUi.getAppId());
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * js接口api录音, 参数uploadToFS格式为{"uploadToFS":true/false}
     */
    private void recordAudio(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);
            // Kept in the field for when the recorder returns. Callbacks go under recordAudio
            // before the recorder opens under request code 103.
            uploadToFS = dataObject.optBoolean("uploadToFS");
            pendingCallbacks.put("recordAudio",
                    new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, extraCallback));
            Intent intent = new Intent(webViewUi, AudioRecordActivity.class);
            intent.putExtra("extra_is_voice_record", true);
            webViewUi.startActivityForResult(intent, 103);
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * duration arrives in milliseconds and is passed in whole seconds by integer division: 2500
     * becomes 2, and anything under 1000 becomes 0. The url goes under the extra key voice/. No
     * success reply is sent.
     */
    private void playAudio(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);
            String url = dataObject.optString("url");
            int duration = dataObject.optInt("duration");

            Intent intent = new Intent(webViewUi, AudioRecordActivity.class);
            intent.putExtra("voice/", url);
            intent.putExtra("extra_audio_duration", duration / 1000);

            webViewUi.startActivity(intent);
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Opens FileReceiveActivity in its from-JS mode with the download url, the display name and
     * the size. The size is read with optInt, so a non-numeric size becomes 0. No success reply is
     * sent.
     */
    private void previewFile(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        try {
            JSONObject dataObject = new JSONObject(data);
            String url = dataObject.optString("url");
            String title = dataObject.optString("name");
            int fileSize = dataObject.optInt("size");

            Intent intent = new Intent(webViewUi, FileReceiveActivity.class);
            intent.putExtra("extra_from_js", true);
            intent.putExtra("extra_doc_download_url", url);
            intent.putExtra("extra_title", title);
            intent.putExtra("extra_file_size", fileSize);

            webViewUi.startActivity(intent);
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Loads the whole taskInfo into the BBSTaskHelper singleton, then opens the screen for the
     * sub-task whose id equals current_sub_task_id, passing that id. Empty data or a missing
     * taskInfo fails with INVALID_JSON. A missing sub_task_list, no matching id or an unknown type
     * ends without a reply, with the helper already loaded.
     */
    private void processSubTask(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        Intent intent = null;

        if (TextUtils.isEmpty(data)) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
            LogUtil.w(TAG, "doProcessSubTask -> failed, data is null or empty");
            return;
        }

        try {
            LogUtil.i(TAG, "doProcessSubTask -> data = %s", data);

            JSONObject dataJson = new JSONObject(data);
            JSONObject infoTaskJson = dataJson.optJSONObject("taskInfo");
            if (infoTaskJson == null) {
                failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
                return;
            }

            BBSTaskHelper helper = BBSTaskHelper.getInstance();
            helper.loadFromJson(infoTaskJson);

            // Both ids are read with optInt and widened to long. An absent current_sub_task_id is
            // 0 and matches a sub-task whose id is 0 or absent.
            long targetId = infoTaskJson.optInt("current_sub_task_id");

            JSONArray subTaskList = infoTaskJson.optJSONArray("sub_task_list");
            if(subTaskList == null)
                return;

            for (int i = 0; i < subTaskList.length(); i++) {
                JSONObject subTaskJson = (JSONObject) subTaskList.get(i);
                long id = subTaskJson.optInt("id");
                if (id != targetId)
                    continue;

                String type = subTaskJson.optString("type");
                // Type strings map to task screens. radio and checkbox share BBSChooseTaskActivity
                // and differ only in the is_radio extra.
                if ("text".equals(type)) {
                    intent = new Intent(webViewUi, BBSTxtTaskActivity.class);
                } else if ("image".equals(type)) {
                    intent = new Intent(webViewUi, BBSImgTaskActivity.class);
                } else if ("audio".equals(type)) {
                    intent = new Intent(webViewUi, BBSAudioTaskActivity.class);
                } else if ("geo".equals(type)) {
                    intent = new Intent(webViewUi, BBSGeoTaskActivity.class);
                } else if ("video".equals(type)) {
                    intent = new Intent(webViewUi, BBSVideoTaskActivity.class);
                } else if ("longtext".equals(type)) {
                    intent = new Intent(webViewUi, BBSLongTxtTaskActivity.class);
                } else if ("radio".equals(type)) {
                    intent = new Intent(webViewUi, BBSChooseTaskActivity.class);
                    intent.putExtra("extra_bbs_sub_task_is_radio", true);
                } else if ("checkbox".equals(type)) {
                    intent = new Intent(webViewUi, BBSChooseTaskActivity.class);
                    intent.putExtra("extra_bbs_sub_task_is_radio", false);
                } else if ("score".equals(type)) {
                    intent = new Intent(webViewUi, BBSScoreTaskActivity.class);
                } else if ("file".equals(type)) {
                    intent = new Intent(webViewUi, BBSFileTaskActivity.class);
                }

                // An unknown type leaves the loop without opening anything.
                if (intent == null)
                    break;

                intent.putExtra("extra_bbs_sub_task_id", id);
                webViewUi.startActivity(intent);
                return;
            }
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Copies title, type, status and the data array into a BBSAuditRecord, opens BBSAuditActivity
     * with it, then echoes the parsed payload back as the success reply. Entries of data that are
     * not objects are skipped; without a data array, items stays unset.
     */
    private void openAuditHistoryWindow(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        if (TextUtils.isEmpty(data)) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
            LogUtil.w(TAG, "doOpenAuditHistoryWindow -> failed, data is null or empty");
            return;
        }

        try {
            LogUtil.i(TAG, "doOpenAuditHistoryWindow -> data = %s", data);

            JSONObject infoJson = new JSONObject(data);
            BBSAuditRecord auditRecord = new BBSAuditRecord();

            auditRecord.title = infoJson.optString("title");
            auditRecord.type = infoJson.optInt("type");
            auditRecord.status = infoJson.optInt("status");

            JSONArray auditList = infoJson.optJSONArray("data");
            if (auditList != null) {
                auditRecord.items = new ArrayList<BBSAuditRecord.AuditItem>();

                for (int i = 0; i < auditList.length(); i++) {
                    JSONObject auditItem = auditList.optJSONObject(i);
                    if (auditItem == null)
                        continue;

                    BBSAuditRecord.AuditItem item = new BBSAuditRecord.AuditItem();
                    item.status = auditItem.optInt("status");
                    item.opinion = auditItem.optString("audit_opinion");
                    // audit_user_ids is read as a single int; a value that is not a number becomes
                    // 0.
                    item.userId = auditItem.optInt("audit_user_ids");
                    item.timestamp = auditItem.optLong("audit_at");

                    auditRecord.items.add(item);
                }
            }

            Intent intent = new Intent(webViewUi, BBSAuditActivity.class);
            intent.putExtra("extra_bbs_audit_record", auditRecord);
            webViewUi.startActivity(intent);

            successCallback.onResponse(infoJson.toString());
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Ignores its payload and replies with the current login session as {"session":...}, or with
     * {} when no user is signed in. It is reachable only after the token check.
     */
    private void requestParameter(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        try {
            JSONObject dataJson = new JSONObject();
            UserInfo userInfo = MyApplication.getInstance().getCurrentUser();
            if (userInfo != null) {
                dataJson.put("session", userInfo.loginSessionID);
                LogUtil.v(TAG, "doRequestParams -> session added");
            }

            successCallback.onResponse(dataJson.toString());
        } catch (JSONException e) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Writes the page's content string at info level whatever logLevel says. Bad JSON fails, and
     * no success reply is sent.
     */
    private void writeLog(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        try {
            JSONObject dataJson = new JSONObject(data);
            dataJson.optInt("logLevel");
            String content = dataJson.optString("content");
            LogUtil.i(TAG, "js api log: " + content);
        } catch (JSONException e) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Finishes the host activity; no reply is sent.
     */
    private void closeWindow(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        if (webViewUi != null && webViewUi instanceof Activity) {
            webViewUi.finish();
        }
    }

    /**
     * Does nothing and sends no reply.
     */
    private void onReady(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        return;
    }

    /**
     * Replies {"info":{"name":SSID,"bssid":BSSID}} using the values WifiInfo reports. For a UTF-8
     * network name, WifiInfo returns the SSID wrapped in double quotes.
     */
    private void getWifiInfo(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();

        JSONObject jo = new JSONObject();
        try {
            jo.put("name", info.getSSID());
            jo.put("bssid", info.getBSSID());

            JSONObject result = new JSONObject();
            result.put("info", jo);
            successCallback.onResponse(result.toString());
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Replies {"id":...} with DeviceUtil2's client id.
     */
    private void getMobileId(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        String clientId = DeviceUtil2.getClientId();

        JSONObject jo = new JSONObject();
        try {
            jo.put("id", clientId);
            successCallback.onResponse(jo.toString());
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Maps DeviceUtil2's code to a label: 0 offline, 1 wifi, 2 2g, 3 3g, and 4 or any other value
     * 4g. For example, a code of 7 is reported as 4g.
     */
    private void getNetworkType(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        int type = DeviceUtil2.getNetWorkType(context);
        String typeStr = null;

        switch (type) {
            case 0:
                typeStr = "offline";
                break;
            case 1:
                typeStr = "wifi";
                break;
            case 2:
                typeStr = "2g";
                break;
            case 3:
                typeStr = "3g";
                break;
            case 4:
            default:
                typeStr = "4g";
                break;
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("type", typeStr);
            successCallback.onResponse(jo.toString());
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Builds an object with appVersion, os, osVersion and engine. appVersion is left out if the
     * package lookup fails, and is the text null when versionName is null. engine is chromium from
     * API 19 (Android 4.4), when the system WebView moved to Chromium, and webkit below that.
     */
    private void getUserAgentInfo(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        JSONObject jo = new JSONObject();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pi != null) {
                jo.put("appVersion", pi.versionName == null ? "null" : pi.versionName);
            }

            jo.put("os", "Android");
            jo.put("osVersion", Build.VERSION.RELEASE);

            if (Build.VERSION.SDK_INT >= 19) {
                jo.put("engine", "chromium");
            } else {
                jo.put("engine", "webkit");
            }

            successCallback.onResponse(jo.toString());
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Sets the host's title view text; an absent title gives an empty string. No success reply is
     * sent.
     */
    private void setTitle(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        try {
            JSONObject jo = new JSONObject(data);
            String title = jo.optString("title");

            webViewUi.getTitleView().setText(title);
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * hideMore defaults to true, so the menu button is hidden unless the page sends a value other
     * than true. Visibility is applied before buttons is parsed, so a missing or malformed buttons
     * value still changes the menu button before the INVALID_JSON reply.
     */
    private void setOptionButtons(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        try {
            JSONObject jo = new JSONObject(data);

            String hideMore = jo.optString("hideMore", "true");
            if ("true".equalsIgnoreCase(hideMore)) {
                webViewUi.setMenuButtonVisible(false);
            } else {
                webViewUi.setMenuButtonVisible(true);
            }

            String buttons = jo.optString("buttons");
            JSONArray btnArray = new JSONArray(buttons);
            // Host button i is shown with entry i's name. The loop stops at the first non-object
            // entry, and host buttons beyond the array are not touched.
            for (int i = 0; i < btnArray.length(); i++) {
                final JSONObject btnObj = btnArray.optJSONObject(i);
                if (btnObj == null)
                    break;

                btnObj.optString("key");
                String name = btnObj.optString("name");

                Button btn = webViewUi.getOptionButton(i);
                btn.setVisibility(View.VISIBLE);
                btn.setText(name);
                // successCallback fires on each tap with {"button":entry}, carrying the whole
                // entry including its key, so the same callback can be answered many times.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject datas = new JSONObject();
                        try {
                            datas.put("button", btnObj);
                            successCallback.onResponse(datas.toString());
                        } catch (JSONException je) {
                            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
                        }
                    }
                });
            }
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Opens another WebViewUi as a new window for the given url. It carries the same app id, the
     * title, and the data string under extra_js_data. Callbacks wait under openViewWindow for that
     * window's result under request code 21.
     */
    private void openViewWindow(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject jo = new JSONObject(data);

            String title = jo.optString("title");
            String url = jo.optString("url");
            String jsData = jo.optString("data");

            Intent intent = new Intent(webViewUi, WebViewUi.class);
            // The byte casts store these extras as bytes, so they have to be read back as bytes.
            intent.putExtra("extra_detail_auth", (byte) 0);
            intent.putExtra("extra_app_id", webViewUi.getAppId());
            intent.putExtra("extra_js_title", title);
            intent.putExtra("extra_detail_type", (byte) APITextDetailType.URLType.getValue());
            intent.putExtra("extra_detail_content", url);
            intent.putExtra("extra_js_data", jsData);
            intent.putExtra("extra_is_new_window", true);

            pendingCallbacks.put("openViewWindow",
                    new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, extraCallback));
            webViewUi.startActivityForResult(intent, 21);
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * maximium, spelled as in the payload, defaults to -1 and goes to the member count limit
     * extra. selectedIds is a JSON array, given as a string or an array, and becomes an int array
     * in which non-numeric entries read as 0. When selectedIds is absent, the extra is null.
     */
    private void openSelectContactWindow(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject jo = new JSONObject(data);

            String title = jo.optString("title");
            String btnText = jo.optString("btnText");
            int maximium = jo.optInt("maximium", -1);

            int[] userIds = null;
            String idStr = jo.optString("selectedIds");
            if (!TextUtils.isEmpty(idStr)) {
                JSONArray arrays = new JSONArray(idStr);
                userIds = new int[arrays.length()];
                for (int i = 0; i < arrays.length(); i++) {
                    userIds[i] = arrays.optInt(i);
                }
            }

            // showScope codes switch on list sections: 1 friends, 2 groups, 3 nodes, 6 org; other
            // codes are ignored. For example, [1,6] shows friends and org only.
            boolean showFriend = false, showGroup = false, showNode = false, showOrg = false;
            String showStr = jo.optString("showScope");
            if (!TextUtils.isEmpty(showStr)) {
                JSONArray arrays = new JSONArray(showStr);
                for (int i = 0; i < arrays.length(); i++) {
                    int type = arrays.optInt(i);
                    if (type == 1) {
                        showFriend = true;
                    } else if (type == 2) {
                        showGroup = true;
                    } else if (type == 3) {
                        showNode = true;
                    } else if (type == 6) {
                        showOrg = true;
                    }
                }
            }

            // The constructor order is friend, node, group, org, which differs from the
            // declaration order above. title and btnText travel in extraKey and extraValue.
            SelectFromJSAPI selectFrom = new SelectFromJSAPI(showFriend, showNode, showGroup, showOrg);
            selectFrom.extraKey = title;
            selectFrom.extraValue = btnText;

            Intent intent = new Intent(webViewUi, SelectContacterActivity.class);
            intent.putExtra("extra_select_from", selectFrom);
            intent.putExtra("extra_userid_list", userIds);
            intent.putExtra("extra_member_count_limit", maximium);

            // Stored under openSelectContactWindow before launch, with request code 6.
            pendingCallbacks.put("openSelectContactWindow",
                    new JsCallbacks(successCallback, failCallback, completeCallback, cancelCallback, extraCallback));
            webViewUi.startActivityForResult(intent, 6);
        } catch (JSONException e) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Echoes the page's own payload with data set to the host's jsData: {"k":1} becomes
     * {"k":1,"data":...}. With a null jsData, JSONObject.put removes any data key instead.
     */
    private void getDataFromOpener(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject jo = new JSONObject(data);
            jo.put("data", webViewUi.jsData);

            successCallback.onResponse(jo.toString());
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Stores the payload's data string in the host's backData field. An absent key stores an empty
     * string, and no reply is sent.
     */
    private void setBackDataForOpener(String data, ResponseCallback successCallback, ResponseCallback failCallback,
            ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
        try {
            JSONObject jo = new JSONObject(data);
            webViewUi.backData = jo.optString("data");
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Shows the message through DialogHelper; no reply is sent.
     */
    private void toast(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        try {
            JSONObject jo = new JSONObject(data);
            String message = jo.optString("message");

            DialogHelper.showToast(message, true);
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Single-button dialog with no listeners, so the page is told nothing when it is dismissed.
     */
    private void alert(String data, ResponseCallback successCallback, ResponseCallback failCallback) {
        try {
            JSONObject jo = new JSONObject(data);
            String title = jo.optString("title");
            String message = jo.optString("message");
            String button = jo.optString("buttonName");

            DialogHelper.showCustomAlertMessage(title, message, button, null, webViewUi, null, null, true);
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Confirm answers success and cancel answers cancel, both with an empty string. Absent button
     * names come through as empty strings.
     */
    private void showConfirm(String data, final ResponseCallback successCallback,
            final ResponseCallback cancelCallback, ResponseCallback failCallback) {
        try {
            JSONObject jo = new JSONObject(data);
            String title = jo.optString("title");
            String message = jo.optString("message");
            String confirmName = jo.optString("confirmName");
            String cancelName = jo.optString("cancelName");

            DialogHelper.showCustomAlertMessage(
                    title, message, confirmName, cancelName, webViewUi, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            successCallback.onResponse("");
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelCallback.onResponse("");
                        }
                    },
                    true);
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * values has one more slot than items, for the cancel label. For items
     * [{"name":"A"},{"name":"B"}], the sheet shows A, B and the cancel label. Tapping index 2
     * answers cancel; tapping 0 answers success with {"item":{"name":"A"}}. A non-object item
     * shows as a blank row and answers INVALID_JSON when tapped.
     */
    private void showActionSheet(String data, final ResponseCallback successCallback,
            final ResponseCallback cancelCallback, final ResponseCallback failCallback) {
        try {
            JSONObject jo = new JSONObject(data);
            String title = jo.optString("title");
            String itemsStr = jo.optString("items");

            final JSONArray items = new JSONArray(itemsStr);

            final String[] values = new String[items.length() + 1];
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    values[i] = "";
                    continue;
                }
                values[i] = item.optString("name");
            }

            values[values.length - 1] = webViewUi.getString(R.string.msg_cancel_menu_title);

            DialogHelper.showItemsDialog(title, values, webViewUi, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int witch) {
                    if (witch == values.length - 1) {
                        cancelCallback.onResponse("");
                    } else {
                        JSONObject item = items.optJSONObject(witch);
                        if (item == null) {
                            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
                        } else {
                            JSONObject datas = new JSONObject();
                            try {
                                datas.put("item", item);
                                successCallback.onResponse(datas.toString());
                            } catch (JSONException je) {
                                failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
                            }
                        }
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * A time of 0, or an absent time, starts the picker at now. The reply keeps the current time
     * of day, because a fresh Calendar takes only year, month and day from the picker. Picking a
     * day while the clock reads 14:07 gives a timestamp at 14:07 on that day, formatted with the
     * page's pattern in the default locale.
     */
    private void showDatePicker(String data, final ResponseCallback successCallback,
            ResponseCallback failCallback) {
        try {
            JSONObject jo = new JSONObject(data);
            long time = jo.optLong("time");
            final String format = jo.optString("format", "yyyy-MM-dd");

            final Calendar calendar = Calendar.getInstance();
            if (time != 0) {
                calendar.setTimeInMillis(time);
            }

            DatePickerDialog dialog = new DatePickerDialog(webViewUi, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar ca = Calendar.getInstance();
                    ca.set(Calendar.YEAR, year);
                    // MONTH is zero-based in both DatePicker and Calendar, so monthOfYear goes in
                    // unchanged.
                    ca.set(Calendar.MONTH, monthOfYear);
                    ca.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    long timestamp = ca.getTimeInMillis();
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    String date = sdf.format(ca.getTime());

                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("result", date);
                        jo.put("time", timestamp);
                        successCallback.onResponse(jo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * The result's date part is today, not the day of the time argument, and seconds and
     * milliseconds come from now. The picker runs in 24-hour mode, starting at the hour and minute
     * of time, or of now.
     */
    private void showTimePicker(String data, final ResponseCallback successCallback,
            ResponseCallback failCallback) {
        try {
            JSONObject jo = new JSONObject(data);
            long time = jo.optLong("time");
            final String format = jo.optString("format", "HH:mm");

            final Calendar calendar = Calendar.getInstance();
            if (time != 0) {
                calendar.setTimeInMillis(time);
            }

            TimePickerDialog dialog = new TimePickerDialog(webViewUi, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    Calendar ca = Calendar.getInstance();
                    ca.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    ca.set(Calendar.MINUTE, minute);

                    long timestamp = ca.getTimeInMillis();
                    String time = new SimpleDateFormat(format).format(ca.getTime());

                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("result", time);
                        jo.put("time", timestamp);
                        successCallback.onResponse(jo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            dialog.show();
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Shows the DateTimePicker dialog through the support fragment manager, starting at time or at
     * now. The reply carries the formatted date and its epoch milliseconds. Cancelling sends
     * nothing.
     */
    private void showDateTimePicker(String data, final ResponseCallback successCallback,
            ResponseCallback failCallback) {
        try {
            JSONObject jo = new JSONObject(data);
            long time = jo.optLong("time");
            final String format = jo.optString("format", "yyyy-MM-dd HH:mm");

            Calendar calendar = Calendar.getInstance();
            if (time != 0) {
                calendar.setTimeInMillis(time);
            }

            new com.sellelor.external.datetimepicker.DateTimePicker.Builder(webViewUi.getSupportFragmentManager())
                    .setListener(new com.sellelor.external.datetimepicker.DateTimeListener() {
                        @Override
                        public void onDateTimeSet(Date date) {
                            SimpleDateFormat sdf = new SimpleDateFormat(format);
                            String time = sdf.format(date);

                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("result", time);
                                jo.put("time", date.getTime());
                                successCallback.onResponse(jo.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDateTimeCancel() {

                        }
                    })
                    .setInitialDate(calendar.getTime())
                    .build()
                    .show();
        } catch (JSONException je) {
            failCallback.onResponse(errorJson(ApiErrorCode.INVALID_JSON.getCode()));
        }
    }

    /**
     * Returns the JsCallbacks stored under an action key, or null when none is waiting. The entry
     * stays until removeCallback is called.
     */
    public JsCallbacks getCallback(String action) {
        return pendingCallbacks.get(action);
    }

    /**
     * Drops the entry for an action; removing an absent key has no effect.
     */
    public void removeCallback(String action) {
        pendingCallbacks.remove(action);
    }

    /**
     * Holds the five callbacks of one bridge call so they can be answered later. Any slot can be
     * null; chooseImage2, for example, stores no extra callback.
     */
    public class JsCallbacks {
        public ResponseCallback successCallback;
        public ResponseCallback failCallback;
        public ResponseCallback completeCallback;
        public ResponseCallback cancelCallback;
        public ResponseCallback extraCallback;

        public JsCallbacks(ResponseCallback successCallback, ResponseCallback failCallback,
                ResponseCallback completeCallback, ResponseCallback cancelCallback, ResponseCallback extraCallback) {
            this.successCallback = successCallback;
            this.failCallback = failCallback;
            this.completeCallback = completeCallback;
            this.cancelCallback = cancelCallback;
            this.extraCallback = extraCallback;
        }
    }

    /**
     * Returns the handler to the unvalidated state. Guarded calls reply INVALID_APP_TOKEN until
     * another config passes onTicketResult.
     */
    public void resetTokenState() {
        tokenInvalid = true;
    }
}
