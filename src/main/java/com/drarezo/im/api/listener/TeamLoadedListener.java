package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.TeamInfo;

import java.util.List;

/**
 * The teams of the signed-in user were loaded from the server.
 */
public interface TeamLoadedListener extends ImListener {

    void success(List<TeamInfo> list);
}
