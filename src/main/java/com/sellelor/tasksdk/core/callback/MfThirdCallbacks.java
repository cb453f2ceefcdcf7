/*
 * Declares five listener interfaces for MfThird results. Three of them deliver an MfThird and two
 * deliver a String, and MfThirdAllCallbacks combines all five.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.MfThird;

/**
 * Description : 项目三端关联回调接口
 */

public class MfThirdCallbacks {
    public interface MfThirdCallback {
        void onMfThirdLoad(int code, ReturnData<MfThird> retData);
    }

    public interface MfThirdStringCallback {
        void onMfThirdStringLoad(int code, ReturnData<String> retData);
    }

    public interface MfThirdGetCallback {
        void onMfThirdGet(int code, ReturnData<MfThird> retData);
    }

    public interface MfThirdLocalCallback {
        /**
         * Same MfThird payload as onMfThirdLoad and onMfThirdGet; the method name is the only
         * difference.
         */
        void onMfThirdGetLocal(int code, ReturnData<MfThird> retData);
    }

    public interface MfThirdRefreshCallback {
        void onMfThirdRefresh(int code, ReturnData<String> retData);
    }

    public interface MfThirdAllCallbacks extends MfThirdCallback, MfThirdStringCallback, MfThirdGetCallback, MfThirdLocalCallback, MfThirdRefreshCallback {
    }
}
