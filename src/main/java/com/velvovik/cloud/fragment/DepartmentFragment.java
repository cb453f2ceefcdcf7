/*
 * Shows the groups of one library (identified by entId and mountId) with their role names, and
 * lets the user filter them by keyword and open one in a detail screen. setArguments must run
 * before loadIfNeeded, which reads the cached groups on a background task, builds the adapter and
 * then asks the server for that library's groups. A successful server reply replaces the cached
 * groups and triggers refreshData, which re-reads the cache into the existing adapter. The loaded
 * flag from the superclass gates loading, filtering and keyword reset, and onDetach cancels the
 * pending tasks.
 */
package com.velvovik.cloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.GroupDetailActivity;
import com.velvovik.cloud.adapter.GroupFilterAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.OrgMountListData;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.fragment.ContentCallback;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;

public class DepartmentFragment extends BaseSettingFragment implements
        AdapterView.OnItemClickListener, HttpEngine.ResultCallback, ContentCallback {
    private TextView emptyText, emptyTipText;
    private int mountId, entId;
    /**
     * Created once per load in loadIfNeeded; refreshData only swaps its data and never creates it.
     */
    private GroupFilterAdapter adapter;
    /**
     * Becomes true after a detail screen returns RESULT_OK and is never reset here, so isChanged
     * reports whether any group was edited since this fragment was created.
     */
    private boolean changed;
    private ListView listView;

    /**
     * Each field holds only the most recently started task: refreshData also stores its task in
     * loadTask, replacing the initial load's task.
     */
    private AsyncTask refreshTask, loadTask;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupData groupData = (GroupData) adapter.getItem(position);
        Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
        intent.putExtra("group_data", groupData);
        intent.putExtra("mount_id", mountId);
        // Request code 1200 is matched in onActivityResult to refresh the list after an edit.
        startActivityForResult(intent, 1200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.department_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.department_list);

        View emptyView = view.findViewById(R.id.yk_common_empty_view_rl);
        emptyText = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_text_tv);
        emptyTipText = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_tip_tv);

        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
    }

    public void setArguments(int entId, int mountId) {
        // Clearing loaded makes the next loadIfNeeded read the newly chosen library instead of
        // skipping.
        loaded = false;
        this.entId = entId;
        this.mountId = mountId;
    }

    @Override
    public void loadIfNeeded() {
        // Does nothing when the fragment is not attached or the list is already loaded.
        if (!loaded && isAdded()) {
            emptyText.setText(R.string.tip_is_loading);

            loadTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    return ContactDatabase.getInstance().getGroupsInLibrary(entId, mountId);
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // The background result is the cached group list for entId/mountId and is cast
                    // back here.
                    ArrayList<GroupData> groupDatas = (ArrayList<GroupData>) o;
                    ArrayList<EntRoleData> roleDatas = MountDataBaseManager.getInstance().getEntRoles(entId);
                    // Maps each role id to its name so the adapter can show role names for the
                    // groups.
                    SparseArray<String> roleNameMap = new SparseArray<String>();
                    for (EntRoleData entRoleData : roleDatas) {
                        roleNameMap.put(entRoleData.getId(), entRoleData.getName());
                    }
                    adapter = new GroupFilterAdapter(getActivity(), groupDatas, roleNameMap, 0);
                    listView.setAdapter(adapter);

                    // Set only once the adapter exists, so onItemSelected and
                    // releaseThumbnailLoaders ignore calls made before the first load completes.
                    loaded = true;

                    CompareMount mount = MountDataBaseManager.getInstance().getMount(mountId);
                    // The server request starts only after the cached list is shown; its outcome
                    // arrives in onResult.
                    refreshTask = CloudApi.getInstance().getLibraryGroupsAsync(mount.getOrgId(), true, DepartmentFragment.this);
                }
            }.execute();
        }
    }

    @Override
    public void forceReload() {
        // Clearing loaded lets loadIfNeeded rebuild the adapter even when a load has already
        // finished.
        if (loaded) {
            loaded = false;
        }

        loadIfNeeded();
    }

    @Override
    public void refreshData() {
        loadTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return ContactDatabase.getInstance().getGroupsInLibrary(entId, mountId);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                ArrayList<GroupData> groupDatas = (ArrayList<GroupData>) o;
                ArrayList<EntRoleData> roleDatas = MountDataBaseManager.getInstance().getEntRoles(entId);
                SparseArray<String> roleNameMap = new SparseArray<String>();
                for (EntRoleData entRoleData : roleDatas) {
                    roleNameMap.put(entRoleData.getId(), entRoleData.getName());
                }
                // Before the first load there is no adapter, so only the empty-view text changes.
                if (adapter != null) {
                    adapter.setData(groupDatas, roleNameMap);
                    adapter.notifyDataSetChanged();
                }
                // Replaces the loading tip with the no-department message once data has been read.
                emptyText.setText(R.string.yk_empty_view_no_department_text);
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the detail screen started in onItemClick refreshes the
        // list.
        if (requestCode == 1200 && resultCode == Activity.RESULT_OK) {
            refreshData();
            changed = true;
        }
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public void onItemSelected(String charSequence) {
        if (!loaded) return;

        if (isAdded() && adapter != null) {
            adapter.setKeyword(charSequence);
            adapter.getFilter().filter(charSequence);
            // An empty keyword shows the no-department message and hides the tip; a non-empty
            // keyword shows the search-empty message and the tip.
            emptyText.setText(TextUtils.isEmpty(charSequence) ? R.string.yk_empty_view_no_department_text : R.string
                    .yk_search_empty_view_text);
            if (TextUtils.isEmpty(charSequence)) {
                emptyTipText.setVisibility(View.GONE);
            } else {
                emptyTipText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void releaseThumbnailLoaders() {
        if (!loaded) return;

        if (isAdded()) {
            // Passing an empty keyword clears any active filter and restores the empty-view texts.
            onItemSelected("");
        }
    }

    @Override
    public void onResult(int what, Object object, int code) {
        // Code 1 is reported as a network failure and ends handling before the request type is
        // checked.
        if (code == 1) {
            DialogUtil.showNetUnavailable();
            return;
        }

        // Only request type 192 is handled; other values are ignored.
        if (what == 192) {
            if (object != null) {
                OrgMountListData mountListData = (OrgMountListData) object;
                // A non-200 code in the reply shows the server's error message and leaves the
                // cache unchanged.
                if (mountListData.getCode() == 200) {
                    // replace the cached groups with the server's data, then reload the list
                    ContactDatabase.getInstance().clearGroupsInLibrary(entId, this.mountId);
                    ContactDatabase.getInstance().saveGroupsInLibrary(entId, mountListData.getMounts());
                    ContactDatabase.getInstance().saveGroups(entId, mountListData.getMounts());

                    refreshData();
                } else {
                    DialogUtils2.showErrorMessage(mountListData.getErrorMsg());
                }
            } else {
                DialogUtils2.showTip(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling with interruption keeps onPostExecute from running after detach, so the
        // finished tasks never touch the views or the adapter.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
    }
}
