/*
 * Filters the contacter list given to the constructor on the device and hands the tapped contacter
 * back as the activity's result. searchPage is not supported here and always returns
 * ReturnMessage(-1).
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.biz.contact.Contacter;

import java.util.ArrayList;
import java.util.List;

public class SearchFromTransferGroup extends SearchFromSelectContacter {
    private int groupId;
    private List<Contacter> contacters;

    public SearchFromTransferGroup(int groupId,List<Contacter> contacters) {
        this.groupId = groupId;
        this.contacters = contacters;
    }

    @Override
    public ReturnMessage search(String keyword) {
        // A null or empty list short-circuits to ReturnMessage(-1).
        if (ListUtil.isEmpty(contacters)) {
            return new ReturnMessage(-1);
        }
        ReturnMessage rMessage = new ReturnMessage();
        List<Contacter> filteredContacters = new ArrayList<Contacter>();
        for (Contacter contacter : contacters) {
            // A member is kept only if both name and pinyinName are non-empty and either one
            // contains the keyword. String.contains is case-sensitive, so the keyword "li" matches
            // pinyinName "wangli" but not the name "Li".
            if (!TextUtils.isEmpty(contacter.name) && !TextUtils.isEmpty(contacter.pinyinName)) {
                if (contacter.name.contains(keyword) || contacter.pinyinName.contains(keyword)) {
                    filteredContacters.add(contacter);
                }
            }
        }
        rMessage.body = filteredContacters;
        rMessage.errorCode = 0;
        
        return rMessage;
    }

    @Override
    public ReturnMessage searchPage(String keyword, int offset, int count) {
        return new ReturnMessage(-1);
    }

    @Override
    public boolean isLocalSearch() {
        return true;
    }

    @Override
    public boolean isRemoteSearch() {
        return false;
    }

    @Override
    public void onItemClick(Activity context, Object item) {
        if(item == null) {
            return;
        }
        // The tapped Contacter is returned as a one-element ArrayList under
        // "extra_contacter_list"; the cast to ArrayList holds because the list is built as one.
        List<Contacter> selectedDepartments = new ArrayList<Contacter>(1);
        selectedDepartments.add((Contacter) item);

        Bundle data = new Bundle();
        data.putParcelableArrayList("extra_contacter_list", (ArrayList<? extends Parcelable>) selectedDepartments);
        Intent retIntent = new Intent();
        retIntent.putExtras(data);
        // The result is set before finish so the caller receives RESULT_OK together with the list.
        context.setResult(Activity.RESULT_OK, retIntent);
        context.finish();
    }
}
