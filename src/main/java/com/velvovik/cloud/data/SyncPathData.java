/*
 * Passes a null path and type to ProgressSyncData and keeps its own path field, returned by
 * getPath2.
 */
package com.velvovik.cloud.data;

public class SyncPathData extends ProgressSyncData {
	private String path;


	public String getPath2() {
		return path;
	}



	protected SyncPathData() {
		super(null, null);
	}



}
