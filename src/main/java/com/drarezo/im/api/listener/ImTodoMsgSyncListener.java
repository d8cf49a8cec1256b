package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;

import java.util.List;

/**
 * The user's to-do messages were synced.
 */
public interface ImTodoMsgSyncListener extends ImListener {
    default void success(List<IMMessage> list) {
    }
}
