/*
 * Declares listener interfaces for manifest results: ids, single and listed Manifest objects,
 * member lists, ILocal lists, strings, member-relation changes, key updates and field updates.
 * Several interfaces share a payload type, such as List<Member> in MfMemberListCallback and
 * MfMembersCallback, or Manifest in MfLoadCallback, MfSingleCallback and onMfKeyLoad. The receiver
 * therefore distinguishes results by method, not by type. MfAllCallbacks extends all twelve
 * interfaces into one listener.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;

import java.util.List;

/**
 * Description : 项目相关回调接口
 */

public class MfCallbacks {
    public interface MfIdCallback {
        void onMfIdLoad(int code, ReturnData<Long> retData);
    }

    public interface MfListCallback {
        void onMfListLoad(int code, ReturnData<List<Manifest>> retData);
    }

    public interface MfMemberListCallback {
        void onMfMemberListLoad(int code, ReturnData<List<Member>> retData);
    }

    public interface MfLoadCallback {
        void onMfLoad(int code, ReturnData<Manifest> retData);
    }

    public interface MfMembersCallback {
        void onMFMembersLoad(int code, ReturnData<List<Member>> retData);
    }

    public interface MfRelationCallback {
        /**
         * Carries an UpdateReturnValue parameterized with long[]. The update callbacks below use
         * the raw UpdateReturnValue type instead.
         */
        void onMfRelationUpdate(int code, ReturnData<UpdateReturnValue<long[]>> retData);

        /**
         * Add and remove both deliver an MfMemRelation; only the method name separates them.
         */
        void onMfRelationAdd(int code, ReturnData<MfMemRelation> retData);

        void onMfRelationRemove(int code, ReturnData<MfMemRelation> retData);
    }

    /**
     * Three separate methods for name, description and status updates, all with the same raw
     * UpdateReturnValue payload.
     */
    public interface MfUpdateCallback {
        void onMfNameUpdate(int code, ReturnData<UpdateReturnValue> retData);

        void onMfDescUpdate(int code, ReturnData<UpdateReturnValue> retData);

        void onMfStatusUpdate(int code, ReturnData<UpdateReturnValue> retData);
    }

    /**
     * Mixes an update result and a Manifest load in one interface, so implementers handle both.
     */
    public interface MfKeyCallback {
        void onMfKeyUpdate(int code, ReturnData<UpdateReturnValue> retData);

        void onMfKeyLoad(int code, ReturnData<Manifest> retData);
    }

    public interface MfLocalListCallback {
        void onMfLocalListLoad(int code, ReturnData<List<ILocal>> retData);
    }

    public interface MfStringCallback {
        void onMfStringLoad(int code, ReturnData<String> retData);
    }

    public interface MfSingleCallback {
        void onMfSingleLoad(int code, ReturnData<Manifest> retData);
    }

    public interface MfLocalsCallback {
        void onMfLocalsLoad(int code, ReturnData<List<ILocal>> retData);
    }

    /**
     * Implementing this requires every method of all twelve interfaces listed.
     */
    public interface MfAllCallbacks extends MfIdCallback, MfListCallback, MfMembersCallback, MfUpdateCallback, MfLocalsCallback, MfSingleCallback, MfStringCallback, MfLocalListCallback, MfMemberListCallback, MfLoadCallback, MfRelationCallback, MfKeyCallback {
    }
}
