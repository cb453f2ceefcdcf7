/*
 * Single-method callback handing back a result of any type as an Object.
 */
package com.velvovik.library.callback;

/**
 * 固定的回调接口
 */
public interface ResultCallback {
    void onResult(Object result);
}
