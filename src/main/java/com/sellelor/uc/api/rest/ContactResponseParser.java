/*
 * Turns JSON replies from the contact, organization, discussion and phone-contact endpoints into
 * model objects: logged-in user, colleagues and leaders, organization and ecosystem trees, member
 * id lists, custom and high-level tags, discussions with their members, and phone contacts. Each
 * public method takes one already-decoded reply and returns a new object, list, map or array, with
 * no state kept between calls besides the log tag. Several methods read the current site id and
 * app user id from MyApplication to fill defaults or pick the caller's own settings. Map-returning
 * parsers put their results under fixed string keys that callers look up by name. Methods that
 * declare JSONException let it out when a required key is missing, while others use opt reads and
 * fall back to defaults.
 */
package com.sellelor.uc.api.rest;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil2;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts server JSON for contacts, organizations, discussions and phone contacts into local
 * model objects. The model fields hold the server keys under the names they read (position in
 * title, department in department, avatar in avatarUrl, department_id in deptId, site_id in
 * siteId, email in email), as the profile parsers and the contact table have them.
 */
public class ContactResponseParser {
    /**
     * Log tag shared by every method here; it holds the simple class name.
     */
    private String tag = ContactResponseParser.class.getSimpleName();

    /**
     * 把服务端返回的userInfo结果信息转成本地对象
     */
    public UserInfo parseLoginResponse(JSONObject data) {
        // A null reply gives null, but any other reply gives a UserInfo, even a partly filled one
        // if parsing fails further down.
        if (data == null) {
            return null;
        }
        // The current site id is the fallback when the reply has no site_id, so a user from an
        // older reply still gets a usable site.
        int siteId = MyApplication.getInstance().getCurSiteId();
        UserInfo userInfo = new UserInfo();
        ContacterDetail contacterDetail = new ContacterDetail();
        userInfo.detail = contacterDetail;
        try {
            // Only the first element of the data array is read; getJSONArray and getJSONObject
            // throw when data is missing or empty, which the catch below turns into a log line.
            JSONArray dataArray = data.getJSONArray("data");
            JSONObject obj = dataArray.getJSONObject(0);
            userInfo.contacterId = obj.optInt("user_id");
            userInfo.nickName = obj.optString("user_account");
            userInfo.name = obj.optString("display_name");
            userInfo.pinyinName = obj.optString("name_pinyin");
            userInfo.title = obj.optString("position");
            userInfo.deptId = obj.optInt("department_id");
            userInfo.department = obj.optString("department");
            userInfo.avatarUrl = obj.optString("avatar");
            userInfo.updateTime = obj.optLong("card_version");
            userInfo.signature = StringUtil2.urlDecode(obj.optString("personal_sign"));
            // The two-argument optInt returns siteId only when site_id is absent or not a number;
            // a present 0 stays 0.
            userInfo.siteId = obj.optInt("site_id",siteId);

            userInfo.email = obj.optString("email");
            userInfo.gender = obj.optInt("sex");
            userInfo.mobile = obj.optString("mobile");
            contacterDetail.fixTel = obj.optString("fix_tel");
            contacterDetail.leaderId = obj.optInt("leader_id");
            contacterDetail.leaderName = obj.optString("leader_name");
            contacterDetail.leaderAvatarUrl = obj.optString("leader_avatar");
            contacterDetail.colleagueCount = obj.optInt("colleague_num");
            contacterDetail.employedDate = obj.optLong("entry_date");
            // Any non-zero is_ldap counts as an LDAP account.
            contacterDetail.isLDAP = obj.optInt("is_ldap") != 0;
            contacterDetail.version = obj.optInt("todotask_status");
            contacterDetail.pbxCode = obj.optString("pbx_code");
            contacterDetail.pbxStatus = obj.optInt("pbx_status");

            // user_tags is optional; without it detail.customTags keeps whatever default
            // ContacterDetail gives it.
            JSONArray userTagArray = obj.optJSONArray("user_tags");
            if (userTagArray != null) {
                List<CustomTag> customTags = new ArrayList<CustomTag>(5);
                for (int j = 0; j < userTagArray.length(); j++) {
                    JSONObject object = userTagArray.optJSONObject(j);
                    // Null entries in the tag array are skipped instead of failing the whole
                    // parse.
                    if (object != null) {
                        CustomTag customTag = new CustomTag();
                        customTag.tagId = object.optInt("tag_id");
                        customTag.tagName = object.optString("tag_name");
                        customTag.tagValue = object.optString("tag_value");
                        customTag.isEdit = object.optInt("is_edit");
                        customTag.tagOrder = object.optInt("tag_order");
                        customTag.tagValueLength = object.optInt("tag_value_length");
                        // Each tag is tied to the logged-in user, since the tag JSON here has no
                        // user_id of its own.
                        customTag.userId = userInfo.contacterId;
                        customTags.add(customTag);
                    }
                }
                contacterDetail.customTags = customTags;
            }
            // A missing status means offline; device falls back to 0.
            userInfo.status.state = obj.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
            userInfo.status.device = obj.optInt("device");
            LogUtil.debug(tag, "userID = %d....status= %d....device = %d", userInfo.contacterId, userInfo.status.state, userInfo.status.device);
        } catch (JSONException e) {
            // On a JSON error, fields set before the failure stay on the returned UserInfo and the
            // rest keep their defaults.
            LogUtil.info(tag, "parseLoginResponse->json parse error", e);
        }
        return userInfo;
    }

    /**
     * @return Map<String, Object> {colleague_count:int,colleague:List<Contacter>}
     * @category 获取同事信息列表的分析
     */
    public Map<String, Object> parseWorkMateResponse(JSONObject data) throws JSONException {
        // Keys that may be filled: colleague_count, leader_count, colleague and leader.
        Map<String, Object> undlinedData = new HashMap<String, Object>(4);
        // Without a data key the map comes back empty, with no colleague_count, so callers must
        // allow for absent keys.
        if (!data.has("data"))
            return undlinedData;
        JSONArray workmateObj = data.getJSONArray("data");
        // An empty data array yields colleague_count 0 and an empty colleague list, but no
        // leader_count or leader entries.
        if (workmateObj.length() <= 0) {
            undlinedData.put("colleague_count", 0);
            undlinedData.put("colleague", new ArrayList<Contacter>(0));
            return undlinedData;
        }

        JSONObject mateInfoObj = workmateObj.getJSONObject(0);
        // colleague_count is required (getInt throws if it is absent), while leader_count falls
        // back to 0.
        undlinedData.put("colleague_count", mateInfoObj.getInt("colleague_count"));
        undlinedData.put("leader_count", mateInfoObj.optInt("leader_count"));

        // The colleague array is required; each entry must carry user_id, display_name and avatar,
        // or the whole call throws.
        JSONArray mateListArray = mateInfoObj.getJSONArray("colleague");
        int mateSize = mateListArray.length();
        LogUtil.info(tag, "parseWorkMateResponse->size of mateList: %d", mateSize);

        List<Contacter> mateList = new ArrayList<Contacter>(mateSize);
        for (int i = 0; i < mateSize; i++) {
            JSONObject mateDict = mateListArray.getJSONObject(i);
            Contacter workMate = new Contacter();
            workMate.contacterId = mateDict.getInt("user_id");
            workMate.name = mateDict.getString("display_name");
            workMate.avatarUrl = mateDict.getString("avatar");
            workMate.updateTime = mateDict.optLong("card_version");
            workMate.title = mateDict.optString("position");
            workMate.department = mateDict.optString("department");
            // personal_sign arrives URL-encoded and is decoded before it is stored.
            workMate.signature = StringUtil2.urlDecode(mateDict.optString("personal_sign"));
            mateList.add(workMate);
        }
        undlinedData.put("colleague",mateList);

        // The leader array is required too; a reply with colleagues but no leader key throws after
        // the colleague list is already in the map.
        JSONArray leaderArray = mateInfoObj.getJSONArray("leader");
        int leaderSize = leaderArray.length();
        LogUtil.info(tag, "parseWorkMateListResponse->size of leaders: %d", leaderSize);

        List<Contacter> leaderList = new ArrayList<Contacter>(leaderSize);
        for (int i = 0; i < leaderSize; i++) {
            JSONObject leaderDict = leaderArray.getJSONObject(i);
            Contacter leader = new Contacter();
            leader.contacterId = leaderDict.getInt("user_id");
            leader.name = leaderDict.getString("display_name");
            leader.avatarUrl = leaderDict.getString("avatar");
            leader.updateTime = leaderDict.optLong("card_version");
            leader.title = leaderDict.optString("position");
            leader.department = leaderDict.optString("department");
            leader.signature = StringUtil2.urlDecode(leaderDict.optString("personal_sign"));
            leaderList.add(leader);
        }
        undlinedData.put("leader",leaderList);

        return undlinedData;
    }

    /**
     * @return Map<String, Object> {org_current_info:Department,org_child_list:List<Object>}
     * @category 获取组织信息列表的分析
     */
    public Map<String, Object> parseOrgInfoResponse(JSONObject data, boolean isVisitor) throws JSONException {
        // Result keys: org_current_info, org_child_list, need_cache_stafflist and
        // need_cache_deptlist.
        Map<String, Object> undlinedData = new HashMap<String, Object>(2);
        JSONArray dataObj = data.getJSONArray("data");
        JSONObject orgInfoObj = dataObj.getJSONObject(0);

        Department currentDept = new Department();
        // The current department sits under dept_list of the first data element, and its own
        // dept_list (read further down) holds the sub-departments.
        JSONObject currentDeptObj = orgInfoObj.getJSONObject("dept_list");
        currentDept.deptId = currentDeptObj.getInt("org_id");
        currentDept.deptName = currentDeptObj.getString("org_name");
        currentDept.parentId = currentDeptObj.getInt("parent_id");
        currentDept.totalNum = currentDeptObj.optInt("total");
        currentDept.staffNum = currentDeptObj.optInt("count");
        undlinedData.put("org_current_info",currentDept);

        // childDeptList mixes Contacter and Department entries in display order: admin member,
        // other members, the caller's own department, then sub-departments.
        List<Object> childDeptList = new ArrayList<Object>();
        // The cache lists keep members and departments apart; cacheDeptList starts with the
        // current department, so it is never empty.
        List<Contacter> cacheStaffList = new ArrayList<Contacter>(0);
        List<Department> cacheDeptList = new ArrayList<Department>(0);
        cacheDeptList.add(currentDept);//把当前部门作为一个节点缓存

        JSONArray memberArray = currentDeptObj.optJSONArray("member_list");//member_list 为当前组织的成员列表
        // Members are read only when isVisitor is true; otherwise both member lists stay empty and
        // only departments follow.
        if (memberArray != null && memberArray.length() > 0 && isVisitor) {
            Contacter topStaff = null;
            for (int i = 0, staffSize = memberArray.length(); i < staffSize; i++) {
                JSONObject mateObj = memberArray.getJSONObject(i);
                Contacter mate = new Contacter();
                ContacterDetail detail = new ContacterDetail();

                mate.contacterId = mateObj.getInt("user_id");
                mate.updateTime = mateObj.getLong("card_version");
                mate.name = mateObj.getString("display_name");
                mate.pinyinName = mateObj.optString("name_pinyin");
                mate.title = mateObj.optString("position");
                mate.mobile = mateObj.optString("mobile");
                mate.email = mateObj.optString("email");
                mate.detail = detail;
                mate.avatarUrl = mateObj.optString("avatar");
                mate.status.state = mateObj.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
                mate.status.device = mateObj.optInt("device");
                mate.nickName = mateObj.optString("user_account");
                mate.avatarUrl = mateObj.optString("avatar");
                // For organization members, deptId holds the current department id rather than a
                // server value.
                mate.deptId = currentDept.deptId;
                mate.department = mateObj.optString("department");

                // A member with is_admin 1 is held back and later put at the front; if more than
                // one has it, each one replaces the last, so only the final admin is added.
                boolean isSuper = mateObj.optInt("is_admin") == 1;
                if (isSuper) {
                    topStaff = mate;
                } else {
                    childDeptList.add(mate);
                    cacheStaffList.add(mate);
                }
            }
            // Example: members A (is_admin 0), B (is_admin 1), C (is_admin 0) give the order B, A,
            // C in both childDeptList and cacheStaffList.
            if (null != topStaff) {
                childDeptList.add(0, topStaff);
                cacheStaffList.add(0, topStaff);
            } else {
                LogUtil.info(tag, "the leader of this department isn't exist, dept_id: %d", currentDept.deptId);
            }
        }

        //取出本部门下面的子部门部分
        JSONArray orgArray = currentDeptObj.getJSONArray("dept_list");
        Department rootDept = new Department();
        JSONArray myDeptList = orgInfoObj.optJSONArray("my_dept");
        // The first my_dept entry is added as a root node marked isBoss, ahead of every
        // sub-department, in both the display and cache lists.
        if (myDeptList != null && myDeptList.length() > 0) {
            JSONObject rootDeptObject = myDeptList.getJSONObject(0);
            rootDept.deptId = rootDeptObject.getInt("org_id");
            rootDept.deptName = rootDeptObject.getString("org_name");
            rootDept.parentId = rootDeptObject.getInt("parent_id");
            rootDept.onlineNum = rootDeptObject.optInt("online");
            rootDept.staffNum = rootDeptObject.optInt("count");
            rootDept.isBoss = true;//本人所在的部门
            childDeptList.add(rootDept);
            cacheDeptList.add(rootDept);
        }

        for (int i = 0, orgSize = orgArray.length(); i < orgSize; i++) {
            JSONObject orgObj = orgArray.getJSONObject(i);
            Department dept = new Department();
            dept.deptId = orgObj.getInt("org_id");
            dept.deptName = orgObj.getString("org_name");
            // Sub-department entries are read with the parend_id key, and getInt throws if it is
            // absent; count is also required here.
            dept.parentId = orgObj.getInt("parend_id");
            dept.staffNum = orgObj.getInt("count");
            // isMyDept is true only when is_mydept is exactly 1.
            dept.isMyDept = orgObj.optInt("is_mydept") == 1;
            childDeptList.add(dept);
            cacheDeptList.add(dept);
        }
        undlinedData.put("need_cache_stafflist",cacheStaffList);
        undlinedData.put("need_cache_deptlist",cacheDeptList);
        undlinedData.put("org_child_list",childDeptList);

        return undlinedData;
    }

    /**
     * @category 获取组织成员的用户id列表
     */
    public int[] parseStaffUseridsResponse(JSONObject data) throws JSONException {
        // Any missing or non-object level in data gives an empty array instead of null or an
        // exception.
        JSONArray dataObjs = data.optJSONArray("data");
        JSONObject dataObj = dataObjs == null ? null : dataObjs.optJSONObject(0);
        if (dataObj == null)
            return new int[0];

        JSONArray array = dataObj.optJSONArray("member_ids");
        // The conversion of member_ids is left to StringUtil2.toIntArray, and its result is
        // returned as is.
        int[] userIds = StringUtil2.toIntArray(array);
        LogUtil.info(tag, "parseStaffUseridsResponse->size of userid: %d", userIds.length);
        return userIds;
    }


    /**
     * @return Map<String, Object> {org_current_info:Department,org_child_list:List<Object>}
     * @category 获取生态圈信息列表的分析
     */
    public Map<String, Object> parseEcosystemListResponse(JSONObject data) throws JSONException {
        // Result keys: org_current_info and org_child_list.
        Map<String, Object> undlinedData = new HashMap<String, Object>(2);
        // Here data is a single object, not an array as in the organization reply.
        JSONObject dataObj = data.optJSONObject("data");
        if (dataObj == null) {
            LogUtil.warn(tag, "get ecosystemList from server error, this data is null");
            // A missing data object gives null, not an empty map, so callers must check for null.
            return null;
        }
        Department currentDept = new Department();
        currentDept.deptId = dataObj.optInt("org_id");
        currentDept.deptName = dataObj.optString("org_name");
        currentDept.totalNum = dataObj.optInt("total");
        undlinedData.put("org_current_info", currentDept);
        List<Object> childList = new ArrayList<Object>();
        // Members are added to childList first, then child ecosystems, so member Contacter entries
        // always come before Department entries.
        JSONArray memberArray = dataObj.optJSONArray("member_list");// 此处member_list为当前生态圈机构的成员列表
        if (null != memberArray && memberArray.length() > 0) {
            for (int i = 0, size = memberArray.length(); i < size; i++) {
                // optJSONObject gives null for a non-object entry, and the field reads on it would
                // then throw.
                JSONObject mateObj = memberArray.optJSONObject(i);
                Contacter mate = new Contacter();
                mate.contacterId = mateObj.optInt("user_id");
                mate.updateTime = mateObj.optLong("card_version");
                mate.name = mateObj.optString("display_name");
                mate.pinyinName = mateObj.optString("name_pinyin");
                mate.title = mateObj.optString("position");
                mate.status.state = mateObj.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
                mate.status.device = mateObj.optInt("device");
                mate.nickName = mateObj.optString("user_account");
                // The ecosystem member's organizationName is its department.
                mate.department = mateObj.optString("organizationName");
                mate.avatarUrl = mateObj.optString("avatar");
                childList.add(mate);
            }
        }
        JSONArray childArray = dataObj.optJSONArray("eco_list"); // 此处eco_list为子生态圈列表
        if (null != childArray && childArray.length() > 0) {
            for (int i = 0, size = childArray.length(); i < size; i++) {
                JSONObject childObj = childArray.optJSONObject(i);
                Department childDept = new Department();
                childDept.deptId = childObj.optInt("org_id");
                childDept.deptName = childObj.optString("org_name");
                childDept.parentId = childObj.optInt("parent_id");
                // The child's count goes into totalNum, where the organization parser puts count
                // into staffNum.
                childDept.totalNum = childObj.optInt("count");
                childList.add(childDept);
            }
        }
        undlinedData.put("org_child_list",childList);
        return undlinedData;
    }

    /**
     * @category 从响应中提取自定义标签
     */
    public List<CustomTag> parseCustomTags(JSONArray tags, boolean visitor) {
        // Returns null when tags is null or any entry is not an object, and a list (possibly
        // empty) otherwise.
        List<CustomTag> customList = null;
        if (tags != null) {
            try {
                CustomTag customTag = null;
                int size = tags.length();
                customList = new ArrayList<CustomTag>();
                for (int i = 0; i < size; i++) {
                    customTag = new CustomTag();
                    JSONObject json = tags.getJSONObject(i);
                    customTag.tagId = json.optInt("tag_id");
                    customTag.tagName = json.optString("tag_name");
                    customTag.tagValue = json.optString("tag_value");
                    // An explicit tag_scope wins; without one, visitor callers get scope 2 and
                    // others get 0.
                    if (json.has("tag_scope"))
                        customTag.tagScope = json.optInt("tag_scope");
                    else
                        customTag.tagScope = visitor ? 2 : 0;
                    customTag.tagType = json.optInt("tag_type");
                    customTag.tagFlag = json.optInt("tag_flag");
                    customTag.userId = json.optInt("user_id");
                    customTag.tagValueLength = json.optInt("tag_value_length");

                    customTag.isEdit = json.optInt("is_edit");
                    customTag.tagOrder = json.optInt("tag_order");

                    customList.add(customTag);
                }
            } catch (JSONException e) {
                LogUtil.error(tag, "parseCustomTags->exception: %s", e.getLocalizedMessage());
                return null;
            }
        } else {
            LogUtil.debug(tag, "parseCustomTags->custom tag array is null");
        }
        return customList;
    }

    /**
     * @return List<Contacter>
     * @category contacter_list 获取联系人对象集合
     */
    public List<Contacter> parseContacterListResponse(JSONObject data) throws JSONException {
        // A missing data array gives an empty list rather than an exception.
        JSONArray dataArray = data.optJSONArray("data");
        int size = dataArray == null ? 0 : dataArray.length();
        int siteId = MyApplication.getInstance().getCurSiteId();
        List<Contacter> contacters = new ArrayList<Contacter>(size);
        for (int i = 0; i < size; i++) {
            // Each element must be an object; a null entry would fail at the toString call in the
            // log line.
            JSONObject obj = dataArray.optJSONObject(i);
            LogUtil.debug(tag,obj.toString());
            Contacter contacter = new Contacter();
            ContacterDetail detail = new ContacterDetail();
            contacter.detail = detail;

            contacter.contacterId = obj.optInt("user_id");
            contacter.nickName = obj.optString("user_account");

            String first_name = obj.optString("first_name");
            String middle_name = obj.optString("middle_name");
            String last_name = obj.optString("last_name");
            String display_name = obj.optString("display_name");
            // With an empty display_name the name is built as last, first, middle with no spaces,
            // e.g. last Li and first Ming give LiMing.
            if (TextUtils.isEmpty(display_name)) {
                contacter.name = last_name + first_name + middle_name;
                LogUtil.warn(tag, "displayName of this user[%d] is empty, new displayName is %s ", contacter.contacterId, contacter.name);
            } else {
                contacter.name = display_name;
            }

            contacter.pinyinName = obj.optString("name_pinyin");
            // sortKey is the upper-cased first pinyin letter when it is A to Z, e.g. zhang gives
            // Z; an empty pinyin or one starting with a digit or symbol, e.g. 3abc, gives #.
            if (contacter.pinyinName != null && !"".equals(contacter.pinyinName) && contacter.pinyinName.substring(0, 1).toUpperCase().matches("[A-Z]")) {
                contacter.sortKey = contacter.pinyinName.substring(0, 1).toUpperCase();
            } else {
                contacter.sortKey = "#";
            }
            contacter.title = obj.optString("position");

            contacter.deptId = obj.optInt("department_id");
            contacter.department = obj.optString("department");
            contacter.avatarUrl = obj.optString("avatar");
            contacter.updateTime = obj.optLong("card_version");
            contacter.signature = StringUtil2.urlDecode(obj.optString("personal_sign"));
            contacter.description = obj.optString("description");//员工说明
            contacter.siteId = obj.optInt("site_id",siteId);//设置联系人站点id

            contacter.email = obj.optString("email");
            contacter.gender = obj.optInt("sex");
            contacter.mobile = obj.optString("mobile");
            detail.fixTel = obj.optString("fix_tel");
            detail.leaderId = obj.optInt("leader_id");
            detail.leaderName = obj.optString("leader_name");
            detail.leaderAvatarUrl = obj.optString("leader_avatar");
            detail.colleagueCount = obj.optInt("colleague_num");
            detail.birthday = obj.optLong("birthday");
            detail.employedDate = obj.optLong("entry_date");
            // Any non-zero is_ldap counts as an LDAP account.
            detail.isLDAP = obj.optInt("is_ldap") != 0;
            detail.version = obj.optInt("todotask_status");

            // is_delete is kept below in sortIndex.
            detail.role = obj.optInt("is_ecology_user");
            detail.pbxCode = obj.optString("pbx_code");
            detail.pbxStatus = obj.optInt("pbx_status");

            contacter.status.state = obj.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
            contacter.status.device = obj.optInt("device");

            contacter.sortIndex = obj.optInt("is_delete");

            //获取部门path
            JSONArray deptPathes = obj.optJSONArray("department_path");
            if (deptPathes != null && deptPathes.length() > 0) {
                contacter.tags = new String[deptPathes.length()];
                StringBuilder departmentTag = new StringBuilder();
                // Names in a path are joined with " - " and no trailing separator, e.g.
                // [[{name:A},{name:B}]] gives tags[0] = "A - B". Each inner entry must have a name
                // or the call throws.
                for (int j = 0; j < deptPathes.length(); j++) {
                    JSONArray deptPathArray = deptPathes.getJSONArray(j);
                    for (int k = 0; k < deptPathArray.length(); k++) {
                        departmentTag.append(deptPathArray.getJSONObject(k).getString("name"));
                        if(k != deptPathArray.length() -1){
                            departmentTag.append(" - ");
                        }

                    }
                    contacter.tags[j] = departmentTag.toString();
                    // The builder is cleared after each path so the next tag does not carry the
                    // earlier names.
                    departmentTag.setLength(0);
                }
            }
            contacter.createTime = obj.optLong("add_time");

            // Unlike the login and detail parsers, tags here also carry tag_code and dialout_able.
            JSONArray userTagArray = obj.optJSONArray("user_tags");
            if (userTagArray != null) {
                List<CustomTag> customTags = new ArrayList<CustomTag>(userTagArray.length());
                for (int j = 0; j < userTagArray.length(); j++) {
                    JSONObject object = userTagArray.optJSONObject(j);
                    if (object != null) {
                        CustomTag customTag = new CustomTag();
                        customTag.tagId = object.optInt("tag_id");
                        customTag.tagName = object.optString("tag_name");
                        customTag.tagValue = object.optString("tag_value");
                        customTag.isEdit = object.optInt("is_edit");
                        customTag.tagOrder = object.optInt("tag_order");
                        customTag.tagValueLength = object.optInt("tag_value_length");
                        customTag.code = object.optString("tag_code");
                        customTag.dialoutAble = object.optBoolean("dialout_able");
                        customTag.userId = contacter.contacterId;
                        customTags.add(customTag);
                    }
                }
                detail.customTags = customTags;
            }

            contacters.add(contacter);
        }
        // The logged count is the size of the data array, which equals the list size since every
        // element is added.
        LogUtil.info(tag, "parseContacterListResponse->size of contacters: %d", size);
        return contacters;
    }

    /**
     * @return Contacter
     * @category contacter_detail 获取联系人对象详细
     */
    public Contacter parseContacterResponse(JSONObject data) throws JSONException {
        // The detail reply carries data as a single object, and getJSONObject throws if it is
        // missing.
        JSONObject dataObj = data.getJSONObject("data");
        return parseContacter(dataObj);
    }

    /**
     * Shared field mapping for a single contact; every read is optional, so a sparse object still
     * gives a Contacter with defaults.
     */
    private Contacter parseContacter(JSONObject dataObj) throws JSONException {
        int siteId = MyApplication.getInstance().getCurSiteId();
        Contacter contacter = new Contacter();
        ContacterDetail detail = new ContacterDetail();
        contacter.detail = detail;

        contacter.contacterId = dataObj.optInt("user_id");
        contacter.nickName = dataObj.optString("user_account");
        contacter.name = dataObj.optString("display_name");
        contacter.pinyinName = dataObj.optString("name_pinyin");
        contacter.title = dataObj.optString("position");
        contacter.deptId = dataObj.optInt("department_id");
        contacter.department = dataObj.optString("department");
        contacter.avatarUrl = dataObj.optString("avatar");
        contacter.updateTime = dataObj.optLong("card_version");
        contacter.signature = StringUtil2.urlDecode(dataObj.optString("personal_sign"));
        // site_id falls back to the current site when it is absent, as in the list parser.
        contacter.siteId = dataObj.optInt("site_id",siteId);//设置联系人站点id
        contacter.email = dataObj.optString("email");
        contacter.gender = dataObj.optInt("sex");
        contacter.mobile = dataObj.optString("mobile");
        detail.fixTel = dataObj.optString("fix_tel");
        detail.leaderId = dataObj.optInt("leader_id");
        detail.leaderName = dataObj.optString("leader_name");
        detail.leaderAvatarUrl = dataObj.optString("leader_avatar");
        detail.colleagueCount = dataObj.optInt("colleague_num");
        detail.employedDate = dataObj.optLong("entry_date");
        detail.isLDAP = dataObj.optInt("is_ldap") != 0;
        detail.version = dataObj.optInt("todotask_status");
        detail.pbxCode = dataObj.optString("pbx_code");
        detail.pbxStatus = dataObj.optInt("pbx_status");

        // Tag entries that are not objects are skipped, and every tag gets this contact's id.
        JSONArray userTagArray = dataObj.optJSONArray("user_tags");
        if (userTagArray != null) {
            List<CustomTag> customTags = new ArrayList<CustomTag>(5);
            for (int j = 0; j < userTagArray.length(); j++) {
                JSONObject object = userTagArray.optJSONObject(j);
                if (object != null) {
                    CustomTag customTag = new CustomTag();
                    customTag.tagId = object.optInt("tag_id");
                    customTag.tagName = object.optString("tag_name");
                    customTag.tagValue = object.optString("tag_value");
                    customTag.isEdit = object.optInt("is_edit");
                    customTag.tagOrder = object.optInt("tag_order");
                    customTag.tagValueLength = object.optInt("tag_value_length");
                    customTag.userId = contacter.contacterId;
                    customTags.add(customTag);
                }
            }
            detail.customTags = customTags;
        }
        // A missing status means offline.
        contacter.status.state = dataObj.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
        contacter.status.device = dataObj.optInt("device");
        return contacter;
    }

    /**
     * @return List<HighLevelTag>
     * @category custom_paramter 获取自定义标签集合
     */
    public List<HighLevelTag> parseHighLevelTags(JSONObject data) throws JSONException {
        // getJSONArray throws when data is missing, so the null branch below returns null only if
        // the library were to hand back null.
        JSONArray dataArray = data.getJSONArray("data");
        if (dataArray != null) {
            int size = dataArray.length();
            List<HighLevelTag> highLevelTags = new ArrayList<HighLevelTag>(size);
            for (int i = 0; i < size; i++) {
                JSONObject obj = dataArray.getJSONObject(i);
                HighLevelTag highLevelTag = new HighLevelTag();
                // tag_id, tag_name and tag_code_name are required; any missing one makes the whole
                // call throw.
                highLevelTag.tagId = obj.getInt("tag_id");
                highLevelTag.tagName = obj.getString("tag_name");
                highLevelTag.code = obj.getString("tag_code_name");
                JSONArray tagValueArray = obj.getJSONArray("tag_value_list");
                // values is set only when tag_value_list has entries; an empty list leaves it at
                // the HighLevelTag default.
                if (tagValueArray != null && tagValueArray.length() > 0) {
                    int tagSize = tagValueArray.length();
                    highLevelTag.values = new ArrayList<HighLevelTag.Value>(tagSize);
                    for (int j = 0; j < tagSize; j++) {
                        // Value is an inner class, so each one is created through its owning tag
                        // instance.
                        HighLevelTag.Value value = highLevelTag.new Value();
                        JSONObject tagObj = tagValueArray.getJSONObject(j);
                        value.valueId = tagObj.getInt("tag_value_id");
                        value.valueName = tagObj.getString("tag_value");
                        highLevelTag.values.add(value);
                    }
                }
                highLevelTags.add(highLevelTag);
            }
            return highLevelTags;
        }
        return null;
    }

    /**
     * @return List<Contacter>
     * @category 获取讨论组成员信息集合
     */
    public List<Contacter> parseMemberListResponse(JSONObject data) throws JSONException {
        // Returns null when data or member_list is empty; a missing key throws instead.
        JSONArray dataArray = data.getJSONArray("data");
        if (dataArray != null && dataArray.length() > 0) {
            JSONObject dataObj = dataArray.getJSONObject(0);
            JSONArray memberArray = dataObj.getJSONArray("member_list");
            if (memberArray != null && memberArray.length() > 0) {
                List<Contacter> memberList = new ArrayList<Contacter>(memberArray.length());
                for (int j = 0; j < memberArray.length(); j++) {
                    JSONObject memberObj = memberArray.getJSONObject(j);
                    Contacter contacter = new Contacter();
                    contacter.contacterId = memberObj.getInt("user_id");
                    contacter.name = memberObj.getString("user_name");
                    // Every parsed member is marked online, since the reply has no status for it.
                    contacter.isOnline = true;
                    memberList.add(contacter);
                }
                return memberList;
            }
        }
        return null;
    }

    /**
     * @return Discussion
     * @category 获取讨论组信息的对象
     */
    public Discussion parseDiscussionResponse(JSONObject data) throws JSONException {
        // An empty data array is reported as a JSONException, so callers handle it the same way as
        // malformed JSON.
        JSONArray dataArray = data.getJSONArray("data");
        if (dataArray == null || dataArray.length() <= 0)
            throw new JSONException("no group info response");
        JSONObject dataObj = dataArray.getJSONObject(0);
        Discussion group = new Discussion();
        group.groupId = dataObj.getInt("group_id");
        // A missing group_name gives null rather than an empty string.
        group.name = dataObj.optString("group_name", null);
        group.createTime = dataObj.optLong("created", 0);
        group.type = dataObj.optInt("is_display");
        group.namePinyin = dataObj.optString("group_pinyin");
        group.siteId = dataObj.optInt("site_id",0);
        // name_flag is narrowed to a byte, so only its low eight bits are kept.
        group.subType = (byte) dataObj.optInt("name_flag",0);
        group.flags = dataObj.optInt("group_status");

        // member_count is set here but replaced after the member loop by the number of members
        // with join_state 0.
        group.count = dataObj.optInt("member_count");
        // These Discussion fields hold the onlyAdminInvite, reachCountLimit and external_type
        // values under their own names.
        group.unreadCount = dataObj.optInt("onlyAdminInvite");
        group.onlineCount = dataObj.optInt("reachCountLimit");
        group.revision = dataObj.optInt("external_type");

        JSONArray tagArray = dataObj.optJSONArray("tag_info");
        if(null!=tagArray&&tagArray.length()>0){
            // A non-empty tag_info array is stored as its JSON text in description; an empty or
            // missing one leaves description unchanged.
            group.description = tagArray.toString();
        }

        JSONArray memberArray = dataObj.optJSONArray("member_list");
        // member_list must be present, since parseMemberInfos reads its length at once.
        List<MemberInfo> memberList = parseMemberInfos(memberArray);
        group.members = memberList;
        // The array is sized for every member and cut down to the kept ones after the loop.
        int[] memberIds = new int[memberList.size()];
        // 只保留 join_state 为 0 的成员
        int i = 0;
        int appUserId = MyApplication.getInstance().getAppUserId();
        for (MemberInfo memberInfo : memberList) {
            if (memberInfo.joinState == 0) {
                memberIds[i++] = memberInfo.userId;
            }
            // The app user's own entry supplies the per-user settings: rule, remind time, disturb
            // flag, join state, remind and top flag.
            if (memberInfo.userId == appUserId) {
                group.createdBy = memberInfo.rule;
                group.sortWeight = memberInfo.remindTime;
                group.sequence = memberInfo.disturb;
                group.joinState = memberInfo.joinState == 0;
                group.version = memberInfo.remind;
                group.priority = memberInfo.top;
            }
            // This check reads ownerType before the assignment after the loop replaces it with the
            // app user id.
            if (memberInfo.userId == group.ownerType) {
                group.muted = memberInfo.joinState == 1 ? true : false;
            }
        }
        // Example: join states 0, 1, 0 for users 5, 6, 7 give memberIds {5, 7} and count 2.
        group.memberIds = ArrayUtils.subarray(memberIds, 0, i);
        group.count = i;
        group.ownerType = MyApplication.getInstance().getAppUserId();//设置为appUserId

        // Meeting groups use group_chat_logo when present and otherwise a logo built from the
        // group; other groups take group_logo as given, even if empty.
        if (group.isTypeMeeting()) {
            String groupLogo = dataObj.optString("group_chat_logo");
            if(!TextUtils.isEmpty(groupLogo)){
                group.avatarUrl = groupLogo;
            }else{
                // buildDiscussionLogo reads the group, so this runs after memberIds and the other
                // fields are set.
                group.avatarUrl = AvatarUtil.buildDiscussionLogo(group);/*会议-群*/
            }
        } else {
            group.avatarUrl = dataObj.optString("group_logo");/*群聊*/
        }

        JSONObject cloudLibraryInfo = dataObj.optJSONObject("cloud_library_info");
        // mount_id inside cloud_library_info takes precedence over a top-level mount_id.
        if (cloudLibraryInfo != null)
            group.pendingCount = cloudLibraryInfo.optInt("mount_id");
        else
            group.pendingCount = dataObj.optInt("mount_id");
        return group;
    }

    /**
     * Each member must carry user_id, join_time and join_state, or JSONException propagates and
     * the discussion parse fails.
     */
    private List<MemberInfo> parseMemberInfos(JSONArray memberArray) throws JSONException {
        int size = memberArray.length();
        List<MemberInfo> memberList = new ArrayList<MemberInfo>(size);
        for (int j = 0; j < size; j++) {
            JSONObject memberObj = memberArray.getJSONObject(j);
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.userId = memberObj.getInt("user_id");
            memberInfo.joinTime = memberObj.getInt("join_time");
            memberInfo.joinState = memberObj.getInt("join_state");
            memberInfo.rule = memberObj.optInt("rule");
            memberInfo.remindTime = memberObj.optInt("remindtime");
            memberInfo.disturb = memberObj.optInt("is_disturb");
            memberInfo.top = memberObj.optInt("is_top");
            memberInfo.remind = memberObj.optInt("remind");
            memberInfo.displayScope = memberObj.optInt("display_scope");
            memberInfo.memberStatus = memberObj.optInt("member_status");
            memberList.add(memberInfo);
        }
        return memberList;
    }


    /**
     * Each element must be an object; every field read is optional.
     */
    public List<PhoneContacter> parsePhoneContacters(JSONArray userObj) throws JSONException {
        int size = userObj.length();
        List<PhoneContacter> contacters = new ArrayList<PhoneContacter>(size);
        for (int i = 0; i < size; i++) {
            JSONObject obj = userObj.getJSONObject(i);
            PhoneContacter contacter = new PhoneContacter();
            contacter.setUserId(obj.optInt("user_id"));
            contacter.setName(obj.optString("display_name"));
            contacter.setEmail(obj.optString("email"));
            contacter.setPhone(obj.optString("mobile"));

            contacter.countryCode = obj.optString("country_code");
            // The mobile value is also added to the phone number list, but only when getMobile
            // returns a non-empty string.
            if (!TextUtils.isEmpty(contacter.getMobile())) {
                contacter.getPhoneNumbers().add(contacter.getMobile());
            }

            contacter.position = obj.optString("position");
            contacter.isDelete = obj.optInt("is_delete");
            contacter.namePinyin = obj.optString("name_pinyin");
            // The company name goes through setCompany, while org_name and its pinyin are kept in
            // separate fields.
            contacter.setCompany(obj.optString("company_name"));

            contacter.orgName = obj.optString("org_name");
            contacter.orgNamePinyin = obj.optString("org_name_pinyin");

            contacters.add(contacter);
        }
        return contacters;
    }
}
