/*
 * Screen for a file-type sub-task: it lists the cloud documents attached to the sub-task and lets
 * the user add, delete, open and submit them. State such as subTask, isEditable, isFeedbackMode,
 * pendingSubmit, isSubmitting and actionType is inherited from BbsSubTaskBaseActivity. onCreate
 * runs initViews, bindListeners, initTaskData and checkSubTask in that order, because each later
 * step uses the views, adapter and list made by earlier ones. Picked cloud files arrive in
 * onActivityResult, join the adapter and mark pendingSubmit. navigateSubTask then decides whether
 * to submit, builds a JSON array of file actions and starts SubmitFeedbackTask, and onSubmitResult
 * refreshes the list from the server reply and moves on.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatDialogListener;
import com.sellelor.uc.adapter.DocumentListAdapter2;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.base.util.ListUtil;
import com.sellelor.uc.base.util.ThreadPools;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.cloud.CloudFileManager;
import com.sellelor.uc.biz.cloud.CloudFileUtil;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity show file task and some user interactions
 *
 */
public class BBSFileTaskActivity extends BbsSubTaskBaseActivity implements AdapterView.OnItemClickListener,
		DocumentListAdapter2.DocumentActionListener {

	private DocumentListAdapter2 fileAdapter;
	private MyListView listView;
	/**
	 * Set by onItemMoreClicked; read by deleteSelectedFile and, for non-update actions, by
	 * buildSubmitArray.
	 */
	private int selectedPosition;
	private TextView fileNumView;
	private View emptyView;

	/**
	 * Local working list, shown in feedback mode or when the sub-task has no server documents;
	 * showApprovalMode snapshots the adapter into it.
	 */
	private List<DocumentInfo> fileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.bbs_file_task);
		String tag = BBSFileTaskActivity.class.getSimpleName();
		logTag = tag;
		LogUtil.i(logTag, "onCreate");
	    initViews();
		bindListeners();
		initTaskData();
	    checkSubTask();
    }
    
    @Override
	protected void initViews() {
		super.initViews();
		emptyView = findViewById(R.id.rl_empty);
		fileNumView = (TextView) findViewById(R.id.tv_file_num);
		listView = (MyListView) findViewById(R.id.listView);
		fileAdapter = new DocumentListAdapter2(activityContext);
		listView.setAdapter(fileAdapter);
		listView.setHeaderDividersEnabled(false);
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		emptyView.setOnClickListener(this);
		fileAdapter.setListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initTaskData() {
		super.initTaskData();
		// With no subTask, fileList stays null and checkSubTask finishes the activity right after.
		if(subTask == null) {
			LogUtil.e(logTag, "initData -> get subTask error, this activity must finish. subTask id = " + subTaskId);
			return;
		} else {
			fileList = new ArrayList<>();
		}
		// A limit of 0 or below hides the counter; for example maxFileNum 3 sets an adapter limit
		// of 3 and shows the tip with 3.
		if (subTask.maxFileNum <= 0) {
			fileNumView.setVisibility(View.GONE);
		} else {
			fileAdapter.setLimit(subTask.maxFileNum);
			fileNumView.setVisibility(View.VISIBLE);
			fileNumView.setText(getString(R.string.bbs_file_task_num_tip,subTask.maxFileNum));
		}
	}

	@Override
	protected void checkSubTask() {
		super.checkSubTask();
		if(subTask == null) {
			LogUtil.e(logTag, "initTaskData -> get subTask error, this activity must finish. subTask id = " + subTaskId);
			finish();
			return;
		}
		// Every refresh starts with no unsent changes; adding a file or a successful submit sets
		// it again.
		pendingSubmit = false;
		emptyView.setVisibility(View.VISIBLE);
		fileAdapter.clear();
		// Feedback mode or an empty server list shows the local fileList; otherwise the sub-task's
		// own docList is shown.
		if (isFeedbackMode || ListUtil.isEmpty(subTask.docList)) {
			fileAdapter.clear();
			fileAdapter.addAll(fileList);
		} else {
			fileAdapter.clear();
			fileAdapter.addAll(subTask.docList);
		}

		if(isEditable || isFeedbackMode) {
			emptyView.setEnabled(true);
			fileAdapter.setMoreVisible(true);
		} else {
			emptyView.setEnabled(false);
			fileAdapter.setMoreVisible(false);
		}
	}

	@Override
	protected void showApprovalMode() {
		fileList.clear();
		fileList.addAll(fileAdapter.getDocuments());
		super.showApprovalMode();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.rl_empty) { // 选择云端文件
			// 检查是否有云文档上传权限
			UserInfo user = MyApplication.getInstance().getCurrentUser();
			// A null user is treated like one without cloud disk permission and gets the alert.
			if (user != null && user.getConfig().isCloudDiskEnabled()) {
				CloudFileManager.getInstance().selectFile((Activity) activityContext);
			}
			else {
				String tipMsg = getString(R.string.bbs_file_task_no_cloud_permission);
				DialogHelper.showCustomAlertMessage(null, tipMsg, getString(R.string.uc_common_ok), null, activityContext, null, null, true);
			}
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
	    // Only request code 1014 is handled, and the intent data is read only when resultCode is
	    // RESULT_OK.
	    if(requestCode == 1014) {
	    	if(resultCode == RESULT_OK) {
	    		String cloudFileJson = data.getStringExtra("file_data_jsonstring");
	    		CloudFileContent cloudContent = CloudFileUtil.parseCloudFileContent(cloudFileJson);

				DocumentInfo doc = DocumentInfo.fromContent(cloudContent);
				// 20971520 is 20 × 1024 × 1024 bytes; a file of exactly that size is accepted, and
				// larger ones are rejected with an alert and never added.
				if(doc.size > 20971520L) { // 20MB
					String warningMsg = getString(R.string.bbs_file_oversize, doc.title == null? "" : doc.title);
					DialogHelper.showCustomAlertMessage(null, warningMsg, getString(R.string.uc_common_ok), null, activityContext, null, null, true);
				} else {
					fileAdapter.addDocument(doc);
					pendingSubmit = true;
					LogUtil.i(logTag, "onActivityResult -> select cloud file success, cloudContent = %s", cloudContent.toString());
				}
	    	} else {
	    		LogUtil.e(logTag, "onActivityResult -> select cloud file failed, resultCode: %d", resultCode);
	    	}
	    }
    }

	@Override
	protected void navigateSubTask(int finishCode) {
		// While a submit is running, this only resets the action and returns, so a second submit
		// is not started.
		if(isSubmitting) {
			setUpdateAction();
			return;
		}
		boolean needSubmit = true;
		// In normal mode, a non-editable task never submits, and an editable one with nothing
		// pending submits only for a non-update action, such as the delete set by
		// deleteSelectedFile.
		if(isFeedbackMode) { // 评论模式，如果无数据，直接跳过，不提交数据
			needSubmit = !fileAdapter.getDocuments().isEmpty();
		} else if (!isEditable || !pendingSubmit) { // 普通模式，如果无数据提交变动，直接跳过，不提交数据
			needSubmit = isEditable && !isUpdateAction();
		}
		if (!needSubmit) {
			BBSTaskHelper.getInstance().navigate(activityContext, finishCode, subTask);
			setUpdateAction();
			return;
		}
		JSONArray jsonArray = buildSubmitArray();
		// Called after buildSubmitArray has read actionType, so the next call starts again from
		// the update action.
		setUpdateAction();
		if (jsonArray == null) {
			// 如果数据为空，则不显示菊花，也不进行任何服务器操作，直接跳转页面
			BBSTaskHelper.getInstance().navigate(activityContext, finishCode, subTask);
		} else {
			// finishCode travels with the task and comes back to onSubmitResult.
			new SubmitFeedbackTask(finishCode).executeOnExecutor(ThreadPools.COMMON_THREAD_POOL, new JSONArray[]{jsonArray});
		}
	}

	@Nullable
	private JSONArray buildSubmitArray() {
		// id:附件id(添加为空)，file_name: 附件名称, type: 附件类型，cloud(云文档)
		// action: 附件操作, size: 附件大小, src: 地址
		List<DocumentInfo> documentfiles = new ArrayList<>();
		// An update sends every listed document; any other action sends only the document at
		// selectedPosition. The cast assumes getDocuments returns an ArrayList.
		if (isUpdateAction()) {
			documentfiles = (ArrayList<DocumentInfo>)fileAdapter.getDocuments();
		} else {
			DocumentInfo doc = fileAdapter.getDocument(selectedPosition);
			if (doc != null) {
				documentfiles.add(doc);
			}
		}
		if (ListUtil.isEmpty(documentfiles))
			return null;

		JSONArray jsonArray = new JSONArray();
		for (DocumentInfo file : documentfiles){
			JSONObject json = new JSONObject();
			try {
				// Files already on the server carry their id in extraInfo; newly picked files are
				// sent without an id.
				if(!TextUtils.isEmpty(file.extraInfo)){
					json.put("id", file.extraInfo);
				}
				json.put("action", actionType);
				json.put("file_name", file.title);
				json.put("src", file.detailContent);
				json.put("size", file.size);
				json.put("type", "cloud");
				jsonArray.put(json);
			} catch (JSONException e) {
				// A file whose JSON cannot be built is skipped, and the rest are still sent.
				e.printStackTrace();
			}
		}

		// In feedback mode every original server file is also sent as a delete, so the server
		// keeps only the files listed in the adapter.
		if (isFeedbackMode && ! ListUtil.isEmpty(subTask.docList)) { // 同时以删除操作添加原始文件列表
			for (DocumentInfo doc : subTask.docList) {
				JSONObject json = new JSONObject();
				try {
					if (!TextUtils.isEmpty(doc.extraInfo)) {
						json.put("id", doc.extraInfo);
					}
					json.put("action", "delete");
					json.put("file_name", doc.title);
					json.put("src", doc.detailContent);
					json.put("size", doc.size);
					json.put("type", "cloud");
					jsonArray.put(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonArray;
	}

	@Override
	protected void onSubmitResult(ReturnMessage rm, int finishCode) {
		// On success the server's "data" array replaces subTask.docList, with missing fields
		// falling back to optString or optLong defaults, and size defaulting to 0.
		if (rm.isSuccess()) {
			BBSTaskHelper.getInstance().releaseResources();
			subTask.docList.clear();
			JSONObject json = (JSONObject)rm.body;
			LogUtil.i(logTag, "handleResult-> success, json = %s", json.toString());
			JSONArray jsonArray = json.optJSONArray("data");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject rJson = jsonArray.optJSONObject(i);
					DocumentInfo file = new DocumentInfo();
					file.extraInfo = rJson.optString("id");
					file.title = rJson.optString("file_name");
					file.size = rJson.optLong("size", 0);
					file.detailContent = rJson.optString("src");
					subTask.docList.add(file);
				}
			}
			pendingSubmit = true;

			// 若服务器修改成功，则立刻更新本地数据
			fileAdapter.clear();
			fileAdapter.addAll(subTask.docList);
			BBSTaskHelper.getInstance().navigate(activityContext, finishCode, subTask);
			LogUtil.i(logTag, "handleResult -> submit task success");
		} else {
			LogUtil.e(logTag, "handleResult -> failure, invalid resultCode= %d", rm.errorCode);
			ErrorHandler.showBbsTaskError(activityContext, rm.errorCode, null);
			// A failed submit closes the screen only when finishCode is 0; the -1 used for menu
			// deletes keeps it open.
			if (finishCode == 0) {
				finish();
			}
		}
	}

	/**
	 * 当点击子任务的文件更多按钮时回调此处
	 * @param index 点击的文件索引
     */
	@Override
	public void onItemMoreClicked (int index) {
		selectedPosition = index;
		// 如果是编辑模式，弹出是否删除的提示框
		if (isEditable || isFeedbackMode) {
			showDeleteMenu();
		}
	}

	/**
	 * 弹出删除协作任务中的文件选择框
	 */
	private void showDeleteMenu() {
		List<Integer> itemsIdList = new ArrayList<Integer>(2);
		itemsIdList.add(R.string.bbs_file_task_delete_file);
		itemsIdList.add(R.string.msg_cancel_menu_title);

		ChatDialogListener clickListener = new ChatDialogListener() {
			@Override
			public void onDialogButtonClick(Dialog dialog, int itemResId) {
				if(itemResId == R.string.bbs_file_task_delete_file) {
					deleteSelectedFile();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		DialogHelper.showMsgMenu(null, itemsIdList, activityContext, clickListener, false);
	}

	/**
	 * 删除文件或者是移除文件
     */
	private void deleteSelectedFile() {
		// In these two cases the list is local only, so the item is just removed. Otherwise a file
		// without extraInfo was never uploaded and is removed locally, while a server file is
		// deleted through navigateSubTask with the delete action.
		if (isFeedbackMode || ListUtil.isEmpty(subTask.docList)) { // 这两种都是删除列表中已有的项目
			fileAdapter.removeDocumentAt(selectedPosition);
		} else {
			DocumentInfo doc = fileAdapter.getDocument(selectedPosition);
			if (doc == null)
				return;
			if (TextUtils.isEmpty(doc.extraInfo)) { // 新添加的文件，移除即可
				fileAdapter.removeDocumentAt(selectedPosition);
			} else { // 服务器上的文件，需要服务器操作
				setDeleteAction();
				navigateSubTask(-1);
			}
		}
	}

	/**
	 * 添加文件栏的属性发生改变后回调此处
	 * @param isVisible 是否可见
     */
	@Override
	public void onMoreStateChanged (boolean isVisible) {
		if (isVisible) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		// Whatever the adapter reports, the add area stays hidden while the sub-task is not done
		// outside feedback mode, and is disabled when it cannot be modified or is delayed.
		if(!subTask.isDone() && !isFeedbackMode) {
			emptyView.setVisibility(View.GONE);
		}
		if(!subTask.canModify || isDelayed) {
			emptyView.setEnabled(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts header rows so the list position maps onto the adapter index; taps on headers
		// are ignored.
		int index = position - listView.getHeaderViewsCount();
		if(index < 0) {
			return;
		}
		DocumentInfo doc = fileAdapter.getDocument(index);
		if (doc == null){
			return;
		}
		// Cloud documents open their URL from detailContent; others go to openDocument with title
		// and size.
		if(doc.isCloudFile()) {
			openUrl(doc.detailContent);
		} else {
			openDocument(doc.detailContent, doc.title, doc.size);
		}
	}
}
