package com.sellelor.uc.Interfaces.service;

import com.sellelor.uc.thrift.PresenceType;

/**
 * Title: IPresenceService.java<br>
 * Description: 在线状态逻辑处理对象接口<br>
 */
public interface IPresenceService {
	  /**
	   * 设置在线状态
	   * @param presenceType 设置时指定：在线状态类型
	   * @param sign 设置时指定：在线状态时写下的签名
	   */
	void setPresence(PresenceType presenceType, String sign);
}
