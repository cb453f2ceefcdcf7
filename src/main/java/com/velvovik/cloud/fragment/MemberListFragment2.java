/*
 * Shows the members who hold permissions on one folder and lets the user open a permission screen
 * for any of them. The folder comes from the "filedata" argument. The list is first filled from
 * the permission JSON cached by MountDataBaseManager, and then a server request starts. On code
 * 200 the result is written back to that cache and re-read through refreshData. Returning from the
 * permission screen with RESULT_OK re-reads the cache the same way. The inherited loaded flag
 * gates loading, search filtering and refreshes.
 */
package com.velvovik.cloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.DialogUtil;
import com.velvovik.cloud.activitys.FolderPermissionsActivity;
import com.velvovik.cloud.adapter.MemberListAdapter;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FolderPermissionListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.fragment.ContentCallback;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;

public class MemberListFragment2 extends BaseSettingFragment implements MemberListAdapter.OnMemberClickListener ,HttpEngine.ResultCallback, ContentCallback
{
    private ListView listView;
    private TextView emptyTextView;
    private TextView emptyTipView;
    private MemberListAdapter adapter;
    /**
     * Folder whose members are listed; read from the fragment arguments in loadIfNeeded and passed
     * on with every member click.
     */
    private FileData fileData;
    /**
     * Last permission data parsed from the cache, possibly null; handed to
     * FolderPermissionsActivity together with the clicked member.
     */
    private FolderPermissionListData permissionData;
    /**
     * Handle to the running permission request, kept only so onDetach can cancel it.
     */
    private AsyncTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.member_fragment,container,false);
        initViews(view);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        loadIfNeeded();
    }
    private void initViews(final View view){
        listView= (ListView) view.findViewById(R.id.list);
        View emptyView=view.findViewById(R.id.yk_common_empty_view_rl);
        emptyTextView=(TextView) emptyView.findViewById(R.id.yk_common_empty_view_text_tv);
        emptyTipView=(TextView) emptyView.findViewById(R.id.yk_common_empty_view_tip_tv);
        // The empty view shows whenever the adapter has no rows, so the texts later set on
        // emptyTextView (loading, no members, no search match) are what the user sees in that
        // case.
        listView.setEmptyView(emptyView);
    }

    @Override
    public void loadIfNeeded()
    {
        // Returns early when already loaded or detached, so repeated calls never start a second
        // request; forceReload clears loaded first to bypass this.
        if(loaded||!isAdded()) return;

        emptyTextView.setText(R.string.tip_is_loading);

        fileData = getArguments().getParcelable("filedata");
        // Without file data the method returns before loaded is set, so a later call tries
        // again.
        if (fileData == null) return;
        // The cached JSON is read before any network call so the list can show at once; when
        // fromJson yields null, the adapter is built with a null member list.
        permissionData=FolderPermissionListData.fromJson(MountDataBaseManager.getInstance().getMemberFolderPermission(fileData.getMountId(),fileData.getDirPath()));
        ArrayList permissionMembers=null;
        if(permissionData!=null){
            permissionMembers=permissionData.getMembers();
        }
        adapter=new MemberListAdapter(getActivity(),permissionMembers,3,this);
        listView.setAdapter(adapter);

        ((BaseActivity)getActivity()).setProgressVisible(true);
        // The answer arrives in onResult, which acts only on request code 173.
        loadTask=CloudApi.getInstance().getMemberPermissionsAsync(fileData.getMountId(),fileData.getDirPath(),this);

        // loaded is set only after the adapter exists and the request has started, so search and
        // refresh calls stay ignored until this point.
        loaded=true;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cancelling with interrupt keeps the request's result from being delivered to a fragment
        // that is no longer attached.
        if(loadTask!=null)loadTask.cancel(true);
    }

    @Override
    public void forceReload()
    {
        // Clearing the flag first is what stops loadIfNeeded from returning at its early check.
        markNotLoaded();
        loadIfNeeded();
    }

    private void markNotLoaded(){
        loaded=false;
    }
    @Override
    public void refreshData()
    {
        // When an adapter exists, the cache is re-read and the adapter is updated in place;
        // otherwise this falls back to a full loadIfNeeded. Here the folder is read from the
        // activity's intent extra rather than from the arguments.
        markNotLoaded();
        if(adapter!=null){
            Intent intent=getActivity().getIntent();
            FileData fileData= intent.getParcelableExtra("filedata");
            permissionData=FolderPermissionListData.fromJson(MountDataBaseManager.getInstance().getMemberFolderPermission(fileData.getMountId(),fileData.getDirPath()));
            ArrayList permissionMembers=null;
            if(permissionData!=null){
                permissionMembers=permissionData.getMembers();
            }
            adapter.setItems(permissionMembers);
            adapter.notifyDataSetChanged();

            // After the in-place update the fragment counts as loaded again, and the empty text
            // switches from loading to no member data.
            loaded=true;
            emptyTextView.setText(R.string.no_member_data);
        }else {
            loadIfNeeded();
        }
    }

    @Override
    public void onResult(int requestCode, Object result, int errorType)
    {
        ((BaseActivity)getActivity()).setProgressVisible(false);
        // errorType 1 is handled as no network, before the request code is checked.
        if (errorType == 1)
        {
            DialogUtil.showNetUnavailable();
            return;
        }
        switch (requestCode){
            case 173:
                if(result!=null){
                    FolderPermissionListData data=(FolderPermissionListData)result;
                    if(data.getCode()==200){
                        // The fresh JSON is stored first and refreshData then re-reads it, so the
                        // list always shows what the cache holds.
                        MountDataBaseManager.getInstance().saveMemberFolderPermission(fileData.getMountId(),fileData.getDirPath(),data.getJson());
                        refreshData();
                    }else {
                        DialogUtils2.showToast(data.getErrorMsg());
                    }
                }else {
                    DialogUtils2.showToastRes(R.string.tip_connect_server_failed);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // 1207 is the request code onMemberClick uses when it opens FolderPermissionsActivity.
            case 1207:
                if(resultCode==Activity.RESULT_OK){
                    refreshData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(String keyword) {
        if(!loaded) return;
        if(!isAdded()||adapter==null) return;
        adapter.setKeyword(keyword);
        adapter.getFilter().filter(keyword);
        // An empty keyword restores the full list with the plain no-member text and hides the tip;
        // a non-empty one shows the search-empty text and the tip.
        emptyTextView.setText(TextUtils.isEmpty(keyword) ? R.string.yk_empty_view_no_member_text : R.string.yk_search_empty_view_text);
        emptyTipView.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
    }
    @Override
    public void releaseThumbnailLoaders() {
        if(!loaded) return;
        if(!isAdded()) return;
        // In this fragment the call only re-reads the cached permissions, and only once loaded and
        // attached.
        refreshData();
    }

    @Override
    public void onMemberClick(MemberListAdapter adapter, View view, int position) {
        // The position counts within the adapter's current, possibly filtered, rows.
        MemberData member=(MemberData)adapter.getItem(position);
        Intent intent=new Intent(getActivity(),FolderPermissionsActivity.class);
        intent.putExtra("member_data",member);
        intent.putExtra("filedata",fileData);
        intent.putExtra("permission_data",permissionData);
        startActivityForResult(intent,1207);
    }
}
