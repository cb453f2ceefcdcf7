/*
 * Stores each upload callback's percent in ImageFileSender's uploadProgress map under its transfer
 * key, logging every call.
 */
package com.sellelor.uc.base.util;

import android.util.Log;

import com.sellelor.uc.base.file.FileTransportFS;

class UploadProgressCallback implements FileTransportFS.FSUploadCallBack {
	/**
	 * Must be set before callBack runs.
	 */
	ImageFileSender imageFileSender;

	@Override
	public void callBack(long key, String fileName, String sourcePath, int status, int precent, String url, String headerUrl) {

		Log.e(ImageFileSender.TAG, "upload callBack  precent =" + precent + " url = " + url);
		imageFileSender.uploadProgress.put(key, precent);
	}
}
