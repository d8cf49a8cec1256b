package com.drarezo.muc.api.callback;

import androidx.lifecycle.LifecycleObserver;

import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;

/**
 * Told of the MUC login's outcome. Registered with MucSdk.regAuthCallback; with a lifecycle it is
 * also its observer, and an implementation that marks remove() with ON_DESTROY is taken off then.
 */
public interface MucAuthListener extends LifecycleObserver {
    void onLoginSuccess(LoginInfo loginInfo);

    void onLoginFail(Throwable throwable);

    void onLogout();

    default void onStartLogin(boolean auto) {
    }

    default void remove() {
        MucSdk.getInstance().getAuthListener().remove(this);
    }
}
