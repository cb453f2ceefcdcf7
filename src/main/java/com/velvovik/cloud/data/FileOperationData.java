/*
 * Carries the server's reply for one file operation: state, hash, file hash, version, server and
 * size, plus the caller's file id and full path. fromBundle reads a response Bundle whose "code"
 * decides between filling the success fields and filling error_code and error_msg. fromJson reads
 * the same success fields from a bare JSON object and takes the full path from its "fullpath" key.
 * Unlike the other response types here, it does not extend BaseData and keeps its own code and
 * error fields.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import org.json.JSONObject;

public class FileOperationData {
	private long fileSize;
	private String fileHash;
	private int version;
	private String server;
	private String hash;
	private int state;
	private int code;
	private int errorCode;
	private String errorMsg;
	private int fileId;
	private String fullPath;
	
	/**
	 * fileId and fullPath come from the caller and are stored only on code 200; on any other code
	 * they stay 0 and null.
	 */
	public static FileOperationData fromBundle(Bundle bundle, int fileId, String fullPath){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		}
		catch (Exception e) {}
		
		// A missing or non-object "response" makes the whole result null, so callers must check
		// before reading getCode.
		if (jsonObject == null) return null;
		
		FileOperationData fileOperation = new FileOperationData();
		
		int code = bundle.getInt("code");
		fileOperation.setCode(code);
		if (code == 200) {
			fileOperation.setState(jsonObject.optInt("state"));
			fileOperation.setHash(jsonObject.optString("hash"));
			fileOperation.setVersion(jsonObject.optInt("version"));
			fileOperation.setFileHash(jsonObject.optString("filehash"));
			fileOperation.setServer(jsonObject.optString("server"));
			// optLong gives 0 when "filesize" is missing.
			fileOperation.setFileSize(jsonObject.optLong("filesize"));
			fileOperation.setFileId(fileId);
			fileOperation.setFullPath(fullPath);
		}
		else{
			fileOperation.setErrorCode(jsonObject.optInt("error_code"));
			fileOperation.setErrorMsg(jsonObject.optString("error_msg"));
		}
		return fileOperation;
	}
	
	/**
	 * No code is set here, so getCode returns 0 for objects built this way, and fileId also stays
	 * 0.
	 */
	public static FileOperationData fromJson(JSONObject jsonObject){
		if (jsonObject == null) return null;

		FileOperationData fileOperation = new FileOperationData();

		fileOperation.setState(jsonObject.optInt("state"));
		fileOperation.setHash(jsonObject.optString("hash"));
		fileOperation.setFileHash(jsonObject.optString("filehash"));
		fileOperation.setVersion(jsonObject.optInt("version"));
		fileOperation.setServer(jsonObject.optString("server"));
		fileOperation.setFullPath(jsonObject.optString("fullpath"));
		fileOperation.setFileSize(jsonObject.optLong("filesize"));

		return fileOperation;
	}
	
	public int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public String getHash() {
		return hash;
	}
	
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	public String getServer() {
		return server;
	}
	
	public void setServer(String server) {
		this.server = server;
	}
	
	/**
	 * Shows only the status, error and version values, leaving out the file fields.
	 */
	@Override
	public String toString() {
		return "FileOperationData [code=" + code + ", error_code="
				+ errorCode + ", error_msg=" + errorMsg + ", version=" + version
				+ "]";
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}
	
	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

}
