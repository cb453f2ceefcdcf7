/*
 * Holds one member's record parsed from a JSON object and turns lists of such records into
 * MemberData objects. create reads each key with org.json opt accessors, so a missing numeric key
 * becomes 0 and a missing text key never yields null. It hands role_ids to setRoleIds, which
 * parses that JSON array text into an integer list. toMemberDataList then copies a subset of the
 * fields, including that parsed role list, into new MemberData objects in input order.
 */
package com.velvovik.cloud.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRecord {

    private int orgId;
    private int mountId;
    private int entId;
    private int memberId;
    private int memberType;
    private int roleId;

    private int state;
    private long addTime;
    private String memberName;
    private String memberEmail;
    private String memberLetter;
    private String memberFilter;
    /**
     * Starts as an empty list and is only replaced by a fully built list, so it is never null,
     * even when role_ids is absent or fails to parse.
     */
    private ArrayList<Integer> roleList = new ArrayList<>();
    /**
     * Raw text last passed to setRoleIds, stored even when it is not a valid JSON array; null
     * until setRoleIds is called.
     */
    private String roleIds;

    private String outId;

    public void setOrgId(int id) {
        this.orgId = id;
    }

    public int getMountId() {
        return mountId;
    }

    public void setMountId(int mountId) {
        this.mountId = mountId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getEntId() {
        return entId;
    }

    public void setEntId(int entId) {
        this.entId = entId;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setMemberFilter(String filter){
        this.memberFilter = filter;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberLetter() {
        return memberLetter;
    }

    public void setMemberLetter(String memberLetter) {
        this.memberLetter = memberLetter;
    }

    /**
     * Returns the field itself rather than a copy, so a caller that adds or removes entries
     * changes this record's roles.
     */
    public ArrayList<Integer> getRoleList() {
        return roleList;
    }

    public String getRoleIds(){
        return  this.roleIds;
    }


    /**
     * Reads each array element with optInt, so numbers and numeric strings convert and anything
     * else becomes 0; for example [3,"7","x"] yields [3, 7, 0].
     */
    public void setRoleIds(String roleIds){

        try {
            JSONArray jsonArray = new JSONArray(roleIds);
            ArrayList<Integer> temp = new ArrayList<Integer>();
            for (int i = 0; i < jsonArray.length(); i++ ) {
                temp.add(jsonArray.optInt(i));
            }
            // Assigned only after every element is read, so a JSONException from the constructor
            // leaves the previous list in place, which is empty on a new record.
            this.roleList = temp;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.roleIds = roleIds;

    }

    public String getMemberEmail() {
        return memberEmail;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    public String getOutId(){
        return outId;
    }

    public void setOutId( String outId ){
        this.outId = outId;
    }

    /**
     * 创建成员记录
     * @param jsonObject
     * @return
     */
    public static MemberRecord create(JSONObject jsonObject) {
        // A null object yields null rather than an empty record.
        if (jsonObject == null) {
            return null;
        }

        MemberRecord data = new MemberRecord();
        data.setOrgId(jsonObject.optInt("org_id"));
        data.setMountId(jsonObject.optInt("mount_id"));
        data.setEntId(jsonObject.optInt("ent_id"));
        data.setMemberId(jsonObject.optInt("member_id"));
        data.setMemberFilter(jsonObject.optString("member_filter"));

        data.setMemberType(jsonObject.optInt("member_type"));
        data.setRoleId(jsonObject.optInt("role_id"));

        data.setState(jsonObject.optInt("state"));
        data.setAddTime(jsonObject.optLong("addtime"));
        data.setMemberLetter(jsonObject.optString("member_letter"));
        data.setMemberName(jsonObject.optString("member_name"));
        data.setMemberEmail(jsonObject.optString("member_email"));
        // role_ids is parsed only when the key exists. optString returns an array's JSON text, so
        // this works whether the key holds an array or a string containing one.
        if ( jsonObject.has("role_ids")  ) {
            data.setRoleIds(jsonObject.optString("role_ids"));
        }
        data.setOutId(jsonObject.optString("out_id"));

        return data;
    }



    /**
     * 转换成 MemberData
     * @param arrayList
     * @return
     */
    public static ArrayList<MemberData> toMemberDataList(ArrayList<MemberRecord> arrayList) {

        ArrayList<MemberData> memberDataArray = new ArrayList<MemberData>();
        // A null list throws NullPointerException here; an empty one gives an empty result. orgId,
        // roleId, memberFilter and addTime are not copied.
        for (MemberRecord temp : arrayList) {
            MemberData memberData = new MemberData();
            memberData.setEntId(temp.getEntId());
            memberData.setMountId(temp.getMountId());
            memberData.setMemberId(temp.getMemberId());
            memberData.setMemberLetter(temp.getMemberLetter());
            memberData.setMemberType(temp.getMemberType());
            memberData.setName(temp.getMemberName());
            memberData.setState(temp.getState());
            memberData.setEmail(temp.getMemberEmail());
            memberData.setRoleArr(temp.getRoleList());
            memberData.setOutId( temp.getOutId() );
            memberDataArray.add(memberData);
        }

        return memberDataArray;

    }

}
