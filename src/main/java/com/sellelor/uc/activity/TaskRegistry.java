/*
 * Holds one static task list shared by every implementing class.
 */
package com.sellelor.uc.activity;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public interface TaskRegistry {

  public static final List<AsyncTask> tasks = new ArrayList<>(5);
}
