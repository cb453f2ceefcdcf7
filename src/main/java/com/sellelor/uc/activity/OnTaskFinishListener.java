/*
 * Callback that receives a result of type T when a task finishes.
 */
package com.sellelor.uc.activity;

public interface OnTaskFinishListener<T> {

	void onFinish(T action);
}
