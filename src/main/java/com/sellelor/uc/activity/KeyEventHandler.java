package com.sellelor.uc.activity;

import android.view.KeyEvent;

/**
 * Lets a helper (e.g. a voice player) take the volume keys of the screen that holds it.
 */
public interface KeyEventHandler {
  /**
   * @return true when the key was handled and the screen must not handle it
   */
  boolean handleVolumeKey(int keyCode, KeyEvent event);
}
