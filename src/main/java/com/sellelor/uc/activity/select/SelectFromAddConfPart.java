/*
 * Selection source for adding conference participants, type code 8. On done, the selected items go
 * into ContactCache, and the result intent carries their count and the store's phone contacts back
 * to the calling activity.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.uc.base.common.ContactCache;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectFromAddConfPart extends SelectFromWhere {
	private static final long serialVersionUID = -6612423277289162837L;

	public SelectFromAddConfPart(Class targetClazz, boolean supportMultiPC) {
		super(8, new SelectScope(false, true, true, true, supportMultiPC, true));
		this.targetActivity = targetClazz;
	}

	@Override
    public <T> void doneSelect(Context context, ArrayList<T> selectedIds) {
		Bundle bundle = new Bundle();
		// Only the count returned by storeList travels in the intent; the list itself is left in
		// ContactCache.
		int count = ContactCache.getInstance().storeList(selectedIds);
		bundle.putInt("extra_large_data_sync_count", count);
		bundle.putSerializable("extra_phone_contacter_list", (Serializable)SelectedDataStore.getInstance().getPhoneContacters());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// With a non-Activity context no result is set and nothing finishes.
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
