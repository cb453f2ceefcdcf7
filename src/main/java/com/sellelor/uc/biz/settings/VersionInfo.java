/*
 * Serializable description of an available app version: code, name, SDK range, download URL,
 * checksum and upgrade flags. Equality and hashing use versionName alone. Two entries with the
 * same name but different codes or URLs are therefore equal and collapse into one in hash-based
 * sets.
 */
package com.sellelor.uc.biz.settings;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	public static final long serialVersionUID = -2613098381092652166L;
	public int versionCode;
	public String versionName;
	public String appName;
	public String apkName;
	public String packageName;
	public int minSdkVersion;
	public int maxSdkVersion;
	public int targetSdkVersion;
	public long size;
	public String description;//新版本更新内容
	public String url;
	public String checkSum;
	public long timestamp;
    public boolean isForceUpgrade;//强制更新
    /**
     * Defaults to true, so a prompt is allowed unless this is set to false.
     */
    public boolean canAutoPrompt = true;//客户端是否可以弹出更新提示框

	public VersionInfo(){
		
	}

	@Override
	public String toString() {
		return "VersionInfo [versionCode=" + versionCode + ", versionName="
				+ versionName + ", appName=" + appName + ", apkName="
				+ apkName + ", packageName=" + packageName + ", minSdkVersion="
				+ minSdkVersion + ", maxSdkVersion=" + maxSdkVersion
				+ ", targetSdkVersion=" + targetSdkVersion + ", size=" + size
				+ ", description=" + description + ", url=" + url
				+ ", checkSum=" + checkSum + ", timestamp=" + timestamp
				+ ", isForceUpgrade=" + isForceUpgrade
				+ ", canAutoPrompt=" + canAutoPrompt + "]";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof VersionInfo)) return false;

		VersionInfo that = (VersionInfo) o;

		// versionCode is ignored here, so entries with a null name are equal only to others with a
		// null name.
		return versionName != null ? versionName.equals(that.versionName) : that.versionName == null;

	}

	@Override
	public int hashCode() {
		return versionName != null ? versionName.hashCode() : 0;
	}
}
