package com.branoro.model;

/**
 * A department of the organisation, as the org server gives it: its id, name, how many people
 * it holds (its sub-departments included) and whether it has sub-departments (hasSubs > 0).
 * The root of the tree (Organization.getRoot) has neither id nor name.
 */
public class OrganizationDepart implements OrganizationNode {
    private String id;
    private String name;
    private int empCount;
    private int hasSubs;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getOrgId() {
        return id;
    }

    public String getDeptId() {
        return id;
    }

    public int getEmpCount() {
        return empCount;
    }

    public int getHasSubs() {
        return hasSubs;
    }
}
