package com.sellelor.uc.api.rest;

import com.sellelor.uc.api.UCConnection;
import com.sellelor.uc.api.UCFormRequest;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorCodeConstants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.PhoneContacter;

import org.json.JSONArray;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人与组织的服务端接口(/uccserver/uccapi下的contact、user、org): 取联系人资料、分页同步联系人、
 * 关注与取消关注、组织架构与成员、生态圈、按分机号查人。
 * Results come as a ReturnMessage: errorCode is the server's code (0 success), 173 when no answer
 * came, 174 when the answer could not be read, 101 on a bad argument; body as each method says.
 */
public class ContactSyncManager {
    private static final String TAG = "ContactSyncManager";

    /** 单次请求最多取的用户数 */
    private static final int MAX_IDS_PER_REQUEST = 100;

    private static final ContactSyncManager instance = new ContactSyncManager();

    private final UCConnection httpClient = UCConnection.getInstance();

    private final ContactResponseParser parser = new ContactResponseParser();

    private ContactSyncManager() {
    }

    public static ContactSyncManager getInstance() {
        return instance;
    }

    private interface Parse {
        Object parse(JSONObject json) throws JSONException;
    }

    /** Sends the request; on code 0 the body is what parse makes of the answer. */
    private ReturnMessage request(String what, String path, String method, List<NameValuePair> params, Parse parse) {
        return requestAt(what, Constants.buildUccUrl(path, true), method, params, parse);
    }

    /** As request, to a full url (the contact server's). */
    private ReturnMessage requestAt(String what, String url, String method, List<NameValuePair> params, Parse parse) {
        ReturnMessage rm = new ReturnMessage();
        JSONObject json = httpClient.sendRequest(new UCFormRequest(url, params, method));
        if (json == null) {
            LogUtil.e(TAG, "%s->response is null", what);
            rm.errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
            return rm;
        }
        try {
            rm.errorCode = json.getInt("code");
            if (rm.errorCode == 0 && parse != null) {
                rm.body = parse.parse(json);
            } else if (rm.errorCode != 0) {
                rm.errorMessage = json.optString("msg");
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "%s->json exception: %s", what, e.getMessage());
            rm.errorCode = ErrorCodeConstants.UCC_JSON_PARSE_ERRORCODE;
        }
        return rm;
    }

    /** The ids as the profile requests send them (user_ids, a JSON array; user_id is the caller's own). */
    private static String join(int[] ids) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids[i]);
        }
        return sb.append(']').toString();
    }

    private final Parse contacterList = new Parse() {
        @Override
        public Object parse(JSONObject json) throws JSONException {
            return parser.parseContacterListResponse(json);
        }
    };

    // ---- contacts ----

    /**
     * 获取用户资料
     * @return body List of Contacter (in pieces of 100 ids)
     */
    public ReturnMessage getContacters(int[] userIds) {
        return getContacters(userIds, 0);
    }

    /**
     * @param type 1: 只取基本资料(名片), 0: 完整资料
     */
    public ReturnMessage getContacters(int[] userIds, int type) {
        return getContactersPage(userIds, type, 0);
    }

    /**
     * 按分页获取用户资料
     * @param page 页码, 0: 不分页
     */
    public ReturnMessage getContactersPage(int[] userIds, int type, int page) {
        if (userIds == null || userIds.length == 0) {
            return new ReturnMessage(101);
        }
        List<Contacter> all = new ArrayList<Contacter>(userIds.length);
        for (int from = 0; from < userIds.length; from += MAX_IDS_PER_REQUEST) {
            int[] part = java.util.Arrays.copyOfRange(userIds, from, Math.min(userIds.length, from + MAX_IDS_PER_REQUEST));
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair("user_ids", join(part)));
            params.add(new NameValuePair("type", String.valueOf(type)));
            if (page > 0) {
                params.add(new NameValuePair("page", String.valueOf(page)));
            }
            ReturnMessage rm = request("getContacters", "/user/profile", "GET", params, contacterList);
            if (!rm.isSuccess()) {
                return rm;
            }
            all.addAll((List<Contacter>) rm.body);
        }
        ReturnMessage result = new ReturnMessage(0);
        result.body = all;
        return result;
    }

    /**
     * 分页同步联系人(上次同步时间之后有变化的)
     * @return body List of Contacter of the page
     */
    public ReturnMessage syncPage(int page, int count, long lastSyncTime) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("page", String.valueOf(page)));
        params.add(new NameValuePair("count", String.valueOf(count)));
        params.add(new NameValuePair("time", String.valueOf(lastSyncTime)));
        return request("syncPage", "/contact/inclist", "GET", params, contacterList);
    }

    /**
     * 按关系类型取联系人列表 (type 1: 好友, 2: 关注, 3: 云盘用户, 4: 待办相关人)
     * @return body List of Contacter of the page
     */
    public ReturnMessage queryContacters(int page, int count, long lastSyncTime, int type) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("page", String.valueOf(page)));
        params.add(new NameValuePair("count", String.valueOf(count)));
        params.add(new NameValuePair("time", String.valueOf(lastSyncTime)));
        params.add(new NameValuePair("type", String.valueOf(type)));
        return request("queryContacters", "/contact/inclist", "GET", params, contacterList);
    }

    /**
     * 上次同步时间之后资料有变化的联系人(在给出的用户中)
     * @return body List of Contacter
     */
    public ReturnMessage syncByIds(int[] userIds, long lastSyncTime) {
        if (userIds == null) {
            return new ReturnMessage(101);
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("user_ids", join(userIds)));
        params.add(new NameValuePair("time", String.valueOf(lastSyncTime)));
        return request("syncByIds", "/user/profile", "POST", params, contacterList);
    }

    /**
     * 关注(加为联系人)
     * @return body the Contacter added, when the server sends it
     */
    public ReturnMessage requestConcern(int userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("contact_id", String.valueOf(userId)));
        return request("requestConcern", "/contact/add", "POST", params, new Parse() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                List<Contacter> list = parser.parseContacterListResponse(json);
                return list.isEmpty() ? null : list.get(0);
            }
        });
    }

    /**
     * 取消关注(从联系人中删除)
     */
    public ReturnMessage removeConcern(int userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("contact_id", String.valueOf(userId)));
        return request("removeConcern", "/contact/delete", "POST", params, null);
    }

    /**
     * 按分机号(或邮箱)查用户
     * @return body the Contacter; 104 when nobody has it
     */
    public ReturnMessage queryByExtension(String number) {
        if (number == null || number.length() == 0) {
            return new ReturnMessage(101);
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("key", number));
        params.add(new NameValuePair("page", "1"));
        params.add(new NameValuePair("count", "1"));
        ReturnMessage rm = request("queryByExtension", "/contact/search", "GET", params, contacterList);
        if (rm.isSuccess()) {
            List<Contacter> list = (List<Contacter>) rm.body;
            if (list.isEmpty()) {
                rm.errorCode = 104;
                rm.body = null;
            } else {
                rm.body = list.get(0);
            }
        }
        return rm;
    }

    /**
     * 同事与上级
     * @return body Map {colleague_count:int, leader_count:int, colleague:List of Contacter, leader:List of Contacter}
     */
    public ReturnMessage getColleagues(int userId, int page, int count) {
        if (userId <= 0) {
            return new ReturnMessage(101);
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("target_user_id", String.valueOf(userId)));
        params.add(new NameValuePair("page", String.valueOf(page)));
        params.add(new NameValuePair("count", String.valueOf(count)));
        return request("getColleagues", "/user/colleague", "GET", params, new Parse() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                return parser.parseWorkMateResponse(json);
            }
        });
    }

    // ---- organization ----

    /**
     * 组织架构: 当前部门、下级部门与成员
     * @return body Map {org_current_info, org_child_list, need_cache_stafflist, need_cache_deptlist}
     */
    public ReturnMessage getOrgList(int orgId, int flag, int page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("org_id", String.valueOf(orgId)));
        params.add(new NameValuePair("flag", String.valueOf(flag)));
        params.add(new NameValuePair("page", String.valueOf(page)));
        return request("getOrgList", "/org/list", "GET", params, new Parse() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                return parser.parseOrgInfoResponse(json, true);
            }
        });
    }

    /**
     * 部门下所有成员的用户id
     * @return body int[]
     */
    public ReturnMessage getStaffIds(int orgId, int flag, int page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("org_id", String.valueOf(orgId)));
        params.add(new NameValuePair("flag", String.valueOf(flag)));
        params.add(new NameValuePair("page", String.valueOf(page)));
        return request("getStaffIds", "/org/allMembers", "GET", params, new Parse() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                return parser.parseStaffUseridsResponse(json);
            }
        });
    }

    /**
     * 生态圈(外部组织)列表
     * @return body Map {org_current_info, org_child_list}
     */
    public ReturnMessage getEcosystemList(int orgId, int page) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("org_id", String.valueOf(orgId)));
        params.add(new NameValuePair("page", String.valueOf(page)));
        return request("getEcosystemList", "/org/ecology", "GET", params, new Parse() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                return parser.parseEcosystemListResponse(json);
            }
        });
    }
    // ---- high-level tags ----

    private final Parse highLevelTags = new Parse() {
        @Override
        public Object parse(JSONObject json) throws JSONException {
            return parser.parseHighLevelTags(json);
        }
    };

    /**
     * 高级标签(及其取值)列表
     * @return body List of HighLevelTag
     */
    public ReturnMessage queryHighLevelTags() {
        return request("queryHighLevelTags", "/tag/list", "GET", new ArrayList<NameValuePair>(), highLevelTags);
    }

    /**
     * 按标签名或取值查标签
     * @return body List of HighLevelTag
     */
    public ReturnMessage searchContacter(String key) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("key", key == null ? "" : key));
        return request("searchContacter", "/tag/search", "GET", params, highLevelTags);
    }

    /**
     * 选中标签取值下的用户
     * @param selectedJson [{"tag_id":3,"tag_value":[10,11]}, ...]
     * @return body List of Contacter
     */
    public ReturnMessage loadSelectedData(String selectedJson) {
        if (selectedJson == null) {
            return new ReturnMessage(101);
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("tag_list", selectedJson));
        return request("loadSelectedData", "/tag/members", "POST", params, contacterList);
    }

    // ---- phone book (contact server) ----

    /**
     * 上传手机通讯录
     */
    public ReturnMessage syncContacters(List<PhoneContacter> contacters) {
        if (contacters == null) {
            return new ReturnMessage(101);
        }
        JSONArray array = new JSONArray();
        try {
            for (PhoneContacter pc : contacters) {
                JSONObject obj = new JSONObject();
                obj.put("display_name", pc.getName());
                obj.put("mobile", pc.getMainNumber());
                obj.put("phones", new JSONArray(pc.getPhoneNumbers()));
                obj.put("email", pc.getEmail());
                obj.put("company_name", pc.getCompany());
                array.put(obj);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "syncContacters->json exception: %s", e.getMessage());
            return new ReturnMessage(101);
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("contacts", array.toString()));
        return requestAt("syncContacters", Constants.buildContactUrl("/phonebook/upload"), "POST", params, null);
    }

    /**
     * 取服务端保存的通讯录
     * @return body List of PhoneContacter; data the department name (String) when the server sends one
     */
    public ReturnMessage loadPhoneContacters() {
        final String[] deptName = new String[1];
        ReturnMessage rm = requestAt("loadPhoneContacters", Constants.buildContactUrl("/phonebook/list"), "GET",
                new ArrayList<NameValuePair>(), new Parse() {
            @Override
            public Object parse(JSONObject json) throws JSONException {
                deptName[0] = json.optString("dept_name", null);
                JSONArray data = json.optJSONArray("data");
                return parser.parsePhoneContacters(data == null ? new JSONArray() : data);
            }
        });
        rm.data = deptName[0];
        return rm;
    }

    /**
     * 清空服务端保存的通讯录
     */
    public ReturnMessage clearPhoneContacters() {
        return requestAt("clearPhoneContacters", Constants.buildContactUrl("/phonebook/clear"), "POST",
                new ArrayList<NameValuePair>(), null);
    }
}
