package com.sellelor.uc.service.cloud;

import com.sellelor.uc.api.UCConnection;
import com.sellelor.uc.api.UCFormRequest;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.CloudFaqBean;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud FAQ service: a question a conference is scheduled about, read by its key (the open
 * api server, /extapi/faq). Results: errorCode is the server's code (0 success), 173 when no answer
 * came, 174 when the answer could not be read, 101 on a bad argument.
 */
public class CloudFaqService {
    private static final String TAG = "CloudFaqService";

    private static final CloudFaqService instance = new CloudFaqService();

    public static CloudFaqService getInstance() {
        return instance;
    }

    /**
     * The question of the key.
     * @return body CloudFaqBean (subject, place, start and length in seconds, users to invite)
     */
    public ReturnMessage getQuestion(String questionKey) {
        if (questionKey == null || questionKey.length() == 0) {
            return new ReturnMessage(101);
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("question_key", questionKey));
        ReturnMessage rm = new ReturnMessage();
        JSONObject json = UCConnection.getInstance().sendRequest(
                new UCFormRequest(Constants.buildExtApiUrl("/faq/question", true), params, "GET"));
        if (json == null) {
            rm.errorCode = 173;
            return rm;
        }
        try {
            rm.errorCode = json.getInt("code");
            JSONObject data = json.optJSONObject("data");
            if (rm.isSuccess() && data != null) {
                CloudFaqBean bean = new CloudFaqBean();
                bean.title = data.optString("title", null);
                bean.location = data.optString("location", null);
                bean.startTime = data.optLong("start_time");
                bean.duration = data.optInt("duration");
                JSONArray users = data.optJSONArray("user_ids");
                for (int i = 0; users != null && i < users.length(); i++) {
                    bean.userIds.add(users.getInt(i));
                }
                rm.body = bean;
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "getQuestion->json exception: %s", e.getMessage());
            rm.errorCode = 174;
        }
        return rm;
    }
}
