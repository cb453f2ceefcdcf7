package com.sellelor.uc.biz.settings;

import java.io.Serializable;

/**
 * 应用助手(BBS)服务的域名配置(登录返回)
 */
public class BBSConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public String httpDomain;

	public String httpsDomain;
}
