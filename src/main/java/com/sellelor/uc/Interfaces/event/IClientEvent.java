package com.sellelor.uc.Interfaces.event;

/**
 * 客户端事件接口
 *
 */
public interface IClientEvent {
    /**
     * The nested listener carries only OnPasswordModified, matching the outer interface's single
     * method.
     */
    interface OnPasswordModifiedListener {
        /**
         * 当密码修改后，接收到新密码的通知
         * 
         * @param password
         *            新密码
         * 
         */
        public abstract void OnPasswordModified(String password);
    }

    /**
     * 当密码修改后，接收到新密码的通知
     *
     * @param password
     *            新密码
     *
     */
    public void OnPasswordModified(String password);
}
