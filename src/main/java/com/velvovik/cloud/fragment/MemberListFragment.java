/*
 * Lists an enterprise's common contacts and keeps their selection flags in step with the host
 * activity, which must implement SelectDataSource and which this fragment registers with as a
 * listener. The first load shows the contacts already stored in ContactDatabase, then
 * refreshMembers fetches them over the network and reads the database again. The adapter reports
 * taps through the LoadCallback methods: onLoadComplete toggles selection and pushes the list back
 * to the host through setItems, and onProgress opens the transfer screen in mode 15. checkMode
 * decides which flags are marked: selected or checked in modes 1, 2 and 3, and disabled in mode
 * 15.
 */
package com.velvovik.cloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.activitys.TransferMemberActivity;
import com.velvovik.cloud.adapter.MemberAdapter;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.net.ContactMemberFetcher;
import com.velvovik.cloud.views.SelectContainer.ItemSelectListener;
import com.velvovik.cloud.views.SelectContainer.SelectDataSource;
import com.velvovik.library.data.LoadCallback;
import com.velvovik.library.data.Selectable;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;

public class MemberListFragment extends BaseSettingFragment implements
		ItemSelectListener, LoadCallback
{
	private int checkMode = 0;
	private ListView memberList;
	private MemberAdapter memberAdapter;
	private TextView emptyText;
	private int entId = -1;
	/**
	 * Replaced by the host's items on each load and re-entry, and pushed back to the host after
	 * every change.
	 */
	private ArrayList<Selectable> selectedMembers = new ArrayList<>();
	private AsyncTask loadTask;
	private AsyncTask refreshTask;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.contact_common_fragment, null);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Unlike EntListFragment, this fragment starts loading as soon as its activity exists
		// instead of waiting for its page to be selected.
		loadIfNeeded();
	}

	private void initViews(View view)
	{
		memberList = (ListView) view.findViewById(R.id.list);
		View emptyView = view.findViewById(R.id.empty_ll);
		memberList.setEmptyView(emptyView);
		emptyText = (TextView) view.findViewById(R.id.empty);

		((SelectDataSource) getActivity()).addListener(this,
				MemberListFragment.class.getSimpleName());
	}

	/**
	 * This overloads Fragment.setArguments; entId must be set before loading, since both database
	 * reads use it.
	 */
	public void setArguments(int mode, int entId)
	{
		this.checkMode = mode;
		this.entId = entId;
	}

	@Override
	public void refreshData()
	{

	}

	private void refreshMembers()
	{
		// Without a network, a dialog is shown and the list loaded from the database stays as it
		// is.
		if (!SessionFileUtil.isNetworkAvailable())
		{
			DialogUtil.showNetUnavailable();
			return;
		}

		refreshTask = new AsyncTask<Void, Void, Object>()
		{
			@Override
			protected Object doInBackground(Void... params)
			{
				// A failed fetch is only printed; the database is still read, so whatever contacts
				// are stored are shown.
				try
				{
					ContactMemberFetcher.getInstance().loadCommonMembers();
				}
				catch (GKException e)
				{
					e.printStackTrace();
				}

				return ContactDatabase.getInstance().getCommonContacts(entId);
			}

			@Override
			protected void onPostExecute(Object members)
			{
				super.onPostExecute(members);
				if (members != null)
				{
					ArrayList<MemberData> list = (ArrayList<MemberData>) members;
					markSelection(list);
					// An existing adapter is reused, which keeps the list in place; one is created
					// only if the first load produced nothing.
					if (memberAdapter != null)
					{
						memberAdapter.setMembers(list);
						memberAdapter.notifyDataSetChanged();
					}
					else
					{
						memberAdapter = new MemberAdapter(getActivity(), list,
								checkMode, MemberListFragment.this);
						memberList.setAdapter(memberAdapter);
					}
				}
				// The message is reset even when the read returned null, so the loading text does
				// not stay on screen.
				emptyText.setText(R.string.yk_empty_view_no_member_text);
			}
		}.execute();
	}


	@Override
	public void loadIfNeeded()
	{
		if (!loaded)
		{
			// Returning while not added leaves loaded false, so a later call can load.
			if (!isAdded())
			{
				return;
			}

			emptyText.setText(R.string.tip_is_loading);
			loadTask = new AsyncTask<Void, Void, Object>()
			{
				@SuppressWarnings("unchecked")
				@Override
				protected Object doInBackground(Void... params)
				{
					final ArrayList<MemberData> list = ContactDatabase
							.getInstance().getCommonContacts(entId);
					return list;
				}

				@Override
				protected void onPostExecute(Object members)
				{
					super.onPostExecute(members);
					if (members != null)
					{
						ArrayList<MemberData> list = (ArrayList<MemberData>) members;
						markSelection(list);
						memberAdapter = new MemberAdapter(getActivity(), list,
								checkMode, MemberListFragment.this);
						memberList.setAdapter(memberAdapter);
						loaded = true;
						emptyText.setText(R.string.yk_empty_view_no_member_text);
					}
					// The network refresh runs after every first load, even when the database
					// returned nothing.
					refreshMembers();
				}
			}.execute();
		}
		else if ((checkMode == 1 || checkMode == 3 || checkMode == 2) && getActivity()
		instanceof SelectDataSource)
		{
			selectedMembers = ((SelectDataSource) getActivity()).getItems();
			if (memberAdapter != null)
			{
				for (Object obj : memberAdapter.getMembers())
				{
					if (!(obj instanceof MemberData))
					{
						continue;
					}

					MemberData member = (MemberData) obj;
					if (selectedMembers.size() > 0)
					{
						// Each mismatch clears the flag and a match sets it and stops the loop, so
						// a member ends up selected only if some item has its id. For example,
						// member 7 against items [3, 7] is set false, then true.
						for (Selectable item : selectedMembers)
						{
							if (member.getMemberId() == ((MemberData) item)
									.getMemberId())
							{
								member.setSelected(true);
								break;
							}

							member.setSelected(false);
						}
					}
					else
					{
						member.setSelected(false);
					}
				}
				memberAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Matching is by member id, and each outer entry marks only the first list row with that id.
	 */
	private void markSelection(ArrayList<MemberData> list)
	{
		if (checkMode == 1 || checkMode == 3 || checkMode == 2)
		{
			selectedMembers = ((SelectDataSource) getActivity()).getItems();
			if (selectedMembers != null && selectedMembers.size() > 0)
			{
				for (Object obj : selectedMembers)
				{
					MemberData member = (MemberData) obj;
					for (int i = 0; i < list.size(); i++)
					{
						if (member.getMemberId() == list.get(i).getMemberId())
						{
							list.get(i).setSelected(true);
							break;
						}
					}
				}
			}

			ArrayList<MemberData> members = ((SelectDataSource) getActivity())
					.getMembers();
			if (members != null && members.size() > 0)
			{
				for (MemberData member : members)
				{
					for (int i = 0; i < list.size(); i++)
					{
						if (member.getMemberId() == list.get(i).getMemberId())
						{
							list.get(i).setChecked(true);
							break;
						}
					}
				}
			}
		}
		else if (checkMode == 15)
		{
			ArrayList<MemberData> members = ((SelectDataSource)
					getActivity()).getMembers();
			// In mode 15 the host's members list must not be null, since it is iterated without a
			// check; members already there are shown disabled.
			for (MemberData member : members)
			{
				for (int i = 0; i < list.size(); i++)
				{
					if (member.getMemberId() == list.get(i).getMemberId())
					{
						list.get(i).setState(MemberData.MEMBER_STATE_DISABLE);
						break;
					}
				}
			}
		}
	}

	@Override
	public void forceReload()
	{
		if (loaded)
		{
			loaded = false;
		}
		loadIfNeeded();
	}

	@Override
	public void onLoadComplete(boolean isChecked, int p)
	{
		MemberData member = (MemberData) memberAdapter.getItem(p);
		// In mode 3 at most 30 members can be selected: checking a 31st shows a tip and leaves all
		// state unchanged, while unchecking is always allowed.
		if (checkMode == 3 && isChecked &&
				selectedMembers
				.size() >= 30)
		{
			DialogUtils2.showMessage(R.string.yk_share_file_max_tip);
			return;
		}

		member.setSelected(isChecked);
		memberAdapter.notifyDataSetChanged();
		if (member.isSelected())
		{
			selectedMembers.add(member);
		}
		else
		{
			selectedMembers.remove(member);
		}

		((SelectDataSource) getActivity()).setItems(selectedMembers);
	}

	@Override
	public void onProgress(int p)
	{
		MemberData member = (MemberData) memberAdapter.getItem(p);
		// Taps report through here but act only in mode 15. CLEAR_TOP with SINGLE_TOP reuses an
		// existing TransferMemberActivity in the task and closes those above it.
		if (checkMode == 15)
		{
			Intent intent = new Intent(getActivity(), TransferMemberActivity
					.class);
			intent.putExtra("member_data", member);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
					.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 1019 is the request code EntListFragment's select screen uses, and the result's
		// "member_datas" replaces the selected flags by the same id matching as loadIfNeeded.
		if (requestCode == 1019 && resultCode == Activity
				.RESULT_OK)
		{
			ArrayList<MemberData> members = data.getParcelableArrayListExtra
					("member_datas");

			if (memberAdapter != null)
			{
				for (Object obj : memberAdapter.getMembers())
				{
					if (!(obj instanceof MemberData))
					{
						continue;
					}

					MemberData member = (MemberData) obj;
					// If the returned list is empty this loop never runs, so every existing flag
					// stays as it was; selectedMembers itself is not updated here.
					for (MemberData memberData : members)
					{
						if (member.getMemberId() == memberData.getMemberId())
						{
							member.setSelected(true);
							break;
						}

						member.setSelected(false);
					}
				}
				memberAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemSelected(Selectable removedItem)
	{
		if (memberAdapter != null)
		{
			// The host reports an item removed from its selection, so it is deselected in the
			// adapter, dropped locally and the list is pushed back.
			memberAdapter.deselectMember((MemberData) removedItem);
			selectedMembers.remove(removedItem);
			((SelectDataSource) getActivity()).setItems(selectedMembers);
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Both tasks are cancelled so neither onPostExecute touches views after detach.
		if (loadTask != null)
		{
			loadTask.cancel(true);
		}

		if (refreshTask != null)
		{
			refreshTask.cancel(true);
		}
	}
}
