/*
 * An alert that keeps a conference and, when confirmed, starts that conference from the activity
 * currently on top.
 */
package com.sellelor.uc.base.access;

import android.content.Context;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.widget.CommonAlertFrom;
import com.sellelor.uc.biz.conf.Conference;

public class MonitorAlertFrom extends CommonAlertFrom {
    private static final String TAG = "MonitorAlertFrom";
    protected Conference conf;

    public MonitorAlertFrom(String message, String confirmBtnTitle, Conference conf){
        super(message, confirmBtnTitle);
        this.conf = conf;
    }

    public MonitorAlertFrom(String title, String message, String confirmBtnTitle, String cancelBtnTitle, Conference conf){
        super(title, message, confirmBtnTitle, cancelBtnTitle, true);
        this.conf = conf;
    }

    @Override
    public void onConfirmBtnClick() {
        // The top activity is looked up at click time, not at construction, so the launch starts
        // from whichever screen is in front when the user confirms.
        Context context = MyApplication.getInstance().getTopActivity();
        IntentUtil.startConference(context, conf, null);
    }
}
