/*
 * Holds the identifiers for an audio-call conference and turns them into the JSON bodies the
 * different requests need. createForCurrentUser fills the user, session and resource ids from the
 * logged-in user and marks the nested user info as owner. Each to...Json method then picks the
 * subset of fields one request shape needs. A groupId of -1 means no group and is left out of the
 * basic and reserve bodies, while toJson always writes it.
 */
package com.sellelor.uc.biz.conf;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioCallConference implements Serializable {
	private static final long serialVersionUID = -4737732899710146645L;

    public static final String TAG = "AudioCallConference";

	public enum AudioCallRequestType {
		CREATE, JOIN, QUIT, SDKJOIN
	}

	public interface AudioCallListener {
		public void onSuccess(ReturnMessage result);

		public void onFailure(ReturnMessage result);
	}

	/**
	 * This is an inner, non-static class, so each instance is tied to an enclosing conference, and
	 * serializing one also serializes that conference.
	 */
	public class AudioCallConfUserInfo implements Serializable {
		private static final long serialVersionUID = 8179747408362962637L;
		public String userName;
		public int clientType;
		public String ipAddr;
		public boolean isOwner;

		public AudioCallConfUserInfo() {
			// These defaults match what createForCurrentUser sets: client type 6, an all-zero IP
			// and not owner.
			this.clientType = 6;
			this.ipAddr = "0.0.0.0";
			this.isOwner = false;
		}

		@Override
		public String toString() {
			return toJson().toString();
		}

		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			// A JSONException here is only printed, and the partly filled object is still
			// returned.
			try {
				json.put("userName", userName);
				json.put("clientType", clientType);
				json.put("ipAddr", ipAddr);
				json.put("isOwner", isOwner);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	}

	public int userId;
	public String sessionId;
	public int resId;
	/**
	 * -1 marks no group. The basic and reserve bodies omit the key in that case.
	 */
	public int groupId = -1;
	public int confType;
	public AudioCallConfUserInfo userInfo;
	public int tempConferenceId;
	public String reserveCode;
	public String token;
	public int tempUserId;

	public AudioCallConference() {
		super();
		userInfo = new AudioCallConfUserInfo();
	}
	
	@Override
	public String toString() {
		return toJson().toString();
	}
	
	/**
	 * Full dump of the conference, also used by toString. It writes groupId even when it is -1 and
	 * leaves out tempUserId.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("sessionId", sessionId);
			json.put("resId", resId);

			json.put("groupId", groupId);
			json.put("userInfo", userInfo.toJson());
			json.put("tempConferenceId", tempConferenceId);
			json.put("reserveCode", reserveCode);
			json.put("confType", confType);
			json.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * This and the following body builders return null instead of a partial object when a put
	 * fails, so callers must handle null.
	 */
	public JSONObject toBasicJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", this.userId);
			json.put("sessionId", this.sessionId);
			json.put("resId", this.resId);
			if (groupId != -1) {
				json.put("groupId", this.groupId);
			}
			json.put("userInfo", this.userInfo.toJson());
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

    public JSONObject toReserveJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", this.userId);
            json.put("sessionId", this.sessionId);
            json.put("tempConferenceId", this.tempConferenceId);
            json.put("reserveCode", this.reserveCode);
            if (groupId != -1) {
                json.put("groupId", this.groupId);
            }
            json.put("resId", this.resId);
            json.put("userInfo", this.userInfo.toJson());
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Identifies a temporary user inside a temporary conference, with no userInfo or groupId.
     */
    public JSONObject toTempUserJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", this.userId);
            json.put("sessionId", this.sessionId);
            json.put("resId", this.resId);
            json.put("tempConferenceId", this.tempConferenceId);
            json.put("tempUserId", this.tempUserId);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes groupId unconditionally, so -1 is sent when no group is set.
     */
    public JSONObject toGroupJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", this.userId);
            json.put("sessionId", this.sessionId);
            json.put("tempConferenceId", this.tempConferenceId);
            json.put("groupId", this.groupId);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the argument rather than the field as tempConferenceId, so the stored value stays
     * unchanged.
     */
    public JSONObject toTempJson(int tempConferenceId) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", this.userId);
            json.put("sessionId", this.sessionId);
            json.put("tempConferenceId", tempConferenceId);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Assumes a current user is set in MyApplication. userName is the numeric user id as text, so
	 * id 1024 gives "1024".
	 */
	public static AudioCallConference createForCurrentUser() {
		AudioCallConference conference = new AudioCallConference();
		conference.userId = MyApplication.getInstance().getAppUserId();
		conference.sessionId = MyApplication.getInstance().getCurrentUser().loginSessionID;
		conference.resId = MyApplication.getInstance().getCurrentUser().resourceId;
		conference.userInfo.clientType = 6;
		conference.userInfo.userName = conference.userId + "";
		conference.userInfo.isOwner = true;
		return conference;
	}
}
