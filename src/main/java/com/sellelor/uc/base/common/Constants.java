/*
 * Holds the app's shared constants and mutable global settings, and builds the server urls its
 * services use. Message task codes pack an app id above bit 16 and a message type in bits 8 to 15,
 * while conference codes pack the conference message type above bit 16 and a message id in the low
 * bits. Most url builders end in getClusterServerUrl, which resolves the cluster base url from the
 * cached UC_SUBHOST_NAME, or else from the stored history account of the given or last login
 * account, or else from UC_CURRENT_ENV_SERVER, each passed through correctServerUrl.
 * setClusterServerUrl and clearCache set or reset that cached cluster state, and setUrlInfo
 * installs overrides that the upgrade and configured-url getters check first. loadSettings copies
 * the user's stored settings into the volatile switches that the chat and notification code reads.
 */
package com.sellelor.uc.base.common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.login.ForgotPwdActivity;
import com.sellelor.uc.activity.login.ForgotPwdFeedbackActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.activity.login.SplashActivity;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DensityUtil;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.biz.settings.CustomUrlInfo;
import com.sellelor.uc.biz.settings.HistoryAccount;
import com.sellelor.uc.biz.settings.UpgradeUrlInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.VersionInfo;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.CalendarMessageType;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ConfAlertMessageId;
import com.sellelor.uc.thrift.ConfCancelMessageId;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfInviteMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfSummaryMessageId;
import com.sellelor.uc.thrift.PresenceType;
import com.sellelor.uc.thrift.SystemProtoMessageType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Final with a private constructor, so it only serves as a holder of static values and helpers;
 * every static initializer runs on first access to any member.
 */
public final class Constants {

    public static final int ALWAYS_NOTIFY_MSG_FLAG = PresenceType.Online.getValue();

    public static final int NEVER_NOTIFY_MSG_FLAG = PresenceType.Offline.getValue();

    public static int STATE = 0;

    public static String BUCKET_NAME = "path";

    /**
     * Converted from 120dp once at class load, so it reflects the screen density at first access
     * and never changes afterwards.
     */
    public static final int IMAGE_WIDTH_THUMB = DensityUtil.dpToPx(120);

    /**
     * Hash of the lower-cased camera folder path; a folder matches when its path, lower-cased with
     * the same locale choice (display locale on API 26 and up, default locale below), has an equal
     * hashCode.
     */
    public static final int CAMERA_PATH_HASH = (Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera").
    		toLowerCase(Build.VERSION.SDK_INT >= 26 ? Locale.getDefault(Locale.Category.DISPLAY) : Locale.getDefault()).hashCode(); // system picture father path

    public static final int MEDIA_PATH_HASH = (Environment.getExternalStorageDirectory().toString() + "/DCIM/100MEDIA").
            toLowerCase(Build.VERSION.SDK_INT >= 26 ? Locale.getDefault(Locale.Category.DISPLAY) : Locale.getDefault()).hashCode(); // system picture father path

    public static final int DOWNLOAD_PATH_HASH = (Environment.getExternalStorageDirectory().toString() + "/download").
            toLowerCase(Build.VERSION.SDK_INT >= 26 ? Locale.getDefault(Locale.Category.DISPLAY) : Locale.getDefault()).hashCode(); // download father path

    /**
     * Packs the app id into bits 16 and up and the chat type into bits 8 to 15, leaving the low
     * byte zero; e.g. an app id of 3 and a type of 2 would give 0x030200.
     */
    public static final int NORMAL_CHAT_TASK_CODE = (AppId.AppChat.getValue() << 16) | (ChatMessageType.NormalChat.getValue() << 8); // im chat message

    public static final int DISCUSSION_CHAT_TASK_CODE = (AppId.AppChat.getValue() << 16) | (ChatMessageType.DiscussionChat.getValue() << 8); // discuss chat message

    public static final int GROUP_CHAT_TASK_CODE = (AppId.AppChat.getValue() << 16) | (ChatMessageType.GroupChat.getValue() << 8); // group chat message

    public static final int CLOUDFILE_CHAT_TASK_CODE = (AppId.AppChat.getValue() << 16) | (ChatMessageType.CloudFileChat.getValue() << 8); // cloudfile chat message

    public static final int NOTIFY_TASK_CODE = (AppId.AppNotify.getValue() << 16);

    public static final int GROUP_NOTIFY_CODE = (AppId.AppNotify.getValue() << 16) | (SystemProtoMessageType.GroupRemind.getValue() << 8); // group notify message

    public static final int MEETING_NOTIFY_CODE = (AppId.AppMeeting.getValue() << 16); // meeting notify message

    public static final int CALENDAR_NOTIFY_CODE =
            (AppId.AppCalendar.getValue() << 16) | (CalendarMessageType.CalendarShareType.getValue() << 8); // calendar notify message

    public static final int TODO_NOTIFY_CODE = (AppId.AppOrganization.getValue() << 16); // organization notify message

    public static final int CALL_RECORD_CODE =
            (AppId.AppAudio.getValue() << 16) | (AudioChatMessageType.AudioUnfamiliarCallRecord.getValue() << 8); // call record message

    public static final int API_MESSAGE_CODE = (AppId.AppAPI.getValue() << 16); // api notify message

    public static final int TODOTASK_NOTIFY_CODE = (AppId.AppTodoTask.getValue() << 16); // todo list task notify message

    public static final int ROOM_NOTIFY_CODE = (AppId.AppRoomManagement.getValue() << 16); // room manage message

    // conf invite and cancel
    public static final int[] CONF_INVITE_TYPE =
            {(ConfMessageType.ConfInviteMsg.getValue() << 16) | ConfInviteMessageId.IQReceive.getValue(),
                    (ConfMessageType.ConfInviteMsg.getValue() << 16) | ConfInviteMessageId.IQReject.getValue(),
                    (ConfMessageType.ConfUpdateMsg.getValue() << 16) | ConfInviteMessageId.IQReceive.getValue(),
                    (ConfMessageType.ConfUpdateMsg.getValue() << 16) | ConfInviteMessageId.IQReject.getValue(),
                    (ConfMessageType.ConfForwardMsg.getValue() << 16) | ConfInviteMessageId.IQReceive.getValue(),
                    (ConfMessageType.ConfForwardMsg.getValue() << 16) | ConfInviteMessageId.IQReject.getValue()};

    /**
     * Unlike the task codes above, the conference type sits in bits 16 and up and the message id
     * is OR-ed into the low bits unshifted.
     */
    public static final int[] CONF_NOTIFY_TYPE =
            {(ConfMessageType.ConfInviteMsg.getValue() << 16) | ConfInviteMessageId.IQInvite.getValue(),
                    (ConfMessageType.ConfUpdateMsg.getValue() << 16) | ConfInviteMessageId.IQInvite.getValue(),
                    (ConfMessageType.ConfForwardMsg.getValue() << 16) | ConfInviteMessageId.IQInvite.getValue(),
                    (ConfMessageType.ConfAlertMsg.getValue() << 16) | ConfAlertMessageId.ZeroMinutesAlert.getValue(),
                    (ConfMessageType.ConfCancelMsg.getValue() << 16) | ConfCancelMessageId.DefaultId.getValue(),
                    (ConfMessageType.ConfCancelMsg.getValue() << 16) | ConfCancelMessageId.RecurrentConfCancel.getValue()};

    /**
     * All seven entries share the ConfChatMsg type in the upper half and differ only in the chat
     * message id in the lower half.
     */
    public static final int[] CONF_CHAT_TYPE =
            {(ConfMessageType.ConfChatMsg.getValue() << 16) | ConfChatMessageId.TextType.getValue(),
                    (ConfMessageType.ConfChatMsg.getValue() << 16) | ConfChatMessageId.MediaType.getValue(),
                    (ConfMessageType.ConfChatMsg.getValue() << 16) | ConfChatMessageId.RevocationMsg.getValue(),
                    (ConfMessageType.ConfChatMsg.getValue() << 16) | ConfChatMessageId.EmojiMsg.getValue(),
                    (ConfMessageType.ConfChatMsg.getValue() << 16) | ConfChatMessageId.CloudFileCreate.getValue(),
                    (ConfMessageType.ConfChatMsg.getValue() << 16) | ConfChatMessageId.LinkShareMsg.getValue(),
                    (ConfMessageType.ConfChatMsg.getValue() << 16) | ConfChatMessageId.SystemNotify.getValue()};

    public static final int[] CONF_SUMMARY_TYPE = {(ConfMessageType.ConfSummaryMsg.getValue() << 16) | ConfSummaryMessageId.SummaryCreate.getValue(),
            (ConfMessageType.ConfSummaryMsg.getValue() << 16) | ConfSummaryMessageId.SummaryUpdate.getValue(),
            (ConfMessageType.ConfSummaryMsg.getValue() << 16) | ConfSummaryMessageId.SummaryForward.getValue()};

    /**
     * Both entries use the fixed message id 0x1 in the low bits instead of an id from an enum.
     */
    public static final int[] CONF_CLOUDFILE_TYPE =
            {(ConfMessageType.ConfUploadMsg.getValue() << 16) | 0x1, (ConfMessageType.ConfDelDocMsg.getValue() << 16) | 0x1};

    // chat font size
    public static volatile int FONT_SIZE = R.dimen.ChatMiddleTextSize;

    // enable earphone for chat
    public static volatile boolean EARPHONE_SWITCH = false;

    // vibrate switch
    public static volatile boolean ENABLE_VIBRITE = true;

    // sound switch
    public static volatile boolean ENABLE_SOUND = true;

    public static volatile String ADD_GROUP_AUTH_TYPE = "   ";

    /**
     * Default message sound until loadSettings replaces it with the stored choice through
     * getVoiceResId.
     */
    public static volatile int SYSTEM_SOUND_ID = R.raw.voice_11;

    public static int COMPRESS_PICTURE_MAX_SIZE = 800;

    public static VersionInfo NEW_VERSION = null;

    // default server...
    public static String UC_CURRENT_ENV_SERVER = "cloud.example";

    // host of the cluster server
    private static String UC_SUBHOST_NAME_BASE = null;
    // base url of the cluster server
    private static String UC_SUBHOST_NAME = null;

    /**
     * Reset to null by clearCache together with the cluster caches.
     */
    public static String HOOK_URL = null;

    /**
     * Server url overrides; when null or empty in a field, the upgrade, configured-url and
     * preferred-host getters fall back to the cluster host.
     */
    private static CustomUrlInfo urlInfo = null;

    /**
     * Source of getTipsContent's text; clearCache leaves it in place.
     */
    private static UpgradeUrlInfo tipsInfo = null;

    public static final Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Built from MyApplication's package name at class load, so the application instance must
     * exist before any Constants member is first touched.
     */
    public static final String APP_DATA_PATH = "/data/data/" + MyApplication.getInstance().getPackageName() + "/";
    public static final String APP_FILES_PATH = APP_DATA_PATH + "files/";

    /**
     * Kinds of conversation: the high half of a session id (Message.makeKey). The values are this
     * project's own; the server keeps no session ids. The chat kinds (a conference's chat too) carry
     * their app id in their upper 16 bits, which the message builders send as the message's app id.
     */
    public static final int chatNormalType = (AppId.AppChat.getValue() << 16) | 1;
    public static final int chatGroupType = (AppId.AppChat.getValue() << 16) | 2;
    public static final int chatDiscussionType = (AppId.AppChat.getValue() << 16) | 3;
    public static final int chatCloudFileType = (AppId.AppChat.getValue() << 16) | 4;
    public static final int meetingAppId = (AppId.AppMeeting.getValue() << 16) | 5;
    /**
     * From here on the kinds are plain small numbers with no app id in their upper 16 bits, unlike
     * the chat and meeting kinds above.
     */
    public static final int notifyAppId = 6;
    public static final int organizationAppId = 7;
    public static final int apiAppId = 8;
    public static final int todoAppId = 10;
    public static final int roomAppId = 11;
    public static final int calendarShareType = 12;
    public static final int groupRemindType = 13;
    public static final int audioUnfamiliarType = 14;
    public static final int SESSION_TYPE_CONF_SHARE = 15;
    public static final int SESSION_TYPE_APPLY = 16;

    /** Presence states of a contact (PresenceType values). */
    public static final int CONTACTER_STATE_ONLINE = 1; // PresenceType.Online
    public static final int CONTACTER_STATE_MEETING = 4; // PresenceType.Meeting
    public static final int CONTACTER_STATE_OFFLINE = 6; // PresenceType.Offline

    /** Size of avatars drawn from files. */
    public static final int avatarSizePx = DensityUtil.dpToPx(48);

    /** Most members a conference or a selection may have; login's conf_config may change it. */
    public static int defaultLimit = 500;

    /** Key of the number a number picker gives back. */
    public static final String SETRESULT_NUMBER = "setresult_number";

    /**
     * The cluster's address as a base url (https://ip), used when the cluster's host name can't
     * be reached; set at login from the lookup's ip.
     */
    public static String lastUrl = null;

    /** Logins waiting to run; the login path counts it. */
    public static int pendingCount = 0;

    public static final Class[] NO_NEED_RECONNECT = {SplashActivity.class, LoginActivity.class, ForgotPwdActivity.class, ForgotPwdFeedbackActivity.class};

    /**
     * Private so no instance can be made; everything is reached statically.
     */
    private Constants() {
    }

    public static String buildUccUrl(String path, boolean isHttps) {
        String baseUrl = getBaseUrl() + "/uccserver/uccapi";
        return baseUrl + path;
    }

    public static String buildPresenceUrl(String path) {
        return getBaseUrl() + "/presenceserver/presenceapi" + path;
    }

    public static String buildUccUrlForServer(String userAccount, String path, boolean isHttps) {
        // Resolves through the given account's history entry only while no cluster url is cached;
        // once UC_SUBHOST_NAME is set, that cached url is used whatever the account.
        String baseUrl = getClusterServerUrl(userAccount) + "/uccserver/uccapi";
        return baseUrl + path;
    }

    public static String buildUniformAdminUrl(String path) {
        return getBaseUrl() + "/uniform/admin" + path;
    }

    public static String buildContactUrl(String path) {
        return getBaseUrl() + "/contactserver" + path;
    }

    public static String buildUniformRsUrl(String path, boolean isHttps) {
        return getBaseUrl() + "/uniform/rs" + path;
    }

    /** Conference service (conference, conferencepc3 and confsummary paths). */
    public static String buildUniformUrl(String path, boolean isHttps) {
        return getBaseUrl() + "/uniform" + path;
    }

    public static String buildUniformRoomUrl(String path) {
        return getBaseUrl() + "/uniform/room" + path;
    }

    public static String buildUniformExchangeUrl(String path, boolean isHttps) {
        String exchangeBaseUrl = getBaseUrl() + "/uniform/exchange";
        return exchangeBaseUrl + path;
    }

    public static String getApiBaseUrl(boolean isHttps) {
        // getCurrentUser can be null before login, in which case the cluster base url is used.
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // Both domains must be non-empty for either to be used; one missing sends both http and
        // https requests to getBaseUrl.
        if (user != null && user.bbsConfig != null && !TextUtils.isEmpty(user.bbsConfig.httpDomain) && !TextUtils.isEmpty(user.bbsConfig.httpsDomain)) {
            return isHttps ? user.bbsConfig.httpsDomain : user.bbsConfig.httpDomain;
        } else {
            return getBaseUrl();
        }
    }

    public static String buildBbsUrl(String path) {
        // Always asks for the https domain of the bbs config.
        String baseUrl = getApiBaseUrl(true) + "/bbsapp/bbs";
        return baseUrl + path;
    }

    public static String buildUcfUrl(String path, boolean isHttps) {
        String ucfPath = path;
        String baseUrl = isHttps ? "https" : "http";
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // A stored fsAddress is used verbatim as the base when it is non-empty and not the literal
        // text "null"; in that case no /ucfserver segment is added.
        if (user != null && !"null".equals(user.fsAddress) && !TextUtils.isEmpty(user.fsAddress)) {
            return user.fsAddress + ucfPath;
        }

        baseUrl = baseUrl + "://" + getClusterHost() + "/ucfserver";
        return baseUrl + ucfPath;
    }

    public static String buildExtApiUrl(String path, boolean isHttps) {
        String baseUrl = getBaseUrl() + "/extapi";

        return baseUrl + path;
    }

    public static String buildAppUrl(String appUrl, String uccAccount, String uccToken, boolean appendPlatform) {
        // Passes group id 0 and a valid token; with appendPlatform true the url only gets an http
        // scheme if it lacks one, and no query parameters are added.
        return appendQueryParams(appUrl, uccAccount, uccToken, appendPlatform, 0, true);
    }

    /**
     * @param autoAppendPlatform when true, only makes sure the url carries an http(s) scheme
     */
    public static String appendQueryParams(String url, String uccAccount, String uccToken, boolean autoAppendPlatform, int groupId, boolean
            hasValidToken) {

        // In this branch url must be non-null; the token, account and group id are ignored.
        if (autoAppendPlatform) {
            String httpUrl = url.length() > 7 ? url.substring(0, 7) : null;
            String httpsUrl = url.length() > 8 ? url.substring(0, 8) : null;
            if (!"http://".equalsIgnoreCase(httpUrl) && !"https://".equalsIgnoreCase(httpsUrl)) {
                url = "http://" + url;
            }

            return url;
        }

        // The empty check only guards the query-appending branch; null or empty input returns null
        // there.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String query = null;
        try {
            LogUtil.i("Constants", "url is : " + url);
            // java.net.URL is tried first; if it rejects the url, android Uri parses it instead so
            // the query parameters are still appended.
            URL furl = new URL(url);
            // A null query means the url has no '?'; an empty query means it ends with '?'.
            query = furl.getQuery();
            url = buildQueryString(url, uccAccount, uccToken, groupId, hasValidToken, query);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Uri uri = Uri.parse(url);
            query = uri.getQuery();
            url = buildQueryString(url, uccAccount, uccToken, groupId, hasValidToken, query);
        }
        return url;
    }

    @NonNull
    private static String buildQueryString(String url, String uccAccount, String uccToken, int groupId, boolean hasValidToken, String query) {

        // Builds the client parameters; with a valid token the account and token come first,
        // otherwise only client type, version and language are sent.
        String urlParams = "";
        if (hasValidToken) {
            // group_id is added only for a positive id, so 0 omits it.
            urlParams = "uc_account=" + uccAccount + "&" + "uc_token" + "=" + uccToken + "&client_type=android&v=" + 6
                    + "&lang=" + DeviceUtil2.getLocaleString(MyApplication.getInstance()) + (groupId > 0 ? "&group_id=" + groupId : "");
        } else {
            urlParams =
                    "client_type=android&v=6&lang=" + DeviceUtil2.getLocaleString(MyApplication.getInstance()) + (groupId > 0 ? "&group_id=" + groupId : "");
        }

        if (query != null) {
            if (query.length() > 0) {
                url += "&" + urlParams;
            } else {
                url += urlParams;
            }
        } else {
            url += "?" + urlParams;
        }
        return url;
    }

    public static String getRelayUrl(Context context) {
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // A relay address stored on the current user wins over any host-based choice.
        if (user != null && !TextUtils.isEmpty(user.relayAddress)) {
            return user.relayAddress;
        }

        String host = Constants.getClusterHost();

        // The host is matched case-insensitively; any cluster host other than the on-cloud one
        // ends up with the test relay address.
        if ("cloud.example".equalsIgnoreCase(host)) { // on-cloud
            return "http://relay.example/";
        } else if ("test.example".equalsIgnoreCase(host)) { // test-cloud
            return "http://testrelay.example/";
        }
        return "http://testrelay.example/";
    }

    /**
     * 获取uggrade 下载下载URL
     * @return upgrade doawnload URL
     */
    public static String getUpgradeDownloadUrl() {
        if (urlInfo != null && !TextUtils.isEmpty(urlInfo.upgradeDownloadUrl)) {
            return urlInfo.upgradeDownloadUrl;
        }

        String baseUrl = Constants.getClusterHost();
        baseUrl = baseUrl + "/upgradeserver";

        return "https://" + baseUrl + "/download";
    }

    /**
     * 获取消息版本升级URL
     * @return upgrade version URL
     */
    public static String getUpgradeVersionUrl() {
        if (urlInfo != null && !TextUtils.isEmpty(urlInfo.upgradeVersionUrl)) {
            return urlInfo.upgradeVersionUrl;
        }

        String baseUrl = Constants.getClusterHost();
        baseUrl = baseUrl + "/upgradeserver";

        return "https://" + baseUrl + "/version";
    }

    public static String getConfiguredUrl(String path, boolean isHttps) {
        String baseUrl;

        // Preferred server url is checked before the site url; either one is used as the full
        // base, so its own scheme applies and isHttps is not consulted.
        if (urlInfo != null) {
            if (!TextUtils.isEmpty(urlInfo.preferredServerUrl)) {
                baseUrl = urlInfo.preferredServerUrl;
                return baseUrl + path;
            }
            if (!TextUtils.isEmpty(urlInfo.siteUrl)) {
                baseUrl = urlInfo.siteUrl;
                return baseUrl + path;
            }
        }

        // Only when neither override is set does isHttps pick the scheme for the cluster host.
        baseUrl = isHttps ? "https" : "http";
        baseUrl = baseUrl + "://" + getClusterHost();

        return baseUrl + path;
    }

    /**
     * 优先返回配置的服务器地址
     * @return preferred hostname
     */
    public static String getPreferredHost() {
        // Same order as getConfiguredUrl, but returns the override value itself, which may be a
        // full url rather than a bare host name.
        if (urlInfo != null && !TextUtils.isEmpty(urlInfo.preferredServerUrl)) {
            return urlInfo.preferredServerUrl;
        }
        if (urlInfo != null && !TextUtils.isEmpty(urlInfo.siteUrl)) {
            return urlInfo.siteUrl;
        }
        return getClusterHost();
    }

    public static String getTipsContent() {
        // Returns the empty string, never null, when no tips info or download url is set.
        if (tipsInfo != null && tipsInfo.downloadUrl != null) {
            return tipsInfo.downloadUrl;
        }
        return "";
    }

    public static String buildCasUrl(String path, boolean isHttps) {
        String baseUrl = isHttps ? "https" : "http";

        // Built on getServerHost rather than the cluster host, so CAS requests follow the
        // environment setting rather than the logged-in account's cluster.
        baseUrl = baseUrl + "://" + getServerHost() + "/cas/casapi";
        return baseUrl + path;
    }

    public static String getServerHost() {
        LogUtil.i("Constants", "UC_CURRENT_ENV_SERVER: " + UC_CURRENT_ENV_SERVER);
        // The on-cloud environment maps to its separate CAS host; any other value is returned as
        // is, so UC_CURRENT_ENV_SERVER has to be a host (with optional port) with no scheme for
        // the "://" concatenation in buildCasUrl.
        if ("cloud.example".equalsIgnoreCase(UC_CURRENT_ENV_SERVER)) {
            return "cas.example";
        } else {
            return UC_CURRENT_ENV_SERVER;
        }
    }

    public static boolean isOnCloud() {
        // Case-insensitive match against the on-cloud environment host.
        if ("cloud.example".equalsIgnoreCase(UC_CURRENT_ENV_SERVER)) {
            return true;
        }
        return false;
    }

    public static boolean isTestCloud() {
        // Case-insensitive match against the test environment host.
        if ("test.example".equalsIgnoreCase(UC_CURRENT_ENV_SERVER)) {
            return true;
        }
        return false;
    }

    public static String getClusterHost() {
        // UC_SUBHOST_NAME_BASE is set only by setClusterServerUrl; a cluster url cached from the
        // history lookup leaves it null, so the host is parsed again from getBaseUrl on each call.
        if (!TextUtils.isEmpty(UC_SUBHOST_NAME_BASE)) {
            return UC_SUBHOST_NAME_BASE;
        }

        Uri uri = Uri.parse(getBaseUrl());
        // Returns null if the base url cannot be parsed into a host, e.g. when correctServerUrl
        // gave back null.
        return uri.getHost();
    }

    /**
     * 根据当前登陆的帐号，获取相应的集群信息
     * @return server's base url
     */
    public static String getBaseUrl() {
        // Passing null makes getClusterServerUrl fall back to the last login account.
        return getClusterServerUrl(null);
    }

    public static String getClusterServerUrl(String userAccount) {
        String serverUrl;
        if (TextUtils.isEmpty(UC_SUBHOST_NAME)) {
            // Locks on the interned string literal, which is the same object setClusterServerUrl
            // locks on, so a lookup and a set do not interleave.
            synchronized ("Constants") {
                if (TextUtils.isEmpty(userAccount)) {
                    LogUtil.i("Constants", "getClusterServerUrl->param of userAccount null, try use last login account");
                    // The account remembered by the last login is used when no account is given,
                    // so the cluster survives app restarts.
                    userAccount = PrefsManager.getDefaultInstance().getString("last_login_user_account");
                }
                if (userAccount != null && !TextUtils.isEmpty(userAccount)) {
                    LogUtil.i("Constants", "getClusterServerUrl->get cluster info of %s", userAccount);
                    HistoryAccount historyAccount = null;
                    // If the history query fails, historyAccount stays null and the environment
                    // server is used.
                    ReturnMessage rm = AppFactory.getDeviceDBHelper().queryHistoryAccount(userAccount);
                    if (rm.isSuccess()) {
                        historyAccount = (HistoryAccount) rm.body;
                    }

                    if (historyAccount != null && !TextUtils.isEmpty(historyAccount.serverUrl)) {
                        String correctedUrl = correctServerUrl(historyAccount.serverUrl);
                        if (correctedUrl != null) {
                            // update cluster url
                            UC_SUBHOST_NAME = correctedUrl;
                            serverUrl = correctedUrl;
                        } else {
                            // Fallback results are not cached, so each later call repeats the
                            // preference and database lookup until a cluster url is set.
                            serverUrl = correctServerUrl(UC_CURRENT_ENV_SERVER);
                        }
                        LogUtil.i("Constants", "getClusterServerUrl->history serverUrl: %s, result after correct: %s", historyAccount.serverUrl, correctedUrl);
                    } else {
                        serverUrl = correctServerUrl(UC_CURRENT_ENV_SERVER);
                    }

                } else {
                    serverUrl = correctServerUrl(UC_CURRENT_ENV_SERVER);
                }
            }
        } else {
            // Fast path with no lock and no database access once a cluster url is cached.
            serverUrl = UC_SUBHOST_NAME;
        }
        return serverUrl;
    }

    /**
     * Stores the url as given, without passing it through correctServerUrl, and caches its host
     * for getClusterHost; an empty or null url clears both caches so the next lookup goes back to
     * the history account.
     */
    public static void setClusterServerUrl(String serverUrl) {
        synchronized ("Constants") {
            UC_SUBHOST_NAME = serverUrl;
            if (!TextUtils.isEmpty(serverUrl)) {
                Uri uri = Uri.parse(serverUrl);
                UC_SUBHOST_NAME_BASE = uri.getHost();
            } else {
                UC_SUBHOST_NAME_BASE = null;
            }
            LogUtil.i("Constants", "setClusterServerUrl->set cluster url to %s", serverUrl);
        }
    }

    public static CustomUrlInfo getUrlInfo() {
        return urlInfo;
    }

    public static UpgradeUrlInfo getTipsInfo() {
        return tipsInfo;
    }

    public static void setUrlInfo(CustomUrlInfo urlInfo) {
        Constants.urlInfo = urlInfo;
        LogUtil.i("Constants", "setUrlInfo->%s", urlInfo);
    }

    public static void setTipsInfo(UpgradeUrlInfo tipsInfo) {
        Constants.tipsInfo = tipsInfo;
        LogUtil.i("Constants", "setTipsInfo->%s", tipsInfo);
    }

    /**
     * Forces the next getClusterServerUrl call to resolve the cluster again and drops the url
     * overrides; tipsInfo and the environment server are kept.
     */
    public static void clearCache() {
        urlInfo = null;
        UC_SUBHOST_NAME_BASE = null;
        UC_SUBHOST_NAME = null;
        HOOK_URL = null;
        LogUtil.i("Constants", "clearCache");
    }

    /**
     * load user settings
     * @param context {@link Context}
     */
    public static void loadSettings(Context context) {
        // Index order is large, middle, small; e.g. a stored code of 1 selects the middle size.
        int[] FONT_SIZE_ARR = {R.dimen.ChatLargeTextSize, R.dimen.ChatMiddleTextSize, R.dimen.ChatSmallTextSize};

        // load font size
        SettingsDAO settingsDAO = AppFactory.getSettingsDAO();
        int fontSizeCode = settingsDAO.getVoiceValue("chat_fontsize", false);
        // Any code outside 0 to 2, such as a negative default, falls back to the large size at
        // index 0.
        if (fontSizeCode < 0 || fontSizeCode >= FONT_SIZE_ARR.length) {
            FONT_SIZE = FONT_SIZE_ARR[0];
        } else {
            FONT_SIZE = FONT_SIZE_ARR[fontSizeCode];
        }

        // load earphone switch
        boolean isEnableEarphone = settingsDAO.getBooleanValue("chat_earphone_switch");
        EARPHONE_SWITCH = isEnableEarphone;

        // load vibrate swtich
        boolean isVibriteSwitchOn = settingsDAO.getBooleanValue("msgnotice_vibrate_switch");
        ENABLE_VIBRITE = isVibriteSwitchOn;

        // load sound swtich
        boolean isSoundSwitchOn = settingsDAO.getBooleanValue("msgnotice_sound_switch");
        ENABLE_SOUND = isSoundSwitchOn;

        // load system sound
        int soundCode = settingsDAO.getVoiceValue("msgnotice_sound", true);
        // The stored sound code is 1-based while the array is 0-based; e.g. code 11 gives index 10
        // and voice_11, and code 0 gives index -1, which getVoiceResId maps to voice_01.
        SYSTEM_SOUND_ID = Constants.getVoiceResId(soundCode - 1);
    }

    // Local sound resource collection
    public static int[] RAW_LOCAL_RES_ARR =
            {R.raw.voice_01, R.raw.voice_02, R.raw.voice_03, R.raw.voice_04, R.raw.voice_05, R.raw.voice_06, R.raw.voice_07, R.raw.voice_08, R.raw.voice_09,
                    R.raw.voice_10, R.raw.voice_11};

    /**
     * Out-of-range indexes, negative or too large, fall back to the first sound rather than
     * throwing.
     */
    public static int getVoiceResId(int index) {
        if (index >= 0 && index < RAW_LOCAL_RES_ARR.length) {
            return RAW_LOCAL_RES_ARR[index];
        } else {
            return RAW_LOCAL_RES_ARR[0];
        }
    }

    /**
     * <pre>
     * 尝试修正服务器地址url字符串；
     *    1 试图将相对路径字符串补充完整；
     *    2 试图将一个绝对路径地址，仅保留scheme，host，port部分；
     * </pre>
     * @param serverUrl
     * @return corret result.
     */
    public static final String correctServerUrl(String serverUrl) {
        // Null or empty input gives null, which getClusterServerUrl treats as having no usable
        // cluster url.
        if (TextUtils.isEmpty(serverUrl)) {
            return null;
        }

        Uri uri = Uri.parse(serverUrl);

        if (!uri.isAbsolute() || TextUtils.isEmpty(uri.getHost())) { // 如果是一个相对路径，就自动加上https前缀
            LogUtil.i("Constants", "correctURLNotContainPath->relative url %s", serverUrl);
            String wiredUrl = "https://" + serverUrl;
            // When the prefixed string does not pass URLUtil.isValidUrl, null is returned and the
            // caller falls back to another source.
            if (URLUtil.isValidUrl(wiredUrl)) {
                return wiredUrl;
            } else {
                LogUtil.w("Constants", "correctURLNotContainPath->invalid serverUrl param : %s", serverUrl);
                return null;
            }
        } else {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // getPort gives -1 when the url names no port, which the port check below uses.
            int port = uri.getPort();

            LogUtil.i("Constants", "correctURLNotContainPath->scheme %s, host %s, port %d", scheme, host, port);

            if (TextUtils.isEmpty(scheme)) {
                scheme = "https";
            }

            // 如果uri地址不包含端口号，就不加上端口号;
            if (port > 0) {
                return scheme + "://" + host + ":" + port;
            } else {
                return scheme + "://" + host;
            }
        }
    }
}
