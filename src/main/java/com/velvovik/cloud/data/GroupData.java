/*
 * Holds one group record built from server JSON, carries it between Android components as a
 * Parcelable, and offers it to selection and sorting code. Two JSON factories fill different sets
 * of fields: fromJson reads the full group description plus member ids, while fromPermissionJson
 * reads only id, name and permissions. toMap writes those three back out under the same keys.
 * Permissions always pass through setPermissions, which sorts them, and getSortKey derives a key
 * from the name and caches it. Equality and hashing rest on four integer fields only.
 */
package com.velvovik.cloud.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import com.velvovik.library.data.BaseData;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.util.SortKeyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupData extends BaseData implements Parcelable, Selectable {
	private int groupId;
	private int entId;
	private String name;
	private int parentId;
	private int state;
	private boolean hasChildren;
	private String groupCode;
	private int memberCount;
	private int childCount;
	private int level;
	private String note;
	private int revision;

	/**
	 * Holds the order given by LetterOrderComparator whenever it is assigned through
	 * setPermissions; stays null if nothing sets it.
	 */
	private ArrayList<String> permissions;
	private ArrayList<String> roles;
	/**
	 * Filled by fromJson with MemberData objects that carry only a member id; it is neither
	 * written to nor read from a parcel, so it is null after unparcelling.
	 */
	private ArrayList<MemberData> members;

	/**
	 * Computed lazily by getSortKey from name and then reused; it is also left out of the parcel,
	 * so it is recomputed after unparcelling.
	 */
	private String sortKey;

	public GroupData() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
	 * method but not the other shifts every later value into the wrong field.
	 */
	protected GroupData(Parcel in) {
		this.groupId = in.readInt();
		this.entId = in.readInt();
		this.name = in.readString();
		this.parentId = in.readInt();
		this.state = in.readInt();
		this.hasChildren = in.readByte() != 0;
		this.groupCode = in.readString();
		this.memberCount = in.readInt();
		this.level = in.readInt();
		this.note = in.readString();
		this.revision = in.readInt();
		this.childCount = in.readInt();
		// Both lists were written with writeList, so they come back as untyped lists holding the
		// stored strings.
		this.permissions = in.readArrayList(ArrayList.class.getClassLoader());
		this.roles = in.readArrayList(ArrayList.class.getClassLoader());
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getEntId() {
		return entId;
	}

	public void setEntId(int entId) {
		this.entId = entId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public int getMemberCount() {
		return this.memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public static GroupData fromJson(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		GroupData groupData = new GroupData();
		// The id key is read first and then overridden when group_id is present, so
		// {"id":5,"group_id":7} yields group id 7; with neither key the id is 0.
		groupData.setGroupId(jsonObject.optInt("id"));
		if (jsonObject.has("group_id")) {
			groupData.setGroupId(jsonObject.optInt("group_id"));
		}
		groupData.setEntId(jsonObject.optInt("ent_id"));
		groupData.setName(jsonObject.optString("name"));
		groupData.setParentId(jsonObject.optInt("parent_id"));
		groupData.setState(jsonObject.optInt("state"));
		groupData.setGroupCode(jsonObject.optString("code"));
		groupData.setMemberCount(jsonObject.optInt("count"));
		groupData.setChildCount(jsonObject.optInt("child"));
		// hasChildren is derived from the same child count, so a count of 3 gives true and a
		// missing or zero count gives false.
		groupData.setHasChildren(jsonObject.optInt("child") > 0);

		// Without a member_ids array, members stays null rather than becoming an empty list.
		JSONArray memberIdArray = jsonObject.optJSONArray("member_ids");
		if (memberIdArray != null) {
			ArrayList<MemberData> memberArray = new ArrayList<>();
			for (int i = 0; i < memberIdArray.length(); i++) {
				int member_id = memberIdArray.optInt(i);
				MemberData member = new MemberData();
				member.setMemberId(member_id);
				memberArray.add(member);
			}
			groupData.setMembers(memberArray);
		}
		return groupData;
	}

	/**
	 * Reads the shape that toMap writes: group_id, group_name and permissions. The result always
	 * has a non-null permissions list, which is empty when the array is missing, and every other
	 * field keeps its default.
	 */
	public static GroupData fromPermissionJson(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		GroupData groupData = new GroupData();
		groupData.setGroupId(jsonObject.optInt("group_id"));
		groupData.setName(jsonObject.optString("group_name"));

		JSONArray permissions = jsonObject.optJSONArray("permissions");
		ArrayList<String> permissionArray = new ArrayList<>();
		for (int i = 0; permissions != null && i < permissions.length(); i++) {
			permissionArray.add(permissions.optString(i));
		}
		groupData.setPermissions(permissionArray);

		return groupData;
	}

	/**
	 * The map holds the permissions list itself, not a copy, so changing that map value also
	 * changes this group; the value is null if permissions were never set.
	 */
	public HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("group_id", groupId);
		map.put("group_name", name);
		map.put("permissions", permissions);
		return map;
	}

	/**
	 * Two groups are equal when groupId, entId, parentId and revision all match. Name, counts and
	 * permissions are ignored, so groups with different names can still compare equal. Neither
	 * JSON factory sets revision, so it is 0 for groups built that way.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GroupData)) {
			return false;
		}

		GroupData groupData = (GroupData) o;

		if (groupId != groupData.groupId) {
			return false;
		}
		if (entId != groupData.entId) {
			return false;
		}
		if (parentId != groupData.parentId) {
			return false;
		}
		return revision == groupData.revision;

	}

	/**
	 * Combines the same four fields as equals with the usual multiply-by-31 scheme, which keeps
	 * hashCode consistent with equality; integer overflow simply wraps and only changes the hash
	 * value.
	 */
	@Override
	public int hashCode() {
		int result = groupId;
		result = 31 * result + entId;
		result = 31 * result + parentId;
		result = 31 * result + revision;
		return result;
	}

	public static final Creator<GroupData> CREATOR = new Creator<GroupData>() {
		@Override
		public GroupData createFromParcel(Parcel in) {
			return new GroupData(in);
		}

		@Override
		public GroupData[] newArray(int size) {
			return new GroupData[size];
		}
	};

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * hasChildren travels as a single byte, 1 or 0, and the Parcel constructor treats any nonzero
	 * byte as true.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.groupId);
		dest.writeInt(this.entId);
		dest.writeString(this.name);
		dest.writeInt(this.parentId);
		dest.writeInt(this.state);
		dest.writeByte((byte) (this.hasChildren ? 1 : 0));
		dest.writeString(this.groupCode);
		dest.writeInt(this.memberCount);
		dest.writeInt(this.level);
		dest.writeString(this.note);
		dest.writeInt(this.revision);
		dest.writeInt(this.childCount);
		dest.writeList(this.permissions);
		dest.writeList(this.roles);
	}

	public void setMembers(ArrayList<MemberData> members) {
		this.members = members;
	}

	public ArrayList<String> getPermissions() {
		return permissions;
	}

	/**
	 * Sorts the passed list in place before storing it, so the caller's own list is reordered too;
	 * a null list is stored as is, without sorting.
	 */
	public void setPermissions(ArrayList<String> permissions) {
		if (permissions != null) {
			Collections.sort(permissions, new LetterOrderComparator());
		}

		this.permissions = permissions;
	}

	/**
	 * Computed on the first call from the current name. A later setName does not clear the cache,
	 * so the key keeps reflecting the earlier name.
	 */
	public String getSortKey() {
		if (sortKey == null) {
			sortKey = SortKeyUtils.getSortKey(name);
		}

		return sortKey;
	}
}
