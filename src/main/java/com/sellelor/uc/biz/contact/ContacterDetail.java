/*
 * Holds a contact's extended profile fields, and lets a caller look up one of the contact's custom
 * tags by its code.
 */
package com.sellelor.uc.biz.contact;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：联系人详细信息
 */
public class ContacterDetail implements Serializable {
    private static final long serialVersionUID = -5628055323552403524L;

    public String address;
    public String remark;
    public String company;
    public int ranking;
    public String position;
    public String region;
    public int level;
    public int sourceType;
    public long birthday;
    public long lastModified;
    public boolean isHidden;
    public int extNumber;
    /**
     * Transient, so Java serialization drops the list. After deserialization it is null, and
     * findCustomTag returns null.
     */
    public transient List<CustomTag> customTags;
    public String businessCard;
    public int attrFlags;
    public int accessControlType;
    public String website;
    public String workPhone;
    public int leaderId;
    public String leaderName;
    public int colleagueCount;
    public long achieveId;
    public String leaderAvatarUrl;
    public long employedDate;   // 入职日期
    public boolean isLDAP;      // 是否是域账号
    public int role;            // 1：生态用户
    public String pbxCode;
    public int pbxStatus;
    public String fixTel;
    public int version;         // todotask_status of the profile

    /**
     * Returns the first tag whose code matches. An empty code, a missing list or null entries give
     * null, or are skipped.
     */
    public CustomTag findCustomTag(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        if (customTags != null && customTags.size() > 0) {
            for (CustomTag ct : customTags) {
                if (ct == null) {
                    continue;
                }
                if (code.equals(ct.code)) {
                    return ct;
                }
            }
        }
        return null;
    }
}
