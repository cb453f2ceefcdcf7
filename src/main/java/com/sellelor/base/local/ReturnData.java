/*
 * Carries a result code, where 0 means success, together with an optional message and at most one
 * data object. The setters return this, so a result can be built in one chained expression.
 */
package com.sellelor.base.local;

import com.sellelor.base.util.StringUtils2;

import java.lang.reflect.Array;

public class ReturnData<T> {
    private int code = 0;
    private String message;
    private T[] data;

    public ReturnData() {
    }

    public ReturnData(int code) {
        this.code = code;
    }

    /**
     * The one-slot array takes the object's runtime class as its element type. A null object
     * leaves data null, and getData then returns null.
     */
    private T[] wrap(T obj) {
        if (obj == null) {
            return null;
        } else {
            Class<?> clazz = obj.getClass();
            T[] arr = (T[]) Array.newInstance(clazz, 1);
            arr[0] = obj;
            return arr;
        }
    }

    public ReturnData(int code, T obj) {
        this.code = code;
        this.data = this.wrap(obj);
    }

    public int getCode() {
        return this.code;
    }

    public ReturnData<T> setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return this.message;
    }

    public ReturnData<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    public T getData() {
        return this.data != null && this.data.length > 0 ? this.data[0] : null;
    }

    public ReturnData<T> setData(T obj) {
        this.data = this.wrap(obj);
        return this;
    }

    public boolean isSuccess() {
        return this.code == 0;
    }

    @Override
    public String toString() {
        String dataStr = null;
        if (this.data != null && this.data.length > 0) {
            // Only the first element is printed, passed through StringUtils2.substring with 0 and
            // 500; dataStr stays null when no data is set.
            dataStr = StringUtils2.substring(this.data[0].toString(), 0, 500);
        }

        return "ReturnData{code=" + this.code + ", message=\'" + this.message + '\'' + ", data=" + dataStr + '}';
    }
}
