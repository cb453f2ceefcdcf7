package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velvovik.cloud.account.CloudApi;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.util.Logger2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogMessageData extends BaseData implements Parcelable {
    private static final String TAG = DialogMessageData.class.getSimpleName();
    private int sender;//发送者id
    private String messageId;//消息id
    private String dialogId;//群id
    private String action;//消息事件分类
    private long dateline;//消息产生时间
    private String content;//消息文本内容
    private ArrayList<DialogMessageFileData> files;//消息文件
    private String fileJson;
    private ArrayList<String> mentionNames = new ArrayList<>();
    private int type;//消息类型

    private DialogMessageMetaData metaData;//消息扩展内容
    private String metadataJson;

    private String property;
    private boolean selected;//是否已选中

    private long timestamp;//时间戳
    private String permission;

    private String favorite;
    private ArrayList<Integer> favoriteIds;

    private boolean remind;
    private boolean hasImage;//是否有图片
    private String imageUrl;

    public int getSender() {
        return sender;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getContent() {
        return content.trim();
    }

    public void setContent(String content) {
        this.content = content;
        if (!TextUtils.isEmpty(content)) {
            remind = isRemindMessage(content);
            hasImage = parseImage(content);
            parseMentions(content);
        }
    }

    public void setFileJson(String files) {
        this.fileJson = files;

        if (TextUtils.isEmpty(files)) return;

        try {
            ArrayList<DialogMessageFileData> dialogMessageFileDatas = new ArrayList();
            JSONArray jsonArray = new JSONArray(files);
            for (int i = 0; i < jsonArray.length(); i++) {
                DialogMessageFileData fileData = DialogMessageFileData.fromJson(jsonArray.optJSONObject(i));
                if (fileData != null) {
                    dialogMessageFileDatas.add(fileData);
                }
                this.files = dialogMessageFileDatas;
            }
        } catch (JSONException e) {
        }
    }


    public ArrayList<DialogMessageFileData> getFiles() {
        return files;
    }

    public String getMetadataJson() {
        return metadataJson;
    }

    public void setMetadataJson(String metadataJson) {
        this.metadataJson = metadataJson;
        this.metaData = DialogMessageMetaData.fromJson(metadataJson);
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setProperty(String propertyValue) {
        this.property = propertyValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }


    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public DialogMessageData() {

    }

    public DialogMessageData(Parcel in) {
        sender = in.readInt();
        messageId = in.readString();
        dialogId = in.readString();
        action = in.readString();
        dateline = in.readLong();
        content = in.readString();
        files = in.readArrayList(DialogMessageFileData.class.getClassLoader());
        type = in.readInt();
        metaData = (DialogMessageMetaData) in.readValue(DialogMessageMetaData.class.getClassLoader());
        fileJson = in.readString();
        favoriteIds = in.readArrayList(Integer.class.getClassLoader());
        permission = in.readString();
        remind = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sender);
        dest.writeString(messageId);
        dest.writeString(dialogId);
        dest.writeString(action);
        dest.writeLong(dateline);
        dest.writeString(content);
        dest.writeList(files);
        dest.writeInt(type);
        dest.writeValue(metaData);
        dest.writeString(fileJson);
        dest.writeList(favoriteIds);
        dest.writeString(permission);
        dest.writeByte((byte) (remind ? 1 : 0));
    }


    public static final Creator<DialogMessageData> CREATOR = new Creator<DialogMessageData>() {
        @Override
        public DialogMessageData createFromParcel(Parcel source) {
            return new DialogMessageData(source);
        }

        @Override
        public DialogMessageData[] newArray(int size) {
            return new DialogMessageData[size];
        }
    };

    public static DialogMessageData fromJson(JSONObject jsonObj) {
        if (jsonObj == null) return null;

        DialogMessageData messageData = new DialogMessageData();
        messageData.setSender(jsonObj.optInt("sender"));
        messageData.setContent(jsonObj.optString("content"));
        messageData.setMessageId(jsonObj.optString("id"));
        messageData.setDialogId(jsonObj.optString("dialog_id"));
        messageData.setDateline(jsonObj.optLong("dateline"));
        messageData.setAction(jsonObj.optString("act"));
        messageData.setProperty(jsonObj.optString("property"));
        messageData.setFileJson(jsonObj.optString("file"));
        messageData.setMetadataJson(jsonObj.optString("metadata"));
        messageData.setPermission(jsonObj.optString("permission"));
        messageData.setFavorite(jsonObj.optString("favorite"));

        return messageData;
    }

    public DialogMessageMetaData getMetaData() {
        return metaData;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
        if (!TextUtils.isEmpty(favorite)) {
            try {
                ArrayList<Integer> favoriteIds = new ArrayList<>();
                JSONArray array = new JSONArray(favorite);
                for (int i = 0; i < array.length(); i++) {
                    favoriteIds.add(array.getInt(i));
                }
                this.favoriteIds = favoriteIds;
            } catch (JSONException e) {
                Logger2.error(DialogMessageData.class.getSimpleName(), "json parse exception:json string:" + favorite);
            }
        }

    }

    private void parseMentions(String msgContent) {
        ArrayList<String> match_mentions = new ArrayList<>();
        String regList = "\\[@ id=(.*?)\\](.*?)\\[/@\\]";
        Pattern pList = Pattern.compile(regList);
        Matcher mList = pList.matcher(msgContent);
        while (mList.find()) {
            if (!match_mentions.contains(mList.group(2))) {
                match_mentions.add(mList.group(2));
            }
        }

        // no tagged mentions: fall back to plain "@name" text
        if (match_mentions.size() == 0) {
            regList = "(@(\\w|\\s|[\\u4e00-\\u9fa5])+)\\u0008";
            pList = Pattern.compile(regList);
            mList = pList.matcher(msgContent);
            while (mList.find()) {
                if (!match_mentions.contains(mList.group(1))) {
                    match_mentions.add(mList.group(1));
                }
            }
            regList = "(@(\\w|\\s|[\\u4e00-\\u9fa5])+)\\u0020";
            pList = Pattern.compile(regList);
            mList = pList.matcher(msgContent);
            while (mList.find()) {
                if (!match_mentions.contains(mList.group(1))) {
                    match_mentions.add(mList.group(1));
                }
            }
            regList = "(@(\\w|\\s|[\\u4e00-\\u9fa5])+):\\u0020";
            pList = Pattern.compile(regList);
            mList = pList.matcher(msgContent);
            while (mList.find()) {
                if (!match_mentions.contains(mList.group(1))) {
                    match_mentions.add(mList.group(1));
                }
            }
        }
        mentionNames = match_mentions;
    }

    // true if the message mentions everyone or the current member
    private boolean isRemindMessage(String msgContent) {
        String regList = "\\[@ id=(.*?)\\](.*?)\\[/@\\]";
        Pattern pList = Pattern.compile(regList);
        Matcher mList = pList.matcher(msgContent);
        ArrayList<Integer> mentions = new ArrayList<>();
        boolean checkResult = false;
        while (mList.find()) {
            try {
                if (mList.group(1).equals("all")) {
                    checkResult = true;
                    break;
                }
                if (!mentions.contains(Integer.parseInt(mList.group(1)))) {
                    mentions.add(Integer.parseInt(mList.group(1)));
                }
            } catch (Exception e) {
                Logger2.warn(TAG, "isRemindMessage" + e.getMessage());
            }
        }

        if (!checkResult) {
            for (int memberId : mentions) {
                if (memberId == CloudApi.getInstance().getMemberId()) {
                    checkResult = true;
                    break;
                }
            }
        }

        return checkResult;
    }

    private boolean parseImage(String content) {
        String reg = "\\[img\\](.*?)\\[/img\\]";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(content);
        if (m.find()) {
            imageUrl = m.group(1);
            return true;
        }
        return false;
    }
}
