/*
 * Callback that decides whether a given item of type T counts as available.
 */
package com.sellelor.uc.activity;

public interface Available<T> {
	
	boolean isAvailable(T data);
}
