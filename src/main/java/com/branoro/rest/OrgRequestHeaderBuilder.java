package com.branoro.rest;

/**
 * How much of a user or department the organisation server is asked for: max() all fields, min()
 * the few a name and an avatar need.
 */
public final class OrgRequestHeaderBuilder {
    private final boolean full;

    private OrgRequestHeaderBuilder(boolean full) {
        this.full = full;
    }

    public static OrgRequestHeaderBuilder max() {
        return new OrgRequestHeaderBuilder(true);
    }

    public static OrgRequestHeaderBuilder min() {
        return new OrgRequestHeaderBuilder(false);
    }
}
