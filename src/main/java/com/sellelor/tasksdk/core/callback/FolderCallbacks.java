/*
 * Declares listener interfaces for folder results: a single Folder, a folder list, a String id,
 * update results and an untyped Object payload. FolderAllCallbacks extends all five, so one
 * implementer must provide all six methods.
 */
package com.sellelor.tasksdk.core.callback;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;

import java.util.List;

/**
 * Description : 文件夹回调
 */

public class FolderCallbacks {
    public interface FolderCallback {
        void onFolderLoad(int code, ReturnData<Folder> retData);
    }

    public interface FolderListCallback {
        void onFolderListLoad(int code, ReturnData<List<Folder>> retData);
    }

    public interface FolderIdCallback {
        void onFolderIdLoad(int code, ReturnData<String> retData);
    }

    public interface FolderUpdateCallback {
        /**
         * Implementers must provide both this and onFolderUpdateReturn. Both take the raw
         * UpdateReturnValue type, so any type argument it carries is unchecked.
         */
        void onFolderUpdate(int code, ReturnData<UpdateReturnValue> retData);

        void onFolderUpdateReturn(int code, ReturnData<UpdateReturnValue> retData);
    }

    public interface FolderObjectCallback {
        void onFolderObjectLoad(int code, ReturnData<Object> retData);
    }

    public interface FolderAllCallbacks extends FolderObjectCallback, FolderIdCallback, FolderListCallback, FolderUpdateCallback, FolderCallback {
    }
}
