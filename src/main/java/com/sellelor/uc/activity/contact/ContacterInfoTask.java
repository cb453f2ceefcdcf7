/*
 * Looks up one contact on a worker thread and reports the result on the UI thread. It tries
 * ContacterCache.fetchContacter first unless setUseCache(false) was called, then falls back to a
 * fetch for that single id. A found contact goes to the ResultCallback together with the optional
 * target item, and also out as a local broadcast when broadcastResult is set. A miss goes to the
 * FailureListener. After onResult the task drops its target and callback references.
 */
package com.sellelor.uc.activity.contact;

import android.content.Intent;
import android.os.AsyncTask;

import com.sellelor.uc.activity.ResultCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BaseContacterItem;
import com.sellelor.uc.base.util.BroadcastHelper;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;

import java.io.Serializable;
import java.util.List;

public class ContacterInfoTask<T extends BaseContacterItem> extends AsyncTask<Object, Void, Contacter>
{
    private static final String TAG = ContacterInfoTask.class.getSimpleName();

    private T target = null;
    private int contacterId;
    private ResultCallback<Contacter> callback;
    private FailureListener listener;
    /**
     * This public flag is read in onResult. Set it before execute so a found contact is also sent
     * as a local broadcast.
     */
    public boolean broadcastResult;
    private boolean useCache = true;
    private boolean showProgress = true;

    public ContacterInfoTask(int contacterId, ResultCallback<Contacter> callback)
    {
        this.contacterId = contacterId;
        this.callback = callback;
    }

    public ContacterInfoTask(T target, int contacterId, ResultCallback<Contacter> callback)
    {
        this.target = target;
        if (target != null)
        {
            // Tags the target with the id being loaded, boxed as an Integer.
            this.target.setTag(Integer.valueOf(contacterId));
        }
        this.contacterId = contacterId;
        this.callback = callback;
    }

    @Override
    protected Contacter doInBackground(Object... args)
    {
        LogUtil.info("GetInfoTask", "doInBackground, contactId = %s", contacterId);
        Contacter contacter = null;
        // With useCache false the lookup always goes through fetchContacters.
        if (useCache)
        {
            contacter = ContacterCache.getInstance().fetchContacter(contacterId);
        }
        if (contacter == null)
        {
            ReturnMessage result = ContacterCache.getInstance().fetchContacters(new int[] { contacterId }, 1);
            // A failed fetch or an empty body list leaves contacter null, and onResult reports
            // that as a failure.
            if (result.isSuccess())
            {
                List<Contacter> contacters = (List<Contacter>) result.body;
                if (contacters != null && contacters.size() > 0)
                {
                    contacter = contacters.get(0);
                }
            }
        }

        return contacter;
    }

    @Override
    protected void onPostExecute(Contacter contacter)
    {
        onResult(contacter);
    }

    protected void onResult(Contacter contacter)
    {
        if (contacter == null)
        {
            // On failure the callback is not invoked; only the listener hears of it.
            if (listener != null)
            {
                listener.onFailure();
            }
            LogUtil.d(TAG, "doInBackground->not found contacter or contact.avatarUrl from local and server");
        }
        else
        {
            if (callback != null)
            {
                callback.onResult(contacter, target);
            }
            if (broadcastResult)
            {
                Intent i = new Intent("com.sellelor.uc.action.querycontacter");
                // The cast requires Contacter to implement Serializable; otherwise it throws
                // ClassCastException here.
                i.putExtra("extra_contacter", (Serializable) contacter);
                BroadcastHelper.sendLocalBroadcast(i);
            }
        }

        // Both references are cleared after delivery, whether or not a contact was found.
        target = null;
        callback = null;
        super.onPostExecute(null);
    }

    public void setUseCache(boolean useCache)
    {
        this.useCache = useCache;
    }

    /**
     * The task draws no progress of its own; a caller that shows its own popup passes false.
     */
    public void setShowProgress(boolean showProgress)
    {
        this.showProgress = showProgress;
    }

    public void setFailureListener(FailureListener listener)
    {
        this.listener = listener;
    }

    /**
     * Called on the UI thread when neither the cache nor the fetch produced the contact.
     */
    public static interface FailureListener
    {
        void onFailure();
    }
}
