/*
 * Declares listener interfaces for member results: a single Member, several List<Member> variants,
 * Long id add and remove events, an id-to-boolean map, and a count. MemberAllCallbacks extends all
 * seven, so an implementer must supply every method they declare.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Member;

import java.util.List;
import java.util.Map;

/**
 * Description : 成员相关回调
 */
public class MemberCallbacks {
    public interface MemberInfoCallback {
        void onMemberInfoLoad(int code, ReturnData<Member> retData);
    }

    public interface MemberListResultCallback {
        void onMemberListResult(int code, ReturnData<List<Member>> retData);
    }

    /**
     * The add and remove events carry one Long id each. onMemberFlagsLoad carries a map keyed by
     * member id with a Boolean per id.
     */
    public interface MemberIdCallback {
        void onMemberIdAdded(int code, ReturnData<Long> retData);

        void onMemberIdRemoved(int code, ReturnData<Long> retData);

        void onMemberFlagsLoad(int code, ReturnData<Map<Long, Boolean>> retData);
    }

    public interface MemberListLoadCallback {
        void onMemberListLoad(int code, ReturnData<List<Member>> retData);
    }

    public interface MemberCountCallback {
        void onMemberCountLoad(int code, ReturnData<Integer> retData);
    }

    public interface MemberQueryCallback {
        void onMemberListQuery(int code, ReturnData<List<Member>> retData);
    }

    /**
     * Both methods deliver List<Member> payloads and differ only by which method is called.
     */
    public interface MemberFilterCallback {
        void onMemberFilterLoad(int code, ReturnData<List<Member>> retData);

        void onMemberFilterListLoad(int code, ReturnData<List<Member>> retData);
    }

    public interface MemberAllCallbacks extends MemberFilterCallback, MemberQueryCallback, MemberIdCallback, MemberListLoadCallback, MemberInfoCallback, MemberListResultCallback, MemberCountCallback {
    }
}
