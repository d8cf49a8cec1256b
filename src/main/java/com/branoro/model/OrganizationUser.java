package com.branoro.model;

/**
 * A user as a member of one department (departmentNumber), as the org server gives it: names
 * (cn, the English nameEn, the pinyin py used for sorting), contact numbers and mail, the
 * department and position, and three JSON texts: extras (the organisation's extension fields by
 * code), contactExtras (short numbers: short_phone, short_tel) and privateExtras (what only the
 * signed-in user keeps about this user, e.g. a memo).
 * It goes into Intents and Bundles as Serializable.
 */
public class OrganizationUser extends BaseOrganizationUser implements OrganizationNode {
    private String cn;
    private String nameEn;
    private String py;
    private String mobile;
    private String telephonenumber;
    private String mail;
    private String departmentName;
    private String departmentPathName;
    private String positionname;
    private String extras;
    private String contactExtras;
    private String privateExtras;
    /**
     * What a screen keeps with this user while it shows it; never sent or stored.
     */
    private transient Object tag;

    public OrganizationUser() {
    }

    @Override
    public String getId() {
        return uid;
    }

    @Override
    public String getName() {
        return cn;
    }

    @Override
    public String getOrgId() {
        return uid;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getPy() {
        return py;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTelephonenumber() {
        return telephonenumber;
    }

    public String getMail() {
        return mail;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDepartmentPathName() {
        return departmentPathName;
    }

    public String getPositionname() {
        return positionname;
    }

    public String getExtras() {
        return extras;
    }

    public String getContactExtras() {
        return contactExtras;
    }

    public String getPrivateExtras() {
        return privateExtras;
    }

    public Object getTag() {
        return tag;
    }
}
