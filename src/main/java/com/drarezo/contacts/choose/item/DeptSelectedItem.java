/*
 * Presents one organisation department as a chooser pick. The department id is both its avatar key
 * and its unique key, and its name is both display and sort text; it counts as a non-user with no
 * app key and group type 0.
 */
package com.drarezo.contacts.choose.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branoro.model.OrganizationDepart;

/**
 * A department as a pick, keyed by its id.
 */
public class DeptSelectedItem implements SelectedItem {
    private final OrganizationDepart depart;

    public DeptSelectedItem(OrganizationDepart depart) {
        this.depart = depart;
    }

    @Override
    public boolean isUser() {
        return false;
    }

    @Nullable
    @Override
    public String appkey() {
        return null;
    }

    @Override
    public Object avatarKey() {
        return depart.getDeptId();
    }

    @Override
    public String name() {
        return depart.getName();
    }

    @Override
    public String sortId() {
        return depart.getName();
    }

    @NonNull
    @Override
    public String uniqueKey() {
        return depart.getDeptId();
    }

    @Override
    public int getGroupType() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Only another department pick with the same id is equal, so a user or session pick whose
        // key matches a department id never is.
        return o instanceof DeptSelectedItem && uniqueKey().equals(((DeptSelectedItem) o).uniqueKey());
    }

    @Override
    public int hashCode() {
        return uniqueKey().hashCode();
    }
}
