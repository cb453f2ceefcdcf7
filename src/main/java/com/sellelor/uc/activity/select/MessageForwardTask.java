/*
 * Passes each item, together with the shared extra, to MessageSender.isMessageForSession off the
 * main thread, then hands the ReturnMessage to the callback on the main thread.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.msgmgr.MessageSender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class MessageForwardTask extends AsyncTask<Void, Void, ReturnMessage> {
  private Context context;
  private ArrayList items;
  private Serializable extra;
  private FinishCallback<ReturnMessage> callback;

  public <T> MessageForwardTask(Context context, ArrayList<T> items, Serializable extra,
      FinishCallback<ReturnMessage> callback) {
    this.context = context;
    this.items = items;
    this.extra = extra;
    this.callback = callback;
  }

  @Override protected ReturnMessage doInBackground(Void... params) {
    ReturnMessage retMsg = new ReturnMessage();
    // An empty item list or a null extra fails with errorCode -1 before any item is passed on.
    if (ListUtil.isEmpty(items) || extra == null) {
      retMsg.errorCode = -1;
      return retMsg;
    }
    Iterator it = items.iterator();

    while (it.hasNext()) {
      MessageSender.isMessageForSession(it.next(), extra);
    }

    // Set once the loop ends; the per-item return values are not read, so any non-empty run
    // reports 0.
    retMsg.errorCode = 0;
    return retMsg;
  }

  @Override protected void onPostExecute(ReturnMessage result) {
    if (callback != null) {
      callback.onFinish(result);
    }
  }
}
