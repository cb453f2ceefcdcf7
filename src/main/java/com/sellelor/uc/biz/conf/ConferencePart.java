/*
 * Represents one attendee of a conference: an internal user (partType 1), an external value (2) or
 * a phone contact (3). Factory methods build parts from a contacter, an external contact, a phone
 * JSON string or a bare user id. Sorting ranks parts by the current user, then role, then
 * organizer flag. equals and hashCode compare each type by its own key: userId, externalValue or
 * phoneContacter.
 */
package com.sellelor.uc.biz.conf;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Descrip：ConferencePart
 */
public class ConferencePart implements Serializable, Comparable {
    /** serialVersionUID */
    private static final long serialVersionUID = -396795572150438297L;
    public static final String TAG = "ConferencePart";

    /**
     * Set for user parts; the external and phone factories leave it 0.
     */
    public int userId;
    public String nickname;
    public String detailName;
    public String detailTitle;
    public String pinyinName;
    public String englishName;
    public String signature;
    public String externalValue;
    public byte partType;
    public byte roleType;
    public boolean isOrganizer;
    /**
     * Read by Conference.getPartStatus, where a negative value makes the user count as not
     * participating.
     */
    public int partStatus;

    public PhoneContacter phoneContacter;
    public String account;
    public String avatarUrl;
    /** Department of a user part, shown under the name. */
    public String deptName;

    @Override
    public int compareTo(Object o) {
        return compareByPriority((ConferencePart) o);
    }

    @Override
    public String toString() {
        String result = "";
        switch (partType) {
            case 1:
                result = String.valueOf(userId);
                break;
            case 2:
                result = String.valueOf(externalValue);
                break;
            case 3:
                // A phone part without a phoneContacter falls through to default and prints
                // userId.
                if (phoneContacter != null) {
                    result = String.valueOf(phoneContacter.getName());
                    break;
                }
            default:
                result = String.valueOf(userId);
                break;
        }
        return result;
    }

    /**
     * Fills detailName from the detail's address, detailTitle from its company and externalValue
     * from its remark. When the contacter carries no detail, it is queried from the contacter DAO
     * on the calling thread.
     */
    public static final ConferencePart fromContacter(Contacter contacter) {
        ConferencePart part = new ConferencePart();
        part.userId = contacter.contacterId;
        LogUtil.i(TAG, "fromContacter ===>" + contacter.contacterId + ":" + contacter.name);
        if (contacter.detail == null) {
            ReturnMessage returnValue = AppFactory.getContacterDAO().queryContacterDetail(contacter.contacterId);
            if (returnValue.isSuccess()) {
                ContacterDetail detail = (ContacterDetail) returnValue.body;
                // Empty detail values leave these fields null here, while the failed query and the
                // in-memory branch use empty strings.
                if (!TextUtils.isEmpty(detail.address)) {
                    part.detailName = detail.address;
                }
                if (!TextUtils.isEmpty(detail.company)) {
                    part.detailTitle = detail.company;
                }
                if (!TextUtils.isEmpty(detail.remark)) {
                    part.externalValue = detail.remark;
                }
                LogUtil.i(TAG, "fromContacter ==null  contacter.detail=>" + part.detailName + ":" + part.detailTitle);
            } else {
                part.externalValue = "";
                part.detailName = "";
                part.detailTitle = "";
            }
        } else {
            part.externalValue = contacter.detail.remark == null ? "" : contacter.detail.remark;
            part.detailName = contacter.detail.address == null ? "" : contacter.detail.address;
            part.detailTitle = contacter.detail.company == null ? "" : contacter.detail.company;
            LogUtil.i(TAG, "fromContacter ===>" + part.detailName + ":" + part.detailTitle);
        }
        part.signature = contacter.office == null ? "" : contacter.office;
        // deptName is copied as is and may be null, unlike the fields around it that default to
        // "".
        part.deptName = contacter.department;
        part.nickname = contacter.name == null ? "" : contacter.name;
        part.partType = 1;
        return part;
    }

    public static final ConferencePart fromExternalContact(ExternalContact externalContact) {
        ConferencePart part = new ConferencePart();
        // partType comes from the contact, so the part is not necessarily of type 2.
        part.partType = externalContact.getType();
        part.externalValue = externalContact.getValue();
        return part;
    }

    public static final ConferencePart fromPhoneContacter(String phoneNum, String contacterJSONStr) {
        ConferencePart part = new ConferencePart();
        // The phone number argument becomes the contact's name, while the phone comes from the
        // JSON "tel" key. Invalid JSON leaves phoneContacter null, since it is only created after
        // parsing succeeds.
        part.partType = 3;

        try {
            JSONObject phoneJson = new JSONObject(contacterJSONStr);
            part.phoneContacter = new PhoneContacter();
            part.phoneContacter.setName(phoneNum);
            part.phoneContacter.setPhone(phoneJson.optString("tel"));
            part.phoneContacter.setEmail(phoneJson.optString("email"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return part;
    }

    public static final ConferencePart fromUserId(int userId) {
        ConferencePart part = new ConferencePart();
        part.partType = 1;
        part.userId = userId;
        return part;
    }

    // Lower values sort first
    public long getSortPriority() {
        // Ranks: 1 for the app's current user, 2 and 3 by roleType, 4 for other organizers and 5
        // for everyone else. Example: an organizer with roleType 2 ranks 2, ahead of a plain
        // organizer.
        if (this.userId == MyApplication.getInstance().getAppUserId()) {
            return 1;
        }

        if (2 == roleType) {
            return 2;
        }

        if (3 == roleType) {
            return 3;
        }

        if (isOrganizer) {
            return 4;
        }

        if (!isOrganizer) {
            return 5;
        }

        return Long.MAX_VALUE;
    }

    /**
     * Equal ranks compare as 0, so a stable sort such as Collections.sort keeps their existing
     * order.
     */
    public int compareByPriority(ConferencePart part) {
        long priority = getSortPriority();
        long otherPriority = part.getSortPriority();
        if (priority < otherPriority) {
            return -1;
        } else if (priority == otherPriority) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        ConferencePart part = (ConferencePart) obj;
        if (this.partType != part.partType) {
            return false;
        }

        // Parts of different types never match. User parts compare userId, and external parts
        // compare externalValue, with null equal to null. Phone parts need both phoneContacter
        // objects non-null and equal. Any other type matches on partType alone.
        switch (partType) {
            case 1:
                if (this.userId != part.userId) {
                    return false;
                }
                break;
            case 2:
                if (this.externalValue == null) {
                    if (part.externalValue != null) {
                        return false;
                    }
                } else if (!this.externalValue.equals(part.externalValue)) {
                    return false;
                }
                break;
            case 3:
                if (this.phoneContacter != null && part.phoneContacter != null) {
                    if (!this.phoneContacter.equals(part.phoneContacter)) {
                        return false;
                    }
                    break;
                }
                return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Type-3 parts hash by type alone, matching equals whatever PhoneContacter defines.
        switch (partType) {
            case 1:
                return 31 * partType + userId;
            case 2:
                return 31 * partType + (externalValue == null ? 0 : externalValue.hashCode());
            default:
                return partType;
        }
    }
}
