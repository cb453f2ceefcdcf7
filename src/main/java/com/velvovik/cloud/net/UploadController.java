/*
 * Queues the checked files of a list for upload to a mount while a progress dialog is shown, then
 * opens FileListActivity at the first file and finishes the host Activity. showUploadProgress
 * pauses the shared pool manager and starts an AsyncTask. That task passes each checked FileItem
 * to FileSyncManager.uploadFile and records a FileData for each one. When it completes, it calls
 * uploadAllPendingFiles and resumes the pool. The dialog's negative button cancels the task, and a
 * second task deletes the recorded files. context must be an Activity, because onPostExecute casts
 * it.
 */
package com.velvovik.cloud.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileItem;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

import java.io.File;
import java.util.ArrayList;

/**
 * Only elements that are FileItems and checked are processed; all others are skipped.
 */
public class UploadController<T> {
	private ArrayList<T> fileList;
	private Context context;
	private Dialog progressDialog;
	private AsyncTask uploadTask;
	private AsyncTask cancelTask;
	/**
	 * Set once and never reset, so a second upload on the same controller keeps redirecting to the
	 * first run's file.
	 */
	private String firstUploadedPath;
	/**
	 * Cleared and filled by the upload task, then read by the cancel task to know what to delete.
	 */
	private ArrayList<FileData> uploadedFiles = new ArrayList<FileData>();
	private View loadingView;
	private TextView progressText;
	private ProgressBar progressBar;

	public UploadController(ArrayList<T> fileList, Context context) {
		this.fileList = fileList;
		this.context = context;
	}

	public void upload(boolean overwrite, String fullPath, int mountId) {
		String remark = "";
		showUploadProgress(overwrite, fullPath, mountId, remark);
	}

	private void showUploadProgress(final boolean overwrite, final String fullPath, final int mountId, String remark) {

		// The pool manager is paused only if it is running. It is resumed in onPostExecute or by
		// the cancel button, each time only if it is found paused.
		if (!GKApplication.getInstance().poolManagerIsPause()) {
			GKApplication.getInstance().pausePoolManager();
		}
		loadingView = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
		AlertDialogBuilder builder = AlertDialogBuilder.create(context);
		builder.setTitleText((CharSequence) context.getString(R.string.upload_handler))
				.setCustomView(loadingView)
				.setNegativeListener(new AlertDialogBuilder.ButtonListener() {
					@Override
					public void onButtonPressed(DialogInterface dialog) {
						if (GKApplication.getInstance().poolManagerIsPause()) {
							GKApplication.getInstance().resumePoolManager();
						}
						// After cancel(true), AsyncTask does not call onPostExecute, so neither
						// the result screen nor finish() runs. That is why the pool is resumed
						// here instead.
						if (uploadTask != null) {
							uploadTask.cancel(true);
							cancelTask = new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									// Deletes every FileData recorded so far, including files
									// whose uploadFile returned false, because a FileData is
									// recorded whatever the result.
									if (mountId != 0) {
										for (FileData fileData : uploadedFiles) {
											FileSyncManager.getInstance().deleteFile2(fileData);
										}
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void aVoid) {
									super.onPostExecute(aVoid);
									DialogUtils2.dismissLoadingDialog(context);
								}
							}.execute();
							DialogUtils2.showLoadingDialog(context, context.getString(R.string.tip_is_canceling), false);
						}

					}
				}).setCancelable(false);
		progressText = (TextView) loadingView.findViewById(R.id.loading_view_progress_tv);
		progressText.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) loadingView.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		progressDialog = builder.build();
		progressDialog.show();
		uploadTask = new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				uploadedFiles.clear();
				int currentFileCount = 0;
				for (T item : fileList) {
					if (!(item instanceof FileItem)) {
						continue;
					}
					FileItem file = (FileItem) item;
					if (!file.isChecked()) {
						continue;
					}

					Uri uri = Uri.fromFile(new File(file.getPath()));

					boolean isExist = false;
					if (mountId != 0) {
						// Only a true result from uploadFile is counted. The timestamp is taken
						// once per file.
						isExist = FileSyncManager.getInstance().uploadFile(context, uri, mountId, fullPath, false, AppInfo2.getTimestamp(), file.getName(), overwrite);
						if (TextUtils.isEmpty(firstUploadedPath)) {
							// No separator is added: "docs/" + "a.txt" gives "docs/a.txt", so
							// fullPath is expected to end with "/".
							firstUploadedPath = fullPath + file.getName();
						}

						FileData fileData = new FileData();
						fileData.setMountId(mountId);
						fileData.setParentPath(fullPath);
						fileData.setFullPath(fullPath + file.getName());
						uploadedFiles.add(fileData);
					}

					// The progress text shows the running count of files for which uploadFile
					// returned true, not the number of files visited.
					if (isExist) {
						currentFileCount++;
						publishProgress(currentFileCount);
					}

					try {
						// An interrupt from cancel(true) lands here and stops the loop, so no
						// further files are queued.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				return currentFileCount;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				if (progressDialog != null) {
					progressText.setText(String.format(context.getString(R.string.format_files_in_upload_queue),
							values[0]));
				}
			}

			@Override
			protected void onPostExecute(Integer i) {
				super.onPostExecute(i);
				// Runs on the main thread after the loop, so the queued files are started together
				// and then the pool is resumed.
				FileSyncManager.getInstance().uploadAllPendingFiles();
				if (GKApplication.getInstance().poolManagerIsPause()) {
					GKApplication.getInstance().resumePoolManager();
				}
				progressDialog.dismiss();
				// The file list opens only if at least one file was counted. The host Activity is
				// finished in either case.
				if (i > 0) {
					DialogUtils2.showToastMessage(String.format(context.getString(R.string.tip_upload_selected_file_list), i));

					Intent intent = new Intent(context, FileListActivity.class);
					intent.putExtra("refresh_view", true);
					intent.putExtra("redirect_file_path", firstUploadedPath);
					context.startActivity(intent);

				}
				((Activity) context).finish();
			}

		}.execute();

	}

	/**
	 * Only cancels the two tasks. Unlike the dialog's button, it does not resume the pool manager
	 * or delete recorded files.
	 */
	public void cancelUpload() {
		if (uploadTask != null) {
			uploadTask.cancel(true);
		}

		if (cancelTask != null) {
			cancelTask.cancel(true);
		}
	}
}
