/*
 * Reads stored history input values for a set of keys through HistoryInputDAO on a background
 * thread. The result reaches a FinishCallback only when the load succeeds with a non-empty map.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.FinishCallback;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.HistoryInputDAO;
import com.sellelor.uc.base.util.ListUtil;

import java.util.HashMap;

/** 根据key加载历史输入记录
 */
public class HistoryInputLoadTask
		extends AsyncTask<Void, Void, ReturnMessage> {
	
	private FinishCallback<ReturnMessage> callback;

	private String[] keys;
	
	public HistoryInputLoadTask(String[] keys, FinishCallback<ReturnMessage> callback) {
		super();
		this.keys = keys;
		this.callback = callback;
	}

	/**
	 * This constructor leaves keys and callback null, so the DAO receives null keys and no result
	 * is delivered.
	 */
	public HistoryInputLoadTask() {
		
	}
	
	@Override
	protected ReturnMessage doInBackground(Void... params) {
		return loadInBackground(params);
	}
	
	@Override
	protected void onPostExecute(ReturnMessage rsp) {
		deliverResult(rsp);
	}
	
	protected ReturnMessage loadInBackground(Void... params) {
		ReturnMessage rsp = new ReturnMessage();
		HistoryInputDAO dao = AppFactory.getDao(HistoryInputDAO.class);
		// Without a DAO, the fresh ReturnMessage is returned unchanged.
		if(dao == null)
		{
			return rsp;
		}
		rsp = dao.getHistoryInputByKeys(keys);
		// A successful read whose map is empty becomes errorCode -1, so deliverResult drops it; a
		// non-empty map is kept with errorCode 0.
		if(rsp.isSuccess() && rsp.body != null)
		{
			// The body is cast to a HashMap of strings, so a body of any other type throws
			// ClassCastException here.
			HashMap<String,String> historyInput =  (HashMap<String,String>)rsp.body;
			if(ListUtil.isEmpty(historyInput))
			{
				rsp.errorCode = -1;
				return rsp;
			}
			rsp.body = historyInput;
			rsp.errorCode = 0;
		}
		return rsp;
	}
	
	protected void deliverResult(ReturnMessage rsp) {
		// A null result or a failed one never reaches the callback, and a null result also skips
		// the base onPostExecute.
		if (rsp == null) {
			return;
		}

		if (rsp.isSuccess() && null != callback) {
			callback.onFinish(rsp);
		}
		super.onPostExecute(rsp);
	}

}
