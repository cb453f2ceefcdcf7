/*
 * Lets the user pick a manifest from a list of folders and manifests, then hands it back to the
 * caller as a move or copy target, or only highlights it in the list. onCreate builds the toolbar
 * and list, reads the intent extras, registers this activity as a TaskSdkManager callback listener
 * and asks the manifest DAO for the list. The reply arrives in onMfLocalListLoad and fills the
 * adapter. Clicks on list rows send manifests to selectManifest and folders to toggleFolder. A
 * manifest made in MFCreateActivity comes back through onActivityResult and takes the same
 * selectManifest path, and onDestroy removes the listener again.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.base.util.ViewHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.UserSession;
import com.sellelor.tasksdk.core.callback.MfCallbacks;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.TaskCopyConfirmDialog;

import java.util.List;

/**
 * The activity is its own group-click, child-click and list-load listener, so every user and SDK
 * event lands on the same instance fields below.
 */
public class MFSelectActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
                                                              ExpandableListView.OnGroupClickListener,
                                                              MfCallbacks.MfLocalListCallback {

    private Context context;
    private TextView createBar;
    private TextView titleView;
    private ExpandableListView listView;
    private MemberTreeAdapter adapter;
    /**
     * Preselected manifest from the intent, handed to the adapter so it can highlight it; it is
     * null when the caller passes no such extra.
     */
    private Manifest manifest;
    /**
     * Read once from the intent, and only decides whether the create bar is shown.
     */
    private boolean selectSupportCreate;
    /**
     * Ids of the tasks being moved or copied; when null, the confirm messages count zero tasks and
     * the copy result carries null.
     */
    private String[] taskIds;
    private long currentId;
    // 0: move tasks, 1: copy tasks, otherwise only mark the selected manifest
    private int action = 0;
    
    /**
     * The order matters: initList creates createBar and the adapter, which readIntent then
     * configures. The listener is registered before the query, so a reply that comes during the
     * query call still reaches this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.info(simpleName, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ts_mf_select);

        context = this;
        initToolbar();
        initList();
        readIntent();
        registerListener();
        // the folders and manifests to pick from, answered in onMfLocalListLoad
        TaskSdkManager.getInstance().getManifestDao().queryManifestList();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        titleView = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        titleView.setText(R.string.ts_mf_select_title);

        this.setSupportActionBar(toolbar);
        // The navigation arrow goes through onBackPressed, so leaving by the toolbar also reports
        // RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initList() {
        createBar = (TextView) findViewById(R.id.ts_common_create_bar);
        createBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MFCreateActivity.class);
                intent.putExtra("extra_action_after_create", 1);
                // Request code 1 is what onActivityResult matches to pick up the newly created
                // manifest.
                startActivityForResult(intent, 1);
            }
        });

        adapter = new MemberTreeAdapter(context);
        listView = (ExpandableListView) findViewById(R.id.ts_common_list_view);
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
    }

    private void readIntent() {
        // The default is 0, so an intent without this extra behaves as a move.
        action = getIntent().getIntExtra("extra_action", 0);
        selectSupportCreate = getIntent().getBooleanExtra("extra_select_support_create", false);
        if (selectSupportCreate) {
            createBar.setVisibility(View.VISIBLE);
        } else {
            createBar.setVisibility(View.GONE);
        }

        manifest = getIntent().getParcelableExtra("extra_manifest");
        adapter.setSelectedManifest(manifest);
        AppLog.info(simpleName, "default select item: %s", manifest);

        taskIds = getIntent().getStringArrayExtra("extra_task_id_array");
        currentId = UserSession.getInstance().getUserId();
    }

    private void registerListener() {
        TaskSdkManager.getInstance().addCallbackListener(this);
    }

    private void unregisterListener() {
        TaskSdkManager.getInstance().removeCallbackListener(this);
    }

    /**
     * callId is only logged, so any list load delivered to this listener replaces the items. Only
     * the first data element of the result is used as the whole list, and on failure the adapter
     * keeps whatever it already held.
     */
    @Override
    public void onMfLocalListLoad(int callId, ReturnData<List<ILocal>> result) {
        AppLog.info(simpleName, "onMainListLoad->callId = %d, result = %s", callId, result);
        if (result.isOk()) {
            adapter.setItems(result.getFirstData());
        } else {
            AppLog.error(simpleName, "onMainListLoad->invalid load result.code : %d", result.getCode());
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        AppLog.debug(simpleName, "onGroupClick->groupPosition: %d, uid = %d", groupPosition, id);
        // A second click within 1000 ms is ignored. Returning false then leaves the click to the
        // list view's default group handling instead of this code.
        if (ViewHelper.isRapidClick(1000)) {
            AppLog.info(simpleName, "onGroupClick->click too fast!!!, groupPosition: %d", groupPosition);
            return false;
        }

        final Object obj = adapter.getGroup(groupPosition);
        if (obj instanceof Manifest) {
            selectManifest((Manifest) obj);
        } else if (obj instanceof Folder) {
            toggleFolder(v, groupPosition, (Folder) obj);
        } else {
            AppLog.warn(simpleName, "onGroupClick->unknown item: %s", obj);
        }

        // Returning true blocks the default expand and collapse, because toggleFolder does that
        // itself and restyles the row in the same step.
        return true;
    }

    /**
     * Reads the group's current expanded state, flips it, and swaps the row background and arrow
     * icon to match. The view must be the clicked group row that contains ts_common_item_show_btn.
     */
    private void toggleFolder(View view, int groupPosition, Folder folder) {
        boolean isExpand = listView.isGroupExpanded(groupPosition);
        ImageView showBtn = (ImageView) view.findViewById(R.id.ts_common_item_show_btn);
        if (isExpand) {
            listView.collapseGroup(groupPosition);
            view.setBackgroundColor(context.getResources().getColor(R.color.ts_common_bg_color));
            showBtn.setImageResource(R.drawable.ts_common_show_btn);
        } else {
            listView.expandGroup(groupPosition);
            view.setBackgroundColor(context.getResources().getColor(R.color.ts_mf_item_expand_bg));
            showBtn.setImageResource(R.drawable.ts_common_hide_btn);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AppLog.debug(simpleName, "onChildClick->groupPosition: %d, uid = %d", groupPosition, id);
        if (ViewHelper.isRapidClick(1000)) {
            AppLog.info(simpleName, "onChildClick->click too fast!!!, childPosition: %d", childPosition);
            return false;
        }

        // A child that is not a Manifest is only logged, yet the click is still reported as
        // handled.
        final Object obj = adapter.getChild(groupPosition, childPosition);
        if (obj instanceof Manifest) {
            selectManifest((Manifest) obj);
        } else {
            AppLog.warn(simpleName, "onChildClick->unknown item: %s", obj);
        }

        return true;
    }

    private void selectManifest(final Manifest manifest) {
        // This guard covers the onActivityResult path, where the returned intent may lack the
        // manifest extra.
        if (manifest == null) {
            AppLog.warn(simpleName, "manifest empty");
            return;
        }

        switch (action) {
            // Move: the dialog shows the task count and the target's mfName. Only confirm returns
            // RESULT_OK with the manifest and closes; cancel does nothing, so the picker stays
            // open for another choice.
            case 0:
                String title = getString(R.string.ts_task_list_setting_move_task);
                String msg = getString(R.string.ts_task_list_setting_move_task_msg,
                                       taskIds == null ? 0 : taskIds.length, manifest.mfName);
                DialogHelper.showAlertWithButtonStyle(title, msg, getString(R.string.ts_common_confirm),
                                                      getString(R.string.ts_common_cancel),
                                                      R.color.base_text_color_ok_blue,
                                                      R.color.base_text_color_greyish, this,
                                                      new DialogInterface.OnClickListener() {
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int which) {
                                                              Intent intent = new Intent();
                                                              intent.putExtra("extra_manifest", manifest);
                                                              setResult(Activity.RESULT_OK, intent);
                                                              finish();
                                                          }
                                                      }, new DialogInterface.OnClickListener() {
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int which) {
                                                          }
                                                      }, true);
                break;
            // Copy: the three counts come straight from the launching intent, defaulting to 0, and
            // are only passed to the dialog.
            case 1:
                String ctitle = getString(R.string.ts_task_list_setting_copy_task);
                String cmsg = getString(R.string.ts_task_list_setting_copy_task_msg,
                                        taskIds == null ? 0 : taskIds.length, manifest.mfName);
                int normalNum = getIntent().getIntExtra("task_normal_num", 0);
                int relevanceNum = getIntent().getIntExtra("task_relevance_num", 0);
                int completeNum = getIntent().getIntExtra("task_complete_num", 0);
                final TaskCopyConfirmDialog.OnTaskCopyConfirmListener okListener
                        = new TaskCopyConfirmDialog.OnTaskCopyConfirmListener() {
                    @Override
                    public void onTaskCopyConfirmResult(View view, boolean includeMember, boolean relevance) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_manifest", manifest);
                        intent.putExtra("extra_task_id_array", taskIds);
                        intent.putExtra("task_copy_include_member", includeMember);
                        intent.putExtra("task_copy_relevance", relevance);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                };

                View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {}
                };

                TaskCopyConfirmDialog dialog =  new TaskCopyConfirmDialog(this, ctitle, cmsg, normalNum, relevanceNum,
                                                                      completeNum, okListener, cancelListener);
                dialog.show();

                break;
            // Any other action only moves the highlight in the list. Nothing is returned here;
            // leaving later goes through onBackPressed and reports a cancel.
            default:
                adapter.setSelectedManifest(manifest);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller gets an explicit
        // cancel for both the back key and the toolbar arrow.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info(simpleName, "requestCode: %d, resultCode = %d");
        // A cancelled or failed create returns early, and super is not called in that case.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1: {
                Manifest manifest = data.getParcelableExtra("extra_manifest");
                // The new manifest goes through selectManifest like a clicked one. With action 0
                // or 1 the user must still confirm the move or copy; with any other action it is
                // only highlighted.
                selectManifest(manifest);
                break;
            }
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        AppLog.info(simpleName, "onDestroy");
        // Undoes the registration made in onCreate, so the SDK's callback list no longer names
        // this activity.
        unregisterListener();
        context = null;
        super.onDestroy();
    }

}
