package com.sellelor.tasksdk.ui.base;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Runtime subclass name, so each subclass gets its own value without overriding.
	 */
	protected final String simpleName = getClass().getSimpleName();
}
