/*
 * Groups five single-method listener interfaces for attachment results, each taking an int code
 * and a ReturnData payload. AllAttachCallbacks extends all five, so one object can receive every
 * kind of attachment result.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Attach;

import java.util.List;

/**
 * Description : 附件资料相关回调接口
 */

public class AttachCallbacks {

    /**
     * 获取附件资料
     */
    public interface AttachGetCallback {
        /**
         * Delivers a single Attach, the same payload type as onAttachLoad and onAttachUpdate; the
         * receiver tells them apart only by which method is called.
         */
        void onAttachGet(int code, ReturnData<Attach> retData);
    }

    /**
     * 获取字符串
     */
    public interface StringCallback {
        void onAttachUrlLoad(int code, ReturnData<String> retData);
    }

    /**
     * 获取附件资料列表
     */
    public interface AttachListCallback {
        void onAttachListLoad(int code, ReturnData<List<Attach>> retData);
    }

    /**
     * 加载附件资料
     */
    public interface AttachCallback {

        void onAttachLoad(int code, ReturnData<Attach> retData);
    }

    /**
     * 更新附件
     */
    public interface AttachUpdateCallback {
        void onAttachUpdate(int code, ReturnData<Attach> retData);
    }

    /**
     * 附件资料回调合集
     */
    public interface AllAttachCallbacks extends AttachGetCallback, StringCallback, AttachListCallback, AttachCallback, AttachUpdateCallback {
    }
}
