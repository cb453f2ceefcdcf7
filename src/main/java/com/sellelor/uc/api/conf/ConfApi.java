package com.sellelor.uc.api.conf;

import com.sellelor.uc.api.UCConnection;
import com.sellelor.uc.api.UCJsonRequest;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorCodeConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.CalendarAccount;
import com.sellelor.uc.biz.settings.EventSyncInfo;
import com.sellelor.uc.conf.json.ConfParamsPacker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conference service's calendar (Exchange) side: the user's bound calendar account and the
 * mapping between server conferences and the events of that calendar. Requests go as JSON
 * (ConfParamsPacker) to the uniform exchange service; answers are {code, msg, data}. Results:
 * errorCode 0 with the data in body, the server's code otherwise, 173 without an answer, 174 for an
 * answer that can't be read.
 */
public class ConfApi {
    private static final String TAG = "ConfApi";

    private static final ConfApi INSTANCE = new ConfApi();

    private final ConfParamsPacker packer = new ConfParamsPacker();

    public static ConfApi getInstance() {
        return INSTANCE;
    }

    /** Overridden by tests to answer without a server. */
    protected JSONObject post(String url, JSONObject body) {
        return UCConnection.getInstance().sendRequest(new UCJsonRequest(url, body, "POST"));
    }

    private ReturnMessage send(String path, JSONObject body) {
        ReturnMessage ret = new ReturnMessage();
        String url = Constants.buildUniformExchangeUrl(path, true);
        JSONObject response = post(url, body);
        if (response == null) {
            LogUtil.e(TAG, "send->no response from %s", url);
            ret.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            return ret;
        }
        try {
            ret.errorCode = response.getInt("code");
            ret.errorMessage = response.optString("msg");
            if (ret.isSuccess()) {
                ret.data = response.opt("data");
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "send->bad response from %s: %s", url, e.getMessage());
            ret.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
        }
        return ret;
    }

    /** The calendar account the user has bound, body CalendarAccount (null when none is bound). */
    public ReturnMessage requestBindInfo(int userId, String sessionId) {
        ReturnMessage ret;
        try {
            ret = send("/bindInfo", packer.packUserSession(userId, sessionId));
        } catch (JSONException e) {
            return new ReturnMessage(ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE);
        }
        if (ret.isSuccess() && ret.data instanceof JSONObject) {
            JSONObject data = (JSONObject) ret.data;
            if (data.has("accountId")) {
                CalendarAccount account = new CalendarAccount(true);
                account.accountId = data.optLong("accountId");
                account.accountName = data.optString("accountName", null);
                account.version = data.optLong("version", -1);
                account.extraJson = data.optString("extraJson", null);
                ret.body = account;
            }
        }
        return ret;
    }

    /** The calendar events the conferences are mapped to, body EventSyncInfo[] (one an entry of data). */
    public ReturnMessage requestGetExchangeSyncInfo(long[] eventIds) {
        ReturnMessage ret;
        try {
            ret = send("/syncInfo/get", packer.packEventIds(eventIds));
        } catch (JSONException e) {
            return new ReturnMessage(ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE);
        }
        if (ret.isSuccess() && ret.data instanceof JSONArray) {
            JSONArray data = (JSONArray) ret.data;
            EventSyncInfo[] infos = new EventSyncInfo[data.length()];
            for (int i = 0; i < infos.length; i++) {
                infos[i] = new EventSyncInfo(data.optJSONObject(i));
            }
            ret.body = infos;
        }
        return ret;
    }

    /** Maps the conference to the calendar event of the external id. */
    public ReturnMessage requestSetExchangeSyncInfo(long eventId, String externalId) {
        try {
            return send("/syncInfo/set", packer.packExternalSync(eventId, externalId));
        } catch (JSONException e) {
            return new ReturnMessage(ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE);
        }
    }

    /** The server conferences mapped to the calendar events, body JSONArray of {eventId, externalId ...}. */
    public ReturnMessage requestConfByExternalIds(String[] externalIds) {
        ReturnMessage ret;
        try {
            ret = send("/conference/byExternalIds", packer.packExternalIds(externalIds));
        } catch (JSONException e) {
            return new ReturnMessage(ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE);
        }
        if (ret.isSuccess()) {
            ret.body = ret.data instanceof JSONArray ? ret.data : new JSONArray();
        }
        return ret;
    }
}
