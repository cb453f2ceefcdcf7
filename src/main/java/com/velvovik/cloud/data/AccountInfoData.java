/*
 * Turns a server reply held in an Android Bundle into an account profile object. The static create
 * method reads the JSON text stored under "response" and the status stored under "code". A 200
 * status fills the profile fields, the favourites list and the edit-password flag, while any other
 * status fills only the error code and message. The rest are plain accessors over that state, so a
 * caller checks getCode first to know which group of getters carries meaning.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountInfoData {

    /**
     * JSON keys read by create; each string must match the server's field name exactly, because
     * the optXxx readers quietly return a default for a missing key instead of failing.
     */
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_EMAIL = "member_email";
    private static final String KEY_MEMBER_NAME = "member_name";
    private static final String KEY_PHOTOURL = "avatar";
    private static final String KEY_MEMBER_PHONE = "member_phone";
    private static final String KEY_FAVOURITE_NAME = "favorite_names";
    private static final String KEY_YUNKU_COUNT = "yunku_count";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_PRODUCT_NAME = "product_name";
    private static final String KEY_ERRORCODE = "error_code";
    private static final String KEY_ERRORMSG = "error_msg";

    private static final String KEY_PROPERTY = "property";
    private static final String KEY_EDIT_PASSWORD = "edit_password";

    private int code;

    /**
     * Stays -1 when create takes the error branch; on a 200 reply without member_id it becomes 0,
     * because optInt defaults to 0.
     */
    private int memberId = -1;
    private String email;
    private String memberName;
    private String photourl;
    private String memberPhone;
    private ArrayList<String> favourList;
    private int yunkuCount;
    private int productId;
    private String productName;
    private boolean isEditPassword = false;

    private int error_code;
    private String error_msg;

    /**
     * Returns null when "response" is missing or is not a JSON object: the JSONObject constructor
     * throws, the exception is swallowed and json stays null. In every other case an object is
     * returned, error replies included.
     */
    public static AccountInfoData create(Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject(bundle.getString("response"));
        } catch (Exception e) {
        }

        if (json == null) {
            return null;
        }

        AccountInfoData data = new AccountInfoData();

        // getInt returns 0 when "code" is absent, so such a bundle takes the error branch.
        int code = bundle.getInt("code");

        data.setCode(code);
        if (code == 200) {
            data.setMemberId(json.optInt(KEY_MEMBER_ID));
            data.setEmail(json.optString(KEY_EMAIL));
            data.setMemberName(json.optString(KEY_MEMBER_NAME));
            data.setMemberId(json.optInt(KEY_MEMBER_ID));
            data.setPhotourl(json.optString(KEY_PHOTOURL));
            data.setMemberPhone(json.optString(KEY_MEMBER_PHONE));
            data.setYunkuCount(json.optInt(KEY_YUNKU_COUNT));
            data.setProductId(json.optInt(KEY_PRODUCT_ID));
            data.setProductName(json.optString(KEY_PRODUCT_NAME));

            // favorite_names is read as an object keyed "1", "2", … rather than as an array. The
            // pre-increment makes the first lookup use "1": for {"1":"A","2":"B"} the length is 2,
            // so the loop reads "1" then "2" and yields [A, B]. A gap in that numbering adds an
            // empty string, since optString defaults to "", and a missing object leaves the list
            // empty but never null.
            JSONObject favourJson = json.optJSONObject(KEY_FAVOURITE_NAME);
            ArrayList<String> favourList = new ArrayList<String>();
            int i = 0;
            while (favourJson != null && i < favourJson.length()) {
                favourList.add(favourJson.optString((++i) + ""));
            }
            data.setFavourList(favourList);

            JSONObject jsonObject = json.optJSONObject(KEY_PROPERTY);
            if (jsonObject != null) {
                // Only the integer 1 turns the flag on; when property is absent the field keeps
                // its default of false.
                data.setEditPassword(jsonObject.optInt(KEY_EDIT_PASSWORD) == 1 ? true : false);
            }
        } else {
            // Every profile field keeps its default here; only these two error fields are set.
            data.setErrnoCode(json.optInt(KEY_ERRORCODE));
            data.setErrnoMsg(json.optString(KEY_ERRORMSG));
        }


        return data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getErrnoCode() {
        return error_code;
    }

    public void setErrnoCode(int code) {
        this.error_code = code;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    public void setErrnoMsg(String msg) {
        this.error_msg = msg;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public ArrayList<String> getFavourList() {
        return favourList;
    }

    public void setFavourList(ArrayList<String> favourList) {
        this.favourList = favourList;
    }

    public int getYunkuCount() {
        return yunkuCount;
    }

    public void setYunkuCount(int yunkuCount) {
        this.yunkuCount = yunkuCount;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public boolean isEditPassword() {
        return isEditPassword;
    }

    public void setEditPassword(boolean isEditPassword) {
        this.isEditPassword = isEditPassword;
    }
}
