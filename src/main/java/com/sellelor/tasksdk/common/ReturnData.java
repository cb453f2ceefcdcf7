/*
 * Carries the outcome of an operation: an int result code, optional message and info text, a
 * timestamp and zero or more payload objects held in an array. Constructors and the chaining
 * setters fill it. The single-value paths wrap a value in a one-element array typed by that
 * value's runtime class, while the readers return the first or an indexed element, or null when
 * there is none. isOk, isAcceptable and isSessionExpired classify the code, where 0 means success
 * and 604 marks an expired session.
 */
package com.sellelor.tasksdk.common;

import com.sellelor.base.util.StringUtils2;

import java.lang.reflect.Array;

public class ReturnData<T> {
    private String message;//提示消息
    /**
     * Null means no payload. Single-value readers and toString look only at slot 0.
     */
    private T[] data;//数据对象
    private int code;//结果代码
    private String info;    //提示信息
    /**
     * No constructor sets this, so it stays 0 unless setTimestamp is called.
     */
    private long timestamp;//时间戳

    public ReturnData() {
        this.code = 0;
    }

    public ReturnData(int code) {
        this.code = code;
    }

    @SuppressWarnings("unchecked")
    private T[] wrapAsArray(T data) {
        // A null value gives a null array rather than an empty one, so getFirstData returns null
        // and toString prints data=null.
        if (data == null) {
            return null;
        } else {
            // The element type is the value's runtime class, not T. For example, an Integer passed
            // to a ReturnData<Number> yields an Integer[] of length 1.
            T[] list = (T[]) Array.newInstance(data.getClass(), 1);
            list[0] = data;
            return list;
        }
    }

    public ReturnData(int code, T data) {
        this.code = code;
        this.data = wrapAsArray(data);
    }

    /**
     * 获取错误代码
     *
     * @return 错误代码
     */
    public int getCode() {
        return code;
    }

    /**
     * 设置错误代码
     *
     * @param code 错误代码
     * @return 返回数据对象
     */
    public ReturnData<T> setCode(int code) {
        this.code = code;
        return this;
    }

    /**
     * 获取错误信息
     *
     * @return 错误信息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 设置错误信息
     *
     * @param message 错误信息
     * @return 返回数据对象
     */
    public ReturnData<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * 获取返回值列表
     *
     * @return 返回值列表
     */
    public T[] getDataArray() {
        return data;
    }

    /**
     * 设置返回值列表
     *
     * @param data 返回值列表
     * @return 返回数据对象
     */
    public ReturnData<T> setDataArray(T... data) {
        // Stores the varargs array as given. Calling it with no arguments stores a length-0 array,
        // which the readers treat the same as null.
        this.data = data;
        return this;
    }

    /**
     * 获取返回值列表中的第一个对象
     * @return 返回第一个对象
     */
    public T getFirstData() {
        // A null array, an empty array and a null first element all produce null, so callers
        // cannot tell these cases apart.
        if (data != null && data.length > 0) {
            return data[0];
        }
        return null;
    }

    /**
     * 获取返回值列表中的第num个对象
     * @return 返回第num个对象
     */
    public T getData(int num) {
        if (data != null && data.length > 0) {
            // An index at or past the end gives null; with two elements, getData(2) returns null.
            if( num < data.length ) {
                return data[num];
            }
        }
        return null;
    }

    /**
     * 设置唯一的返回值
     *
     * @param data 数据对象
     * @return 返回数据对象
     */
    public ReturnData<T> setData(T data) {
        this.data = wrapAsArray(data);
        return this;
    }

    /**
     * 判断是否操作成功，即返回结果代码为0
     *
     * @return 是否成功
     */
    public boolean isOk() {
        return (code == 0);
    }

    /**
     * 是否为可接受的返回结果：代码为0或604
     */
    public boolean isAcceptable() {
        // Code 604 counts as acceptable here even though isOk rejects it.
        return (code == 0 || code == 604);
    }

    /**
     * 会话是否过期
     */
    public boolean isSessionExpired() {
        return (code == 604);
    }

    /**
     * 获取提示信息
     *
     * @return 提示信息
     */
    public String getInfo() {
        return info;
    }

    /**
     * 获取返回数据的时间戳
     *
     * @return 时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 设置提示信息
     *
     * @return 返回数据对象
     */
    public ReturnData<T> setInfo(String info) {
        this.info = info;
        return this;
    }

    /**
     * 设置返回数据的时间戳
     *
     * @param timestamp 时间戳
     * @return ReturnData对象
     */
    public ReturnData<T> setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public String toString() {
        String subStr = null;
        if (data != null && data.length > 0) {
            // Only the first element is shown, passed through StringUtils2.substring with bounds 0
            // and 500. The info and timestamp fields are left out of the text.
            subStr = StringUtils2.substring(data[0].toString(), 0, 500);
        }
        return "ReturnData{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + subStr +
                '}';
    }
}
