package com.branoro.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a department's children from the org server: page (1-based) of pages; the users
 * of that page, and on the first page the department's sub-departments.
 */
public class PagerUserData {
    private int page;
    private int pages;
    private List<OrganizationDepart> departs;
    private List<OrganizationUser> users;

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public List<OrganizationDepart> getDeparts() {
        return departs;
    }

    public List<OrganizationUser> getUsers() {
        return users;
    }

    /**
     * The children of one department gathered page by page: getPage() is the next page to load,
     * 0 once the last page is in. Loading another department starts it over. With
     * throwException false, a page that fails after the first one is kept in getException() and
     * ends the paging, and what was loaded so far stays shown.
     */
    public static class Storage {
        private boolean started;
        private String deptId;
        private int page = 1;
        private boolean throwException;
        private Throwable exception;
        private final List<OrganizationDepart> departs = new ArrayList<>();
        private final List<OrganizationUser> users = new ArrayList<>();

        public void setThrowException(boolean throwException) {
            this.throwException = throwException;
        }

        public boolean isThrowException() {
            return throwException;
        }

        public Throwable getException() {
            return exception;
        }

        public void setException(Throwable exception) {
            this.exception = exception;
            page = 0;
        }

        public int getPage() {
            return page;
        }

        /**
         * Whether this holds the children of the department with this id (null: the root).
         */
        public boolean holds(String deptId) {
            return started && TextUtils.equals(this.deptId, deptId);
        }

        public boolean isEmpty() {
            return departs.isEmpty() && users.isEmpty();
        }

        /**
         * Starts over for the department with this id.
         */
        public void start(String deptId) {
            started = true;
            this.deptId = deptId;
            page = 1;
            exception = null;
            departs.clear();
            users.clear();
        }

        /**
         * Adds a loaded page and moves on to the next one.
         */
        public void add(PagerUserData data) {
            if (data.getDeparts() != null) {
                departs.addAll(data.getDeparts());
            }
            if (data.getUsers() != null) {
                users.addAll(data.getUsers());
            }
            page = data.getPage() < data.getPages() ? data.getPage() + 1 : 0;
        }

        public List<OrganizationDepart> getDeparts() {
            return departs;
        }

        public List<OrganizationUser> getUsers() {
            return users;
        }

        public void destroy() {
            start(null);
            started = false;
        }
    }
}
