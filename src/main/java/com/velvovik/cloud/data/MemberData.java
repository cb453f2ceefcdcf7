/*
 * Holds one member's profile, role ids and permission list. It is built from JSON server replies
 * and moved between Android components as a Parcelable. The Bundle factory checks the reply code
 * and reads the permission flags and user contact fields. The JSONObject factory reads mount, org
 * and group ids, and createPermissionData reads only id, name, email and the permissions array.
 * Role checks match roleArr against the role list of the enterprise that MountDataBaseManager
 * returns for entId. equals and hashCode look only at id, name, letter, email, phone and stored
 * logUrl, so selection flags and roles never affect them.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.data.ImageLoadAble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberData extends BaseMemberData implements Parcelable {
    /**
     * Values for the state field. The factories store whatever integer arrives under "state"
     * without checking it against these constants.
     */
    public static final int MEMBER_STATE_ENABLE = 1;
    public static final int MEMBER_STATE_DISABLE = 0;
    public static final int MEMBER_STATE_INACTIVATED = 2;

    /**
     * JSON keys read by the factories; getPermissionHashMap writes its map under the same keys.
     */
    public static final String KEY_MEMBER_ID = "member_id";
    public static final String KEY_MEMBER_NAME = "member_name";
    public static final String KEY_MEMBER_PHONE = "member_phone";
    public static final String KEY_MEMBER_EMAIL = "member_email";
    public static final String KEY_MEMBER_TITTLE = "member_title";
    public static final String KEY_MEMBER_LETTER = "member_letter";
    public static final String KEY_MEMBER_STATE = "state";
    public static final String KEY_USER_EMAIL = "email";
    public static final String KEY_USER_PHONE = "phone";
    public static final String KEY_IS_MEMBER = "is_member";
    public static final String KEY_IS_EXIST = "is_exist";
    public static final String KEY_ENABLE_MANAGE_MEMBER = "enable_manage_member";
    public static final String KEY_ENABLE_PUBLISH_NOTICE = "enable_publish_notice";
    public static final String KEY_ENABLE_CREATE_ORG = "enable_create_org";

    /**
     * 所属组织id
     */
    public static final String KEY_ORG_ID = "org_id";
    public static final String KEY_MOUNT_ID = "mount_id";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_OUT_ID = "out_id";
    public static final String KEY_ENT_ID = "ent_id";
    public static final String KEY_PERMISSIONS = "permissions";

    private String email = "";
    private String logUrl = "";
    private String memberTitle;

    private String phone;
    private String userEmail = "";
    private String userPhone = "";
    private int memberId;
    private int memberType;
    private int mountId;
    private int orgId;
    private int groupId;
    private int state;
    private int entId;
    /**
     * UI flags that are written to the Parcel but left out of equals and hashCode.
     */
    private boolean selected;
    private boolean checked;
    private String outId;
    private boolean enableManageMember;
    private boolean enablePublishNotice;
    private boolean enableCreateOrg;

    //是否为企业成员
    private boolean isEntMember;
    //是否为已存在联系人
    private boolean isExist;
    /**
     * Stays free of duplicates while filled through addRole; getUcMemberRole and isOrgCreate treat
     * the id -1 as a role of its own. setRoleArr stores its list as given, with no duplicate
     * check.
     */
    private ArrayList<Integer> roleArr = new ArrayList<>();
    /**
     * Null until setPermissions is called; once set, it holds the list as sorted by that setter.
     */
    private ArrayList<String> permissions;
    private ArrayList<String> permissionString;
    /**
     * Enterprise ids gathered through addSearchEntId, without duplicates. The list is not written
     * to the Parcel, so an instance rebuilt from one starts with an empty list.
     */
    private ArrayList<Integer> entIdsForSearch = new ArrayList<>();

    public MemberData() {
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getEntId() {
        return entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    /**
     * The linear contains check keeps roleArr free of duplicates; the int is boxed and compared by
     * value, so adding 3 twice leaves one entry.
     */
    public void addRole(int roleId) {
        if (!roleArr.contains(roleId)) {
            roleArr.add(roleId);
        }
    }

    /**
     * Sends each id through addRole, so ids repeated in the argument or already present are
     * dropped; roles must not be null.
     */
    public void addRoles(ArrayList<Integer> roles) {
        for (Integer roleId : roles) {
            addRole(roleId);
        }
    }

    public void addSearchEntId(int entId) {
        if (!entIdsForSearch.contains(entId)) {
            entIdsForSearch.add(entId);
        }
    }

    public ArrayList<Integer> getEntIdsForSearch() {
        return entIdsForSearch;
    }

    public ArrayList<Integer> getRoleArr() {
        return roleArr;
    }

    public void setRoleArr(ArrayList<Integer> roleArr) {
        this.roleArr = roleArr;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getMountId() {
        return mountId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getMemberTitle() {
        return memberTitle;
    }

    public void setMemberTitle(String memberTitle) {
        this.memberTitle = memberTitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLogUrl() {
        // While logUrl is empty, builds the url by formatting memberId into YKConfig.MEMBER_AVATAR_URL_FORMAT
        // without storing it. Because logUrl takes part in equals and hashCode, reading it must not
        // change the instance's hash.
        if (TextUtils.isEmpty(logUrl)) {
            return String.format(YKConfig.MEMBER_AVATAR_URL_FORMAT, memberId);
        }
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(ArrayList<String> permissions) {
        // Collections.sort reorders the caller's own list in place, so the caller sees the new
        // order too. A null argument skips the sort and clears the field.
        if (permissions != null)
            Collections.sort(permissions, new LetterOrderComparator());
        this.permissions = permissions;
    }

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean isExist) {
        this.isExist = isExist;
    }

    public boolean isEntMember() {
        return isEntMember;
    }


    public void setEntMember(boolean isEntMember) {
        this.isEntMember = isEntMember;
    }

    /**
     * Reads the reply text under "response" and the status under "code". If the text is absent or
     * is not a JSON object, the exception is swallowed and null is returned, so callers must check
     * for null before reading the code.
     */
    public static MemberData create(Bundle bundle) {
        JSONObject resultObject = null;

        try {
            resultObject = new JSONObject(bundle.getString("response"));
        } catch (Exception ignored) {
        }

        if (resultObject == null) {
            return null;
        }

        MemberData data = new MemberData();
        int code = bundle.getInt("code");

        data.setCode(code);

        // Only code 200 fills member fields. Any other code leaves them at their defaults and
        // stores the server's error_code and error_msg instead.
        if (code == 200) {
            data.setName(resultObject.optString(KEY_MEMBER_NAME));
            data.setMemberId(resultObject.optInt(KEY_MEMBER_ID));
            data.setMemberTitle(resultObject.optString(KEY_MEMBER_TITTLE));
            data.setMemberLetter(resultObject.optString(KEY_MEMBER_LETTER));
            data.setEmail(resultObject.optString(KEY_MEMBER_EMAIL));
            data.setPhone(resultObject.optString(KEY_MEMBER_PHONE));
            data.setState(resultObject.optInt(KEY_MEMBER_STATE));
            data.setEntId(resultObject.optInt(KEY_ENT_ID));
            data.setOutId(resultObject.optString(KEY_OUT_ID));
            // Flags arrive as integers and only exactly 1 counts as true: {"enable_create_org":1}
            // gives true, while 0, 2 or a missing key give false. Missing string keys yield empty
            // strings and missing ints yield 0 through the opt getters.
            data.setEnableCreateOrg(resultObject.optInt(KEY_ENABLE_CREATE_ORG) == 1);
            data.setEnablePublishNotice(resultObject.optInt(KEY_ENABLE_PUBLISH_NOTICE) == 1);
            data.setEnableManageMember(resultObject.optInt(KEY_ENABLE_MANAGE_MEMBER) == 1);
            data.setEntMember(resultObject.optInt(KEY_IS_MEMBER) == 1);
            data.setExist(resultObject.optInt(KEY_IS_EXIST) == 1);
            data.setUserPhone(resultObject.optString(KEY_USER_PHONE));
            data.setUserEmail(resultObject.optString(KEY_USER_EMAIL));
        } else {
            data.setErrorCode(resultObject.optInt("error_code"));
            data.setErrorMsg(resultObject.optString("error_msg"));
        }
        return data;
    }

    /**
     * Builds a member from one list entry, with no status handling. It reads mount_id, org_id and
     * group_id. It does not read the permission flags, is_member, is_exist or the user contact
     * fields, so those keep their defaults.
     */
    public static MemberData create(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        MemberData data = new MemberData();
        data.setName(jsonObject.optString(MemberData.KEY_MEMBER_NAME));
        data.setMemberId(jsonObject.optInt(MemberData.KEY_MEMBER_ID));
        data.setPhone(jsonObject.optString(MemberData.KEY_MEMBER_PHONE));
        data.setEmail(jsonObject.optString(MemberData.KEY_MEMBER_EMAIL));
        data.setMemberLetter(jsonObject.optString(MemberData.KEY_MEMBER_LETTER));
        data.setMountId(jsonObject.optInt(MemberData.KEY_MOUNT_ID));
        data.setOrgId(jsonObject.optInt(MemberData.KEY_ORG_ID));
        data.setGroupId(jsonObject.optInt(MemberData.KEY_GROUP_ID));
        data.setMemberTitle(jsonObject.optString(MemberData.KEY_MEMBER_TITTLE));
        data.setState(jsonObject.optInt(MemberData.KEY_MEMBER_STATE));
        data.setEntId(jsonObject.optInt(MemberData.KEY_ENT_ID));
        data.setOutId(jsonObject.optString(MemberData.KEY_OUT_ID));
        return data;
    }

    /**
     * A missing or non-array permissions value gives an empty list rather than null. The list goes
     * through setPermissions, so it is stored sorted.
     */
    public static MemberData createPermissionData(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        MemberData data = new MemberData();
        data.setMemberId(jsonObject.optInt(MemberData.KEY_MEMBER_ID));
        data.setName(jsonObject.optString(MemberData.KEY_MEMBER_NAME));
        data.setEmail(jsonObject.optString(MemberData.KEY_MEMBER_EMAIL));
        JSONArray permissionArray = jsonObject.optJSONArray(KEY_PERMISSIONS);
        ArrayList<String> permissionStrings = new ArrayList<>();
        if (permissionArray != null) {
            for (int i = 0; i < permissionArray.length(); i++) {
                permissionStrings.add(permissionArray.optString(i));
            }
        }
        data.setPermissions(permissionStrings);
        return data;
    }

    /**
     * Writes the same four fields under the keys createPermissionData reads. The permissions entry
     * is null if permissions was never set.
     */
    public HashMap<String, Object> getPermissionHashMap() {
        HashMap<String, Object> permissionHashMap = new HashMap<>();
        permissionHashMap.put(KEY_MEMBER_ID, memberId);
        permissionHashMap.put(KEY_MEMBER_NAME, name);
        permissionHashMap.put(KEY_MEMBER_EMAIL, email);
        permissionHashMap.put(KEY_PERMISSIONS, permissions);
        return permissionHashMap;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Strings compare so that null and empty count as equal: an empty email here matches a null
     * email there. The getClass check means a subclass instance never equals a plain MemberData.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        MemberData that = (MemberData) object;

        if (memberId != that.memberId) return false;
        if (!TextUtils.isEmpty(email) ? !email.equals(that.email) : !TextUtils.isEmpty(that.email)) return false;
        if (!TextUtils.isEmpty(memberLetter) ? !memberLetter.equals(that.memberLetter) : !TextUtils.isEmpty(that.memberLetter)) return false;
        if (!TextUtils.isEmpty(logUrl) ? !logUrl.equals(that.logUrl) : !TextUtils.isEmpty(that.logUrl)) return false;
        if (!TextUtils.isEmpty(name) ? !name.equals(that.name) : !TextUtils.isEmpty(that.name)) return false;
        if (!TextUtils.isEmpty(phone) ? !phone.equals(that.phone) : !TextUtils.isEmpty(that.phone)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields equals compares, folded together with the multiply-by-31
        // pattern.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (logUrl != null ? logUrl.hashCode() : 0);
        result = 31 * result + memberId;
        result = 31 * result + (memberLetter != null ? memberLetter.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        return result;
    }

    @Override
    public ImageLoadAble.ImageType getAvatarType() {
        return ImageLoadAble.ImageType.MEMBER;
    }

    @Override
    public String getAvatarUrl() {
        return getLogUrl();
    }

    @Override
    public String getOutId() {
        return outId;
    }

    public void setOutId(String outId) {
        this.outId = outId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns "org_create", "ent_org" or an empty string. The -1 check leaves the outer loop, but
     * the break after an ent_org match only ends the role-list scan, so later ids are still
     * checked. Example: roleArr [5, -1], where role 5 reports isEntOrg, first sets "ent_org" and
     * then ends with "org_create".
     */
    public String getUcMemberRole() {
        // When no enterprise is found for entId, only the -1 check can produce a result.
        EntData entData = MountDataBaseManager.getInstance().getEnt(entId);
        String role = "";
        for (int id : roleArr) {
            // -1 marks the organization creator
            if (id == -1) {
                role = "org_create";
                break;
            }
            if (entData != null) {
                for (EntRoleData entRoleData : entData.getRoleList()) {
                    if (entRoleData.getId() == id && entRoleData.getPropertyData().isEntOrg()) {
                        role = "ent_org";
                        break;
                    }
                }
            }
        }
        return role;
    }


    /**
     * Returns true as soon as any role id matches an enterprise role whose property data reports
     * isEntOrg. Unlike getUcMemberRole, a -1 id has no effect here, and a missing enterprise gives
     * false.
     */
    public boolean isEntOrg() {
        EntData entData = MountDataBaseManager.getInstance().getEnt(entId);
        for (int id : roleArr) {
            if (entData != null) {
                for (EntRoleData entRoleData : entData.getRoleList()) {
                    if (entRoleData.getId() == id && entRoleData.getPropertyData().isEntOrg()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks only at roleArr with no enterprise lookup, so the answer does not depend on
     * MountDataBaseManager having a record for entId.
     */
    public boolean isOrgCreate() {
        for (int id : roleArr) {
            if (id == -1) {
                return true;
            }
        }
        return false;
    }



    /**
     * Required by Parcelable; it rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MemberData> CREATOR = new Creator<MemberData>() {
        @Override
        public MemberData createFromParcel(Parcel parcel) {
            MemberData data = new MemberData(parcel);
            return data;
        }

        @Override
        public MemberData[] newArray(int i) {
            return new MemberData[i];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later read. The three enable flags, userEmail,
     * userPhone and entIdsForSearch are not carried. They come back as false, empty strings and an
     * empty list from their declarations.
     */
    protected MemberData(Parcel in) {
        name = in.readString();
        memberId = in.readInt();
        mountId = in.readInt();
        orgId = in.readInt();
        email = in.readString();
        phone = in.readString();
        memberLetter = in.readString();
        memberTitle = in.readString();
        groupId = in.readInt();
        logUrl = in.readString();
        selected = in.readByte() != 0;
        memberType = in.readInt();
        state = in.readInt();
        entId = in.readInt();
        outId = in.readString();
        roleArr = in.readArrayList(ArrayList.class.getClassLoader());
        // Permissions that were never set are written as a null list and read back as null.
        permissions = in.readArrayList(ArrayList.class.getClassLoader());
        permissionString = in.readArrayList(ArrayList.class.getClassLoader());
        checked = in.readByte() != 0;
        isEntMember = in.readByte() != 0;
        isExist = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(memberId);
        dest.writeInt(mountId);
        dest.writeInt(orgId);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(memberLetter);
        dest.writeString(memberTitle);
        dest.writeInt(groupId);
        dest.writeString(logUrl);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(memberType);
        dest.writeInt(state);
        dest.writeInt(entId);
        dest.writeString(outId);
        dest.writeList(roleArr);
        dest.writeList(permissions);
        dest.writeList(permissionString);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (isEntMember ? 1 : 0));
        dest.writeByte((byte) (isExist ? 1 : 0));
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnableManageMember() {
        return enableManageMember;
    }

    public void setEnableManageMember(boolean enableManageMember) {
        this.enableManageMember = enableManageMember;
    }

    public boolean isEnablePublishNotice() {
        return enablePublishNotice;
    }

    public void setEnablePublishNotice(boolean enablePublishNotice) {
        this.enablePublishNotice = enablePublishNotice;
    }

    public boolean isEnableCreateOrg() {
        return enableCreateOrg;
    }

    public void setEnableCreateOrg(boolean enableCreateOrg) {
        this.enableCreateOrg = enableCreateOrg;
    }
}
