/*
 * Holds the extra fields of a chat message's metadata, parsed from a JSON string by fromJson,
 * which DialogMessageData.setMetadataJson calls. fromJson copies each key into a field through its
 * setter, and three setters do more than store: setScope and setUrlTitles also parse their JSON
 * array strings into lists, and setFullUrl adds config prefixes. Only title, time, scope,
 * stateText, scopeIds and urlTitles cross a Parcel; every other field comes back at its default
 * after unparceling.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvovik.cloud.YKConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMessageMetaData implements Parcelable {
    private String title;
    private String time;
    private String scope;
    private String stateText;
    private String urlTitle;
    /**
     * Parsed list built from the raw string kept in urlTitle; stays null until a parse succeeds.
     */
    private ArrayList<String> urlTitles;
    /**
     * Parsed from scope by setScope; stays null when scope is not a JSON array of integers.
     */
    private ArrayList<Integer> scopeIds;

    private String dialogName;
    private String orgName;
    private String entName;
    private String device;
    private String senderName;
    private String ip;
    private String place;
    private int remainDays;
    private String url;
    private String productName;//产品名称
    private int[] memberIds;
    private String[] memberNames;
    private boolean enableManageMember;
    private boolean enableCreateOrg;
    private boolean enablePublishNotice;
    private String bbsTitle;
    private String fullUrl;
    private String cover;
    private String memo;
    private int imgWidth;
    private int imgHeight;

    private String fileHash;

    private String opName;
    private String linkUrl;
    private String fullPath;
    private int stateCode;
    private int entId;
    private ArrayList<String> updateFields;

    public DialogMessageMetaData() {

    }

    /**
     * Any exception while building the JSONObject, for example from empty or malformed text, makes
     * this return null rather than an empty object, so callers must check for null.
     */
    public static DialogMessageMetaData fromJson(String metaData) {
        DialogMessageMetaData messageMetaData = new DialogMessageMetaData();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(metaData);
        } catch (Exception e) {
            jsonObject = null;
        }
        if (jsonObject == null) return null;
        // "state" feeds both stateText here and stateCode below; optInt converts a numeric string,
        // so "3" gives stateText "3" and stateCode 3, while a non-numeric state gives stateCode 0.
        messageMetaData.setStateText(jsonObject.optString("state"));
        messageMetaData.setTitle(jsonObject.optString("title"));
        messageMetaData.setTime(jsonObject.optString("time"));
        messageMetaData.setScope(jsonObject.optString("scope"));
        messageMetaData.setUrlTitles(jsonObject.optString("urltitle"));
        messageMetaData.setDialogName(jsonObject.optString("dialog_name"));
        messageMetaData.setOrgName(jsonObject.optString("org_name"));
        messageMetaData.setEntName(jsonObject.optString("ent_name"));
        messageMetaData.setDevice(jsonObject.optString("device"));
        messageMetaData.setSenderName(jsonObject.optString("sender_name"));
        messageMetaData.setIp(jsonObject.optString("ip"));
        messageMetaData.setPlace(jsonObject.optString("place"));
        messageMetaData.setRemainDays(jsonObject.optInt("remain_days"));
        // "url" is read three times: into url here, into linkUrl unchanged, and into fullUrl with
        // the config prefix that setFullUrl adds.
        messageMetaData.setUrl(jsonObject.optString("url"));
        messageMetaData.setProductName(jsonObject.optString("product_name"));

        // Copied element by element into an array of the same length; optInt turns a non-numeric
        // entry into 0 instead of dropping it, so positions still line up with the JSON array.
        if (jsonObject.has("member_ids")) {
            JSONArray memberIds = jsonObject.optJSONArray("member_ids");
            int[] ids = new int[memberIds.length()];
            for (int i = 0; i < memberIds.length(); i++) {
                ids[i] = memberIds.optInt(i);
            }
            messageMetaData.setMemberIds(ids);
        }

        if (jsonObject.has("member_names")) {
            JSONArray memberNames = jsonObject.optJSONArray("member_names");
            // Each entry is converted to text with optString, so names keep the same positions as
            // the JSON array.
            String[] names = new String[memberNames.length()];
            for (int i = 0; i < memberNames.length(); i++) {
                names[i] = memberNames.optString(i);
            }
            messageMetaData.setMemberNames(names);
        }

        // Only the integer 1, or a string that converts to 1, enables a flag; 0, 2 or a missing
        // key all give false.
        messageMetaData.setEnableManageMember(jsonObject.optInt("enable_manage_member") == 1 ? true : false);
        messageMetaData.setEnableCreateOrg(jsonObject.optInt("enable_create_org") == 1 ? true : false);
        messageMetaData.setEnablePublishNotice(jsonObject.optInt("enable_publish_notice") == 1 ? true : false);
        messageMetaData.setBbsTitle(jsonObject.optString("bbstitle"));
        messageMetaData.setFullUrl(jsonObject.optString("url"));
        messageMetaData.setCover(jsonObject.optString("cover"));
        messageMetaData.setMemo(jsonObject.optString("memo"));
        messageMetaData.setStateCode(jsonObject.optInt("state"));
        messageMetaData.setEntId(jsonObject.optInt("ent_id"));
        messageMetaData.setOpName(jsonObject.optString("op_name"));
        messageMetaData.setLinkUrl(jsonObject.optString("url"));
        messageMetaData.setFullPath(jsonObject.optString("fullpath"));
        // A missing width or height becomes 0, so an absent size cannot be told apart from a zero
        // one.
        messageMetaData.setImgHeight(jsonObject.optInt("img_height"));
        messageMetaData.setImgWidth(jsonObject.optInt("img_width"));
        messageMetaData.setFileHash(jsonObject.optString("filehash"));
        // optJSONArray returns null when the key is missing or holds no array, which leaves
        // updateFields null instead of an empty list; an empty JSON array yields an empty list.
        JSONArray updateFieldsJson = jsonObject.optJSONArray("update_fields");
        if (updateFieldsJson != null) {
            ArrayList<String> updateFields = new ArrayList<>();
            for (int i = 0; i < updateFieldsJson.length(); i++) {
                updateFields.add(updateFieldsJson.optString(i));
            }
            messageMetaData.setUpdateFields(updateFields);
        }

        return messageMetaData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * fromJson passes optString output, so a missing key arrives as an empty string, which fails
     * to parse and leaves scopeIds unchanged. For scope "[3,7]" scopeIds becomes [3, 7]; one
     * non-integer entry such as "x" makes getInt throw and discards the whole list.
     */
    public void setScope(String scope) {
        this.scope = scope;
        try {
            ArrayList<Integer> ids = new ArrayList<>();
            if (scope != null) {
                JSONArray jsonArray = new JSONArray(scope);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getInt(i));
                }
                this.scopeIds = ids;
            }
        } catch (JSONException e) {
        }
    }

    public void setStateText(String stateText) {
        this.stateText = stateText;
    }

    /**
     * The parameter name shadows the list field, so the raw string goes to urlTitle and the parsed
     * list to this.urlTitles. The raw string is stored before parsing, so it is kept even when
     * parsing fails, and in that case urlTitles keeps its earlier value.
     */
    public void setUrlTitles(String urlTitles) {
        this.urlTitle = urlTitles;
        try {
            ArrayList<String> titles = new ArrayList<>();
            if (urlTitles != null) {
                JSONArray jsonArray = new JSONArray(urlTitles);
                for (int i = 0; i < jsonArray.length(); i++) {
                    titles.add(jsonArray.getString(i));
                }
                this.urlTitles = titles;
            }
        } catch (JSONException e) {
        }
    }


    public void setDialogName(String dialogName) {
        this.dialogName = dialogName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setRemainDays(int remainDays) {
        this.remainDays = remainDays;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setEnableManageMember(boolean enableManageMember) {
        this.enableManageMember = enableManageMember;
    }

    public void setEnableCreateOrg(boolean enableCreateOrg) {
        this.enableCreateOrg = enableCreateOrg;
    }

    public void setEnablePublishNotice(boolean enablePublishNotice) {
        this.enablePublishNotice = enablePublishNotice;
    }

    public void setBbsTitle(String bbsTitle) {
        this.bbsTitle = bbsTitle;
    }

    /**
     * Stores urlScheme + logoUrl + the given value. For example, "a.png" becomes the two config
     * strings followed by "a.png", and an empty url still yields the prefix alone.
     */
    public void setFullUrl(String fullUrl) {
        // A null argument would be appended as the text "null" by string concatenation.
        this.fullUrl = YKConfig.urlScheme + YKConfig.logoUrl + fullUrl;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setMemberIds(int[] memberIds) {
        this.memberIds = memberIds;
    }

    public void setMemberNames(String[] memberNames) {
        this.memberNames = memberNames;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public ArrayList<String> getUpdateFields() {
        return updateFields;
    }

    public void setUpdateFields(ArrayList<String> updateFields) {
        this.updateFields = updateFields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field; a new field has to be
        // added at the same position in both.
        dest.writeString(title);
        dest.writeString(time);
        dest.writeString(scope);
        dest.writeString(stateText);
        dest.writeList(scopeIds);
        dest.writeList(urlTitles);

    }

    public DialogMessageMetaData(Parcel in) {
        title = in.readString();
        time = in.readString();
        scope = in.readString();
        stateText = in.readString();
        // Read as scopeIds then urlTitles, matching the write order; a list written as null by
        // writeList comes back as null.
        scopeIds = in.readArrayList(DialogMessageMetaData.class.getClassLoader());
        urlTitles = in.readArrayList(DialogMessageMetaData.class.getClassLoader());
    }

    public static final Parcelable.Creator<DialogMessageMetaData> CREATOR = new Creator<DialogMessageMetaData>() {
        @Override
        public DialogMessageMetaData createFromParcel(Parcel source) {
            return new DialogMessageMetaData(source);
        }

        @Override
        public DialogMessageMetaData[] newArray(int size) {
            return new DialogMessageMetaData[size];
        }
    };
}
