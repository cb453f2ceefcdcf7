/*
 * Uploads each document in the list through FileTransportManager, posts each finished upload into
 * the chat session, and then shows one result dialog. onPreExecute opens a progress dialog, and
 * doInBackground starts one fsUpload per document. Each upload callback sends its message
 * according to the chat type. The counters sentCount and failedCount are shared between the loop
 * and the callbacks. Both the failure path and the success path test these counters and call
 * finishAll, which replaces the progress dialog with a result dialog on the UI thread. Cancelling
 * the progress dialog or dismissing the result dialog finishes the host Activity if it is still
 * alive.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.api.ServerApi;
import com.sellelor.uc.conf.json.ConferenceManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ActivityUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.StatReporter;
import com.sellelor.uc.base.util.ThreadUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager2;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.DocumentContent;

import java.util.List;

public class DocumentUploadTask extends AsyncTask<Void, Void, ReturnMessage> {
  private String tag = DocumentUploadTask.class.getSimpleName();
  private List<DocumentContent> documentList;
  private Context context;
  private ChatRoomSession chatSession;
  private Dialog progressDialog;

  /**
   * Progress counters: totalCount is set to the list size before any upload starts, and the run is
   * complete once sentCount plus failedCount reaches it.
   */
  private int sentCount = 0;
  private int totalCount = 0;
  private long failedCount = 0;

  public DocumentUploadTask(@NonNull Context context, @NonNull ChatRoomSession chatRoomSession,
      @NonNull List<DocumentContent> documentList) {
    this.context = context;
    this.documentList = documentList;
    this.chatSession = chatRoomSession;
  }

  @Override protected void onPreExecute() {
    this.progressDialog = DialogHelper.showProgressMessage(context.getString(R.string.common_waiting_msg),
        context, new DialogInterface.OnCancelListener() {
          // The listener only closes the host Activity; it does not cancel this task.
          @Override public void onCancel(DialogInterface dialog) {
            if (context instanceof Activity && !ActivityUtil.isActivityDestroyed(context)) {
              ((Activity) context).finish();
            }
          }
        });
  }

  @Override protected ReturnMessage doInBackground(Void... params) {
    ReturnMessage retMsg = new ReturnMessage();
    // An empty or null list goes straight to the result dialog with a fresh ReturnMessage, and no
    // counter is touched.
    if (ListUtil.isEmpty(documentList)) {
      showResultDialog(retMsg);
      return retMsg;
    }
    totalCount = documentList.size();
    LogUtil.debug(tag, " FileTransportFS.callBack. contentList.size() = %d,needSendMsgCount=%d",
        documentList.size(), totalCount);
    for (final DocumentContent document : documentList) {
      // Each document gets its own fsUpload with a call id of Math.round(Math.random() * 1000.0),
      // a value from 0 to 1000. retMsg keeps the last call's return value, and that value is what
      // doInBackground returns.
      retMsg = FileTransportManager.instance()
          .fsUpload(document.down_url, Math.round(Math.random() * 1000.0),
              8, new FileTransportFS.FSUploadCallBack() {
            @Override
            public void callBack(long callId, String name, String path, int result, int progress,
                String newUrl, String downloadType) {
              // A non-zero result counts the document as failed; with result 0, progress values
              // below 100 are ignored.
              if (result != 0) {
                LogUtil.d(tag, " FileTransportFS.callBack failed!result=%d", result);
                onUploadFailed();
                StatReporter
                    .reportEvent(context, "uploadfile", "othererrorreason", "true");
              } else if (progress >= 100) {
                // The document is updated to the newUrl returned by the upload before it is sent,
                // so the message carries that url.
                document.setDown_url(newUrl);
                ReturnMessage res = null;
                int groupId = chatSession.getIntSessionId();
                // Contact chats send point to point. Group and conference chats wrap the content
                // in a DocumentInfo stamped with the current user and the session id. Any other
                // session kind leaves res null, which the check below counts as a failure.
                if (chatSession.isContacterChat()) {
                  res = SessionMgr.getInstance()
                      .sendDocumentP2P(document, groupId, 0);
                } else if (chatSession.isMultiUser() || chatSession.isConfChat()) {
                  DocumentInfo doc = DocumentInfo.fromContent(document);
                  if (doc != null) {
                    UserInfo sender = MyApplication.getInstance().getCurrentUser();
                    if (sender == null) {
                      LogUtil.d(tag, "forwardDocumentMsg->current user not login");
                      onUploadFailed();
                      return;
                    }
                    doc.uploadUserId = sender.contacterId;
                    doc.uploadUserName = sender.name;
                    doc.groupId = groupId;
                    if (chatSession.isConfChat()) {
                      Conference conference =
                          ConferenceManager2.getInstance().getConferenceFromLocal(groupId, 0L);
                      res = conference != null ? ConferenceManager.getInstance()
                          .sendDocumentToConf(conference.eventId, doc, 2)
                          : new ReturnMessage(-1);
                    } else {
                      res = ServerApi.getInstance()
                          .sendMeetingDocument(groupId, 0,
                              doc, 1);
                    }
                  } else {
                    LogUtil.d(tag, "forwardDocumentMsg->Invalid document msg = %s",
                        document);
                    onUploadFailed();
                    return;
                  }
                }

                if (res == null || !res.isSuccess()) {
                  onUploadFailed();
                  return;
                }
                sentCount++;
                LogUtil.debug(tag, " MessageSender.sendMessage success!sendMsgCount=%d",
                    sentCount);
                // Example with three documents: one failure plus two sends gives 1 + 2 = 3 >=
                // totalCount, so finishAll runs on the second send.
                if (documentList != null
                    && (failedCount >= documentList.size()
                    || sentCount + failedCount >= totalCount)) {
                  LogUtil.debug(tag, " FileTransportFS.callBack .onFinishAll!");
                  finishAll();
                }
                StatReporter.reportEvent(context, "uploadfile", "success", "true");
              }
            }
          });
      // Only a failed start is counted here; a started upload reports through its callback.
      if (retMsg != null && retMsg.isSuccess()) {

      } else {
        LogUtil.d(tag, " fsUpload failed!errorCode=%d", retMsg.errorCode);
        onUploadFailed();
      }
    }
    return retMsg;
  }

  /**
   * Counts one failure and runs finishAll once every document is either sent or failed, using the
   * same test as the success path.
   */
  private void onUploadFailed() {
    failedCount++;
    LogUtil.d(tag, " updateFSFailedCount.upload failed!failedCount=%d",
        failedCount);
    if (failedCount >= documentList.size() || sentCount + failedCount >= totalCount) {
      LogUtil.d(tag, " updateFSFailedCount.onFinishAll()");
      finishAll();
    }
  }

  private void finishAll() {
    ReturnMessage retMsg = new ReturnMessage();
    // The result is an error only when every document failed. A partial failure, such as 1 failed
    // out of 3, keeps the default errorCode and shows the success text.
    if (failedCount >= documentList.size()) {
      retMsg.errorCode = -1;
    }
    showResultDialog(retMsg);
  }

  private void showResultDialog(@NonNull final ReturnMessage retMsg) {
    // Posted to the UI thread because this is reached from doInBackground and from upload
    // callbacks; the progress dialog is dismissed only while the context is alive.
    ThreadUtil.runOnUiThread(new Runnable() {
      @Override public void run() {
        if (progressDialog != null && progressDialog.isShowing()
            && !ActivityUtil.isActivityDestroyed(context)) {
          progressDialog.dismiss();
        }
        String msg = context.getString(R.string.uc_msg_send_success);
        if (!retMsg.isSuccess()) {
          msg = context.getString(R.string.uc_msg_send_failed);
        }
        DialogHelper.showProgressResultCode(context, msg, retMsg.errorCode,
            new DialogInterface.OnDismissListener() {
              @Override public void onDismiss(DialogInterface dialog) {
                if (context instanceof Activity && !ActivityUtil.isActivityDestroyed(context)) {
                  ((Activity) context).finish();
                }
              }
            });
      }
    });
  }
}
