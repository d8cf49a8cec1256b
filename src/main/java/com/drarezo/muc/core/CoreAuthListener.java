/*
 * Reacts to authentication events by updating MucStore. A successful login stores the returned
 * LoginInfo. A failed login wipes both the stored password and the login info, but only for a
 * fixed set of McHttpException error codes. A logout clears just the password. The remaining
 * callbacks defer to the interface's default methods.
 */
package com.drarezo.muc.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.drarezo.http.error.McHttpException;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.model.LoginInfo;

public class CoreAuthListener implements MucAuthListener {
    @Override
    public void onLoginSuccess(LoginInfo result) {
        MucStore.storeLoginInfo(result);
    }

    @Override
    public void onLoginFail(Throwable throwable) {
        // Only the listed McHttpException codes clear the password and login info. Any other code,
        // and any other exception type, leaves stored credentials untouched.
        if(throwable instanceof McHttpException){
            int errorCode = ((McHttpException) throwable).getErrorCode();
            switch (errorCode) {
                case 61003:
                case 61008:
                case 61012:
                case 61014:
                case 61016:
                case 61017:
                case 61018:
                case 60010:
                    MucStore.clearPW();
                    MucStore.clearLoginInfo();
                    break;
               default:
            }
        }

    }

    @Override
    public void onLogout() {
        MLog.i("onLogout");
        // Only the password is cleared, and the stored login info is kept.
        MucStore.clearPW();
    }

    @Override
    public void onStartLogin(boolean z) {
        MucAuthListener.super.onStartLogin(z);
    }

    /**
     * When this listener is registered as a lifecycle observer, remove runs automatically on
     * ON_DESTROY. It then delegates to the interface default.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void remove() {
        MucAuthListener.super.remove();
    }

}
