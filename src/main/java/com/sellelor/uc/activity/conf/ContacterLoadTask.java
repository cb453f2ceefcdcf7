package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据用户ID列表加载联系人（本地不全时从服务器获取），在主线程把联系人列表交给回调；失败时交给回调的是空列表。
 */
class ContacterLoadTask extends AsyncTask<List<Integer>, Void, List<Contacter>> {
    private final FinishCallback listener;

    ContacterLoadTask(FinishCallback listener) {
        this.listener = listener;
    }

    @Override
    protected List<Contacter> doInBackground(List<Integer>... params) {
        List<Contacter> contacters = new ArrayList<Contacter>();
        List<Integer> ids = params.length > 0 ? params[0] : null;
        if (ids == null || ids.isEmpty()) {
            return contacters;
        }
        int[] contacterIds = new int[ids.size()];
        for (int i = 0; i < contacterIds.length; i++) {
            contacterIds[i] = ids.get(i);
        }
        ReturnMessage result = ContacterCache.getInstance().getContacterList(contacterIds);
        if (result != null && result.isSuccess() && result.body instanceof List) {
            contacters.addAll((List<Contacter>) result.body);
        }
        return contacters;
    }

    @Override
    protected void onPostExecute(List<Contacter> contacters) {
        if (listener != null) {
            listener.onFinish(contacters);
        }
    }
}
