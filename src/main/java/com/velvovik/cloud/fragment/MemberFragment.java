/*
 * Shows the members of one library in a filterable list, first from the local contact database and
 * then from the server, whose answer replaces the stored members and is shown again. setMountArgs
 * must be called before loading, because every query uses the mountId and memberType it stores.
 * loadIfNeeded builds the adapter from the database and then starts the server request, and
 * onResult stores and shows what the server returns. Editing a member in the detail screen sets
 * changed and forces a reload.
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
import com.velvovik.cloud.activitys.LibMemberDetailActivity;
import com.velvovik.cloud.adapter.MemberListAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.MemberRecord;
import com.velvovik.cloud.data.RelativeMemberListData;
import com.velvovik.cloud.net.ContactDatabase;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.fragment.ContentCallback;
import com.velvovik.library.util.DialogUtils2;

import java.util.ArrayList;

public class MemberFragment extends BaseSettingFragment
        implements MemberListAdapter.OnMemberClickListener, HttpEngine.ResultCallback, ContentCallback {
    private int memberType;
    private int mountId;
    private int mount;
    private ListView listView;
    private TextView emptyTitle;
    private TextView emptyTip;
    private MemberListAdapter adapter;
    private AsyncTask loadTask;
    private AsyncTask refreshTask;
    /**
     * Set once a member edit returns RESULT_OK, so the host can read it through isChanged.
     */
    private boolean changed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.member_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadIfNeeded();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.list);

        View emptyView = view.findViewById(R.id.yk_common_empty_view_rl);
        emptyTitle = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_text_tv);
        emptyTip = (TextView) emptyView.findViewById(R.id.yk_common_empty_view_tip_tv);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void loadIfNeeded() {
        // isAdded is checked so that no views or activity are used before the fragment is
        // attached.
        if (!loaded && isAdded()) {
            emptyTitle.setText(R.string.tip_is_loading);

            loadTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... scripts) {
                    return queryMembers(scripts);
                }

                protected Object queryMembers(Void... voids) {
                    return ContactDatabase.getInstance().getMembersInLibrary(memberType, mountId);
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);

                    ArrayList<MemberData> members = (ArrayList<MemberData>) o;
                    adapter = new MemberListAdapter(getActivity(), members, mount, MemberFragment.this);
                    // The adapter is given memberType as its mount id.
                    adapter.setMountId(memberType);
                    listView.setAdapter(adapter);

                    loaded = true;

                    // fetch the latest member list from the server
                    CompareMount compareMount = MountDataBaseManager.getInstance().getMount(mountId);

                    // The server request starts only after the local list is shown; its answer
                    // comes to onResult with request id 191.
                    refreshTask = CloudApi.getInstance()
                            .getLibraryMembersAsync(compareMount.getOrgId(), true, true, MemberFragment.this);
                }

            }.execute();
        }
    }

    public ArrayList<MemberData> getMembers() {
        if (adapter != null) {
            // Once loaded, the adapter's items are returned; before that the database is read on
            // the calling thread.
            return adapter.getItems();
        }
        return ContactDatabase.getInstance().getMembersInLibrary(memberType, mountId);
    }

    @Override
    public void forceReload() {
        resetLoaded();
        loadIfNeeded();

    }

    private void resetLoaded() {
        loaded = false;
    }

    @Override
    public void refreshData() {
        // Only reads the database again and updates the existing adapter; nothing is shown if the
        // first load has not built one, and no server request is made.
        loadTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... scripts) {
                return queryMembers(scripts);
            }

            protected Object queryMembers(Void... voids) {
                return ContactDatabase.getInstance().getMembersInLibrary(memberType, mountId);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                ArrayList<MemberData> members = (ArrayList<MemberData>) o;
                if (adapter != null) {
                    adapter.setItems(members);
                    adapter.notifyDataSetChanged();

                    emptyTitle.setText(R.string.yk_empty_view_no_member_text);
                }
            }

        }.execute();
    }

    private void showMembers(ArrayList<MemberData> members) {
        if (adapter != null) {
            adapter.setItems(members);
            adapter.notifyDataSetChanged();
        }
        // Set after data arrives, so an empty list now reads as having no members instead of still
        // loading.
        emptyTitle.setText(R.string.yk_empty_view_no_member_text);
    }

    /**
     * Resets loaded so that the next loadIfNeeded queries using these arguments rather than the
     * previous ones. The library comes first and its enterprise (kept as memberType, which the
     * member queries take as the ent id) second, as the pager passes them.
     */
    public void setMountArgs(int mountId, int memberType, int mount) {
        this.loaded = false;
        this.memberType = memberType;
        this.mountId = mountId;
        this.mount = mount;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, which onMemberClick uses when memberType is not 0, with RESULT_OK
        // leads to a reload.
        if (requestCode != 0 || resultCode != Activity.RESULT_OK) {
            return;
        }
        forceReload();
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }


    @Override
    public void onItemSelected(String keyword) {
        // Searching before the first load is ignored, since there is no adapter to filter.
        if (!loaded) {
            return;
        }
        if (isAdded() && adapter != null) {
            adapter.setKeyword(keyword);
            adapter.getFilter().filter(keyword);
            // With a keyword, the empty view says no search result and shows the tip; with an
            // empty keyword it says no members and hides the tip.
            emptyTitle.setText(TextUtils.isEmpty(keyword) ? R.string.yk_empty_view_no_member_text : R.string.yk_search_empty_view_text);
            emptyTip.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void releaseThumbnailLoaders() {
        if (!loaded) {
            return;
        }
        if (isAdded()) {
            // Clears the search by filtering with an empty keyword.
            onItemSelected("");
        }
    }

    @Override
    public void onMemberClick(MemberListAdapter adapter, View view, int position) {
        MemberData member = (MemberData) adapter.getItem(position);
        // When memberType is 0 the detail screen is only opened; otherwise it opens for a result,
        // so changes made there reload this list.
        if (memberType == 0) {
            Intent intent = new Intent(getActivity(), LibMemberDetailActivity.class);
            intent.putExtra("member_data", member);
            intent.putExtra("mount_id", mountId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LibMemberDetailActivity.class);
            intent.putExtra("member_data", member);
            intent.putExtra("mount_id", mountId);
            startActivityForResult(intent, 0);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled so their callbacks do not reach a destroyed fragment.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
    }

    @Override
    public void onResult(int requestId, Object resultObj, int code) {
        // Code 1 means the request did not reach the network; no response is read.
        if (code == 1) {
            DialogUtil.showNetUnavailable();
            return;
        }
        // 191: library member list request
        if (requestId == 191) {
            if (resultObj != null) {
                RelativeMemberListData response = (RelativeMemberListData) resultObj;
                if (response.getCode() == 200) {
                    ArrayList<MemberRecord> members = response.getMembers();
                    // Old rows are cleared before the new ones are saved, so members no longer on
                    // the server are not kept in the library.
                    ContactDatabase.getInstance().clearMembersInLibrary(memberType, mountId);
                    ContactDatabase.getInstance().saveMemberList(memberType, members);
                    ContactDatabase.getInstance().saveMembersInLibrary(memberType, members);
                    showMembers(MemberRecord.toMemberDataList(members));
                } else {
                    DialogUtils2.showToastText(response.getErrorMsg());
                }
            } else {
                DialogUtils2.showToast(R.string.tip_connect_server_failed);
            }
        }

    }
}
