/*
 * Keeps a user's login state and runs user operations (authorization, logout, member saving,
 * setting reads and writes, task statistics) on a background executor. Each public request method
 * passes an operation code and its arguments to executeTask and returns the current value of a
 * shared static counter, then increments it, so callers can match the later listener callback to
 * their request. A UserRequestTask runs the operation in doInBackground through runOperation, and
 * dispatchResult then routes the ReturnData to the matching UserDispatcher callback on the main
 * thread. Authorization results drive loginState and sessionCode through setSessionCode, and
 * checkSession re-authorizes with the cached AuthorizeInfo once the last login is 30 seconds old
 * or more.
 */
package com.sellelor.tasksdk.core.sync;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.sellelor.base.file.FTConfig;
import com.sellelor.base.local.ThreadPools;
import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DateTimeUtils2;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.dao.DatabaseHelper;
import com.sellelor.tasksdk.core.dao2.UserDao;
import com.sellelor.tasksdk.core.dispatch.UserDispatcher;
import com.sellelor.tasksdk.core.entity.AuthorizeInfo;
import com.sellelor.tasksdk.core.entity.GoldRecord;
import com.sellelor.tasksdk.core.entity.TaskStatData;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.entity.internal.USetInternal;
import com.sellelor.tasksdk.core.message.ReloginRequestSender;
import com.sellelor.tasksdk.network.JsonRequest;
import com.sellelor.tasksdk.util.EntityValues;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.RequestHeaders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * The user operation or state management.
 * <p/>
 * User setting: The user multi-fields set stored as key-value.
 *
 */
public class UserService implements UserDao {
    /**
     * Static, so every instance shares one numbering. Each request method passes the current value
     * as the request type and returns it before incrementing: the first call returns 0, the next
     * returns 1.
     */
    private static int requestCounter = 0;
    /**
     * Holds one of LOGIN_IDLE, LOGIN_RUNNING or LOGIN_DONE_SUCC. It becomes running when
     * authorization is queued and moves to done or idle in setSessionCode once the result arrives.
     */
    private int loginState = LOGIN_IDLE;
    /**
     * Holds the last non-zero authorization result code, or 0 after a success or resetState;
     * countUsers returns it.
     */
    private int sessionCode;
    /**
     * Every UserRequestTask runs on this shared pool.
     */
    private Executor executor = ThreadPools.threadPoolExecutor;
    private UserDispatcher listener;
    /**
     * runOperation and dispatchResult both switch on these codes, so a new operation needs a case
     * in both.
     */
    private static final int UOP_AUTHREGISTER = 1;
    private static final int UOP_LOGOUT =       2;
    private static final int UOP_TASK_STAT =    3;
    private static final int UOP_SETTING =      4;
    private static final int UOP_SETTING_SAVE = 5;
    private static final int UOP_CLEARUSER =    6;
    private static final int UOP_SETTING_READ = 7;

    public UserService(UserDispatcher listener) {
        this.listener = listener;
    }

    /**********************************************************
     * User methods
     */
    @Override
    public int saveAuthorizeInfo(AuthorizeInfo authrizeInfo) {
        // Set before the task is queued so isUserLoggedIn already reports true while the request
        // is in flight.
        loginState = LOGIN_RUNNING;
        // With the counter at 4, the task carries request type 4, the method returns 4 and the
        // counter is left at 5.
        executeTask(requestCounter, UOP_AUTHREGISTER, authrizeInfo);
        return requestCounter++;
    }

    @Override
    public int clearUsers() {
        // The logout task is queued first, then local state is reset at once without waiting for
        // the server; the server result arrives later through onLogoutReturn.
        executeTask(requestCounter, UOP_LOGOUT);
        resetState();
        AppLog.info(LOG_TAG, "logout");
        return requestCounter++;
    }

    @Override
    public int updateUserProfile(String category, String subcategory, String settingValue) {
        // Empty category or key is rejected only in the background by saveSetting, and code 11
        // then comes back through onUserSettingUpdate.
        executeTask(requestCounter, UOP_SETTING_SAVE, category, subcategory, settingValue);
        return requestCounter++;
    }

    @Override
    public int queryTaskStat(long memberId) {
        // memberId is autoboxed to Long here, and runOperation casts it back.
        executeTask(requestCounter, UOP_TASK_STAT, memberId);
        return requestCounter++;
    }

    /**
     * Updates the session cache at once, queues the member write, points FTConfig at the file
     * server with this user's session id and user id, and records the login time in user prefs.
     */
    @Override
    public int saveUser(User user) {
        // cache
        UserSession.getInstance().setUser(user);

        // 后台写DB
        executeTask(requestCounter, UOP_CLEARUSER, user);
        // Runs straight after queuing, so it can run before the background member write finishes;
        // clearUserData reloads again once the write completes.
        UserSession.getInstance().reload();

        // user must be non-null by here, since its sessionId and userId feed the file transfer
        // configuration.
        FTConfig.configServerUrl(ServerConfig.getFileServerUrl());
        FTConfig.configLoginSessionId(user.sessionId);
        FTConfig.configUserId(user.userId);

        // 记录最近一次登录时间
        UserSession.getInstance().getUserPrefs().putLong("u_key_last_login_time", System.currentTimeMillis());

        // Returns the request type given to the member-write task, although that task triggers no
        // listener callback.
        return requestCounter++;
    }

    /**
     * A code of 0 means success: the state becomes done and the code is cleared. Any other code,
     * such as 174 for an unparsable response, leaves the state idle and keeps the code for
     * countUsers.
     */
    public void setSessionCode(int sessionCode) {
        if (sessionCode == 0) {
            this.loginState = LOGIN_DONE_SUCC;
            this.sessionCode = 0;
        } else {
            this.loginState = LOGIN_IDLE;
            this.sessionCode = sessionCode;
        }
    }

    /**
     * Called on logout; afterwards isUserVerified returns false and countUsers returns 0.
     */
    public void resetState() {
        loginState = LOGIN_IDLE;
        sessionCode = 0;
    }

    @Override
    public boolean isUserLoggedIn() {
        // True only between saveAuthorizeInfo and the arrival of its result.
        return loginState == LOGIN_RUNNING;
    }

    @Override
    public boolean isUserVerified() {
        AppLog.debug(LOG_TAG, "login state： %d", loginState);
        // True only after an authorization returned code 0, until resetState or a later failing
        // code.
        return loginState == LOGIN_DONE_SUCC;
    }

    @Override
    public int countUsers() {
        // Returns the last failing authorization code stored by setSessionCode, or 0 when there is
        // none.
        return sessionCode;
    }

    // ================ 业务数据清理工作 ====================
    private void clearUserData() {
        // Runs on the main thread from dispatchResult after the member write. It reloads the
        // session and then clears smart filters.
        UserSession.getInstance().reload();

        TaskSdkManager.getInstance().getSmartFilterDao().clearSmartFilters();
    }


    /**
     * 后台运行操作
     */
    private void executeTask(int requestType, int operation, Object... args) {
        // Builds a fresh AsyncTask on each call, because one AsyncTask instance can run only once.
        // executeOnExecutor uses the shared pool instead of AsyncTask's default serial executor.
        new UserRequestTask(requestType, operation).executeOnExecutor(executor, args);
    }

    /**
     * Runs the user operations in background.
     */
    private class UserRequestTask extends AsyncTask {
        private int operation;
        /**
         * The request type is the counter value from the public method and is handed back with
         * every listener callback.
         */
        private int requestType;

        public UserRequestTask(int requestType, int operation) {
            this.requestType = requestType;
            this.operation = operation;
        }

        @Override
        protected void onPreExecute() {
            /**
             * 在创建用户时，通知一下状态
             */
            if (operation == UOP_AUTHREGISTER) {
                // onPreExecute runs on the main thread before doInBackground, so this start
                // callback with code 0 always precedes the result callback for the same request
                // type.
                listener.onAuthorizeStart(requestType, new ReturnData<User>(0));
            }

            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // Runs on an executor thread; all network and database work happens here, never on the
            // main thread.
            return runOperation(args);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast holds because runOperation always returns a ReturnData, including the -1
            // default.
            dispatchResult((ReturnData) o);
        }


        /**
         * 分派结果
         */
        protected void dispatchResult(ReturnData result) {
            switch (operation) {
                case UOP_AUTHREGISTER:
                    // Stored before the listener is called, so isUserVerified and countUsers
                    // already reflect this result inside onAuthorizeReturn.
                    setSessionCode(result.getCode());
                    listener.onAuthorizeReturn(requestType, result);
                    break;

                case UOP_LOGOUT:
                    listener.onLogoutReturn(requestType, result);
                    break;

                case UOP_SETTING_SAVE:
                    listener.onUserSettingUpdate(requestType, result);
                    break;

                case UOP_SETTING_READ:
                    listener.onUserSetting(requestType, result);
                    break;

                case UOP_SETTING:
                    listener.onUserSettingList(requestType, result);
                    break;

                case UOP_TASK_STAT:
                    listener.onTaskStat(requestType, result);
                    break;

                case UOP_CLEARUSER:
                    // No listener callback here. The member cache and the smart list counts are
                    // reloaded after the member write finishes, whatever its result.
                    clearUserData();
                    break;
            }

            super.onPostExecute(result);
        }

        /**
         * 在后台执行操作
         *
         * @return 结果
         */
        protected ReturnData runOperation(Object... args) {
            // Returned as is for an operation code that has no case below.
            ReturnData result = new ReturnData(-1);

            switch (operation) {
                case UOP_AUTHREGISTER:
                    AuthorizeInfo authrizeInfo = (AuthorizeInfo) args[0];
                    result = doAuthorize(authrizeInfo);
                    // The timestamp field carries a flag here, not a time: 1 for a manual login
                    // and 0 otherwise, so the listener can tell the two apart.
                    result.setTimestamp(authrizeInfo.isManualLogin ? 1L : 0L);
                    break;

                case UOP_LOGOUT:
                    result = logoutAndClear();
                    break;

                case UOP_TASK_STAT:
                    // These casts depend on the order in which each public method passed its
                    // arguments to executeTask.
                    result = queryStatData((Long) args[0]);
                    break;

                case UOP_SETTING_SAVE:
                    result = saveSetting((String) args[0], (String) args[1], (String) args[2]);
                    break;

                case UOP_SETTING:
                    result = queryUserSettings((String) args[0]);
                    break;

                case UOP_SETTING_READ:
                    result = querySetting((String) args[0], (String) args[1]);
                    break;

                case UOP_CLEARUSER:
                    result = syncMember((User) args[0]);
                    break;
            }

            return result;
        }
    }

    /**
     * Authorize user and request.
     *
     * @param authorizeInfo authentication information.
     * @return ReturnData<User>
     */
    private synchronized ReturnData<User> doAuthorize(AuthorizeInfo authorizeInfo) {
        // synchronized, so an authorization from a background task and one from checkSession,
        // which locks the same instance, never overlap.
        ReturnData<User> result = requestAuthorize(authorizeInfo);

        if (result.isOk()) {
            User user = result.getFirstData();
            // The returned user keeps its AuthorizeInfo, which checkSession later reuses to
            // re-authorize without asking the user again.
            user.authInfo = authorizeInfo;
            user.lastLoginTime = System.currentTimeMillis();
        }

        return result;
    }

    private ReturnData syncMember(User user) {
        // Converts the user to a member record and saves it; dispatchResult ignores the returned
        // result for this operation.
        return DatabaseHelper.getInstance().getMemberDao().saveMember(user.toMember());
    }

    /**
     * request authorize server.
     */
    private ReturnData<User> requestAuthorize(AuthorizeInfo authInfo) {
        // json parameter
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("access_token", authInfo.token);
            param.put("auth_type", authInfo.authType);
            param.put("consumer_type", authInfo.consumerType);

            // client_info值为json字符串，此处按照json对象写入
            param.put("client_info", new JSONObject(authInfo.clientInfoJson));
        } catch (JSONException e) {
            AppLog.errorThrowable(LOG_TAG, "login->json exception: ", e);
            return new ReturnData<User>(11);
        }

        // Server URL
        String url;
        url = ServerConfig.getUrl("/user/authorize");

        JsonRequest jsonRequest = new JsonRequest(url, param, "POST");
        // Any failure reading the response lands in the catch and becomes code 174, including a
        // missing code field or a null response.
        JSONObject response = ReloginRequestSender.getInstance().send(jsonRequest);

        // Parse json response
        ReturnData<User> result = new ReturnData<User>();

        try {
            result.setCode(response.getInt("code"));
            result.setMessage(response.optString("msg"));

            if (result.isOk()) {
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                // The data field is read as a string and mapped to User by Jackson, and only when
                // the code is OK.
                result.setData(mapper.<User>readValue(response.getString("data"), User.class));
            }
        } catch (Exception e) {
            AppLog.errorThrowable(LOG_TAG, "response parse exception: ", e);
            result.setCode(174);
        }

        return result;
    }

    /**
     * Logout from server and clear the user session.
     */
    private ReturnData logoutAndClear() {
        ReturnData<User> result = requestLogout();

        // clear user session
        UserSession.getInstance().clear();
        return result;
    }

    /**
     * Request logout from server
     * @return ReturnData<User>
     */
    private ReturnData<User> requestLogout() {
        // json parameter
        JSONObject param = new JSONObject();

        // Server URL
        String url;
        url = ServerConfig.getUrl("/user/logout");

        // Headers for user session
        Map<String, String> headers = RequestHeaders.getRequestHeaders();

        // Logout sends the session headers with an empty body, while the authorize request sends
        // no headers and names POST explicitly.
        JsonRequest jsonRequest = new JsonRequest(url, param, headers);
        JSONObject response = ReloginRequestSender.getInstance().send(jsonRequest);

        // Parse json response
        ReturnData<User> result = new ReturnData<User>();

        try {
            result.setCode(response.getInt("code"));
            result.setMessage(response.optString("msg"));
        } catch (Exception e) {
            AppLog.errorThrowable(LOG_TAG, "response parse exception: ", e);
            result.setCode(174);
        }

        return result;
    }

    /**
     * User query all settings.
     */
    private ReturnData<List<UserSetting>> queryUserSettings(String category) {
        ReturnData<List<UserSetting>> result = new ReturnData<List<UserSetting>>();

        // An empty category returns code 11 without touching the database.
        if (TextUtils.isEmpty(category)) {
            AppLog.error(LOG_TAG, "invalid param of category empty");
            return result.setCode(11);
        }

        // The user id is read from the session cache when the task runs, so the settings belong to
        // whoever is logged in at that moment.
        long userId = UserSession.getInstance().getUserId();
        ReturnData<List<UserSetting>> ret = DatabaseHelper.getInstance().getUserSettingDao().getSettingList(userId, category);
        if (!ret.isOk()) {
            AppLog.warn(LOG_TAG, "get user setting list failed: %d", ret.getCode());
            return result.setCode(ret.getCode());
        }

        // The DAO's code is passed through, and getFirstData supplies the list.
        return result.setCode(ret.getCode()).setData(ret.getFirstData());
    }

    private ReturnData<UserSetting> querySetting(String category, String key) {
        ReturnData<UserSetting> result = new ReturnData<UserSetting>();

        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(key)) {
            AppLog.error(LOG_TAG, "invalid param:category = %s, keyName = %s", category, key);
            return result.setCode(11);
        }

        long userId = UserSession.getInstance().getUserId();
        ReturnData<UserSetting> ret = DatabaseHelper.getInstance().getUserSettingDao().getSetting(userId, category, key);
        if (!ret.isOk()) {
            AppLog.warn(LOG_TAG, "get user setting failed: %d", ret.getCode());
            return result.setCode(ret.getCode());
        }

        return result.setCode(ret.getCode()).setData(ret.getFirstData());
    }

    /**
     * Save user setting with key-value.
     */
    private ReturnData<UserSetting> saveSetting(String category, String key, String value) {
        ReturnData<UserSetting> result = new ReturnData<UserSetting>();

        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(key)) {
            AppLog.error(LOG_TAG, "invalid param:category = %s, keyName = %s", category, key);
            return result.setCode(11);
        }

        long userId = UserSession.getInstance().getUserId();

        // Each call generates a new internal id and update time; action and syncState are the same
        // fixed values on every save.
        USetInternal usetInternal = new USetInternal();
        usetInternal.internalId = EntityValues.generateInternalId();
        usetInternal.userId = userId;
        usetInternal.category = category;
        usetInternal.keyName = key;
        usetInternal.keyValue = value;
        usetInternal.action = 2;
        usetInternal.syncState = 1;
        usetInternal.updateTime = DateTimeUtils2.currentMillis();

        ReturnData<UserSetting> ret = DatabaseHelper.getInstance().getUserSettingDao().saveSetting(usetInternal);
        if (!ret.isOk()) {
            AppLog.warn(LOG_TAG, "get user setting failed: %d", ret.getCode());
            return result.setCode(ret.getCode());
        }

        return result.setCode(ret.getCode()).setData(ret.getFirstData());
    }

    /**
     * 检查用户会话
     *
     * @return 正常
     */
    public synchronized boolean checkSession() {
        User user = UserSession.getInstance().getUser();
        // With no user or auth info, code 13333 goes through the dispatcher held by
        // TaskSdkManager, not this instance's listener, and loginState is left untouched.
        if (user == null || user.authInfo == null) {
            AppLog.error(LOG_TAG, "processSessionTimeout->not found user or authinfo from cache, user: %s", user);

            ReturnData<User> rspData = new ReturnData<User>(13333);
            TaskSdkManager.getInstance().getUserDispatcher()
                    .onAuthorizeReturn(-1, rspData);

            return false;
        }

        if (isSessionFresh()) {
            // 30秒内会话有效
            return true;
        }

        // Authorizes on the calling thread and blocks it for the network round trip.
        ReturnData<User> rspData = doAuthorize(user.authInfo);
        if (rspData.isOk()) {
            // The new session goes into the session cache, so requests resent after this check
            // carry it.
            UserSession.getInstance().setUser(rspData.getFirstData());
            return true;
        }

        // On failure the code is stored and the state goes idle, so isUserVerified turns false
        // before the listener hears of it.
        setSessionCode(rspData.getCode());
        listener.onAuthorizeReturn(-1, rspData);

        return false;
    }

    private boolean isSessionFresh() {
        long lastLoginTime = UserSession.getInstance().getLastLoginTime();
        // A last login 10000 ms ago gives delta 10000, which is fresh, while 30000 ms ago is
        // stale. A last login time in the future gives a negative delta and also counts as stale.
        long delta = System.currentTimeMillis() - lastLoginTime;
        return delta >= 0 && delta < 30000;
    }


    private static final int LOGIN_IDLE = 0;
    private static final int LOGIN_RUNNING = 1;
    private static final int LOGIN_DONE_SUCC = 2;
    private static final String LOG_TAG = "UserService";




    /**
     * 客户端主动加载数据
     */
    private ReturnData<TaskStatData> queryStatData(long memberId) {
        // json parameter
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("member_id", memberId);
        } catch (JSONException e) {
            AppLog.errorThrowable(LOG_TAG, "nQueryStatData->json exception: ", e);
            return new ReturnData<TaskStatData>(11);
        }

        // Server URL
        String url;
        url = ServerConfig.getUrl("/stat/task");

        // Headers for user session
        Map<String, String> headers = RequestHeaders.getRequestHeaders();

        JsonRequest jsonRequest = new JsonRequest(url, param, headers);
        // Uses the same send-and-parse pattern as logout, with session headers and code 174 on any
        // parse failure.
        JSONObject response = ReloginRequestSender.getInstance().send(jsonRequest);

        // Parse json response
        ReturnData<TaskStatData> result = new ReturnData<TaskStatData>();

        try {
            result.setCode(response.getInt("code"));
            result.setMessage(response.optString("msg"));

            if (result.isOk()) {
                JSONObject jobject = response.getJSONObject("data");
                // user_task_stat is required, and its absence throws and becomes 174;
                // gold_grant_records is optional.
                JSONObject statObject = jobject.getJSONObject("user_task_stat");
                JSONArray arrayObject = jobject.optJSONArray("gold_grant_records");

                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                TaskStatData statData = mapper.<TaskStatData>readValue(statObject.toString(), TaskStatData.class);
                // A missing or empty array yields an empty list instead of null, so listeners can
                // always iterate goldRecordList.
                if (arrayObject != null && arrayObject.length() != 0) {
                    TypeFactory typeFactory = mapper.getTypeFactory();
                    // The parametric List type makes Jackson build GoldRecord elements; a raw List
                    // would give maps.
                    JavaType javaType = typeFactory.constructParametricType(List.class, GoldRecord.class);
                    statData.goldRecordList = mapper.<List<GoldRecord>>readValue(
                            arrayObject.toString(), javaType);
                } else {
                    AppLog.warn(LOG_TAG, "invalid gold_grant_records empty");
                    statData.goldRecordList = new ArrayList<GoldRecord>(0);
                }

                result.setData(statData);
            }
        } catch (Exception e) {
            AppLog.errorThrowable(LOG_TAG, "response parse exception: ", e);
            result.setCode(174);
        }

        return result;
    }
}
