package com.sellelor.uc.base.file;

import android.content.ContentValues;
import android.text.TextUtils;

import com.sellelor.base.file.FileTransportP2P;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 文件传输管理器: FS上传/下载任务与P2P接收任务的登记、取消和查询
 */
public class FileTransportManager {
    private static final String TAG = "FileTransportManager";

    /** 未指定业务类型时的上传类型 */
    private static final int DEFAULT_BUSINESS_TYPE = 8;
    /** 参数错误 */
    private static final int ERROR_INVALID_PARAM = 101;
    /** 组件未返回结果 */
    private static final int ERROR_NO_RESULT = -1;

    private static FileTransportManager instance;

    private final AtomicLong nextUploadTaskId = new AtomicLong(System.currentTimeMillis() & 0xFFFFFFFL);
    private final Map<Long, UploadTask> fsUploadTaskList = new ConcurrentHashMap<Long, UploadTask>();
    private final Map<Long, DefaultFSDownloadCallBack> fsDownloadTaskList = new ConcurrentHashMap<Long, DefaultFSDownloadCallBack>();
    private final Map<Long, DefaultP2PCallBack> p2pTaskList = new ConcurrentHashMap<Long, DefaultP2PCallBack>();

    private FileTransportManager() {
    }

    public static synchronized FileTransportManager instance() {
        if (instance == null) {
            instance = new FileTransportManager();
        }
        return instance;
    }

    /**
     * 注销时调用: 取消所有进行中的任务并丢弃实例
     */
    public static synchronized void clear() {
        if (instance == null) {
            return;
        }
        for (Long taskId : instance.fsUploadTaskList.keySet()) {
            FileTransportFS.cancelUpload(taskId);
        }
        for (Long taskId : instance.fsDownloadTaskList.keySet()) {
            FileTransportFS.cancelDownload(taskId);
        }
        for (DefaultP2PCallBack p2p : instance.p2pTaskList.values()) {
            FileTransportP2P.p2pStopReceiveFile(p2p.getTaskId());
        }
        instance.fsUploadTaskList.clear();
        instance.fsDownloadTaskList.clear();
        instance.p2pTaskList.clear();
        instance = null;
    }

    public ReturnMessage fsUpload(String localPath, long localKey, FileTransportFS.FSUploadCallBack callBack) {
        return fsUpload(localPath, localKey, DEFAULT_BUSINESS_TYPE, callBack);
    }

    /**
     * 上传文件到FS
     * @param localPath 本地文件路径
     * @param localKey 上传文件标识(一般为消息本地key)
     * @param businessType 业务类型
     * @param callBack 进度与结果回调
     * @return 成功时body为任务ID(Long)
     */
    public ReturnMessage fsUpload(String localPath, long localKey, int businessType, FileTransportFS.FSUploadCallBack callBack) {
        return upload(localPath, localKey, businessType, callBack, false);
    }

    /**
     * 同fsUpload, 结果回调另带媒体下载地址(FSUploadCallBack_Ex)
     */
    public ReturnMessage fsUpload_Ex(String localPath, long localKey, int businessType, FileTransportFS.FSUploadCallBack callBack) {
        return upload(localPath, localKey, businessType, callBack, true);
    }

    private ReturnMessage upload(String localPath, long localKey, int businessType, FileTransportFS.FSUploadCallBack callBack, boolean extended) {
        ReturnMessage rm = new ReturnMessage();
        if (TextUtils.isEmpty(localPath) || !new File(localPath).isFile()) {
            LogUtil.warn(TAG, "fsUpload->invalid file: %s", localPath);
            rm.errorCode = ERROR_INVALID_PARAM;
            return rm;
        }
        long taskId = nextUploadTaskId.incrementAndGet();
        // registered before the component starts, so its first report finds the task
        fsUploadTaskList.put(taskId, new UploadTask(taskId, localKey, callBack));
        String fileName = new File(localPath).getName();
        ContentValues values;
        if (extended) {
            values = FileTransportFS.fsUploadEx(localPath, fileName, taskId, String.valueOf(localKey), businessType, 1, 1);
        } else {
            values = FileTransportFS.fsUpload(localPath, fileName, taskId, String.valueOf(localKey), businessType, 1, 0);
        }
        rm.errorCode = getErrorCode(values);
        if (rm.isSuccess()) {
            rm.body = Long.valueOf(taskId);
            LogUtil.info(TAG, "fsUpload->taskId = %d, localKey = %d, type = %d", taskId, localKey, businessType);
        } else {
            fsUploadTaskList.remove(taskId);
            LogUtil.warn(TAG, "fsUpload->failed, errorCode = %d, localPath = %s", rm.errorCode, localPath);
        }
        return rm;
    }

    /**
     * 从FS下载文件
     * @param downUrl 下载地址
     * @param fileName 文件名, 可为null
     * @param localSavePath 本地保存路径
     * @param localKey 下载文件标识
     * @param callBack 进度与结果回调
     * @return 成功时body为任务ID(Long)
     */
    public ReturnMessage fsDownload(String downUrl, String fileName, String localSavePath, long localKey, FileTransportFS.FSDownloadCallBack callBack) {
        ReturnMessage rm = new ReturnMessage();
        if (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(localSavePath)) {
            LogUtil.warn(TAG, "fsDownload->invalid param, downUrl = %s, localSavePath = %s", downUrl, localSavePath);
            rm.errorCode = ERROR_INVALID_PARAM;
            return rm;
        }
        DefaultFSDownloadCallBack task = new DefaultFSDownloadCallBack(0, localKey, callBack);
        ContentValues values = FileTransportFS.fsDownload(downUrl, fileName, localSavePath, task);
        rm.errorCode = getErrorCode(values);
        if (rm.isSuccess()) {
            long taskId = values.getAsLong("task_id");
            task.setTaskId(taskId);
            fsDownloadTaskList.put(taskId, task);
            rm.body = Long.valueOf(taskId);
            LogUtil.info(TAG, "fsDownload->taskId = %d, localKey = %d", taskId, localKey);
        } else {
            LogUtil.warn(TAG, "fsDownload->failed, errorCode = %d, downUrl = %s", rm.errorCode, downUrl);
        }
        return rm;
    }

    /**
     * 由文件ID得到下载地址
     * @return 成功时body为下载地址
     */
    public ReturnMessage fsGetUrlByFid(String fid) {
        ReturnMessage rm = new ReturnMessage();
        if (TextUtils.isEmpty(fid)) {
            rm.errorCode = ERROR_INVALID_PARAM;
            return rm;
        }
        ContentValues values = FileTransportFS.fsGetDownloadUrl(fid, "", 0);
        rm.errorCode = getErrorCode(values);
        if (rm.isSuccess()) {
            rm.body = values.getAsString("download_url");
        }
        return rm;
    }

    /**
     * 删除FS上的文件
     */
    public ReturnMessage delFSFile(String fid) {
        if (TextUtils.isEmpty(fid)) {
            return new ReturnMessage(ERROR_INVALID_PARAM);
        }
        MyApplication app = MyApplication.getInstance();
        return ServerApi.getInstance().deleteFsFile(DEFAULT_BUSINESS_TYPE, app.getAppUserId(), app.getLoginSessionID(), fid);
    }

    public FileTransportFS.FSUploadCallBack getFsUploadTask(long taskId) {
        return fsUploadTaskList.get(taskId);
    }

    public FileTransportFS.FSDownloadCallBack getFsDownloadTask(long taskId) {
        return fsDownloadTaskList.get(taskId);
    }

    /**
     * 移除上传任务(按任务ID)
     */
    public FileTransportFS.FSUploadCallBack removeFsUploadTask(long taskId) {
        UploadTask task = fsUploadTaskList.remove(taskId);
        return task == null ? null : task.listener;
    }

    /**
     * 移除下载任务(按下载文件标识), 不取消下载
     */
    public FileTransportFS.FSDownloadCallBack removeFsDownloadTask(long localKey) {
        for (DefaultFSDownloadCallBack task : fsDownloadTaskList.values()) {
            if (task.getLocalKey() == localKey) {
                fsDownloadTaskList.remove(task.getTaskId());
                return task.getListener();
            }
        }
        LogUtil.warn(TAG, "removeFsDownloadTask->not found, localKey = %d", localKey);
        return null;
    }

    /**
     * 按上传文件标识查找进行中的上传回调; 没有时返回null
     */
    public FileTransportFS.FSUploadCallBack getFsUploadCallByLocalKey(long localKey) {
        for (UploadTask task : fsUploadTaskList.values()) {
            if (task.localKey == localKey) {
                return task.listener;
            }
        }
        return null;
    }

    /**
     * 取消上传(按上传文件标识)
     */
    public void cancelFSUpload(long localKey) {
        for (UploadTask task : fsUploadTaskList.values()) {
            if (task.localKey == localKey) {
                cancelFSUploadByTaskId(task.taskId);
            }
        }
    }

    public void cancelFSUploadByTaskId(long taskId) {
        fsUploadTaskList.remove(taskId);
        long result = FileTransportFS.cancelUpload(taskId);
        LogUtil.info(TAG, "cancelFSUploadByTaskId->taskId = %d, result = %d", taskId, result);
    }

    public void cancelFSDownloadByTaskId(long taskId) {
        fsDownloadTaskList.remove(taskId);
        long result = FileTransportFS.cancelDownload(taskId);
        LogUtil.info(TAG, "cancelFSDownloadByTaskId->taskId = %d, result = %d", taskId, result);
    }

    /**
     * 开始P2P接收文件
     * @return errorCode: 0/3新接收, 1已接收过, 2断点续传, 其他失败; body为组件返回的参数(task_id, trans_point, server_port, transport_type, hist_file)
     */
    public ReturnMessage p2pReceive(long fromUserId, long sendTaskId, String localSavePath, String fileMD5, long fileSize,
                                    int blockSize, byte nZip, String serverIP, short serverPort, String stunUrl,
                                    long localKey, FileTransportP2P.P2PTransportCallBack callBack) {
        ReturnMessage rm = new ReturnMessage();
        ContentValues values = FileTransportP2P.p2pStartReceiveFile(sendTaskId, fromUserId, String.valueOf(sendTaskId),
                localSavePath, fileSize, blockSize, nZip, serverIP, serverPort, fileMD5, 0);
        if (values == null) {
            values = new ContentValues();
        }
        rm.errorCode = getErrorCode(values);
        rm.body = values;
        LogUtil.info(TAG, "p2pReceive->sendTaskId = %d, errorCode = %d, localKey = %d, stunUrl = %s", sendTaskId, rm.errorCode, localKey, stunUrl);
        return rm;
    }

    /**
     * 登记P2P接收任务
     */
    public void put(long taskId, DefaultP2PCallBack callBack) {
        p2pTaskList.put(taskId, callBack);
    }

    public DefaultP2PCallBack removeP2pDownloadTask(long localKey) {
        for (DefaultP2PCallBack task : p2pTaskList.values()) {
            if (task.getLocalKey() == localKey) {
                p2pTaskList.remove(task.getTaskId());
                return task;
            }
        }
        return null;
    }

    /**
     * 停止P2P接收(按消息本地标识)
     */
    public void cancelP2PReceive(long localKey) {
        DefaultP2PCallBack task = removeP2pDownloadTask(localKey);
        if (task != null) {
            FileTransportP2P.p2pStopReceiveFile(task.getTaskId());
        }
    }

    /**
     * 停止P2P接收(按接收任务ID)
     */
    public void cancelP2PByTaskId(long taskId) {
        p2pTaskList.remove(taskId);
        FileTransportP2P.p2pStopReceiveFile(taskId);
    }

    private static int getErrorCode(ContentValues values) {
        if (values == null || !values.containsKey("error_code")) {
            return ERROR_NO_RESULT;
        }
        Integer code = values.getAsInteger("error_code");
        return code == null ? ERROR_NO_RESULT : code;
    }

    /**
     * 上传任务: 转发组件的报告给调用者, 结束(失败或100%)时移除任务
     */
    private class UploadTask implements FileTransportFS.FSUploadCallBack_Ex {
        private final long taskId;
        private final long localKey;
        private final FileTransportFS.FSUploadCallBack listener;

        UploadTask(long taskId, long localKey, FileTransportFS.FSUploadCallBack listener) {
            this.taskId = taskId;
            this.localKey = localKey;
            this.listener = listener;
        }

        @Override
        public void callBack(long taskId, String fileKey, String localSavePath, int result, int percent, String downURL, String extra) {
            finish(result, percent);
            if (listener != null) {
                listener.callBack(taskId, fileKey, localSavePath, result, percent, downURL, extra);
            }
        }

        @Override
        public void callBack(long taskId, String fileKey, String localSavePath, int result, int percent, String downURL, String extra, String mediaDownUrl) {
            finish(result, percent);
            if (listener instanceof FileTransportFS.FSUploadCallBack_Ex) {
                ((FileTransportFS.FSUploadCallBack_Ex) listener).callBack(taskId, fileKey, localSavePath, result, percent, downURL, extra, mediaDownUrl);
            } else if (listener != null) {
                listener.callBack(taskId, fileKey, localSavePath, result, percent, downURL, extra);
            }
        }

        private void finish(int result, int percent) {
            if (result != 0 || percent >= 100) {
                fsUploadTaskList.remove(taskId);
            }
        }
    }
}
