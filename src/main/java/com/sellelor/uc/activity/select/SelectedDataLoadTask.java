/*
 * Fetches data for a selection string through ContactSyncManager behind a loading dialog, then
 * records that string as the SelectedDataStore keyword before calling back on the main thread.
 */
package com.sellelor.uc.activity.select;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.api.rest.ContactSyncManager;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.DialogHelper;

/*
 * loads the selected data in the background while a progress dialog is shown
 */
public class SelectedDataLoadTask extends AsyncTask<String, Void, ReturnMessage> {

  Context context;

  FinishCallback<ReturnMessage> callback;

  SelectFromWhere fromWhere;

  String selectedData;

  Dialog dialog;

  public SelectedDataLoadTask(Context context, FinishCallback<ReturnMessage> callback,
                              SelectFromWhere from) {
    this.context = context;
    this.callback = callback;
    this.fromWhere = from;
  }

  @Override
  protected void onPreExecute() {
    String msg = context.getString(R.string.contact_start_loading_data);
    dialog = DialogHelper.showProgressMessage(msg, context, null);
  }

  @Override
  protected ReturnMessage doInBackground(String... params) {
    // Kept in a field so onPostExecute can store it as the keyword after the load.
    selectedData = params[0];
    return ContactSyncManager.getInstance().loadSelectedData(selectedData);
  }

  @Override
  protected void onPostExecute(ReturnMessage result) {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    if (callback != null) {
      // The keyword is stored only when a callback is set; with a null callback the load result is
      // dropped as well.
      SelectedDataStore.getInstance().setKeyword(selectedData);
      callback.onFinish(result);
    }
  }
}
