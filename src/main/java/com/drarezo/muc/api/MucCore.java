/*
 * Most operations come in two forms: one returns an Observable the caller must subscribe to, and
 * the other takes a MucLoginCallback or MucUserInfoCallback. MucSdk reaches the one implementation
 * through getInstance() and reads appKey, the context and the stored login through it. Login
 * listeners live in the collection from getAuthListener().
 */
package com.drarezo.muc.api;

import android.content.Context;

import com.drarezo.http.result.Result;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.callback.MucUserInfoCallback;
import com.drarezo.muc.api.model.IdmInfo;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UploadPhotoInfo;
import com.drarezo.muc.api.model.UserDetail;
import com.drarezo.muc.core.MucCoreImpl;

import java.util.Collection;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * The MUC (user centre) client: login, auto-login and logout, the stored login, the user's
 * profile, single sign-on and meeting rooms. MucSdk.getInstance() gives the one instance.
 */
public interface MucCore {
    /**
     * This returns the live collection itself: MucSdk.regAuthCallback adds to it and
     * MucAuthListener.remove takes from it.
     */
    Collection<MucAuthListener> getAuthListener();

    /**
     * MucSdk.getInstance compares this with the application object and builds a new client when
     * they differ.
     */
    Context getContext();

    MucOption getOption();

    Observable<Boolean> updateSignature(String signature);

    Observable<Result<UploadPhotoInfo>> uploadPhoto(String fieldKey, String path);

    void logout();

    Observable<Result<LoginInfo>> pwdLogin(String account, String password);

    Observable<Result<LoginInfo>> autoLogin();

    Observable<Result<IdmInfo>> fetchIdmToken(Context context, String account, String password, String appKey);

    String idmToken();

    String lastAccount();

    String lastPassword();

    /**
     * This throws MucAuthException when no login is stored; MucSdk.loginInfo turns that into null.
     */
    LoginInfo getLoginInfo();

    UserDetail getUserInfo();

    void pwdLogin(String account, String password, MucLoginCallback callback);

    void autoLogin(MucLoginCallback callback);

    void getMeetingRooms(MucCoreImpl.OnGetMeetingRoomListenner listener, String url);

    /**
     * The returned Disposable lets the caller cancel the fetch, for example when its screen
     * closes.
     */
    Disposable getUserInfo(MucUserInfoCallback callback);

    void handlerResultListener(Result<LoginInfo> loginResult);

    void updateIdmToken();
}
