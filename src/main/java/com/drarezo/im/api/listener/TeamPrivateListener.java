package com.drarezo.im.api.listener;

/**
 * The result of a private team invitation.
 */
public interface TeamPrivateListener extends ImListener {

    void onResult(String invitedID, String invitedNickName, String aamPanel);
}
