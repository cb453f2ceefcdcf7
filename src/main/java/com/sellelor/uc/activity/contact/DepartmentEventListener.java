/*
 * Callbacks for a department being tapped or long-pressed, given its ID.
 */
package com.sellelor.uc.activity.contact;

/**
 * 部门点击事件监听接口
 */
public interface  DepartmentEventListener {
    public void onDeptClick(int deptID);
    
    public void onDeptLongClick(int deptID);
    
}
