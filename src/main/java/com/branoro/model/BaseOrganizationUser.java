package com.branoro.model;

import java.io.Serializable;

/**
 * A user's place in the organisation: who (uid and app key, employee id) in which department
 * (departmentNumber, the department's id). The org server's user-access list is made of these:
 * the signed-in user's own places.
 */
public class BaseOrganizationUser implements Serializable {
    protected String uid;
    protected String appkey;
    protected String empId;
    protected String departmentNumber;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getEmpId() {
        return empId;
    }

    public String getDeptId() {
        return departmentNumber;
    }

    public void setDeptId(String deptId) {
        this.departmentNumber = deptId;
    }
}
