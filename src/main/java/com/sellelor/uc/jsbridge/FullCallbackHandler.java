package com.sellelor.uc.jsbridge;

public class FullCallbackHandler implements MessageHandler{

	@Override
	public void handle(String data, final ResponseCallback callback) {
		handleCallbacks(data,
				new ResponseCallback() {

					@Override
					public void onResponse(String result) {
						String r = "success:" + result;
						callback.onResponse(r);		
					}
				}, new ResponseCallback() {

					@Override
					public void onResponse(String result) {
						String r = "fail:" + result;
						callback.onResponse(r);		
					}
				}, new ResponseCallback() {

					@Override
					public void onResponse(String result) {
						String r = "complete:" + result;
						callback.onResponse(r);
					}
				}, new ResponseCallback() {

					@Override
					public void onResponse(String result) {
						String r = "cancel:" + result;
						callback.onResponse(r);		
					}
				}, new ResponseCallback() {

					@Override
					public void onResponse(String result) {
						String r = "trigger:" + result;
						callback.onResponse(r);		
					}
				}
		);
	}
	
	public void handleCallbacks(String data , 
			ResponseCallback success,
			ResponseCallback fail,
			ResponseCallback complete,
			ResponseCallback cancel,
			ResponseCallback trigger){
		
		
	}

}
