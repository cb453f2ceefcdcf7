/*
 * Runs the app's launch screen. It closes a duplicate launcher start, stores the screen size in
 * the application's global params, asks once for privacy consent, then requests storage and
 * calendar permissions. With storage granted, it routes by login state and by launch intent: view
 * links and share intents are parsed into global params for later screens. A logged-in user goes
 * to the main tab or through QueryInfoTask, whose result comes back through onFinish as logo
 * config; otherwise InitTask reports to the handler. A splash logo, cached or downloaded, may be
 * shown for 1.5 s before showNextActivity opens the next screen and finishes this one.
 */
package com.sellelor.uc.activity.login;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.login.task.QueryInfoTask;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.DirectoryManager;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.InitTask;
import com.sellelor.uc.biz.settings.LogoutTask;
import com.sellelor.uc.biz.settings.SettingItem;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.view.PrivacyApproveDialog;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * app启动页面类
 * */
@SuppressWarnings("deprecation")
public class SplashActivity extends FragmentActivity implements FinishCallback {

    private final static String TAG = "SplashActivity";

    /**
     * Set to this activity in onCreate; showNextActivity returns without navigating while it is
     * null.
     */
    Context context;
    /**
     * When false, showNextActivity finishes without opening another screen.
     */
    private boolean appValid = true; // app是否有效

    /**
     * Set by handleUcMobileScheme once a link starts the logout-then-login flow. After that, the
     * normal jumps to the main tab and the login page are skipped, because the LogoutTask callback
     * opens LoginActivity itself.
     */
    private boolean autoLogin = false;

    private ImageView splashImage;
    /**
     * Width and height are cached here so onLogoConfigResult can pick the logo whose pixel area is
     * closest to the screen.
     */
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.info(TAG, "onCreate");

        //Current app is single task,don't create another task
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        setContentView(R.layout.init_splash);
        context = this;
        splashImage = (ImageView) findViewById(R.id.app_start_img);
        // recorded before the init task can start: it writes the same global params on its thread
        recordScreenMetrics();

        //应用启用隐私协议弹窗
        showPrivacyDialogIfNeeded();
    }

    /**
     * 应用启用隐私协议弹窗
     */
    private void showPrivacyDialogIfNeeded() {
        // The consent flag lives in the default prefs, so after onPrivacyAccept stores it the
        // dialog is skipped on every later launch.
        boolean privacyApproved = PrefsManager.getDefaultInstance().getBoolean("sp_key_is_privacy_approved");
        LogUtil.info(TAG, "showApprovePrivacyDialogIfNeeded -> privacyApproved = " + privacyApproved);
        if (privacyApproved) {
            requestPermissionsAndNavigate();
        } else {
            // Both callbacks are Kotlin functions returning Unit, which is why the handlers below
            // have Unit return types.
            PrivacyApproveDialog.INSTANCE.show(getSupportFragmentManager(), this::onPrivacyCancel, this::onPrivacyAccept);
        }
    }

    /**
     * Declining stores nothing, so the dialog appears again on the next launch.
     */
    private Unit onPrivacyCancel() {
        LogUtil.info(TAG, "showApprovePrivacyDialogIfNeeded -> cancel");
        finish();
        return null;
    }

    private Unit onPrivacyAccept() {
        LogUtil.info(TAG, "showApprovePrivacyDialogIfNeeded -> continue");
        // The flag is stored before the permission request, so consent holds even if the
        // permissions are then denied.
        PrefsManager.getDefaultInstance().putBoolean("sp_key_is_privacy_approved", true);
        requestPermissionsAndNavigate();
        return null;
    }

    private void requestPermissionsAndNavigate() {
        // 1、申请存储及日历读写权限（申请用户授权）
        RxPermissions permissionRequest = new RxPermissions(this);
        // The Boolean handed to accept is ignored. Only storage permission decides the outcome, so
        // a denied calendar permission does not stop the launch.
        permissionRequest.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean permission) throws Exception {
                        if (PermissionUtil.hasStoragePermission()) {
                            boolean isAlreadyLogin = AppBootstrap.isUserLogined();
                            LogUtil.info(TAG, "onCreate() -> isAlreadyLogin = %b", isAlreadyLogin);
                            if (isAlreadyLogin) { //2、已登录到主界面
                                // If the link started an auto-login, autoLogin is now true and the
                                // LogoutTask callback handles navigation, so this activity stays
                                // open.
                                if (isViewAction()) {
                                    parseSchemeUri();
                                    if (!autoLogin) {
                                        IntentUtil.openMainTab(context, -1, false, null);
                                        finish();
                                    }
                                } else {
                                    // 检查应用间分享
                                    if (handleShareIntent()) {
                                        IntentUtil.openMainTab(context, -1, false, null);
                                        finish();
                                    } else {
                                        new QueryInfoTask(SplashActivity.this).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                                    }
                                }
                            } else {
                                // 处理链接参数
                                if (isViewAction()) {
                                    parseSchemeUri();
                                } else {
                                    // 检查应用间分享
                                    handleShareIntent();
                                }

                                // The handler below reacts to message what 201, which carries the
                                // init result as a Boolean.
                                InitTask.startInit(handler);
                            }
                        } else if (!PermissionUtil.hasStoragePermission()) {
                            LogUtil.d(TAG, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
                            PermissionUtil.showDeniedToast(7);
                            finish();
                        }
                    }
                });
    }

    /**
     * 根据链接的scheme分别处理
     */
    private void parseSchemeUri() {
        // Only ucmobile, http(s), content and file schemes are handled; any other scheme, or a
        // missing URI, is ignored.
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        LogUtil.info(TAG, "parseSchemeUri->" + uri.toString());
        if ("ucmobile".equals(uri.getScheme())) {
            handleUcMobileScheme();
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            handleShortLink();
        } else if ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme())) {
            handleShareIntent();
        }
    }

    /**
     * Built during construction on the main thread, so handleMessage and the postDelayed runnable
     * in showSplashImage run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean result;

            switch (msg.what) {
                case 201:
                    // Any obj that is not a Boolean counts as a failed init.
                    if (msg.obj instanceof Boolean) {
                        result = (Boolean) msg.obj;
                    } else {
                        result = false;
                    }

                    // The logo step runs only after a successful init, outside first start, with a
                    // current user. Every other case navigates at once.
                    if (result && !AppBootstrap.isFirstStart() && MyApplication.getInstance().getCurrentUser() != null) {
                        //处理开屏页的公司LOGO
                        new QueryInfoTask(SplashActivity.this).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                    } else {
                        showNextActivity(result);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 跳到相应的页面
     * @param isConnected 是否初始化成功
     */
    private void showNextActivity(boolean isConnected) {
        if (context == null) {
            LogUtil.d(TAG, "showNextActivity->instance is null");
            return;
        }
        if (!appValid) {
            LogUtil.d(TAG, "showNextActivity->app is not invalid");
            finish();
            return;
        }
        Intent intent;
        UserInfo user = MyApplication.getInstance().getCurrentUser();

        // Checks run in this order: phone confirmation, then forced initial password change, then
        // missing user info, and only then the main screen.
        if (user != null && isConnected) { //已自动登录成功
            if (AppBootstrap.isPhoneConfirmed(user.nickName)) {
                if (user.needModifyInitialPwd()) {
                    intent = new Intent(context, InitialPwdModifyActivity.class);
                } else if (user.needCompleteInfo()) {
                    intent = new Intent(context, CompleteUserInfoActivity.class);
                    intent.putExtra("extra_flag", true);
                } else {
                    intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } else {
                intent = new Intent(context, ConfirmPhoneNumberActivity.class);
            }
        } else { //自动登录失败,跳transfer到登录页面
            // The auto-login flow owns navigation, so this returns without finishing the splash.
            if (autoLogin) {
                return;
            }
            intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }

    /**
     * 记录屏幕的宽高像素
     */
    private void recordScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // These keys go into the application-wide global params, where other screens can read
        // them.
        ContentValues globalParams = MyApplication.getInstance().getGlobalParams();
        globalParams.put("global_screen_widthpx", dm.widthPixels);
        globalParams.put("global_screen_heigthpx", dm.heightPixels);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 是否通过VIEW动作（scheme跳转）启动
     */
    private boolean isViewAction() {
        return Intent.ACTION_VIEW.equals(getIntent().getAction());
    }

    private void handleShortLink() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        LogUtil.info(TAG, "shortLink --> " + uri.toString());
        MyApplication.getInstance().getGlobalParams().put("conf_short_link_url", uri.toString());
        String path = uri.getPath();
        // For example, a path "/x/env1/AB12" splits to ["", "x", "env1", "AB12"], giving key
        // "AB12" and environment "env1". A path "/AB12" gives ["", "AB12"], so the environment is
        // "".
        String[] ps = path.split("\\/");
        if (ps.length >= 2) {
            String shortKey = ps[ps.length - 1];
            String shortKeyEvn = ps[ps.length - 2];
            //s为可选的来源参数，eid为可选的事件ID
            MyApplication.getInstance().getGlobalParams().put("global_short_link_wechat", false);
            // getBooleanQueryParameter is false when s is absent, "0" or "false", and true
            // otherwise. The raw string of s is what gets stored as the source.
            if (uri.getBooleanQueryParameter("s", false)) {
                String source = uri.getQueryParameter("s");
                String sourceEventId = uri.getQueryParameter("eid");
                MyApplication.getInstance().getGlobalParams().put("global_short_link_wechat", true);
                MyApplication.getInstance().getGlobalParams().put("global_short_link_source", source);
                MyApplication.getInstance().getGlobalParams().put("global_short_link_eventid", sourceEventId);
            }
            MyApplication.getInstance().getGlobalParams().put("global_short_link", true);
            MyApplication.getInstance().getGlobalParams().put("global_short_link_key", shortKey);
            MyApplication.getInstance().getGlobalParams().put("global_short_link_key_evn", shortKeyEvn);
            //开启一键呼叫功能
            MyApplication.getInstance().getGlobalParams().put("global_one_key_conf", true);
            LogUtil.info(TAG, "start short link ,and key1 = " + shortKey + " ; key2 = " + shortKeyEvn);
        }
        // The not-logged-in check reads the user prefs flag rather than AppBootstrap.
        if (!PrefsManager.getUserInstance().getBoolean("state_is_login")) {
            handleNotLoginShortLink(MyApplication.getInstance());
        }
    }

    /**
     * 未登录的状态下处理短链
     * @param context
     */
    private void handleNotLoginShortLink(Context context) {
        if (MyApplication.getInstance().getGlobalParams().containsKey("global_short_link_source")) {
            // The source was stored as a String; ContentValues.getAsInteger parses it, so only s=1
            // shows the toast, and a non-numeric value gives null and no toast.
            if (Integer.valueOf(1).equals(MyApplication.getInstance().getGlobalParams().getAsInteger("global_short_link_source"))) {
                LogUtil.info(TAG, "handleNotLoginShortLink handle wechat link");
                DialogHelper.showToast(context.getString(R.string.uc_link_not_login_status), true);
            }
        }
    }
    /**
     * 处理ucmobile格式的scheme
     */
    private void handleUcMobileScheme() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            LogUtil.e(TAG, "scheme uri is null");
            return;
        }
        LogUtil.info(TAG, "scheme uri: " + uri.toString());
        try {
            Uri launchUri = getIntent().getData();
            String type = uri.getQueryParameter("goto");
            // These two link types are kept undecoded: the whole URI is stored for later screens
            // to act on.
            if ("contactsync".equals(type) || "conferenceInfo".equals(type)) {
                MyApplication.getInstance().getGlobalParams().put("global_ucmobile_launch", true);
                MyApplication.getInstance().getGlobalParams().put("global_ucmobile_launch_uri", launchUri.toString());
                if ("conferenceInfo".equals(type)) {
                    MyApplication.getInstance().getGlobalParams().put("global_one_key_conf", true);
                }
            } else {
                String uString = uri.toString();
                String query = uri.getQuery();
                String decodeQuery = new String(Base64.decode(query, Base64.DEFAULT));
                String u = uString.substring(0, uString.indexOf('?') + 1);
                uri = Uri.parse(u + decodeQuery);
                // a link signs no user out: it signs in only where no user is or will be signed in
                if ("login".equals(uri.getQueryParameter("goto")) && !AppBootstrap.isUserLogined() && !AppBootstrap.canAutoLogin()) {
                    String account = uri.getQueryParameter("name");
                    String pwd = uri.getQueryParameter("password");
                    LogUtil.info(TAG, "auto Account: " + account);
                    autoLogin = true;
                    MyApplication.getInstance().getGlobalParams().put("global_ucmobile_auto_login", true);
                    MyApplication.getInstance().getGlobalParams().put("global_ucmobile_login_account", account);
                    MyApplication.getInstance().getGlobalParams().put("global_ucmobile_login_password", pwd);
                    // The callback closes all activities, opens LoginActivity on top, and resets
                    // presence. The account and password stay in global params for later use.
                    new LogoutTask(context, new FinishCallback() {
                        @Override
                        public void onFinish(Object object) {
                            // The logout result is cast to Integer, so the task must report an
                            // Integer or null.
                            Integer result = (Integer) object;
                            LogUtil.e(TAG, "autoLogin onFinish->result = %d", result);
                            MyApplication.getInstance().finishActivitys(true);
                            if (context != null) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            PresenceManager.getInstance().reset();
                        }
                    }, false).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, "setUcMobileLaunchFlag exception；" + " " + ex);
        }
        // This runs even when the try block failed, using whatever launch URI the global params
        // hold.
        if (!PrefsManager.getUserInstance().getBoolean("state_is_login")) {
            handleNotLoginMobileScheme(MyApplication.getInstance());
        }
    }

    /**
     * 未登录的状态下 ，微信分享的会议 处理
     * @param context
     */
    private void handleNotLoginMobileScheme(Context context) {
        // Only the contactsync and conferenceInfo branch stores this URI; when it is empty there
        // is nothing to report.
        String launchUri = MyApplication.getInstance().getGlobalParams().getAsString("global_ucmobile_launch_uri");
        if (TextUtils.isEmpty(launchUri)) {
            return;
        }
        Uri uri = Uri.parse(launchUri);
        String type = uri.getQueryParameter("goto");
        //处理微信分赏的情况（会议）针对s=1的情况处理
        if ("conferenceInfo".equals(type)) {
            if (uri.getBooleanQueryParameter("s", false)) {
                int source;
                try {
                    // Unlike the boolean check above, this needs the number itself: s=2 passes the
                    // boolean test but shows no toast, and a non-number counts as 0.
                    source = Integer.valueOf(uri.getQueryParameter("s"));
                } catch (NumberFormatException e) {
                    source = 0;
                }
                if (source == 1) {
                    LogUtil.info(TAG, "handleNotLoginMobileScheme handle wechat link");
                    DialogHelper.showToast(context.getString(R.string.uc_link_not_login_status), true);
                }
            }
        }
    }

    /**
     * 应用间分享，处理text/*和image/*的文本内容及文件流
     */
    private boolean handleShareIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String type = intent.getType();
        String action = intent.getAction();

        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)
            || Intent.ACTION_VIEW.equals(action)) {
            // Text or image shares with a non-empty EXTRA_TEXT go the text route; all other cases
            // fall back to stream handling.
            if (type != null && (type.startsWith("text/") || type.startsWith("image/"))) {
                String value = intent.getStringExtra(Intent.EXTRA_TEXT);

                if (!TextUtils.isEmpty(value)) {
                    return handleShareText(intent, type, value, null);
                }
            }

            return handleShareStreams(intent, extras, type, action);
        }

        return false;
    }

    private boolean handleShareText(Intent intent, String type, String text, String filePath) {
        // The original text, newlines included, is kept as the share mark; only the working copy
        // is flattened.
        String mark = new String(text);
        text = text.replaceAll("\n", " ");
        int index = text.indexOf("http://");

        if (index == -1) {
            index = text.indexOf("https://");
        }

        String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);

        if (TextUtils.isEmpty(title) && index != -1) {
            title = text.substring(0, index);
        }

        // The only caller passes null, so text without a link leaves url empty and the method
        // returns false.
        String url = filePath;

        if (index != -1) {
            url = text.substring(index).split(" ")[0].trim();
        }

        // The image comes from the "file" extra first, then from EXTRA_STREAM, then from the
        // screenshot stream key.
        String img = intent.getStringExtra("file");

        if (img == null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                Uri imageUri = bundle.getParcelable(Intent.EXTRA_STREAM);

                if (imageUri == null) {
                    imageUri = bundle.getParcelable("share_screenshot_as_stream");
                }

                if (imageUri != null) {
                    img = imageUri.toString();
                }
            }
        }

        if (!TextUtils.isEmpty(url)) {
            MyApplication.getInstance().getGlobalParams().put("global_system_share_launch", true);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_type", type);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_title", title);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_mark", mark);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_url", url);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_img", img);
        } else {
            LogUtil.d(TAG, "err share content: " + text);
            return false;
        }

        return true;
    }

    private boolean handleShareStreams(Intent intent, Bundle extras, String type, String action) {
        List<Uri> mediaList = new ArrayList<Uri>();
        boolean flag;

        if (Intent.ACTION_SEND.equals(action)) {
            if (extras == null) {
                return false;
            }

            Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);

            if (uri == null) {
                return false;
            }

            mediaList.add(uri);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // A multiple share supplies its list directly; an empty list is rejected by the check
            // below.
            mediaList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();

            if (uri == null) {
                return false;
            }

            mediaList.add(uri);
        } else {
            return false;
        }

        if (ListUtil.isEmpty(mediaList)) {
            return false;
        }

        //最多取前8个文件
        if (mediaList.size() > 8) {
            mediaList = mediaList.subList(0, 8);
        }

        // URIs are joined with a trailing comma, which subSequence then drops: "a,b," becomes
        // "a,b". The list is never empty at this point, so length is at least 1.
        StringBuffer files = new StringBuffer();

        for (Uri uri : mediaList) {
            files.append(uri.toString());
            files.append(",");
        }

        try {
            MyApplication.getInstance().getGlobalParams().put("global_system_share_launch", true);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_type", type);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_file_name",
                files.subSequence(0, files.length() - 1).toString());
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    /**
     * 处理开屏页（请求开屏logo图片）的结果，已缓存相同logo时直接显示，否则重新下载
     * @param result
     */
    public void onLogoConfigResult(ReturnMessage result) {
        try {
            // A failed request, an empty body or an empty list all skip the logo and navigate as
            // if init succeeded.
            if (!result.isSuccess()) {
                showNextActivity(true);
                return;
            } else if (result.body == null) {
                showNextActivity(true);
                return;
            }

            @SuppressWarnings("unchecked")
            List<SettingItem> logoList = (List<SettingItem>) result.body;

            if (logoList.isEmpty()) {
                showNextActivity(true);
                return;
            }

            //针对不同的分辨率选择不同相似像素的logo素材
            double screenPixel = screenWidth * screenHeight;
            double minDeltaPixel = Math.abs(screenPixel - (logoList.get(0).code * logoList.get(0).mode));
            int index = 0;

            for (int i = 1; logoList.size() > 1 && i < logoList.size(); i++) {
                double pixelRef = logoList.get(i).code * logoList.get(i).mode;
                double deltaPixel = Math.abs(screenPixel - pixelRef);

                if (deltaPixel <= minDeltaPixel) {
                    index = i;
                    minDeltaPixel = deltaPixel;
                }
            }

            String logoUrl = logoList.get(index).label;

            if (TextUtils.isEmpty(logoUrl)) {
                showNextActivity(true);
            } else {
                // All logos live in a "welcome" folder under the download dir, which
                // LogoDownloadTask empties before each download.
                String fileDir = DirectoryManager.getDownloadDir() + "welcome/";
                FileUtil.createDir(fileDir);

                int pos = logoUrl.lastIndexOf("/");
                // The file name is the text after the last slash. With no slash, or a trailing
                // slash, the whole URL is used as the name.
                String fileName = (pos == -1 || (pos + 1) >= logoUrl.length()) ? logoUrl : logoUrl.substring((pos + 1));
                String savePath = fileDir + fileName;

                //比较文件路径是否相同，如果相同停止下载
                File file = new File(savePath);
                String filePath = PrefsManager.getDefaultInstance().getString("company_logo_url");

                // The cached file is used only if it exists and the stored URL matches. A download
                // that stored the URL but failed to write the file therefore triggers a new
                // download.
                if (file.exists() && logoUrl.equals(filePath)) {
                    showSplashImage(savePath);
                } else {
                    new LogoDownloadTask(logoUrl, savePath, fileDir).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
            }
        } catch (Exception e) {
            showNextActivity(true);
        }
    }

    /**
     * 下载logo图片并保存
     */
    class LogoDownloadTask extends AsyncTask<Void, Integer, ReturnMessage> {

        String logoUrl;

        String savePath;

        String dirPath;

        public LogoDownloadTask(String logoUrl, String savePath, String dirPath) {
            this.logoUrl = logoUrl;
            this.savePath = savePath;
            this.dirPath = dirPath;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            try {
                // The folder is cleared before the new URL is recorded, so at most the logo being
                // fetched remains there.
                FileUtil.clearDir(dirPath);
                PrefsManager.getDefaultInstance().putString("company_logo_url", logoUrl);
                return ServerApi.getInstance().downloadFile(logoUrl, savePath);
            } catch (Exception e) {
                ReturnMessage result = new ReturnMessage();
                // A thrown exception becomes errorCode -1; onDownloadResult navigates on whenever
                // isSuccess is false.
                result.errorCode = -1;
                return result;
            }
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            onDownloadResult(result);
        }

        /**
         * 处理下载结果
         */
        protected void onDownloadResult(ReturnMessage result) {
            if (result.isSuccess()) {
                showSplashImage(savePath);
            } else {
                showNextActivity(true);
            }
        }
    }

    /**
     * 显示公司logo
     * @param savePath
     */
    private void showSplashImage(String savePath) {
        // createFromPath gives null when the file cannot be decoded, and the logo is then skipped.
        Drawable drawable = Drawable.createFromPath(savePath);

        if (drawable == null) {
            showNextActivity(true);
            return;
        }

        // setBackground exists only from API 16, so older devices use the deprecated setter.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            splashImage.setBackgroundDrawable(drawable);
        } else {
            splashImage.setBackground(drawable);
        }

        // The logo stays for 1.5 s, then the next screen opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextActivity(true);
            }
        }, 1500L);
    }

    @Override
    public void onFinish(Object object) {
        // Callers are expected to pass a ReturnMessage; the cast fails for any other type.
        onLogoConfigResult((ReturnMessage) object);
    }

}
