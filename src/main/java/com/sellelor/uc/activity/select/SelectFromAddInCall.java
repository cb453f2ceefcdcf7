/*
 * Selection source for adding people to an ongoing call, built from the ids already in the call.
 * doneSelect counts the newly chosen contacts and returns the list to the caller only while the
 * total stays within 9.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;

public class SelectFromAddInCall extends SelectFromWhere {
    private static final long serialVersionUID = -6612423277289162837L;
    
    private List<String> selectedNames;
    
    public SelectFromAddInCall(List<String> phonenumbers) {
        super(1, new SelectScope(false, false, false, false, false, true));
        this.selectedNames = phonenumbers;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList) {
        // Example: 6 already in the call and 4 new contacters whose contacterId, as a string, is
        // not in selectedNames gives 10 > 9, so a toast appears and no result is set.
        int limit = 9;
        int toAdded = selectedNames.size();
        
        if(ListUtil.isEmpty(selectedList)){ //选择联系人回调为空时直接返回，不需要设置返回值
            return;
        }
        for(T selectedBean: selectedList){
            if(selectedBean instanceof Contacter){
                Contacter contacter = (Contacter)selectedBean;
                if(!selectedNames.contains(String.valueOf(contacter.contacterId))){
                    ++toAdded;
                }
            }
        }
        
        /**
         * 当前会议加上到上添加的联系人超过了限制值就返回，不设置返回回调了
         */
        if (toAdded > limit) {
            String message = context.getString(R.string.call_group_call_limit_person_tip);
            DialogHelper.showToast(message, false);
            return ;
        }
        
        Bundle bundle = new Bundle();
        // The whole list is cast as contacters; items that are not Contacter are not counted
        // above.
        bundle.putParcelableArrayList("extra_contacter_list", (ArrayList<Contacter>)selectedList);
        
        Intent intent = new Intent();
        intent.putExtras(bundle);
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
    
    @Override
    public boolean isDirectCallback() {
        return true;
    }
    
}
