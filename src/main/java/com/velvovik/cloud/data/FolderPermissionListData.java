/*
 * Holds a folder's member and group permission lists parsed from a server response, together with
 * the raw response text. Every factory goes through parseMembers or parseGroups, which return null
 * when the text is not a JSON object, record the code, and on code 200 keep the raw text or
 * otherwise store error_code and error_msg. Callers can then change one member's or group's
 * permissions in place and serialize the lists back as a JSON object with a "list" array. members,
 * groups and the raw text are what get parceled.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.velvovik.library.data.BaseData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderPermissionListData extends BaseData implements Parcelable {
    /**
     * Reads members, groups and json in the order writeToParcel writes them; a list written as
     * null is read back as null.
     */
    protected FolderPermissionListData(Parcel in) {
        members = in.createTypedArrayList(MemberData.CREATOR);
        groups = in.createTypedArrayList(GroupData.CREATOR);
        json = in.readString();
    }

    public FolderPermissionListData() {
    }

    public static FolderPermissionListData fromBundle(Bundle bundle) {
        return parseMembers(bundle.getString("response"),
                bundle.getInt("code"));
    }

    /**
     * Treats the text as a successful response by passing code 200.
     */
    public static FolderPermissionListData fromJson(String json) {
        return parseMembers(json, 200);
    }

    /**
     * Passes isJson false, so only the code and raw text are stored and groups stays null;
     * fromJsonWithGroups is the path that builds GroupData objects.
     */
    public static FolderPermissionListData fromBundleWithGroups(Bundle bundle) {
        return parseGroups(bundle.getString("response"),
                bundle.getInt("code"), false);
    }

    public static FolderPermissionListData fromJsonWithGroups(String json) {
        return parseGroups(json, 200, true);
    }

    /**
     * On code 200 the group list is built only when isJson is true: each "list" element becomes a
     * GroupData in order, and a missing list gives an empty list. The raw response is stored in
     * both cases.
     */
    private static FolderPermissionListData parseGroups(String response, int code, boolean isJson) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (Exception ex) {
        }

        if (json == null) {
            return null;
        }

        FolderPermissionListData  permissionListData= new FolderPermissionListData();
        permissionListData.setCode(code);

        if (code == 200) {
            if (isJson) {
                JSONArray groupsJson = json.optJSONArray("list");
                ArrayList<GroupData> groups = new ArrayList<>();
                if (groupsJson != null) {
                    for (int i = 0; i < groupsJson.length(); i++) {
                        JSONObject groupJson = groupsJson.optJSONObject(i);
                        GroupData group = GroupData.fromPermissionJson(groupJson);
                        groups.add(group);
                    }
                }
                permissionListData.setGroups(groups);
            }
            permissionListData.setJson(response);

        } else {
            permissionListData.setErrorCode(json.optInt("error_code"));
            permissionListData.setErrorMsg(json.optString("error_msg"));
        }

        return permissionListData;


    }

    /**
     * On code 200 each "list" element becomes a MemberData through createPermissionData, in order;
     * a missing list gives an empty member list rather than null.
     */
    private static FolderPermissionListData parseMembers(String response, int code) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (Exception ex) {
        }

        if (json == null) {
            return null;
        }

        FolderPermissionListData  permissionListData= new FolderPermissionListData();
        permissionListData.setCode(code);

        if (code == 200) {
            JSONArray memberList = json.optJSONArray("list");
            ArrayList<MemberData> members = new ArrayList<>();
            if (memberList != null) {
                for (int i = 0; i < memberList.length(); i++) {
                    JSONObject memberListJson = memberList.optJSONObject(i);
                    MemberData memberListData = MemberData.createPermissionData(memberListJson);
                    members.add(memberListData);
                }
            }

            permissionListData.setMembers(members);
            permissionListData.setJson(response);

        } else {
            permissionListData.setErrorCode(json.optInt("error_code"));
            permissionListData.setErrorMsg(json.optString("error_msg"));
        }

        return permissionListData;
    }

    private ArrayList<MemberData> members;
    private ArrayList<GroupData> groups;
    private String json;

    /**
     * Replaces the permissions of the first member with the given id and stops; if no member
     * matches or no list is loaded, nothing changes.
     */
    public void setMemberPermissions(int memberId, ArrayList<String> permissionList) {

        if (members == null) {
            return;
        }

        for (MemberData data : members) {
            if (data.getMemberId() == memberId) {
                data.setPermissions(permissionList);
                return;
            }
        }
    }

    public String toMembersJson() {
        return membersToJson(members);
    }

    /**
     * Puts each member's permission map, in list order, into an array under "list"; an empty list
     * gives {"list":[]}. members must not be null.
     */
    public static String membersToJson(ArrayList<MemberData> members) {
        HashMap<String, Object> datas = new HashMap<>();
        ArrayList<Object> permissionList = new ArrayList<>();

        for (MemberData memberData : members) {
            permissionList.add(memberData.getPermissionHashMap());
        }

        datas.put("list", permissionList);

        return new Gson().toJson(datas);
    }

    /**
     * Same as setMemberPermissions, but matches groups by group id.
     */
    public void setGroupPermissions(int groupId, ArrayList<String> permissionList) {

        if (groups == null) {
            return;
        }

        for (GroupData data : groups) {
            if (data.getGroupId() == groupId) {
                data.setPermissions(permissionList);
                return;
            }
        }
    }

    /**
     * Serializes each group's toMap under "list"; groups must be loaded first, which only the
     * fromJsonWithGroups path does.
     */
    public String toGroupsJson() {
        HashMap<String, Object> datas = new HashMap<>();
        ArrayList<Object> permissionList = new ArrayList<>();

        for (GroupData groupData : groups) {
            permissionList.add(groupData.toMap());
        }
        datas.put("list", permissionList);

        return new Gson().toJson(datas);
    }

    public ArrayList<MemberData> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<MemberData> members) {
        this.members = members;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public ArrayList<GroupData> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<GroupData> permissionList) {
        this.groups = permissionList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order members, groups, json must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(members);
        dest.writeTypedList(groups);
        dest.writeString(json);
    }

    public static final Creator<FolderPermissionListData> CREATOR = new Creator<FolderPermissionListData>() {
        @Override
        public FolderPermissionListData createFromParcel(Parcel in) {
            return new FolderPermissionListData(in);
        }

        @Override
        public FolderPermissionListData[] newArray(int size) {
            return new FolderPermissionListData[size];
        }
    };
}
