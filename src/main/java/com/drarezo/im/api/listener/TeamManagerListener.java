package com.drarezo.im.api.listener;

/**
 * Managers added to or removed from a team (teamId), by operator.
 */
public interface TeamManagerListener extends ImListener {

    default void add(String teamId, String operator, String[] uids, String[] accountState, String[] accountApp) {
    }

    default void remove(String teamId, String operator, String[] uids, String[] accountState, String[] accountApp) {
    }
}
