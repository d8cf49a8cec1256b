package com.drarezo.muc.api.callback;

import com.drarezo.muc.api.model.UserDetail;

/**
 * The outcome of fetching the user's profile (MucCore.getUserInfo with a callback).
 */
public interface MucUserInfoCallback {
    void success(UserDetail userDetail);

    void error(Throwable e);
}
