/*
 * Holds a set of boolean permission flags, built by several static factories from JSON objects,
 * JSON array text or plain text, and passed between Android components as a Parcelable. Every
 * factory starts from an all-false object and only sets flags to true when it recognises a
 * permission string, so unknown or repeated strings have no effect. Callers query flags through
 * the is getters or through checkPermission, which chooses between an organisation-level and a
 * file-level object and maps a numeric index to one flag. writeToParcel and the creator's
 * readFromParcel must keep the same byte order.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velvovik.library.util.Logger2;

public class PropertyData implements Parcelable {
    //权限类型
    private static final String[] PERMISSION_NAMES = new String[]{
            "file_upload", "ent_group", "ent_org", "ent_member", "org_delete", "org_member",
            "org_upgrade", "org_admin", "org_quit", "file_read", "file_write", "file_preview",
            "file_delete", "file_recycle", "file_delete_com", "file_history", "file_discuss", "file_link"};


    /**
     * Every flag defaults to false; the factories only ever set flags to true and never clear one.
     */
    private boolean read;
    private boolean write;
    private boolean preview;
    private boolean delete;
    private boolean recycle;
    private boolean deleteCom;
    private boolean history;
    private boolean discuss;
    private boolean link;


    private boolean upload;

    private boolean entGroup;
    private boolean entOrg;
    private boolean entMember;
    private boolean orgDelete;
    private boolean orgUpgrade;
    private boolean orgMember;
    private boolean orgAdmin;
    private boolean orgQuit;
    private boolean orgCreate;

    /**
     * True only when the source object's integer hide is exactly 1, so a missing key or 2 gives
     * false; set only by fromJson and fromCollectionJson.
     */
    private boolean hide;

    /**
     * Set only by fromCollectionJson; null on objects built by any other factory or by
     * readFromParcel.
     */
    private String collectionType;


    /**
     * Only some flags have getters; recycle, deleteCom, discuss, upload, entGroup, entMember,
     * orgMember and orgUpgrade can be read from outside only through checkPermission's indexes.
     */
    public boolean isRead() {
        return read;
    }

    public boolean isWrite() {
        return write;
    }

    public boolean isPreview() {
        return preview;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isHistory() {
        return history;
    }

    public boolean isLink() {
        return link;
    }

    public boolean isEntOrg() {
        return entOrg;
    }

    public boolean isOrgDelete() {
        return orgDelete;
    }

    public boolean isOrgAdmin() {
        return orgAdmin;
    }

    public boolean isOrgQuit() {
        return orgQuit;
    }

    /**
     * Only these five flags have setters, letting callers adjust a built object without reparsing.
     */
    public void setWrite(boolean b) {
        this.write = b;
    }

    public void setPreview(boolean b) {
        this.preview = b;
    }

    public void setRead(boolean b) {
        this.read = b;
    }

    public void setLink(boolean b) {
        this.link = b;
    }

    public void setDelete(boolean b) {
        this.delete = b;
    }

    /**
     * 创建PropertyData->权限列表
     *
     * @return
     */
    public static PropertyData fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        PropertyData p = new PropertyData();
        // Each array element sets at most one flag, so ["file_read","file_read","other"] sets only
        // read. A missing or non-array permissions key leaves every flag false, but hide is still
        // read below.
        JSONArray jsonArray = jsonObject.optJSONArray("permissions");

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String per = jsonArray.optString(i);
                if ("file_delete".equals(per)) {
                    p.delete = true;
                } else if ("file_delete_com".equals(per)){
                    p.deleteCom = true;
                } else if ("file_history".equals(per)){
                    p.history = true;
                } else if ("file_discuss".equals(per)) {
                    p.discuss = true;
                }else if ("file_link".equals(per)) {
                    p.link = true;
                } else if ("file_read".equals(per)) {
                    p.read = true;
                }else if ("file_write".equals(per)) {
                    p.write = true;
                }else if ("file_preview".equals(per)) {
                    p.preview = true;
                } else if ("file_recycle".equals(per)) {
                    p.recycle = true;
                } else if ("file_upload".equals(per)){
                    p.upload = true;
                } else if ("ent_group".equals(per)){
                    p.entGroup = true;
                } else if ("ent_org".equals(per)){
                    p.entOrg = true;
                } else if ("org_admin".equals(per)){
                    p.orgAdmin = true;
                } else if ("org_delete".equals(per)){
                    p.orgDelete = true;
                } else if ("org_quit".equals(per)){
                    p.orgQuit = true;
                } else if ("org_upgrade".equals(per)){
                    p.orgUpgrade = true;
                } else if ("org_member".equals(per)) {
                    p.orgMember = true;
                } else if ("ent_member".equals(per)) {
                    p.entMember = true;
                } else if ("org_create".equals(per)){
                    // org_create is recognised only here, in fromJson; no other factory sets
                    // orgCreate.
                    p.orgCreate = true;
                }
            }
        }
        p.hide = jsonObject.optInt("hide") == 1;
        return p;
    }

    /**
     * 根据JsonString创建对象
     *
     * @param jsonString
     * @return
     */
    public static PropertyData fromJsonString(String jsonString) {
        // Null text yields null; malformed JSON prints a stack trace and also yields null, so the
        // result does not distinguish the two.
        if (jsonString == null) {
            return null;
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return null;
        }

        return fromJson(jsonObject);
    }

    /**
     * 收藏夹获取权限
     *
     * @return
     */
    public static PropertyData fromCollectionJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        PropertyData p = new PropertyData();

        // The collection payload carries its permission list under a different key from fromJson.
        JSONArray jsonArray = jsonObject.optJSONArray("permisson");

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {

                String per = jsonArray.optString(i);

                if ("file_delete".equals(per)) {

                    p.delete = true;

                } else if ("file_delete_com".equals(per)){
                    p.deleteCom = true;
                } else if ("file_history".equals(per)){
                    p.history = true;
                }else if ("file_discuss".equals(per)) {
                    p.discuss = true;
                }else if ("file_link".equals(per)) {

                    p.link = true;

                } else if ("file_read".equals(per)) {

                    p.read = true;

                }else if ("file_write".equals(per)) {
                    p.write = true;

                }else if ("file_preview".equals(per)) {

                    p.preview = true;

                } else if ("file_recycle".equals(per)) {

                    p.recycle = true;

                } else if ("file_upload".equals(per)) {

                    p.upload = true;

                } else if ("ent_group".equals(per)) {

                    p.entGroup = true;

                } else if ("ent_org".equals(per)) {
                    p.entOrg = true;

                } else if ("org_admin".equals(per)) {
                    p.orgAdmin = true;

                } else if ("org_delete".equals(per)) {
                    p.orgDelete = true;

                } else if ("org_quit".equals(per)) {
                    p.orgQuit = true;

                } else if ("org_upgrade".equals(per)) {
                    p.orgUpgrade = true;
                } else if ("org_member".equals(per)) {
                    p.orgMember = true;

                } else if ("ent_member".equals(per)) {
                    p.entMember = true;
                }
            }
        }


        p.hide = jsonObject.optInt("hide") == 1;

        // collection_type is read only on this path and exposed through getCollectionType.
        p.collectionType = jsonObject.optString("collection_type");


        return p;
    }

    /**
     * 根据JsonString创建对象
     *
     * @param jsonString
     * @return
     */
    public static PropertyData fromCollectionJsonString(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            // Unlike fromJsonString, parse failures here are logged through Logger2 rather than
            // printed as a stack trace; the result is null either way.
            Logger2.log(PropertyData.class.getSimpleName(), "json parse exception" + e.getMessage());
        }

        if (jsonObject == null) {
            return null;
        }

        return fromCollectionJson(jsonObject);
    }

    /**
     * 根据Json创建对象
     *
     * @param jsonArrayString
     * @return
     */
    public static PropertyData fromJsonArray(String jsonArrayString) {
        if (jsonArrayString == null) {
            return null;
        }
        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(jsonArrayString);
        } catch (JSONException e) {
            Logger2.log(PropertyData.class.getSimpleName(), "json parse exception" + e.getMessage());
        }

        if (jsonArray == null) {
            return null;
        }

        // The input is a bare array of permission strings with no wrapping object, so hide is
        // never set and stays false.
        PropertyData p = new PropertyData();


        for (int i = 0; i < jsonArray.length(); i++) {

            String per = jsonArray.optString(i);

            if ("file_delete".equals(per)) {

                p.delete = true;

            } else if ("file_delete_com".equals(per)){
                p.deleteCom = true;
            } else if ("file_history".equals(per)){
                p.history = true;
            } else if ("file_discuss".equals(per)) {
                p.discuss = true;
            }else if ("file_link".equals(per)) {

                p.link = true;

            } else if ("file_read".equals(per)) {

                p.read = true;

            }else if ("file_write".equals(per)) {
                p.write = true;

            }else if ("file_preview".equals(per)) {

                p.preview = true;

            } else if ("file_recycle".equals(per)) {

                p.recycle = true;

            } else if ("file_upload".equals(per)) {

                p.upload = true;

            } else if ("ent_group".equals(per)) {

                p.entGroup = true;

            } else if ("ent_org".equals(per)) {
                p.entOrg = true;

            } else if ("org_admin".equals(per)) {
                p.orgAdmin = true;

            } else if ("org_delete".equals(per)) {
                p.orgDelete = true;

            } else if ("org_quit".equals(per)) {
                p.orgQuit = true;

            } else if ("org_upgrade".equals(per)) {
                p.orgUpgrade = true;

            } else if ("org_member".equals(per)) {
                p.orgMember = true;

            } else if ("ent_member".equals(per)) {
                p.entMember = true;

            }
        }

        return p;
    }


    /**
     * 根据Json创建对象
     *
     * @param jsonArrayString
     * @return
     */
    public static PropertyData fromBasicPermissions(String jsonArrayString) {
        if (jsonArrayString == null) {
            return null;
        }

        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(jsonArrayString);
        } catch (JSONException e) {
            Logger2.log(PropertyData.class.getSimpleName(), "json parse exception" + e.getMessage());
        }

        if (jsonArray == null) {
            return null;
        }

        // Only file_read, file_write and file_preview are recognised; every other string,
        // including other valid permission names, is ignored, so ["file_read","file_delete"] sets
        // read alone.
        PropertyData p = new PropertyData();


        for (int i = 0; i < jsonArray.length(); i++) {
            String per = jsonArray.optString(i);
            if ("file_read".equals(per)) {
                p.read = true;
            } else if ("file_write".equals(per)) {
                p.write = true;
            } else if ("file_preview".equals(per)) {
                p.preview = true;
            }
        }

        return p;
    }


    /**
     * 根据权限文案 生成PropertyData
     *
     * @return
     */
    public static PropertyData fromPermissionText(String permissionText) {
        // Matches by substring anywhere in the text rather than by element, so the input need not
        // be valid JSON. permissionText must not be null, since contains is called on it. Because
        // file_delete is a prefix of file_delete_com, text holding only file_delete_com sets both
        // delete and deleteCom.
        PropertyData p = new PropertyData();
        if (permissionText.contains("file_delete")) {
            p.delete = true;
        }
        if (permissionText.contains("file_delete_com")){
            p.deleteCom = true;
        }
        if (permissionText.contains("file_history")){
            p.history = true;
        }
        if (permissionText.contains("file_discuss")){
            p.discuss = true;
        }
        if (permissionText.contains("file_link")) {
            p.link = true;
        }
        if (permissionText.contains("file_read")) {
            p.read = true;
        }
        if (permissionText.contains("file_write")) {
            p.write = true;
        }
        if (permissionText.contains("file_preview")) {
            p.preview = true;
        }
        if (permissionText.contains("file_recycle")) {
            p.recycle = true;
        }
        if (permissionText.contains("file_upload")) {
            p.upload = true;
        }
        if (permissionText.contains("ent_group")) {
            p.entGroup = true;
        }
        if (permissionText.contains("ent_org")) {
            p.entOrg = true;
        }
        if (permissionText.contains("org_admin")) {
            p.orgAdmin = true;
        }
        if (permissionText.contains("org_delete")) {
            p.orgDelete = true;

        }
        if (permissionText.contains("org_quit")) {
            p.orgQuit = true;

        }
        if (permissionText.contains("org_upgrade")) {
            p.orgUpgrade = true;

        }
        if (permissionText.contains("org_member")) {
            p.orgMember = true;

        }
        if (permissionText.contains("ent_member")) {
            p.entMember = true;

        }


        return p;
    }


    /**
     * Android unmarshals Parcelable objects through this public static CREATOR field; renaming or
     * removing it breaks reading PropertyData back from a Parcel.
     */
    public static final Parcelable.Creator<PropertyData> CREATOR = new PropertyDataCreate();

    public static class PropertyDataCreate implements Parcelable.Creator<PropertyData> {

        @Override
        public PropertyData createFromParcel(Parcel parcel) {
            // Builds a new object each time rather than reusing one.
            return readFromParcel(parcel);
        }

        @Override
        public PropertyData[] newArray(int i) {
            return newPermissionArray(i);
        }

        private PropertyData readFromParcel(Parcel p) {

            PropertyData propertyData = new PropertyData();

            // Reads eighteen bytes in exactly the order writeToParcel writes them; any non-zero
            // byte means true.
            propertyData.read = p.readByte() != 0;
            propertyData.write = p.readByte() != 0;
            propertyData.preview = p.readByte() != 0;
            propertyData.delete = p.readByte() != 0;
            propertyData.recycle = p.readByte() != 0;
            propertyData.deleteCom = p.readByte() != 0;
            propertyData.history = p.readByte() != 0;
            propertyData.discuss = p.readByte() != 0;
            propertyData.link = p.readByte() != 0;
            propertyData.upload = p.readByte() != 0;

            propertyData.entGroup = p.readByte() != 0;
            propertyData.entOrg = p.readByte() != 0;
            propertyData.entMember = p.readByte() != 0;
            propertyData.orgDelete = p.readByte() != 0;
            propertyData.orgUpgrade = p.readByte() != 0;
            propertyData.orgMember = p.readByte() != 0;
            propertyData.orgAdmin = p.readByte() != 0;
            propertyData.orgQuit = p.readByte() != 0;

            return propertyData;
        }

        /**
         * Returns an array of the given size with every slot null, as Parcelable.Creator.newArray
         * expects.
         */
        public PropertyData[] newPermissionArray(int size) {
            return new PropertyData[size];
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int i) {

        // Each flag is written as one byte, 1 for true and 0 for false; the sequence must match
        // readFromParcel byte for byte, and a new field must go at the same position in both.
        p.writeByte((byte) (read ? 1 : 0));
        p.writeByte((byte) (write ? 1 : 0));
        p.writeByte((byte) (preview ? 1 : 0));
        p.writeByte((byte) (delete ? 1 : 0));
        p.writeByte((byte) (recycle ? 1 : 0));
        p.writeByte((byte) (deleteCom ? 1 : 0));
        p.writeByte((byte) (history ? 1 : 0));
        p.writeByte((byte) (discuss ? 1 : 0));
        p.writeByte((byte) (link ? 1 : 0));
        p.writeByte((byte) (upload ? 1 : 0));

        p.writeByte((byte) (entGroup ? 1 : 0));
        p.writeByte((byte) (entOrg ? 1 : 0));
        p.writeByte((byte) (entMember ? 1 : 0));
        p.writeByte((byte) (orgDelete ? 1 : 0));
        p.writeByte((byte) (orgUpgrade ? 1 : 0));
        p.writeByte((byte) (orgMember ? 1 : 0));
        p.writeByte((byte) (orgAdmin ? 1 : 0));
        p.writeByte((byte) (orgQuit ? 1 : 0));

    }


    @Override
    public boolean equals(Object obj) {
        // Compares the eighteen parcelled flags plus hide, the same nineteen fields hashCode
        // mixes, so equal objects always hash alike; orgCreate and collectionType do not affect
        // the result.
        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof PropertyData)) {
            return false;
        }

        PropertyData other = (PropertyData) obj;

        if (this.entGroup != other.entGroup) {
            return false;
        }

        if (entMember != other.entMember) {
            return false;
        }

        if (entOrg != other.entOrg) {
            return false;
        }

        if (delete != other.delete) {
            return false;
        }

        if (deleteCom != other.deleteCom) {
            return false;
        }

        if (discuss != other.discuss) {
            return false;
        }

        if (history != other.history) {
            return false;
        }

        if (link != other.link) {
            return false;
        }

        if (preview != other.preview) {
            return false;
        }

        if (read != other.read) {
            return false;
        }

        if (recycle != other.recycle) {
            return false;
        }

        if (upload != other.upload) {
            return false;
        }

        if (write != other.write) {
            return false;
        }


        if (hide != other.hide) {
            return false;
        }

        if (orgAdmin != other.orgAdmin) {
            return false;
        }

        if (orgDelete != other.orgDelete) {
            return false;
        }

        if (orgMember != other.orgMember) {
            return false;
        }

        if (orgQuit != other.orgQuit) {
            return false;
        }

        if (orgUpgrade != other.orgUpgrade) {
            return false;
        }

        return true;

    }


    @Override
    public int hashCode() {
        // Folds each flag in as 0 or 1 with the multiply-by-31 step: hide, added last, contributes
        // 1 and orgQuit 31, so an all-false object hashes to 0 and one with only orgQuit true
        // hashes to 31. Earlier flags are multiplied many times and wrap around under int
        // overflow.
        int result = 0;
        result = 31 * result + (read ? 1 : 0);
        result = 31 * result + (write ? 1 : 0);
        result = 31 * result + (preview ? 1 : 0);
        result = 31 * result + (delete ? 1 : 0);
        result = 31 * result + (recycle ? 1 : 0);
        result = 31 * result + (deleteCom ? 1 : 0);
        result = 31 * result + (history ? 1 : 0);
        result = 31 * result + (discuss ? 1 : 0);
        result = 31 * result + (link ? 1 : 0);
        result = 31 * result + (upload ? 1 : 0);
        result = 31 * result + (entGroup ? 1 : 0);
        result = 31 * result + (entOrg ? 1 : 0);
        result = 31 * result + (entMember ? 1 : 0);
        result = 31 * result + (orgDelete ? 1 : 0);
        result = 31 * result + (orgUpgrade ? 1 : 0);
        result = 31 * result + (orgMember ? 1 : 0);
        result = 31 * result + (orgAdmin ? 1 : 0);
        result = 31 * result + (orgQuit ? 1 : 0);

        result = 31 * result + (hide ? 1 : 0);
        return result;
    }

    public String getCollectionType(){
        // Non-null only for objects built by fromCollectionJson.
        return collectionType;
    }

    /**
     * Without the read (download) permission a file can only be previewed.
     */
    public boolean isReadOnly() {
        // A freshly built object, or one whose input lacked file_read, reports read-only because
        // read defaults to false.
        return !read;
    }


    /**
     * 判断是否有权限
     * entId 大于0 且 orgProperty 不为空时按 orgProperty 判断, 否则按 fileProperty 判断
     * 返回结果   true 有权限   false无权限
     *
     * @param entId    团队ID 企业ID
     * @param orgProperty 企业权限
     * @param fileProperty           文件权限
     * @param index              要判断的权限
     * @return 是否权限
     */
    public static boolean checkPermission( int entId , PropertyData orgProperty ,PropertyData fileProperty, int index){

        // orgProperty wins only when entId is positive and it is not null; otherwise fileProperty
        // is used and must not be null. For example, entId 5 with a non-null orgProperty and index
        // 10 returns orgProperty.read, while entId 0 with the same arguments returns
        // fileProperty.read.
        if (entId>0&&orgProperty!=null){
           return orgProperty.hasPermissionAt(index);
        }

        return fileProperty.hasPermissionAt(index);

    }


    private boolean hasPermissionAt(int index){

        // Indexes 1 to 18 follow the order of PERMISSION_NAMES; 0, negative numbers and anything
        // above 18 fall through to false, and hide and orgCreate have no index.
        switch (index){
            case 1:
                return  upload;
            case 2:
                return entGroup;
            case 3:
                return entOrg;
            case 4:
                return entMember;
            case 5:
                return orgDelete;
            case 6:
                return orgMember;
            case 7:
                return  orgUpgrade;
            case 8:
                return orgAdmin;
            case 9:
                return orgQuit;

            case 10:
                return read;
            case 11:
                return write;
            case 12:
                return preview;
            case 13: //文档删除
                return delete;
            case 14:
                return recycle;
            case 15:
                return deleteCom;
            case 16:
                return history;
            case 17:
                return discuss;
            case 18:
                return link;

        }
        return false;
    }


}
