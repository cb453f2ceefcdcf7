/*
 * Lets the user pick a folder and hands it back to the caller as an activity result under
 * "extra_folder". onCreate builds the toolbar and list and registers this activity with
 * TaskSdkManager for callbacks. It then asks the folder DAO to load folders and keeps the returned
 * call id. The list callback ignores results with any other id, sorts and filters the folders, and
 * fills the adapter. Tapping a row, or creating a folder through the dialog, sets the result and
 * finishes. The callback listener is removed again in onDestroy.
 */
package com.sellelor.tasksdk.ui.manifest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.AppLog;
import com.sellelor.base.util.CollectionUtils;
import com.sellelor.base.util.DialogHelper;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.ui.ErrorHandler;
import com.sellelor.tasksdk.core.TaskSdkManager;
import com.sellelor.tasksdk.core.callback.FolderCallbacks;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.ui.base.BaseActivity;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FolderSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,
    FolderCallbacks.FolderObjectCallback, FolderCallbacks.FolderListCallback {
  private Context context;
  private ListView folderListView;
  private RelativeLayout createFolderArea;
  private FolderAdapter folderAdapter;
  /**
   * Read once in initData from "extra_select_support_create"; it only decides whether the
   * create-folder row is visible.
   */
  private boolean supportCreate;
  /**
   * Ids returned by the folder DAO for this screen's own requests, compared in the callbacks so
   * results for other callers are ignored.
   */
  private int folderListCallId;
  private int createFolderCallId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ts_folder_select);
    AppLog.info(simpleName, "onCreate");
    context = this;
    initToolbar();
    initViews();
    // Registration runs before initData issues the load request, so the activity is already
    // listening when that result is delivered.
    registerListener();
    initData();
  }

  private void initToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
    setSupportActionBar(toolbar);
    TextView titleTextView = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
    titleTextView.setText(R.string.ts_folder_select_title);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
  }

  private void initViews() {
    folderListView = (ListView) findViewById(R.id.ts_common_list_view);
    createFolderArea = (RelativeLayout) findViewById(R.id.ts_inbox_rule_setting_folder_select_create_folder_area);
    createFolderArea.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showCreateFolderDialog();
      }
    });
    folderAdapter = new FolderAdapter(context, R.layout.ts_folder_select_item);
    folderListView.setAdapter(folderAdapter);
    folderListView.setOnItemClickListener(this);
  }

  private void initData() {
    // whether support create folder
    supportCreate = getIntent().getBooleanExtra("extra_select_support_create", true);
    // An absent extra counts as true, so the create row is shown unless the caller passes false.
    if (supportCreate) {
      createFolderArea.setVisibility(View.VISIBLE);
    } else {
      createFolderArea.setVisibility(View.GONE);
    }

    // set default selected folder
    Folder defaultSelectedFolder = getIntent().getParcelableExtra("extra_folder");
    if (defaultSelectedFolder != null) {
      folderAdapter.setSelectedFolder(defaultSelectedFolder);
      AppLog.info(simpleName, "default select folder: %s", defaultSelectedFolder);
    }

    // load folder list
    folderListCallId = TaskSdkManager.getInstance().getFolderDao().loadFolders();
  }

  private void registerListener() {
    TaskSdkManager.getInstance().addCallbackListener(this);
  }

  private void unregisterListener() {
    TaskSdkManager.getInstance().removeCallbackListener(this);
  }

  @Override
  public void onFolderListLoad(int callId, ReturnData<List<Folder>> result) {
    // Every folder list load reaches registered listeners, so only the load this screen started is
    // handled here.
    if(this.folderListCallId != callId) {
      return;
    }

    if(result.isOk()) {
      // Sorting and filtering both change the result's own list in place, and that same list
      // object is what the adapter receives.
      Collections.sort(result.getFirstData(), new ItemComparator());
      folderAdapter.setFolders(filterSelectableFolders(result.getFirstData()));
    } else {
      AppLog.info(simpleName, "callId = %d, result: %s", callId, result);
    }
  }

  /**
   * Removal goes through the iterator because removing from the list inside a for-each loop would
   * throw ConcurrentModificationException; for folders of types 0, 1, 2 and 3, only 0 and 3
   * remain, and the input list itself is returned.
   */
  private List<Folder> filterSelectableFolders(List<Folder> folders) {
    Iterator<Folder> iterator = folders.iterator();
    while(iterator.hasNext()) {
      Folder folder = iterator.next();
      if(folder.folderType == 1 || folder.folderType == 2) {
        // folders of type 1 and 2 are not offered for selection
        iterator.remove();
      }
    }
    return folders;
  }

  @Override
  public void onFolderObjectLoad(int callId, ReturnData<Object> result) {
    AppLog.info(simpleName, "onFolderCreate->callId = %d, result: %s", callId, result);
    // A result for this screen's create request returns the new folder and closes the screen, or
    // shows an error toast and stays open. A successful folder result for any other request is
    // appended to the list, and failures for other requests are ignored.
    if (callId == createFolderCallId) {
      if(result.isOk()) {
        returnSelectedFolder((Folder)result.getFirstData());
        finish();
      } else {
        ErrorHandler.showErrorToast(context, result.getCode());
      }
    } else if(result.isOk()){
      folderAdapter.add((Folder)result.getFirstData());
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    AppLog.info(simpleName, "position: %d, id = %d", position, id);
    // ListView positions count header views, so they are subtracted to get the adapter index; with
    // one header, position 3 maps to item 2.
    int realPosition = position - folderListView.getHeaderViewsCount();
    Folder selectedFolder = folderAdapter.getItem(realPosition);
    // When no folder is found at that index, the tap is only logged and the screen stays open.
    if(selectedFolder == null) {
      AppLog.warn(simpleName, "not found item at realPosition: %d", realPosition);
      return;
    }
    returnSelectedFolder(selectedFolder);
    finish();
  }

  private void showCreateFolderDialog() {
    int maxLength = 40;
    String maxLengthTip = context.getString(R.string.ts_folder_name_too_long_error, 20);
    String dialogTitle = getString(R.string.ts_folder_name_label);
    String emptyErrorPrompt = getString(R.string.ts_folder_name_notnull_msg);
    DialogHelper.showInputDialog(context, dialogTitle, "", emptyErrorPrompt, false, maxLength, maxLengthTip, new DialogHelper.InputCallback() {
      @Override
      public void onInput(String userInput) {
        // The name is cut to 40 bytes before the folder is built; the created folder arrives later
        // in onFolderObjectLoad, matched by createFolderCallId.
        String truncatedInput = CollectionUtils.truncateBytes(userInput, 40);

        Folder folder = new Folder();
        folder.folderName = truncatedInput;
        createFolderCallId = TaskSdkManager.getInstance().getFolderDao().createFolder(folder, null);
        AppLog.info(simpleName, "create folder callId = %d, folderName = %s", createFolderCallId, truncatedInput);
      }
    });
  }

  /**
   * Only sets the result; each caller calls finish itself afterwards.
   */
  private void returnSelectedFolder(Folder selectedFolder) {
    Intent data = new Intent();
    data.putExtra("extra_folder", selectedFolder);
    setResult(RESULT_OK, data);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    AppLog.info(simpleName, "onDestroy");
    // Removing the listener stops TaskSdkManager from delivering callbacks to this destroyed
    // activity; the adapter is then emptied and the context reference dropped.
    unregisterListener();
    folderAdapter.clear();
    context = null;
    super.onDestroy();
  }
}
