/*
 * Local, in-memory search over a fixed list of contacters given at construction, used to pick one
 * contacter and return it to the calling activity. search filters that list by keyword, while
 * searchPage is not supported and always returns a -1 message.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;

public class SearchFromAtUser extends SearchFromSelectContacter
{
    private List<Contacter> contacters;
    private boolean selectable = true;
    /**
     * The list is kept by reference, so later changes to it show up in the next search.
     */
    public SearchFromAtUser(List<Contacter> contacters, boolean selectable)
    {
    	this.contacters = contacters;
    	this.selectable = selectable;
    }
    
    public boolean isSelectable(){
    	return selectable;
    }
    
    @Override
    public ReturnMessage search(String keyword)
    {
        // A null or empty list yields a -1 message instead of an empty result.
        if (ListUtil.isEmpty(contacters)) {
            return new ReturnMessage(-1); 
        }
        ReturnMessage result = new ReturnMessage();
        List<Contacter> rt = new ArrayList<Contacter>();
        for (Contacter ctt : contacters)
        {
            // Contacters missing either a name or a pinyin name are never matched.
            if(TextUtils.isEmpty(ctt.name) || TextUtils.isEmpty(ctt.pinyinName))
            {
                continue;
            }
            else 
            {
                // Matching is a case-sensitive substring test. Example: with keyword "li", the
                // name "Li Wei" fails, but the pinyin name "liwei" matches, so that contacter is
                // returned.
                if (ctt.name.contains(keyword) || ctt.pinyinName.contains(keyword)) {
                    rt.add(ctt);
                }
            }
        }
        
        result.body = rt;
        result.errorCode = 0;
        return result;
    }

    @Override
    public ReturnMessage searchPage(String keyword, int offset, int limit)
    {
        return new ReturnMessage(-1);
    }

    @Override
    public void onItemClick(Activity context, Object item)
    {
        if (item == null) {
            return;
        } else {
            // The tapped contacter is wrapped as a one-element list under extra_contacter_list;
            // the activity then reports RESULT_OK and finishes.
            List<Contacter> resultlist = new ArrayList<Contacter>(1);
            Contacter contacter = (Contacter)item;
            resultlist.add(contacter);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("extra_contacter_list", (ArrayList<Contacter>)resultlist);
            Intent i = new Intent();
            i.putExtras(bundle);
            
            if (context instanceof Activity) {
            	Activity owner = (Activity) context;
            	owner.setResult(Activity.RESULT_OK, i);
            	owner.finish();
			}
        }
        
    }
    
	@Override
	public boolean isLocalSearch() {
		return true;
	}

	@Override
	public boolean isRemoteSearch() {
		return false;
	}
}
