/*
 * Holds a file's hash, size as a long, path, name and parent path, and exposes them only through
 * getters.
 */
package com.velvovik.cloud.data;

import com.velvovik.library.data.BaseData;

public class FileMetaData extends BaseData{
    private String hash;
    private long size;
    private String path;
    private String name;
    private String parentPath;
	
	public long getSize() {
		return size;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getParentPath() {
		return parentPath;
	}
	
	public String getName() {
		return name;
	}
	
	public String getHash() {
		return hash;
	}
}
