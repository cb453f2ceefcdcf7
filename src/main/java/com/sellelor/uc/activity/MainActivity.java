package com.sellelor.uc.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.settings.AppListActivity;
import com.sellelor.uc.activity.call.CallRecordActivity;
import com.sellelor.uc.activity.chat.task.AdminRoleTask;
import com.sellelor.uc.activity.conf.CalendarObserver;
import com.sellelor.uc.activity.conf.ConferenceCalendarActivity;
import com.sellelor.uc.activity.conf.VideoRoomActivity;
import com.sellelor.uc.activity.contact.AddressBookActivity;
import com.sellelor.uc.activity.contact.ContacterInfoTask;
import com.sellelor.uc.activity.contact.PhoneBookActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.activity.login.task.ObtainConfInfoTask;
import com.sellelor.uc.activity.msgmgr.ChatMsgItemFactory;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromSystemLinkShare;
import com.sellelor.uc.activity.select.SelectFromSystemShare;
import com.sellelor.uc.activity.settings.MeActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.BadgeUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.CalendarSyncHelper;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.MediaUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.NotificationHelper;
import com.sellelor.uc.base.util.PermissionUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.activity.login.ReloginAlertActivity;
import com.sellelor.uc.base.widget.TripAlertActivity;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.conf.ConfJoinInfo;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.conf.JoinConfUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.AppBootstrap;
import com.sellelor.uc.biz.settings.SyncSettingsTask;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.UserInfo.Navigation;
import com.sellelor.uc.receiver.NetStateChangedReceiver;
import com.sellelor.uc.service.NotifyService;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.PresenceType;
import com.velvovik.yunku.embed.activitys.LibraryListActivity;
import com.cydelix.sdk.TangInterface;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements View.OnClickListener, PresenceManager.PresenceListener {
    private static final String TAG = "MainActivity";
    /** View id and time of the last guarded click (isFastClick). */
    private int lastClickViewId;
    private long lastClickTime;
    private TabHost tabHost;
    private long lastTabClickTime;
    private MainActivity mainActivity;
    private BroadcastReceiver mainReceiver;
    private BroadcastReceiver reloginReceiver;
    private int[] menuIds =
            new int[] { R.id.main_menu_1, R.id.main_menu_2, R.id.main_menu_3, R.id.main_menu_4, R.id.main_menu_5, };
    private int[] radioIds =
            new int[] { R.id.main_rbt_1, R.id.main_rbt_2, R.id.main_rbt_3, R.id.main_rbt_4, R.id.main_rbt_5, };
    private int[] badgeIds =
            new int[] { R.id.main_num_1, R.id.main_num_2, R.id.main_num_3, R.id.main_num_4, R.id.main_num_5, };
    private RadioButton[] tabRadios = new RadioButton[menuIds.length];
    private Intent[] tabIntents = new Intent[menuIds.length];
    private TextView[] tabBadges = new TextView[menuIds.length];
    private FrameLayout[] tabFrames = new FrameLayout[menuIds.length];
    private List<Integer> tabIds = new ArrayList<Integer>(menuIds.length);

    // 会话未读数和应用中心未读数
    public int unreadMessageCount;
    public static int appNumberTotal;

    private TextView messageBadge, appCenterBadge;

    private CircleImageView userIconView;
    private ImageView newVersionIcon;
    private CalendarObserver calendarObserver;

    private NetStateChangedReceiver connectivityReceiver;

    private View bottomPanel;

    private PresenceType presenceType;

    public static Handler exchangeSyncHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 4104) {
                LogUtil.info(TAG, "TRIGGER_EXCHANGE_ACCOUNT_SYNC");
                CalendarSyncHelper.checkBindState();
                CalendarSyncHelper.requestCalendarSync();
                exchangeSyncHandler.sendEmptyMessageDelayed(4104, 600000L); // 每隔10分钟获取一次Exchange账号的最新同步时间
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        mainActivity = this;
        MyApplication.getInstance().addActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initViews();
        initTabs();
        registerReconnectReceiver();

        registerConnectivityReceiver();
        registerReceivers();
        initSettings();
        //判断解析启动的Scheme
        try {
            if (isCalendarLaunch()) { //calendar
                Intent intent = new Intent(this, ConferenceCalendarActivity.class);
                this.startActivity(intent);
                handleCalendarLaunch();
            } else if (isUcmobileLaunch()) { //ucmobile://
                handleUcmobileScheme();
            } else if (isSystemShareLaunch()) { // 系统分享
                clickFirstTab();
                handleSystemShare();
            } else if (isShortLinkLaunch()) { //短链跳转
                handleShortLink();
            } else { //默认选中第一个Tab
                clickFirstTab();
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "parse schema exception: " + e);
        }

        //定时获取交换帐号的最新同步时间
        if (exchangeSyncHandler != null) {
            exchangeSyncHandler.sendEmptyMessageDelayed(4104, 600000L);
        }

        //启动NotifyService
        try {
            startNotifyService();
        } catch (Exception e) {
            LogUtil.info(TAG, "startService -> failed, exception :", e);
        }

        checkNotificationPermission();
        LogUtil.info(TAG, "onCreate");
    }

    /**
     * 检查通知权限接口是否允许，Android 8.0之后，用户可以在设置中关闭通知
     */
    private void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只有api level 26及以上版本才检测
            boolean first = PrefsManager.getDefaultInstance().getBoolean("user_first_install");
            boolean enable = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if (!first && !enable) {
                PrefsManager.getDefaultInstance().putBoolean("user_first_install", true);
                DialogHelper.showCustomAlertMessage(mainActivity.getString(R.string.uc_open_notification),
                        mainActivity.getString(R.string.uc_notification_forbidden),
                        mainActivity.getString(R.string.call_iknow_text), null, mainActivity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtil.info(TAG, "checkNotificationPer->user click know notification forbidden");
                            }
                        }, null, false);
            }
        }
    }

    private void initSettings() {
        try {
            AppBootstrap.initFsFileTransfer();
            AppBootstrap.processFsSecurity();
        } catch (Exception e) {
            LogUtil.warn(TAG, "initFT->exception", e);
        }
    }

    private void startNotifyService() {
        //启动NotifyService
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, NotifyService.class));
            } else {
                startService(new Intent(this, NotifyService.class));
            }
        } catch (Exception e) {
            LogUtil.info(TAG, "startService -> failed, exception :", e);
        }
    }

    private void clickFirstTab() {
        tabRadios[0].performClick();
    }

    private void registerReconnectReceiver() {
        PresenceManager.getInstance().addListener(this);
        final int appUserId = MyApplication.getInstance().getAppUserId();
        PresenceManager.getInstance().subscribe(new int[] { appUserId });

        reloginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(intent.getAction())) {
                    PresenceManager.getInstance().reset();
                    PresenceManager.getInstance().subscribe(new int[] { appUserId });
                    new SyncSettingsTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);

                    new AdminRoleTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);

                    //获取自己的最新信息
                    ContacterInfoTask task = new ContacterInfoTask(appUserId, null);
                    task.setUseCache(false);
                    task.broadcastResult = true;
                    task.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.ucasReconnect");
        BroadcastHelper.registerLocalReceiver(reloginReceiver, filter);
    }

    /**
     * 处理短链路跳转
     */
    private void handleShortLink() {
        Boolean isShortLink = MyApplication.getInstance().getGlobalParams().getAsBoolean("global_short_link");
        if (isShortLink != null && isShortLink) {
            //获取跳转链接
            final String link = MyApplication.getInstance().getGlobalParams().getAsString("global_short_link_key");
            boolean fromWeChat =
                    MyApplication.getInstance().getGlobalParams().getAsBoolean("global_short_link_wechat");
            MyApplication.getInstance().getGlobalParams().remove("global_short_link");
            MyApplication.getInstance().getGlobalParams().remove("global_short_link_key");
            if (fromWeChat) {
                Integer source = MyApplication.getInstance().getGlobalParams().getAsInteger("global_short_link_source");
                long eid = MyApplication.getInstance().getGlobalParams().getAsLong("global_short_link_eventid");

                MyApplication.getInstance().getGlobalParams().remove("global_short_link_source");
                MyApplication.getInstance().getGlobalParams().remove("global_short_link_eventid");
                MyApplication.getInstance().getGlobalParams().remove("global_short_link_wechat");
                MyApplication.getInstance().getGlobalParams().remove("global_short_link_source");
                if (Integer.valueOf(1).equals(source)) {
                    if (TangInterface.isConferenceCreated()) {
                        DialogHelper.showToast(getString(R.string.uc_link_already_in_meeting), true);
                    } else {
                        ConferenceManager2.getInstance().openConfMsg(mainActivity, 0, 0L, eid);
                    }
                }

                return;
            }

            if (StringUtil2.isEmpty(link)) {
                return;
            }

            // 短链路跳转会议
            new ObtainConfInfoTask(link, 0, new FinishCallback<ReturnMessage>() {

                @Override
                public void onFinish(ReturnMessage r) {
                    handleResult(r);
                }

                private void handleResult(ReturnMessage result) {
                    boolean isSuccess = result.isSuccess();
                    do {
                        if (!isSuccess) {
                            break;
                        }
                        ConfJoinInfo bean = (ConfJoinInfo) result.body;
                        if (bean == null) {
                            break;
                        }

                        int conferenceId = 0;
                        try {
                            conferenceId = Integer.valueOf(bean.conferenceId);
                        } catch (Exception e) {
                        }

                        if (!TextUtils.isEmpty(bean.pcode1)) {
                            bean.userId = MyApplication.getInstance().getAppUserId();
                            if (bean.hostId == bean.userId) {
                                bean.pcode = bean.pcode1;
                            }

                            UserInfo user = MyApplication.getInstance().getCurrentUser();
                            if (user != null) {
                                bean.userName = user.name;
                                bean.extraInfo = user.avatarUrl;
                                CustomTag cTag = null;
                                if (user.detail != null) {
                                    cTag = user.detail.findCustomTag("tag_u_email");
                                }
                                if (cTag != null) {
                                    bean.email = cTag.tagValue;
                                }
                            }
                        }

                        LogUtil.info(TAG, "ObtainConfInfoBean -->" + bean.toString());
                        UserInfo user = MyApplication.getInstance().getCurrentUser();
                        if (user != null && TextUtils.isEmpty(bean.pcode1)) {
                            CustomTag cEmail = null;
                            if (user.detail != null) {
                                cEmail = user.detail.findCustomTag("tag_u_email");
                            }
                            String email = "";
                            if (cEmail != null) {
                                email = cEmail.tagValue;
                            }

                            LogUtil.info(TAG, "cEmail -->" + email);

                            JoinConfUtil.joinConfFromInnerLib(MainActivity.this, conferenceId, user.contacterId, user.name, 0, bean.pcode,
                                    "", false, email, null);

                        } else {
                            JoinConfUtil.joinConfFromInnerLib(MainActivity.this, conferenceId, bean.userId, bean.userName, 0,
                                    bean.pcode, bean.extraInfo, true, bean.email, null);
                        }

                    } while (false);

                    if (!isSuccess) {
                        DialogHelper.showToastWithContext(
                                MainActivity.this.getString(R.string.uc_conf_check_join_meeting_link), mainActivity, true);
                    }
                }
            }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
        }
    }

    /**
     * 处理安卓默认的浏览器以及其他支持ucmobile:// 协议的外部应用跳转的情况
     */
    private void handleUcmobileScheme() {
        String ucmobileUri = MyApplication.getInstance().getGlobalParams().getAsString("global_ucmobile_launch_uri");
        MyApplication.getInstance().getGlobalParams().remove("global_ucmobile_launch_uri");
        MyApplication.getInstance().getGlobalParams().remove("global_ucmobile_launch");
        if (!TextUtils.isEmpty(ucmobileUri)) {
            Uri uri = Uri.parse(ucmobileUri);
            String goTo = uri.getQueryParameter("goto");
            if ("contactsync".equals(goTo)) {
                String id = uri.getQueryParameter("userid");
                if (TextUtils.isEmpty(id)) {
                    LogUtil.error(TAG, "handleUCmobileScheme-> userid is null");
                    return;
                }

                int userId = Integer.valueOf(id.trim());
                final int myId = MyApplication.getInstance().getAppUserId();

                if (userId == myId) {
                    Intent i = new Intent(this, PhoneBookActivity.class);
                    i.putExtra("extra_flag", true);
                    startActivity(i);
                } else { //非当前账号 提示该通讯录属于其他账号
                    final String account = uri.getQueryParameter("useraccount");
                    UserInfo user = MyApplication.getInstance().getCurrentUser();
                    DialogHelper.showCustomAlertMessageWithColors(getString(R.string.uc_phone_sync_not_same_account), getString(R.string.uc_phone_relogin_msg, user == null ? "" : user.name, account == null ? "" : account), getString(R.string.uc_phone_relogin), getString(R.string.uc_phone_wait), R.color.soft_blue, R.color.soft_blue, this,
                            new DialogInterface.OnClickListener() {
                                // 重新登录
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    MyApplication.getInstance().finishActivitys(true);
                                    final Intent i = new Intent(mainActivity, LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                    PresenceManager.getInstance().reset();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true);
                }
            } else if ("conferenceInfo".equals(goTo)) {
                final String confId = uri.getQueryParameter("conferenceId");
                final String pCode = uri.getQueryParameter("pcode");
                final String uName = uri.getQueryParameter("uname");
                final String wemail = uri.getQueryParameter("wemail");
                final String wuserId = uri.getQueryParameter("wuserId");
                if (uri.getBooleanQueryParameter("s", false)) {
                    int subProtocol;
                    try {
                        subProtocol = Integer.valueOf(uri.getQueryParameter("s"));
                    } catch (NumberFormatException e) {
                        subProtocol = 0;
                    }
                    long mEventId = Long.valueOf(uri.getQueryParameter("eid"));
                    if (subProtocol == 1) {
                        if (TangInterface.isConferenceCreated()) {
                            DialogHelper.showToast(getString(R.string.uc_link_already_in_meeting), true);
                        } else {
                            ConferenceManager2.getInstance().openConfMsg(mainActivity, 0, 0L, mEventId);
                        }
                    }
                } else {
                    int userId = 0;
                    if (!StringUtil2.isEmpty(wuserId)) {
                        userId = Integer.valueOf(wuserId);
                    }
                    int confid = Integer.valueOf(confId);
                    UserInfo user = MyApplication.getInstance().getCurrentUser();
                    if (user != null) {
                        CustomTag cTag = null;
                        if (user.detail != null) {
                            cTag = user.detail.findCustomTag("tag_u_email");
                        }
                        String email = "";
                        if (cTag != null) {
                            email = cTag.tagValue;
                        }
                        JoinConfUtil.joinConfFromInnerLib(this, confid, user.contacterId, user.name, 0, pCode, "", false,
                                email, null);
                    } else {
                        if (!TextUtils.isEmpty(uName)) {
                            try {
                                JoinConfUtil.joinConfFromInnerLib(this, confid, userId,
                                        URLDecoder.decode(uName, "utf-8"), 0, pCode, "", false, wemail, null);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                LogUtil.error(TAG, e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理系统分享(包括链接分享、单文件和多文件分享)
     */
    private void handleSystemShare() {
        boolean result = false;

        String fileType = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_type");
        if (fileType != null && (fileType.startsWith("text/") || fileType.startsWith("image/"))) {
            //分享链接
            String linkUrl = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_url"); //分享内容链接
            String title =
                    MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_title"); //分享标题
            String description =
                    MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_mark"); //描述
            String imgPath =
                    MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_img"); //缩略图路径
            if (linkUrl != null) {
                LinkShareContent lsContent = new LinkShareContent();
                lsContent.setLinkTitle(title);
                lsContent.setLinkUrl(linkUrl);
                lsContent.setLinkDescription(description);

                File file;
                if (imgPath != null) {
                    if (imgPath.startsWith("content://") || imgPath.startsWith("file://")) {
                        Uri fileUri = Uri.parse(imgPath);
                        InputStream is = null;
                        try {
                            is = getContentResolver().openInputStream(fileUri);
                            Bitmap oriImg = BitmapFactory.decodeStream(is);
                            if (oriImg != null) {
                                byte[] linkThumb = MediaUtil.bitmapToPngBytes(oriImg, false);
                                // linkThumb is Base64 text (LinkShareMsgHolder decodes it with getThumbFromBase64Data).
                                lsContent.setLinkThumb(android.util.Base64.encodeToString(linkThumb, android.util.Base64.NO_WRAP));
                            }
                        } catch (Exception e) {
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        file = new File(imgPath);
                        if (file.exists()) {
                            Bitmap oriImg = MediaUtil.decodeSmallBitmap(imgPath);
                            if (oriImg != null) {
                                byte[] linkThumb = MediaUtil.bitmapToPngBytes(oriImg, false);
                                // linkThumb is Base64 text (LinkShareMsgHolder decodes it with getThumbFromBase64Data).
                                lsContent.setLinkThumb(android.util.Base64.encodeToString(linkThumb, android.util.Base64.NO_WRAP));
                            }
                        }
                    }
                }

                SelectFromSystemLinkShare from = new SelectFromSystemLinkShare(lsContent);
                Intent intent = new Intent(mainActivity, SelectContacterActivity.class);
                intent.putExtra("extra_select_from", from);
                startActivity(intent);
                result = true;
            } else {
                result = shareFilesToContacter();
                if (!result) {
                    return;
                }
            }
        } else {
            result = shareFilesToContacter();
            if (!result) {
                return;
            }
        }

        MyApplication.getInstance().getGlobalParams().remove("global_system_share_launch");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_file_name");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_type");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_title");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_url");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_mark");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_img");
    }

    /**
     * 分享文件
     *
     * @return true已跳转到选择联系人页面，false未分享
     */
    private boolean shareFilesToContacter() {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user != null && user.config != null && !user.config.isShareDocumentEnabled()) {
            Toast.makeText(mainActivity, R.string.share_document_no_perssion, Toast.LENGTH_SHORT).show();
            return false;
        }

        String fileNames = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_file_name");
        if (ListUtil.isEmpty(fileNames)) {
            return false;
        }

        List<String> fileList = Arrays.asList(fileNames.split(","));

        //将需要转发的文件路径传递给选择联系人Activity
        SelectFromSystemShare from = new SelectFromSystemShare(fileList);
        Intent intent = new Intent(mainActivity, SelectContacterActivity.class);
        intent.putExtra("extra_select_from", from);
        startActivity(intent);
        return true;
    }

    private boolean isSystemShareLaunch() {
        Boolean isLaunch = MyApplication.getInstance().getGlobalParams().getAsBoolean("global_system_share_launch");
        return (isLaunch != null) ? isLaunch.booleanValue() : false;
    }

    private boolean isCalendarLaunch() {
        Boolean isLaunch = MyApplication.getInstance().getGlobalParams().getAsBoolean("global_calendar_launch");
        return (isLaunch != null) && isLaunch;
    }

    private boolean isShortLinkLaunch() {
        Boolean isShortLink = MyApplication.getInstance().getGlobalParams().getAsBoolean("global_short_link");
        return (isShortLink != null) && isShortLink;
    }

    private boolean isUcmobileLaunch() {
        Boolean isLaunch = MyApplication.getInstance().getGlobalParams().getAsBoolean("global_ucmobile_launch");
        return (isLaunch != null) && isLaunch;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        int targetTabId = intent.getIntExtra("extra_target_tab", 0);
        //判断解析启动的Scheme
        if (isCalendarLaunch()) { //calendar
            Intent i = new Intent(this, ConferenceCalendarActivity.class);
            this.startActivity(i);
            handleCalendarLaunch();
            return;
        } else if (isUcmobileLaunch()) { //ucmobile://
            handleUcmobileScheme();
            return;
        } else if (isShortLinkLaunch()) { //短链路跳转
            handleShortLink();
            return;
        } else if (isSystemShareLaunch()) { // 系统分享
            handleSystemShare();
        }

        // 检查是否需要切换Tab之后向前往的页面发送广播
        Boolean tabSwitchNotify = intent.getBooleanExtra("extra_tabswitch_notify", false);
        Bundle data = intent.getBundleExtra("extra_data");
        if (tabSwitchNotify && data != null) {
            String tabRefreshUri = "gnet://com.sellelor.uc/tabrefresh/" + targetTabId;
            Intent refreshIntent = new Intent("com.sellelor.uc.action.tabRefresh", Uri.parse(tabRefreshUri));
            refreshIntent.putExtras(data);
            BroadcastHelper.sendLocalBroadcast(refreshIntent);

            // 添加Intent数据
            setTabExtras(targetTabId, data);
        }

        // 检查是否需要直接前往某个Tab
        if (targetTabId > 0) {
            clickTabById(targetTabId);
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        updateUnreadCount();
        AppBootstrap.tryUpgrade(mainActivity, false);
        super.onStart();
        MyApplication.getInstance().setFunScreenDispatch(new MyApplication.FunScreenDispatcher() {
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        MyApplication.getInstance().setFunScreenDispatch(null);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        LogUtil.info(TAG, "onBackPressed->will move task to background");

        if (!moveTaskToBack(false)) {
            moveTaskToBack(true);
        }
        // The presence subscriptions stay while the app is in the background.
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    private void initTabs() {
        int[] tabIds = new int[] { -1, -2, -3, -4, -5, -6, -7, -10 };

        Class[] tabClzs = new Class[] { SessionListActivity.class, AddressBookActivity.class,
                ConferenceCalendarActivity.class, LibraryListActivity.class, CallRecordActivity.class,
                com.sellelor.tasksdk.ui.base.MainActivity.class, AppListActivity.class, VideoRoomActivity.class };

        int[] tabTitleReses = new int[] { R.string.home_message_label, R.string.home_addressbook_label,
                R.string.home_conference_label, R.string.home_yunpan_label, R.string.home_pbx_label,
                R.string.uc_app_tudou_title, R.string.home_oa_label, R.string.videoroom_title };

        int[] tabIconReses = new int[] { R.drawable.check_message_selector, R.drawable.check_addressbook_selector,
                R.drawable.check_conference_selector, R.drawable.check_yunpan_selector, R.drawable.check_pbx_selector,
                R.drawable.check_task_selector, R.drawable.check_appcenter_selector, R.drawable.check_video_room_selector };

        Map<Integer, Class<?>> tabClzMap = new HashMap<Integer, Class<?>>(tabIds.length);
        Map<Integer, Integer> tabTitleMap = new HashMap<Integer, Integer>(tabIds.length);
        Map<Integer, Integer> tabIconMap = new HashMap<Integer, Integer>(tabIds.length);

        for (int i = 0; i < tabIds.length; ++i) {
            tabClzMap.put(tabIds[i], tabClzs[i]);
            tabTitleMap.put(tabIds[i], tabTitleReses[i]);
            tabIconMap.put(tabIds[i], tabIconReses[i]);
        }

        UserInfo user = MyApplication.getInstance().getCurrentUser();
        Navigation appCenterNav = null; //应用中心Tab导航信息
        if (user != null && user.navigations != null && !user.navigations.isEmpty()) {
            for (int idx = 0; idx < user.navigations.size(); ++idx) {
                Navigation nav = user.navigations.get(idx);
                if (nav.navId >= -11) {
                    this.tabIds.add(nav.navId); //按接口下发的导航列表决定Tab列表

                    if (nav.navId == -7) {
                        appCenterNav = nav;
                    }
                }
            }
        } else {
            LogUtil.warn(TAG, "user is null or user's navList is null");
            // 默认显示5个Tab入口(包括"任务","应用中心")
            this.tabIds.add(-1);       // 会话列表
            this.tabIds.add(-3);       // 会议
            this.tabIds.add(-6);       // 任务
            this.tabIds.add(-2);       // 通讯录
            this.tabIds.add(-7);       // 应用中心
        }

        //是否已提醒过"视频会议室" Tab
        boolean remind = PrefsManager.getUserInstance().getBoolean("video_room_remind");

        //根据权限配置决定各个Tab显示与否
        if (user != null && user.config != null) {
            List<Integer> appTabIds = null;
            if (appCenterNav != null && appCenterNav.children != null && !appCenterNav.children.isEmpty()) {
                appTabIds = new ArrayList<Integer>();
                for (Navigation nav : appCenterNav.children) {
                    appTabIds.add(nav.navId);
                }
            }

            if (!user.config.isCloudDiskEnabled()) { //云盘空间
                this.tabIds.remove(Integer.valueOf(-4));
                if (appTabIds != null) {
                    appTabIds.remove(Integer.valueOf(-4));
                }
            }

            if (!user.config.isPbxEnabled() && !user.config.isCallEnabled()) { //电话
                this.tabIds.remove(Integer.valueOf(-5));
                if (appTabIds != null) {
                    appTabIds.remove(Integer.valueOf(-5));
                }
            }

            if (!user.config.isConfEnabled()) { //会议
                this.tabIds.remove(Integer.valueOf(-3));
                if (appTabIds != null) {
                    appTabIds.remove(Integer.valueOf(-3));
                }
            }

            if (!user.config.isVideoRoomEnabled()) { //视频会议室
                this.tabIds.remove(Integer.valueOf(-10));
                if (appTabIds != null) {
                    appTabIds.remove(Integer.valueOf(-10));
                }
            }

            if (!user.config.isTodoEnabled()) { //任务
                this.tabIds.remove(Integer.valueOf(-6));
                if (appTabIds != null) {
                    appTabIds.remove(Integer.valueOf(-6));
                }
            }

            if (!user.config.isAppCenterEnabled()) {
                if (appTabIds != null) { //检测应用中心列表是否为空
                    boolean existThrid = user.config.isThirdPartyAppsEnabled();
                    if (!existThrid) {
                        appTabIds.remove(Integer.valueOf(-8));
                    }

                    boolean existVelvovik = user.config.isCloudLibraryAppEnabled();
                    if (!existVelvovik) {
                        appTabIds.remove(Integer.valueOf(-9));
                    }

                    //检查是否存在会议管理应用
                    if ((user.meetingManager == null) || (user.meetingManager.role < 0)) {
                        appTabIds.remove(Integer.valueOf(-11));
                    }

                    //应用中心下子TAB列表为空则不显示应用中心
                    if (appTabIds.isEmpty()) {
                        this.tabIds.remove(Integer.valueOf(-7));
                    }
                }
            }
        }

        // 隐藏未在列表中的Tab
        int shouldHideCount = tabFrames.length - this.tabIds.size();
        if (shouldHideCount > 0) {
            int idx = tabFrames.length - 1;
            while (shouldHideCount > 0) {
                tabFrames[idx--].setVisibility(View.GONE);
                --shouldHideCount;
            }
        } else if (shouldHideCount < 0) {
            this.tabIds = this.tabIds.subList(0, tabFrames.length);
        }

        tabHost = getTabHost();
        Drawable drawable;
        for (int i = 0; i < this.tabIds.size(); ++i) {
            int tabId = this.tabIds.get(i);
            Class<?> clz = tabClzMap.get(tabId);
            if (clz != null) {
                tabIntents[i] = new Intent(this, clz);
                tabIntents[i].putExtra("extra_is_show_main", true);
                tabRadios[i].setTag(tabId);
                tabFrames[i].setTag(tabId);
                tabRadios[i].setText(tabTitleMap.get(tabId));
                drawable = getResources().getDrawable(tabIconMap.get(tabId));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tabRadios[i].setCompoundDrawables(null, drawable, null, null);

                // 视频会议室特殊处理
                if (tabId == -10) {
                    tabIntents[i].putExtra("is_first_page", true);
                    List<Department> myEntity = new ArrayList<Department>(3);
                    Department root = new Department();
                    root.deptId = -1;
                    root.deptName = getString(R.string.videoroom_title);
                    myEntity.add(root);
                    tabIntents[i].putExtra("extra_navigation_entity", (Serializable) myEntity);

                    // 记录已提醒过视频会议室
                    if (!remind) {
                        PrefsManager.getUserInstance().putBoolean("video_room_remind", true);
                    }
                } else if (tabId == -7) { //应用中心未读数
                    appCenterBadge = tabBadges[i];
                } else if (tabId == -1) {
                    messageBadge = tabBadges[i];
                }
                String tabTag = "" + tabId;
                tabHost.addTab(tabHost.newTabSpec(tabTag).setIndicator(tabTag).setContent(tabIntents[i]));
            }
        }

        refreshAppCenterBadge();
    }

    private void initViews() {
        for (int i = 0; i < menuIds.length; ++i) {
            tabFrames[i] = (FrameLayout) findViewById(menuIds[i]);
            tabFrames[i].setOnClickListener(this);
            tabRadios[i] = (RadioButton) tabFrames[i].findViewById(radioIds[i]);
            tabRadios[i].setOnClickListener(this);
            tabBadges[i] = (TextView) tabFrames[i].findViewById(badgeIds[i]);
        }
        userIconView = (CircleImageView) findViewById(R.id.userIconEntry);
        bottomPanel = findViewById(R.id.bottomPanel);
        userIconView.setOnClickListener(this);
        setAvatar(MyApplication.getInstance().getCurrentUser());
        newVersionIcon = (ImageView) findViewById(R.id.iv_new_version);
        refreshNewVersionIcon();
    }

    private void setAvatar(UserInfo user) {
        if (user != null) {
            Glide.with(this).load(user.avatarUrl).placeholder(R.drawable.im_contacter_card_default_portrait).error(R.drawable.im_contacter_card_default_portrait).dontAnimate().into(userIconView);
        } else {
            LogUtil.warn(TAG, "setAvatar -> failed, user is null");
        }
    }

    private void refreshNewVersionIcon() {
        if (AppBootstrap.needUpgrade(Constants.NEW_VERSION, false)) {
            this.newVersionIcon.setVisibility(View.VISIBLE);
        } else {
            this.newVersionIcon.setVisibility(View.GONE);
        }
    }

    /**
     * True when the same view was clicked less than intervalMs ago (the second tap of a double
     * tap is dropped); the time is taken only for clicks that go through.
     */
    private boolean isFastClick(int viewId, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (viewId == lastClickViewId && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickViewId = viewId;
        lastClickTime = now;
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userIconEntry:
                if (isFastClick(v.getId(), 2000))
                    return;
                Intent meIntent = new Intent(this, MeActivity.class);
                startActivity(meIntent);
                break;

            case R.id.main_menu_1:
            case R.id.main_menu_2:
            case R.id.main_menu_3:
            case R.id.main_menu_4:
            case R.id.main_menu_5:
            case R.id.main_rbt_1:
            case R.id.main_rbt_2:
            case R.id.main_rbt_3:
            case R.id.main_rbt_4:
            case R.id.main_rbt_5:
                Integer tabId = (Integer) v.getTag();

                if (tabId == -1) {
                    if (!selectTabByTag("" + tabId)) {
                        if ((lastTabClickTime > 0) && (System.currentTimeMillis() - lastTabClickTime < 1000)) {
                            lastTabClickTime = 0;
                            //双击消息Tab时定位首条未读消息
                            Activity currentActivity = getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
                            if (currentActivity != null && currentActivity instanceof SessionListActivity) {
                                ((SessionListActivity) currentActivity).scrollToFirstUnread();
                            }
                        } else {
                            lastTabClickTime = System.currentTimeMillis();
                        }
                    } else {
                        lastTabClickTime = 0;
                    }
                } else if (tabId == -5) {
                    UserInfo user = MyApplication.getInstance().getCurrentUser();
                    if (user != null) {
                        if (user.getConfig().isPbxEnabled() && !CallManager.getInstance().isLoggedIn()) {
                            CallManager.getInstance().login();
                        }
                    }
                    selectTabByTag("" + tabId);
                } else {
                    selectTabByTag("" + tabId);
                }
                break;
        }
    }

    private boolean selectTabByTag(String tabTag) {
        if (tabTag.equals(tabHost.getCurrentTabTag())) {
            return false;
        }
        boolean[] checks = new boolean[tabIds.size()];
        int index = -1;
        for (int i = 0; i < checks.length; ++i) {
            if (tabIds.get(i) == Integer.valueOf(tabTag)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            checks[index] = true;
            setTabChecked(checks);
            tabHost.setCurrentTabByTag(tabTag);
        }
        return true;
    }

    private void setTabChecked(boolean[] checks) {
        int i = 0;
        for (boolean checked : checks) {
            tabRadios[i++].setChecked(checked);
        }
    }

    private void registerReceivers() {
        mainReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                LogUtil.info(TAG, "onReceive->action = %s", intent.getAction());
                if ("com.sellelor.uc.action.upgrade".equals(intent.getAction())) {
                    // 升级
                    AppBootstrap.tryUpgrade(mainActivity, false);
                    refreshNewVersionIcon();
                } else if ("com.sellelor.uc.action.cardUpdate".equals(intent.getAction())) {
                    Contacter contacter = intent.getParcelableExtra("extra_contacter");
                    if (contacter.contacterId == MyApplication.getInstance().getAppUserId()) {
                        setAvatar(MyApplication.getInstance().getCurrentUser());
                        updateUserCard(contacter.name, contacter.avatarUrl);
                    }
                } else if ("com.sellelor.uc.action.appcenterNumber".equals(intent.getAction())) {
                    String appname = intent.getStringExtra("appname");
                    int number = intent.getIntExtra("number", 0);
                    updateAppCenterNumber(appname, number);
                } else if ("com.sellelor.uc.action.loginnotify".equals(intent.getAction())) {
                    long nLoginTime = intent.getLongExtra("extra_data", 0);
                    if (nLoginTime <= 0) {
                        return;
                    }
                    String msg = mainActivity.getString(R.string.login_notify);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    Intent loginIntent = new Intent(mainActivity, ReloginAlertActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    loginIntent.putExtra("message", String.format(msg, dateFormat.format(new Date(nLoginTime))));
                    startActivity(loginIntent);
                } else if ("com.sellelor.uc.action.tripRemindNotify".equals(intent.getAction())) {
                    long eventId = intent.getLongExtra("extra_event_id", 0L);
                    if (eventId <= 0)
                        return;
                    String eventname = intent.getStringExtra("extra_eventname");
                    long currentTime = intent.getLongExtra("extra_current_datetime", 0L);
                    long startTime = intent.getLongExtra("extra_datetime", 0L);
                    Intent tripIntent = new Intent(mainActivity, TripAlertActivity.class);
                    tripIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    tripIntent.putExtra("extra_event_id", eventId);
                    tripIntent.putExtra("extra_eventname", eventname);
                    tripIntent.putExtra("extra_current_datetime", currentTime);
                    tripIntent.putExtra("extra_datetime", startTime);
                    startActivity(tripIntent);
                    NotificationHelper.showOngoingNotification(getString(R.string.uc_conf_trip_title), eventname,
                            getString(R.string.uc_conf_trip_title), tripIntent);
                } else if ("com.sellelor.uc.action.querycontacter".equals(intent.getAction())) {
                    UserInfo user = MyApplication.getInstance().getCurrentUser();
                    Contacter contacter = (Contacter) intent.getSerializableExtra("extra_contacter");
                    // 查询登录用户返回
                    if (user != null && contacter != null && user.contacterId == contacter.contacterId) {
                        if (contacter.avatarUrl != null && !contacter.avatarUrl.equals(user.avatarUrl)) {
                            user.avatarUrl = contacter.avatarUrl;
                            setAvatar(user);
                            updateUserCard(user.name, user.avatarUrl);
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.upgrade");
        filter.addAction("com.sellelor.uc.action.appcenterNumber");
        filter.addAction("com.sellelor.uc.action.loginnotify");
        filter.addAction("com.sellelor.uc.action.tripRemindNotify");
        filter.addAction("com.sellelor.uc.action.querycontacter");
        BroadcastHelper.registerLocalReceiver(mainReceiver, filter);
        BroadcastHelper.registerCardUpdateReceiver(mainActivity, mainReceiver, "gnet://com.sellelor.uc/contacter/");

        //获取并注册日历内容观察者
        if (PermissionUtil.hasCalendarPermission()) {
            calendarObserver = new CalendarObserver(exchangeSyncHandler);
            getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true, calendarObserver);
        }
    }

    //更新个人电子名片
    private void updateUserCard(String nickname, String avatarUrl) {
        final String nickName = nickname;
        final String avatar = avatarUrl;

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return runInBackground((Void[]) objects);
            }

            protected Void runInBackground(Void[] args) {
                // 更新名片
                DeviceDBHelper.getInstance(MyApplication.getInstance()).updateAvatarUrl(PrefsManager.getDefaultInstance().getString("last_login_user_account"), avatar);
                return null;
            }
        }.execute(new Void[0]);
    }

    private void updateAppCenterNumber(String appname, int number) {
        PrefsManager settings = PrefsManager.getUserInstance();
        String appListStr = settings.getString("data_appcenter_number_LIST");
        appNumberTotal = 0;
        try {
            JSONObject appList = new JSONObject(appListStr.equals("") ? "{}" : appListStr);
            appList.put(appname, number);
            settings.putString("data_appcenter_number_LIST", appList.toString());
            String key;
            int error = 0;
            for (Iterator iter = appList.keys(); iter.hasNext();) {
                key = iter.next().toString();
                int item = appList.getInt(key);
                appNumberTotal += item > 0 ? item : 0;
                if (item == -1) {
                    error = 1;
                }
            }
            appNumberTotal = appNumberTotal == 0 && error == 1 ? -1 : appNumberTotal;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        settings.putInt("data_appcenter_number_TOTAL", appNumberTotal);
        settings.putInt("data_appcenter_number_" + appname, number);
        if (appNumberTotal >= 0) {
            ChatMsgItemFactory.setUnreadBadge(appCenterBadge, appNumberTotal, true);
        } else if (appNumberTotal == -1) {
            ChatMsgItemFactory.setUnreadBadge(appCenterBadge, 1, false);
        }
    }

    private void refreshAppCenterBadge() {
        updateAppCenterNumber("justforupdate", 0);
    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new NetStateChangedReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    public void updateUnreadCount() {
        new LoadTask(1).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
    }

    class LoadTask extends AsyncTask<Object, Void, ReturnMessage> {
        private int taskType;

        private LoadTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected ReturnMessage doInBackground(Object[] params) {
            return loadInBackground(params);
        }

        protected ReturnMessage loadInBackground(Object[] args) {
            ReturnMessage result = null;
            if (taskType == 1) { // 更新未读消息数，并刷新未读气泡
                // 获取未读消息总数
                int unreadMsgNum = SessionMgr.getInstance().calculateTotalMsgNum();
                LogUtil.info(TAG, "current unread message count: " + unreadMsgNum);
                BadgeUtil.addAppBadge(MainActivity.this, unreadMsgNum);
                result = new ReturnMessage(0, null, unreadMsgNum);
            } else if (taskType == 2) {
                // 根据confid和eventId查询会议对象
                long confUri = (Long) args[0];
                long eventId = (Long) args[1];

                // 从本地库查询会议对象
                result = AppFactory.getConferenceDAO().queryConference(confUri, eventId);

                // 本地找不到，则调用接口查找会议对象
                if (!result.isSuccess()) {
                    result = ConferenceManager.getInstance().requestConfDetailByEventId(0, 0L, 0L, confUri);
                    if (result.isSuccess()) {
                        List<Conference> confList = (List<Conference>) result.body;
                        if (confList != null && confList.size() > 0) {
                            result.body = confList.get(0);
                        } else {
                            result.errorCode = -1; // 接口查询不到会议对象
                        }
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            applyResult(result);
        }

        protected void applyResult(ReturnMessage result) {
            if (taskType == 1) {
                if (result.isSuccess()) {
                    unreadMessageCount = (Integer) result.body;
                    ChatMsgItemFactory.setUnreadBadge(messageBadge, unreadMessageCount, true);
                    BroadcastHelper.broadcastNewMsgNumber(unreadMessageCount);
                }
            } else if (taskType == 2) {
                if (result != null && result.isSuccess() && result.body != null) {
                    Conference conf = (Conference) result.body;
                    if (!conf.isGnetConf) {
                        DialogHelper.showToastWithContext(getString(R.string.error_conf_is_not_gnet), mainActivity, false);
                        LogUtil.error(TAG, "attempEnterConf-> not gnet conf");
                        return;
                    }
                    enterConference(conf, mainActivity);
                } else {
                    DialogHelper.showToastWithContext(getString(R.string.conf_join_notfound_msg), mainActivity, false);
                    LogUtil.warn(TAG, "attempEnterConf->queryConference failure, errorCode = %d", result.errorCode);
                    return;
                }
            }

            super.onPostExecute(result);
        }
    }

    private void clickTabById(int tabId) {
        for (int i = 0; i < tabIds.size(); ++i) {
            int tid = (Integer) tabRadios[i].getTag();
            if (tabId == tid) {
                tabRadios[i].performClick();
                break;
            }
        }
    }

    private void setTabExtras(int tabId, Bundle extras) {
        LogUtil.info(TAG, "setDataForIntent->targetTabId = %d", tabId);
        for (int i = 0; i < tabIds.size(); ++i) {
            int tid = (Integer) tabRadios[i].getTag();
            if (tabId == tid) {
                tabIntents[i].putExtras(extras);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info(TAG, "onDestroy");
        if (exchangeSyncHandler != null) {
            exchangeSyncHandler.removeMessages(4104);
        }

        unregisterReceiver(connectivityReceiver);
        BroadcastHelper.unregisterLocalReceiver(mainReceiver);
        BroadcastHelper.unregisterLocalReceiver(reloginReceiver);
        PresenceManager.getInstance().removeListener(this);
        MyApplication.getInstance().removeActivity(this);
        if (PermissionUtil.hasCalendarPermission() && calendarObserver != null) {
            getContentResolver().unregisterContentObserver(calendarObserver);
        }
    }

    /**
     * 处理从日历启动时的入会
     */
    private void handleCalendarLaunch() {
        // 入会
        Long confId = MyApplication.getInstance().getGlobalParams().getAsLong("global_calendar_launch_eventid");
        if (confId != null) {
            enterConferenceById(confId);
        } else {
            LogUtil.warn(TAG, "attempEnterConference->confId not exist in calendar launch info");
        }

        MyApplication.getInstance().getGlobalParams().remove("global_calendar_launch");
        MyApplication.getInstance().getGlobalParams().remove("global_calendar_launch_eventid");
    }

    private void enterConferenceById(long id) {
        new LoadTask(2).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, id, 0L);
    }

    void enterConference(Conference conference, Context activity) {
        IntentUtil.startConference(activity, conference, (FinishCallback) null);
    }

    @Override
    public void onPresenceChanged(boolean isSelf, List<PresenceManager.PresenceInfo> presences) {
        final int appUserId = MyApplication.getInstance().getAppUserId();
        if (presences == null || presences.isEmpty()) {
            return;
        }

        PresenceManager.PresenceInfo info = presences.get(0);
        if (info != null && info.userId == appUserId && presenceType != info.presence) {
            presenceType = info.presence;
            PresenceManager.getInstance().setPresence(appUserId, presenceType);
            //回调状态用来更新自己的状态
            PresenceManager.getInstance().setLocalPresence(info.presence);
            LogUtil.debug(TAG, "ID: " + appUserId + ", status: " + presenceType.name());
        }
    }

    @Override
    protected void onPause() {
        if (AnimationUtil.ANIM_IN != 0 && AnimationUtil.ANIM_OUT != 0) {
            super.overridePendingTransition(AnimationUtil.ANIM_IN, AnimationUtil.ANIM_OUT);
            AnimationUtil.clear();
        }
        super.onPause();
    }
}
