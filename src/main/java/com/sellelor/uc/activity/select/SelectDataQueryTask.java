/*
 * Runs a contact search for the keyword in params[0] on a background thread and delivers the
 * ReturnMessage from ContactSyncManager to the callback on the main thread.
 */
package com.sellelor.uc.activity.select;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.api.rest.ContactSyncManager;

public class SelectDataQueryTask extends AsyncTask<String, Object, ReturnMessage> {
  Context context;
  FinishCallback<ReturnMessage> callback;

  public SelectDataQueryTask(Context context, FinishCallback<ReturnMessage> callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override
  protected ReturnMessage doInBackground(String... params) {
    // Only the first argument is read, so execute must be given at least one string.
    return ContactSyncManager.getInstance().searchContacter(params[0]);
  }

  @Override
  protected void onPostExecute(ReturnMessage result) {
    if (callback != null) {
      callback.onFinish(result);
    }
  }
}
