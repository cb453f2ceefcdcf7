/*
 * Loads a file list in two phases on a background thread. First the locally stored list goes to
 * the callback; then, if the network is up, the server list is fetched and reported, or an error
 * or no-network callback is made. loadFileById also posts a 90 ms timeout message to a main-thread
 * handler, and the worker removes it after the local phase, so a slow local read triggers
 * onTimeout first. The callback sits in a shared field that the timeout handler reads, so the
 * latest load's callback receives any timeout.
 */
package com.velvovik.cloud.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.OfflineCache;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.fragment.BaseFileListFragment;
import com.velvovik.cloud.net.FileSyncManager;
import com.velvovik.library.util.AppInfo2;

import java.util.ArrayList;

/**
 * 文件列表加载器
 * 任何界面需要加载列表进行以下操作
 * 1 加载缓存
 * 2 加载网络
 * 3 取消网络
 * 4 取消超时
 */
public class FileListLoader {
    /**
     * Threads started by the load methods; only networkThread and cacheThread can be reached by a
     * cancel method.
     */
    private Thread loadThread;
    private Thread cacheThread;
    private Thread networkThread;
    private static FileListLoader instance;
    private LoadCallback callback;

    /**
     * Message 1 is the timeout. It is handled on the main thread, so onTimeout runs there while
     * the other callbacks run on the worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //1: 缓存加载超时
            if (msg.what == 1) {
                callback.onTimeout();
            }
        }
    };

    /**
     * Lazy singleton; synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized FileListLoader getInstance() {
        if (instance == null) {
            instance = new FileListLoader();
        }
        return instance;
    }

    /**
     * Reads the recent-modified cache for the mount, then asks the server for favorites. A 200
     * result is reported with an empty path and folder id -1, then written back to the same cache.
     * Other codes report the server's error, and a null result reports 40000 with a
     * connect-failure message. No timeout is posted here.
     */
    public void loadFileList(final Context context, final LoadCallback callback, final int mountId) {
        this.callback = callback;
        loadThread = new Thread() {
            @Override
            public void run() {
                ArrayList<FileData> cacheFiles = OfflineCache.loadRecentModified(mountId).getFiles();
                callback.onCacheLoaded(cacheFiles);
                boolean netConnected = AppInfo2.isNetworkAvailable();

                if (netConnected) {
                    FileListData fileList = CloudApi.getInstance().getFavorites(mountId);
                    if (fileList != null) {
                        if (fileList.getCode() == 200) {
                            ArrayList<FileData> files = fileList.getFiles();
                            callback.onLoaded(files, "", -1);
                            // Saved after the callback, so the caller gets the fresh list before
                            // the cache write is done.
                            OfflineCache.saveRecentModified(fileList, mountId);
                        } else {
                            callback.onError(fileList.getErrorCode(), fileList.getErrorMsg());
                        }
                    } else {
                        callback.onError(40000, context.getString(R.string.tip_connect_server_failed));
                    }
                } else {
                    callback.onNoNetwork();
                }
            }

        };
        loadThread.start();
    }

    /**
     * 先读取本地缓存, 再请求网络刷新列表
     *
     * @param context
     * @param path
     * @param mountId
     * @param folerType
     * @param callback
     */
    public void loadFileById(final Context context, final String path, final int mountId, final int folerType, final LoadCallback callback) {
        this.callback = callback;//设置回调对象
        // Posted before the thread starts and removed after the local read. Example: a local read
        // taking 150 ms lets the 90 ms message fire, so onTimeout arrives before onCacheLoaded.
        mainHandler.sendEmptyMessageDelayed(1, 90L);
        // List screens get the server files as returned. Other callers get the list re-read from
        // local storage after syncing, filtered to folders when folerType is 1.
        if (callback instanceof BaseFileListFragment) {//如果回调对象是列表界面,先取缓存再访问网络
            networkThread = new Thread() {
                @Override
                public void run() {
                    //缓存文件列表
                    ArrayList<FileData> cacheFiles = FileSyncManager.getInstance().listFilesFromPath(path, mountId, true);
                    callback.onCacheLoaded(cacheFiles);
                    //取消超时消息
                    removeTimeout();
                    boolean netConnected = AppInfo2.isNetworkAvailable();

                    if (netConnected) {
                        FileListData fileList = CloudApi.getInstance().listDirectory(mountId, path);
                        if (fileList != null) {
                            if (fileList.getCode() == 200) {
                                ArrayList<FileData> files = fileList.getFiles();
                                // Stores the server list locally before reporting it, so the next
                                // local read matches it.
                                FileSyncManager.getInstance().syncFileList(files, mountId, fileList.getPath());
                                callback.onLoaded(files, fileList.getPath(), fileList.getFolderId());
                            } else {
                                callback.onError(fileList.getErrorCode(), fileList.getErrorMsg());
                            }
                        } else {
                            callback.onError(40000, context.getString(R.string.tip_connect_server_failed));
                        }
                    } else {
                        callback.onNoNetwork();
                    }
                }
            };
            networkThread.start();
        } else {
            cacheThread = new Thread() {
                @Override
                public void run() {
                    ArrayList<FileData> cacheFiles = folerType == 1 ?
                            FileSyncManager.getInstance().listFoldersInParent(path, mountId) : FileSyncManager.getInstance().listFilesFromPath(path, mountId, true);
                    callback.onCacheLoaded(cacheFiles);
                    //取消超时消息
                    removeTimeout();
                    boolean netConnected = AppInfo2.isNetworkAvailable();

                    if (netConnected) {
                        FileListData fileList = CloudApi.getInstance().listDirectory(mountId, path);
                        if (fileList != null) {
                            if (fileList.getCode() == 200) {
                                ArrayList<FileData> files = fileList.getFiles();
                                FileSyncManager.getInstance().syncFileList(files, mountId, fileList.getPath());
                                // Re-reading after the sync gives the reported list the same
                                // folder filtering as the local phase.
                                cacheFiles = folerType == 1 ?
                                        FileSyncManager.getInstance().listFoldersInParent(path, mountId) : FileSyncManager.getInstance().listFilesFromPath(path, mountId, true);
                                callback.onLoaded(cacheFiles, fileList.getPath(), fileList.getFolderId());
                            } else {
                                callback.onError(fileList.getErrorCode(), fileList.getErrorMsg());
                            }
                        } else {
                            callback.onError(40000, context.getString(R.string.tip_connect_server_failed));
                        }
                    } else {
                        callback.onNoNetwork();
                    }
                }
            };
            cacheThread.start();
        }
    }

    /**
     * 取消网络加载线程
     */
    public void cancelNetworkLoad() {
        // Clears the reference, so a second call leaves the thread alone; the timeout is removed
        // either way.
        if (networkThread != null) {
            networkThread.interrupt();
            networkThread = null;
        }
        removeTimeout();
    }

    /**
     * 取消缓存加载线程
     */
    public void cancelCacheLoad(){
        if(cacheThread!=null){
            cacheThread.interrupt();
            cacheThread = null;
        }
        removeTimeout();
    }

    /**
     * 取消超时消息
     */
    public void removeTimeout() {
        // Removes any pending timeout message; does nothing when none is queued.
        mainHandler.removeMessages(1);
    }

    /**
     * Only onTimeout is called on the main thread; the others come from the loader's worker
     * thread.
     */
    public static interface LoadCallback {
        public void onError(int httpCode, String errorMsg);

        public void onLoaded(ArrayList<FileData> files, String fullPath, int fid);

        public void onCacheLoaded(ArrayList<FileData> files);

        public void onNoNetwork();

        public void onTimeout();
    }
}
