/*
 * CallRecordManager is a process-wide singleton that sits between callers and CallRecordDAO: it
 * saves, pages and updates call records and announces changes through local broadcasts. Saving
 * sends the stored record in a newCallRecord intent; updating records from a phone-book contact
 * sends updateCallRecord only when the DAO reports a positive count. Searching combines
 * call-record matches with phone-book contacts into one map, and searchAllRecords flattens that
 * map into a single list. Contact search runs only while CallManager reports calls available.
 */
package com.sellelor.uc.biz.call;

import android.content.Intent;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.CallRecordDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class CallRecordManager {
    /**
     * The JVM initializes the holder class on the first getInstance call, so the single instance
     * is created lazily and exactly once.
     */
    private static class SingletonHolder {
        public static CallRecordManager instance = new CallRecordManager();
    }

    private CallRecordManager() {
    }

    public static CallRecordManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 将记录保存到本地表
     */
    public ReturnMessage saveCallRecord(CallRecord record) {
        ReturnMessage rm = AppFactory.getDao(
                CallRecordDAO.class).saveRecord(record);
        // The broadcast carries rm.body, the record as returned by the DAO rather than the
        // argument; CallRecord is Serializable, so it fits in the intent extra.
        if (rm.isSuccess()) {
            Intent intent = new Intent(
                    "com.sellelor.uc.action.newCallRecord");
            CallRecord callRecord = (CallRecord) rm.body;
            intent.putExtra("extra_data", callRecord);
            BroadcastHelper.sendLocalBroadcast(intent);
        } else {
            LogUtil.warn("CallManager", "onNewCallLog->save record failure, errorCode: %d",
                    rm.errorCode);
        }
        return rm;
    }

    /**
     * 查找某个时间区间的通话记录列表
     */
    public ReturnMessage loadRecordsByRange(long start, long end, int skip, int limit) {
        return AppFactory.getCallRecordDAO().queryRecordsByTime(start, end, skip, limit, true);
    }

    /**
     * 通话记录分页加载
     *
     * @param skip       起始位置
     * @param limit      每页大小
     * @param timestamp  加载参考时间戳
     * @param recordType 通话记录类型
     * @return list中的元素为CallRecord实体对象
     */
    public ReturnMessage loadRecordsPage(int skip, int limit, long timestamp, int recordType) {
        return AppFactory.getCallRecordDAO().queryRecords(skip, limit, 0, timestamp, 1, recordType, false);
    }

    /**
     * 将通讯录PhoneContacter的信息更新到通话记录
     */
    public ReturnMessage updateContacterRecords(String mdn, PhoneContacter pc) {
        ReturnMessage rm = AppFactory.getCallRecordDAO().updateRecordByPhone(mdn, pc);

        if (rm.isSuccess()) {
            // A body of 0 or a non-Integer body sends no broadcast, even though the update
            // reported success.
            if (rm.body instanceof Integer && ((Integer) rm.body).intValue() > 0) {
                Intent intent = new Intent("com.sellelor.uc.action.updateCallRecord");
                BroadcastHelper.sendLocalBroadcast(intent);
            }
        }

        return rm;
    }

    /**
     * 搜索通话记录表
     *
     * @param query    搜索关键字
     * @param limit    通讯录联系人的最大返回数
     * @param validate 是否从通讯录结果中排除讨论组记录的id
     * @return body{"return_call_record", "return_phonebook", "cur_page_count"}
     */
    public ReturnMessage searchCallRecords(String query, int limit, boolean toPinyin, boolean validate) {
        Map<String, Object> body = new HashMap<String, Object>(2);
        int total = 0;
        int[] excludes = null;
        // Call records are searched with the fixed arguments 0 and 3; on failure the map gets no
        // return_call_record entry and total stays 0.
        ReturnMessage temprm = AppFactory.getCallRecordDAO().searchRecords(query, 0, 3, toPinyin);
        if (temprm.isSuccess()) {
            List<CallRecord> list = (List<CallRecord>) temprm.body;
            // With validate set, the userIds of discussion-group records in the results become the
            // excludes passed to the phone-book search; otherwise excludes stays null.
            if (validate) {
                excludes = extractUserIds(list);
            }
            body.put("return_call_record", list);
            total += list.size();
        }

        // The result starts with the record search's error code and is reset to 0 only when
        // contacts are found, so either source finding results makes the whole search succeed.
        ReturnMessage rm = new ReturnMessage(temprm.errorCode);
        if (CallManager.getInstance().isAvailable()) { //通话可用时，搜索通讯录联系人
            List<PhoneContacter> list = PhoneBookManager.getInstance().searchContacters(query, excludes);
            if (!ListUtil.isEmpty(list)) {
                int size = list.size();
                if (size > limit) {
                    list = list.subList(0, limit);
                }
                body.put("return_phonebook", list);

                // total adds the size before trimming: 2 records plus 5 contacts with limit 3 give
                // cur_page_count 7, while only 3 contacts are returned.
                total += size;
                rm.errorCode = 0;
            }
        }

        body.put("cur_page_count", total);
        rm.body = body;
        return rm;
    }

    public ReturnMessage searchAllRecords(String query, boolean toPinyin) {
        // Integer.MAX_VALUE means the contacts are never trimmed, and validate true excludes group
        // ids found in the records from the contacts.
        ReturnMessage temp = searchCallRecords(query, Integer.MAX_VALUE, toPinyin, true);
        if (temp.isSuccess()) {
            Map<String, Object> body = (Map<String, Object>) temp.body;
            // cur_page_count is always present and only sizes the list; records come first in the
            // flattened list, then phone-book contacts.
            int size = (int) body.get("cur_page_count");
            List<Object> resultList = new ArrayList<Object>(size);
            if (body.containsKey("return_call_record")) {
                List<CallRecord> list = (List<CallRecord>) body.get("return_call_record");
                resultList.addAll(list);
            }
            if (body.containsKey("return_phonebook")) {
                List<PhoneContacter> list = (List<PhoneContacter>) body.get("return_phonebook");
                resultList.addAll(list);
            }
            // On success the body changes type from a Map to a List<Object> that mixes CallRecord
            // and PhoneContacter items.
            temp.body = resultList;
        }

        return temp;
    }

    /**
     * 从CallRecord列表中抽取整数类型的id列表，用于后续排除操作
     */
    private static int[] extractUserIds(List<CallRecord> list) {
        if (null == list) {
            return null;
        }
        // The array is sized for the worst case, and count tracks how many group ids were written.
        // For 3 records where only one is a group with userId 7, the result is {7}; with no groups
        // it is null.
        int[] array = new int[list.size()];
        int count = 0;
        for (CallRecord record : list) {
            if (record.isGroupContact()) { //只抽取讨论组记录的id
                array[count] = record.userId;
                ++count;
            }
        }

        return (count > 0 ? ArrayUtils.subarray(array, 0, count) : null);
    }

}
