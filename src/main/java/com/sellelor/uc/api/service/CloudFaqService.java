package com.sellelor.uc.api.service;

import com.sellelor.uc.api.ResponseParser;
import com.sellelor.uc.api.UCConnection;
import com.sellelor.uc.api.UCFormRequest;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorCodeConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.AtMessage;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息类服务端接口(/uccserver/uccapi/message): @我的消息列表与删除, 群发消息的发送、列表与删除。
 * Results come as a ReturnMessage: errorCode is the server's code (0 success), 173 when no answer
 * came, 174 when the answer could not be read, 101 on a bad argument.
 */
public class CloudFaqService {
    private static final String TAG = "CloudFaqService";

    private static final CloudFaqService instance = new CloudFaqService();

    private final UCConnection httpClient = UCConnection.getInstance();

    private CloudFaqService() {
    }

    public static CloudFaqService getInstance() {
        return instance;
    }

    /**
     * @我的消息
     * @param atType 类型(群聊/讨论组...)
     * @param size 每页条数
     * @param page 页码(从0开始)
     * @param limit 最多条数
     * @return body List of AtMessage (message id, session and content type, sender)
     */
    public ReturnMessage requestAtMessageList(int atType, int size, int page, int limit) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("at_type", String.valueOf(atType)));
        params.add(new NameValuePair("count", String.valueOf(size)));
        params.add(new NameValuePair("page", String.valueOf(page)));
        params.add(new NameValuePair("limit", String.valueOf(limit)));
        ReturnMessage rm = new ReturnMessage();
        JSONObject json = httpClient.sendRequest(new UCFormRequest(Constants.buildUccUrl("/message/atList", true), params, "GET"));
        if (json == null) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            return rm;
        }
        try {
            rm.errorCode = json.getInt("code");
            if (rm.isSuccess()) {
                JSONArray data = json.optJSONArray("data");
                List<AtMessage> list = new ArrayList<AtMessage>();
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    AtMessage msg = new AtMessage();
                    msg.messageId = obj.getLong("msg_id");
                    msg.sessionType = obj.optInt("session_type");
                    msg.contentType = obj.optInt("content_type");
                    Contacter contacter = new Contacter();
                    contacter.contacterId = obj.optInt("user_id");
                    contacter.name = obj.optString("user_name", null);
                    msg.contacter = contacter;
                    list.add(msg);
                }
                rm.body = list;
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "requestAtMessageList->json exception: %s", e.getMessage());
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 删除@我的消息
     * @param atType 类型
     * @param period 时间范围
     * @param messageIds 消息ID
     */
    public ReturnMessage requestDeleteAtMessages(int atType, int period, List<Long> messageIds) {
        if (messageIds == null) {
            return new ReturnMessage(101);
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("at_type", String.valueOf(atType)));
        params.add(new NameValuePair("period", String.valueOf(period)));
        params.add(new NameValuePair("msg_ids", new JSONArray(messageIds).toString()));
        ReturnMessage rm = new ReturnMessage();
        JSONObject json = httpClient.sendRequest(new UCFormRequest(Constants.buildUccUrl("/message/atDelete", true), params, "POST"));
        if (json == null) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            return rm;
        }
        try {
            rm.errorCode = json.getInt("code");
        } catch (JSONException e) {
            LogUtil.e(TAG, "requestDeleteAtMessages->json exception: %s", e.getMessage());
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
        }
        return rm;
    }

    /** Sends the request; the answer's code becomes errorCode, and with parseMessages a success's body is its List of Message. */
    private ReturnMessage send(String path, List<NameValuePair> params, String method, boolean parseMessages) {
        ReturnMessage rm = new ReturnMessage();
        JSONObject json = httpClient.sendRequest(new UCFormRequest(Constants.buildUccUrl(path, true), params, method));
        if (json == null) {
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            return rm;
        }
        try {
            rm.errorCode = json.getInt("code");
            if (rm.isSuccess() && parseMessages) {
                rm.body = new ResponseParser().parseMessageList(json);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "%s->json exception: %s", path, e.getMessage());
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
        }
        return rm;
    }

    /**
     * 群发消息列表: the user's group-sent messages before queryTime (0: now), after lastMsgId's page
     * when it is positive.
     * @return body List of Message
     */
    public ReturnMessage queryGroupMessages(int count, long queryTime, long lastMsgId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("count", String.valueOf(count)));
        params.add(new NameValuePair("time", String.valueOf(queryTime)));
        if (lastMsgId > 0) {
            params.add(new NameValuePair("last_msg_id", String.valueOf(lastMsgId)));
        }
        return send("/message/groupSendList", params, "GET", true);
    }

    /** 删除群发消息: the messages of the ids, all of them when msgIds is null. */
    public ReturnMessage deleteMessages(long[] msgIds) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (msgIds != null) {
            JSONArray ids = new JSONArray();
            for (long id : msgIds) {
                ids.put(id);
            }
            params.add(new NameValuePair("msg_ids", ids.toString()));
        } else {
            params.add(new NameValuePair("all", "1"));
        }
        return send("/message/groupSendDelete", params, "POST", false);
    }

    /** 群发消息: sends the text to each of the users (sent at the given time, seconds). */
    public ReturnMessage sendGroupMessage(int time, int[] userIds, String message) {
        if (userIds == null || message == null) {
            return new ReturnMessage(101);
        }
        JSONArray ids = new JSONArray();
        for (int id : userIds) {
            ids.put(id);
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("to_user_ids", ids.toString()));
        params.add(new NameValuePair("content", message));
        params.add(new NameValuePair("time", String.valueOf(time)));
        return send("/message/groupSend", params, "POST", false);
    }
}
