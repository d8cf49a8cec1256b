package com.branoro.map.sdk.rest.result;

/**
 * The workplace page configuration of an app: its config id (which the tag calls name) and
 * whether the user may edit the page's tags (isPageEdit 1).
 */
public class PageInfo {
    private String id;
    private int isPageEdit;

    public String getId() {
        return id;
    }

    public int getIsPageEdit() {
        return isPageEdit;
    }
}
