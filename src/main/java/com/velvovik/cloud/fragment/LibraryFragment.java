/*
 * Shows the user's libraries as an expandable list, grouped by enterprise, with an extra shortcut
 * group when there are shortcut mounts, and lets the user open a library, open a file collection,
 * search or create a library. The list is built once by loadIfNeeded, which needs account info and
 * storage permission, and later calls to refreshData or refreshAsync only swap new data into the
 * same adapter. The loaded flag from the base class gates the options menu, refreshes and
 * rebuilds. Refreshes asked for while the fragment is paused are remembered in pendingRefresh and
 * run on the next onResume.
 */
package com.velvovik.cloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.account.CloudApi;
import com.velvovik.cloud.account.SessionFileUtil;
import com.velvovik.cloud.activitys.CreateLibraryActivity;
import com.velvovik.cloud.activitys.FileCollectActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.adapter.CompareExpandableAdapter;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.net.BroadcastIntents;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.cloud.views.IphoneTreeView;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.notify.EventBus;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;
import com.velvovik.library.util.Logger2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LibraryFragment extends BaseSettingFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener {
    private CompareExpandableAdapter adapter;
    private CompareMount selectedMount;
    private TextView emptyText;
    private View emptyView;
    private Button retryButton;
    private IphoneTreeView listView;
    private OnResultListener callback;
    private boolean resumed;
    /**
     * Set when refreshData is called while paused, so that onResume can run the refresh later.
     */
    private boolean pendingRefresh = false;

    public LibraryFragment() {
    }

    public void setCallback(OnResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void loadIfNeeded() {
        if (!loaded) {

            AccountInfoData accountInfoData = CloudApi.getInstance().getAccountInfo();
            // Without account info nothing is built and loaded stays false, so a later call tries
            // again from the start.
            if (accountInfoData == null) {
                // 0: still authenticating; 1 or 2: show the error state
                int userInfo = YKConfig.getUserInfo(getActivity());
                if (userInfo == 0)
                    Logger2.logWithTag(LibraryFragment.class.getSimpleName(), "");
                else if (userInfo == 1
                    || userInfo == 2) {
                    showError();
                }
                return;
            }
            ArrayList<String> favourList = accountInfoData.getFavourList();
            SparseArray<ArrayList<CompareMount>> groupsMap = MountDataBaseManager.getInstance().getMountsGroupedByEnt();
            ArrayList<EntData> ents = MountDataBaseManager.getInstance().queryEnts(true);
            ArrayList<CompareMount> shortcutMounts = MountDataBaseManager.getInstance().getShortCutMounts();

            // The ents come from queryEnts(true), and one group is made per ent plus a shortcut
            // group; expandGroups must be given the same lists to count groups correctly.
            adapter = new CompareExpandableAdapter(getActivity(), listView, groupsMap, ents, shortcutMounts, favourList);
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(this);

            // Must be set before the menu is invalidated, because onCreateOptionsMenu only
            // inflates the library menu once loaded is true.
            loaded = true;
            expandGroups(ents, shortcutMounts);
            getActivity().supportInvalidateOptionsMenu();
            if (callback != null) {
                callback.onResult();
            }
        }
    }

    public void showError() {
        Logger2.logWithTag("LibraryFragment", "onError");
        // emptyView is null until onCreateView has run, so an early error call does nothing.
        if (emptyView == null) {
            return;
        }
        String msg = YKConfig.getErrorMessage(GKApplication.getInstance());
        // A stored error message is final and hides the retry button; with no message a generic
        // error is shown and the user may retry.
        if (!TextUtils.isEmpty(msg)) {
            emptyText.setText(msg);
            retryButton.setVisibility(View.GONE);
        } else {
            emptyText.setText(R.string.tip_account_info_error);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshData() {

        // While paused, only a flag is set, and onResume calls this method again.
        if (resumed) {
            if (loaded) {
                refreshAdapter();
            } else {
                loadIfNeeded();
            }
            pendingRefresh = false;
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void forceReload() {
        if (loaded) {
            // Clearing loaded makes loadIfNeeded build a new adapter rather than skip the load.
            loaded = false;
        }
        loadIfNeeded();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.library_fragment, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 121 is the storage permission request code
        if (SessionFileUtil.checkPermissions(LibraryFragment.this,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                121)) {
            loadIfNeeded();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 121 && grantResults.length > 0) {

            // Both the read and the write grant must be given before the list is loaded.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                loadIfNeeded();
            }
        }
    }

    public void initViews(View view) {
        listView = (IphoneTreeView) view.findViewById(R.id.library_list_view);
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.cloud_fragment_head_view, listView, false);
        listView.setHeaderView(headView);
        listView.setGroupIndicator(null);
        emptyView = view.findViewById(R.id.empty_ll);
        emptyText = (TextView) view.findViewById(R.id.empty);
        retryButton = (Button) view.findViewById(R.id.library_list_retry_btn);
        retryButton.setOnClickListener(this);
        // The empty view shows the loading text until the first load fills the list or showError
        // replaces the text.
        listView.setEmptyView(emptyView);
        emptyText.setText(R.string.tip_is_loading);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (loaded) {
            inflater.inflate(R.menu.menu_lib_list, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.btn_lib_menu_search) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("search_limits", 1);
            startActivity(intent);
        } else if (id == R.id.btn_lib_menu_create) {
            onCreateLibrary(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A child is either a CompareMount, which opens that library's file list, or an int giving
        // the collection type to open.
        Object obj = adapter.getChild(groupPosition, childPosition);
        if (obj instanceof CompareMount) {
            selectedMount = ((CompareMount) obj);
            Intent intent = new Intent(getActivity(), FileListActivity.class);
            intent.putExtra("mount_id", selectedMount.getMountId());
            startActivity(intent);
        } else {
            int fileCollect = (int) obj;
            Intent intent = new Intent(getActivity(), FileCollectActivity.class);
            intent.putExtra("collect_type", fileCollect);
            startActivity(intent);
        }
        // Returning true marks the click as handled.
        return true;
    }

    public void refreshAsync() {
        new AsyncTask<Void, Integer, Boolean>() {
            @Override protected Boolean doInBackground(Void... params) {
                // Runs initAccount off the main thread; refreshAdapter then runs on the main
                // thread in onPostExecute.
                return loadAccount(params);
            }

            @Override protected void onPostExecute(Boolean aBoolean) {
                onLoaded(aBoolean);
            }

            protected Boolean loadAccount(Void... voids) {
                return CloudApi.getInstance().initAccount();
            }

            protected void onLoaded(Boolean b) {
                super.onPostExecute(b);

                refreshAdapter();
            }
        }.execute();
    }

    public void refreshAdapter() {
        Logger2.log("refreshLibAdapter");
        // Does nothing before the first full load, because there is no adapter yet to update.
        if (!loaded) {
            return;
        }
        AccountInfoData accountInfoData = CloudApi.getInstance().getAccountInfo();
        if (accountInfoData == null) {
            int userInfo = YKConfig.getUserInfo(getActivity());
            if (userInfo == 0)
                Logger2.logWithTag(LibraryFragment.class.getSimpleName(), "");
            else if (userInfo == 1
                || userInfo == 2) {

                showError();
            }
            return;
        }

        // Read before the new data is set: a visible empty view means the list was empty, so newly
        // shown groups are expanded, while a list already on screen keeps its expand state.
        boolean haveToExpand = emptyView.getVisibility() == View.VISIBLE;

        SparseArray<ArrayList<CompareMount>> groupsMap = MountDataBaseManager.getInstance().getMountsGroupedByEnt();
        ArrayList<EntData> ents = MountDataBaseManager.getInstance().queryEnts(true);
        ArrayList<String> favourList = accountInfoData.getFavourList();
        ArrayList<CompareMount> shortcutMounts = MountDataBaseManager.getInstance().getShortCutMounts();
        if (adapter != null) {
            adapter.setData(groupsMap, ents, shortcutMounts, favourList);
            adapter.notifyDataSetChanged();
            Logger2.log("mExpAdapter notifyDataSetChanged");
        }

        if (haveToExpand) {
            expandGroups(ents, shortcutMounts);
        }
    }

    private void expandGroups(final ArrayList<EntData> ents, final ArrayList<CompareMount> shortcutMounts) {

        int entSize = ents.size();
        int shortcutMountsSize = shortcutMounts.size();

        // one group per ent, plus one for shortcuts if there are any
        int groupCount = entSize + (shortcutMountsSize > 0 ? 1 : 0);
        if (adapter != null) {
            for (int i = 0; i < groupCount; i++) {
                adapter.setGroupState(i, 1);
                listView.expandGroup(i);
            }

            // Posted so the scroll to the top runs after the list has laid out the newly expanded
            // groups.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
        }
    }

    public static void sendLocalPageRefresh(Context context, boolean needRefresh) {

        Intent intent = new Intent(BroadcastIntents.ACTION_REFRESH_LIBRARY);
        intent.putExtra("extra_local_page_refresh", needRefresh);
        context.sendBroadcast(intent);
    }

    public static void onCreateLibrary(final Activity activity) {
        // Creating a library needs the network, so the user is told to connect and nothing else
        // happens.
        if (!AppInfo2.isNetworkAvailable()) {
            DialogUtils2.showToast(R.string.tip_net_is_not_available);
            return;
        }

        // Unlike the list, which uses queryEnts(true), all ents from queryEnts(false) are checked
        // here, and only those that allow creating a library are kept.
        ArrayList<EntData> ents = MountDataBaseManager.getInstance().queryEnts(false);

        ArrayList<EntData> results = new ArrayList<>();

        for (EntData ent : ents) {
            if (ent.canCreateLibrary()) {
                results.add(ent);
            }
        }

        if (results.size() > 0) {
            showCreateSheet(results, activity);
        } else {
            DialogUtils2.showToast(R.string.lib_create_ent_toast);
        }
    }

    private static void showCreateSheet(final ArrayList<EntData> results, final Activity activity) {
        // The caller passes a non-empty list, so this branch means exactly one ent, whose create
        // screen opens without asking.
        if (results.size() <= 1) {
            startCreateLibrary(results.get(0).getEntId(), activity);
            return;
        }

        BottomSheet dialog = new BottomSheet.Builder(activity)
                .title(R.string.lib_menu_create)
                .sheet(R.menu.menu_sheet_empty)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each menu item is added with its ent id as item id, and the chosen value
                        // is passed on as the ent id.
                        startCreateLibrary(which, activity);
                    }
                }).build();
        Menu menu = dialog.getMenu();
        for (EntData ent : results) {
            menu.add(Menu.NONE, ent.getEntId(), Menu.NONE, ent.getEntName());
        }
        dialog.show();
    }

    private static void startCreateLibrary(int entId, Activity activity) {
        Intent intent = new Intent(activity, CreateLibraryActivity.class);
        intent.putExtra("ent_id", entId);
        activity.startActivity(intent);
    }

    @Override public void onResume() {
        super.onResume();

        this.resumed = true;
        // Runs a refresh that was asked for while the fragment was paused.
        if (pendingRefresh) {
            refreshData();
        }
    }

    @Override public void onPause() {
        super.onPause();

        this.resumed = false;
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.library_list_retry_btn) {
            // With an access token, the compare service is stopped and then started again 1000 ms
            // later. The restart goes through the application context, so it does not depend on
            // this fragment's activity.
            if (CloudApi.getInstance().hasAccessToken()) {
                final Intent intent = new Intent(getActivity(), CompareService.class);
                getActivity().stopService(intent);
                emptyText.setText(R.string.tip_is_loading);

                // restart the compare service after a short delay
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        GKApplication.getInstance().startService(intent);
                    }
                }, 1000);
            } else {
                // With no access token, a JSON message {"act":2} is sent through the EventBus.
                Map<String, Integer> params = new HashMap<>();
                params.put("act", 2);
                Gson gson = new Gson();
                String data = gson.toJson(params);
                EventBus.getInstance().dispatch(data, GKApplication.getInstance());
                emptyText.setText(R.string.tip_is_loading);
            }

            // The retry button is hidden in both cases, so it cannot be pressed again while a
            // retry is under way.
            retryButton.setVisibility(View.GONE);
        }
    }

    public static void sendAuthResult(Context context, boolean success) {
        Logger2.log("notifyToMainView:" + success);
        Intent intent = new Intent(BroadcastIntents.ACTION_AUTHENTICATE_COMPLETE);
        intent.putExtra("auth_success", success);
        context.sendBroadcast(intent);
    }
}
