package com.sellelor.uc.activity.msgmgr;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.ConfSummaryAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 会后总结列表: the minutes, recordings and documents of a conference ("extra_conference";
 * "extra_is_recurrent" for a series). A tap opens the item.
 */
public class ConfSummaryListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "ConfSummaryListActivity";

    private Conference conference;
    private ListView listView;
    private ConfSummaryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conference = (Conference) getIntent().getSerializableExtra("extra_conference");
        boolean isRecurrent = getIntent().getBooleanExtra("extra_is_recurrent", false);
        if (conference == null) {
            LogUtil.w(TAG, "onCreate->no conference");
            finish();
            return;
        }
        setContentView(R.layout.conf_summary_list);
        findViewById(R.id.common_back_btn).setOnClickListener(v -> onBackPressed());
        listView = (ListView) findViewById(R.id.conf_summary_list);
        adapter = new ConfSummaryAdapter(this, new ArrayList<ConfSummary>(), isRecurrent);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // again on coming back: an item opened from the list may have been deleted there
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conference.eventId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConfSummary summary = adapter.getItem(position - listView.getHeaderViewsCount());
        if (summary != null) {
            IntentUtil.openConfSummary(this, conference, summary);
        }
    }

    private class LoadTask extends AsyncTask<Long, Void, ReturnMessage> {
        @Override
        protected ReturnMessage doInBackground(Long... params) {
            return ConferenceManager2.getInstance().queryConfSummary(params[0], 0L);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            if (isFinishing()) {
                return;
            }
            if (result != null && result.isSuccess() && result.body instanceof List) {
                adapter.update((List<ConfSummary>) result.body);
            } else {
                LogUtil.w(TAG, "load summaries of event %d failed: %s", conference.eventId, result);
                DialogHelper.showToast(getString(R.string.common_loading_failure_msg), false);
            }
        }
    }
}
