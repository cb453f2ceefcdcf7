/*
 * Resolves a list of contact ids to Contacter objects and passes the wrapped list to an optional
 * callback on the UI thread. Each id is taken from ContacterCache when present, and the rest are
 * batched into one fetchContacters call.
 */
package com.sellelor.uc.activity.contact;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;

import java.util.ArrayList;
import java.util.List;

public class ContacterListTask extends AsyncTask<Void, Void, ReturnMessage>
{
    private static final String TAG = ContacterListTask.class.getSimpleName();

    private List<Integer> ids;
    private FinishCallback<ReturnMessage> callback;

    public ContacterListTask(List<Integer> ids, FinishCallback<ReturnMessage> callback)
    {
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params)
    {
        // An empty id list yields a ReturnMessage built with -1 and no body, instead of an empty
        // list.
        if (ListUtil.isEmpty(ids))
        {
            return new ReturnMessage(-1);
        }

        List<Contacter> contacters = new ArrayList<Contacter>();
        List<Integer> lefts = new ArrayList<Integer>();
        Contacter contacter = null;
        for (int id : ids)
        {
            // Example: ids [5, 7, 9] with only 7 cached gives contacters [7] and lefts [5, 9].
            contacter = ContacterCache.getInstance().fetchContacter(id);
            if (contacter == null)
            {
                lefts.add(id);
            }
            else
            {
                contacters.add(contacter);
            }
        }

        if (!ListUtil.isEmpty(lefts))
        {
            // Copies the misses into the int array that the batch fetch takes, here {5, 9}.
            int[] userIds = new int[lefts.size()];
            int index = 0;
            for (int id : lefts)
            {
                userIds[index++] = id;
            }

            ReturnMessage rm = ContacterCache.getInstance().fetchContacters(userIds);
            // If the fetch fails, the cached contacts are still returned, so the list can be
            // shorter than ids.
            if (rm.isSuccess())
            {
                List<Contacter> temps = (List<Contacter>) rm.body;
                if (!ListUtil.isEmpty(temps))
                {
                    contacters.addAll(temps);
                }
            }
        }

        // Cached contacts come first and fetched ones after, so the order can differ from ids.
        ReturnMessage rm = new ReturnMessage(0);
        rm.body = contacters;
        return rm;
    }

    @Override
    protected void onPostExecute(ReturnMessage result)
    {
        deliverResult(result);
    }

    protected void deliverResult(ReturnMessage result)
    {
        if (callback != null)
        {
            callback.onFinish(result);
        }
    }
}
