/*
 * Request whose params are a name-value list, encoded as UTF-8 form text by ParamEncoder.
 * UCRequest.buildUrl uses that text as the POST body or the GET query. addCommonParams appends
 * user_id and session_id, and removeUserParams deletes them before a resend so the list does not
 * gain duplicates.
 */
package com.sellelor.uc.api;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.james.mime4j.stream.NameValuePair;

/**
 * 发送为FORM表单方式的HTTP请求
 */
public class UCFormRequest extends UCRequest {

    /**
     * Holds the list passed to the constructor itself, so adds and removes change that list. It
     * may be null until addCommonParams creates one.
     */
    protected List<NameValuePair> params;

    public UCFormRequest(String url, List<NameValuePair> data, String method) {
        this.params = data;
        this.url = url;
        this.method = method;
        // paramType 0 makes isFormType true, which selects the form-urlencoded Content-Type when
        // posting.
        this.paramType = 0;
    }

    @Override
    public void removeUserParams() {
        if (params == null) {
            return;
        }
        // Removal goes through the iterator so the list can be changed while it is walked. Every
        // pair with either name is removed, including duplicates.
        Iterator<NameValuePair> itr = params.iterator();
        while (itr.hasNext()) {
            NameValuePair pair = itr.next();
            if ("user_id".equals(pair.getName()) || "session_id".equals(pair.getName())) {
                itr.remove();
            }
        }
    }

    @Override
    public String getBodyText() {
        return ParamEncoder.encodeParams(params, "UTF-8");
    }

    @Override
    public String toString() {
        String paramStr = ParamEncoder.toLogString(params);
        return "UCFormRequest{" + "url=" + url + "\n method=" + method + ", resendTimes = " + resendTimes + "\n params:" + paramStr + '}';
    }

    @Override
    public void addCommonParams() {
        if (params == null) {
            // Lets a request built without data still carry the user params.
            params = new ArrayList<NameValuePair>(2);
        }
        UserInfo user = MyApplication.getInstance().getCurrentUser();
        // With no current user nothing is added, and the request is sent without user params.
        if (user == null) {
            LogUtil.d("UCFormRequest", "setCommonParams->invalid current user null");
            return;
        }
        params.add(new NameValuePair("user_id", String.valueOf(user.contacterId)));
        // The session value comes from MyApplication's login session ID rather than from the
        // UserInfo object used for the user id.
        params.add(new NameValuePair("session_id", String.valueOf(MyApplication.getInstance().getLoginSessionID())));
    }
}
