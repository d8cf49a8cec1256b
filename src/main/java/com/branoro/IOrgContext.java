/*
 * Declares what a host must provide to the organization module: the application context, the
 * signed-in user's uid, token and employee id, server addresses, app key and version, mode and
 * permission flags. Re-login handling and exception reporting come from the two parent interfaces.
 */
package com.branoro;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.http.rx.IGetRequestReLoginFunction;

import app.core.ExceptionReporter;

public interface IOrgContext extends IGetRequestReLoginFunction, ExceptionReporter {

    @NonNull
    Context getApplicationContext();
    //获取当前用户的uid
    @NonNull String getUid();
    //获取当前用户的token
    @NonNull String getAccessToken();

    @NonNull
    String getEmpId();

    /**
     * May return null, unlike the other string getters, so callers must check it.
     */
    @Nullable
    String getContactAccessList();
    //获取服务器地址
    @NonNull String getHost();
    //获取组织服务器地址
    @NonNull String getOrgServerUrl();

    @NonNull
    String getBaseAppKey();

    int getOrgVersion();

     /**
     * 是否全路径
     */
    boolean isFullPathMode();

    /**
     * 是否是调试版本
     */
    boolean isDebug();

    /**
     * 是否授权
     */
    boolean granted();
    @Override
    void reportException(Throwable e);
}
