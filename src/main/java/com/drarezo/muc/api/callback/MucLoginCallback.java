package com.drarezo.muc.api.callback;

import com.drarezo.muc.api.model.LoginInfo;

/**
 * The outcome of one login (MucCore.pwdLogin / autoLogin with a callback).
 */
public interface MucLoginCallback {
    void success(LoginInfo loginInfo);

    void error(Throwable e);
}
