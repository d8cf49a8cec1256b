package com.branoro.model;

/**
 * A menu item that a web page host offers (WebPageCallback.onMenuSelected); the first commit
 * reads none of its members.
 */
public class MenuInfo {
}
