/*
 * Parses a JSON string of enterprise permission flags into booleans, where only the integer value
 * 1 counts as true. It also pulls the numeric group ids out of the free-text
 * "enable_manage_groups" field into a list of integers. fromJson is the only code shown that fills
 * these fields.
 */
package com.velvovik.cloud.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.velvovik.library.data.BaseData;
import com.velvovik.library.util.Logger2;

public class EntPermissionData extends BaseData{
	private boolean canManageMember;

	private boolean canCreateOrg;

	private boolean canPublishNotice;

	private boolean isEntAdmin;

	private boolean isEntSuperAdmin;

	private String manageGroups;

    private ArrayList<Integer> manageGroupIds;

    public ArrayList<Integer> getManageGroupIds() {
        return manageGroupIds;
    }

    public void setManageGroupIds(ArrayList<Integer> manageGroupIds) {
        this.manageGroupIds = manageGroupIds;
    }

    /**
     * Returns null for a null string or for text that is not a JSON object; otherwise it returns
     * an object whose manageGroupIds list is non-null, possibly empty.
     */
    public static EntPermissionData fromJson(String json){
        EntPermissionData data = new EntPermissionData();
        if (json == null) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            return null;
        }

        // optInt gives 0 for a missing or non-numeric key, so an absent flag reads as false, and
        // so does a value such as 2.
        data.setCanManageMember(jsonObject.optInt("enable_manage_member") == 1);

        data.setCanCreateOrg(jsonObject.optInt("enable_create_org") == 1);

        data.setCanPublishNotice(jsonObject.optInt("enable_publish_notice") == 1);

        data.setEntAdmin(jsonObject.optInt("ent_admin") == 1);

        data.setEntSuperAdmin(jsonObject.optInt("ent_super_admin") == 1);

        // optString gives "" when the key is missing, which the isEmpty check below then skips.
        data.setManageGroups(jsonObject.optString("enable_manage_groups"));

        ArrayList<Integer> idList = new ArrayList<>();
        String unparsedText = data.getManageGroups();
        if (!TextUtils.isEmpty(unparsedText)) {
            // Every run of digits counts as one id, whatever the separators, so "3,17;abc 42"
            // yields [3, 17, 42].
            Matcher matcher = Pattern.compile("(\\d+)").matcher(unparsedText);

            while (matcher.find()) {
                try {
                    // A digit run too long for an int, such as "99999999999", throws
                    // NumberFormatException; it is logged, that id is skipped and scanning goes
                    // on.
                    int id = Integer.valueOf(matcher.group(0));
                    idList.add(id);
                } catch (NumberFormatException e) {
                    Logger2.logError("createEnableManageGroups", e.getMessage());
                }
            }
        }
        data.setManageGroupIds(idList);

        return data;
    }

	public void setCanManageMember(boolean canManageMember) {
		this.canManageMember = canManageMember;
	}

	public void setCanCreateOrg(boolean canCreateOrg) {
		this.canCreateOrg = canCreateOrg;
	}

	public void setCanPublishNotice(boolean canPublishNotice) {
		this.canPublishNotice = canPublishNotice;
	}

	public void setEntAdmin(boolean isEntAdmin) {
		this.isEntAdmin = isEntAdmin;
	}

	public void setEntSuperAdmin(boolean isEntSuperAdmin) {
		this.isEntSuperAdmin = isEntSuperAdmin;
	}

	public String getManageGroups() {
		return manageGroups;
	}

	public void setManageGroups(String manageGroups) {
		this.manageGroups = manageGroups;
	}
}
