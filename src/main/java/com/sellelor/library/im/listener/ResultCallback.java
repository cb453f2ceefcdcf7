/*
 * Generic single-method callback that delivers one result value of type T.
 */
package com.sellelor.library.im.listener;

/**
 * Desc: 返回结果回调
 */

public interface ResultCallback<T>
{
    void onResult(T t);
}
