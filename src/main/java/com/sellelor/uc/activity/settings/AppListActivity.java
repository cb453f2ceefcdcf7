/*
 * Lists the available apps and opens one in a web view screen when tapped. A single background
 * task first shows the locally stored list as progress, then fetches the list from the server and
 * shows that result. Both results go through handleResult, which fills the adapter or shows a
 * network error and then hides the loading area. onDestroy cancels the task and nulls the context
 * and adapter. The task callbacks check those null fields so they do nothing once the screen is
 * gone.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.adapter.AppListAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.settings.SettingsMgr;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.thrift.APITextDetailType;

import java.util.List;

public class AppListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private static final String TAG = "AppListActivity";

	private Context mCtx;
	private ImageView backBtn;
	private TextView titleTV;
	private ListView appLV;
	private RelativeLayout loadingLayout;
	private ImageView loadingIV;
	private AnimationDrawable anim;
	private AppListAdapter adapter;
	/**
	 * Set when the task starts and cleared only if it is cancelled; it is kept after a normal
	 * finish, where calling cancel is harmless.
	 */
	private DataLoadTask curLoadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
		setContentView(R.layout.app_center_list);

		mCtx = this;

		initView();
		initListener();
		initData();
	}

    /**
     * view初始化
     * 
     */
	private void initView(){
		titleTV = (TextView)findViewById(R.id.common_title_tv);
		backBtn = (ImageView)findViewById(R.id.common_back_btn);
		appLV = (ListView)findViewById(R.id.app_center_list_view);
		loadingLayout = (RelativeLayout) findViewById(R.id.common_loading_area);

		// When the adapter has no items, for example after a failed load, the list shows this
		// empty view instead.
		appLV.setEmptyView(findViewById(R.id.empty));

		loadingIV = (ImageView) loadingLayout.findViewById(R.id.common_progress_bar);
		// The loading image's background must be an AnimationDrawable or this cast fails; it is
		// started in the task's onPreExecute.
		anim = (AnimationDrawable) loadingIV.getBackground();

		adapter = new AppListAdapter(mCtx, R.layout.app_list_item);
		appLV.setAdapter(adapter);
	}

    @Override
    protected void setStatusBarBg(Activity activity)
    {
        ViewUtil.setStatusBarBg(this, R.color.base_bg_dark_blue);
    }

    /**
     * 初始化监听器
     * 
     */
	private void initListener(){
		backBtn.setOnClickListener(this);
		appLV.setOnItemClickListener(this);
	}

    /**
     * 初始化数据
     * 
     */
	private void initData(){
		// The task runs on a shared pool instead of AsyncTask's default executor. It saves itself
		// into curLoadTask in onPreExecute so it can be cancelled later.
		new DataLoadTask().executeOnExecutor(ThreadPools.COMMON_THREAD_POOL);
	}

	@Override
	protected void onStart() {
        LogUtil.i(TAG,"onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
        LogUtil.i(TAG,"onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
        LogUtil.i(TAG,"onDestroy");
		if (curLoadTask != null)
		{
			curLoadTask.cancel(true);
		}
		// Nulling these fields tells any task callback still pending that the screen is destroyed.
		mCtx = null;
		adapter = null;
		super.onDestroy();
	}

	/**
	 * Error code 0 means success with a List of AppInfo in the body. Any other code shows a
	 * network error and leaves the adapter's current data, possibly the local list, in place.
	 */
	public void handleResult(ReturnMessage result){
		switch (result.errorCode) {
		case 0:
		    List<AppInfo> apps = (List<AppInfo>)result.body;
			adapter.setData(apps);
			break;
		default:
			ErrorHandler.showNetworkError(mCtx, result.errorCode, null);
			break;
		}
		// Runs on success and on failure, so the loading area is hidden after each result; the
		// local-list progress update also hides it early.
		refreshTitle();
	}

    private void refreshTitle()
    {
		loadingLayout.setVisibility(View.GONE);
		titleTV.setText(R.string.app_center_title);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tapped app's name, ID and URL are passed in the same extra keys that the detail
        // screens read; the URL type tells the web screen to load detail_content as an address.
        AppInfo app = adapter.getItem(position);
        if (app == null)
        {
            LogUtil.w(TAG, "onItemClick->appinfo entity is null");
        }
        else
        {
            Intent intent = new Intent(this, WebViewUi.class);
            intent.putExtra("extra_start_from", false);
            intent.putExtra("extra_app_name", app.name);
            intent.putExtra("extra_app_id", app.appId);
            // Cast to byte so WebViewUi's getByteExtra reads it; an int extra would not be
            // read as a byte and the default 0 would apply.
            intent.putExtra("extra_detail_type", (byte)APITextDetailType.URLType.getValue());
            intent.putExtra("extra_detail_content", app.androidUrl);
            startActivity(intent);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_btn:
            // The running load is cancelled before leaving, so its results are not delivered to a
            // finishing screen.
            LogUtil.d(TAG, "cancelCurLoadTask");
            if (curLoadTask != null)
            {
                curLoadTask.cancel(true);
            }
			onBackPressed();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Runs on a background thread. The local list is published first so the screen fills quickly,
	 * and the server call's result is then returned to onPostExecute. If the task is cancelled,
	 * onCancelled runs instead of onPostExecute.
	 */
	class DataLoadTask extends AsyncTask<Void, ReturnMessage, ReturnMessage> {

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            LogUtil.i(TAG, "doInBackground");
            ReturnMessage rm = new ReturnMessage();
            // The freshly built message is replaced at once by the local query result; the server
            // is asked even when the local query succeeds.
            rm = AppFactory.getAppInfoDAO().queryAppListFromLocal();
            if (rm.isSuccess())
            {
                LogUtil.i(TAG, "doInBackground->get app list from local success");
                publishProgress(rm);
            }
            return SettingsMgr.getInstance().getAppListFromServer();
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... values)
        {
            super.onProgressUpdate(values);
            // The context and adapter are null only after onDestroy, so an update that arrives
            // after destruction is dropped.
            if ((mCtx == null || adapter == null))
            {
                LogUtil.e(TAG, "onProgressUpdate-> this Acitvity has been destroyed ");
                return;
            }
            // A local result with no body is skipped rather than passed on to the adapter.
            if (values[0].body != null)
            {
                handleResult(values[0]);
            }
            else
            {
                LogUtil.w(TAG, "onProgressUpdate-> the return values is null");
            }
        }

		@Override
		protected void onPostExecute(ReturnMessage result) {
		    LogUtil.i(TAG, "onPostExecute");
			if (mCtx == null || adapter == null) {
				LogUtil.e(TAG, "onPostExecute-> this Acitvity has been destroyed ~ ");
				return ;
			}
			handleResult(result);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute()
		{
		    LogUtil.i(TAG, "onPreExecute");
			curLoadTask = this;
			anim.start();
			super.onPreExecute();
		}

		@Override
        protected void onCancelled()
		{
            LogUtil.i(TAG, "onCancelled");
		    // Clearing the reference after cancellation lets a later back press or onDestroy skip
		    // the cancel call.
		    curLoadTask = null;
		    super.onCancelled();
		}
	}
}
