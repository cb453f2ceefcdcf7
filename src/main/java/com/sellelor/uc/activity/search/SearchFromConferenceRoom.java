/*
 * Search source for picking a conference participant. search queries TangConference's participant
 * search, and clicking a result hands it back to the calling activity. It reports itself as local
 * only.
 */
package com.sellelor.uc.activity.search;

import android.app.Activity;
import android.content.Intent;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.conf.MeetingConfPart;
import com.sellelor.uc.biz.conf.TangConference;

import java.util.List;

public class SearchFromConferenceRoom extends SearchFrom {
    private static final long serialVersionUID = 1947938624481615658L;

    public SearchFromConferenceRoom() {
        super(8, new SearchScope(false, false, false, false, false, false));
    }

    @Override
    public void onItemClick(Activity context, Object item) {
        if (item instanceof MeetingConfPart) {
        	MeetingConfPart part = (MeetingConfPart) item;
            Intent intent = new Intent();
            // The chosen MeetingConfPart goes back under extra_return_confpart with RESULT_OK and
            // the activity closes; clicks on other item types do nothing.
            intent.putExtra("extra_return_confpart", part);
            context.setResult(Activity.RESULT_OK, intent);
            context.finish();
        }
    }

    @Override
    public ReturnMessage search(String keyword) {
        ReturnMessage rm;
        List<? extends Object> dataList = TangConference.getInstance().searchConfPart(keyword);
        // A null or empty result gives ReturnMessage(158) with no data, while hits give code 0
        // with the list as payload.
        if (dataList != null && dataList.size() > 0) {
            rm = new ReturnMessage(0, null, dataList);
        } else {
            rm = new ReturnMessage(158);
        }
        return rm;
    }

    @Override
    public ReturnMessage searchPage(String keyword, int pageNum, int pageSize) {
        // Always returns -1, consistent with isRemoteSearch returning false.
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

}
