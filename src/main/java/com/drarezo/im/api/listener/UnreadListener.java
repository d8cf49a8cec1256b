package com.drarezo.im.api.listener;

/**
 * Changes of an unread count.
 */
public interface UnreadListener extends ImListener {

    void change(int unreadCount);
}
