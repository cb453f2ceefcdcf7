/*
 * Models one calendar conference: its times, host, passwords, flags, attendee parts, recurrence
 * rule and address. The attendee helpers filter partList by partType (1 user, 2 external, 3 phone)
 * into contacts, JSON or an id string. Some of them return null and some an empty list when there
 * are no parts. The state checks combine confState, the recurrence cancel flag and the clock in
 * seconds. Identity rests on eventId, plus startTime for recurrent copies, and drives equals,
 * hashCode and sorting. parseConfAddress reads the address out of the extraInfo JSON, and
 * buildAddressJson writes it back in the same shape.
 */
package com.sellelor.uc.biz.conf;

import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfCalculator;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfExclude;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfTime;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conference implements Serializable, Cloneable, Comparable {
    /** serialVersionUID */
    private static final long serialVersionUID = 4693981652476538833L;
    public static final String TAG = "Conference";

    public long eventId;
    public long parentEventId;
    public String externalId;
    public int eventSource = 0;
    public long lastSyncDate;
    public int confId;
    public String confName;
    /**
     * The start of the UTC day that holds startTime, in seconds; updateConfDate sets it.
     */
    public long confDate;

    /**
     * Seconds since the epoch: getConfState and isFinished compare these with
     * System.currentTimeMillis() / 1000.
     */
    public long startTime;
    public long endTime;
    public int hosterId;
    public String hosterName;
    public String hosterPwd;
    public String confPwd;
    public String confAddressText;
    public ConfAddress confAddress;// extra info->address parse
    /**
     * Server state code: getConfState, canInvite and isCanceled read 5 as cancelled, and
     * memberInRoom reads 3 as running.
     */
    public int confState;
    public String confDesc;
    public String timezone;
    public int relateDiscussionId;
    public String discussionId;
    public boolean isGnetConf;
    public boolean isAllowHardware;
    public boolean isAllowBox;
    public boolean isAllowLync;
    public boolean isWholeDayConf;
    public boolean isRecurrent;
    public boolean isInstant;
    public boolean isLocked;
    public boolean isAllowVideo;

    public int speakerUserId;
    public RecurrentConfProperty recurrentProperty;
    public long lastUpdateTime;
    /**
     * Attendee parts: the getters below read partType 1 as an internal user, 2 as an external
     * value and 3 as a phone contact.
     */
    public List<ConferencePart> partList;
    public List<RecurrentConfExclude> reConfExcludeList;
    public int confMode;
    public int billingCode;
    public String subject;
    public String extraInfo;
    public List<RecurrentConfTime> recurrentTimeList;
    public long localUpdateTime;
    public boolean isVisible = true;
    public long lastModifyTime;
    public int reserved;
    public int confFlags;
    public long createTime;
    public long serverTime;// 服务器时间
    public boolean isSyncable = true;
    public int syncState;
    public long modifyTime;
    public boolean isPending = false;

    public String rooms;

    public String streamUrl = "";
    public String streamPwd = "";
    /**
     * Bit value 4 marks a cancelled occurrence; isRecurrentCancelled reads it only when
     * isRecurrent is set.
     */
    public int recurrentFlags;

    public boolean isVideoMode = false;
    public boolean isLargeGroup = false;

    public int videoType;
    /** The current user's answer to the invitation: 0 not yet, 1 accepted, 2 declined. */
    public int inviteState;

    /** Event id of the series when this copy edits a single occurrence (0 otherwise). */
    public long originalEventId;
    /** Set for a conference that came from an outside calendar: it can't be forwarded or edited here. */
    public boolean isExternal;
    /** Whether people outside the organization may attend. */
    public boolean isAllowExternal;
    /** Property bits of the event (4: the occurrence's start time stands for the whole series). */
    public int propertyFlags;
    /** Whether the hardware-video option is offered for this conference. */
    public boolean hardwareEnabled;
    /** Whether the box (room terminal) option is off for this conference. */
    public boolean boxDisabled;
    /** Whether the attendees may see the conference passwords. */
    public boolean showPassword = true;
    /** Whether attendee avatars are hidden. */
    public boolean hideImage;
    /** Id and state (1: started) of the online conference behind this event. */
    public int gnetConfId;
    public int gnetState;
    /** Update flag and room ids of an event read from an outside calendar (X-WR-UPD-FLAG, X-WR-ROOMID). */
    public int updateFlag;
    public String roomId;
    /** The occurrence of a recurrent event that runs now or comes next, worked out when the event is read. */
    public RecurrentConfTime latestRecurrent;
    /** Set when only the whole series can be forwarded, not a single occurrence. */
    public boolean isSeriesOnly;
    /** Whether the forward picker also offers the recent sessions. */
    public boolean forwardExtra;


    @Override
    public int compareTo(Object o) {
        // A non-Conference argument throws ClassCastException; the order itself comes from
        // compareByStartTime.
        return compareByStartTime((Conference) o);
    }

    public String toShortString() {
        return " eventId=" + eventId + " eventSource=" + eventSource + ",externalId=" + externalId
                + ",confName=" + confName + "\n";
    }

    @Override
    public String toString() {
        return "Conference [confID=" + confId + ", parentEventID=" + parentEventId + ", eventID=" + eventId
                + ", externalId=" + externalId + ", eventSource=" + eventSource + ", lastSyncDate=" + lastSyncDate
                + ", confName=" + confName + ", confDate=" + confDate + ", startTime=" + startTime + ", endTime="
                + endTime + ", hosterID=" + hosterId + ", hosterName=" + hosterName + ", hosterPwd=" + hosterPwd
                + ", confPwd=" + confPwd + ", confAddress=" + confAddressText + ", confDesc=" + confDesc + ", timezone="
                + timezone + ", confState=" + confState + ", relateDiscussionID=" + relateDiscussionId
                + ", isGnetConf=" + isGnetConf + ", isAllowHardware=" + isAllowHardware + ", isAllowBox=" + isAllowBox
                + ", isAllowLync=" + isAllowLync + ", isWholeDayConf=" + isWholeDayConf + ", isRecurrent="
                + isRecurrent + ", isInstantConf=" + isInstant + ", isLocked=" + isLocked + ", speakerUserID="
                + speakerUserId + ", recurrentprop=" + recurrentProperty + ", billingCode=" + billingCode
                + ", localUpdateTime=" + localUpdateTime + ", partList="
                + (partList != null ? Arrays.toString(partList.toArray()) : null) + ", "
                + "reConfExcludeList=" + (reConfExcludeList != null ? Arrays.toString(reConfExcludeList.toArray()) : null)
                + ", rooms=" + rooms
                + ", streamUrl=" + streamUrl 
                + ", streamPwd=" + streamPwd 
                + ", isVideoMode=" + isVideoMode
                + ", isLargeGroup=" + isLargeGroup + "]" + "\n";
    }

    /**
     * Needs all three: non-empty extraInfo, a non-null confAddress and confAddress.isValid().
     * confAddress is filled by parseConfAddress, so an object whose address was never parsed or
     * assigned returns false.
     */
    public boolean hasAddress() {
        if (TextUtils.isEmpty(extraInfo)) {
            return false;
        }
        if (confAddress == null) {
            return false;
        }
        if (confAddress.isValid()) {
            return true;
        }
        return false;
    }

    /**
     * An earlier start comes first, and eventId breaks ties; a null argument sorts after this one
     * (returns -1). Example: two starts of 100 with eventIds 7 and 9 give -1.
     */
    public int compareByStartTime(Conference conf1) {
        if (conf1 == null) {
            return -1;
        }
        if (startTime < conf1.startTime) {
            return -1;
        } else if (startTime > conf1.startTime) {
            return 1;
        } else {
            if (eventId < conf1.eventId) {
                return -1;
            } else if (eventId > conf1.eventId) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit eventId in from its low and then its high 32 bits. startTime is left
        // out, so recurrent copies that equals tells apart still share a hash, which the
        // equals/hashCode contract allows.
        result = prime * result + (int) getEventId();
        result = prime * result + (int) (getEventId() >> 32);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        Conference other = (Conference) obj;
        // A recurrent and a non-recurrent object are never equal, even when they share an eventId.
        if ((!other.isRecurrent && isRecurrent) || (other.isRecurrent && !isRecurrent)) {
            return false;
        }
        // Recurrent objects stand for single occurrences, so the start must match too. Example:
        // the same series at startTime 1000 and at 87400 compares unequal.
        return other.isRecurrent
                ? (other.eventId == eventId && other.startTime == startTime) : (other.eventId == eventId);

    }

    /**
     * Descrip：get ConferencePart str
     */
    public String getPartString() {
        // Returns "" when there are no parts. User parts contribute userId, external parts
        // externalValue, and any other type an empty field that still gets its separator.
        String partstr = "";
        if (partList != null && partList.size() > 0) {
            StringBuilder sBuilder = new StringBuilder();
            Iterator it = partList.iterator();
            while (it.hasNext()) {
                ConferencePart part = (ConferencePart) it.next();
                switch (part.partType) {
                    case 1:
                        sBuilder.append(part.userId);
                        break;
                    case 2:
                        sBuilder.append(part.externalValue);
                        break;
                    default:
                        break;
                }
                sBuilder.append(";");
            }
            // Drops only the final ';'. Example: a user 5, an external a@b and a phone part build
            // "5;a@b;;", which becomes "5;a@b;".
            partstr = sBuilder.substring(0, sBuilder.length() - 1);
            LogUtil.i(TAG, String.format("ConferencePart : %s", partstr));
        } else {
            LogUtil.d(TAG, "getConferencePartString -> partList is empty !!!");
        }
        return partstr;
    }


    public JSONArray getPhoneAttendees() {
        // Returns null rather than an empty array when there are no parts. Phone parts without a
        // phoneContacter are skipped, so the array can still come back empty.
        JSONArray phoneArr = new JSONArray();
        if (partList != null && partList.size() > 0) {
            for (ConferencePart item : partList) {
                if (item.partType == 3) {
                    JSONObject phoneobj = new JSONObject();
                    try {
                        if (null != item.phoneContacter) {
                            phoneobj.put("phone", item.phoneContacter.getPhone());
                            phoneobj.put("name", item.phoneContacter.getName());
                            phoneobj.put("email", item.phoneContacter.getEmail());
                            phoneArr.put(phoneobj);
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "getPhoneAttendeeArrayList json exception: " + e);
                    }
                }
            }
        } else {
            LogUtil.d(TAG, "getPhoneAttendeeArrayList->parts.len less than 0, parts = %s", partList);
            return null;
        }
        return phoneArr;
    }

    public List<PhoneContacter> getPhoneContacts() {
        // Copies each phone part's name, phone and email into a new PhoneContacter, so changing
        // the result leaves the parts untouched. Returns null when partList is empty.
        List<PhoneContacter> list = new ArrayList<PhoneContacter>();

        if (partList == null || partList.size() <= 0) {
            LogUtil.e(TAG, "partList is null");
            return null;
        }

        for (ConferencePart item : partList) {
            if (item.partType == 3) {
                PhoneContacter phoneContacter = new PhoneContacter();
                if (null != item.phoneContacter) {
                    phoneContacter.setPhone(item.phoneContacter.getPhone());
                    phoneContacter.setName(item.phoneContacter.getName());
                    phoneContacter.setEmail(item.phoneContacter.getEmail());
                    list.add(phoneContacter);
                }
            }
        }

        return list;
    }

    /**
     * Returns null on no parts, and each external part becomes an ExternalContact of type 2.
     * getExternalContactList does the same but returns an empty list instead of null.
     */
    public List<ExternalContact> getExternalContacts() {
        if (partList == null || partList.size() <= 0) {
            return null;
        }

        List<ExternalContact> list = new ArrayList<ExternalContact>();
        for (ConferencePart item : partList) {
            if (item.partType == 2) {
                ExternalContact ec = new ExternalContact((byte) 2, item.externalValue);
                list.add(ec);
            }
        }

        return list;
    }

    /**
     * Never returns null; it looks up each user part in ContacterCache by userId, in part order.
     */
    public List<Contacter> getContacters() {
        List<Contacter> list = new ArrayList<Contacter>();
        if (partList == null || partList.size() <= 0) {
            return list;
        }
        for (ConferencePart item : partList) {
            if (item.partType == 1) {
                list.add(ContacterCache.getInstance().fetchContacter(item.userId));
            }
        }
        return list;
    }

    public List<ExternalContact> getExternalContactList() {
        List<ExternalContact> list = new ArrayList<ExternalContact>(0);
        if (partList != null && partList.size() > 0) {
            for (ConferencePart item : partList) {
                if (item.partType == 2) {
                    ExternalContact ec = new ExternalContact(item.partType, item.externalValue);
                    list.add(ec);
                }
            }
        }
        return list;
    }

    /**
     * Like getPhoneContacts: it returns null on no parts and skips phone parts that lack contact
     * details.
     */
    public List<PhoneContacter> getPhoneContactList() {
        List<PhoneContacter> list = new ArrayList<PhoneContacter>();
        if (partList != null && partList.size() > 0) {
            for (ConferencePart pc : partList) {
                if (pc.partType == 3 && pc.phoneContacter != null) {
                    PhoneContacter val = new PhoneContacter();
                    val.setName(pc.phoneContacter.getName());
                    val.setPhone(pc.phoneContacter.getPhone());
                    val.setEmail(pc.phoneContacter.getEmail());
                    list.add(val);
                }
            }
        } else {
            return null;
        }
        return list;
    }

    /**
     * Rounds startTime down to a multiple of 86400 seconds, the UTC midnight of its day. Example:
     * for startTime 90000, 90000 % 86400 = 3600, so confDate is 86400.
     */
    public void updateConfDate() {
        // 计算会议日期值
        confDate = this.startTime - (this.startTime % 86400L);
    }

    public boolean isHoster(int userID) {
        return userID == hosterId;
    }

    /**
     * Returns the partStatus of the first part whose userId matches, whatever that part's type. It
     * returns -1 when partList is empty or no part matches.
     */
    public int getPartStatus(int userID) {
        int status = -1;
        if (ListUtil.isEmpty(partList)) {
            LogUtil.d(TAG, " eventId :  " + eventId + " partList is null");
            return -1;
        }
        Iterator<ConferencePart> it = partList.iterator();
        while (it.hasNext()) {
            ConferencePart part = it.next();
            if (part.userId == userID) {
                status = part.partStatus;
                break;
            }
        }
        return status;
    }

    public boolean isParticipant(int userID) {
        // A part that is found but has a negative partStatus also counts as not participating.
        return getPartStatus(userID) >= 0;
    }

    /**
     * A cancelled conference (state 5) returns true before any other check. Otherwise the host
     * gets false, and anyone else gets true only when absent from the parts.
     */
    public boolean canInvite(int currentU) {
        if (5 == this.confState) {
            return true;
        }
        if (this.hosterId == currentU) {
            return false;
        }
        return !isParticipant(currentU);
    }

    public long getEventId() {
        return eventId;
    }

    @Override
    public Object clone() {
        Conference conf = null;
        try {
            // super.clone gives a shallow copy, so partList, reConfExcludeList, recurrentTimeList,
            // recurrentProperty and confAddress are shared with the original; replace a list
            // before changing it in the copy.
            conf = (Conference) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.i(TAG, "clone failed", e);
            // This branch copies only the fields assigned below; every other field keeps its
            // declared default.
            conf = new Conference();
            conf.confFlags = this.confFlags;
            conf.confAddressText = this.confAddressText;
            conf.confDate = this.confDate;
            conf.confDesc = this.confDesc;
            conf.confId = this.confId;
            conf.confName = this.confName;
            conf.confPwd = this.confPwd;
            conf.confState = this.confState;
            conf.endTime = this.endTime;
            conf.eventId = this.eventId;
            conf.hosterId = this.hosterId;
            conf.hosterName = this.hosterName;
            conf.hosterPwd = this.hosterPwd;
            conf.isGnetConf = this.isGnetConf;
            conf.isInstant = this.isInstant;
            conf.isLocked = this.isLocked;
            conf.isRecurrent = this.isRecurrent;
            conf.isWholeDayConf = this.isWholeDayConf;
            conf.confMode = this.confMode;
            conf.lastUpdateTime = this.lastUpdateTime;
            conf.partList = this.partList;
            conf.reConfExcludeList = this.reConfExcludeList;
            conf.recurrentProperty = this.recurrentProperty;
            conf.relateDiscussionId = this.relateDiscussionId;
            conf.speakerUserId = this.speakerUserId;
            conf.startTime = this.startTime;
            conf.timezone = this.timezone;
            conf.syncState = this.syncState;
            conf.localUpdateTime = this.localUpdateTime;
            conf.discussionId = this.discussionId;
            conf.isAllowVideo = this.isAllowVideo;
            conf.isSyncable = this.isSyncable;
            conf.rooms = this.rooms;
            conf.isAllowHardware = this.isAllowHardware;
            conf.isAllowBox = isAllowBox;
            conf.isAllowLync = this.isAllowLync;
            
            conf.streamUrl = this.streamUrl;
            conf.streamPwd = this.streamPwd;
            conf.isVideoMode = this.isVideoMode;
            conf.isLargeGroup = this.isLargeGroup;
        }
        return conf;
    }

    public int getPartCount() {
        return partList != null ? partList.size() : 0;
    }

    public boolean isSameConference(Conference conf) {
        boolean result = false;
        if (conf == null) {
            return result;
        }
        result = StringUtil2.isEqual(confAddressText, conf.confAddressText) && StringUtil2.isEqual(confDesc, conf.confDesc)
                && StringUtil2.isEqual(confName, conf.confName) && endTime == conf.endTime && startTime == conf.startTime;

        // Besides name, description, address text and both times, the attendee counts may differ
        // by at most one. Example: 3 and 5 parts give a difference of 2 and return false even when
        // the text fields match.
        int itemDiff = Math.abs(getPartCount() - conf.getPartCount());
        if (itemDiff > 1) {
            return false;
        }
        return result;
    }

    public boolean hasNoExternalId() {
        if (ListUtil.isBlank(externalId)) {
            return true;
        }
        // The literal string "null", in any case, also counts as no id.
        if ("null".equalsIgnoreCase(externalId)) {
            return true;
        }
        return false;
    }


    public ConfAddress parseConfAddress() {
        // Rebuilds confAddress from the "address" object in extraInfo. Any failure leaves
        // confAddress null, including a missing address key, where optJSONObject gives null and
        // the next read throws. With empty extraInfo, the current confAddress is returned
        // unchanged.
        if (!TextUtils.isEmpty(extraInfo)) {
            confAddress = new ConfAddress();
            try {
                JSONObject extraJson = new JSONObject(StringUtil2.normalizeJson(extraInfo));
                JSONObject addrJson = extraJson.optJSONObject("address");
                confAddress.type = addrJson.optInt("type");
                confAddress.name = addrJson.optString("name");
                confAddress.location = addrJson.optString("location");
                // Coordinates are set only when their keys are present; otherwise they keep
                // ConfAddress's defaults.
                if (addrJson.has("latitude")) {
                    confAddress.latitude = addrJson.optDouble("latitude");
                }
                if (addrJson.has("longitude")) {
                    confAddress.longitude = addrJson.optDouble("longitude");
                }
            } catch (JSONException e) {
                LogUtil.d(TAG, " getConfAddrFromExtraInfo->JSONException.%s", e.toString());
                confAddress = null;
            } catch (Exception e) {
                LogUtil.d(TAG, " getConfAddrFromExtraInfo->Exception.%s", e.toString());
                confAddress = null;
            }
        }
        return confAddress;
    }

    public JSONObject buildAddressJson() {
        // confAddress must be non-null here. The result has the {"address": {...}} shape that
        // parseConfAddress reads, and any coordinate below zero is left out.
        JSONObject extraInfo = new JSONObject();
        try {
            JSONObject address = new JSONObject();
            address.put("type", confAddress.type);
            address.put("name", confAddress.name);
            address.put("location", confAddress.location);
            address.put("location", confAddress.location);
            if (confAddress.latitude >= 0) {
                address.put("latitude", confAddress.latitude);
            }
            if (confAddress.longitude >= 0) {
                address.put("longitude", confAddress.longitude);
            }
            extraInfo.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraInfo;
    }

    public boolean hasRelateDiscussion() {
        // An empty value, "0" and "null" (any case) all mean there is no linked discussion.
        boolean result = true;
        if (TextUtils.isEmpty(discussionId)) {
            result = false;
        } else if ("0".equals(discussionId)) {
            result = false;
        } else if ("null".equalsIgnoreCase(discussionId)) {
            result = false;
        }
        return result;
    }

    public long getActualStartTime() {
        if (!isRecurrent) {
            return startTime;
        }

        // A recurrent conference asks RecurrentConfCalculator for the start of the relevant
        // occurrence instead of using the stored startTime.
        return RecurrentConfCalculator.getInstance().calculateStartTime(this);
    }

    /**
     * Whether the conference no longer stands for the given user: cancelled by its host
     * (confState 5), a cancelled occurrence of a recurrent one, or the user was taken off a known
     * attendee list (the host always stays).
     */
    public boolean isCanceled(int userID) {
        if (confState == 5 || isRecurrentCancelled()) {
            return true;
        }
        // With no parts loaded the attendee list is unknown, so the user is not treated as
        // removed.
        if (isHoster(userID) || ListUtil.isEmpty(partList)) {
            return false;
        }
        return !isParticipant(userID);
    }

    /**
     * Key of the list caches: the conference id in the high 32 bits, the start time (seconds) in
     * the low 32 bits.
     */
    public long getConfKey() {
        // Example: confId 7 and startTime 1000 give 7 × 2^32 + 1000 = 30064772072. The mask keeps
        // only the low 32 bits of startTime, so they cannot overlap the id half.
        return ((long) confId << 32) | (startTime & 0xFFFFFFFFL);
    }

    /**
     * The conference's state by the clock: ConferenceConstants.CONF_STATE_CANCELED,
     * CONF_STATE_ENDED, CONF_STATE_MEETING, CONF_STATE_ABOUT_TO_BEGIN (within 15 minutes of the start)
     * or CONF_STATE_NOTSTART.
     */
    public int getConfState() {
        // Cancellation outranks the clock; after it, the end is checked before the start, so a
        // finished series reports 4 even though now is past startTime.
        if (confState == 5 || isRecurrentCancelled()) {
            return 5;
        }
        long now = System.currentTimeMillis() / 1000;
        if (isFinished()) {
            return 4;
        }
        if (now >= startTime) {
            return 3;
        }
        // Example: a start 600 seconds ahead gives 600 <= 900 and returns 2, while one 1000
        // seconds ahead returns 1.
        return startTime - now <= 15 * 60 ? 2 : 1;
    }

    /** Whether the conference is running now, as the last state broadcast (3: in meeting) says. */
    public boolean memberInRoom() {
        return confState == 3;
    }

    /** Whether the given user hosts the conference while it is running. */
    public boolean owenInMeetingRoom(int userID) {
        return isHoster(userID) && memberInRoom();
    }

    /** Whether the conference (for a recurrent one, its last occurrence) is over. */
    public boolean isFinished() {
        long now = System.currentTimeMillis() / 1000;
        if (isRecurrent && recurrentProperty != null) {
            // An endDate of 0 means the series has no end, so it never counts as finished.
            // Otherwise both the series end and this copy's endTime must have passed.
            return recurrentProperty.endDate > 0 && recurrentProperty.endDate < now && endTime < now;
        }
        // An endTime of 0 is treated as unset, not as finished.
        return endTime > 0 && endTime < now;
    }

    /**
     * Whether the times, the whole-day flag, the time zone and the recurrence rule are the same;
     * changing any of them drops the separately edited occurrences of a series.
     */
    public boolean hasSameCoreProperties(Conference other) {
        if (other == null) {
            return false;
        }
        if (startTime != other.startTime || endTime != other.endTime || isWholeDayConf != other.isWholeDayConf
                || !TextUtils.equals(timezone, other.timezone)) {
            return false;
        }
        // Recurrence rules are compared with RecurrentConfProperty.equals, and two null rules
        // match.
        return recurrentProperty == null ? other.recurrentProperty == null : recurrentProperty.equals(other.recurrentProperty);
    }

    public boolean isRecurrentCancelled() {
        if (!isRecurrent) {
            return false;
        }
        return (recurrentFlags & 4) != 0;
    }

    /**
     * 判断两个周期会议是否是同一会议
     */
    public boolean isSameRecurrentEvent(Conference conference) {
        if (conference == null) {
            return false;
        }
        // Stricter than hasSameCoreProperties: both must be recurrent, and a null timezone or rule
        // on either side gives false. repeatCount is also compared explicitly, on top of the
        // property's equals.
        if (isRecurrent && conference.isRecurrent) {
            if (startTime == conference.startTime && endTime == conference.endTime) {
                if (timezone != null && conference.timezone != null && timezone.equals(conference.timezone)) {
                    if (recurrentProperty != null && conference.recurrentProperty != null
                            && recurrentProperty.equals(conference.recurrentProperty)
                            && recurrentProperty.repeatCount == conference.recurrentProperty.repeatCount) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
