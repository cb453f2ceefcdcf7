/*
 * Adds a progress value and a name to the path and sync type that the ProgressSyncData constructor
 * receives.
 */
package com.velvovik.cloud.data;

public class SyncItemData extends ProgressSyncData {
	private int progress;
	private String name;

	public SyncItemData(int progress, String name, String path,
	                    SyncType type) {
		super(path, type);
		this.progress = progress;
		this.name = name;
	}

	public int getProgress() {
		return progress;
	}

	public String getName() {
		return name;
	}

}
