package com.sellelor.tasksdk.ui.base;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Runtime subclass name, so each subclass gets its own value without overriding.
	 */
	protected final String simpleName = getClass().getSimpleName();

	/**
	 * The toolbar's own title view shows the screen's title, so the activity title is kept out.
	 */
	@Override
	public void setSupportActionBar(Toolbar toolbar) {
		super.setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
}
