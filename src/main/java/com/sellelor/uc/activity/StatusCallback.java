/*
 * Callback notified with an integer status code when status changes.
 */
package com.sellelor.uc.activity;

public interface StatusCallback {

  void onStatusChanged(int result);
}
