/*
 * Builds a file listing from a response Bundle in two ways. fromBundleWithPath also records the
 * requested path and folder id, and it passes the path and the response's permission strings into
 * each FileData. fromBundle converts the entries without that context. Both parse "response" as a
 * JSON object and return null if that fails, then copy "code". On 200 they fill count and a
 * non-null files list; any other code fills error_code and error_msg instead.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velvovik.library.data.BaseData;

public class FileListData extends BaseData {
	private int count;
	private ArrayList<FileData> files;
	private String path;
	private int folderId;

	/**
	 * path starts as "" so getPath does not return null unless setPath is given null; fromBundle
	 * leaves it as "".
	 */
	public FileListData(){
		super();
		path = "";
	}
	
	public static FileListData fromBundleWithPath(Bundle bundle, String requestPath, int folderId){

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		} catch (Exception e) {}

		if (jsonObject == null) return null;
		
        FileListData fileListData = new FileListData();
		
		int code = bundle.getInt("code");
		fileListData.setCode(code);
		if (code == 200){
			fileListData.setCount(jsonObject.optInt("count"));
			fileListData.setPath(requestPath);
			fileListData.setFolderId(folderId);
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			
			// The permission strings are read once, and the same list is handed to every FileData
			// built below. The key is read exactly as spelled, and a missing key simply leaves the
			// list empty.
			ArrayList<String> permissionList = new ArrayList<String>();
			JSONArray permissionJsonArray = jsonObject.optJSONArray("permisson");
			if (permissionJsonArray != null){
				for (int i = 0; i < permissionJsonArray.length(); i++){
					permissionList.add(permissionJsonArray.optString(i));
				}
			}
			
			if (jsonArray != null){
				ArrayList<FileData> files = new ArrayList<FileData>();
				for(int i = 0; i < jsonArray.length(); i++){
					FileData file = FileData.fromJsonWithPath(jsonArray.optJSONObject(i), requestPath, permissionList);

					// Entries for which the converter returns null are dropped, so files.size()
					// can be smaller than the separately read count.
					if(file != null)
						files.add(file);
				}

				fileListData.setFiles(files);
			}
			else{
				fileListData.setFiles(new ArrayList<FileData>());
			}
		} else {
			// On failure, count, path and files keep their defaults: 0, "" and null.
			fileListData.setErrorCode(jsonObject.optInt("error_code"));
			fileListData.setErrorMsg(jsonObject.optString("error_msg"));
		}
		
		return fileListData;
	}
	
	public static FileListData fromBundle(Bundle bundle){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		}
		catch (Exception e) {}
		
		if (jsonObject == null) return null;
		
		FileListData fileListData = new FileListData();
		
		int code = bundle.getInt("code");
		fileListData.setCode(code);
		if (code == 200){
			fileListData.setCount(jsonObject.optInt("count"));
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			if (jsonArray != null){
				ArrayList<FileData> files = new ArrayList<FileData>();
				for(int i = 0; i < jsonArray.length(); i++){
					FileData file = FileData.fromJson(jsonArray.optJSONObject(i));

					if(file != null)
						files.add(file);
				}

				fileListData.setFiles(files);
			}
			else{
				fileListData.setFiles(new ArrayList<FileData>());
			}
		} else {
			fileListData.setErrorCode(jsonObject.optInt("error_code"));
			fileListData.setErrorMsg(jsonObject.optString("error_msg"));
		}
		
		return fileListData;
	}
	
	/**
	 * These overrides read and write the inherited code, error_code and error_msg fields directly.
	 */
	@Override
	public int getCode() {
		return code;
	}
	
	@Override
	public void setCode(int code) {
		this.code = code;
	}
	
	@Override
	public int getErrorCode() {
		return error_code;
	}
	
	@Override
	public void setErrorCode(int errorCode) {
		this.error_code = errorCode;
	}
	
	@Override
	public String getErrorMsg() {
		return error_msg;
	}
	
	@Override
	public void setErrorMsg(String errorMsg) {
		this.error_msg = errorMsg;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<FileData> getFiles() {
		return files;
	}
	
	public void setFiles(ArrayList<FileData> files) {
		this.files = files;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}
}
