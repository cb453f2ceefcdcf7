/*
 * Models one mounted library or shared file as seen by the current member: its ids, sizes, role,
 * raw property JSON and role ids. Two static factories build it. parseJson reads an already parsed
 * list item with no status check, while parseBundle reads a Bundle's "response" text and "code"
 * and, for non-200 replies, fills only the error fields inherited from BaseData. Both store the
 * property string without parsing it, and only parseJson and the full constructor go on to derive
 * propertyData, so objects from parseBundle return null from getPropertyData. getAvatarType and
 * getAvatarUrl let the image loader treat the library logo as an avatar.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.util.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompareMount extends BaseData implements ImageLoadAble {

    /**
     * mount_id, int, 挂载ID
     * member_name, string, 库中的成员姓名
     * org_id, int, 库ID
     * ent_id, int, 文件ID
     * org_name, string, 库名称或文件名称
     * org_logo_url, string, 库Logo地址
     * member_type, int, 挂载类型
     * size_use, int, 库已用容量大小
     * org_description, string, 库简介
     */

    /*
      * 列表排序，目前等同member_id
      */
    private int sortOrder;

    private int mountId;//挂载ID
    private String memberName;//库中的成员姓名
    private int orgId;//库ID
    private int entId;//文件ID
    private String libraryName;//库名称或文件名称
    /**
     * Both factories default the size fields they read to -2 when the key is absent, so -2 marks
     * an unknown size and stays distinct from a real 0.
     */
    private long sizeUse;//文件测量的已用空间
    private long sizeTotal;//文件测量的总空间
    private long sizeOrgUse;//库测量已用空间
    private long sizeOrgTotal;//库测量总空间
    private String orgDescription;//库简介
    private String orgLogoUrl;//库logo地址
    /**
     * -1 until a factory sets it from member_type (0 when absent) or, for shared files in
     * parseBundle, from MemberType.EDITOR's ordinal.
     */
    private int memberType = -1;
    private String property;
    private int orgType;
    private long addDateline;
    private int ownerMemberId;//库拥有者的member_id
    private int groupCount;//库的组织个数
    private String memberEmail = "";
    private int memberCount;//库成员个数
    private String storagePoint;//库储存节点
    private String roleString;//成员加入组织动态获取到的role_ids JSONArray字符串格式
    /**
     * Starts empty and is replaced only when setRoleString parses a JSON array successfully; a
     * failed parse leaves the previous list in place.
     */
    private ArrayList<Integer> roleList = new ArrayList<Integer>();////成员加入组织动态获取到的role_ids 数组格式
    private boolean isAdmin;
    private boolean enabled;
    private PropertyData propertyData;

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getProperty() {
        return property;
    }

    /**
     * With isParse false only the raw string is stored and propertyData keeps whatever it held
     * before, so a caller passing false must derive propertyData itself if it needs it.
     */
    public void setProperty(String property, boolean isParse) {
        this.property = property;
        if (isParse) {
            this.propertyData = PropertyData.fromJsonString(this.property);
        }
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public int getEntId() {
        return entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    @Override
    public ImageLoadAble.ImageType getAvatarType() {
        return ImageLoadAble.ImageType.LIBRARY;
    }

    @Override
    public String getAvatarUrl() {
        return getOrgLogoUrl();
    }

    public String getStoragePoint() {
        return storagePoint;
    }

    public void setStoragePoint(String storagePoint) {
        this.storagePoint = storagePoint;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public String getOrgLogoUrl() {
        return orgLogoUrl;
    }

    public void setOrgLogoUrl(String orgLogoUrl) {
        this.orgLogoUrl = orgLogoUrl;
    }

    public CompareMount() {

    }

    /**
     * Unlike the no-argument path, this constructor always parses property into propertyData.
     * memberEmail, roleString, roleList and sortOrder are not among its parameters, so they keep
     * their field defaults.
     */
    public CompareMount(int mountId, String memberName, int orgId, int entId, String libraryName,
                        long sizeUse, long sizeTotal, long sizeOrgUse, long sizeOrgTotal,
                        String OrgLogoUrl, String orgDescription, int memberType, String property,
                        int orgType, long addDateline, int memberCount, int ownerMemberId, int groupCount, String storagePoint) {
        this.mountId = mountId;
        this.memberName = memberName;
        this.orgId = orgId;
        this.entId = entId;
        this.libraryName = libraryName;
        this.sizeUse = sizeUse;
        this.sizeTotal = sizeTotal;
        this.sizeOrgUse = sizeOrgUse;
        this.sizeOrgTotal = sizeOrgTotal;
        this.orgDescription = orgDescription;
        this.orgLogoUrl = OrgLogoUrl;
        this.memberType = memberType;
        this.property = property;
        this.propertyData = PropertyData.fromJsonString(this.property);
        this.orgType = orgType;
        this.addDateline = addDateline;
        this.memberCount = memberCount;
        this.ownerMemberId = ownerMemberId;
        this.groupCount = groupCount;
        this.storagePoint = storagePoint;
    }


    public ArrayList<Integer> getRoleList() {
        return roleList;
    }

    public String getRoleString() {
        return roleString;
    }

    /**
     * Parses the text as a JSON array of integers, so "[3,5]" yields roleList [3, 5]; entries that
     * are not numbers become 0 through optInt. If parsing throws, for example on text that is not
     * an array, only a log line is written and roleList keeps its previous contents. The raw text
     * is stored either way, so getRoleString and getRoleList can disagree after a failed parse.
     */
    public void setRoleString(String roleString) {
        try {
            JSONArray jsonArray = new JSONArray(roleString);
            ArrayList<Integer> roleList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                roleList.add(jsonArray.optInt(i));
            }
            this.roleList = roleList;
        } catch (Exception e) {
            Logger2.log("CompareMount", "setRoleString json parse exception" + roleString);
        }
        this.roleString = roleString;
    }

    public long getAddDateline() {
        return addDateline;
    }

    public void setAddDateline(long addDateline) {
        this.addDateline = addDateline;
    }

    public int getOrgType() {
        return orgType;
    }

    public void setOrgType(int orgType) {
        this.orgType = orgType;
    }

    public long getSizeOrgTotal() {
        return sizeOrgTotal;
    }

    public void setSizeOrgTotal(long sizeOrgTotal) {
        this.sizeOrgTotal = sizeOrgTotal;
    }

    public int getMountId() {
        return mountId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getLibraryName() {
        // Org type 20 swaps the stored name for the localized personal-library string from app
        // resources and writes it back into libraryName. From then on equals and hashCode see the
        // localized text.
        if (orgType == 20) {
            libraryName = GKApplication.getInstance().getString(R.string.yk_library_name_personal_library);
        }
        return libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    public long getSizeUse() {
        return sizeUse;
    }

    public void setSizeUse(long sizeUse) {
        this.sizeUse = sizeUse;
    }

    public long getSizeTotal() {
        return sizeTotal;
    }

    public void setSizeTotal(long sizeTotal) {
        this.sizeTotal = sizeTotal;
    }

    public long getSizeOrgUse() {
        return sizeOrgUse;
    }

    public void setSizeOrgUse(long sizeOrgUse) {
        this.sizeOrgUse = sizeOrgUse;
    }

    public int getOwnerMemberId() {
        return ownerMemberId;
    }

    public void setOwnerMemberId(int ownerMemberId) {
        this.ownerMemberId = ownerMemberId;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    /**
     * Returns null only for a null argument. member_id is routed into sortOrder, a missing
     * member_count gives -1, and missing size keys give -2.
     */
    public static CompareMount parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        CompareMount compareMount = new CompareMount();

        compareMount.setMountId(jsonObject.optInt("mount_id"));
        compareMount.setMemberName(jsonObject.optString("member_name"));
        compareMount.setMemberEmail(jsonObject.optString("member_email"));
        compareMount.setSortOrder((int) jsonObject.optInt("member_id"));
        compareMount.setMemberType(jsonObject.optInt("member_type"));
        compareMount.setOrgId(jsonObject.optInt("org_id"));
        compareMount.setEntId(jsonObject.optInt("ent_id"));
        compareMount.setLibraryName(jsonObject.optString("org_name"));
        compareMount.setSizeOrgUse(jsonObject.optLong("size_org_use", -2));
        compareMount.setSizeOrgTotal(jsonObject.optLong("size_org_total", -2));
        compareMount.setOrgLogoUrl(jsonObject.optString("org_logo_url"));
        compareMount.setSizeUse(jsonObject.optLong("size_use", -2));
        compareMount.setSizeTotal(jsonObject.optLong("size_total", -2));
        compareMount.setOrgDescription(jsonObject.optString("org_description"));
        compareMount.setMemberCount(jsonObject.optInt("member_count", -1));
        compareMount.setProperty(jsonObject.optString("property"), false);
        compareMount.setOrgType(jsonObject.optInt("org_type"));
        compareMount.setAddDateline(jsonObject.optLong("add_dateline"));
        compareMount.setOwnerMemberId(jsonObject.optInt("owner_member_id"));
        compareMount.setGroupCount(jsonObject.optInt("group_count"));
        compareMount.setRoleString(jsonObject.optString("role_ids"));
        compareMount.setStoragePoint(jsonObject.optString("storage_point"));
        // Runs after every setter, so propertyData reflects the property string just stored, since
        // setProperty was called with false.
        compareMount.propertyData = PropertyData.fromJsonString(compareMount.getProperty());
        return compareMount;
    }

    /**
     * Returns null when "response" cannot be parsed as a JSON object; otherwise getCode on the
     * result tells whether the data or the error fields are filled. Compared with parseJson it
     * reads no member_email, owner_member_id or org-level size keys, and it does not derive
     * propertyData.
     */
    public static CompareMount parseBundle(Bundle bundle) {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (jsonObject == null) {
            return null;
        }

        CompareMount compareMount = new CompareMount();

        int code = bundle.getInt("code");

        compareMount.setCode(code);

        if (code == 200) {
            compareMount.setMountId(jsonObject.optInt("mount_id"));
            compareMount.setMemberName(jsonObject.optString("member_name"));
            compareMount.setSortOrder(jsonObject.optInt("member_id"));
            compareMount.setOrgId(jsonObject.optInt("org_id"));
            compareMount.setEntId(jsonObject.optInt("ent_id"));
            compareMount.setLibraryName(jsonObject.optString("org_name"));
            compareMount.setOrgLogoUrl(jsonObject.optString("org_logo_url"));
            compareMount.setSizeUse(jsonObject.optLong("size_use", -2));
            compareMount.setSizeTotal(jsonObject.optLong("size_total", -2));

            // A positive ent_id marks a shared file rather than a library. Its file-level sizes
            // are copied into the org-level fields so that readers of org sizes see the same
            // numbers; for example, size_use 1024 gives sizeOrgUse 1024. A missing size stays at
            // -2 in both.
            if (compareMount.getEntId() > 0) {
                compareMount.setSizeOrgUse(compareMount.getSizeUse());
                compareMount.setSizeOrgTotal(compareMount.getSizeTotal());
                //分享文件的属性，默认为 可编辑
            }

            // Shared files get the editor role whatever member_type says. The server's integer is
            // compared against enum ordinals, so EDITOR stands for 2, and reordering MemberType
            // would change what every stored number means.
            compareMount.setMemberType(compareMount.getEntId() > 0 ? MemberType.EDITOR.ordinal() : jsonObject.optInt("member_type"));
            compareMount.setOrgDescription(jsonObject.optString("org_description"));
            compareMount.setMemberCount(jsonObject.optInt("member_count", -1));
            compareMount.setOrgType(jsonObject.optInt("org_type"));
            compareMount.setAddDateline(jsonObject.optLong("add_dateline"));
            compareMount.setProperty(jsonObject.optString("property"), false);
            compareMount.setGroupCount(jsonObject.optInt("group_count"));
            compareMount.setRoleString(jsonObject.optString("role_ids"));
            compareMount.setStoragePoint(jsonObject.optString("storage_point"));
        } else {
            compareMount.setErrorCode(jsonObject.optInt("error_code"));
            compareMount.setErrorMsg(jsonObject.optString("error_msg"));
        }

        return compareMount;
    }

    public PropertyData getPropertyData() {
        return propertyData;
    }

    /**
     * Compares ids, sizes, types, add time, the raw and parsed property, names, description, logo
     * and storage point. memberEmail, roleList, memberCount, groupCount and ownerMemberId take no
     * part. For description and logo, TextUtils.isEmpty makes null and "" count as equal;
     * "".hashCode() is 0, the same as the null branch in hashCode, so such pairs also hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CompareMount that = (CompareMount) o;

        if (mountId != that.mountId) return false;
        if (addDateline != that.addDateline) return false;
        if (entId != that.entId) return false;
        if (orgId != that.orgId) return false;
        if (sizeOrgTotal != that.sizeOrgTotal) return false;
        if (orgType != that.orgType) return false;
        if (sizeOrgUse != that.sizeOrgUse) return false;
        if (sizeTotal != that.sizeTotal) return false;
        if (memberType != that.memberType) return false;
        if (sizeUse != that.sizeUse) return false;
        if (propertyData != null ? !propertyData.equals(that.propertyData) : that.propertyData != null)
            return false;
        if (memberName != null ? !memberName.equals(that.memberName) : that.memberName != null)
            return false;
        if (!TextUtils.isEmpty(orgDescription) ? !orgDescription.equals(that.orgDescription) : !TextUtils.isEmpty(that.orgDescription))
            return false;
        if (!TextUtils.isEmpty(orgLogoUrl) ? !orgLogoUrl.equals(that.orgLogoUrl) : !TextUtils.isEmpty(that.orgLogoUrl))
            return false;
        if (libraryName != null ? !libraryName.equals(that.libraryName) : that.libraryName != null)
            return false;
        if (property != null ? !property.equals(that.property) : that.property != null)
            return false;
        return !(storagePoint != null ? !storagePoint.equals(that.storagePoint) : that.storagePoint != null);

    }

    /**
     * Folds the fields with the usual multiplier of 31. Each long is reduced to an int by XORing
     * its upper and lower 32 bits; for example, 2^32 + 1 becomes 1 ^ 1 = 0.
     */
    @Override
    public int hashCode() {
        int result = mountId;
        result = 31 * result + (memberName != null ? memberName.hashCode() : 0);
        result = 31 * result + memberType;
        result = 31 * result + orgId;
        result = 31 * result + entId;
        result = 31 * result + (int) (sizeUse ^ (sizeUse >>> 32));
        result = 31 * result + (int) (sizeTotal ^ (sizeTotal >>> 32));
        result = 31 * result + (libraryName != null ? libraryName.hashCode() : 0);
        result = 31 * result + (int) (sizeOrgUse ^ (sizeOrgUse >>> 32));
        result = 31 * result + (int) (sizeOrgTotal ^ (sizeOrgTotal >>> 32));
        result = 31 * result + (orgLogoUrl != null ? orgLogoUrl.hashCode() : 0);
        result = 31 * result + (orgDescription != null ? orgDescription.hashCode() : 0);
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (property != null ? property.hashCode() : 0);
        result = 31 * result + (isAdmin ? 1 : 0);
        result = 31 * result + (int) (addDateline ^ (addDateline >>> 32));
        result = 31 * result + orgType;
        result = 31 * result + (propertyData != null ? propertyData.hashCode() : 0);
        result = 31 * result + (storagePoint != null ? storagePoint.hashCode() : 0);
        return result;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getOrgDescription() {
        return orgDescription;
    }

    public void setOrgDescription(String orgDescription) {
        this.orgDescription = orgDescription;
    }

    /**
     * Declaration order matters: the ordinals 0 to 5 are what member_type integers are compared
     * against.
     */
    public static enum MemberType {
        SUPER_MANAGER, MANAGER, EDITOR, BOOKER, VIEWER, PREVIEWER
    }

}
