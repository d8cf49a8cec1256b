package com.drarezo.muc.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.drarezo.base.BaseApplication;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.error.MucAuthException;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UserInfo;
import com.drarezo.muc.core.MucCoreImpl;
import com.drarezo.muc.core.MucStore;
import com.drarezo.util.BuildConfigHelper;

/**
 * The entry to the MUC (user centre) client: the one MucCore of the application, on the MUC
 * server of the build's settings (BuildConfigHelper.baseHost() + "muc/v5/app/"), and the signed-in
 * user's ids and token from the stored login.
 */
public final class MucSdk {
    private static MucCore instance;

    private MucSdk() {
    }

    public static synchronized MucCore getInstance() {
        Context app = BaseApplication.getInstance();
        if (instance == null || instance.getContext() != app) {
            instance = new MucCoreImpl(app, new MucOption(BuildConfigHelper.appKey(), BuildConfigHelper.baseHost() + "muc/v5/app/"));
        }
        return instance;
    }

    /**
     * Listens to logins; with a lifecycle the listener is also its observer (see MucAuthListener).
     */
    public static void regAuthCallback(MucAuthListener listener, @Nullable Lifecycle lifecycle) {
        getInstance().getAuthListener().add(listener);
        if (lifecycle != null) {
            lifecycle.addObserver(listener);
        }
    }

    /**
     * Whether a stored login can sign in again without the password (auto-login).
     */
    public static boolean canLogin() {
        LoginInfo loginInfo = loginInfo();
        return MucStore.isValidLoginInfo(loginInfo) && !TextUtils.isEmpty(MucStore.lastAutoPassword());
    }

    public static void clearLoginInfo() {
        MucCoreImpl.clearLoginInfo();
        ((MucCoreImpl) getInstance()).loginInfo = null;
    }

    public static UserInfo curUserInfo() {
        LoginInfo loginInfo = loginInfo();
        return loginInfo != null ? loginInfo.getUserInfo() : null;
    }

    /**
     * The signed-in user's uid, "" when nobody is signed in.
     */
    public static String uid() {
        UserInfo userInfo = curUserInfo();
        return userInfo != null && userInfo.getUid() != null ? userInfo.getUid() : "";
    }

    @Nullable
    public static String empId() {
        UserInfo userInfo = curUserInfo();
        return userInfo != null ? userInfo.getEmpId() : null;
    }

    /**
     * The session token of the last login, "" when nobody is signed in.
     */
    public static String accessToken() {
        LoginInfo loginInfo = loginInfo();
        return loginInfo != null && loginInfo.getAccessToken() != null ? loginInfo.getAccessToken() : "";
    }

    public static String appKey() {
        return getInstance().getOption().appKey;
    }

    @Nullable
    private static LoginInfo loginInfo() {
        try {
            return getInstance().getLoginInfo();
        } catch (MucAuthException e) {
            return null;
        }
    }
}
