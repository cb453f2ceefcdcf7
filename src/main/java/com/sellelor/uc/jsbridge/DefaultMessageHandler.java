package com.sellelor.uc.jsbridge;

public class DefaultMessageHandler implements MessageHandler {

	String handlerName = "DefaultHandler";

	@Override
	public void handle(String data, ResponseCallback callback) {
		if (callback != null) {
			callback.onResponse("DefaultHandler response data");
		}
	}


}
