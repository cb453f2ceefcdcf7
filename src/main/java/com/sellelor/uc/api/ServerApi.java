/*
 * Turns app-level operations such as login, settings, chat history, group management, file
 * sharing, search, presence and conference calls into HTTP calls, and reports every outcome as a
 * ReturnMessage holding an errorCode and an optional body. Almost every method follows one path:
 * collect form or JSON parameters (often through RequestParamBuilder), resolve the endpoint
 * through Constants, send it with the shared UCConnection, read the integer code of the reply, and
 * on success hand the JSON to ResponseParser to build the body. Failures are folded into error
 * codes. A null reply becomes UCC_SERVER_RESPONSE_ERRORCODE, a JSONException becomes
 * UCC_JSON_PARSE_ERRORCODE, and a non-200 status on a raw connection becomes
 * UCC_HTTP_RESPONSE_ERROR. A few methods also change shared state: login can switch the cluster
 * server URL in Constants, and other calls write to the local discussion DAO, the application
 * cache or the stored server timestamp.
 */
package com.sellelor.uc.api;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.task.LanguageHelper;
import com.sellelor.uc.activity.search.SearchScope;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorCodeConstants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.PrefsManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.presence.PresenceManager;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.DeviceUtil2;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.base.util.VersionXmlParser;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.emojis.Expression;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.AuthTokenInfo;
import com.sellelor.uc.biz.settings.HistoryAccount;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.VersionInfo;
import com.sellelor.uc.thrift.PresenceType;

import java.io.File;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance holds the connection, the parser and the parameter builder. Fields are
 * only assigned in the constructor and read afterwards, so calls share nothing but those three
 * helpers and the global objects they reach. Each method returns only after its reply has been
 * read and parsed.
 */
public class ServerApi {

    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object, not one whose fields are still being set.
     */
    private static volatile ServerApi instance;
    /**
     * This is the shared UCConnection singleton. Its sendRequest returns the reply as a
     * JSONObject, or null, which every caller here checks or catches. openConnection is used
     * directly where the answer is plain text or a response header.
     */
    private UCConnection httpClient;

    /**
     * Turns successful JSON replies into the model objects placed in ReturnMessage.body; it is
     * used only on the success branch of each call.
     */
    private ResponseParser responseParser = null;
    /**
     * Builds the parameter lists for calls with more than a few fixed fields. Several callers
     * treat a null list from it as a local error and send nothing.
     */
    private RequestParamBuilder paramBuilder = null;
    private static final String TAG = "ServerApi";

    /**
     * get ServerApi singleton instance.
     */
    public static ServerApi getInstance() {
        // The first check runs without the lock, so once the instance exists later calls never
        // synchronize.
        if (instance == null) {
            synchronized (ServerApi.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance and overwriting the other.
                if (instance == null) {
                    instance = new ServerApi();
                }
            }
        }
        return instance;
    }

    /**
     * Protected, so subclasses and code in the same package can also construct one; getInstance is
     * the shared path the rest of the app uses.
     */
    protected ServerApi() {
        // The three helpers are created once here and reused by every request this instance makes.
        httpClient = UCConnection.getInstance();
        responseParser = new ResponseParser();
        paramBuilder = new RequestParamBuilder();
    }

    /**
     * Asks the upgrade service whether a newer build exists. It sends a GET with the action, fixed
     * s and sk values, the client version, the OS type, the OS release, a site id and an optional
     * language. A reply starting with needupdate=false yields code 0 with a null body. Any other
     * 200 reply is parsed as version XML into a VersionInfo body. A parse failure gives
     * UCC_SERVER_RESPONSE_ERRORCODE and a non-200 status gives UCC_HTTP_RESPONSE_ERROR.
     */
    public ReturnMessage checkVersion(String version, String language, String action) {
        ReturnMessage retmsg = new ReturnMessage();

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("a", action));
        params.add(new NameValuePair("s", String.valueOf(50000)));
        params.add(new NameValuePair("sk", String.valueOf(1)));
        params.add(new NameValuePair("v", version));
        params.add(new NameValuePair("os_type", "Android"));// os类型
        params.add(new NameValuePair("os_version", "android " + Build.VERSION.RELEASE));// 系统版本
        // The site id comes from the application first. When it is 0 and URL info is loaded, the
        // site id from that info is used instead. If neither has one, the value 0 is sent as is.
        int siteId = MyApplication.getInstance()
            .getCurSiteId();
        if (siteId == 0 && Constants.getUrlInfo() != null) {
            siteId = Constants.getUrlInfo().siteId;
        }
        params.add(new NameValuePair("siteId", String.valueOf(siteId)));
        // When language is null or empty the lang key is left out entirely, rather than being sent
        // blank.
        if (!TextUtils.isEmpty(language)) {
            params.add(new NameValuePair("lang", language));
        }

        // The upgrade check has its own base URL from Constants, separate from the UCC, CAS and
        // ext API builders used elsewhere in this class.
        String apiUrl = Constants.getUpgradeVersionUrl();
        UCFormRequest request = new UCFormRequest(apiUrl, params, "GET");

        HttpURLConnection conn = null;
        try {
            // The raw connection is used here because the reply is read as text and XML, while
            // sendRequest yields parsed JSON. The finally block below owns closing it.
            conn = httpClient.openConnection(request, true);
            if (conn != null) {
                int respCode = conn.getResponseCode();
                if (respCode == HttpURLConnection.HTTP_OK) {
                    // The whole body is read with the reported content encoding and then decoded
                    // as UTF-8 before any test is made on it.
                    byte[] bytes = UCConnection.readStream(conn.getInputStream(), conn.getContentEncoding());
                    String content = new String(bytes, "UTF-8");
                    LogUtil.i(TAG, "requestCheckVersion->content = %s", content);
                    // This is a prefix test only. Anything after needupdate=false is ignored, and
                    // retmsg.body stays null, so callers tell "no update" from "update found" by
                    // the body being null.
                    if (content.startsWith("needupdate=false")) {
                        retmsg.errorCode = 0;
                    } else {
                        try {
                            // Any failure in the XML parser, not only one kind of exception, is
                            // caught next and reported as a server response error rather than a
                            // parse error.
                            VersionInfo vInfo = VersionXmlParser.parseVersionInfo(content);
                            retmsg.errorCode = 0;
                            retmsg.body = vInfo;
                            LogUtil.i(TAG, "requestCheckVersion->vInfo = %s", vInfo);
                        } catch (Exception e2) {
                            LogUtil.e(TAG, "requestCheckVersion->exception: %s", e2.getMessage());
                            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
                        }
                    }
                } else {
                    LogUtil.i(TAG, "requestCheckVersion->invalid http code %d", respCode);
                    retmsg.errorCode = ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR;
                }
            } else {
                // A null connection from openConnection is reported the same way as a bad reply,
                // with UCC_SERVER_RESPONSE_ERRORCODE.
                LogUtil.e(TAG, "requestCheckVersion->response is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (Exception e3) {
            // Any I/O or runtime exception, including one thrown by getResponseCode or readStream,
            // maps to UCC_SERVER_RESPONSE_ERRORCODE and is only logged at debug level.
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "requestCheckVersion->exception", e3);
        } finally {
            // The connection is released on every path, success, HTTP error or exception, because
            // this method opened it itself.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return retmsg;
    }

    /**
     * Asks the upgrade service where to download a given package build. The answer is carried in a
     * response header, not the body. The single f parameter joins the package name and version
     * code with a colon, so a package app with version code 12 is sent as app:12.
     */
    public ReturnMessage requestUpgrade(String pkgName, String versionCode) {
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("f", pkgName + ":" + versionCode));
        String api = Constants.getUpgradeDownloadUrl();
        HttpURLConnection conn = null;
        try {
            // The request is built inside the try, so a failure building it is also caught and
            // reported as a server response error.
            UCFormRequest request = new UCFormRequest(api, params, "POST");
            conn = httpClient.openConnection(request, true);
            if (conn != null) {
                int respCode = conn.getResponseCode();
                if (respCode == HttpURLConnection.HTTP_OK) {
                    // Success needs both HTTP 200 and a non-empty X-Tang-File-Path header. The
                    // header value becomes the body as a String, and a 200 reply without it still
                    // counts as a server response error.
                    String xTangFilePath = conn.getHeaderField("X-Tang-File-Path");
                    LogUtil.i(TAG, "requestUpgrade->xTangFilePath = %s", xTangFilePath);
                    if (!TextUtils.isEmpty(xTangFilePath)) {
                        retmsg.errorCode = 0;
                        retmsg.body = xTangFilePath;
                    } else {
                        retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
                    }
                } else {
                    LogUtil.i(TAG, "requestUpgrade->invalid http code %d", respCode);
                    retmsg.errorCode = ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR;
                }
            } else {
                LogUtil.e(TAG, "requestUpgrade->response is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (Exception e2) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "requestUpgrade->exception", e2);
        } finally {
            // As in checkVersion, the raw connection is always disconnected, whatever the outcome.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return retmsg;
    }

    /**
     * verify user account.
     * 
     * @param userAccount the account which need to be verified
     * @param verifyType verify type
     * @return ReturnMessage the result of request
     */
    public ReturnMessage verifyAccount(String userAccount, int verifyType) {
        // Verification methods talk to the CAS auth service through buildCasUrl, not to the UCC
        // service used by most calls below.
        ReturnMessage retmsg = new ReturnMessage();

        // The lang value sent below is zh only when the device locale is simplified Chinese, and
        // en for every other locale.
        boolean isChinese = DeviceUtil2.isChineseSimplified(null);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("client_type", String.valueOf(MyApplication.getInstance().getGlobalParams()
            .getAsInteger("global_client_type"))));
        params.add(new NameValuePair("user_account", userAccount));
        params.add(new NameValuePair("verify_type", String.valueOf(verifyType)));
        params.add(new NameValuePair("lang", isChinese ? "zh" : "en"));
        // The endpoint path is resolved by Constants.buildCasUrl; the same builder serves
        // verifyCode, resetInitialPassword and lookupUser.
        String api = Constants.buildCasUrl("/auth/accountVerify", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                // getInt throws when code is missing or not a number, which lands in the
                // JSONException branch as UCC_JSON_PARSE_ERRORCODE.
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.errorCode == 0) {
                    // Only the first element of the data array is read. A missing or empty array,
                    // or a first element that is not an object, still leaves code 0 with a null
                    // body.
                    JSONArray jsonData = jsonObj.optJSONArray("data");
                    if (jsonData != null && jsonData.length() > 0) {
                        JSONObject dataObj = jsonData.optJSONObject(0);
                        if (dataObj != null) {
                            // Slot 0 holds the mobile and slot 1 the email. A key absent from the
                            // reply leaves its slot null, so callers have to check each slot
                            // separately.
                            Object[] body = new Object[2]; // mobile,email
                            if (dataObj.has("mobile")) {
                                body[0] = dataObj.optString("mobile");
                            }
                            if (dataObj.has("email")) {
                                body[1] = dataObj.optString("email");
                            }
                            retmsg.body = body;
                        }
                    }
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "forgotPassword->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "forgotPassword->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * Checks, or asks the server to re-send, the verification code for an account. resend true is
     * sent as 1 and false as 0, together with a fixed client type and a zh or en language chosen
     * from the device locale. Only the reply code is returned, with no body.
     */
    public ReturnMessage verifyCode(String userAccount, String mobileCode, boolean resend, int verifyType) {
        ReturnMessage retmsg = new ReturnMessage();
        boolean isChinese = DeviceUtil2.isChineseSimplified(null);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("mobile_code", mobileCode));
        params.add(new NameValuePair("user_account", userAccount));
        params.add(new NameValuePair("client_type", String.valueOf(2)));
        params.add(new NameValuePair("resend", String.valueOf(resend ? 1 : 0)));
        params.add(new NameValuePair("verify_type", String.valueOf(verifyType)));
        params.add(new NameValuePair("lang", isChinese ? "zh" : "en"));
        String api = Constants.buildCasUrl("/auth/codeVerify", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                // A missing or non-numeric code becomes a JSON parse error; any numeric code,
                // success or not, is returned unchanged.
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "forgotPassword->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "forgotPassword->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    public ReturnMessage resetInitialPassword(String userAccount, String newPassword, String confirmPassword,
            String mobileCode) {
        // Sends the new password and its confirmation exactly as given, with no encryption and no
        // local check that the two match, together with the verification code. Only the reply code
        // is returned.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("new_password", newPassword));
        params.add(new NameValuePair("confirm_password", confirmPassword));
        params.add(new NameValuePair("user_account", userAccount));
        params.add(new NameValuePair("client_type", String.valueOf(2)));
        params.add(new NameValuePair("mobile_code", mobileCode));
        String api = Constants.buildCasUrl("/auth/forgetPassword", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "modifyInitialPassword->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "modifyInitialPassword->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * encrypt user password.
     * 
     * @param salt encryption salt
     * @param pwd user password
     * @return encrypted password according to salt
     */
    public String encryptPassword(String salt, String pwd) {
        // Derives a 32-byte AES key as the SHA-256 digest of the salt, encrypts the password in
        // ECB mode with PKCS7 padding, and returns the ciphertext as Base64 text.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The salt is turned into bytes with the platform default charset, while the password
            // below is encoded as UTF-8 explicitly.
            byte[] encKey = digest.digest(salt.getBytes());

            // The transformation string AES/ECB/PKCS7Padding is resolved by the installed security
            // provider; if it is unavailable the exception falls to the catch and the method
            // returns null.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encKey, "AES"));
            // PKCS7 always adds padding, so a 5-byte password becomes one 16-byte block, and a
            // 16-byte password becomes two blocks, 32 bytes in all.
            byte[] cipherText = cipher.doFinal(pwd.getBytes("utf-8"));
            // Base64.DEFAULT wraps long output and ends with a newline, so the returned text
            // carries that trailing line break. For example 16 cipher bytes give 24 Base64
            // characters plus the newline.
            byte[] encodeText = Base64.encode(cipherText, Base64.DEFAULT);
            return new String(encodeText);
        } catch (Exception e) {
            // Any failure, including a null salt or password, is logged and ends in the null
            // return below, never in an exception to the caller.
            LogUtil.d(TAG, "encryptUcPassword->error.", e);
        }
        return null;
    }

    /**
     * user login.
     * 
     * @param account the user account which want to login uc system
     * @param password the user login password.
     * @param validate password validate type
     * @param version client version
     * @param mac device mac address
     * @return login result
     */
    public ReturnMessage login(String account, String password, int validate, String version, String mac) {
        // The account itself is the salt, so the same password yields a different encrypted form
        // for each account.
        String salt = account;
        String encryptedPwd = encryptPassword(salt, password);
        boolean isEncryptedPwd = true;
        // When encryption returns null, the password is sent as given and the flag is set false,
        // so buildLoginParams can tell the server which form it received. requestAuthToken uses
        // the same fallback.
        if (encryptedPwd == null) {
            encryptedPwd = password;
            isEncryptedPwd = false;
        }
        ReturnMessage retmsg = new ReturnMessage();
        // isEncryptedPwd tells the builder whether encryptedPwd holds cipher text or the password
        // as typed.
        List<NameValuePair> params = paramBuilder.buildLoginParams(account, encryptedPwd, validate, version, mac,
            isEncryptedPwd);
        // The first attempt goes to the URL built for this account by buildUccUrlForServer. A
        // cluster redirect below is followed at most once; there is no loop.
        String api = Constants.buildUccUrlForServer(account, "/user/login", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        // A null first reply returns at once with UCC_SERVER_RESPONSE_ERRORCODE, before any
        // cluster URL change, so shared state is untouched on this path.
        if (jsonObj == null) {
            LogUtil.e(TAG, "loginUC->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            return retmsg;
        }
        try {
            retmsg.errorCode = jsonObj.getInt("code");
            // Branches on the server code. Success parses the login result into the body, 301 or
            // 302 follows a cluster redirect, 10152 and 14303 put upgrade data in the body, and
            // every other code is returned unchanged with a null body.
            if (retmsg.isSuccess()) {
                retmsg.body = responseParser.parseLoginResponse(jsonObj);
            } else if (retmsg.errorCode == 302 || retmsg.errorCode == 301) {
                // 跳转集群地址
                String ucClusterUrl = jsonObj.getString("uc_cluster_url");
                // getString throws when uc_cluster_url is absent, so a redirect reply without it
                // ends in the JSONException branch as a parse error.
                if (ucClusterUrl != null) {
                    // The redirect URL is normalized by correctServerUrl before it is stored, the
                    // same step lookupUser applies to the URL it returns.
                    String replaceUrl = Constants.correctServerUrl(ucClusterUrl);
                    // The current base URL is saved before the switch so it can be put back if the
                    // redirected login does not succeed.
                    String oldUrl = Constants.getBaseUrl();
                    Constants.setClusterServerUrl(replaceUrl);
                    // The retry URL is rebuilt after the cluster switch, through buildUccUrl
                    // instead of buildUccUrlForServer, and the same parameter list is sent again,
                    // including the already encrypted password.
                    api = Constants.buildUccUrl("/user/login", false);
                    UCFormRequest request2 = new UCFormRequest(api, params, "POST");
                    JSONObject jsonObj2 = httpClient.sendRequest(request2);
                    // A null reply from the new cluster restores the saved URL and reports a
                    // server response error, so later calls keep using the old server.
                    if (jsonObj2 == null) {
                        LogUtil.e(TAG, "loginUC->forward response is null, restore old serverUrl: %s", oldUrl);
                        Constants.setClusterServerUrl(oldUrl);
                        retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
                        return retmsg;
                    }
                    retmsg.errorCode = jsonObj2.getInt("code");
                    // On success the new cluster URL stays set in Constants and the body is parsed
                    // from the second reply, not the first.
                    if (retmsg.isSuccess()) {
                        retmsg.body = responseParser.parseLoginResponse(jsonObj2);
                    } else {
                        // 跳转后的失败原因
                        LogUtil.i(TAG, "loginUC->forward login failure,restore old serverUrl: %s", oldUrl);
                        // 如果登录失败，恢复地址为之前的值
                        Constants.setClusterServerUrl(oldUrl);
                    }
                } else {
                    LogUtil.d(TAG, "loginUC->forward url is null");
                    retmsg.errorCode = ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR;
                }
            } else if (retmsg.errorCode == 10152) {
                // 升级地址
                retmsg.body = responseParser.parseUpgradeURL(jsonObj);
            } else if (retmsg.errorCode == 14303) {
                // 升级日志
                retmsg.body = responseParser.parseUpgradeNote(jsonObj);
            }
        } catch (JSONException e) {
            LogUtil.w(TAG, "loginUC->exception.", e);
            // A JSONException at any stage, on the first reply or the redirected one, ends as
            // UCC_JSON_PARSE_ERRORCODE.
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
        }

        return retmsg;
    }

    public ReturnMessage updateTags(Collection<CustomTag> tags) {
        // Sends the whole tag collection in one POST built by buildCustomTagParams; only the reply
        // code comes back, with no body.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = paramBuilder.buildCustomTagParams(tags);
        String api = Constants.buildUccUrl("/user/tagUpdate", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                LogUtil.w(TAG, "loginUC->exception.", e);
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            }
        } else {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * user logout.
     * 
     * @param userId the user id which want to logout
     * @return ReturnMessage the result of request
     */
    public ReturnMessage logout(int userId, String sessionId) {
        // Only user_id is posted; sessionId plays no part in the request. The reply code is the
        // whole result.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("user_id", String.valueOf(userId)));
        // The true flag passed to buildUccUrl is used for nearly all UCC calls here; the OA status
        // methods further down pass false.
        String api = Constants.buildUccUrl("/user/logout", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "loginout->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "loginout->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    public ReturnMessage fetchSettings() {
        // A GET with no parameters. On success the body is whatever parseCallForConfig builds from
        // the reply.
        ReturnMessage retmsg = new ReturnMessage();
        String api = Constants.buildUccUrl("/user/setting", true);
        UCFormRequest request = new UCFormRequest(api, null, "GET");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseCallForConfig(jsonObj);
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestSettingsMap ----> json exception! ", e);
            }
        } else {
            LogUtil.e(TAG, "requestSettingsMap->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * Reads conference settings, either for the caller or for a given target user. On success the
     * body comes from parseConfPass.
     */
    public ReturnMessage fetchConfSettings(int targetUserId) {
        ReturnMessage retmsg = new ReturnMessage();
        String api = Constants.buildUccUrl("/user/confsetting", true);
        List<NameValuePair> params = new ArrayList<>();
        // target_user_id is sent only for positive ids, so with 0 or a negative id the GET carries
        // no parameters at all.
        if (targetUserId > 0) {
            params.add(new NameValuePair("target_user_id", String.valueOf(targetUserId)));
        }

        UCFormRequest request = new UCFormRequest(api, params, "GET");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseConfPass(jsonObj);
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestConfSettingsMap ----> json exception! ", e);
            }
        } else {
            LogUtil.e(TAG, "requestConfSettingsMap->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 更新头像.
     * 
     * @param logoUrl 头像地址
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage updateHeadPortrait(String logoUrl) {
        // Posts to the same /user/update endpoint as updatePersonSign; buildAvatarParams decides
        // which field carries the logo URL.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = paramBuilder.buildAvatarParams(logoUrl);
        String api = Constants.buildUccUrl("/user/update", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "updateHeadPortrait->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateHeadPortrait->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    public ReturnMessage updatePersonSign(String personSign) {
        ReturnMessage retmsg = new ReturnMessage();
        // Builds a one-field update with the key personal_sign and the given text as its value.
        List<NameValuePair> params = paramBuilder.buildUserUpdateParams("personal_sign", personSign);
        String api = Constants.buildUccUrl("/user/update", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "updatePersonSign->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updatePersonSign->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * Sends the old, new and confirmation passwords as given, without the encryption that login
     * applies, and without checking locally that new and confirmation match.
     */
    public ReturnMessage changePassword(String oldPassword, String newPassword, String confirmPassword) {
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("old_password", oldPassword));
        params.add(new NameValuePair("new_password", newPassword));
        params.add(new NameValuePair("confirm_password", confirmPassword));
        // The endpoint path is /user/resetPassword even though this is the logged-in
        // change-password flow; resetInitialPassword uses a different CAS path.
        String api = Constants.buildUccUrl("/user/resetPassword", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "updateUserState->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateUserState->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 更新接听设置状态.
     * 
     * @param type 接听设置类型
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage updateAccessType(int type) {
        // Settings updates share one endpoint, /user/settingUpdate, also used by updateAutoReply,
        // updateLoginNotify, updatePcNotify and updateConfAlertTime; only the parameters built
        // differ.
        ReturnMessage retmsg = new ReturnMessage();
        // The type is sent as text under the key access_type, so type 2 goes out as access_type=2.
        List<NameValuePair> params = paramBuilder.buildCallForParams("access_type", String.valueOf(type));
        String api = Constants.buildUccUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "updateAccessType->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateAccessType->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 更新自动回复设置.
     * 
     * @param type 自动回复类型
     * @param text 自动回复内容
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage updateAutoReply(int type, String text) {
        ReturnMessage retmsg = new ReturnMessage();
        // The reply type and text are combined by buildAutoResponseParams into one settings
        // update; only the reply code is returned.
        List<NameValuePair> params = paramBuilder.buildAutoResponseParams(type, text);
        String api = Constants.buildUccUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "updateAutoReply->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateAutoReply->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 更新登录提醒.
     * 
     * @param on 是否提醒
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage updateLoginNotify(boolean on) {
        ReturnMessage retmsg = new ReturnMessage();
        // The on flag is turned into parameters by buildLoginNotifyParams; only the reply code
        // comes back.
        List<NameValuePair> params = paramBuilder.buildLoginNotifyParams(on);
        String api = Constants.buildUccUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "updateLoginNotify->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateLoginNotify->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 更新PC提醒设置.
     * 
     * @param on 是否提醒
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage updatePcNotify(boolean on) {
        ReturnMessage retmsg = new ReturnMessage();
        // The PC notification switch is built by buildDnpushParams; the response handling matches
        // the other settings updates.
        List<NameValuePair> params = paramBuilder.buildDnpushParams(on);
        String api = Constants.buildUccUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "updatePCNotify->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updatePCNotify->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    public ReturnMessage fetchLoginMiscData() {
        // On success, reads the device online status from the reply, stores pc_status and
        // mac_status in the application cache, and broadcasts a local intent. Nothing is put in
        // the body; callers read the cache instead.
        ReturnMessage retmsg = new ReturnMessage();
        String api = Constants.buildUccUrl("/user/miscdata", true);
        UCFormRequest request = new UCFormRequest(api, null, "GET");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    JSONObject data = jsonObj.optJSONObject("data");
                    if (data != null) {
                        // getJSONObject throws when device_online_status is missing, which turns a
                        // successful reply into UCC_JSON_PARSE_ERRORCODE. A missing data object,
                        // by contrast, is simply skipped.
                        JSONObject device_online_state = data.getJSONObject("device_online_status");
                        if (device_online_state != null) {
                            // optInt yields 0 when a status is missing or not numeric, so an
                            // absent value is cached as 0.
                            int pcState = device_online_state.optInt("pc_status");
                            int macState = device_online_state.optInt("mac_status");
                            // Both values are cached before the broadcast is sent, so a receiver
                            // reading the cache on that intent sees the new values.
                            MyApplication.getInstance().pushToCache("pc_status", pcState);
                            MyApplication.getInstance().pushToCache("mac_status", macState);
                            // 发送广播
                            BroadcastHelper.sendLocalBroadcast(new Intent("com.sellelor.uc.action.pc_status_notify"));
                        }
                    }

                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "getLoginMiscData->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "getLoginMiscData->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * Wraps the minutes in a nested object, so 15 is posted as
     * data={"conf":{"alert_interval_time":15}} to the shared settings endpoint.
     */
    public ReturnMessage updateConfAlertTime(int minutes) {
        ReturnMessage retmsg = new ReturnMessage();
        JSONObject dataObj;
        List<NameValuePair> params = new ArrayList<>();
        dataObj = new JSONObject();
        try {
            JSONObject confObj = new JSONObject();
            confObj.put("alert_interval_time", minutes);
            dataObj.put("conf", confObj);
        } catch (JSONException e1) {
            // A failure while building the object is only printed; the data string is still
            // posted, with whatever fields were set.
            e1.printStackTrace();
        }
        params.add(new NameValuePair("data", dataObj.toString()));
        String api = Constants.buildUccUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "updateConfAlertTime->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateConfAlertTime->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * Copies every ContentValues entry into one flat JSON object posted as data; for example, a
     * single entry mute=1 is posted as data={"mute":1}.
     */
    public ReturnMessage updateConfSetting(int targetUserId, ContentValues values) {
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>();
        JSONObject dataObj = new JSONObject();
        try {
            // Values keep their ContentValues types, so integers stay JSON numbers and strings
            // stay JSON strings.
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                dataObj.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.add(new NameValuePair("data", dataObj.toString()));
        // As in fetchConfSettings, target_user_id is added only for a positive id; otherwise the
        // update applies without a target.
        if (targetUserId > 0) {
            params.add(new NameValuePair("target_user_id", String.valueOf(targetUserId)));
        }

        String api = Constants.buildUccUrl("/user/confsettingupdate", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "updateConfSetting->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateConfSetting->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 请求会话列表.
     * 
     * @param count 会话数量
     * @param timestamp 会话列表请求时间戳
     * @return 返回最近会话列表
     */
    public ReturnMessage fetchSessionList(int type, int count, long timestamp, long seqMax, long lastContactTime,
            long lastGroupTime, int top) {
        // The timestamp argument is sent as start_time and seqMax as end_time, and end_time is
        // left out when seqMax is 0 or less. The type argument is not part of the request.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("count", String.valueOf(count)));
        params.add(new NameValuePair("start_time", String.valueOf(timestamp)));
        if (seqMax > 0) {
            params.add(new NameValuePair("end_time", String.valueOf(seqMax)));
        }
        params.add(new NameValuePair("last_contact_time", String.valueOf(lastContactTime)));
        params.add(new NameValuePair("last_group_time", String.valueOf(lastGroupTime)));
        params.add(new NameValuePair("top", String.valueOf(top)));
        String api = Constants.buildUccUrl("/message/briefsessions", true);
        UCFormRequest request = new UCFormRequest(api, params, "GET");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    // A fresh empty map is passed on each call, so nothing from an earlier request
                    // is given to the parser. The data array may be null if the key is missing,
                    // and it is handed on as such.
                    retmsg.body = responseParser.parseSessionList(jsonObj.optJSONArray("data"), (byte) 3, new HashMap<Long, SessionInfo>());
                    // errorMessage is filled from msg even on success, so it can hold a server
                    // note rather than an error.
                    retmsg.errorMessage = jsonObj.optString("msg");
                    // A positive server timestamp updates the application's server time; a missing
                    // one reads as 0 and leaves the stored time alone.
                    long serverTimestamp = jsonObj.optLong("timestamp", 0L);
                    if (serverTimestamp > 0) {
                        MyApplication.getInstance().setServerTimeStamp(serverTimestamp);
                    }
                } else {
                    LogUtil.e(TAG, "requestSessionMsgList->error status code = %d", retmsg.errorCode);
                    // Failure codes pass through ErrorHandler.normalizeErrorCode, so callers see
                    // the normalized value, not the raw server code that was logged.
                    retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
                }

            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestSessionMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestSessionMsgList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 请求指定的消息记录列表.
     * 
     * @param seq 消息索引
     * @param groupId 讨论组id
     * @param type 请求类型
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage fetchMessagesBySeq(long seq, long groupId, long type) {
        // Asks for messages around a single sequence number. seq 42 is posted as data=[42],
        // together with to_user_id and type as text.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(2);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(seq);

        params.add(new NameValuePair("data", jsonArray.toString()));
        params.add(new NameValuePair("to_user_id", groupId + ""));
        params.add(new NameValuePair("type", type + ""));

        String api = Constants.buildUccUrl("/message/contentbyseq", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {// 同步成功，返回列表
                    // The requested seq is passed to the parser along with the reply, and msg is
                    // kept in errorMessage on success.
                    retmsg.body = responseParser.parseMessageListExcluding(jsonObj, seq);
                    retmsg.errorMessage = jsonObj.optString("msg");
                } else {
                    LogUtil.e(TAG, "requestMessagesBySeq->error status code = %d", retmsg.errorCode);
                    retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMessagesBySeq->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMessagesBySeq->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 获取指定的讨论组信息.
     * 
     * @param groupId 讨论组id
     * @param mountId 挂载id
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage fetchGroupInfo(int groupId, int mountId) {
        // Fetches one discussion group. mount_id is sent only when positive, so 0 or less asks
        // without it. On code 0 the body comes from parseGroupInfo, and any other code is
        // normalized.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(4);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        if (mountId > 0) {
            params.add(new NameValuePair("mount_id", String.valueOf(mountId)));
        }
        String api = Constants.buildUccUrl("/group/info", true);
        UCFormRequest request = new UCFormRequest(api, params, "GET");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.errorCode == 0) {
                    retmsg.body = responseParser.parseGroupInfo(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestMsgList->error status code = %d", retmsg.errorCode);
                    retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 更新成员可见范围.
     * 
     * @param groupId 讨论组id
     * @param scope 可见范围
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage updateGroupScope(int groupId, int scope) {
        // Posts the group's new member display scope under the key display_scope; only the reply
        // code is returned.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        params.add(new NameValuePair("display_scope", String.valueOf(scope)));
        String api = Constants.buildUccUrl("/group/setScope", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 转让讨论组.
     * 
     * @param groupId 讨论组id
     * @param transferee 接收人
     * @param quit 转让类型
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage transferGroup(int groupId, int transferee, int quit) {
        // The quit argument is posted under the key type, not quit, alongside the group and the
        // receiving user.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(3);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        params.add(new NameValuePair("transferee", String.valueOf(transferee)));
        params.add(new NameValuePair("type", String.valueOf(quit)));
        String api = Constants.buildUccUrl("/group/transfer", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 更新讨论组邀请设置.
     * 
     * @param groupId 讨论组id
     * @param status 设置
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage updateInviteStatus(int groupId, int status) {
        // The status is posted under onlyAdminInvite. After a server success the same value is
        // written to the local discussion record.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        params.add(new NameValuePair("onlyAdminInvite", String.valueOf(status)));
        String api = Constants.buildUccUrl("/group/invitestatus", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    // The local record changes only after the server confirms, so a failed or
                    // unreadable reply leaves local state as it was. An exception from the DAO
                    // lands in the catch and is reported as a parse error.
                    AppFactory.getDiscussionDAO().updateOnlyAdminInvite(groupId, status);
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 更新讨论组水印.
     * 
     * @param groupId 讨论组id
     * @param watermark 水印
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage updateWatermark(int groupId, int watermark) {
        // Posts the group's watermark setting and, on success, mirrors it into the local
        // discussion record in the same way as updateInviteStatus.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(2);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        params.add(new NameValuePair("watermark", String.valueOf(watermark)));
        String api = Constants.buildUccUrl("/group/watermark", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    // As with the invite setting, the DAO is written only after a confirmed
                    // success.
                    AppFactory.getDiscussionDAO().updateWatermark(groupId, watermark);
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 检查与联系人的关系.
     * 
     * @param contactId 联系人id
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage fetchContactRelation(int contactId) {
        // Asks whether the caller and the given contact are related; on success the body is what
        // parseIsContact returns.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(1);
        params.add(new NameValuePair("contact_id", String.valueOf(contactId)));
        String api = Constants.buildUccUrl("/contact/relaCheck", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseIsContact(jsonObj);
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 讨论组免打扰设置.
     * 
     * @param groupId 讨论组id
     * @param nodisturb 免打扰设置
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage updateNoDisturb(int groupId, int nodisturb) {
        // The no-disturb value is posted under the key type. Failure codes are normalized; success
        // returns no body.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(5);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        params.add(new NameValuePair("type", String.valueOf(nodisturb)));
        String api = Constants.buildUccUrl("/group/nodisturb", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");

                if (!retmsg.isSuccess()) {
                    retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    // 更新讨论组头像
    public ReturnMessage updateGroupLogo(int groupId, String logoUrl) {

        // Posts the group id and new logo URL. Unlike most methods here, the reply is not
        // null-checked. A null reply throws inside the try and, like a missing code, ends as error
        // 10450.
        List<NameValuePair> params = new ArrayList<>(5);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        params.add(new NameValuePair("logo_url", logoUrl));

        String api = Constants.buildUccUrl("/group/logoUpdate", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        ReturnMessage retmsg = new ReturnMessage();

        try {
            retmsg.errorCode = jsonObj.getInt("code");
        } catch (Exception e) {
            LogUtil.e(TAG, "requestUpdateGroupLogo->exception: %s", e.getMessage());
            retmsg.errorCode = 10450;
        }

        return retmsg;
    }

    /**
     * Same request as fetchMessagesById with isLocalSend fixed at 0.
     */
    public ReturnMessage fetchMessagesByIdDefault(int groupId, int type, int userId, long seq, long maxseq, int count,
            int order) {
        return fetchMessagesById(groupId, type, userId, seq, maxseq, count, order, 0);
    }

    /**
     * 根据当前消息seq或最大seq获取消息.
     * 
     * @param groupId 讨论组id
     * @param type 请求类型标识
     * @param count 消息数量
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage fetchMessagesById(int groupId, int type, int userId, long seq, long maxseq, int count,
            int order, int isLocalSend) {
        // All paging inputs go through buildChatHistoryParams. Success parses the message list
        // into the body; failure normalizes the code; any exception becomes a parse error.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = paramBuilder.buildChatHistoryParams(groupId, type, userId, seq, maxseq, count,
            order, isLocalSend);
        String api = Constants.buildUccUrl("/message/contentbyid", true);
        UCFormRequest request = new UCFormRequest(api, params, "GET");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {// 同步成功，返回列表
                    retmsg.body = responseParser.parseMessageList(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestMsgListById->error status code = %d", retmsg.errorCode);
                    retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMsgListById->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgListById->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * 请求指定会话的未读消息数量.
     * 
     * @param type 请求类型标识.
     * @param groupId 讨论组id
     * @param msgSeqs 待请求的消息索引列表
     * @return ReturnMessage 请求结果列表
     */
    public ReturnMessage fetchUnreadCount(int type, long groupId, long[] msgSeqs) {
        // Message sequence numbers are posted as a JSON array, so {3, 5} becomes data=[3,5], and a
        // null array sends data=[].
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(3);
        params.add(new NameValuePair("type", String.valueOf(type)));
        params.add(new NameValuePair("to_user_id", String.valueOf(groupId)));
        JSONArray jsonArray = new JSONArray();
        try {
            if (msgSeqs != null) {
                for (int i = 0; i < msgSeqs.length; i++) {
                    jsonArray.put(msgSeqs[i]);
                }
            }
            params.add(new NameValuePair("data", jsonArray.toString()));
        } catch (Exception e) {
            // If packing the array fails, the method returns a parse error before any request is
            // sent.
            LogUtil.d(TAG, "requestMsgUnreadCount->packMSeqs->exception", e);
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            return retmsg;
        }

        String api = Constants.buildUccUrl("/message/unreadusercount", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");

                if (retmsg.isSuccess()) {
                    // On success the body is the map built by parseLongMap; failure codes are
                    // normalized.
                    retmsg.body = responseParser.parseLongMap(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestMsgUnreadCount->error status code = %d", retmsg.errorCode);
                    retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMsgUnreadCount->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgUnreadCount->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 请求指定会话中未读消息的用户列表.
     * 
     * @param type 请求类型标识.
     * @param groupId 讨论组
     * @param msgSeqs 待请求的消息索引列表
     * @return ReturnMessage 请求结果列表
     */
    public ReturnMessage fetchUnreadUsers(int type, long groupId, long[] msgSeqs) {
        // Same request shape as fetchUnreadCount, sent to the unread-user-list endpoint. On
        // success the body comes from parseLongArrayMap.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(3);
        params.add(new NameValuePair("type", String.valueOf(type)));
        params.add(new NameValuePair("to_user_id", String.valueOf(groupId)));

        JSONArray jsonArray = new JSONArray();
        try {
            // A null msgSeqs array sends data=[], just as in fetchUnreadCount.
            if (msgSeqs != null) {
                for (int i = 0; i < msgSeqs.length; i++) {
                    jsonArray.put(msgSeqs[i]);
                }
            }
            params.add(new NameValuePair("data", jsonArray.toString()));
        } catch (Exception e) {
            LogUtil.d(TAG, "requestMsgUnreadUsers->packMSeqs->exception", e);
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            return retmsg;
        }

        String api = Constants.buildUccUrl("/message/unreaduserlist", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseLongArrayMap(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestMsgUnreadUsers->error status code = %d", retmsg.errorCode);
                    retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMsgUnreadUsers->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgUnreadUsers->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 根据联系人列表创建讨论组.
     * 
     * @param mountList 参与讨论组的联系人列表
     * @param discussionName 讨论组名称
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage createDiscussion(List<Contacter> mountList, String discussionName, int type, int category,
            String emailSuffix, int dailySchedule, boolean isConfProcessDisplay, String login_ucname) {
        // A null list from buildGroupCreateParams stops the call before any network use, with
        // UCC_LOCAL_BUSINESS_ERRORCODE.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = paramBuilder.buildGroupCreateParams(discussionName, mountList, type, category,
            emailSuffix, dailySchedule, isConfProcessDisplay, login_ucname);
        if (params == null) {
            retmsg.errorCode = ErrorCodeConstants.UCC_LOCAL_BUSINESS_ERRORCODE;
            return retmsg;
        }
        String api = Constants.buildUccUrl("/group/create", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                // On code 0 the new group is parsed with parseGroupInfoAlt, the same parser used
                // after adding members and renaming.
                if (retmsg.errorCode == 0) {
                    retmsg.body = responseParser.parseGroupInfoAlt(jsonObj);
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestCreateDiscussion->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestCreateDiscussion->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * 邀请讨论组成员.
     * 
     * @param groupId 讨论组ID
     * @param mountList 被邀请的通讯录联系人列表
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage addGroupMembers(int groupId, List<Contacter> mountList) {
        // Like createDiscussion, a null parameter list ends the call locally with
        // UCC_LOCAL_BUSINESS_ERRORCODE.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = paramBuilder.buildGroupMemberAddParams(groupId, mountList);
        if (params == null) {
            retmsg.errorCode = ErrorCodeConstants.UCC_LOCAL_BUSINESS_ERRORCODE;
            return retmsg;
        }
        String api = Constants.buildUccUrl("/group/addMember", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    // Code 10410 is returned unchanged with no body, while every other failure
                    // code is normalized.
                    retmsg.body = responseParser.parseGroupInfoAlt(jsonObj);
                } else if (retmsg.errorCode == 10410) {
                    // nothing to do
                } else {
                    retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestAddMember->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAddMember->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * 将讨论组成员踢出讨论组.
     * 
     * @param groupId 讨论组ID
     * @param mountList 将要踢出的讨论组成员id列表
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage kickGroupMembers(int groupId, List<Integer> mountList, int delFile) {
        ReturnMessage retmsg = new ReturnMessage();
        // delFile is handed to the builder along with the member ids; a null list from it means
        // nothing is sent.
        List<NameValuePair> params = paramBuilder.buildGroupMemberDeleteParams(groupId, mountList, delFile);

        if (params == null) {
            retmsg.errorCode = ErrorCodeConstants.UCC_LOCAL_BUSINESS_ERRORCODE;
            return retmsg;
        }

        String api = Constants.buildUccUrl("/group/kick", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");

                // Success returns no body; failure codes are normalized.
                if (!retmsg.isSuccess()) {
                    retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestAddMember->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAddMember->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 更新讨论组名称.
     * 
     * @param groupId 讨论组ID
     * @param name 要更新的讨论组名称
     * @return ReturnMessage 更新讨论组结果
     */
    public ReturnMessage updateDiscussionName(int groupId, String name) {
        // On success the body holds the updated group parsed by parseGroupInfoAlt; failure codes
        // are returned raw, not normalized.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = paramBuilder.buildGroupNameUpdateParams(groupId, name);
        if (params == null) {
            retmsg.errorCode = ErrorCodeConstants.UCC_LOCAL_BUSINESS_ERRORCODE;
            return retmsg;
        }
        String api = Constants.buildUccUrl("/group/nameUpdate", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseGroupInfoAlt(jsonObj);
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "updateDiscussionName->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateDiscussionName->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 获取应用列表.
     * 
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage fetchAppList() {
        // Sends a JSON request with no body to the ext API, unlike the form requests to the UCC
        // service. On code 0 the body comes from parseAppList.
        ReturnMessage retmsg = new ReturnMessage();
        String api = Constants.buildExtApiUrl("/app/list", true);
        UCJsonRequest request = new UCJsonRequest(api, null, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.errorCode == 0) {
                    retmsg.body = responseParser.parseAppList(jsonObj);
                }

            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestAppList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAppList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * Same ext API pattern as fetchAppList; on code 0 the body is built by parseWelcomePages.
     */
    public ReturnMessage fetchCustomerInfo() {
        ReturnMessage retmsg = new ReturnMessage();
        String api = Constants.buildExtApiUrl("/skin/getcustomerinfo", true);
        UCJsonRequest request = new UCJsonRequest(api, null, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.errorCode == 0) {
                    retmsg.body = responseParser.parseWelcomePages(jsonObj);
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestAppList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAppList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * The request body is {"appId": n}. On code 0 the app is parsed by parseAppInfo.
     */
    public ReturnMessage fetchAppInfo(int appId) {
        ReturnMessage retmsg = new ReturnMessage();
        JSONObject body = new JSONObject();
        try {
            body.put("appId", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String api = Constants.buildExtApiUrl("/app/get", true);
        UCJsonRequest request = new UCJsonRequest(api, body, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.errorCode == 0) {
                    retmsg.body = responseParser.parseAppInfo(jsonObj);
                }

            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestAppList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAppList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 获取应用列表信息.
     * 
     * @param userId 登录用户id
     * @param sessionId 登录会话id
     * @param appIds 待获取的应用id
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage fetchAppsInfo(int userId, String sessionId, int appIds[]) {
        // Posts userId, sessionId and the ids as an array, so ids {4, 9} give appIds [4,9]. The
        // ids array must not be null, since its length is read before any check.
        ReturnMessage retmsg = new ReturnMessage();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < appIds.length; i++) {
            jsonArray.put(appIds[i]);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("sessionId", sessionId);
            body.put("appIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String api = Constants.buildExtApiUrl("/app/batchget", true);
        UCJsonRequest request = new UCJsonRequest(api, body, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.errorCode == 0) {
                    // On code 0 the body is the list built by parseAppInfoList.
                    retmsg.body = responseParser.parseAppInfoList(jsonObj);
                }

            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestAppsInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAppsInfo->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * Posts one call record to a URL supplied by the caller, using sendRequestOnce rather than the
     * sendRequest used by most methods. The current user's name goes into the callInfo object.
     */
    public ReturnMessage uploadCallRecord(String url, String displayName, CallRecord record) {
        ReturnMessage retmsg = new ReturnMessage();
        JSONObject body = new JSONObject();
        try {
            JSONObject infoObj = new JSONObject();
            infoObj.put("userName", MyApplication.getInstance().getCurrentUser().name);
            infoObj.put("phoneNumber", record.phoneNumber);
            // duration is divided by 1000 with integer division, so 65432 becomes 65.
            infoObj.put("duration", record.duration / 1000);
            infoObj.put("callUUID", record.callUUID);
            infoObj.put("createTime", record.timestamp);
            infoObj.put("callResult", record.callResult);
            body.put("callInfo", infoObj);
            // displayName travels next to callInfo under customData, not inside it.
            body.put("customData", displayName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UCJsonRequest request = new UCJsonRequest(url, body, "POST");
        JSONObject jsonObj = httpClient.sendRequestOnce(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                // A zero code only logs; the body stays null in every case, so callers judge by
                // errorCode alone.
                if (retmsg.errorCode == 0) {
                    LogUtil.w(TAG, "post pbx record succ");
                }

            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestJSPbxCallRecord->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestJSPbxCallRecord->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * 获取扫码配置接口.
     * 
     * @param userId 登录用户id
     * @param sessionId 登录会话id
     * @param siteId 站点id
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage fetchScanConfig(int userId, String sessionId, int siteId) {
        // Posts userId, sessionId and siteId as a flat JSON object. On code 0 the body is what
        // parseSweepUrl returns.
        ReturnMessage retmsg = new ReturnMessage();
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("sessionId", sessionId);
            body.put("siteId", siteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String api = Constants.buildExtApiUrl("/sweep/get", true);
        UCJsonRequest request = new UCJsonRequest(api, body, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.errorCode == 0) {
                    retmsg.body = responseParser.parseSweepUrl(jsonObj);
                }

            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestScanConfig->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestScanConfig->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 获取扫码ticket接口.
     * 
     * @param userId 登录用户id
     * @param sessionId 登录会话id
     * @param appId 应用id
     * @param siteId 站点id
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage fetchScanTicket(int userId, String sessionId, int appId, int siteId) {
        // siteId, appId and a fixed build value of no are nested under data, while userId and
        // sessionId sit at the top level of the body.
        ReturnMessage retmsg = new ReturnMessage();
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("sessionId", sessionId);
            JSONObject dataObj = new JSONObject();
            dataObj.put("siteId", siteId);
            dataObj.put("appId", appId);
            dataObj.put("build", "no");
            body.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String api = Constants.buildExtApiUrl("/ticket/getticket", true);
        UCJsonRequest request = new UCJsonRequest(api, body, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.errorCode == 0) {
                    // On code 0 the body is the data object from parseDataObject.
                    retmsg.body = responseParser.parseDataObject(jsonObj);
                }

            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestScanConfig->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestScanConfig->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * Posts an empty JSON request to any URL. On code 0 the whole reply object becomes the body
     * for the caller to read.
     */
    public ReturnMessage fetchUrlJson(String url) {
        ReturnMessage retmsg = new ReturnMessage();
        UCJsonRequest request = new UCJsonRequest(url, null, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.errorCode == 0) {
                    retmsg.body = jsonObj;
                }

            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestAppList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAppList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 请求讨论组列表.
     * 
     * @param page 请求的页码
     * @param count 请求的数量
     * @param lastGroupTime 讨论组列表时间戳
     * @return ReturnMessage 请求结果（包含讨论组列表）
     */
    public ReturnMessage fetchGroupList(int page, int count, int lastGroupTime) {
        // Each filter is optional. page is sent when 0 or more, count and last_group_time only
        // when positive, so fetchGroupList(-1, 0, 0) sends a GET with no parameters.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>();
        if (page >= 0) {
            params.add(new NameValuePair("page", String.valueOf(page)));
        }
        if (count > 0) {
            params.add(new NameValuePair("count", String.valueOf(count)));
        }
        if (lastGroupTime > 0) {
            params.add(new NameValuePair("last_group_time", String.valueOf(lastGroupTime)));
        }
        String api = Constants.buildUccUrl("/group/all", true);
        UCFormRequest request = new UCFormRequest(api, params, "GET");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseDiscussionList(jsonObj);
                    // On success errorMessage carries the server timestamp as text, not an error;
                    // an absent timestamp gives an empty string.
                    retmsg.errorMessage = jsonObj.optString("timestamp");
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestUserInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 更新消息状态.
     * 
     * @param type 请求类型
     * @param groupId 讨论组ID
     * @return ReturnMessage 请求结果.
     */
    public ReturnMessage updateMessageStatus(int type, long groupId) {
        // Posts type and to_user_id; only the code is returned.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("type", String.valueOf(type)));
        params.add(new NameValuePair("to_user_id", String.valueOf(groupId)));
        String api = Constants.buildUccUrl("/message/statuschangebyid", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestUserInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 发送文档共享消息.
     * 
     * @param groupId 讨论组Id
     * @param userId 共享人id
     * @param sharedFile 共享执行的文档
     * @param shareType 共享类型
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage sendMeetingDocument(int groupId, int userId, DocumentInfo sharedFile, int shareType) {
        // Parameter building sits inside the try. A JSONException from the builder is reported as
        // a parse error, and any other exception as a server response error.
        ReturnMessage retmsg = new ReturnMessage();

        String api = Constants.buildUccUrl("/group/meetingSave", true);
        try {
            List<NameValuePair> params = paramBuilder.buildDocumentShareParams(groupId, userId, sharedFile, shareType);
            UCFormRequest request = new UCFormRequest(api, params, "POST");
            JSONObject jsonObj = httpClient.sendRequest(request);
            if (jsonObj != null) {
                // optInt reads a missing code as 0, so a reply without code counts as success
                // here, while the getInt callers report it as a parse error.
                retmsg.errorCode = jsonObj.optInt("code");
                if (retmsg.isSuccess()) {
                    // On success the body is the saved document parsed from the reply.
                    retmsg.body = responseParser.parseDocumentInfo(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestSendDocument->send failure, erroCode %d", retmsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "requestSendDocument->response of jsonObj is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.d(TAG, "requestSendDocument->json exception", e);
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "requestSendDocument->exception", e);
        }

        return retmsg;
    }

    /**
     * 请求会议纪要.
     * 
     * @param groupId 讨论组id
     * @param page 请求的页码
     * @param count 请求条数
     * @return ReturnMessage 请求结果（包含会议记录列表）
     */
    public ReturnMessage fetchMeetingSummaries(int groupId, int page, int count) {
        // Sends group, page and count as a GET. On success the body is the summary list from
        // parseSummaryList.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(6);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        params.add(new NameValuePair("page", String.valueOf(page)));
        params.add(new NameValuePair("count", String.valueOf(count)));
        String api = Constants.buildUccUrl("/group/meeting", true);
        UCFormRequest request = new UCFormRequest(api, params, "GET");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseSummaryList(jsonObj);
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestMeetingSummaryList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMeetingSummaryList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 获取评论列表.
     * 
     * @param fileId 文档id
     * @param start 开始时间戳
     * @param end 结束时间戳
     * @param count 需要返回的条数
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage fetchComments(long fileId, long start, long end, int count) {
        // Sends file id, both time bounds and count as GET parameters; on success the body is the
        // result of parseComments.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(0);
        params.add(new NameValuePair("file_id", String.valueOf(fileId)));
        params.add(new NameValuePair("start_time", String.valueOf(start)));
        params.add(new NameValuePair("end_time", String.valueOf(end)));
        params.add(new NameValuePair("count", String.valueOf(count)));
        String api = Constants.buildUccUrl("/comments/list", true);
        UCFormRequest request = new UCFormRequest(api, params, "GET");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseComments(jsonObj);
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestCommentsList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestCommentsList->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 获取文档相关信息.
     * 
     * @param fileId 文档id
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage fetchDocumentInfo(long fileId, int operType, String key, int siteId) {
        // Parameters come from buildFileInfoParams. Any exception in parsing, not just a JSON one,
        // becomes a parse error.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = paramBuilder.buildFileInfoParams(fileId, operType, key, siteId);

        String api = Constants.buildUccUrl("/group/fileInfo", true);
        UCFormRequest request = new UCFormRequest(api, params, "GET");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseDocument(jsonObj);
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestDocumentInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestDocumentInfo->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 删除讨论组文件.
     * 
     * @param groupId 讨论组
     * @param fileId 文件id
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage deleteGroupFile(int groupId, long fileId) {
        // Posts file_id and group_id; only the reply code is returned.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(5);
        params.add(new NameValuePair("file_id", String.valueOf(fileId)));
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        String api = Constants.buildUccUrl("/group/fileDel", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestDocumentInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestDocumentInfo->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 评论提交.
     * 
     * @param userId 用户ID
     * @param fileId 文档ID
     * @param text 评论内容
     * @param flag 评论状态
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage submitComment(int userId, long fileId, int flag, String text, String position) {
        ReturnMessage retmsg = new ReturnMessage();
        // Comment parameters are assembled by buildSubmitCommentParams. On success the body is the
        // saved comment from parseFileComment.
        List<NameValuePair> params = paramBuilder.buildSubmitCommentParams(userId, fileId, flag, text, position);
        String api = Constants.buildUccUrl("/comments/submit", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseFileComment(jsonObj);
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestCommentsSubmit->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestCommentsSubmit->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * Note the builder argument order: toUserId comes before userId. As in sendMeetingDocument,
     * optInt reads a missing code as 0.
     */
    public ReturnMessage sendP2PDocument(int userId, int toUserId, DocumentInfo docInfo) {
        ReturnMessage retmsg = new ReturnMessage();
        String api = Constants.buildUccUrl("/p2p/file/save", true);
        try {
            List<NameValuePair> params = paramBuilder.buildDocumentInfoParams(toUserId, userId, docInfo);
            UCFormRequest request = new UCFormRequest(api, params, "POST");
            JSONObject jsonObj = httpClient.sendRequest(request);
            if (jsonObj != null) {
                retmsg.errorCode = jsonObj.optInt("code");
                if (!retmsg.isSuccess()) {
                    LogUtil.e(TAG, "requestSendDocumentP2P->send failure, erroCode %d", retmsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "requestSendDocumentP2P->response of jsonObj is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.d(TAG, "requestSendDocumentP2P->json exception", e);
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "requestSendDocumentP2P->exception", e);
        }

        return retmsg;
    }

    /**
     * Lists one-to-one shared files page by page. On success the body comes from
     * parseDocumentList; builder or parser JSON errors become parse errors.
     */
    public ReturnMessage fetchP2PDocuments(int toUserId, int page, int count) {
        ReturnMessage retmsg = new ReturnMessage();
        String api = Constants.buildUccUrl("/p2p/file/list", true);
        try {
            List<NameValuePair> params = new ArrayList<>(3);
            params.add(new NameValuePair("to_user_id", String.valueOf(toUserId)));
            params.add(new NameValuePair("page", String.valueOf(page)));
            params.add(new NameValuePair("count", String.valueOf(count)));
            UCFormRequest request = new UCFormRequest(api, params, "GET");
            JSONObject jsonObj = httpClient.sendRequest(request);
            if (jsonObj != null) {
                retmsg.errorCode = jsonObj.optInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseDocumentList(jsonObj);
                } else {
                    LogUtil.e(TAG, "getDocumentListP2P->send failure, erroCode %d", retmsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getDocumentListP2P->response of jsonObj is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.d(TAG, "getDocumentListP2P->json exception", e);
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "getDocumentListP2P->exception", e);
        }

        return retmsg;
    }

    /**
     * Posts content_id; any exception, whatever its kind, is reported as
     * UCC_SERVER_RESPONSE_ERRORCODE.
     */
    public ReturnMessage deleteP2PDocument(long contentId) {
        ReturnMessage retmsg = new ReturnMessage();
        String api = Constants.buildUccUrl("/p2p/file/delete", true);
        try {
            List<NameValuePair> params = new ArrayList<>(1);
            params.add(new NameValuePair("content_id", String.valueOf(contentId)));
            UCFormRequest request = new UCFormRequest(api, params, "POST");
            JSONObject jsonObj = httpClient.sendRequest(request);
            if (jsonObj != null) {
                retmsg.errorCode = jsonObj.optInt("code");
                if (!retmsg.isSuccess()) {
                    LogUtil.e(TAG, "getDocumentListP2P->send failure, erroCode %d", retmsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getDocumentListP2P->response of jsonObj is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "getDocumentListP2P->exception", e);
        }

        return retmsg;
    }

    /**
     * Requests one one-to-one file entry by content id with a GET; a missing code reads as 0.
     */
    public ReturnMessage fetchP2PDocumentInfo(long contentId) {
        ReturnMessage retmsg = new ReturnMessage();
        String api = Constants.buildUccUrl("/p2p/file/info", true);
        try {
            List<NameValuePair> params = new ArrayList<>(1);
            params.add(new NameValuePair("content_id", String.valueOf(contentId)));
            UCFormRequest request = new UCFormRequest(api, params, "GET");
            JSONObject jsonObj = httpClient.sendRequest(request);
            if (jsonObj != null) {
                retmsg.errorCode = jsonObj.optInt("code");
                retmsg.isSuccess();
            } else {
                LogUtil.e(TAG, "getDocumentListP2P->response of jsonObj is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "getDocumentListP2P->exception", e);
        }

        return retmsg;
    }

    /**
     * Posts the group id to leave the discussion; only the reply code is returned.
     */
    public ReturnMessage quitDiscussion(int groupId) {
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(4);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        String api = Constants.buildUccUrl("/group/quit", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "quitDiscussion->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "quitDiscussion->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * Same request shape as quitDiscussion, sent to the /group/end endpoint.
     */
    public ReturnMessage endDiscussion(int groupId) {
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(4);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        String api = Constants.buildUccUrl("/group/end", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "quitDiscussion->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "quitDiscussion->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 设置讨论组日程提醒.
     * 
     * @param groupId 讨论组id
     * @param minutes 提醒规则
     * @param remindTime 提醒时间点
     * @param type 类型
     * @return ReturnMessage 请求结果.
     */
    public ReturnMessage setDiscussionRemind(int groupId, int minutes, String remindTime, int type) {
        // minutes is sent under rule and remindTime under remindtime, with type and the group id
        // beside them.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(0);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        params.add(new NameValuePair("rule", String.valueOf(minutes)));
        params.add(new NameValuePair("remindtime", remindTime));
        params.add(new NameValuePair("type", String.valueOf(type)));
        String api = Constants.buildUccUrl("/group/remind", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "setDiscussionRemind->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "setDiscussionRemind->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 请求搜索结果.
     * 
     * @param condition 查询关键字
     * @param scope 查询范围
     * @param offset 返回数据偏移量
     * @param count 返回数据量
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage search(String condition, SearchScope scope, int offset, int count) {

        // An empty or null keyword returns code 101 at once, without any request.
        if (TextUtils.isEmpty(condition)) {
            LogUtil.w(TAG, "requestSearch->param of keyword is null");
            return new ReturnMessage(101);
        }

        ReturnMessage retmsg = new ReturnMessage();
        // Scope, offset and count are packed by buildSearchParams. On success the body comes from
        // parseSearchResult, which all three search methods share.
        List<NameValuePair> params = paramBuilder.buildSearchParams(condition, scope, offset, count);
        String api = Constants.buildUccUrl("/search/list", true);
        UCFormRequest request = new UCFormRequest(api, params, "GET");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseSearchResult(jsonObj);
                }
            } catch (JSONException e) {
                LogUtil.d(TAG, "requestSearch->json exception", e);
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            }
        } else {
            LogUtil.d(TAG, "requestSearch->jsonObj is null");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * 请求带附加条件的搜索结果.
     * 
     * @param condition 查询关键字
     * @param scope 查询范围
     * @param offset 返回数据偏移量
     * @param count 返回数据量
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage searchFiltered(String condition, SearchScope scope, int offset, int count, int filterType,
            int filterValue) {
        // As in search, an empty keyword returns 101 without a request. The extra filter type and
        // value are added by buildFilteredSearchParams.
        if (TextUtils.isEmpty(condition)) {
            return new ReturnMessage(101);
        }

        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = paramBuilder.buildFilteredSearchParams(condition, scope, offset, count,
            filterType, filterValue);
        String api = Constants.buildUccUrl("/search/list", true);
        UCFormRequest request = new UCFormRequest(api, params, "GET");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseSearchResult(jsonObj);
                }
            } catch (JSONException e) {
                LogUtil.d(TAG, "requestSearch->json exception", e);
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            }
        } else {
            LogUtil.d(TAG, "requestSearch->jsonObj is null");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * 在一个会话里搜索: the search of search() limited to the chat with the user or group (the low 32
     * bits of a chat session id) and its session type (negative: any).
     *
     * @param condition 查询关键字
     * @param scope 查询范围
     * @param offset 返回数据偏移量
     * @param count 返回数据量
     * @param toUid 会话对方或讨论组id
     * @param sessionType 会话类型
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage searchPaged(String condition, SearchScope scope, int offset, int count, long toUid,
            int sessionType) {
        if (TextUtils.isEmpty(condition)) {
            return new ReturnMessage(101);
        }

        ReturnMessage retmsg = new ReturnMessage();
        // The cast keeps only the low 32 bits of toUid, so 0x100000005L becomes 5 before the
        // builder sees it.
        List<NameValuePair> params = paramBuilder.buildSearchByGroupParams(condition, scope, offset, count,
            (int) toUid, sessionType);
        String api = Constants.buildUccUrl("/search/list", true);
        UCFormRequest request = new UCFormRequest(api, params, "GET");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    retmsg.body = responseParser.parseSearchResult(jsonObj);
                }
            } catch (JSONException e) {
                LogUtil.d(TAG, "searchPaged->json exception", e);
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            }
        } else {
            LogUtil.d(TAG, "searchPaged->jsonObj is null");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * lookup user account info.
     * 
     * @param userAccount user account
     * @param password user password
     * @param customCode site url, optional
     */
    public ReturnMessage lookupUser(String userAccount, String password, String customCode) {
        // Looks up which site and cluster an account belongs to through the CAS service. site_url
        // is sent only when customCode is non-empty.
        ReturnMessage retmsg = new ReturnMessage();
        String api;
        api = Constants.buildCasUrl("/auth/lookUp", true);
        List<NameValuePair> params = new ArrayList<>(5);
        params.add(new NameValuePair("user_account", userAccount));
        if (!TextUtils.isEmpty(customCode)) {
            params.add(new NameValuePair("site_url", customCode));
        }
        try {
            UCFormRequest request = new UCFormRequest(api, params, "POST");
            JSONObject jsonObj = httpClient.sendRequest(request);
            if (jsonObj != null) {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    // The returned HistoryAccount carries the caller's account and password as
                    // given, together with the site data from the reply.
                    HistoryAccount account = new HistoryAccount();
                    account.userAccount = userAccount;
                    account.password = password;
                    // Only the first data element is used. getJSONArray and getJSONObject throw
                    // when data is missing or empty, which ends as a parse error.
                    JSONArray array = jsonObj.getJSONArray("data");
                    JSONObject data = array.getJSONObject(0);
                    account.customCode = data.optString("customer_code");
                    // uc_cluster_url and site_id are required and throw when absent.
                    // customer_code, ip and site_url are optional and become empty strings when
                    // missing.
                    String urlStr = data.getString("uc_cluster_url");
                    // The cluster URL is normalized by correctServerUrl, as in the login redirect,
                    // before it is stored in the account.
                    account.serverUrl = Constants.correctServerUrl(urlStr);
                    account.serverIp = data.optString("ip");
                    account.siteId = data.getInt("site_id");
                    account.siteUrl = data.optString("site_url", "");
                    retmsg.body = account;
                }
            } else {
                LogUtil.e(TAG, "lookup->response of jsonObj is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.d(TAG, "lookup->json exception", e);
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "lookup->exception", e);
        }
        return retmsg;
    }

    /**
     * request ip address for specified domain list.
     * 
     * @param domainNames the domain name list which want to get ip address
     * @return ReturnMessage the result of request
     */
    public ReturnMessage fetchIpAddresses(String... domainNames) {
        // Domain names are posted as a JSON array under dnl, so two names give a two-element array
        // in the order given, and no names give dnl=[].
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(1);
        JSONArray jsonDn = new JSONArray();
        for (String dn : domainNames) {
            jsonDn.put(dn);
        }
        params.add(new NameValuePair("dnl", jsonDn.toString()));
        // the HTTP-DNS address is a setting (pref "http_dns_url"), the fixed address by default
        String dnsUrl = PrefsManager.getDefaultInstance().getString("http_dns_url");
        UCFormRequest request = new UCFormRequest(TextUtils.isEmpty(dnsUrl) ? "http://203.0.113.10/d" : dnsUrl, params, "GET");
        // Sent with sendRequestOnce, as for call records, rather than with sendRequest.
        JSONObject jsonObj = httpClient.sendRequestOnce(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.errorCode == 0) {
                    // On code 0 the body is the raw data array, or null when data is missing.
                    retmsg.body = jsonObj.optJSONArray("data");
                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestIP->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestIP->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    public ReturnMessage downloadFile(String fileUrl, String localFilePath) {
        // The cast picks the FinishCallback overload for the null argument, so no progress is
        // reported.
        return downloadFileWithProgress(fileUrl, localFilePath, (FinishCallback<Float>) null);
    }

    public ReturnMessage downloadFileWithProgress(String fileUrl, String localFilePath,
            FinishCallback<Float> progressCallback) {
        ReturnMessage retmsg = new ReturnMessage();
        // Returns code 101 for an empty URL or path before touching the file system.
        if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(localFilePath)) {
            retmsg.errorCode = 101;
            return retmsg;
        }

        File file = new File(localFilePath);
        // localFilePath must contain a parent directory. When that directory does not exist, code
        // 104 is returned without downloading.
        if (!file.getParentFile().exists()) {
            retmsg.errorCode = 104;
            return retmsg;
        }

        // The connection writes to the local file and reports progress through the callback when
        // one is given.
        JSONObject jsonObj = httpClient.downloadFile(fileUrl, localFilePath, progressCallback);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                // The body is set to the local path whatever the code is, so callers must check
                // errorCode before trusting the file.
                retmsg.body = localFilePath;
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "downloadFile->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "downloadFile->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * Asks the file service to delete a stored file. The outcome is read from response headers,
     * not a JSON body, so the raw connection is used.
     */
    public ReturnMessage deleteFsFile(int appId, long userId, String key, String fileId) {
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = paramBuilder.buildFileKeyParams(appId, userId, key, fileId);
        // The file service URL is built by buildUcfUrl, separate from the UCC builder.
        String apiUrl = Constants.buildUcfUrl("/hddel", false);
        UCFormRequest request = new UCFormRequest(apiUrl, params, "POST");
        HttpURLConnection connection = null;
        try {
            connection = httpClient.openConnection(request, true);
            // A null connection throws here inside the try and ends as
            // UCC_SERVER_RESPONSE_ERRORCODE.
            int respCode = connection.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {
                // A missing X-Tang-Result header reads as the default 0, which is treated as
                // success.
                int result = connection.getHeaderFieldInt("X-Tang-Result", 0);
                if (result == 0) {
                    retmsg.errorCode = 0;
                    LogUtil.i(TAG, "requestDeleteFSFile->del file success, a = %d, u = %d, k = %s, fid = %s", appId,
                        userId, key, fileId);
                } else {
                    // On a non-zero result, the code returned is the value of X-Tang-Error-Code.
                    int errorCode = connection.getHeaderFieldInt("X-Tang-Error-Code", 0);
                    retmsg.errorCode = errorCode;
                    LogUtil.i(TAG,
                        "requestDeleteFSFile->del file failure, errorcode = %d, a = %d, u = %d, k = %s, fid = %s",
                        errorCode, appId, userId, key, fileId);
                }
            } else {
                LogUtil.d(TAG,
                    "requestDeleteFSFile->http response error, responseCode = %d, a = %d, u = %d, k = %s, fid = %s",
                    respCode, appId, userId, key, fileId);
                retmsg.errorCode = ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "requestDeleteFSFile->exception, a = %d, u = %d, k = %s, fid = %s, msg = %s", appId, userId,
                key, fileId, e.getMessage());
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        } finally {
            // The connection opened here is always disconnected, on success, failure or exception.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return retmsg;
    }

    /**
     * 查询及订阅用户在线状态.
     * 
     * @param getUserList 查询列表
     * @param watchList 关注列表
     * @param unwatchList 取消关注列表
     * @param unsubAll 是否需要清空关注列表
     * @return 返回请求后状态
     */
    public ReturnMessage queryUserStatus(int[] getUserList, int[] watchList, int[] unwatchList, boolean unsubAll) {
        // Each list is sent only when non-null and non-empty, so getUserList {7, 8} alone gives
        // getusers=[7,8] and no other keys. unsuball is added only when true, as the text true.
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(4);
        if (getUserList != null && getUserList.length > 0) {
            JSONArray getUsersArray = new JSONArray();
            for (int item : getUserList) {
                getUsersArray.put(item);
            }
            params.add(new NameValuePair("getusers", getUsersArray.toString()));
        }
        if (watchList != null && watchList.length > 0) {
            JSONArray subUsersArray = new JSONArray();
            for (int item : watchList) {
                subUsersArray.put(item);
            }
            params.add(new NameValuePair("subusers", subUsersArray.toString()));
        }
        if (unwatchList != null && unwatchList.length > 0) {
            JSONArray unsubUsersArray = new JSONArray();
            for (int item : unwatchList) {
                unsubUsersArray.put(item);
            }
            params.add(new NameValuePair("unsubusers", unsubUsersArray.toString()));
        }
        if (unsubAll) {
            params.add(new NameValuePair("unsuball", "" + unsubAll));
        }

        // The presence endpoint is appended to getBaseUrl directly, not built through buildUccUrl.
        UCFormRequest request = new UCFormRequest(Constants.getBaseUrl()
                + "/presenceserver/presenceapi/presence/status", params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    // Each entry must have numeric user_id and status, or the whole reply becomes
                    // a parse error.
                    JSONArray datas = jsonObj.getJSONArray("data");
                    List<PresenceManager.PresenceInfo> userStatusList = new ArrayList<>(datas.length());
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject data = datas.getJSONObject(i);
                        // findByValue maps the numeric status to a PresenceType, giving null for a
                        // value the enum does not define.
                        userStatusList.add(new PresenceManager.PresenceInfo(data.getInt("user_id"),
                                PresenceType.findByValue(data.getInt("status"))));
                    }
                    retmsg.body = userStatusList;
                    jsonObj.optString("request_id");
                } else {
                    // Failure codes are normalized; on success the body is the list of
                    // PresenceInfo entries.
                    retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "queryUserstatus->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "queryUserstatus->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 提交日志请求
     * 
     * @param title 日志标题
     * @param content 日志内容
     * @param imagePath 日志图片路径
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage uploadLog(String title, String content, String imagePath) {
        ReturnMessage retmsg = new ReturnMessage();
        // A null list from buildFeedbackParams ends the call locally with
        // UCC_LOCAL_BUSINESS_ERRORCODE before any upload.
        List<NameValuePair> params = paramBuilder.buildFeedbackParams(title, content, imagePath);
        if (params == null) {
            retmsg.errorCode = ErrorCodeConstants.UCC_LOCAL_BUSINESS_ERRORCODE;
            return retmsg;
        }

        String api = Constants.buildUccUrl("/common/logUpload", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                // Only failure codes are normalized; success returns no body.
                if (!retmsg.isSuccess()) {
                    retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "uploadLog->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "uploadLog->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * 发送心跳包.
     * 
     * @return ReturnMessage 请求结果.
     */
    public ReturnMessage sendHeartbeat() {
        ReturnMessage retmsg = new ReturnMessage();
        // An empty parameter list is posted; the reply code is the only result.
        List<NameValuePair> params = new ArrayList<>();
        String api = Constants.buildUccUrl("/message/heartbeat", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "loginout->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "sendHeartbeat->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * 通过消息Id批量请求OA消息状态.
     * 
     * @param oasessionId OA会话id
     * @param appId 应用id
     * @param messageIds 消息id列表
     * @return ReturnMessage 请求结果
     */
    public ReturnMessage fetchOaMsgStatus(String oasessionId, int appId, JSONArray messageIds) {

        // A null list from the builder returns code 101 at once.
        List<NameValuePair> params = paramBuilder.buildOaMsgStatusParams(oasessionId, appId, messageIds);
        if (params == null) {
            LogUtil.d(TAG, "requesOaMsgStatus->invalid params of conversations null");
            return new ReturnMessage(101);
        }
        ReturnMessage retmsg = new ReturnMessage();
        // Both OA status calls build their URL with false, unlike the true used by the other UCC
        // calls.
        String api = Constants.buildUccUrl("/message/oastatusbyid", false);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);

        // The reply is not null-checked. A null reply throws inside the try and is reported as
        // UCC_SERVER_RESPONSE_ERRORCODE by the general catch.
        try {
            retmsg.errorCode = jsonObj.getInt("code");
            if (retmsg.isSuccess()) {// 同步成功，返回列表
                // On success the body is the data array from parseDataArray; failure codes are
                // normalized.
                retmsg.body = responseParser.parseDataArray(jsonObj);
            } else {
                LogUtil.e(TAG, "requesOaMsgStatus->error status code = %d", retmsg.errorCode);
                retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
            }
        } catch (JSONException e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.d(TAG, "requesOaMsgStatus->json exception", e);
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "requesOaMsgStatus->exception", e);
        }
        return retmsg;
    }

    public ReturnMessage updateOaMsgStatus(String oasessionId, int appId, JSONArray messageIds) {
        // Same shape as fetchOaMsgStatus, with its own builder and endpoint; a null reply is
        // handled by the general catch in the same way.
        List<NameValuePair> params = paramBuilder.buildOaMsgStatusUpdateParams(oasessionId, appId, messageIds);
        if (params == null) {
            LogUtil.d(TAG, "updateOaMsgStatus->invalid params of conversations null");
            return new ReturnMessage(101);
        }
        ReturnMessage retmsg = new ReturnMessage();
        String api = Constants.buildUccUrl("/message/oastatuschangebyappid", false);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonObj = httpClient.sendRequest(request);

        try {
            retmsg.errorCode = jsonObj.getInt("code");
            if (retmsg.isSuccess()) {// 同步成功，返回列表
                retmsg.body = responseParser.parseDataArray(jsonObj);
            } else {
                LogUtil.e(TAG, "updateOaMsgStatus->error status code = %d", retmsg.errorCode);
                retmsg.errorCode = ErrorHandler.normalizeErrorCode(retmsg.errorCode);
            }
        } catch (JSONException e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.d(TAG, "updateOaMsgStatus->json exception", e);
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "updateOaMsgStatus->exception", e);
        }
        return retmsg;
    }

    /**
     * 请求认证
     * 
     * @param account 用户登录帐号.
     * @param pwd 密码.
     * @param account_type 登录的帐号类型
     * @return ReturnMessage 请求返回的结果
     */
    public ReturnMessage requestAuthToken(String account, String pwd, String secret, int account_type) {
        ReturnMessage retmsg = new ReturnMessage();

        // Encrypts the password with the account as salt, exactly as login does, and falls back to
        // the password as given when encryption returns null.
        String salt = account;
        String encryptedPwd = encryptPassword(salt, pwd);
        boolean crypted = true;
        if (encryptedPwd == null) {
            encryptedPwd = pwd;
            crypted = false;
        }
        // crypted tells buildTokenLoginParams whether the password is cipher text; secret and the
        // account type are passed through unchanged.
        List<NameValuePair> params = paramBuilder.buildTokenLoginParams(account, encryptedPwd, secret, account_type,
            crypted);
        String api = Constants.buildUccUrl("/user/authorize", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject jsonObj = httpClient.sendRequest(request);
        if (jsonObj != null) {
            try {
                retmsg.errorCode = jsonObj.getInt("code");
                if (retmsg.isSuccess()) {
                    // A successful code with no usable token is turned into -1, so the body holds
                    // an AuthTokenInfo only when errorCode is still the success value.
                    AuthTokenInfo tokenInfo = responseParser.parseToken(jsonObj);
                    if (tokenInfo != null) {
                        retmsg.body = tokenInfo;
                    } else {
                        retmsg.errorCode = -1;
                        LogUtil.d(TAG, "requestGetToken->Invalid token null");
                    }
                } else {
                    LogUtil.d(TAG, "requestGetToken->invalid response Code: %d", retmsg.errorCode);
                }
            } catch (Exception e2) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "requestGetToken->json exception", e2);
            }
        } else {
            LogUtil.e(TAG, "requestGetToken->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    /**
     * change conference call type.
     */
    public ReturnMessage changeCallType(AudioCallConference conference) {
        // The conference is serialized with toGroupJson and posted to the call service URL from
        // buildUniformRsUrl.
        String api = Constants.buildUniformRsUrl("/call/changeCallType", false);
        JSONObject jsonRequest = conference.toGroupJson();
        ReturnMessage retmsg = new ReturnMessage();

        try {
            UCJsonRequest request = new UCJsonRequest(api, jsonRequest, "POST");
            JSONObject jsonObj = httpClient.sendRequest(request);
            if (jsonObj != null) {
                retmsg.errorCode = jsonObj.optInt("code");
                if (retmsg.isSuccess()) {
                    // getJSONObject throws when data is absent or not an object, so a success
                    // reply without data ends as a parse error. On success the body is the same
                    // conference object that was passed in.
                    jsonObj.getJSONObject("data");
                    retmsg.body = conference;
                } else {
                    LogUtil.e(TAG, "requestChangeCallType back valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requestChangeCallType->response of jsonObj is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.d(TAG, "requestChangeCallType->json exception", e);
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "requestChangeCallType->exception", e);
        }

        return retmsg;
    }

    /**
     * 判断会议id是否有效.
     * 
     * @param conference 呼叫会议体
     * @return ReturnMessage 请求结果 .
     */
    public ReturnMessage checkConferenceInvalid(AudioCallConference conference) {
        // Posts the conference's temporary id, serialized by toTempJson, to the conference-id
        // check endpoint.
        String api = Constants.buildUniformRsUrl("/call/checkConferenceId", false);
        JSONObject jsonRequest = conference.toTempJson(conference.tempConferenceId);
        ReturnMessage retmsg = new ReturnMessage();

        try {
            UCJsonRequest request = new UCJsonRequest(api, jsonRequest, "POST");
            JSONObject jsonObj = httpClient.sendRequest(request);
            if (jsonObj != null) {
                retmsg.errorCode = jsonObj.optInt("code");
                if (retmsg.isSuccess()) {
                    // The body is the integer in data; a missing or non-integer data throws and
                    // becomes a parse error.
                    retmsg.body = jsonObj.getInt("data");
                } else {
                    LogUtil.e(TAG, "requestCheckConfisInvalid valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requestCheckConfisInvalid->response of jsonObj is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.d(TAG, "requestCheckConfisInvalid->json exception", e);
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "requestCheckConfisInvalid->exception", e);
        }

        return retmsg;
    }

    /**
     * get last audio chat info from server.
     */
    public ReturnMessage fetchLastAudioInvite(int targetId) throws JSONException {
        // Posts the target built by buildTargetParams. JSON errors are caught inside, so the
        // declared JSONException does not escape from this body.
        ReturnMessage retmsg = new ReturnMessage();
        String api = Constants.buildUccUrl("/message/lastaudioinvite", true);
        List<NameValuePair> params = paramBuilder.buildTargetParams(targetId);

        try {
            UCFormRequest request = new UCFormRequest(api, params, "POST");
            JSONObject jsonObj = httpClient.sendRequest(request);
            if (jsonObj != null) {
                retmsg.errorCode = jsonObj.getInt("code");
                // parseConfInfo runs for every non-null reply, whatever the code, so the body may
                // be set even on failure.
                retmsg.body = responseParser.parseConfInfo(jsonObj);
            } else {
                LogUtil.e(TAG, "GetLastAudioParam response of jsonObj is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.d(TAG, "GetLastAudioParam json exception", e);
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "GetLastAudioParam exception", e);
        }

        return retmsg;
    }

    /**
     * request conference.
     */
    public ReturnMessage requestCallConference(AudioCallConference.AudioCallRequestType requsetType,
            AudioCallConference conference) {
        ReturnMessage retmsg = new ReturnMessage();

        // A null conference returns code 101 before any request.
        if (conference == null) {
            retmsg.errorCode = 101;
            return retmsg;
        }

        JSONObject jsonRequest = null;
        String api = "";
        // CREATE, JOIN and QUIT each pick their own endpoint and serializer: toBasicJson,
        // toReserveJson and toTempUserJson. Any other type leaves jsonRequest null.
        switch (requsetType) {
            case CREATE:
                api = Constants.buildUniformRsUrl("/call/createCallConference", false);
                jsonRequest = conference.toBasicJson();
                break;
            case JOIN:
                api = Constants.buildUniformRsUrl("/call/joinCallConference", false);
                jsonRequest = conference.toReserveJson();
                break;
            case QUIT:
                api = Constants.buildUniformRsUrl("/call/leaveCallConference", false);
                jsonRequest = conference.toTempUserJson();
                break;
            default:
                break;
        }

        // A type with no case, or a serializer that returns null, gives code 102 without a
        // request.
        if (jsonRequest == null) {
            retmsg.errorCode = 102;
            return retmsg;
        }

        try {
            UCJsonRequest request = new UCJsonRequest(api, jsonRequest, "POST");
            JSONObject jsonObj = httpClient.sendRequest(request);
            if (jsonObj != null) {
                retmsg.errorCode = jsonObj.optInt("code");
                if (retmsg.errorCode == 0) {
                    // successful set a object
                    JSONObject data = jsonObj.getJSONObject("data");
                    // Each field falls back to its current value when the reply omits it, so a
                    // JOIN reply with only token updates just the token. The passed-in conference
                    // is changed in place and returned as the body.
                    conference.tempConferenceId = data.optInt("tempConferenceId", conference.tempConferenceId);
                    conference.tempUserId = data.optInt("tempUserId", conference.tempUserId);
                    conference.reserveCode = data.optString("reserveCode", conference.reserveCode);
                    conference.token = data.optString("token", conference.token);
                    retmsg.body = conference;
                } else {
                    // A non-zero code leaves the conference untouched and logs the whole reply.
                    LogUtil.e(TAG, "requestCreateConf back valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requestCreateConf->response of jsonObj is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requestCreateConf->json exception, data invalid: " + e.getMessage());
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "requestCreateConf->exception", e);
        }

        return retmsg;
    }

    /**
     * 保存表情.
     * 
     * @param catalog 表情名称
     * @param describe 表情描述
     * @param imageUrl 图片url
     * @param thumbnail 缩略图
     * @param type 文件类型
     * @return ReturnMessage .
     */
    public ReturnMessage saveExpression(String catalog, String describe, String imageUrl, String thumbnail, int type) {
        ReturnMessage retmsg = new ReturnMessage();
        // Posts name, description, image URL, thumbnail and type; only the reply code is returned,
        // and nothing is logged.
        List<NameValuePair> params = new ArrayList<>(5);
        params.add(new NameValuePair("name", catalog));
        params.add(new NameValuePair("desc", describe));
        params.add(new NameValuePair("url", imageUrl));
        params.add(new NameValuePair("thumbnail", thumbnail));
        params.add(new NameValuePair("type", "" + type));
        String api = Constants.buildUccUrl("/expression/save", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonRet = httpClient.sendRequest(request);
        if (jsonRet != null) {
            try {
                retmsg.errorCode = jsonRet.getInt("code");
                retmsg.isSuccess();
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            }
        } else {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * 拉取表情.
     * 
     * @param createTime 时间戳
     * @param type 类型
     * @return ReturnMessage .
     */
    public ReturnMessage fetchExpressions(long createTime, int type) {
        ReturnMessage retmsg = new ReturnMessage();
        // On success each item becomes an Expression. A present but empty data array leaves the
        // body null, while the timestamp is still stored.
        List<NameValuePair> params = new ArrayList<>(5);
        params.add(new NameValuePair("timestamp", "" + createTime));
        params.add(new NameValuePair("type", "" + type));
        String api = Constants.buildUccUrl("/expression/list", true);
        UCFormRequest request = new UCFormRequest(api, params, "GET");
        JSONObject jsonRet = httpClient.sendRequest(request);
        if (jsonRet != null) {
            try {
                retmsg.errorCode = jsonRet.getInt("code");
                if (retmsg.isSuccess()) {
                    JSONArray jsonArray = jsonRet.getJSONArray("data");
                    int size = jsonArray.length();
                    if (jsonArray != null && size > 0) {
                        List<Expression> expressions = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Expression emoticon = new Expression();
                            emoticon.userId = obj.optInt("user_id");
                            emoticon.id = obj.optInt("id");
                            // index is read with getInt and is required, so one item without it
                            // fails the whole list as a parse error; every other field is optional
                            // with a 0 or empty default.
                            emoticon.index = obj.getInt("index");
                            emoticon.name = obj.optString("name");
                            emoticon.describe = obj.optString("describe");
                            emoticon.url = obj.optString("url");
                            emoticon.thumbnail = obj.optString("thumbnail");
                            emoticon.type = obj.optInt("type");
                            emoticon.status = obj.optInt("status");
                            emoticon.created = obj.optLong("created");
                            emoticon.modified = obj.optLong("modified");
                            expressions.add(emoticon);
                        }
                        retmsg.body = expressions;
                    }
                    // The server timestamp goes to retmsg.data, not body, so callers can pass it
                    // as createTime next time; a missing one reads as 0.
                    retmsg.data = jsonRet.optLong("timestamp");
                }
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            }
        } else {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * 删除表情.
     * 
     * @param imageUrl fids
     * @return ReturnMessage .
     */
    public ReturnMessage deleteExpression(String imageUrl) {
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(5);
        // The imageUrl argument is posted as is under data; only the reply code is returned.
        params.add(new NameValuePair("data", imageUrl));
        String api = Constants.buildUccUrl("/expression/delete", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");
        JSONObject jsonRet = httpClient.sendRequest(request);
        if (jsonRet != null) {
            try {
                retmsg.errorCode = jsonRet.getInt("code");
            } catch (JSONException e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            }
        } else {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return retmsg;
    }

    /**
     * 文本翻译.
     * 
     * @param param 源字符串以及参数
     * @return ReturnMessage .
     */
    public ReturnMessage translateText(JSONObject param) {
        // Posts the caller's JSON as data and, on success, joins the dst of each returned item
        // with newlines. Items "a" and "b" give "a\nb", and an empty array gives "".
        ReturnMessage retmsg = new ReturnMessage();
        List<NameValuePair> params = new ArrayList<>(1);
        params.add(new NameValuePair("data", param.toString()));

        String api = Constants.buildUccUrl("/translate/text", true);
        UCFormRequest request = new UCFormRequest(api, params, "POST");

        JSONObject response = httpClient.sendRequest(request);
        if (response != null) {
            try {
                retmsg.errorCode = response.getInt("code");
                if (retmsg.isSuccess()) {
                    JSONArray paramStr = response.getJSONArray("data");
                    JSONObject paramObject;
                    StringBuilder temp = new StringBuilder("");

                    if (paramStr != null && paramStr.length() > 0) {
                        for (int i = 0; i < paramStr.length(); i++) {
                            paramObject = paramStr.getJSONObject(i);
                            // get throws when an item lacks dst, so one bad item fails the whole
                            // translation as a parse error.
                            temp.append(paramObject.get("dst"));
                            if (paramStr.length() - 1 != i) {
                                temp.append("\n");
                            }
                        }
                    }
                    JSONObject body = new JSONObject();
                    // The body is a JSON string, not an object, holding the joined text under data
                    // and the current app language from LanguageHelper under lang.
                    body.put("data", temp.toString());
                    body.put("lang", LanguageHelper.getLanguage());
                    retmsg.body = body.toString();

                }
            } catch (Exception e) {
                retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "translate->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "translate->response of jsonObj is null!");
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return retmsg;
    }

    public ReturnMessage submitQrCodeCollect(String url, int account, int siteId, int appId, String timeStamp,
            String ticket, String name) {
        ReturnMessage retmsg = new ReturnMessage();
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // With no logged-in user it returns before any check or request, carrying whatever default
        // code a new ReturnMessage has.
        if (user == null) {
            LogUtil.e(TAG, "requestQrCodeCollectInfo user is null");
            return retmsg;
        }

        // A zero account, appId or siteId, or an empty url or name, gives -1 without a request.
        if (account == 0 || appId == 0 || siteId == 0 || StringUtil2.isEmpty(url) || StringUtil2.isEmpty(name)) {
            retmsg.errorCode = -1;
            return retmsg;
        }

        JSONObject jsonRequest = paramBuilder.buildQrCodeJson(url, account, siteId, appId, timeStamp, ticket, name);
        try {
            // The request goes to the current user's hostName, not to a URL built by Constants.
            UCJsonRequest request = new UCJsonRequest(user.hostName, jsonRequest, "POST");
            JSONObject jsonObj = httpClient.sendRequest(request);
            if (jsonObj != null) {
                // This reply reports its result in status, not code, and the body is the data
                // text, or "" when it is missing.
                retmsg.errorCode = jsonObj.getInt("status");
                retmsg.body = jsonObj.optString("data");
            } else {
                LogUtil.e(TAG, "requestQrCodeCollectInfo response of jsonObj is null!");
                retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.d(TAG, "requestQrCodeCollectInfo json exception", e);
        } catch (Exception e) {
            retmsg.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.d(TAG, "requestQrCodeCollectInfo exception", e);
        }

        return retmsg;
    }
}
