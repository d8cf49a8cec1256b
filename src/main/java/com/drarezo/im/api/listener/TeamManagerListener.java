package com.drarezo.im.api.listener;

/**
 * Managers added to or removed from a team.
 */
public interface TeamManagerListener extends ImListener {

    default void add(String account, String teamId, String[] uids, String[] accountState, String[] accountApp) {
    }

    default void remove(String account, String teamId, String[] uids, String[] accountState, String[] accountApp) {
    }
}
