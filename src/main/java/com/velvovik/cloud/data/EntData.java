package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An enterprise the account belongs to, as /1/account/ent lists it and mounts.db keeps it:
 * its roles (a JSON array text), its permissions (property JSON text) and what the account may
 * do in it.
 */
public class EntData extends BaseData implements java.io.Serializable {

    private int entId;
    private String entName;
    private String property;
    private String addTime;
    private int addDateline;
    private String roles;
    private boolean enableManageMember;
    private boolean enableCreateOrg;
    private boolean enablePublishNotice;
    private boolean entAdmin;
    private boolean entSuperAdmin;
    private int memberCount;
    private String memberName;

    public EntData() {
    }

    public EntData(int entId, String entName, String property, String addTime, int addDateline, String roles,
                   boolean enableManageMember, boolean enableCreateOrg, boolean enablePublishNotice,
                   boolean entAdmin, boolean entSuperAdmin, int memberCount) {
        this.entId = entId;
        this.entName = entName;
        this.property = property;
        this.addTime = addTime;
        this.addDateline = addDateline;
        this.roles = roles;
        this.enableManageMember = enableManageMember;
        this.enableCreateOrg = enableCreateOrg;
        this.enablePublishNotice = enablePublishNotice;
        this.entAdmin = entAdmin;
        this.entSuperAdmin = entSuperAdmin;
        this.memberCount = memberCount;
    }

    /** Null for a null object. roles and property are kept as their JSON text. */
    public static EntData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        EntData data = new EntData();
        data.entId = json.optInt("ent_id");
        data.entName = json.optString("ent_name");
        data.property = json.optString("property");
        data.addTime = json.optString("add_time");
        data.addDateline = json.optInt("add_dateline");
        JSONArray roleArray = json.optJSONArray("roles");
        data.roles = roleArray != null ? roleArray.toString() : json.optString("roles", "[]");
        data.enableManageMember = json.optInt("enable_manage_member") == 1;
        data.enableCreateOrg = json.optInt("enable_create_org") == 1;
        data.enablePublishNotice = json.optInt("enable_publish_notice") == 1;
        data.entAdmin = json.optInt("ent_admin") == 1;
        data.entSuperAdmin = json.optInt("ent_super_admin") == 1;
        data.memberCount = json.optInt("member_count");
        data.memberName = json.optString("member_name");
        return data;
    }

    public static EntData create(JSONObject json) {
        return fromJson(json);
    }

    /**
     * Null for an unparsable response. On 200 the fields come from the reply; otherwise only
     * the error fields are filled.
     */
    public static EntData fromBundle(Bundle bundle) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }
        if (jsonObject == null) {
            return null;
        }
        int code = bundle.getInt("code");
        EntData data;
        if (code == 200) {
            data = fromJson(jsonObject);
        } else {
            data = new EntData();
            data.setErrorCode(jsonObject.optInt("error_code"));
            data.setErrorMsg(jsonObject.optString("error_msg"));
        }
        data.setCode(code);
        return data;
    }

    /** The roles parsed from their JSON text; empty when there are none or the text is bad. */
    public ArrayList<EntRoleData> getRoleList() {
        ArrayList<EntRoleData> list = new ArrayList<EntRoleData>();
        if (roles == null || roles.length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(roles);
            for (int i = 0; i < array.length(); i++) {
                EntRoleData role = EntRoleData.create(array.optJSONObject(i));
                if (role != null) {
                    list.add(role);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The account's rights in the enterprise, from the property JSON (none when it is bad). */
    public EntPermissionData getPropertyData() {
        EntPermissionData permissions = EntPermissionData.fromJson(property);
        if (permissions == null) {
            permissions = new EntPermissionData();
            permissions.setManageGroupIds(new ArrayList<Integer>());
        }
        return permissions;
    }

    /** A library can be created in the enterprise by its admins and where creating is enabled. */
    public boolean canCreateLibrary() {
        return enableCreateOrg || entAdmin || entSuperAdmin;
    }

    public int getEntId() {
        return entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getAddDateline() {
        return addDateline;
    }

    public void setAddDateline(int addDateline) {
        this.addDateline = addDateline;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public boolean isEnableManageMember() {
        return enableManageMember;
    }

    public void setEnableManageMember(boolean enableManageMember) {
        this.enableManageMember = enableManageMember;
    }

    public boolean isEnableCreateOrg() {
        return enableCreateOrg;
    }

    public void setEnableCreateOrg(boolean enableCreateOrg) {
        this.enableCreateOrg = enableCreateOrg;
    }

    public boolean isEnablePublishNotice() {
        return enablePublishNotice;
    }

    public void setEnablePublishNotice(boolean enablePublishNotice) {
        this.enablePublishNotice = enablePublishNotice;
    }

    public boolean isEntAdmin() {
        return entAdmin;
    }

    public void setEntAdmin(boolean entAdmin) {
        this.entAdmin = entAdmin;
    }

    public boolean isEntSuperAdmin() {
        return entSuperAdmin;
    }

    public void setEntSuperAdmin(boolean entSuperAdmin) {
        this.entSuperAdmin = entSuperAdmin;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
