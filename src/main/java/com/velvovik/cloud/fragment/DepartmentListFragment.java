/*
 * Shows the groups that hold permissions on one folder. loadIfNeeded reads the folder from the
 * "filedata" argument and fills the list from the permission JSON cached in MountDataBaseManager.
 * It then requests fresh permissions from the server. onResult handles method 174: it saves the
 * returned JSON to the same cache, and refreshData rebuilds the list from it. Tapping a group
 * opens FolderPermissionsActivity under request code 1207, and an OK result forces a full reload.
 * The inherited loaded flag stops repeated loads and blocks keyword filtering until the first load
 * has run.
 */
package com.velvovik.cloud.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.activitys.FolderPermissionsActivity;
import com.velvovik.cloud.adapter.GroupFilterAdapter;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FolderPermissionListData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.fragment.ContentCallback;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;

public class DepartmentListFragment extends BaseSettingFragment implements AdapterView.OnItemClickListener, HttpEngine.ResultCallback, ContentCallback {

    private ListView listView;
    private GroupFilterAdapter adapter;
    private FileData fileData;
    private FolderPermissionListData permissionData;
    private TextView emptyTextView, emptyTipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.department_fragment, viewGroup, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.department_list);

        View emptyView = view.findViewById(R.id.yk_common_empty_view_rl);
        emptyTextView = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_text_tv);
        emptyTipView = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_tip_tv);

        // The same empty view first shows the loading text and later the no-department or
        // no-search-result text.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void loadIfNeeded() {
        if (loaded || !isAdded()) {
            return;
        }

        // The loading text is set first, so the empty list reads as loading until refreshData
        // replaces it.
        emptyTextView.setText(R.string.tip_is_loading);

        fileData = getArguments().getParcelable("filedata");
        // Without the argument, loaded stays false, so a later call tries again.
        if (fileData == null) {
            return;
        }

        String result = MountDataBaseManager.getInstance().getGroupFolderPermission(fileData.getMountId(), fileData.getDirPath());
        // The cache may hold nothing for this folder; a null result passes null groups to the
        // adapter.
        permissionData = FolderPermissionListData.fromJsonWithGroups(result);

        ArrayList<GroupData> groups = permissionData == null ? null : permissionData.getGroups();
        adapter = new GroupFilterAdapter(getActivity(), groups, new SparseArray<String>(), 1);
        listView.setAdapter(adapter);
        // The response comes back through onResult on this fragment.
        CloudApi.getInstance().getGroupPermissionsAsync(fileData.getMountId(), fileData.getDirPath(), this);

        // This is set while the server request is still pending, so a second call does not send it
        // again.
        loaded = true;
    }

    @Override
    public void forceReload() {

        // Clearing the flag makes loadIfNeeded reread the argument and the cache and send a new
        // server request.
        if (loaded) {
            loaded = false;
        }

        loadIfNeeded();
    }

    @Override
    public void refreshData() {
        // An adapter exists only after loadIfNeeded passed its fileData null check, so fileData
        // can be used here.
        if (adapter != null) {

            String result = MountDataBaseManager.getInstance().getGroupFolderPermission(fileData.getMountId(), fileData.getDirPath());
            permissionData = FolderPermissionListData.fromJsonWithGroups(result);

            ArrayList<GroupData> groups = permissionData == null ? null : permissionData.getGroups();
            adapter.setData(groups, new SparseArray<String>());
            adapter.notifyDataSetChanged();

            // The empty text changes from loading to no departments only once real data has been
            // applied.
            emptyTextView.setText(R.string.yk_empty_view_no_department_text);
        } else {
            forceReload();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
        // The item is taken through the adapter, so a position in a filtered list maps to the
        // filtered group.
        GroupData groupData = (GroupData) parent.getItemAtPosition(position);

        Intent intent = new Intent(getActivity(), FolderPermissionsActivity.class);
        intent.putExtra("group_data", groupData);
        intent.putExtra("filedata", fileData);
        intent.putExtra("permission_data", permissionData);
        startActivityForResult(intent, 1207);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel or any other result leaves the list unchanged.
        if (requestCode == 1207 && resultCode == Activity.RESULT_OK) {
            forceReload();
        }
    }

    @Override
    public void onResult(int method, Object jsonData, int flag) {

        // The reply can come back after the fragment has been detached, with no activity left to
        // update.
        if (!isAdded()) {
            return;
        }

        ((BaseActivity) getActivity()).setProgressVisible(false);

        if (flag == 1) {
            DialogUtil.showNetUnavailable();
            return;
        }

        // folder permission list request
        if (method == 174) {
            if (jsonData != null) {
                // This local shadows the field, which refreshData later sets from the cached JSON.
                FolderPermissionListData permissionData = (FolderPermissionListData) jsonData;
                if (permissionData.getCode() == 200) {
                    // The raw JSON is saved first and refreshData reads it back, so the list
                    // always comes from the cache.
                    MountDataBaseManager.getInstance().saveGroupFolderPermission(fileData.getMountId(), fileData.getDirPath(), permissionData.getJson());
                    refreshData();
                } else {
                    DialogUtils2.showToast(permissionData.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onItemSelected(String keyword) {

        // Before the first load there may be no adapter to filter.
        if (!loaded) {
            return;
        }

        if (isAdded() && adapter != null) {
            adapter.setKeyword(keyword);
            adapter.getFilter().filter(keyword);

            // An empty keyword brings back the plain empty text and hides the search tip.
            emptyTextView.setText(TextUtils.isEmpty(keyword) ? R.string.yk_empty_view_no_department_text: R.string.yk_search_empty_view_text);
            emptyTipView.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void releaseThumbnailLoaders() {

        if (!loaded) {
            return;
        }

        if (isAdded()) {
            // Filtering with an empty keyword clears any active search.
            onItemSelected("");
        }
    }
}
