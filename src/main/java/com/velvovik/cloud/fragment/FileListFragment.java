/*
 * Shows a folder listing through BaseFileListFragment, with data supplied by the FileListLoader
 * singleton, which receives this fragment as its callback and the mode set by setMode. Both loader
 * callbacks post their work to mainHandler so the adapter and views are updated on that handler's
 * thread. The dirty flag, set by reloadData, keeps the scroll position on a reload, while a first
 * load scrolls to the top. Item taps open files, open subfolders after a permission check, or show
 * the menu or share actions.
 */
package com.velvovik.cloud.fragment;

import android.content.Intent;
import android.view.View;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.adapter.FileListAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.transfer.FileListLoader;

import java.util.ArrayList;

public class FileListFragment extends BaseFileListFragment
{
	private int mode = -1;

	/**
	 * mode stays -1 until setMode is called, and that value is what loadFileList receives.
	 */
	public static synchronized FileListFragment newInstance()
	{
		return new FileListFragment();
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	@Override
	protected void onPathChanged(String pathChanged)
	{

	}

	@Override
	protected void onMountUpdated(int memId)
	{

	}

	@Override
	protected void onMountRemoved(int mountId)
	{

	}

	@Override
	public void onCacheLoaded(final ArrayList<FileData> fileList)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (adapter == null)
				{
					updateAdapter(fileList);
				}
				else
				{
					adapter.setFileList(fileList);
					adapter.notifyDataSetChanged();
				}

				needRefresh = true;

				// On a first load dirty is false and the list jumps to row 0; after reloadData it
				// is true, so the position is kept and the flag is cleared for the next load.
				if (!dirty)
				{
					listView.setSelection(0);
				}
				else
				{
					dirty = false;
				}
			}
		});
	}

	@Override
	public void onLoaded(final ArrayList<FileData> fileList, String path, int
			mountId)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// adapter is used without a null check, so this relies on it having been created,
				// for example by onCacheLoaded's updateAdapter.
				adapter.setFileList(fileList);
				adapter.notifyDataSetChanged();

				emptyText.setText(R.string.empty_folder);
				collectEmptyView.setVisibility(View.VISIBLE);
				stopRefreshing();
			}
		});
	}

	@Override
	public void reloadData()
	{
		// Before any adapter exists this does nothing; the first load goes through loadInitialData
		// instead.
		if (adapter != null)
		{
			dirty = true;
			registerFileReceiver();
		}
	}

	@Override
	public void loadInitialData()
	{
		// A fragment that is not attached has no activity to pass to the loader, so the load is
		// skipped.
		if (!isAdded())
		{
			return;
		}

		registerFileReceiver();
	}

	private void registerFileReceiver()
	{
		emptyText.setText(R.string.tip_is_loading);
		collectEmptyView.setVisibility(View.GONE);
		internetEmptyView.setVisibility(View.GONE);

		FileListLoader.getInstance().loadFileList(getActivity(), this, mode);
		addButton.hide();
	}

	@Override
	public void onItemAction(final FileListAdapter adapter, View view, int position)
	{
		// 处理 item 上右侧控制按钮动作
		final FileData data = (FileData) adapter.getItem(position);
		CompareMount mount = data.getMount();
		int entId = mount.getEntId();
		PropertyData property = mount.getPropertyData();
		if (view.getId() == R.id.file_item_rl || view.getId() == R.id
				.file_list_return)
		{
			PropertyData path = data.getPropertyData();
			// Any getDir value other than 1 is opened as a file, and 1 is handled as a folder.
			if (data.getDir() != 1)
			{
				openFile(data, entId, property);
			}
			else
			{
				if (optionsMenuHidden)
				{
					showActions();
				}

				boolean write;
				// An enterprise mount (entId > 0) with a per-item property uses the item's rights;
				// otherwise the mount's rights apply. For example, entId 5 with a path where
				// isRead is false and isPreview is true still allows browsing.
				if (entId > 0 && path != null)
				{
					write = path.isRead() || path.isPreview();
				}
				else
				{
					write = property.isRead() || property.isPreview();
				}

				if (!write)
				{
					DialogUtil.showNoRightTo(getString(R.string
							.view_this_folder));
					return;
				}

				Intent intent = new Intent(getActivity(), FileListActivity
						.class);
				intent.putExtra("fullpath", data.getDirPath());
				intent.putExtra("mount_id", data.getMountId());
				intent.putExtra("dir", data.getDir());
				intent.putExtra("is_redirect", true);
				startActivity(intent);
			}
		}
		else if (view.getId() == R.id.file_item_drop_down_control_more)
		{
			showFileMenu(data, entId, mode);
		}
		else if (view.getId() == R.id.file_item_drop_down_control_share)
		{
			shareFile(data, entId, property, 1);
		}
		else
		{
			// Any other control is handled by the base class.
			super.onItemAction(adapter, view, position);
		}
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
