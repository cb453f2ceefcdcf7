package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.base.common.ContactCache;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 忙闲查看选人: picks the attendees whose busy times the time editor shows; they go back to the
 * editor (the target screen) as the add-attendee picker returns them.
 */
public class SelectFromBusyFree extends SelectFromWhere {
    private static final long serialVersionUID = 1L;

    public SelectFromBusyFree(Class targetClazz) {
        super(8, new SelectScope(false, true, true, true, false, true));
        this.targetActivity = targetClazz;
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedList) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_large_data_sync_count", ContactCache.getInstance().storeList(selectedList));
        bundle.putSerializable("extra_phone_contacter_list", (Serializable) SelectedDataStore.getInstance().getPhoneContacters());
        Intent intent = new Intent();
        intent.putExtras(bundle);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public boolean isDirectCallback() {
        return true;
    }
}
