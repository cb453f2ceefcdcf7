package com.sellelor.uc.jsbridge;

public interface ResponseCallback {

	void onResponse(String data);

}
