/*
 * Maps the app's account, messaging, discussion-group, contact, conference and file operations
 * onto HTTP calls. Each method builds its request, sends it synchronously through the shared
 * HttpManager and returns a ReturnMessage whose errorCode, and optional body, report the outcome.
 * Most methods pack form pairs or a JSON object, by hand or through RequestPacker, and wrap them
 * in a UCFormRequest or UCJSONRequest aimed at a base URL from a Constants builder. They then read
 * the reply's "code" field and, on success, let ResponseParser turn the JSON into the body. The
 * version check, upgrade and file-delete calls instead read raw HttpResponse status, text and
 * headers. loginUC changes shared state: it saves login cookies and can switch the cluster base
 * URL that later buildUccUrl calls resolve against.
 */
package com.sellelor.uc.rest;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.search.SearchScope;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorCodeConstants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.XmlUtil;
import com.sellelor.uc.biz.conf.ConfCallOutPart;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.MeetingConfPart;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterScope;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.settings.HistoryAccount;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.VersionInfo;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fortuna.ical4j.data.ParserException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCClient {
    private static final String TAG = UCClient.class.getSimpleName();
    /**
     * Transport taken from HttpManager's singleton accessor in the constructor. It does the
     * sending, cookie saving and file transfer for the methods below, so every request from this
     * client shares its connection and cookie handling.
     */
    private HttpManager httpMgr;
    /**
     * Turns a successful reply's JSON into the domain objects placed in rm.body. A single instance
     * serves every call made on the singleton client.
     */
    private ResponseParser respParser;
    /**
     * Builds the parameter lists and JSON bodies for calls with more than a few fixed fields.
     * Several of its pack methods can return null, which the callers below treat as invalid local
     * input and answer without sending anything.
     */
    private RequestPacker reqPacker;
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * client. Without it, another thread could see a non-null reference before the constructor's
     * writes to httpMgr, respParser and reqPacker became visible.
     */
    private static volatile UCClient instance = null;

    /**
     * Private so that getInstance is the only way to obtain a client. The three collaborators are
     * wired once here and reused by every call afterwards.
     */
    private UCClient() {
        this.httpMgr = HttpManager.getInstance();
        this.respParser = new ResponseParser();
        this.reqPacker = new RequestPacker();
    }

    /**
     * Lazy singleton using double-checked locking. The unsynchronized first check avoids taking
     * the lock once the client exists. The second check, inside the lock, stops two threads that
     * both saw null from each building a client; only the first one constructs it.
     */
    public static UCClient getInstance() {
        if (instance == null) {
            synchronized (UCClient.class) {
                if (instance == null) {
                    instance = new UCClient();
                }
            }
        }

        return instance;
    }

    /**
     * Asks the upgrade server whether a version newer than currentVersion exists. It sends a raw
     * GET and reads the body as text, because the reply is not the JSON envelope that
     * sendCommonRequest expects. Both "no update" and "update found" end with errorCode 0; the
     * caller tells them apart by whether rm.body holds a VersionInfo. HTTP status other than 200
     * gives UCC_HTTP_RESPONSE_ERROR, and a null response or any thrown exception gives
     * UCC_SERVER_RESPONSE_ERRORCODE.
     */
    public ReturnMessage requestCheckVersion(String currentVersion) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        // The "a", "s" and "sk" values are fixed constants sent on every check; only "v" changes
        // with the caller's version string.
        reqParams.add(new BasicNameValuePair("a", String.valueOf(21)));
        reqParams.add(new BasicNameValuePair("s", String.valueOf(50000)));
        reqParams.add(new BasicNameValuePair("sk", "1"));
        reqParams.add(new BasicNameValuePair("v", currentVersion));

        String requestUrl = Constants.getUpgradeVersionUrl();
        HttpUriRequest request = httpMgr.getHttpGet(requestUrl, reqParams); // 获取请求
        try {
            HttpResponse response = httpMgr.sendRequestForResponse(request);
            if (response != null) {
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode == HttpStatus.SC_OK) {
                    // The whole entity is read as UTF-8 text before any decision is made, so the
                    // prefix test and the XML parse below both work on the same string.
                    String content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    LogUtil.i(TAG, "requestCheckVersion->content = %s", content);
                    // A reply starting with "needupdate=false" is treated as success with no body.
                    // Any other text, including an empty string, is handed to the XML parser.
                    if (content.startsWith("needupdate=false")) {
                        rm.errorCode = 0;
                    } else {
                        // Nested try so that a parse failure is reported as a server response
                        // error and logged with its message, while the outer try still covers
                        // transport failures.
                        try {
                            VersionInfo vInfo = XmlUtil.parseUpgradeVersion(content);
                            rm.errorCode = 0;
                            rm.body = vInfo;
                            LogUtil.i(TAG, "requestCheckVersion->vInfo = %s", vInfo);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "requestCheckVersion->exception: %s", e.getMessage());
                            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
                        }
                    }
                } else {
                    LogUtil.i(TAG, "requestCheckVersion->invalid http code %d", responseCode);
                    rm.errorCode = ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR;
                }
            } else {
                LogUtil.e(TAG, "requestCheckVersion->response is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "requestCheckVersion->exception", e);
        } finally {
            // Aborting in finally releases the connection on every path: after a successful read,
            // after a non-200 status, or after an exception. The null check guards the abort
            // against a missing request object.
            if (request != null) {
                request.abort();
            }
        }

        return rm;
    }

    /**
     * Sends the upgrade file request as a POST with one field, "f", built as filePath + ":" +
     * version. For example, "/pkg/app.apk" and "3.2.1" give "/pkg/app.apk:3.2.1". The answer is
     * taken from the X-Tang-File-Path response header, not the body. A non-empty header means
     * errorCode 0 with the header value as body; an empty or absent header is reported as a server
     * response error.
     */
    public ReturnMessage requestUpgrade(String filePath, String version) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("f", filePath + ":" + version));

        String requestUrl = Constants.getUpgradeVersionUrl();
        HttpUriRequest request = HttpManager.getInstance().getHttpPost(requestUrl, reqParams); // 获取请求
        try {
            HttpResponse response = httpMgr.sendRequestForResponse(request);
            if (response != null) {
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode == HttpStatus.SC_OK) {
                    // Only the header is inspected. The response entity is never read, and the
                    // abort in finally discards it.
                    String xTangFilePath = HttpManager.getResponseHeader(response, "X-Tang-File-Path");
                    LogUtil.i(TAG, "requestUpgrade->xTangFilePath = %s", xTangFilePath);
                    if (!TextUtils.isEmpty(xTangFilePath)) {
                        rm.errorCode = 0;
                        rm.body = xTangFilePath;
                    } else {
                        rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
                    }
                } else {
                    LogUtil.i(TAG, "requestUpgrade->invalid http code %d", responseCode);
                    rm.errorCode = ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR;
                }
            } else {
                LogUtil.e(TAG, "requestUpgrade->response is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "requestUpgrade->exception", e);
        } finally {
            // Same cleanup as the version check: the raw request is aborted on every path so the
            // connection is not left open.
            if (request != null) {
                request.abort();
            }
        }

        return rm;
    }

    /**
     * First step of password recovery against the CAS base. It posts the account and a client type
     * and, when code is 0, returns the "mobile" string from the first element of the "data" array
     * as the body. Any non-zero server code is passed back unchanged without normalizing. A
     * missing "code" field makes getInt throw, and that becomes UCC_JSON_PARSE_ERRORCODE.
     */
    public ReturnMessage forgotPassword(String userAccount) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        // The client type comes from the application's global parameters rather than a constant.
        // If getAsInteger yields null, String.valueOf sends the text "null".
        reqParams.add(new BasicNameValuePair("client_type", String.valueOf(MyApplication.getInstance().getGlobalParams()
                .getAsInteger("global_client_type"))));
        reqParams.add(new BasicNameValuePair("user_account", userAccount));

        String requestUrl = Constants.buildCasUrl("/auth/accountVerify", true);
        UCRequest request = new UCFormRequest(requestUrl, reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    // optJSONArray and optJSONObject return null instead of throwing, so an absent
                    // or empty "data" array still ends as success with no body.
                    JSONArray array = jsonObj.optJSONArray("data");
                    if (null != array && array.length() > 0) {
                        JSONObject data = array.optJSONObject(0);
                        if (null != data) {
                            // optString returns an empty string when "mobile" is absent, so the
                            // body can be "" on success.
                            rm.body = data.optString("mobile");
                        }
                    }
                }
            } catch(JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "forgotPassword->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "forgotPassword->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * Posts the verification code for an account to the CAS codeVerify path. The client type is
     * fixed at 2 here, and resend is sent as "1" or "0". Only the server's code is returned; there
     * is no body.
     */
    public ReturnMessage verifyCaptcha(String userAccount, String captcha, boolean resend) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("mobile_code", captcha));
        reqParams.add(new BasicNameValuePair("user_account", userAccount));
        reqParams.add(new BasicNameValuePair("client_type", String.valueOf(2)));
        reqParams.add(new BasicNameValuePair("resend", resend ? "1" : "0"));
        String requestUrl = Constants.buildCasUrl("/auth/codeVerify", true);
        UCRequest request = new UCFormRequest(requestUrl, reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch(JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "forgotPassword->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "forgotPassword->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * Posts the new password, its confirmation, the account and the verification code to the CAS
     * forgetPassword path with client type fixed at 2. The two passwords are sent as given,
     * without any local comparison. Only the server code is returned.
     */
    public ReturnMessage requestForgetPwdModify(String userAccount, String newPwd, String pwdAgain, String captcha) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("new_password", newPwd));
        reqParams.add(new BasicNameValuePair("confirm_password", pwdAgain));
        reqParams.add(new BasicNameValuePair("user_account", userAccount));
        reqParams.add(new BasicNameValuePair("client_type", String.valueOf(2)));
        reqParams.add(new BasicNameValuePair("mobile_code", captcha));

        UCRequest request = new UCFormRequest(Constants.buildCasUrl("/auth/forgetPassword", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "modifyInitialPassword->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "modifyInitialPassword->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * Logs in by posting packed credentials to the server that buildUccUrlForServer selects for
     * this account. On success it saves cookies and parses the login reply into the body. Codes
     * 302 or 301 make it switch the shared cluster base to the reply's "uc_cluster_url" and repeat
     * the same POST once. Code 10152 gives a body parsed by parseUpgradeURLResponse. Any other
     * code is returned unchanged.
     */
    public ReturnMessage loginUC(String userAccount, String password, String siteUrl) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packLoginRequestParam(userAccount, password,siteUrl);
        String loginURL = Constants.buildUccUrlForServer(userAccount, "/user/login", true);
        HttpUriRequest request = httpMgr.getHttpPost(loginURL, reqParams);
        // A null reply is not checked separately. The getInt call below then throws
        // NullPointerException, which the last catch maps to UCC_SERVER_RESPONSE_ERRORCODE.
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        try {
            rm.errorCode = jsonObj.getInt("code");
            if (rm.isSuccess() ) {
                // Cookies are saved before the reply is parsed. A parse failure after this point
                // still leaves the new session cookies stored while errorCode becomes
                // UCC_JSON_PARSE_ERRORCODE.
                httpMgr.saveLoginCookies();
                rm.body = respParser.parseLoginResponse(jsonObj);
            }else if (rm.errorCode == 302
                      || rm.errorCode==301) {
                //第一次登陆失败,需要进行转发
                String forwardUrl = jsonObj.getString("uc_cluster_url");
                if (forwardUrl != null) {

                    //修正url，不包含url路径
                    String serverUrl =  Constants.correctServerUrl(forwardUrl);
                    //将forward的url，替换掉旧的Cluster Url
                    String oldServerUrl = Constants.getBaseUrl();
                    // This changes global state: from here on, every buildUccUrl call, including
                    // the retry below and requests made by other methods, resolves against the
                    // forwarded server. On success the new base is kept.
                    Constants.setClusterServerUrl(serverUrl);
                    try {

                    // The retry uses buildUccUrl rather than the per-account builder, so it
                    // targets the base just set above.
                    loginURL = Constants.buildUccUrl( "/user/login", false);
                    // The same packed parameters are reused, so the retry sends identical
                    // credentials to the new server.
                    request = httpMgr.getHttpPost(loginURL, reqParams);
                    jsonObj = httpMgr.sendCommonRequest(request);
                    // The retry reply is checked just like the first one. A null reply again
                    // throws here, and the finally below restores the old base before that
                    // exception reaches the outer catch.
                    rm.errorCode = jsonObj.getInt("code");
                    if (rm.isSuccess() ) {
                        httpMgr.saveLoginCookies();
                        rm.body = respParser.parseLoginResponse(jsonObj);
                    }
                    } finally {
                    // Runs on every path out of the retry, including exceptions. At that point
                    // rm.errorCode still holds the retry code, or the forwarding code if the retry
                    // threw before reading one, so a failed or aborted retry always restores the
                    // previous base URL.
                    if (!rm.isSuccess()) {

                        //转发登录失败,恢复旧的服务器地址
                        LogUtil.i(TAG,"loginUC->forward login failure,restore old serverUrl: %s", oldServerUrl);
                        Constants.setClusterServerUrl(oldServerUrl);
                    }
                    }
                }else{
                    // Reached only when the forward URL reads as null. The forwarding code is then
                    // replaced with UCC_HTTP_RESPONSE_ERROR.
                    LogUtil.w(TAG,"loginUC->forward url is null");
                    rm.errorCode = ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR;
                }
            }else if (rm.errorCode == 10152){
                // This reply code gets a body describing the upgrade URL instead of a login
                // result. The code itself is left in rm.errorCode for the caller to act on.
                rm.body = respParser.parseUpgradeURLResponse(jsonObj);
            }
        } catch (JSONException e) {
            // JSON errors, such as a missing "code" or "uc_cluster_url", are logged at debug level
            // only. Everything else, including the null-reply NullPointerException, falls to the
            // next catch.
            LogUtil.d(TAG, "loginUC->exception.", e);
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
        } catch (Exception e) {
            LogUtil.e(TAG, "loginUC->exception", e);
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }


    /**
     * Posts the user's custom tags, packed by RequestPacker from the collection, to the tag update
     * path. Only the server code is returned. A JSON failure is logged under the login tag and
     * becomes UCC_JSON_PARSE_ERRORCODE.
     */
    public ReturnMessage completeUserInfo(Collection<CustomTag> data) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packCompleteInfoParam(data);
        String loginURL = Constants.buildUccUrl("/user/tagUpdate", true);
        UCRequest request = new UCFormRequest(loginURL, reqParams, HttpPost.METHOD_NAME);

        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                LogUtil.d(TAG, "loginUC->exception.", e);
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            }
        } else {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * Sends a new phone number for the current user through the generic user update path. The
     * identifying value is user.email when user.detail is non-null and user.account otherwise. The
     * country code and number are joined with no separator: "86" and "1234567" are sent as
     * "8613500000". The current user must be non-null, since its fields are read with no check.
     */
    public ReturnMessage confirmPhoneNumber(String countryCode, String phoneNumber) {
        ReturnMessage rm = new ReturnMessage();
        String email;
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        if (user.detail != null) {
            email = user.email;
        } else {
            email = user.account;
        }

        // The concatenation is done here, so any separator or plus sign must already be part of
        // countryCode if the server needs one.
        List<NameValuePair> reqParams = reqPacker.packUpdUserInfoParam(email, countryCode + phoneNumber);
        String requestUrl = Constants.buildUccUrl("/user/update", true);
        UCRequest request = new UCFormRequest(requestUrl, reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch(JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "forgotPassword->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "forgotPassword->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * Fetches profile data for the given ids by GET from the profile path, with the ids packed by
     * RequestPacker. On code 0 the reply is parsed by parseUserInfoResponse. Because the catch
     * takes any Exception, runtime failures inside the parser also become UCC_JSON_PARSE_ERRORCODE
     * rather than reaching the caller.
     */
    public ReturnMessage requestUserInfo(int[] userID) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packRequestContacterInfo(userID);
        String requestUrl = Constants.buildUccUrl("/user/profile", true);
        UCRequest request = new UCFormRequest(requestUrl, reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    rm.body = respParser.parseUserInfoResponse(jsonObj);
                }
            } catch(Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestUserInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * Posts a logout for the given user id to the logout path. The request carries only user_id,
     * and only the server code is returned.
     */
    public ReturnMessage loginout(int userID, String rabbitMQAccount) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("user_id", String.valueOf(userID)));

        String requestUrl = Constants.buildUccUrl("/user/logout", true);
        UCRequest request = new UCFormRequest(requestUrl, reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch(JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "loginout->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "loginout->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * Fetches the user's settings by GET with no parameters; the null list means no query string
     * is added. On success the reply is parsed by parseSettingInfoResponse into the body.
     */
    public ReturnMessage requestSettingsMap() {
        ReturnMessage rm = new ReturnMessage();
        String requestURL = Constants.buildUccUrl("/user/setting", true);
        UCRequest request = new UCFormRequest(requestURL, null, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseSettingInfoResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestSettingsMap ----> json exception! ", e);
            }
        } else {
            LogUtil.e(TAG, "requestSettingsMap->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 更新头像
     *
     * @param avatarUrl
     * @return
     */
    public ReturnMessage updateHeadPortrait(String avatarUrl) {
        // Posts the new avatar URL through the shared user update path, the same one used for the
        // signature, phone number and general profile updates. The packer decides which field name
        // carries the value, and only the server code comes back.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packUpdAvatarParam(avatarUrl);
        String requestUrl = Constants.buildUccUrl("/user/update", true);
        UCRequest request;
        request = new UCFormRequest(requestUrl, reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch(JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "updateHeadPortrait->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateHeadPortrait->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    public ReturnMessage updatePersonSign(String pSignConttent) {
        ReturnMessage rm = new ReturnMessage();
        // The signature text is URL-encoded by StringUtil before being packed, so the value placed
        // in the form already has its special characters escaped. The field name "personal_sign"
        // is chosen here rather than inside the packer.
        List<NameValuePair> reqParams = reqPacker.packUserUpdateParam("personal_sign", StringUtil.urlEncode(pSignConttent));
        String requestUrl = Constants.buildUccUrl("/user/update", true);
        UCRequest request = new UCFormRequest(requestUrl, reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch(JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "updatePersonSign->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updatePersonSign->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * Posts the presence state to the status path as "userStatus". requestContacterStatusList
     * reads the same path with GET, so the HTTP method is what separates setting a status from
     * querying one.
     */
    public ReturnMessage updateUserState(int state) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("userStatus", String.valueOf(state)));

        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/user/status", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "updateUserState->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateUserState->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * Posts old, new and confirmation passwords to the resetPassword path for the signed-in
     * session. The confirmation is not compared locally; only the server's code is returned.
     */
    public ReturnMessage modifyPassword(String oldPwd, String newPwd, String pwdAgain) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("old_password",oldPwd));
        reqParams.add(new BasicNameValuePair("new_password", newPwd));
        reqParams.add(new BasicNameValuePair("confirm_password", pwdAgain));

        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/user/resetPassword", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "updateUserState->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateUserState->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 更新呼前转发
     *
     * @param open
     * @return
     */
    public ReturnMessage updateCallForwardState(boolean open) {
        // Sends the switch as "is_open" with "1" for true and "0" for false through the shared
        // settingUpdate path. The packer wraps that single key and value into the settings update
        // form.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packUpdSettingRequestParam("is_open",open ? "1" : "0");
        String UpdCallURL = Constants.buildUccUrl("/user/settingUpdate", true);
        UCRequest request = new UCFormRequest(UpdCallURL, reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if(jsonObj != null){
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "updateCallForwardState->json exception", e);
            }
        }else{
            LogUtil.e(TAG, "updateCallForwardState->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * Sends the access type integer under "access_type" through the same settingUpdate path, as
     * its decimal string; only the code is returned.
     */
    public ReturnMessage updateAccessType(int type) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packUpdSettingRequestParam("access_type", String.valueOf(type));
        String url = Constants.buildUccUrl("/user/settingUpdate", true);
        UCRequest request = new UCFormRequest(url, reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "updateAccessType->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateAccessType->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 更新用户信息
     *
     * @return
     */
    public ReturnMessage updateUserInfo(String email, String updateInfo) {
        // Posts a profile change through the shared user update path. The email identifies the
        // user, and updateInfo is packed as the changed content by packUpdUserInfoParam, the same
        // packer confirmPhoneNumber uses.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packUpdUserInfoParam(email, updateInfo);
        String UpdUserInfoURL = Constants.buildUccUrl("/user/update", true);
        UCRequest request = new UCFormRequest(UpdUserInfoURL, reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.d(TAG, "updateUserInfo->json exception ", e);
            }
        } else {
            LogUtil.e(TAG, "updateUserInfo-->response of  json is null!!!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * Generic single-setting update: any key and value are packed by packUpdSettingRequestParam
     * and posted to settingUpdate. The full parameter list, values included, is written to the
     * debug log before sending.
     */
    public ReturnMessage updateCallForwardNumber(String key, String value) {
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packUpdSettingRequestParam(key, value);
        LogUtil.d(TAG, "reqParams =%s", reqParams.toString());
        String UpdCallURL = Constants.buildUccUrl("/user/settingUpdate", true);
        UCRequest request = new UCFormRequest(UpdCallURL, reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "updateCallForwardState->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateCallForwardState->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 暂未实现，始终返回 null
     *
     * @param sync
     * @return
     */
    public ReturnMessage updateMsgDelSyncServerState(boolean sync) {
        return null;
    }

    /**
     * 更新允许参会人员邀请
     *
     * @param allow true 允许参会人员邀请其他人参会
     * @return
     */
    public ReturnMessage updateAllowConfPartInviteState(boolean allow) {
        // The boolean is turned into settings fields by packUpdCallRequestParam, and the key names
        // live in that packer, not here. The result is posted to the same settingUpdate path as
        // the other setting changes.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packUpdCallRequestParam(allow);
        String UpdCallURL = Constants.buildUccUrl("/user/settingUpdate", true);
        UCRequest request = new UCFormRequest(UpdCallURL, reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "updateCallForwardState->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateCallForwardState->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 暂未实现，始终返回 null
     *
     * @param role
     * @param open
     * @return
     */
    public ReturnMessage updateConfPromptState(int role, boolean open) {
        return null;
    }

    /**
     * 请求会话列表信息
     *
     * @param page
     * @param count
     * @param startTime
     * @param endTime
     * @return
     */
    public ReturnMessage requestSessionMsgList(int page, int count, long startTime, long endTime,
                                               long lastContacterSyncTime, long lastGroupSyncTime) {
        // Session list sync by GET on the message list path. The page argument is not sent.
        // end_time is added only when endTime is above 0, so 0 asks for everything after
        // startTime. On success rm.errorMessage carries the reply's "timestamp", or "" when
        // absent; the caller can store it as the next sync point. Failure codes go through
        // normalizeErrorCode.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        reqParams.add(new BasicNameValuePair("start_time", String.valueOf(startTime)));
        // Example: startTime 1000 with endTime 0 sends only start_time, while endTime 2000 adds
        // end_time=2000.
        if (endTime > 0) {
            reqParams.add(new BasicNameValuePair("end_time", String.valueOf(endTime)));
        }
        reqParams.add(new BasicNameValuePair("last_contact_time", String.valueOf(lastContacterSyncTime)));
        reqParams.add(new BasicNameValuePair("last_group_time", String.valueOf(lastGroupSyncTime)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/message/list", true), reqParams, HttpGet.METHOD_NAME);

        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseSessionListResponse(jsonObj);
                    // errorMessage is reused as a carrier for the server timestamp on success; it
                    // holds no error text here.
                    rm.errorMessage = jsonObj.optString("timestamp");
                } else {
                    LogUtil.e(TAG, "requestSessionMsgList->error status code = %d", rm.errorCode);
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestSessionMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestSessionMsgList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 请求会话列表信息. 会话列表请求. 成功返回会话列表
     *
     * @param page      页数（保留）
     * @param count     每页显示数目
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @return
     */
    public ReturnMessage requestSessionMsgList(int page, int count, long startTime, long endTime) {
        // Same endpoint and parameter rules as the six-argument overload, but without the contact
        // and group sync times. The reply is parsed as a plain message list by
        // parseMsgListResponse, with no timestamp. page is again not sent.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        reqParams.add(new BasicNameValuePair("start_time", String.valueOf(startTime)));
        if (endTime > 0) {
            reqParams.add(new BasicNameValuePair("end_time", String.valueOf(endTime)));
        }
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/message/list", true), reqParams, HttpGet.METHOD_NAME);

        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseMsgListResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestSessionMsgList->error status code = %d", rm.errorCode);
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestSessionMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestSessionMsgList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 请求离线消息,成功返回消息列表
     *
     * @param pageNum
     * @param pageCount
     * @param startTime
     * @param endTime
     * @return
     */
    public ReturnMessage requestOfflineMsg(int pageNum, int pageCount, long startTime, long endTime) {
        // Fetches offline messages by GET with count from pageCount, status fixed at 0,
        // start_time, and end_time only when endTime is above 0. pageNum is not sent. Success uses
        // the shared message list parser, and failures are normalized.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(5);
        reqParams.add(new BasicNameValuePair("count", String.valueOf(pageCount)));
        reqParams.add(new BasicNameValuePair("status", String.valueOf(0)));
        reqParams.add(new BasicNameValuePair("start_time", String.valueOf(startTime)));
        if (endTime > 0) {
            reqParams.add(new BasicNameValuePair("end_time", String.valueOf(endTime)));
        }
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/message/offline", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseMsgListResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestOfflineMsg->error status code = %d", rm.errorCode);
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestOfflineMsg->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestOfflineMsg->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 暂未实现，始终返回 null
     *
     * @param msgID
     * @param handleState
     * @return
     */
    public ReturnMessage handleApplyMsg(String msgID, int handleState) {
        return null;
    }

    /**
     * 请求讨论组详细信息
     *
     * @param grpID
     * @return
     */
    public ReturnMessage requestDiscussionInfo(int grpID) {
        // Fetches one discussion group's details by GET with group_id. Code 0 gives a body from
        // parseDiscussionInfoResponse, and other codes are normalized. The catch takes any
        // Exception, so parser runtime errors become a JSON parse code too.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(4);
        reqParams.add(new BasicNameValuePair("group_id", String.valueOf(grpID)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/info", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    rm.body = respParser.parseDiscussionInfoResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestMsgList->error status code = %d", rm.errorCode);
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

	/**
	 * 设置讨论组置顶操作
	 * 
	 * @param grpID
	 *            讨论组ID
	 * @param is_top
	 *            置顶标志
	 * @return 若没有错误，则返回成功
	 */
	public ReturnMessage requestSetDiscussionTop(int grpID, int is_top) {
		// Posts group_id and is_top to setTop, passing the flag through as an integer string
		// without checking it. There is no body. A failure code is normalized, and any exception
		// becomes UCC_JSON_PARSE_ERRORCODE.
		ReturnMessage rm = new ReturnMessage();
		List<NameValuePair> reqParams = new ArrayList<NameValuePair>(5);
		reqParams.add(new BasicNameValuePair("group_id", String.valueOf(grpID)));
		reqParams.add(new BasicNameValuePair("is_top", String.valueOf(is_top)));
		UCRequest request = new UCFormRequest(Constants.buildUccUrl(
				"/group/setTop", true), reqParams,
				HttpPost.METHOD_NAME);
		JSONObject jsonObj = httpMgr.sendCommonRequest(request);
		if (jsonObj != null) {
			try {
				rm.errorCode = jsonObj.getInt("code");
				if (!rm.isSuccess()) {
					rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
				}
			} catch (Exception e) {
				rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
				LogUtil.e(TAG, "requestMsgList->json exception", e);
			}
		} else {
			LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
			rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
		}
		return rm;
	}

	/**
	 * 设置讨论组消息免打扰
	 * 
	 * @param grpID
	 *            讨论组ID
	 * @param type
	 *            免打扰类型
	 * @return 若没有错误，则返回成功
	 */
	public ReturnMessage requestSetDiscussionNotDisturb(int grpID, int type) {
		// Posts group_id and the do-not-disturb type to nodisturb, with the type passed through
		// unchecked. Failure handling matches requestSetDiscussionTop: normalized codes, and any
		// exception mapped to the JSON parse code.
		ReturnMessage rm = new ReturnMessage();
		List<NameValuePair> reqParams = new ArrayList<NameValuePair>(5);
		reqParams.add(new BasicNameValuePair("group_id", String.valueOf(grpID)));
		reqParams.add(new BasicNameValuePair("type", String.valueOf(type)));
		UCRequest request = new UCFormRequest(Constants.buildUccUrl(
				"/group/nodisturb", true), reqParams,
				HttpPost.METHOD_NAME);
		JSONObject jsonObj = httpMgr.sendCommonRequest(request);
		if (jsonObj != null) {
			try {
				rm.errorCode = jsonObj.getInt("code");
				if (!rm.isSuccess()) {
					rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
				}
			} catch (Exception e) {
				rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
				LogUtil.e(TAG, "requestMsgList->json exception", e);
			}
		} else {
			LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
			rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
		}
		return rm;
	}

    /**
     * 请求取消绑定讨论组
     *
     * @param grpID
     * @return
     */
    public ReturnMessage unBindDiscussion(int grpID) {
        // Posts group_id to the unbind path. There is no body; failure codes are normalized and
        // any exception becomes UCC_JSON_PARSE_ERRORCODE.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(4);
        reqParams.add(new BasicNameValuePair("group_id", String.valueOf(grpID)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/unbind", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (!rm.isSuccess()) {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 设置讨论组LOGO接口
     *
     * @param groupId
     * @param avatarUrl
     * @return
     */
    public ReturnMessage requestUpdateGroupLogo(int groupId, String avatarUrl) {
        // Posts group_id and logo_url to logoUpdate. Unlike its neighbours, it does not check for
        // a null reply: getInt on null throws, and that exception, like a JSON error, sets the
        // literal code 10450 rather than one of the named constants.
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(5);
        reqParams.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
        reqParams.add(new BasicNameValuePair("logo_url", avatarUrl));

        String serverUrl = Constants.buildUccUrl("/group/logoUpdate", true);
        UCFormRequest request = new UCFormRequest(serverUrl, reqParams, HttpPost.METHOD_NAME);
        JSONObject json = httpMgr.sendCommonRequest(request);
        ReturnMessage rm = new ReturnMessage();
        try {
            rm.errorCode = json.getInt("code");
        } catch (Exception e) {
            LogUtil.e(TAG, "requestUpdateGroupLogo->exception: %s", e.getMessage());
            rm.errorCode = 10450;
        }

        return rm;
    }

    /**
     * 请求服务器消息记录列表
     *
     * @param conversation 会话ID
     * @param startTime    请求消息列表的开始时间
     * @param endTime      请求消息列表的结束时间
     * @param page         起始页数
     * @param count        请求消息列表的数目
     * @return
     */
    public ReturnMessage requestMsgList(int conversation, long startTime, long endTime, int page, int count) {
        // Fetches a conversation's message history by GET from the content path. The conversation,
        // time window, page and count are packed by packRequestMsgListParam. Success uses the
        // shared message list parser, failures are normalized, and any exception becomes
        // UCC_JSON_PARSE_ERRORCODE.
        ReturnMessage rm = new ReturnMessage();

        List<NameValuePair> reqParams = reqPacker.packRequestMsgListParam(conversation, startTime, endTime, page, count);
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/message/content", true), reqParams, HttpGet.METHOD_NAME);

        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseMsgListResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestMsgList->error status code = %d", rm.errorCode);
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 请求最近聊过的消息列表
     *
     * @param conversations
     * @return
     */
    public ReturnMessage requestLatestMsgList(SparseIntArray conversations) {
        // Asks for the newest messages of several conversations at once. A null result from the
        // packer, for an unusable SparseIntArray, returns code 101 without sending anything.
        // Otherwise it POSTs to latestcontents and parses with parseLatestMsgListResponse.
        ReturnMessage rm;

        List<NameValuePair> reqParams = reqPacker.packReqLatestMsgListParam(conversations);
        if (reqParams == null) {
            LogUtil.w(TAG, "requestLatestMsgList->invalid params of conversations null");
            rm = new ReturnMessage(101);
        } else {
            rm = new ReturnMessage();
            UCRequest request = new UCFormRequest(Constants.buildUccUrl("/message/latestcontents", true), reqParams, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            try {
                // There is no null check on the reply. A null reply throws NullPointerException
                // here, which the generic catch maps to UCC_SERVER_RESPONSE_ERRORCODE, while true
                // JSON errors get UCC_JSON_PARSE_ERRORCODE.
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseLatestMsgListResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestLatestMsgList->error status code = %d", rm.errorCode);
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestLatestMsgList->json exception", e);
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
                LogUtil.e(TAG, "requestLatestMsgList->exception", e);
            }
        }

        return rm;
    }

    /**
     * 通过useridjid请求消息列表
     *
     * @return
     */
    public ReturnMessage requestMsgListById(int fromUserId, int toUserId, int type, long startTime, long endTime, int page, int count) {
        // Fetches messages between two users by id through the contentbyid path, with the type,
        // time window, page and count packed by packRequestMsgListByIdParam. Parsing and error
        // handling match requestMsgList.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packRequestMsgListByIdParam(fromUserId, toUserId, type, startTime, endTime, page, count);
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/message/contentbyid", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseMsgListResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestMsgListById->error status code = %d", rm.errorCode);
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestMsgListById->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgListById->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 向服务器请求创建讨论组
     *
     * @param memberList           成员列表
     * @param groupName            讨论组名称
     * @return
     */
    public ReturnMessage requestCreateDiscussion(List<Contacter> memberList, String groupName, int nameFlag, int isDisplay, int logoLevel) {
        // Creates a discussion group from a member list and display options. A null result from
        // the packer, meaning the inputs could not be packed, returns UCC_LOCAL_BUSINESS_ERRORCODE
        // before any request. On code 0 the body comes from parseCreateGroupResponse; failure
        // codes are returned as is, without normalizing.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packCreateGroupParam(groupName, memberList, nameFlag, isDisplay, logoLevel);
        if (reqParams == null) {
            rm.errorCode = ErrorCodeConstants.UCC_LOCAL_BUSINESS_ERRORCODE;
            return rm;
        }

        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/create", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    rm.body = respParser.parseCreateGroupResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestCreateDiscussion->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestCreateDiscussion->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 添加讨论组成员
     *
     * @param grpID
     * @param memberList
     * @return
     */
    public ReturnMessage requestAddMembersToDiscussion(int grpID, List<Contacter> memberList) {
        // Adds members to a group by POST to addMember, returning early with
        // UCC_LOCAL_BUSINESS_ERRORCODE when the packer yields null. Success gives the updated
        // group from parseGroupUpdateResponse, and failure codes are normalized.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packGroupMemberAddParam(grpID, memberList);
        if (reqParams == null) {
            rm.errorCode = ErrorCodeConstants.UCC_LOCAL_BUSINESS_ERRORCODE;
            return rm;
        }

        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/addMember", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseGroupUpdateResponse(jsonObj);
                } else {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestAddMember->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAddMember->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 删除讨论组成员
     *
     * @param deleteMemberList
     * @return
     */
    public ReturnMessage requestDeleteMembersFromDiscussion(int groupId, List<Integer> deleteMemberList, int shareUserId) {
        // Removes the listed member ids from a group by POST to kick. shareUserId is passed to the
        // packer along with the ids. A null pack returns UCC_LOCAL_BUSINESS_ERRORCODE; otherwise
        // only the code is returned, normalized on failure.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packDeleteMembersParam(groupId, deleteMemberList, shareUserId);
        if (reqParams == null) {
            rm.errorCode = ErrorCodeConstants.UCC_LOCAL_BUSINESS_ERRORCODE;
            return rm;
        }

        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/kick", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj == null) {
            LogUtil.e(TAG, "requestAddMember->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        } else {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (!rm.isSuccess()) {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestAddMember->json exception", e);
            }
        }
        return rm;
    }

    /**
     * 修改讨论组名称
     *
     * @param grpID
     * @param grpName
     * @return
     */
    public ReturnMessage updateDiscussionName(int grpID, String grpName) {
        // Renames a group by POST to nameUpdate, with a null pack answered by
        // UCC_LOCAL_BUSINESS_ERRORCODE. Success parses the updated group, and failure codes are
        // returned unnormalized.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packGroupNameUpdateParam(grpID, grpName);
        if (reqParams == null) {
            rm.errorCode = ErrorCodeConstants.UCC_LOCAL_BUSINESS_ERRORCODE;
            return rm;
        }

        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/nameUpdate", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseGroupUpdateResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "updateDiscussionName->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateDiscussionName->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 讨论组列表获取（分页）
     *
     * @param page
     * @param count
     * @param sortBy
     * @return
     */
    public ReturnMessage requestDiscussionList(int page, int count, String sortBy, String direction) {
        // Paged group list by GET. Each parameter is added only when it carries a value, so the
        // server's defaults apply to the rest. On code 0 the body comes from
        // parseDiscussionListResponse, and any exception becomes UCC_JSON_PARSE_ERRORCODE.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();

        // page 0 is valid and sent, but a negative page is left out. Example: page -1, count 0 and
        // empty sortBy and direction produce a GET with no parameters at all.
        if (page >= 0) {
            reqParams.add(new BasicNameValuePair("page", String.valueOf(page)));
        }
        if (count > 0) {
            reqParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        }
        if (!TextUtils.isEmpty(sortBy)) {
            reqParams.add(new BasicNameValuePair("sort_by", String.valueOf(sortBy)));
        }
        if (!TextUtils.isEmpty(direction)) {
            reqParams.add(new BasicNameValuePair("direction", direction));
        }
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/list", true), reqParams, HttpGet.METHOD_NAME);

        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    rm.body = respParser.parseDiscussionListResponse(jsonObj);
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestUserInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * Fetches the application list from the extension API base as a JSON POST with no body object.
     * On code 0 the reply is parsed by parseAppListResponse, and any exception becomes
     * UCC_JSON_PARSE_ERRORCODE.
     */
    public ReturnMessage requestAppList() {
        ReturnMessage rm = new ReturnMessage();

        UCRequest request = new UCJSONRequest(Constants.buildExtApiUrl("/app/list", true), null, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    rm.body = respParser.parseAppListResponse(jsonObj);
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestAppList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAppList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 同步讨论组列表接口
     * @param page
     * @param count
     * @param lastRequestTime
     * @return
     */
    public ReturnMessage requestSyncDiscussionList(int page, int count, int lastRequestTime) {
        // Full group sync from the all path. page is sent when it is 0 or more, count when
        // positive, and last_group_time only when positive, so 0 requests everything. On success
        // the server "timestamp" goes into rm.errorMessage, or "" when absent, for use in the next
        // sync.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();

        if (page >= 0) {
            reqParams.add(new BasicNameValuePair("page", String.valueOf(page)));
        }
        if (count > 0) {
            reqParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        }
        if (lastRequestTime > 0) {
            reqParams.add(new BasicNameValuePair("last_group_time", String.valueOf(lastRequestTime)));
        }
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/all", true), reqParams, HttpGet.METHOD_NAME);

        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseDiscussionListResponse(jsonObj);
                    rm.errorMessage = jsonObj.optString("timestamp");
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestUserInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 标记已读状态
     *
     * @param conversations
     * @return
     */
    public ReturnMessage requestUpdateMsgState(int[] conversations) {
        // Marks conversations as read with a GET to statuschange. The ids travel as one JSON array
        // string under conv_ids; only the server code is returned.
        ReturnMessage rm = new ReturnMessage();

        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        JSONArray array = StringUtil.parseIntArrayToJsonArray(conversations);
        // For example, ids {3, 7} are sent as "[3,7]". When StringUtil returns null for the array,
        // an empty string is sent instead.
        reqParams.add(new BasicNameValuePair("conv_ids", array == null ? "" : array.toString()));

        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/message/statuschange", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestUserInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * Saves a document into a group's meeting area by POST to meetingSave. Packing happens inside
     * the try, so an exception it raises is mapped as well. optInt reads a missing "code" as 0. On
     * success the body is data.contentId as a long, 0 when absent, and left unset when "data" is
     * missing.
     */
    public ReturnMessage requestSendDocument(int groupId, int operation, DocumentInfo document) {
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUccUrl("/group/meetingSave", true);
        try {
            List<NameValuePair> params = reqPacker.packDocumentSendParams(groupId, operation, document);
            UCRequest request = new UCFormRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.optInt("code");
                if (rm.isSuccess()) {
                    JSONObject data = jsonObj.optJSONObject("data");
                    if (null != data) {
                        rm.body = data.optLong("contentId");
                    }
                } else {
                    LogUtil.e(TAG, "requestSendDocument->send failure, erroCode %d", rm.errorCode);
                }
            } else {
                LogUtil.e(TAG, "requestSendDocument->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requestSendDocument->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "requestSendDocument->exception", e);
        }
        return rm;
    }

    /**
     * 群组消息列表接口,分页显示
     *
     * @return
     */
    public ReturnMessage requestMeetingSummaryList(int grpID, int page, int count) {
        // Paged list of a group's meeting summaries by GET on the meeting path, always sending
        // group_id, page and count. On success the body comes from parseSummaryListResponse.
        ReturnMessage rm = new ReturnMessage();
        // add params
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(6);
        reqParams.add(new BasicNameValuePair("group_id", String.valueOf(grpID)));
        reqParams.add(new BasicNameValuePair("page", String.valueOf(page)));
        reqParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/meeting", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseSummaryListResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestMeetingSummaryList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMeetingSummaryList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 评论历史接口
     *
     * @param fileId
     * @param startTime
     * @param endTime
     * @param count
     * @return
     */
    public ReturnMessage requestCommentsList(long fileId, long startTime, long endTime, int count) {
        // Comment history for a file by GET. file_id, start_time, end_time and count are always
        // sent, so zero values are sent as "0" rather than omitted. On success the body comes from
        // parseCommentsListResponse.
        ReturnMessage rm = new ReturnMessage();
        // add params
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(0);
        reqParams.add(new BasicNameValuePair("file_id", String.valueOf(fileId)));
        reqParams.add(new BasicNameValuePair("start_time", String.valueOf(startTime)));
        reqParams.add(new BasicNameValuePair("end_time", String.valueOf(endTime)));
        reqParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/comments/list", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseCommentsListResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestCommentsList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestCommentsList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 文档详细信息接口
     *
     * @param fileId
     * @return
     */
    public ReturnMessage requestDocumentInfo(long fileId) {
        // Fetches one file's details by GET on fileInfo. On success the body comes from
        // parseDocumentInfoResponse. Any exception, not only JSON errors, becomes
        // UCC_JSON_PARSE_ERRORCODE.
        ReturnMessage rm = new ReturnMessage();
        // add params
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(5);
        reqParams.add(new BasicNameValuePair("file_id", String.valueOf(fileId)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/fileInfo", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseDocumentInfoResponse(jsonObj);
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestDocumentInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestDocumentInfo->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 删除文档
     *
     * @param groupId
     * @param fileId
     * @return
     */
    public ReturnMessage requestDelDocument(int groupId, long fileId) {
        // Deletes a file from a group by POST with file_id and group_id. Only the server code is
        // returned, with no normalizing.
        ReturnMessage rm = new ReturnMessage();
        // add params
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(5);
        reqParams.add(new BasicNameValuePair("file_id", String.valueOf(fileId)));
        reqParams.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/fileDel", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestDocumentInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestDocumentInfo->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 评论提交和回复其它评论接口
     *
     * @param fileId
     * @param content
     * @return
     */
    public ReturnMessage requestCommentsSubmit(int grpId, long fileId, int fileType, String content) {
        // Posts a comment through submit. The group, file, file type and text are packed by
        // packSubmitCommentParam, and the body on success comes from parseCommentsSubmitResponse.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packSubmitCommentParam(grpId, fileId, fileType, content);
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/comments/submit", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseCommentsSubmitResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestCommentsSubmit->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestCommentsSubmit->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 退出讨论组
     *
     * @param grpID
     * @return
     */
    public ReturnMessage quitDiscussion(int grpID) {
        // Leaves a group by POST with group_id to quit. Only the raw code is returned.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(4);
        reqParams.add(new BasicNameValuePair("group_id", String.valueOf(grpID)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/quit", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");

            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "quitDiscussion->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "quitDiscussion->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 解散讨论组
     *
     * @param grpID
     * @return
     */
    public ReturnMessage endDiscussion(int grpID) {
        // Dissolves a group by POST with group_id to end. Handling matches quitDiscussion,
        // including its log tag.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(4);
        reqParams.add(new BasicNameValuePair("group_id", String.valueOf(grpID)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/end", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");

            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "quitDiscussion->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "quitDiscussion->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 讨论组会议提醒
     *
     * @param grpID
     * @param rule
     * @param remindtime
     * @param type
     * @return
     */
    public ReturnMessage setDiscussionRemind(int grpID, int rule, String remindtime, int type) {
        // Posts a group reminder with the rule and type as integers and remindtime as the caller's
        // string, sent unchanged. Only the code is returned.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(0);
        reqParams.add(new BasicNameValuePair("group_id", String.valueOf(grpID)));
        reqParams.add(new BasicNameValuePair("rule", String.valueOf(rule)));
        reqParams.add(new BasicNameValuePair("remindtime", remindtime));
        reqParams.add(new BasicNameValuePair("type", String.valueOf(type)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/group/remind", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");

            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "setDiscussionRemind->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "setDiscussionRemind->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 暂未实现，始终返回 null
     *
     * @param msgID
     * @param handleState
     * @return
     */
    public ReturnMessage feedbackInstantConfInvitation(String msgID, int handleState) {
        return null;
    }

    /**
     * 请求联系人列表信息
     *
     * @param page            页面起始值
     * @param limit           每页限制显示数
     * @param lastRequestTime 上次联系人同步时间
     * @return
     */
    public ReturnMessage requestContacterList(int page, int limit, long lastRequestTime) {
        // Incremental contact sync through inclist, with page, limit and the last sync time packed
        // by RequestPacker. On code 0 the contacts are parsed with the my-contact flag set to
        // true. The server "timestamp" is placed in rm.errorMessage for the next sync, and any
        // exception becomes UCC_JSON_PARSE_ERRORCODE.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packContacterListParam(page, limit, lastRequestTime);
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/contact/inclist", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    rm.body = respParser.parseContacterListResponse(jsonObj, true);
                    rm.errorMessage = jsonObj.optString("timestamp");
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestUserInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 请求标签列表信息
     *
     * @param contactIds      用户的联系人id列表
     * @param lastRequestTime 上次标签同步时间
     * @return
     */
    public ReturnMessage requestSyncTagList(int[] contactIds, long lastRequestTime) {
        // Tag sync for the given contacts by POST to tags. On code 0, "data" must be an array;
        // getJSONArray throws otherwise, which is reported as a JSON parse error. Tags are parsed
        // with the flag false, and the server timestamp goes into rm.errorMessage.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packTagListParam(contactIds, lastRequestTime);
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/contact/tags", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    JSONArray data = jsonObj.getJSONArray("data");
                    rm.body = respParser.parseCustomTags(data, false);
                    rm.errorMessage = jsonObj.optString("timestamp");
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestSyncTagList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestSyncTagList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }


    /**
     * 请求用户在线状态列表信息
     *
     * @param targetUserIds 用户的id列表
     * @return
     */
    public ReturnMessage requestContacterStatusList(int[] targetUserIds) {
        // Queries presence for the given user ids by GET on the status path. A null or empty id
        // array sends no target parameter, leaving the selection to the server. On success the
        // body comes from parseContacterStatusListResponse.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        if (null != targetUserIds && targetUserIds.length > 0) {
            JSONArray idArray = new JSONArray();
            for (int id : targetUserIds) {
                idArray.put(id);
            }
            // The JSON array text is URL-encoded with the single-argument URLEncoder.encode, which
            // uses the platform default charset. For example, ids {1, 2} become "%5B1%2C2%5D".
            String paramIds = URLEncoder.encode(idArray.toString());
            reqParams.add(new BasicNameValuePair("target_user_ids", paramIds));
        }
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/user/status", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseContacterStatusListResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestContacterStatusList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestContacterStatusList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 联系人名片版本列表
     *
     * @param page  页数
     * @param count 每页显示数目
     * @return
     */
    public ReturnMessage requestContacterCardVersionList(int page, int count) {
        // Card version list by GET on cardVersion. page is sent when it is 0 or more and count
        // only when positive. On success the versions are parsed by
        // parseContacterVersionListResponse.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        if (page >= 0) {
            reqParams.add(new BasicNameValuePair("page", String.valueOf(page)));
        }

        if (count > 0) {
            reqParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        }
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/contact/cardVersion", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseContacterVersionListResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestCardVersion->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestCardVersion->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 请求联系人基本信息
     *
     * @param contacterIDs    联系人ID列表
     * @param MyContacterFlag 是否我的联系人标签
     * @return
     */
    public ReturnMessage requestContacterInfo(int[] contacterIDs, boolean MyContacterFlag) {
        // Uses the same profile path and packer as requestUserInfo, but parses the reply as a
        // contact list. MyContacterFlag is passed through to parseContacterListResponse. Any
        // exception becomes UCC_JSON_PARSE_ERRORCODE.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> params = reqPacker.packRequestContacterInfo(contacterIDs);
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/user/profile", true), params, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    rm.body = respParser.parseContacterListResponse(jsonObj, MyContacterFlag);
                }
            } catch (Exception e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestContacterStatusList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestContacterStatusList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 获取联系人组织下同事列表接口
     *
     * @param contacterID
     * @param page
     * @param count
     * @return
     */
    public ReturnMessage requestWorkmateList(int contacterID, int page, int count) {
        // Paged colleague list for one user by GET on colleague, sending target_user_id, page and
        // count unchecked. On success the body comes from parseWorkmateResponse.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reParams = new ArrayList<NameValuePair>();
        reParams.add(new BasicNameValuePair("target_user_id", String.valueOf(contacterID)));
        reParams.add(new BasicNameValuePair("page", String.valueOf(page)));
        reParams.add(new BasicNameValuePair("count", String.valueOf(count)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/user/colleague", true), reParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseWorkmateResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestWorkmateList--->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestOrganizationList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 获取组织下部门和人员列表接口
     *
     * @param orgID
     * @return
     */
    public ReturnMessage requestOrganizationList(int orgID) {
        // Lists departments and staff under one organization by GET. customer_code is read from
        // the current user, which must be non-null. On code 0 the body comes from
        // parseOrganizationListResponse.
        ReturnMessage rm = new ReturnMessage();
        // add params
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("org_id", String.valueOf(orgID)));
        reqParams.add(new BasicNameValuePair("customer_code", MyApplication.getInstance().getCurrentUser().customCode));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/org/list", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    rm.body = respParser.parseOrganizationListResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestOrganizationList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestOrganizationList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 根据组织id获取该组织下所有成员useridjid列表接口
     *
     * @param orgID
     * @param count
     * @return
     */
    public ReturnMessage requestStaffUserIds(int orgID, int count) {
        // Fetches member user ids of an organization by GET on allMembers, with count sent as
        // limit_count. On code 0 the body comes from parseStaffUseridsResponse.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("org_id", String.valueOf(orgID)));
        reqParams.add(new BasicNameValuePair("limit_count", String.valueOf(count)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/org/allMembers", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    rm.body = respParser.parseStaffUseridsResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestStaffUserIds->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestStaffUserIds->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }


    /**
     * 生态圈组织列表接口
     *
     * @param orgId
     * @param page
     * @return
     */
    public ReturnMessage requestEcoSystemList(int orgId, int page) {
        // Ecosystem organization list by GET on ecology. org_id is always sent, while page and a
        // fixed count of 20 are added only for a positive orgId. For example, orgId 0 sends only
        // org_id=0, while orgId 5 with page 2 sends org_id=5, page=2, count=20.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
        reqParams.add(new BasicNameValuePair("org_id", String.valueOf(orgId)));
        if (orgId > 0) {
            reqParams.add(new BasicNameValuePair("page", String.valueOf(page)));
            reqParams.add(new BasicNameValuePair("count", String.valueOf(20)));
        }

        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/org/ecology", true), reqParams, HttpGet.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.errorCode == 0) {
                    rm.body = respParser.parseEcosystemListResponse(jsonObj);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "requestOrganizationList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestOrganizationList->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }

        return rm;
    }

    /**
     * 请求添加对方为好友
     *
     * @param contacterID ID
     * @return 返回服务器返回的第一个联系人
     */
    public ReturnMessage requestAddContacter(int contacterID) {
        // Adds a contact by POST with contact_id. A non-positive id returns code 101 without any
        // request. On success the reply is parsed as a contact list with the my-contact flag set,
        // and only its first entry is kept as the body.
        ReturnMessage rm;
        if (0 >= contacterID) {
            LogUtil.w(TAG, "requestAddContacter->param error, contacterID = %d", contacterID);
            rm = new ReturnMessage(101);
        } else {
            rm = new ReturnMessage();
            List<NameValuePair> reqParams = new ArrayList<NameValuePair>(5);
            reqParams.add(new BasicNameValuePair("contact_id", String.valueOf(contacterID)));
            UCRequest request = new UCFormRequest(Constants.buildUccUrl("/contact/add", true), reqParams, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                try {
                    rm.errorCode = jsonObj.getInt("code");
                    if (rm.isSuccess()) {
                        List<Contacter> contacterList = respParser.parseContacterListResponse(jsonObj, true);
                        // An empty parsed list gives success with a null body, so callers must
                        // check the body as well as the code.
                        rm.body = contacterList.size() > 0 ? contacterList.get(0) : null;
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "requestAddContacter->json exception", e);
                    rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                }
            } else {
                LogUtil.e(TAG, "requestAddContacter->jsonObj is null");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        }
        return rm;
    }

    /**
     * 批量添加好友
     *
     * @param userIds 联系人的UserId
     * @return
     */
    public ReturnMessage requestBatAddContacter(int[] userIds) {
        // Adds several contacts in one POST to contactRela, with ids packed by
        // packBatAddContactParam. The array must be non-null, since its length is read unchecked.
        // An empty array returns code 101 without sending. Only the code comes back.
        ReturnMessage rm;
        if (userIds.length <= 0) {
            LogUtil.w(TAG, "requestBatAddContacter->param error, userIds = %s", userIds.toString());
            rm = new ReturnMessage(101);
        } else {
            rm = new ReturnMessage();
            List<NameValuePair> reqParams = reqPacker.packBatAddContactParam(userIds);
            UCRequest request = new UCFormRequest(Constants.buildUccUrl("/contact/contactRela", true), reqParams, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                try {
                    rm.errorCode = jsonObj.getInt("code");
                } catch (JSONException e) {
                    LogUtil.e(TAG, "requestBatAddContacter->json exception", e);
                    rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                }
            } else {
                LogUtil.e(TAG, "requestBatAddContacter->jsonObj is null");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        }
        return rm;
    }

    /**
     * 请求删除对方好友
     *
     * @param contacterID ID
     * @return
     */
    public ReturnMessage requestDelContacter(int contacterID) {
        // Deletes a contact by POST with contact_id. A non-positive id returns code 101 without
        // any request; otherwise only the server code is returned.
        ReturnMessage rm;
        if (0 >= contacterID) {
            LogUtil.w(TAG, "requestDelContacter->param error, contacterID = %d", contacterID);
            rm = new ReturnMessage(101);
        } else {
            rm = new ReturnMessage();
            List<NameValuePair> reqParams = new ArrayList<NameValuePair>(5);
            reqParams.add(new BasicNameValuePair("contact_id", String.valueOf(contacterID)));
            UCRequest request = new UCFormRequest(Constants.buildUccUrl("/contact/delete", true), reqParams, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                try {
                    rm.errorCode = jsonObj.getInt("code");
                } catch (JSONException e) {
                    LogUtil.e(TAG, "requestDelContacter->json exception", e);
                    rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                }
            } else {
                LogUtil.e(TAG, "requestDelContacter->jsonObj is null");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        }
        return rm;
    }

    /**
     * 搜索联系人
     *
     * @param keyword
     * @param scope
     * @param page
     * @param count
     * @return
     */
    public ReturnMessage searchContacters(String keyword, ContacterScope scope, int page, int count) {
        // Contact search by GET on the contact search path. An empty or null keyword returns code
        // 101 without sending. The search parameters are packed with a null scope, and on success
        // the "data" array is parsed, with a missing array reported as a JSON parse error.
        ReturnMessage rm;
        if (TextUtils.isEmpty(keyword)) {
            LogUtil.d(TAG, "searchContacters->param of keyword is null");
            rm = new ReturnMessage(101);
        } else {
            rm = new ReturnMessage();
            List<NameValuePair> reqParams = reqPacker.packSearchParam(keyword, null, page, count);
            UCRequest request = new UCFormRequest(Constants.buildUccUrl("/contact/search", true), reqParams, HttpGet.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                try {
                    rm.errorCode = jsonObj.getInt("code");
                    if (rm.isSuccess()) {
                        JSONArray array = jsonObj.getJSONArray("data");
                        rm.body = respParser.parseSearchContactersResponse(array, null);
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "searchContacters->json exception", e);
                    rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                }
            } else {
                LogUtil.w(TAG, "searchContacters->jsonObj is null");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        }

        return rm;
    }

    /**
     * 搜索数据(联系人或会话或讨论组或聊天室)
     *
     * @return
     */
    public ReturnMessage requestSearch(String keyword, SearchScope scope, int page, int count) {
        // General search by GET on the search list path, with keyword, scope, page and count
        // packed together. An empty keyword returns code 101 without a request. On success the
        // whole reply is parsed by parseSearchResponse.
        ReturnMessage rm;
        if (TextUtils.isEmpty(keyword)) {
            LogUtil.d(TAG, "requestSearch->param of keyword is null");
            rm = new ReturnMessage(101);
        } else {
            rm = new ReturnMessage();
            List<NameValuePair> reqParams = reqPacker.packSearchParam(keyword, scope, page, count);
            String url = Constants.buildUccUrl("/search/list", true);
            UCRequest request = new UCFormRequest(url, reqParams, HttpGet.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                try {
                    rm.errorCode = jsonObj.getInt("code");
                    if (rm.isSuccess()) {
                        rm.body = respParser.parseSearchResponse(jsonObj);
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "requestSearch->json exception", e);
                    rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                }
            } else {
                LogUtil.w(TAG, "requestSearch->jsonObj is null");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        }
        return rm;
    }

    /**
     * 暂未实现，始终返回 null
     *
     * @param phoneNumList
     * @return
     */
    public ReturnMessage requestMatchPhoneAddressBook(List<String> phoneNumList) {
        return null;
    }

    /**
     * 请求用户的共享联系人列表
     *
     * @return
     */
    public ReturnMessage requestShareList() {
        // Fetches the share list as a JSON POST to the uniform base. The outer catch exists for
        // packGetShareListParams, which can throw JSONException while building the body; reply
        // parsing has its own inner catch.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conference/getShareList", true);
        try {
            UCRequest request = new UCJSONRequest(url, reqPacker.packGetShareListParams(), HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                try {
                    rm.errorCode = jsonObj.getInt("code");
                    if (rm.isSuccess()) {
                        rm.body = respParser.parseShareListResponse(jsonObj);
                    }
                } catch (JSONException e) {
                    rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                    LogUtil.e(TAG, "requestShareList->json exception", e);
                }
            } else {
                LogUtil.e(TAG, "requestShareList->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requestShareList -> pack params error");
        }

        return rm;
    }

    /**
     * 请求指定会议ID或会议事件ID的会议详细信息
     *
     * @param startTime
     * @param endTime
     * @param confID
     * @param eventIds
     * @return
     */
    public ReturnMessage requestConferenceDetail(int shareUserId, long startTime, int endTime, int confID, String eventIds) {
        // Fetches conference details for the given ids as a JSON POST. Failures are normalized.
        // Only JSONException, mapped to UCC_JSON_PARSE_ERRORCODE, and ical4j ParserException,
        // mapped to UCC_ICALENDAR_PARSE_ERRORCODE, are caught. Any other exception from packing,
        // sending or parsing reaches the caller.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conference/getConferenceInfoByIds", true);
        try {
            UCRequest request = new UCJSONRequest(url, reqPacker.packRequestConfDetailParam(shareUserId, startTime, endTime, confID, eventIds), HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseConfDetailResponse(jsonObj);
                } else {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } else {
                LogUtil.e(TAG, "requestConfList->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requestConfList->json exception", e);
        } catch (ParserException e) {
            rm.errorCode = ErrorCodeConstants.UCC_ICALENDAR_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requestConfList->icalendar parse exception", e);
        }

        return rm;
    }

    /**
     * 请求会议列表
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public ReturnMessage requestConfList(int shareUserId, long startTime, long endTime, int page, int limit, int clientType, boolean needSyncCalendar) {
        // Paged conference list as a JSON POST. On success the prepared ReturnMessage is discarded
        // and replaced by the one parseConfListResponse returns, so errorCode and body both come
        // from the parser. As in requestConferenceDetail, only JSON and iCalendar parse errors are
        // caught.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conference/getConferenceList", true);
        try {
            UCRequest request = new UCJSONRequest(url, reqPacker.packRequestConfListParam(shareUserId, startTime, endTime, page, limit, clientType), HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    // A shareUserId of 0 means the list belongs to the signed-in user, so the
                    // app's user id is used instead. For example, shareUserId 0 with app user 1001
                    // gives the parser 1001, while shareUserId 42 gives 42.
                    int i = (shareUserId == 0) ? MyApplication.getInstance().getAppUserId() : shareUserId;
                    rm = respParser.parseConfListResponse(i, jsonObj, needSyncCalendar);
                } else {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } else {
                LogUtil.e(TAG, "requestConfList->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requestConfList->json exception", e);
        } catch (ParserException e) {
            rm.errorCode = ErrorCodeConstants.UCC_ICALENDAR_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requestConfList->icalendar parse exception", e);
        }

        return rm;
    }

    /**
     * 请求创建马上会议
     *
     * @param partList
     * @return
     */
    public ReturnMessage requestCreateInstantConf(int appId, String confName, List<ConferencePart> partList, String from
            , String homeUrl, String domain, int language) {
        // Creates an instant conference as a JSON POST. optInt with default 0 means a reply
        // lacking "code" is read as code 0. Failures are normalized, and any non-JSON exception
        // becomes UCC_SERVER_RESPONSE_ERRORCODE.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conference/createRealtimeConference", true);
        try {
            JSONObject params = reqPacker.packCreateInstantConfParams(appId, confName, partList, from, homeUrl, domain, language);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.optInt("code", 0);
                if (rm.isSuccess()) {
                    rm.body = respParser.parseCreateInstantConfResponse(jsonObj);
                } else {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } else {
                LogUtil.e(TAG, "requestCreateInstantConf->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requestCreateInstantConf->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "requestCreateInstantConf->exception", e);
        }

        return rm;
    }

    /**
     * 创建预约会议
     *
     * @param shareUserId
     * @param conf
     * @return
     */
    public ReturnMessage requestCreateConf(int shareUserId, Conference conf) {
        // Creates a scheduled conference. On success it writes the server-assigned values back
        // into the caller's conf object and returns that same object as the body. Failures are
        // only logged with the full reply, not normalized.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conferencepc3/CreateReservConference_new", true);
        try {
            JSONObject params = reqPacker.packCreateConfParams(shareUserId, conf);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.optInt("code");
                if (rm.isSuccess()) {
                    // getJSONObject throws when "data" is absent; the JSONException catch then
                    // reports a parse error, and conf is left untouched.
                    JSONObject data = jsonObj.getJSONObject("data");
                    // Each field falls back to a default when missing: 0 for the ids and billing
                    // code and "" for both passwords. A reply with an empty data object therefore
                    // overwrites conf with those defaults.
                    conf.confId = data.optInt("conferenceid", 0);
                    conf.hosterPwd = data.optString("pcode1", "");
                    conf.confPwd = data.optString("pcode2", "");
                    conf.eventId = data.optLong("eventid", 0);
                    conf.billingCode = data.optInt("billingcode", 0);
                    conf.relateDiscussionId = data.optInt("groupId");
                    rm.body = conf;
                } else {
                    LogUtil.e(TAG, "requestCreateConf back valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requestCreateConf->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requestCreateConf->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "requestCreateConf->exception", e);
        }

        return rm;
    }

    /**
     * Updates a scheduled conference as a JSON POST, with appId, shareUserId and conf packed by
     * packUpdateConfParams. A reply lacking "code" reads as 0, and only the code is returned.
     */
    public ReturnMessage requestUpdateConf(int appId, String sessionId, int userId, int shareUserId, Conference conf) {
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conferencepc3/updateReservConference_new", true);
        try {
            JSONObject params = reqPacker.packUpdateConfParams(appId, shareUserId, conf);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.optInt("code", 0);
            } else {
                LogUtil.e(TAG, "requestCreateConf->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requestCreateConf->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "requestCreateConf->exception", e);
        }

        return rm;
    }

    /**
     * 邀请会议参会人
     *
     * @param confId
     * @param parts
     * @return
     */
    public ReturnMessage requsetInviteConfPart(int appId, String sessionId, int userId, int confId, List<MeetingConfPart> parts, int language) {
        // Invites attendees to a conference as a JSON POST, packed from confId, the parts and the
        // language. There is no body. Failure codes are normalized, and any non-JSON exception
        // becomes UCC_SERVER_RESPONSE_ERRORCODE.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conference/saveInvitedAttendByConferenceId", true);

        try {
            JSONObject params = reqPacker.packinviteConfPartParams(appId, confId, parts, language);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (!rm.isSuccess()) {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } else {
                LogUtil.e(TAG, "inviteConfPart->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "inviteConfPart->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "inviteConfPart->exception", e);
        }
        return rm;
    }

    /**
     * 删除与会人
     *
     * @param confId
     * @param parts
     * @return
     */
    public ReturnMessage deIUserFormConf(int appId, String sessionId, int userId, int confId, List<MeetingConfPart> parts, int language) {
        // Removes attendees using the same packer and body shape as the invite call, posted to
        // deIUserFormConf. Error handling is the same as the invite.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conference/deIUserFormConf", true);

        try {
            JSONObject params = reqPacker.packinviteConfPartParams(appId, confId, parts, language);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (!rm.isSuccess()) {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } else {
                LogUtil.e(TAG, "deIUserFormConf->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "deIUserFormConf->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "deIUserFormConf->exception", e);
        }
        return rm;
    }

    /**
     * 拒绝会议
     *
     * @param confId
     * @param status
     * @return
     */
    public ReturnMessage refusalMeeting(int appId, String sessionId, int userId, int confId, int status) {
        // Declines a conference as a JSON POST with confId and status packed by
        // refusalMeetingParams. Failure codes are normalized, and there is no body.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conference/refusalConference", true);

        try {
            JSONObject params = reqPacker.refusalMeetingParams(appId, confId, status);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (!rm.isSuccess()) {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } else {
                LogUtil.e(TAG, "refusalMeeting->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "refusalMeeting->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "refusalMeeting->exception", e);
        }
        return rm;
    }

    /**
     * 获取会议参会人员列表
     *
     * @param sessionId
     * @param userId
     * @param
     * @return
     */
    public ReturnMessage requestConfPartList(int appId, String sessionId, int userId, int confID, int status) {
        // Fetches a conference's attendee list as a JSON POST. sessionId and userId are passed
        // into the packed body. On success the body comes from parseGetConfPartsResponse, and
        // failures are normalized.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conference/getNoAddParticipants", true);
        try {
            JSONObject params = reqPacker.packGetConfPartParams(appId, sessionId, userId, confID, status);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseGetConfPartsResponse(jsonObj);
                } else {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } else {
                LogUtil.e(TAG, "requestConfPartList->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requestConfPartList->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "requestConfPartList->exception", e);
        }

        return rm;
    }

    /**
     * 请求加入马上会议
     *
     * @param appId
     * @param hostId
     * @param from
     * @param homePageUrl
     * @param tempUserId
     * @return
     */
    public ReturnMessage joinInstantConference(int appId, String hostId, String from, String homePageUrl, String tempUserId, String domain) {
        // Joins an instant conference as a JSON POST to the joinForNow path. On success the join
        // details are parsed by parseJoinConfResponse, and failures are normalized.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conference/joinForNow/2", true);
        try {
            JSONObject params = reqPacker.packInstantJoinConfParams(appId, hostId, from, homePageUrl, tempUserId, domain);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseJoinConfResponse(jsonObj);
                } else {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } else {
                LogUtil.e(TAG, "joinConference->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->exception", e);
        }

        return rm;
    }

    /**
     * Asks for dial-in access numbers as a JSON POST built from phoneNum, acFlag and strategy. On
     * success the body comes from parseGetAccessNumResponse; failure codes are not normalized.
     */
    public ReturnMessage requstAccessNum(int userId, String sessionId, String phoneNum, String acFlag, String strategy) {
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conferencepc3/getPhoneAccessNum", true);
        try {
            JSONObject params = reqPacker.packGetAccessNumParams(phoneNum, acFlag, strategy);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseGetAccessNumResponse(jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requstAccessNum->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requstAccessNum->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "requstAccessNum->exception", e);
        }

        return rm;
    }

    /**
     * Hangs up the given parties of a conference as a JSON POST keyed by billingCode. Only the
     * server code is returned.
     */
    public ReturnMessage requstHangUp(int userId, String sessionId, String billingCode, String[] partyIds) {
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conferencepc3/hangupParty", true);
        try {
            JSONObject params = reqPacker.packHangUpJoinConf(billingCode, partyIds);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
            } else {
                LogUtil.e(TAG, "requstHangUp->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requstHangUp->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "requstHangUp->exception", e);
        }

        return rm;
    }

    /**
     * Starts outbound calls to the listed parties as a JSON POST with billingCode and bridgeName.
     * On success the body comes from parseCallOutResponse; failure codes are returned as is.
     */
    public ReturnMessage requstCallOut(int userId, String sessionId, String billingCode, List<ConfCallOutPart> partyList, String bridgeName) {
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conferencepc3/ice2pg", true);
        try {
            JSONObject params = reqPacker.packCallOutJoinConf(billingCode, partyList, bridgeName);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseCallOutResponse(jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requstCallOut->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "requstCallOut->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "requstCallOut->exception", e);
        }


        return rm;
    }

    public ReturnMessage checkCallOut() {
        ReturnMessage rm = new ReturnMessage();
        //TODO: 需要补充 check call out 接口业务
        return rm;
    }

    /**
     * 请求加入预约会议
     *
     * @param appId
     * @param userId
     * @param confPwd
     * @param from
     * @param homePageUrl
     * @param tempUserId
     * @return
     */
    public ReturnMessage joinConference(int appId, String userId, String confPwd, String userAccount,
                                        String passWord, String nickName, String from, String homePageUrl, String tempUserId, String domain) {
        // Joins a scheduled conference as a JSON POST to join_reserv, packing ten identity and
        // origin fields. On success the reply uses the same join parser as the instant join.
        // Failure codes are neither normalized nor logged.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conferencepc3/join_reserv/", true);
        try {
            JSONObject params = reqPacker.packJoinConfParams(appId, userId, confPwd,
                    userAccount, passWord, nickName, from, homePageUrl, tempUserId, domain);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseJoinConfResponse(jsonObj);
                }
            } else {
                LogUtil.e(TAG, "joinConference->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->exception", e);
        }

        return rm;
    }

    /**
     * Variant of the join that also sends tempConfId and confID. On failure it logs the whole
     * reply, which the shorter overload does not.
     */
    public ReturnMessage joinConference(int appId, String userId, String confPwd, String userAccount,
                                        String passWord, String nickName, String from, String homePageUrl,
                                        String tempUserId, String domain, String tempConfId, int confID) {
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conferencepc3/join_reserv/", true);
        try {
            JSONObject params = reqPacker.packJoinConfParams(appId, userId, confPwd,
                    userAccount, passWord, nickName, from, homePageUrl, tempUserId, domain, tempConfId, confID);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseJoinConfResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "joinConference fail ==>" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "joinConference->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->exception", e);
        }

        return rm;
    }

    /**
     * Answers a conference invitation as a JSON POST. The share id, conference, host, status,
     * event id, recurrence flag and start time are packed by packProcessConfInviteParams. Only the
     * code is returned.
     */
    public ReturnMessage processConferenceInvitation(String sessionId, int userId, int shareId, int hostId, int confId, int status, long eventId, boolean isRecurrent, long startTime) {
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conference/processConferenceInvitation", true);
        try {
            JSONObject params = reqPacker.packProcessConfInviteParams(shareId, confId, hostId, status, eventId, isRecurrent, startTime);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
            } else {
                LogUtil.e(TAG, "joinConference->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->exception", e);
        }

        return rm;
    }

    /**
     * 请求服务器删除会议
     *
     * @return 若没有错误，则返回成功
     */
    public ReturnMessage cancelConference(int appId, int shareId, int confId, boolean isCycle, int language, int emailLanguage, long oriStart, long eventId) {
        // Cancels a scheduled conference, or a recurring one when isCycle is set, as a JSON POST.
        // Languages, original start and event id are passed to packCancelConf. Only the code is
        // returned.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conferencepc3/cancelReservConference_new", true);
        try {
            JSONObject params = reqPacker.packCancelConf(appId, shareId, confId, isCycle, language, emailLanguage, oriStart, eventId);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
            } else {
                LogUtil.e(TAG, "joinConference->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->exception", e);
        }

        return rm;
    }

    /**
     * 转发邀请邮件
     *
     * @param appId
     * @param sessionId
     * @param userId
     * @return
     */
    public ReturnMessage requestForwardConference(int appId, String sessionId, int userId, int shareUserId, int confId,
                                                  List<ConferencePart> parts, int language, long oriStartTime, long eventId, boolean isRecurrent) {
        // Forwards a conference invitation to the given parts as a JSON POST, with the occurrence
        // identified by oriStartTime, eventId and isRecurrent. Only the code is returned.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/conference/forwardConference_new", true);
        try {
            JSONObject params = reqPacker.packForwardConf(appId, shareUserId, confId, parts, language, oriStartTime, eventId, isRecurrent);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
            } else {
                LogUtil.e(TAG, "joinConference->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "joinConference->exception", e);
        }

        return rm;
    }

    /**
     * 请求获取用户对应的服务器地址
     *
     * @param userAccount
     * @param password
     * @param siteUrl
     * @return
     */
    public ReturnMessage requestLookupClusterUrl(String userAccount, String password, String siteUrl) {
        // Looks up which cluster serves an account by POST to the CAS lookUp path, adding site_url
        // only when non-empty. On success it builds a HistoryAccount from the typed account and
        // password plus the first "data" item. A missing "data" array, "uc_cluster_url" or
        // "site_id" throws and is reported as UCC_JSON_PARSE_ERRORCODE.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildCasUrl("/auth/lookUp", true);
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(5);
        reqParams.add(new BasicNameValuePair("user_account", userAccount));
        reqParams.add(new BasicNameValuePair("password", password));
        if (!TextUtils.isEmpty(siteUrl)) {
            reqParams.add(new BasicNameValuePair("site_url", siteUrl));
        }

        try {
            UCRequest request = new UCFormRequest(url, reqParams, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.getInt("code");
                if (rm.isSuccess()) {
                    HistoryAccount account = new HistoryAccount();
                    account.userAccount = userAccount;//用输入的账号和密码
                    account.password = password;
                    JSONObject item = jsonObj.getJSONArray("data").getJSONObject(0);
                    account.customCode = item.optString("customer_code");
                    String serverUrl = item.getString("uc_cluster_url");
                    // The cluster URL is normalized with correctServerUrl, the same step loginUC
                    // applies to its forward URL, so both store a base in the same form.
                    account.serverUrl = Constants.correctServerUrl(serverUrl);
                    account.siteId = item.getInt("site_id");
                    account.siteUrl = item.optString("site_url", "");
                    rm.body = account;
                }
            } else {
                LogUtil.e(TAG, "lookup->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "lookup->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "lookup->exception", e);
        }


        return rm;
    }

    /**
     * 上传日志文件
     *
     * @param logFile 日志文件
     * @return 若没有错误，则返回成功
     */
    public ReturnMessage uploadTraceLog(File logFile) {
        // Uploads a trace log file through sendFileRequest with no extra parameters or progress
        // handler. logFile must be non-null. A file that does not exist returns code 103 without
        // any request; otherwise the reply's code is returned.
        ReturnMessage rm = new ReturnMessage();
        if (!logFile.exists()) {
            rm.errorCode = 103;
        } else {
            JSONObject jsonObj = httpMgr.sendFileRequest(Constants.buildUccUrl("uploadTraceLog", true), null,
                    logFile, null);
            if (jsonObj != null) {
                try {
                    rm.errorCode = jsonObj.getInt("code");
                } catch (JSONException e) {
                    rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                    LogUtil.e(TAG, "updateHeadPortrait->json exception", e);
                }
            } else {
                LogUtil.e(TAG, "updateHeadPortrait->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        }

        return rm;
    }

    /**
     * 上传媒体文件
     *
     * @param mediaFile
     * @return
     */
    public ReturnMessage uploadMediaFile(File mediaFile, int mediaType, JobHandler jobHandler) {
        // Same flow as uploadTraceLog for a media file, except that jobHandler is passed to
        // sendFileRequest. A missing file returns 103 with no request.
        ReturnMessage rm = new ReturnMessage();
        if (!mediaFile.exists()) {
            rm.errorCode = 103;
        } else {
            JSONObject jsonObj = httpMgr.sendFileRequest(Constants.buildUccUrl("uploadTraceLog", true), null, mediaFile, jobHandler);
            if (jsonObj != null) {
                try {
                    rm.errorCode = jsonObj.getInt("code");
                } catch (JSONException e) {
                    rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                    LogUtil.e(TAG, "updateHeadPortrait->json exception", e);
                }
            } else {
                LogUtil.e(TAG, "updateHeadPortrait->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        }

        return rm;
    }

    /**
     * Downloads a URL to a local path. An empty URL or path gives code 101 and a missing parent
     * directory gives 104, both without a request. When a reply with a code arrives, the body is
     * set to localSavePath whatever that code is, so callers must check errorCode before trusting
     * the file.
     */
    public ReturnMessage downloadFile(String downUrl, String localSavePath) {
        ReturnMessage rm = new ReturnMessage();
        if (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(localSavePath)) {
            rm.errorCode = 101;
        } else {
            File localFile = new File(localSavePath);
            if (!localFile.getParentFile().exists()) {
                rm.errorCode = 104;
            } else {
                JSONObject jsonObj = httpMgr.downloadFile(downUrl, null, localSavePath);
                if (jsonObj != null) {
                    try {
                        rm.errorCode = jsonObj.getInt("code");
                        rm.body = localSavePath;
                    } catch (JSONException e) {
                        rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                        LogUtil.e(TAG, "downloadFile->json exception", e);
                    }
                } else {
                    LogUtil.e(TAG, "downloadFile->response of jsonObj is null!");
                    rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
                }
            }
        }

        return rm;
    }

    /**
     * 删除FS上的文件
     *
     * @param appId  应用ID
     * @param userId 用户ID
     * @param key    用户ID关联的key
     * @param fid    文件ID
     * @return
     */
    public ReturnMessage requestDeleteFSFile(int appId, long userId, String key, String fid) {
        // Deletes a file on the file server with a raw POST. The outcome is read from response
        // headers: X-Tang-Result 0 means success, and otherwise X-Tang-Error-Code becomes the
        // errorCode. A non-200 status or an exception is only logged; errorCode is not assigned on
        // those paths, so the caller sees the value ReturnMessage's constructor set.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = reqPacker.packFsDelParams(appId, userId, key, fid);
        UCRequest request = new UCFormRequest(Constants.buildUcfUrl("/hddel", false), reqParams, HttpPost.METHOD_NAME);
        HttpUriRequest httpRequest = null;
        try {
            // The UCFormRequest is turned into a raw HttpUriRequest here so that headers can be
            // read directly, bypassing sendCommonRequest's JSON handling.
            httpRequest = request.getHttpRequest();
            HttpResponse response = httpMgr.sendRequestForResponse(httpRequest);
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == HttpStatus.SC_OK) {
                int xTangResult = HttpManager.getResponseHeaderInt(response, "X-Tang-Result");
                if (xTangResult == 0) {
                    rm.errorCode = 0;
                    LogUtil.i(TAG, "requestDeleteFSFile->del file success, a = %d, u = %d, k = %s, fid = %s", appId, userId, key, fid);
                } else {
                    int xTangErrorCode = HttpManager.getResponseHeaderInt(response, "X-Tang-Error-Code");
                    rm.errorCode = xTangErrorCode;
                    LogUtil.i(TAG, "requestDeleteFSFile->del file failure, errorcode = %d, a = %d, u = %d, k = %s, fid = %s",
                            xTangErrorCode, appId, userId, key, fid);
                }
            } else {
                LogUtil.w(TAG, "requestDeleteFSFile->http response error, responseCode = %d, a = %d, u = %d, k = %s, fid = %s",
                        responseCode, appId, userId, key, fid);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "requestDeleteFSFile->exception, a = %d, u = %d, k = %s, fid = %s, msg = %s",
                    appId, userId, key, fid, e.getMessage());
        } finally {
            // As in the version check, the raw request is aborted on every path so the connection
            // is released.
            if (httpRequest != null) {
                httpRequest.abort();
            }
        }

        return rm;
    }

    /**
     * 联系人状态订阅
     *
     * @param orgID
     * @return
     */
    public ReturnMessage statusSubscribe(int orgID) {
        // Subscribes to presence updates for an organization by POST with org_id. Failure codes
        // are normalized, and there is no body.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(4);
        reqParams.add(new BasicNameValuePair("org_id", String.valueOf(orgID)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/org/statusSubscribe", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (!rm.isSuccess()) {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "statusSubscribe->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "statusSubscribe->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 联系人状态取消订阅
     *
     * @param orgID
     * @return
     */
    public ReturnMessage abortStatusSubscribe(int orgID) {
        // Reverses statusSubscribe for the same org_id through statusUnsubscribe, with the same
        // normalizing and no body.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>(4);
        reqParams.add(new BasicNameValuePair("org_id", String.valueOf(orgID)));
        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/org/statusUnsubscribe", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
                if (!rm.isSuccess()) {
                    rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                }
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "abortStatusSubscribe->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "abortStatusSubscribe->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 上传日志接口
     *
     * @param downUrl
     * @param desc
     * @return
     */
    public ReturnMessage uploadLog(String downUrl, String desc) {
        // Reports an uploaded log to the logUpload path. downUrl and desc are packed by
        // packUploadLogParam, and a null pack gives UCC_LOCAL_BUSINESS_ERRORCODE without sending.
        // Failure codes from the server are normalized.
        ReturnMessage rm = new ReturnMessage();
        // add params
        List<NameValuePair> reqParams = reqPacker.packUploadLogParam(downUrl, desc);
        if (reqParams == null) {
            rm.errorCode = ErrorCodeConstants.UCC_LOCAL_BUSINESS_ERRORCODE;
        } else {
            UCRequest request = new UCFormRequest(Constants.buildUccUrl("/common/logUpload", true), reqParams, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                try {
                    rm.errorCode = jsonObj.getInt("code");
                    if (!rm.isSuccess()) {
                        rm.errorCode = ErrorHandler.normalizeErrorCode(rm.errorCode);
                    }
                } catch (JSONException e) {
                    rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                    LogUtil.e(TAG, "uploadLog->json exception", e);
                }
            } else {
                LogUtil.e(TAG, "uploadLog->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        }

        return rm;
    }

    /**
     * 会议纪要列表查询请求
     *
     * @param confId
     * @param confStartTime
     * @return
     */
    public ReturnMessage requestSummaryListByConfId(int confId, long confStartTime) {
        // Lists the summaries of one conference occurrence, identified by confId and its start
        // time, as a JSON POST. A missing code reads as 0. On success the body comes from
        // parseConfSummaryListResponse; failures log the whole reply.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/confsummary/getConfSummaryListByConfId", true);
        try {
            JSONObject params = reqPacker.packRequestSummerayListParams(confId, confStartTime);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.optInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseConfSummaryListResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "queryConfSummaryByConfId back valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "queryConfSummaryByConfId->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "queryConfSummaryByConfId->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "queryConfSummaryByConfId->exception", e);
        }
        return rm;
    }

    /**
     * 会议纪要详细信息查询请求
     *
     * @param confId
     * @param confSummaryId
     * @return
     */
    public ReturnMessage requestConfSummaryInfo(int confId, int confSummaryId) {
        // Fetches one summary by conference and summary id as a JSON POST. A missing code reads as
        // 0, and on success the body comes from parseConfSummaryInfoResponse.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/confsummary/viewConfSummary", true);
        try {
            JSONObject params = reqPacker.packRequestSummerayInfoParams(confId, confSummaryId);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.optInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseConfSummaryInfoResponse(jsonObj);
                }
            } else {
                LogUtil.e(TAG, "queryConfSummaryInfo->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "queryConfSummaryInfo->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "queryConfSummaryInfo->exception", e);
        }
        return rm;
    }

    /**
     * 会议纪要查询请求(通过群组查询会议列表)
     *
     * @param grpId
     * @param startTime
     * @param endTime
     * @param limit
     * @return
     */
    public ReturnMessage requestConfListByGroupId(int grpId, long startTime, long endTime, int limit) {
        // Lists a group's conferences within a time window, capped by limit, as a JSON POST. On
        // success the body comes from parseConfListByGroupIdResponse; failures log the whole
        // reply.
        ReturnMessage rm = new ReturnMessage();
        String url = Constants.buildUniformUrl("/confsummary/getConfListByGroupId", true);
        try {
            JSONObject params = reqPacker.packRequestConfListByGrpIdParams(grpId, startTime, endTime, limit);
            UCRequest request = new UCJSONRequest(url, params, HttpPost.METHOD_NAME);
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                rm.errorCode = jsonObj.optInt("code");
                if (rm.isSuccess()) {
                    rm.body = respParser.parseConfListByGroupIdResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "queryConfSummaryByGroupId back valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "queryConfSummaryByGroupId->response of jsonObj is null!");
                rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            }
        } catch (JSONException e) {
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
            LogUtil.e(TAG, "queryConfSummaryByGroupId->json exception", e);
        } catch (Exception e) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            LogUtil.e(TAG, "queryConfSummaryByGroupId->exception", e);
        }
        return rm;
    }

    /**
     * 发送心跳
     * @return
     */
    public ReturnMessage sendHeartbeat() {
        // Sends a keep-alive POST with an empty parameter list to the heartbeat path. Only the
        // server code comes back, and a null reply gives UCC_SERVER_RESPONSE_ERRORCODE.
        ReturnMessage rm = new ReturnMessage();
        List<NameValuePair> reqParams = new ArrayList<NameValuePair>();

        UCRequest request = new UCFormRequest(Constants.buildUccUrl("/message/heartbeat", true), reqParams, HttpPost.METHOD_NAME);
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                rm.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
                LogUtil.e(TAG, "loginout->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "sendHeartbeat->response of jsonObj is null!");
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
        }
        return rm;
    }
}
