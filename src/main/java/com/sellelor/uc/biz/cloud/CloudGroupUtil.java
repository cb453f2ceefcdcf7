/*
 * Turns mount information pushed from the cloud into a chat group. parseMountInfoToDiscussion
 * parses the JSON, builds the member list with parseMemberList and works out a member count. When
 * that count is above one it calls createCloudGroup, which appends the current user and asks
 * DiscussionManager to create the discussion. Outcomes come back as ReturnMessage codes: 101 for
 * empty input, 102 for any exception, -1 for too few members, otherwise whatever DiscussionManager
 * returns.
 */
package com.sellelor.uc.biz.cloud;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群工具类
 */
public class CloudGroupUtil {
    private static final String TAG = "CloudGroupUtil";

    /**
     * 创建一个json数据里面对应的群组
     * 
     * @param subject
     * @param members
     * @param mountId
     * @param rightString
     * @return
     */
    public static ReturnMessage createCloudGroup(String subject, List<Contacter> members, int mountId, String rightString) {

        // Changes the caller's list: it must be modifiable, and the current user is appended even
        // if already present.
        members.add(MyApplication.getInstance().getCurrentUser());
        // 根据不同mountId去创建群
        ReturnMessage createGroupRm = DiscussionManager.getInstance().createDiscussionByContacts(members, subject, 1,
                3, rightString, mountId, false);
        if (createGroupRm.isSuccess()) {
            LogUtil.i(TAG, "createGroup->success");
        } else {
            LogUtil.e(TAG, "createGroup->failure, errorCode: %d", createGroupRm.errorCode);
        }
        return createGroupRm;
    }

    /**
     * 解析出群mount数据里面的群成员关系
     * 
     * @param jsonArray
     * @return
     */
    public static List<Contacter> parseMemberList(JSONArray jsonArray) {
        // A null or empty array returns null rather than an empty list, which
        // parseMountInfoToDiscussion counts as zero members.
        if (jsonArray == null || jsonArray.length() <= 0) {
            LogUtil.i(TAG, "parseMemberList->invalid param of array null or empty: %s", jsonArray);
            return null;
        }
        int count = jsonArray.length();
        List<Contacter> contacters = new ArrayList<Contacter>(count);
        // Each element is parsed on its own: a missing member_id or member_name makes getInt or
        // getString throw and drops only that entry, so the result can be shorter than the array.
        for (int i = 0; i < count; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Contacter contacter = new Contacter();
                contacter.contacterId = jsonObject.getInt("member_id");
                contacter.name = jsonObject.getString("member_name");
                // rank is 1 only when permissions equals ent_org, ignoring case; otherwise 0.
                if ("ent_org".equalsIgnoreCase(jsonObject.optString("permissions"))) {
                    contacter.rank = 1;
                } else {
                    contacter.rank = 0;
                }
                contacters.add(contacter);
            } catch (JSONException e) {
                LogUtil.e(TAG, "parseMemberList->exception: %s", e.getMessage());
            }
        }
        return contacters;
    }

    /**
     * 通过云端发来的消息来创建一个群组
     *
     * @param jsonData 云端发来的文件夹信息
     * @return ReturnMessage，成功:正确返回创建好的群，错误：有错误码
     */
    public static ReturnMessage parseMountInfoToDiscussion(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            LogUtil.w(TAG, "parseMountInfoToDiscussion->invalid param null");
            return new ReturnMessage(101);
        }

        ReturnMessage rm;
        try {
            JSONObject json = new JSONObject(jsonData);
            Discussion group = new Discussion();
            int mountId = json.optInt("mount_id");
            String rightString = json.optString("url");
            String subject = json.optString("mount_name");
            List<Contacter> members = parseMemberList(json.optJSONArray("list"));
            int memberCount;
            // count is used only when the list parsed, e.g. count 5 with one listed member still
            // passes the check below, while a missing list gives 0 whatever count says.
            if (json.has("count") && members != null) {
                memberCount = json.optInt("count");
            } else {
                if (members != null) {
                    memberCount = members.size();
                } else {
                    memberCount = 0;
                }
            }

            //群成员数需大于1
            if (memberCount > 1) {
                rm = CloudGroupUtil.createCloudGroup(subject, members, mountId, rightString);
            } else {
                LogUtil.w(TAG, "parseMountInfoToDiscussion->invalid member count:%d", memberCount);
                rm = new ReturnMessage(-1);
            }
        } catch (Exception e) {
            // Catches any exception, including one thrown during group creation, and maps it to
            // 102.
            LogUtil.e(TAG, "parseMountInfoToDiscussion->exception: %s", e.getMessage());
            rm = new ReturnMessage(102);
        }
        return rm;
    }
}
