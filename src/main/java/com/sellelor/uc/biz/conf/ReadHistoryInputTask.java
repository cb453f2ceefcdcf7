/*
 * Loads saved history input values for a set of keys on a background thread and hands a successful
 * result to a listener on the main thread. doInBackground asks the DAO from AppFactory for the
 * keys and sets errorCode by whether the returned map is empty. onPostExecute forwards the message
 * only when it reports success and a listener was given.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.HistoryInputDAO;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.HashMap;
import java.util.List;

public class ReadHistoryInputTask extends AsyncTask<Void, Void, ReturnMessage> {
    
    
    /**
     * Keys passed unchanged to the DAO lookup. The no-argument constructor leaves this null.
     */
    private String[] keyArray;
    private OnTaskFinishListener<ReturnMessage> mListener;
    
    
    public ReadHistoryInputTask(String[] keyArray,OnTaskFinishListener<ReturnMessage> mListener){
        this.keyArray = keyArray;
        this.mListener = mListener;
    }
    
    public ReadHistoryInputTask(){
        
    }
    
    public ReadHistoryInputTask(String[] keyArray){
        this.keyArray = keyArray;
    }

    @SuppressWarnings("unchecked")
	@Override
    protected ReturnMessage doInBackground(Void... params) {
        ReturnMessage rm = new ReturnMessage();
        HistoryInputDAO historyInputDAO =  AppFactory.getDao(HistoryInputDAO.class);
        if(historyInputDAO == null){
            return rm;
        }
        
        // The DAO's message replaces the default one, so only a missing DAO returns the fresh
        // default message.
        rm = historyInputDAO.getHistoryInputByKeys(keyArray);
        if(rm.isSuccess()&&rm.body!=null){
            HashMap<String,List<String>> historyInputMap = (HashMap<String,List<String>>)rm.body;
            // An empty or null map sets errorCode -1 and a non-empty one sets 0, while body keeps
            // the map.
            if(VerifyUtil.isNullOrEmpty(historyInputMap)){
                rm.errorCode = -1;
            }else{
                rm.errorCode = 0;
                rm.body = historyInputMap;
            }
        }
        return rm;
    }
    
    
    @Override
    protected void onPostExecute(ReturnMessage result) {
        if(result!=null){
            if(result.isSuccess()&&mListener!=null){
                mListener.onFinish(result);
            }
            super.onPostExecute(result);
        }
    }
}
