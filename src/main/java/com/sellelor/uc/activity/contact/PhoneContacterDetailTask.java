/*
 * Fills in the details of one phone contacter on a background thread, then opens
 * PhoneBookDetailActivity with the result from the activity that started the task. The activity is
 * held weakly, so once it is gone the task opens nothing.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.PhoneBookManager;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.lang.ref.WeakReference;

public class PhoneContacterDetailTask extends AsyncTask<Object, Integer, PhoneContacter> {
    private static String TAG = "GetMobileDetailTask";
    private WeakReference<Activity> activityRef;

    public PhoneContacterDetailTask(Context ctx) {
        // The context must be an Activity; any other Context fails this cast.
        activityRef = new WeakReference<Activity>((Activity) ctx);
    }

    @Override
    protected PhoneContacter doInBackground(Object... params) {
        return loadDetail(params);
    }

    @Override
    protected void onPostExecute(PhoneContacter result) {
        openDetail(result);
    }

    protected PhoneContacter loadDetail(Object... params) {
        // The task must be executed with the PhoneContacter as its first argument; further
        // arguments are ignored.
        PhoneContacter temp = (PhoneContacter) params[0];
        return PhoneBookManager.getInstance().fillContacterDetails(temp);
    }

    protected void openDetail(PhoneContacter result) {
        if (activityRef == null) {
            LogUtil.error(TAG, "activity is destoryed");
            return;
        }
        Context ctx = activityRef.get();
        if ((ctx == null) || (result == null)) {
            LogUtil.error(TAG, "get contacter is null");
            return;
        }
        Intent intent = new Intent(ctx, PhoneBookDetailActivity.class);
        intent.putExtra("extra_phone_details", result);
        // SINGLE_TOP reuses the detail screen when it is already at the top of the stack instead
        // of starting a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
	}
}
