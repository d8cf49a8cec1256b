package com.branoro.map.sdk.rest.result;

/**
 * The request that removes a stored mail account of the user.
 */
public class DeleteMailBean {
    public String emailAddr;
}
