/*
 * Callback contract for the start, finish and cancel of an action, each in a plain form and a form
 * that carries a message.
 */
package com.sellelor.uc.activity.chat;

public interface ChatActionListener {
    
    void onStart();
    
    void onStartWithMessage(String msg);
    
    void onFinish();
    
    void onFinishWithMessage(String msg);
    
    void onCancel();
    
    void onCancelWithMessage(String msg);
}
