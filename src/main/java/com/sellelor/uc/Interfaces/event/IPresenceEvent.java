package com.sellelor.uc.Interfaces.event;

import com.sellelor.uc.thrift.DeviceType;
import com.sellelor.uc.thrift.PresenceType;

/**
 * 状态事件接口
 *
 */
public interface IPresenceEvent {
	/**
	 * Parameter names differ from the outer method (presence, desc, device), but types and order
	 * match, so one class can implement both.
	 */
	interface OnPresenceChangedListener {

		/**
		 * 当服务器有状态或设备更改通知给当前用户时触发此调用。
		 *
		 * @param userId
		 *            用户id
		 * @param presenceType
		 *            登录状态
		 * @param description
		 *            状态说明
		 * @param deviceType
		 *            状态修改设备
		 */
		void OnPresenceChanged(int userId, PresenceType presenceType, String description, DeviceType deviceType);
	}
	/**
	 * 当用户登录后，获取到服务器返回用户联系人的设备状态
	 * 
	 * @param userId
	 *            用户id
	 * @param presence
	 *            登录状态
	 * @param desc
	 *            状态说明
	 * @param device
	 *            状态修改设备
	 */
	public void OnPresenceChanged(int userId, PresenceType presence, String desc, DeviceType device);
}
