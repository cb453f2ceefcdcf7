package com.sellelor.uc.jsbridge;

public interface MessageHandler {

    void handle(String data, ResponseCallback callback);
}
