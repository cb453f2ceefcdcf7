package com.sellelor.uc.Interfaces.event;

/**
 * 组织事件接口
 *
 */
public interface IOrganizationEvent {
	/**
	 * rights arrives as an int while oldRights and newRights are strings, all in the same call.
	 * Parameters match the outer method in order.
	 */
	interface OnEmployeeRightsChangedListener {

		/**
		 * 小助手端引起的用户权限改变
		 *
		 * @param orgId
		 *            组织id
		 * @param employeeId
		 *            用户id
		 * @param superior
		 *            授权管理员的名字
		 * @param rights
		 *            用户最后的权限
		 * @param oldRights 旧版授权
		 * @param newRights 新版授权
		 */
		void OnEmployeeRightsChanged(int orgId, int employeeId, String superior, int rights, String oldRights, String newRights);
	}

	/**
	 * 小助手端引起的用户权限改变
	 * 
	 * @param orgId
	 *            组织id
	 * @param employeeId
	 *            用户id
	 * @param superior
	 *            授权管理员的名字
	 * @param rights
	 *            用户最后的权限
	 */
	public void OnEmployeeRightsChanged(int orgId, int employeeId, String superior, int rights, String oldRights, String newRights);
}
