/*
 * Serializable app entry, either received with server fields or built locally from image and text
 * resource ids. getPermissionType derives an access level from status and access. isContentEqual
 * and copyFrom let a store detect changed entries and merge them. compareTo orders entries by
 * sortOrder, so a list of AppInfo can be sorted directly. String fields are compared null-safely,
 * so two null values count as equal.
 */
package com.sellelor.uc.biz.settings;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * App信息
 */
public class AppInfo implements Serializable, Comparable {
	private static final long serialVersionUID = 8124064277491370382L;
	public int appId;
	public String name;

	/**
	 * 服务描述
	 */
	public String desc;

	/**
	 * 服务Logo url
	 */
	public String logoUrl;

	/**
	 * 服务URL
	 */
	public String androidUrl;

	/**
	 * 状态
	 */
	public String status;

	/**
	 * 是否允许推送消息
	 */
	public boolean enableSendMessage = false;

	/**
	 * 消息Count值
	 */
	public int eventCount = -1;

	/**
	 * 是否显示Count值
	 */
	public boolean displayCount;

	/**
	 * Count值对应的Event
	 * */
	public String checkEventURL;

	/**
	 * access
	 */
	public int access;
	
	/**
	 * sort_order
	 */
	public int sortOrder = Integer.MAX_VALUE;

	/**
	 * Set only by the resource-id constructor; marks an entry built inside the app and carries its
	 * image and text resource ids.
	 */
	public boolean isLocal;
	public int imgId;
	public int txtId;

	public AppInfo() {
	}

	/**
	 * Local entries start with eventCount 0 instead of -1 and status "-1". getPermissionType
	 * therefore reaches the access check, where the default access of 0 gives RESTRICT.
	 */
	public AppInfo(int imgId, int txtId) {
		this.txtId = txtId;
		this.imgId = imgId;
		this.eventCount = 0;
		this.status = "-1";
		this.isLocal = true;
	}

	@Override
	public String toString() {
		return "AppInfo{" +
				"appId=" + appId +
				", name='" + name + '\'' +
				", desc='" + desc + '\'' +
				", logoUrl='" + logoUrl + '\'' +
				", androidUrl='" + androidUrl + '\'' +
				", status='" + status + '\'' +
				", enableSendMessage=" + enableSendMessage +
				", eventCount=" + eventCount +
				", displayCount=" + displayCount +
				", checkEventURL='" + checkEventURL + '\'' +
				", access=" + access +
				", isLocal=" + isLocal +
				", imgId=" + imgId +
				", txtId=" + txtId +
				'}';
	}

	/**
	 * 权限类型
	 */
	public static enum PermissionType {

		NONE(0),

		RESTRICT(1),

		ALL(2);

		int value;

		PermissionType(int value) {
			this.value = value;
		}
	}

	/**
	 * 获取权限类型
	 *
	 * @return PermissionType
	 */
	public PermissionType getPermissionType() {
		// Status "0" wins over access: status "0" with access 2 still yields NONE. Any other
		// status, null included, goes on to access, where 0 gives RESTRICT and any other value
		// ALL.
		if ("0".equals(this.status)) {
			return PermissionType.NONE;
		} else if (this.access == 0) {
			return PermissionType.RESTRICT;
		} else {
			return PermissionType.ALL;
		}
	}

	/**
	 * Compares only the server-supplied fields; sortOrder, isLocal, imgId and txtId are ignored,
	 * so a change in sort order alone still reports equal. A null argument throws.
	 */
	public boolean isContentEqual(AppInfo appInfo) {
		return (appInfo.appId == appId
				&& isEqualNullSafe(appInfo.name, name)
				&& isEqualNullSafe(appInfo.desc, desc)
				&& isEqualNullSafe(appInfo.logoUrl, logoUrl)
				&& isEqualNullSafe(appInfo.androidUrl, androidUrl)
				&& isEqualNullSafe(appInfo.status, status)
				&& appInfo.enableSendMessage == enableSendMessage
				&& appInfo.eventCount == eventCount
				&& appInfo.displayCount == displayCount
				&& isEqualNullSafe(appInfo.checkEventURL, checkEventURL)
				&& appInfo.access == access);
	}

	private boolean isEqualNullSafe(String target, String src){
		if (target == null) {
			return src == null;
		} else {
			return target.equals(src);
		}
	}
	
	/**
	 * 复制新的AppInfo
	 * @param appInfo
	 */
	public void copyFrom(AppInfo appInfo) {
		// Copies the fields isContentEqual checks plus sortOrder; isLocal, imgId and txtId keep
		// their current values.
		appId = appInfo.appId;
		name = appInfo.name;
		desc = appInfo.desc;
		logoUrl = appInfo.logoUrl;
		androidUrl = appInfo.androidUrl;
		status = appInfo.status;
		enableSendMessage = appInfo.enableSendMessage;
		eventCount = appInfo.eventCount;
		displayCount = appInfo.displayCount;
		checkEventURL = appInfo.checkEventURL;
		access = appInfo.access;
        sortOrder = appInfo.sortOrder;
	}

	
	/**
	 * 比较两个AppInfo的sortOrder
	 * @param appInfo
	 * @return 返回大于0表示当前的addInfo比appInfo的sortOrder的大；否则反之
	 */
	public int compareSortOrder(@NonNull AppInfo appInfo) {
		// Positive when this entry sorts after the other: sortOrder 3 against 5 gives -2, so this
		// entry comes first.
		return this.sortOrder - appInfo.sortOrder;
	}

	@Override
	public int compareTo(@NonNull Object o) {
		// Casts without a type check, so comparing against anything other than an AppInfo throws
		// ClassCastException.
		return compareSortOrder((AppInfo) o);
	}
}
