/*
 * Holds one activity feed entry, built from a JSON object by fromJson, which copies each field
 * through optString, optInt or optLong so that missing keys become an empty string or zero instead
 * of failing. The folder flag is not read from the JSON but derived: it is 1 when the parsed file
 * hash is empty and 0 otherwise. As an ImageLoadAble it exposes the member photo as a member-type
 * avatar, and as an OutIdEntity it reports an empty outside id.
 */
package com.velvovik.cloud.data;

import android.text.TextUtils;

import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.data.OutIdEntity;
import com.velvovik.library.util.AppInfo2;

import org.json.JSONObject;

public class ActivityData implements ImageLoadAble,OutIdEntity{

    /**
     * Strings stay null until a setter or fromJson assigns them; fromJson fills all of these
     * except emptyText, using an empty string for keys the JSON lacks.
     */
    private String memberPhoto,actName,memberName,fileHash,fileName,fullPath,hid,emptyText = "",hash;
    private long dateline,fileSize;
    /**
     * folderFlag is 1 for a folder and 0 for a file as set by fromJson, and starts at 0 for
     * objects built directly.
     */
    private int folderFlag=0,version;
    private int mountId,memberId;

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public String getMemberPhoto() {
        return memberPhoto;
    }

    public void setMemberPhoto(String memberPhoto) {
        this.memberPhoto = memberPhoto;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    /**
     * Returns null only for a null object; otherwise every lookup uses an opt method, so a sparse
     * object still yields an instance with empty or zero fields.
     */
    public static ActivityData fromJson(JSONObject jsonObject){
        if (jsonObject == null)
        {
            return null;
        }
        ActivityData data = new ActivityData();
        data.setDateline(jsonObject.optLong("dateline"));
        data.setMemberPhoto(jsonObject.optString("member_photo"));
        data.setActName(jsonObject.optString("act_name"));
        data.setMemberName(jsonObject.optString("member_name"));
        data.setFullPath(jsonObject.optString("fullpath"));
        // Must come after setFullPath, because the name is taken from the fullPath field just
        // assigned; with no fullpath key that field is an empty string.
        data.setFileName(AppInfo2.getNameFromPath(data.fullPath));
        data.setFileHash(jsonObject.optString("filehash"));
        data.setFileSize(jsonObject.optLong("filesize"));
        // entries without a file hash are folders
        data.setFolderFlag(TextUtils.isEmpty(data.fileHash)?1:0);
        data.setMountId(jsonObject.optInt("mount_id"));
        data.setHid(jsonObject.optString("hid"));
        data.setMemberId(jsonObject.optInt("member_id"));
        data.setVersion(jsonObject.optInt("version"));
        data.setHash(jsonObject.optString("hash"));
        return data;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }



    public int getFolderFlag() {
        return folderFlag;
    }

    public void setFolderFlag(int folderFlag) {
        this.folderFlag = folderFlag;
    }

    public int getMountId() {
        return mountId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }


    /**
     * The avatar is always of type MEMBER, and its URL is the member photo.
     */
    @Override
    public ImageType getAvatarType() {
        return ImageType.MEMBER;
    }

    @Override
    public String getAvatarUrl() {
        return getMemberPhoto();
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * The outside id is always an empty string, whatever the JSON held.
     */
    @Override
    public String getOutId() {
        return "";
    }
}
