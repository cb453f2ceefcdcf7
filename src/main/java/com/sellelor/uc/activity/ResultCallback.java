/*
 * Callback delivering a typed result together with an untyped extra object.
 */
package com.sellelor.uc.activity;

public interface ResultCallback<T> {

  void onResult(T result, Object obj);
}
