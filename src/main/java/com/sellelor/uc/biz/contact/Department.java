/*
 * Department record that is compared and hashed by deptId alone. toString exists for logging.
 */
package com.sellelor.uc.biz.contact;

import java.io.Serializable;

/**
 * 功能描述：部门信息
 */
public class Department implements Serializable {
    private static final long serialVersionUID = -2390679588086111681L;

    public int deptId;
    public String deptName;
    public int parentId;
    public int totalNum; // 该部门下的总成员数
    public int staffNum;
    public long updateTime;
    public boolean isMyDept; // 标识当前部门是否是用户自己直属的部门，只用于自己的部门
    public int onlineNum;
    public boolean isBoss;

    /**
     * 构造方法
     */
    public Department() {
    }

    /**
     * Hash and equality use only deptId. getClass() is used instead of instanceof, so a subclass
     * never equals a Department.
     */
    @Override
    public int hashCode() {
        return 31 + deptId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Department other = (Department) obj;
        if (deptId != other.deptId)
            return false;
        return true;
    }


    @Override
    public String toString() {
        // Leaves out updateTime.
        return "Department{" +
                "deptID=" + deptId +
                ", deptName='" + deptName + '\'' +
                ", parentID=" + parentId +
                ", totalNum=" + totalNum +
                ", staffNum=" + staffNum +
                ", onlineNum=" + onlineNum +
                ", isMyDept=" + isMyDept +
                ", isBoss=" + isBoss +
                '}';
    }
}
