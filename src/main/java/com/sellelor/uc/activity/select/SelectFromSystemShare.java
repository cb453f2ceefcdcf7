/*
 * Shares files from a system share into chats. Picking contacts hands the files to a listener,
 * while picking a discussion asks for confirmation and then forwards the stored content to that
 * group. The default listener chains tasks on the common thread pool: it loads the files,
 * compresses the media, then sends documents and media to every picked contact, with a progress
 * dialog shown throughout. Each end of that chain, success or failure, goes through
 * showShareResult, which dismisses the progress dialog, shows the outcome and closes the screen
 * once that message is dismissed.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.activity.chat.MediaCompressTask;
import com.sellelor.library.im.media.MediaInfo;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.thrift.DocumentContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 系统分享－选择联系人后的回调处理器
 */
public class SelectFromSystemShare extends SelectFromWhere {
    private String TAG4 = SelectFromSystemShare.class.getSimpleName();
    /**
     * Set only by the file-path constructor. With the no-arg constructor it stays null unless
     * assigned elsewhere; doneSelect then does nothing after its checks, and the group path only
     * logs.
     */
    protected OnSystemShareListener listener;
    private List<String> filePaths;
    protected Serializable shareContent;

    public SelectFromSystemShare() {
        super(6, new SelectScope(false, true, true, true, false, true));
    }

    public SelectFromSystemShare(List<String> filePaths) {
        super(6, new SelectScope(false, true, true, true, false, true));
        this.filePaths = filePaths;
        listener = new OnDefaultSystemShareListener();
    }

    @Override
    public int getMaximumCount() {
        return 9;
    }

    @Override
    public String getMaxMemberLimitMessage() {
        return MyApplication.getInstance().getResources().getString(R.string.msg_forward_max_count);
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList) {
        if (ListUtil.isEmpty(selectedList)) {
            LogUtil.d(TAG4, "doneSelect->" + "Invalid param of selectedList null or empty");
            return;
        }

        if (isOverMaximumMemberCount(context, selectedList)) {
            // 选择的用户超过上限时返回
            return;
        }

        if (listener != null) {
            // 调用监听器回调
            listener.shareMessages(context, selectedList, filePaths);
        }
    }

    /**
     * Runs instead of the contact path when a discussion is picked; the group name fills the
     * confirmation text, and only the positive button forwards shareContent through the listener.
     */
    @Override
    public void onDiscussionSelected(final Context context, final Discussion discussion) {
        // 弹出Dialog, 要求用户确认是否转发到组
        String text = String.format(context.getString(R.string.chat_forward_group_msg), discussion.name);

        DialogHelper.showShortCustomAlertMessage(null, text, context, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.infoFormat(TAG4, "doneSelect->msg = %s", shareContent);

                if (listener != null) {
                    listener.forwardToGroup(context, discussion, shareContent);
                } else {
                    LogUtil.d(TAG4, "doneSelect->" + "Invalid listener null");
                }
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.info(TAG4, "doneSelect->" + "user canceled dialog");
            }
        }, false);
    }

    @Override
    public boolean isDirectCallback() {
        return true;
    }

    @Override
    public boolean isConfirmEnabled() {
        return false;
    }

    /**
     * 系统一键转发分享监听器接口声明
     */
    public interface OnSystemShareListener extends Serializable {

        void forwardToGroup(Context context, Discussion discussion, Serializable msg);

        <T> void shareMessages(Context context, ArrayList<T> selectedList, List<String> filePaths);
    }

    /**
     * 默认的系统一键转发分享监听器实现
     */
    public class OnDefaultSystemShareListener implements OnSystemShareListener {
        private static final long serialVersionUID = 1434283594408177331L;

        @Override
        public void forwardToGroup(final Context context, final Discussion discussion, Serializable msg) {
            ChatSessionHelper.startGroupChat(context, discussion, msg);
        }

        /**
         * Starts step one and returns at once; each later step is started from the previous task's
         * finish callback.
         */
        @Override
        public <T> void shareMessages(final Context context, final ArrayList<T> selectedList, final List<String> filePaths) {
            // The catch covers only building the dialog and starting the load task; exceptions
            // inside the callbacks happen later and are not caught here.
            try {
                final Dialog dialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg), context, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog only closes the screen.
                        LogUtil.infoFormat(TAG4, " cancel System Share task");
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });

                // step1: 文件内容加载
                new UriDocumentLoadTask(context, new FinishCallback() {

                    @Override
                    public void onFinish(Object data) {
                        handleLoadResult((ReturnMessage) data);
                    }

                    public void handleLoadResult(final ReturnMessage result) {
                        // A null or failed load result reports failure without compressing or
                        // sending. An empty attachment list also ends here, and it shows success
                        // if the load itself succeeded.
                        if (result == null || !result.isSuccess()) {
                            showShareResult(context, dialog, result);
                            return;
                        }

                        CopyOnWriteArrayList<?> attachList = (CopyOnWriteArrayList<?>) result.body;
                        if (ListUtil.isEmpty(attachList)) {
                            showShareResult(context, dialog, result);
                            return;
                        }

                        CopyOnWriteArrayList<MediaInfo> mediaList = new CopyOnWriteArrayList<MediaInfo>();
                        ArrayList<DocumentInfo> docList = new ArrayList<DocumentInfo>();
                        final ArrayList<Serializable> msgContent = new ArrayList<Serializable>();

                        // Anything that is not a MediaInfo is cast to DocumentInfo, so the loaded
                        // list must hold only these two types.
                        for (Object obj : attachList) {
                            if (obj instanceof MediaInfo) {
                                // 1. 进行图片分类
                                MediaInfo bean = (MediaInfo) obj;
                                mediaList.add(bean);
                            } else {
                                DocumentInfo tempDoc = (DocumentInfo) obj;
                                docList.add(tempDoc);
                            }
                        }

                        // 2.整理文档内容
                        ArrayList<Serializable> docContentList = new ArrayList<Serializable>();
                        // Each document becomes a DocumentContent with its title, download url,
                        // size narrowed to int and the current user as operator. Documents go into
                        // msgContent before any media.
                        for (DocumentInfo documentInfo : docList) {
                            DocumentContent docContent = new DocumentContent();
                            docContent.setDoc_name(documentInfo.title);
                            docContent.setDown_url(documentInfo.url);
                            docContent.setSize((int) (documentInfo.size));
                            docContent.setOperatorid(MyApplication.getInstance().getAppUserId());
                            docContentList.add(docContent);
                        }
                        msgContent.addAll(docContentList);

                        // step2: 多媒体文件压缩
                        MediaCompressTask compressTask = new MediaCompressTask(context, 1, new FinishCallback() {

                            @Override
                            public void onFinish(Object data) {
                                handleCompressResult((ReturnMessage) data);
                            }

                            public void handleCompressResult(ReturnMessage compretBean) {
                                // Expects a non-null result; a failed compression skips the upload
                                // and reports the failure.
                                if (compretBean.isSuccess()){
                                    ArrayList<Serializable> compretList = (ArrayList<Serializable>) compretBean.body;
                                    msgContent.addAll(compretList);
                                    // The picked list is passed as a raw ArrayList, and the upload
                                    // result decides the message shown.
                                    new FileForwardTask(context, (ArrayList) selectedList, msgContent, new FinishCallback() {

                                        @Override
                                        public void onFinish(Object data) {
                                            onUploadDone((ReturnMessage) data);
                                        }

                                        public void onUploadDone(ReturnMessage uploadResult) {
                                            showShareResult(context, dialog, uploadResult);
                                        }
                                    }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
                                }else{
                                    showShareResult(context, dialog, compretBean);
                                }

                            }
                        }, false);

                        compressTask.executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, mediaList);
                    }
                }).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, filePaths);
            } catch (Exception e) {
                LogUtil.e(TAG4, " onSystemShare failed");
            }
        }

        /**
         * Posts to the UI thread because it is called from task callbacks. The dialog is dismissed
         * only while it is still showing and the context is not destroyed.
         */
        private void showShareResult(final Context context, final Dialog dialog, final ReturnMessage result) {
            ThreadUtil.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (null != dialog && dialog.isShowing() && !ActivityUtil.isActivityDestroyed(context)) {
                        dialog.dismiss();
                    }

                    // A null or failed result shows the failure text with -1 or the result's error
                    // code; closing that message closes the screen.
                    String msg = context.getString(R.string.msg_share_success);
                    if (null == result || !result.isSuccess()) {
                        msg = context.getString(R.string.msg_share_failed);
                    }

                    DialogHelper.showProgressResultCode(context, msg, null == result ? -1 : result.errorCode, new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    });
                }
            });
        }
    }
}
