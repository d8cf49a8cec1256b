package com.branoro.rest.error;

/**
 * The organisation server has no such page of a department's members (paging past the end).
 */
public class PageNotFoundException extends Exception {
    public PageNotFoundException() {
        super("page not found");
    }
}
