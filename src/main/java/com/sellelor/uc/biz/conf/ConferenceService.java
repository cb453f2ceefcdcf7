package com.sellelor.uc.biz.conf;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.conf.json.ConferenceManager;

/**
 * Conference queries of the detail screen, answered by the conference service.
 */
public class ConferenceService {
    private static final ConferenceService INSTANCE = new ConferenceService();

    public static ConferenceService getInstance() {
        return INSTANCE;
    }

    /**
     * Conferences of shareUserId (0: the user) in [startTime, endTime], or the one of eventId
     * when it is positive; data: List<Conference>.
     */
    public ReturnMessage queryConferences(int shareUserId, long startTime, long endTime, long eventId) {
        return ConferenceManager.getInstance().queryConferences(shareUserId, startTime, endTime, eventId);
    }
}
