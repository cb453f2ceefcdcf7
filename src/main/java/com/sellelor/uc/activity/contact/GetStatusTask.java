/*
 * Fetches one contact's presence status off the UI thread and shows it on two image views. The
 * caller passes the user id as the first execute argument. doInBackground asks ContacterMgr for
 * the status, and onPostExecute, on the main thread, hands the status's state to AvatarUtil for
 * both views.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;

public class GetStatusTask extends AsyncTask<Integer, Void, Contacter.ContacterStatus> {
    public static final String TAG = GetStatusTask.class.getSimpleName();
    private ImageView statusIV = null;
    private ImageView floatIV = null;

    public GetStatusTask(ImageView floatIV, ImageView statusIV) {
        this.floatIV = floatIV;
        this.statusIV = statusIV;
    }

    @Override
    protected Contacter.ContacterStatus doInBackground(Integer... params) {
        LogUtil.i(TAG, "start get ContacterStatus by userid");
        int userid = params[0];
        return ContacterMgr.getInstance().getContacterStatus(userid);
    }

    @Override
    protected void onPostExecute(Contacter.ContacterStatus contacterStatus) {
        // A null status leaves both views as they were.
        if (contacterStatus != null)
            AvatarUtil.setContacterState(statusIV, floatIV, contacterStatus.state);
        super.onPostExecute(contacterStatus);
    }
}
