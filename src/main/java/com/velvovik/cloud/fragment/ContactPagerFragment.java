/*
 * Hosts a tabbed pager of contact child fragments and passes the check mode and enterprise id from
 * its arguments to the TabPagerAdapter. Child fragments are looked up by the
 * "android:switcher:<pagerId>:<position>" tag and cast to BaseSettingFragment. Selecting a tab
 * asks that child to load if it has not yet done so. refreshData reloads only the visible child
 * and resets the others, so they reload the next time they are selected. Activity results are
 * forwarded to every child that is found.
 */
package com.velvovik.cloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.CustomViewPager;
import com.velvovik.cloud.adapter.TabPagerAdapter;
import com.viewpagerindicator.TabPageTextIndicator;

public class ContactPagerFragment extends BaseSettingFragment implements
		ViewPager.OnPageChangeListener
{
	private int checkMode = 0;
	private CustomViewPager pager;
	private int entId = -1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// Inflating through this wrapper applies the StyledIndicators theme to the tab indicator
		// in the layout.
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R
				.style.StyledIndicators);
		inflater = inflater.cloneInContext(wrapper);

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			checkMode = bundle.getInt("check_mode", 0);
			entId = bundle.getInt("ent_id", -1);
		}
		// The options menu is shown only in the default mode 0, not in any selection mode.
		setHasOptionsMenu(checkMode == 0);

		View view = inflater.inflate(R.layout.contact_fragment, null);
		initPager(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	private void initPager(View view)
	{
		String[] pageItems = getResources().getStringArray(R.array
				.contact_page_tab_items);
		TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager
				(), pageItems, checkMode, entId);

		pager = (CustomViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// Keeping 3 pages alive on each side keeps those children in the child fragment manager,
		// where the tag lookups below can find them.
		pager.setOffscreenPageLimit(3);

		TabPageTextIndicator indicator = (TabPageTextIndicator) view
				.findViewById(R.id.indicator_top_text);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(this);
	}

	@Override
	public void refreshData()
	{
		if (pager != null)
		{
			int currPage = pager.getCurrentItem();
			// getChildCount counts the page views currently attached, not the adapter's page
			// count.
			for (int i = 0; i < pager.getChildCount(); ++i)
			{
				String name = "android:switcher:" + R.id.pager + ":" + i;
				Fragment fragment = getChildFragmentManager()
						.findFragmentByTag(name);
				if (fragment != null)
				{
					// Only the visible page reloads now; the others are marked not loaded, so
					// onPageSelected's loadIfNeeded reloads them later.
					if (i == currPage)
					{
						((BaseSettingFragment) fragment).refreshData();
					}
					else
					{
						((BaseSettingFragment) fragment).resetLoadedState();
					}
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i2)
	{
	}

	@Override
	public void onPageSelected(int i)
	{
		if (pager == null)
		{
			return;
		}

		String name = "android:switcher:" + R.id.pager + ":" + i;
		Fragment fragment = getChildFragmentManager().findFragmentByTag(name);
		if (fragment != null)
		{
			((BaseSettingFragment) fragment).loadIfNeeded();
		}
	}

	@Override
	public void onPageScrollStateChanged(int i)
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// pager is used here without a null check, so this relies on onCreateView having run.
		for (int i = 0; i < pager.getChildCount(); ++i)
		{
			String name = "android:switcher:" + R.id.pager + ":" + i;
			Fragment fragment = getChildFragmentManager().findFragmentByTag
					(name);
			if (fragment != null)
			{
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Left empty because each child page does its own loading.
	 */
	@Override
	public void loadIfNeeded()
	{

	}

	@Override
	public void forceReload()
	{

	}
}
