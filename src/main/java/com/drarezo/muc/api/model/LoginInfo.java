package com.drarezo.muc.api.model;

/**
 * The MUC server's answer to a login (emp/login): the session token, the user, the token password
 * for the next auto-login, and what the app must still do (bind the device, set a lock pattern).
 * With error 61021 it carries only loginLimitTime, the minutes the account stays locked.
 */
public class LoginInfo {
    private String accessToken;
    private UserInfo userInfo;
    private TokenPwdInfo tokenPwdInfo;
    private Integer loginLimitTime;
    private boolean doDeviceBind;
    private boolean signUnlockEnabled;

    public String getAccessToken() {
        return accessToken;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public TokenPwdInfo getTokenPwdInfo() {
        return tokenPwdInfo;
    }

    public Integer getLoginLimitTime() {
        return loginLimitTime;
    }

    public boolean isDoDeviceBind() {
        return doDeviceBind;
    }

    public boolean isSignUnlockEnabled() {
        return signUnlockEnabled;
    }

    /**
     * The password that logs in again without the user's own (passwordType 1).
     */
    public static class TokenPwdInfo {
        private String tokenPwd;

        public String getTokenPwd() {
            return tokenPwd;
        }
    }
}
