package com.sellelor.uc.conf.json;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.conf.ConfBriefBean;
import com.sellelor.uc.biz.conf.ConfBriefResponse;
import com.sellelor.uc.biz.conf.Conference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Conference list queries of the local conference cache (biz.conf.ConferenceManager): id lists
 * ("briefs") of a range or of the changes since a time, and the conferences themselves (a page,
 * a batch of ids, the recurrent ones, all of them). Sent through conf.json.ConferenceManager.
 */
public class ConferenceRequester {
    private static final ConferenceRequester INSTANCE = new ConferenceRequester();

    private ConfParamsPacker packer = new ConfParamsPacker();

    public static ConferenceRequester getInstance() {
        return INSTANCE;
    }

    private ConferenceManager client() {
        return ConferenceManager.getInstance();
    }

    /** {"data": {"curServerTime": t, "list": [{"eventId", "createTime", "startTime", "endTime", "updateTime"}]}}. */
    static final ConferenceManager.DataParser BRIEF_PARSER = new ConferenceManager.DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            JSONObject data = response.getJSONObject("data");
            ConfBriefResponse result = new ConfBriefResponse();
            result.curServerTime = data.optLong("curServerTime");
            JSONArray list = data.optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    ConfBriefBean brief = new ConfBriefBean();
                    brief.id = obj.getLong("eventId");
                    brief.createTime = obj.optLong("createTime");
                    brief.startTime = obj.optLong("startTime");
                    brief.endTime = obj.optLong("endTime");
                    brief.updateTime = obj.optLong("updateTime");
                    result.briefList.add(brief);
                }
            }
            return result;
        }
    };

    private final ConferenceManager.DataParser conferencesParser = new ConferenceManager.DataParser() {
        @Override
        public Object parse(JSONObject response) throws JSONException {
            JSONArray array = response.optJSONArray("data");
            if (array == null) {
                return new ArrayList<Conference>(0);
            }
            return new ArrayList<Conference>(new com.sellelor.uc.api.ResponseParser().parseConferences(array).values());
        }
    };

    /** Ids of the conferences in [startTime, endTime]; body: ConfBriefResponse. */
    public ReturnMessage requestConfBriefList(final int shareUserId, final long startTime, final long endTime) {
        return client().send(ConferenceManager.confUrl("/brief/list"), new ConferenceManager.BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packTimeRangeQuery(shareUserId, startTime, endTime);
            }
        }, BRIEF_PARSER);
    }

    /** Ids of the conferences changed since actionTime; body: ConfBriefResponse (errorCode 4055: too old, load all again). */
    public ReturnMessage requestChangedConfBriefList(final int shareUserId, final long actionTime) {
        return client().send(ConferenceManager.confUrl("/brief/changed"), new ConferenceManager.BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packStartTimeQuery(shareUserId, actionTime);
            }
        }, BRIEF_PARSER);
    }

    /** One page of conferences; body: List<Conference>. */
    public ReturnMessage requestConfList(final int shareUserId, final long startTime, final long endTime, final int page,
                                         final int limit, final long eventIdFilter, final boolean isAsc) {
        return client().send(ConferenceManager.confUrl("/list"), new ConferenceManager.BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packConfListQuery(shareUserId, startTime, endTime, page, limit, eventIdFilter, isAsc);
            }
        }, conferencesParser);
    }

    /** The conferences of the ";"-separated eventIds; body: List<Conference>. */
    public ReturnMessage requestBatchConfDetail(final int shareUserId, final long startTime, final long endTime,
                                                final String eventIds) {
        return client().send(ConferenceManager.confUrl("/query"), new ConferenceManager.BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packEventQuery(shareUserId, startTime, endTime, 0, eventIds);
            }
        }, conferencesParser);
    }

    /** The recurrent conferences (in [startTime, endTime]; 0 for no bound); body: List<Conference>. */
    public ReturnMessage requestRecurrentConfList(final int shareUserId, final long startTime, final long endTime) {
        return client().send(ConferenceManager.confUrl("/recurrent/list"), new ConferenceManager.BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packTimeRangeQuery(shareUserId, startTime, endTime);
            }
        }, conferencesParser);
    }

    /** Every conference of the user, for a full sync; body: List<Conference>. */
    public ReturnMessage requestSyncConfList() {
        return client().send(ConferenceManager.confUrl("/sync/list"), new ConferenceManager.BodyBuilder() {
            @Override
            public JSONObject build() throws JSONException {
                return packer.packEmpty();
            }
        }, conferencesParser);
    }
}
