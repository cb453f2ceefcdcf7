package com.sellelor.uc.Interfaces.event;

import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.thrift.PwdComplexType;

import java.util.List;

/**
 * 通知事件接口
 *
 */
public interface INotificationEvent {
	/**
	 * Same signature as the outer method; the list holds the CustomTag entries the user is asked
	 * to complete.
	 */
	interface OnCompleteInfoNotificationReceivedListener {
		/**
		 * 收到需要完善信息的通知
		 *
		 * @param completeInfoList list of CustomTag
		 */
		void OnCompleteInfoNotificationReceived(List<CustomTag> completeInfoList);
	}

	/**
	 * Receives the whole PwdComplexType rule. The outer method declares its parameter final, which
	 * does not change the signature.
	 */
	interface OnPasswordRuleUpdatedNotificationReceivedListener {
		/**
		 * 收到密码复杂度通知（WebManager端触发密码强度规则）
		 * @param pwdRule PwdComplexType
		 */
		void OnPasswordRuleUpdatedNotificationReceived(PwdComplexType pwdRule);
	}

	/**
	 * 收到需要完善信息的通知
	 * 
	 * @param completeInfoList
	 *            需完善信息的list of CustomTag
	 */
	public void OnCompleteInfoNotificationReceived(List<CustomTag> completeInfoList);

	/**
	 * 收到密码复杂度通知（WebManager端触发密码强度规则）
	 * @param pwdRule 密码复杂度
	 */
	public void OnPasswordRuleUpdatedNotificationReceived(final PwdComplexType pwdRule);

}
