/*
 * Callback that receives the finished object of type T.
 */
package com.sellelor.uc.activity;

public interface FinishCallback<T> {

  void onFinish(T finished);
}
