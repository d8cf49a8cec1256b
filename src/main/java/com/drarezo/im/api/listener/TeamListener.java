package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;

import java.util.List;

/**
 * Team events of the IM core, raised from the team notifications the server pushes.
 */
public interface TeamListener extends ImListener {

    default void created(TeamInfo teamInfo) {
    }

    default void p2pJoined(TeamInfo team, IMMessage imMessage) {
    }

    /** The team's name, head or settings changed. */
    default void infoChange(TeamInfo teamInfo) {
    }

    /** The owner changed. */
    default void creatorChange(String oldCreator, String newCreator, String teamId) {
    }

    /** Others joined the team (uids, with their app keys in accountApps), added by addBy. */
    default void membersAdded(List<String> uids, String teamId, String addBy, List<String> accountStates, List<String> accountApps) {
    }

    /** A member was removed (by operator) or left. */
    default void memberLeaved(String account, String teamId, String operator, String accountState, String accountApp) {
    }

    /** The signed-in user is no longer a member of the team. */
    default void quit(String teamId, String operateId, String username, String extra) {
    }

    default void dismissed(String teamId, String operatorUsername, String sessionId, String extra) {
    }
}
