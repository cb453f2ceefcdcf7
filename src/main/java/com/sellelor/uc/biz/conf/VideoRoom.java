/*
 * Holds video-room data, with ids and codes as strings, and converts it into a Conference with
 * isGnetConf set.
 */
package com.sellelor.uc.biz.conf;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;

import java.io.Serializable;

public class VideoRoom implements Serializable {
    
    public String confId;
    public String hosterPwd;
    public String billingCode;
    public String roomId;
    public String confPwd;
    public String discussionId;
    public String confName;
    public int[] attendeeIds;
    public int hosterId;
    public long startTime;
    public long endTime;
    public int duration;
    public int maxAttendees;
    public int confState;
    public String videoUrl;
    public int syncState;
    
    public Conference toConference() {
    	Conference conference = new Conference();
    	conference.discussionId = discussionId;
    	conference.confName = confName;
    	conference.isGnetConf = true;
    	conference.hosterId = hosterId;
    	conference.hosterPwd = hosterPwd;
    	conference.confPwd = confPwd;
    	// The host name comes from the cache first; it falls back to fetchContacter only when the
    	// cache returns null.
    	conference.hosterName = ContacterCache.getInstance().getNameOrFetch(conference.hosterId, false);
    	if (conference.hosterName == null) {
    		Contacter hoster = ContacterCache.getInstance().fetchContacter(conference.hosterId);
    		if (hoster != null) {
    			conference.hosterName = hoster.name;
    		}
    	}
    	// Both numbers parse inside one try, so a bad billingCode also leaves confId at 0: for
    	// example, billingCode "x" throws before confId is read. Times, attendees and the room id
    	// are not copied.
    	try {
    		conference.billingCode = Integer.valueOf(this.billingCode);
    		conference.confId = Integer.valueOf(this.confId);
    	} catch (Exception e) {
    		LogUtil.d("VideoRoom", "toConference ->   err to convert to integer number " + billingCode + "/ " + confId);
    	}
    	return conference;
    }
}
