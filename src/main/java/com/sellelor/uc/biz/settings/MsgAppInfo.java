package com.sellelor.uc.biz.settings;

import java.io.Serializable;

/**
 * 消息应用(登录返回的msg_app配置): a message app of the site, e.g. the to-do service.
 */
public class MsgAppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 应用id, the serviceId its messages carry */
	public long appId;

	/** 应用名称, e.g. gnet_uc_todo_task */
	public String appName;

	public int siteId;

	@Override
	public String toString() {
		return "MsgAppInfo{appId=" + appId + ", appName='" + appName + "', siteId=" + siteId + '}';
	}
}
