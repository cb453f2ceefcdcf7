package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择@的人: picks a member of a group to mention; the picked contact goes back to the chat as
 * "extra_contacter_list".
 */
public class SelectFromAtUser extends SelectFromWhere {
    private static final long serialVersionUID = 1L;

    private Discussion discussion;
    private List<Contacter> contacters;

    public SelectFromAtUser(Discussion discussion, List<Contacter> contacters) {
        super(0, new SelectScope(false, false, false, false, false, false));
        this.discussion = discussion;
        this.contacters = contacters;
    }

    public Discussion getDiscussion() {
        return discussion;
    }

    /** One pick a time: the tapped member goes back to the chat (its selected area is hidden). */
    @Override
    public boolean supportsMultiSelect() {
        return false;
    }

    @Override
    public <T> void doneSelect(Context context, ArrayList<T> resultList) {
        if (!(context instanceof Activity)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_contacter_list", resultList);
        Activity activity = (Activity) context;
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
