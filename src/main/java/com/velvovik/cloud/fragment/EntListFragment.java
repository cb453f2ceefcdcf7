/*
 * Shows mounts grouped by enterprise in a pinned-header list, loaded once in the background
 * through MountDataBaseManager. Tapping a mount opens ContactMemberSelectActivity for that mount,
 * with extras chosen by checkMode. The host activity must implement
 * SelectContainer.SelectDataSource, since it is cast to that type on every tap. The inherited
 * loaded flag guards loading, forceReload clears it, and onDetach cancels any running task.
 */
package com.velvovik.cloud.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.ContactMemberSelectActivity;
import com.velvovik.cloud.adapter.MountExpandableAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.views.SelectContainer;
import com.velvovik.library.data.Selectable;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

/*
* 企业成员列表界面
* */
public class EntListFragment extends BaseSettingFragment
{
	private PinnedHeaderListView listView;
	private MountExpandableAdapter adapter;
	private TextView emptyText;
	private int checkMode = 0;
	private int entId = -1;
	private AsyncTask loadTask;

	/**
	 * Modes 1, 2 and 3 start the select screen for a result with the current selection, mode 15
	 * starts it without expecting a result, and any other mode ignores the tap.
	 */
	private PinnedHeaderListView.OnItemClickListener itemClickListener = new PinnedHeaderListView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int groupPosition, int
				childPosition, long l)
		{
			if (adapter != null)
			{
				CompareMount mount = (CompareMount) adapter.getItem(groupPosition,
						childPosition);
				if (mount != null)
				{
					// The host's items become "member_datas" and its members become
					// "member_in_dialog" in the intent.
					ArrayList<Selectable> selectedMembers = ((SelectContainer.SelectDataSource)
							getActivity()).getItems();
					ArrayList<MemberData> checkedMembers = ((SelectContainer.SelectDataSource)
							getActivity()).getMembers();
					if (checkMode == 1 ||
							checkMode == 3
							|| checkMode == 2)
					{
						Intent intent = new Intent(getActivity(), ContactMemberSelectActivity
								.class);

						if (checkMode == 3)
						{
							// In mode 3 the file being shared and the host intent's
							// "send_file_type", defaulting to 0, travel with the request.
							FileData data = ((SelectContainer
									.SelectDataSource) getActivity()).getFile();
							int shareFileType = getActivity().getIntent().getIntExtra
									("send_file_type", 0);
							intent.putExtra("filedata",
									data);
							intent.putExtra("send_file_type",
									shareFileType);
						}

						if (checkMode == 1)
						{
							// In mode 1, org_id comes from getLastIndex and role_selected_item
							// from getFirstIndex on the host.
							int orgId = ((SelectContainer.SelectDataSource)
									getActivity()).getLastIndex();
							int position = ((SelectContainer
									.SelectDataSource) getActivity())
									.getFirstIndex();
							intent.putExtra("org_id", orgId);
							intent.putExtra("role_selected_item", position);
						}

						if (checkMode == 2)
						{
							// In mode 2 the group id is read from the host's getTotalCount.
							int groupId = ((SelectContainer.SelectDataSource)
									getActivity()).getTotalCount();
							intent.putExtra
									("add_group_member_group_id", groupId);
							intent.putExtra("ent_id", entId);
						}


						intent.putExtra("mount_id", mount.getMountId());
						intent.putExtra("member_datas", selectedMembers);
						intent.putExtra("check_mode", checkMode);
						intent.putExtra("member_in_dialog", checkedMembers);
						// Because the activity starts this request, result code 1019 is delivered
						// to the activity's onActivityResult first.
						getActivity().startActivityForResult(intent, 1019);
					}
					else if (checkMode == 15)
					{
						Intent intent = new Intent(getActivity(), ContactMemberSelectActivity
								.class);
						intent.putExtra("mount_id", mount.getMountId());
						intent.putExtra("check_mode", checkMode);
						intent.putExtra("member_in_dialog", checkedMembers);
						startActivity(intent);
					}
				}
			}
		}

		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view, int i, long l)
		{

		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.contact_member_fragment, null);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view)
	{
		listView = (PinnedHeaderListView) view.findViewById(R.id.contact_member_list);
		listView.setOnItemClickListener(itemClickListener);
		// While the list has no adapter or no rows, this view shows emptyText, which switches
		// between the loading and no-member messages.
		View emptyView = view.findViewById(R.id.empty_ll);
		listView.setEmptyView(emptyView);
		this.emptyText = (TextView) emptyView.findViewById(R.id.empty);
		listView.setChoiceMode(PinnedHeaderListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * This overloads Fragment.setArguments and leaves the Bundle arguments untouched; entId must
	 * be set before loadIfNeeded, since the load reads it.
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

	@Override
	public void loadIfNeeded()
	{
		// loaded becomes true only after a non-null result, so a null result leaves it false and
		// the next call retries the load.
		if (!loaded)
		{
			this.emptyText.setText(R.string.tip_is_loading);
			loadTask = new AsyncTask<Void, Void, Object>()
			{
				@Override
				protected Object doInBackground(Void... params)
				{
					return MountDataBaseManager.getInstance().getMountsGroupedByEnt();
				}

				@Override
				protected void onPostExecute(Object mounts)
				{
					super.onPostExecute(mounts);
					if (mounts != null)
					{
						SparseArray mountList = (SparseArray) mounts;
						ArrayList<EntData> entDataList = new ArrayList<>();
						// A positive entId limits the list to that one enterprise; otherwise every
						// enterprise from queryEnts(false) is listed.
						if (entId > 0)
						{
							entDataList.add(MountDataBaseManager.getInstance().getEnt(entId));
						}
						else
						{
							entDataList = MountDataBaseManager.getInstance().queryEnts(false);
						}
						adapter = new MountExpandableAdapter(getActivity(), mountList,
								entDataList, 1);
						listView.setAdapter(adapter);
						loaded = true;
						emptyText.setText(R.string.yk_empty_view_no_member_text);
					}
				}
			}.execute();
		}
	}

	@Override
	public void forceReload()
	{
		// Clearing the flag makes the following loadIfNeeded start a fresh task.
		if (loaded)
		{
			loaded = false;
		}
		loadIfNeeded();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the views are not
		// touched after detach.
		if (loadTask != null)
		{
			loadTask.cancel(true);
		}
	}
}
