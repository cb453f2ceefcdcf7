/*
 * Records user-entered values under their keys in the history input store on a background thread,
 * then reports to an optional listener. For each non-empty value list, each non-null value is
 * trimmed and looked up by key. A match has its count raised by one; otherwise a new row is
 * inserted with count 1 and the current timestamp. The message returned is the one from the last
 * DAO call, or the fresh one if no call ran, with errorCode set to 0.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.HistoryInputDAO;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SaveHistoryInputTask extends AsyncTask<Void, Void, ReturnMessage> {
    
    private Map<String,List<String>> keyMap;
    private OnTaskFinishListener<ReturnMessage> mListener;
    
    public SaveHistoryInputTask(Map<String,List<String>> keyMap){
        this.keyMap = keyMap;
    }
    
    public SaveHistoryInputTask(Map<String,List<String>> keyMap,OnTaskFinishListener<ReturnMessage> mListener){
        this.keyMap = keyMap;
        this.mListener = mListener;
    }
    
    @Override
    protected ReturnMessage doInBackground(Void... params) {
        
        ReturnMessage rm = new ReturnMessage();
        ReturnMessage temRm = null;
        if(VerifyUtil.isNullOrEmpty(keyMap)){
            // A null or empty map returns null, and onPostExecute still passes that null to the
            // listener.
            return null;
        }
        
        HistoryInputDAO historyInputDAO =  AppFactory.getDao(HistoryInputDAO.class);
        if(historyInputDAO == null){
           // Without a DAO nothing is written, and the fresh message is returned with errorCode
           // -1.
           rm.errorCode = -1;
        }else{

            Set<Entry<String, List<String>>> entrySet = keyMap.entrySet();
            Iterator<Entry<String, List<String>>> iterator = entrySet.iterator();
            while(iterator.hasNext()){
                Entry<String, List<String>> next = iterator.next();
                String key  = next.getKey();
                List<String> valueList = next.getValue();
                if(VerifyUtil.isNullOrEmpty(valueList)){continue;}
                for(String value:valueList){
                    if(VerifyUtil.isNull(value)){continue;}
                    // The lookup and the insert both use the trimmed value.
                    temRm = historyInputDAO.queryEqValueByKey(key, value.trim());
                    if(temRm.isSuccess()&&temRm.body!=null){
                        HistoryInput exsistHistoryInput = (HistoryInput) temRm.body;
                        // The pre-increment raises the object's count before it is passed, so a
                        // stored count of 3 is written back as 4.
                        rm = historyInputDAO.updateHistoryInputById(exsistHistoryInput.id, ++exsistHistoryInput.count);
                    }else{
                        HistoryInput newHistoryInput = new HistoryInput();
                        newHistoryInput.count = 1;
                        newHistoryInput.key = key;
                        newHistoryInput.value = value.trim();
                        newHistoryInput.updatetimestamp = DateUtil.getNowTimestamp();
                        rm = historyInputDAO.insert(newHistoryInput);
                    }
                }
            }
            // Sets errorCode to 0 on whichever message the last insert or update produced,
            // whatever the individual results were.
            rm.errorCode = 0;
        }
        return rm;
    }
    
    @Override
    protected void onPostExecute(ReturnMessage result) {
        if(mListener!=null){
            mListener.onFinish(result);
        }
        super.onPostExecute(result);
    }
}
