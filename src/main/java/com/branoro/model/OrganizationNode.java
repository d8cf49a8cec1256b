package com.branoro.model;

import java.io.Serializable;

/**
 * One node of the organisation tree: a department (OrganizationDepart) or a user in a department
 * (OrganizationUser). getOrgId is what the node is known by in the organisation: the department's
 * id, or the user's uid.
 */
public interface OrganizationNode extends Serializable {
    String getId();

    String getName();

    String getOrgId();
}
