package com.drarezo.im.model;

import java.io.Serializable;

/**
 * One of the signed-in user's departments with its department group: groupId is empty while the
 * department has no group yet.
 */
public class DepartmentGroup implements Serializable {
    private String deptId;
    private String deptName;
    private String groupId;

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getGroupId() {
        return groupId;
    }
}
