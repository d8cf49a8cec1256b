/*
 * Persists session values as string key/value rows through the MucInfo DAO and offers typed
 * accessors for the account, passwords, login info, IDM info and user detail. Objects are stored
 * as Gson JSON, and the password is stored through MdCipher. Accessors log storage or parsing
 * errors and return null, except lastLoginInfo, which throws MucAuthException when no login info
 * can be read. storeLoginInfo also saves the token password that automatic login later sends.
 */
package com.drarezo.muc.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.error.MucAuthException;
import com.drarezo.muc.api.model.IdmInfo;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UserDetail;
import com.drarezo.muc.core.db.MucDbHelper;
import com.drarezo.muc.core.db.MucInfo;
import com.drarezo.util.AlgorithmUtils;

import app.core.ExceptionReporter;

import java.sql.SQLException;

public class MucStore {

    public static final String LAST_IDM = "last_idm";

    public static final String LAST_USER_DETAIL = "last_user_detail";

    public static final String LAST_LOGIN_INFO = "last_login_info";

    public static final String LAST_PW = "last_pw";

    public static final String LAST_AUTO_PW = "last_auto_pw";
    public static final String SP_USER_KEY = "loginUser";
    public static final String LAST_ACCOUNT = "last_account";

    /**
     * createOrUpdate replaces any row with the same key, so each key holds at most one value. The
     * method returns true when at least one row changed.
     */
    public static boolean save(String key, String value) throws SQLException {
        return MucDbHelper.getHelper().getMucDao().createOrUpdate(new MucInfo(key, value)).getNumLinesChanged() > 0;
    }

    /**
     * Returns null when no row exists for key.
     */
    public static String query(String key) throws SQLException {
        MucInfo mucInfo = MucDbHelper.getHelper().getMucDao().queryForId(key);
        if (mucInfo != null) {
            return mucInfo.getValue();
        }
        return null;
    }

    public static void remove(String... keys) throws SQLException {
        for (String key : keys) {
            MucDbHelper.getHelper().getMucDao().deleteById(key);
        }

    }

    public static void clearPW() {
        try {
            // Removes both stored passwords but keeps the account and the login info.
            remove(LAST_PW, LAST_AUTO_PW);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static void clearLoginInfo() {
        try {
            // Logs a fresh exception so the log records the stack of whoever cleared the session.
            MLog.e(new RuntimeException("clearLoginInfo"));
            // The account and IDM entries are kept, so lastAccount still returns a value after
            // clearing.
            remove(LAST_LOGIN_INFO, LAST_USER_DETAIL, LAST_PW, LAST_AUTO_PW);
        } catch (Exception e) {
            MLog.e(e);
        }
    }


    public static void storePassword(String password) {
        try {
            MLog.i("storePassword");
            // Stored encrypted with MdCipher; lastPassword reverses it.
            save(LAST_PW, AlgorithmUtils.MdCipher.encryptString(password));
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static void storeAutoPassword(String autoPassword) {
        try {
            // An empty token password is ignored, which leaves any earlier one in place.
            if (!TextUtils.isEmpty(autoPassword)) {
                MLog.i("storeAutoPassword");
                save(LAST_AUTO_PW, autoPassword);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }


    public static String lastPassword() {
        try {
            // Any exception while reading or decrypting is logged and yields null.
            return AlgorithmUtils.MdCipher.decryptString(query(LAST_PW));
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    public static void storeLastAccount(String lastAccount) {
        try {
            save(LAST_ACCOUNT, lastAccount);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Nullable
    public static String lastAutoPassword() {
        try {
            return query(LAST_AUTO_PW);
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    @Nullable
    public static String lastAccount() {
        try {
            return query(LAST_ACCOUNT);
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    @NonNull
    public static LoginInfo lastLoginInfo() {
        LoginInfo loginInfo = null;
        try {
            // A parse or storage error is logged and leaves loginInfo null, so it ends in
            // MucAuthException below.
            loginInfo = new Gson().fromJson(query(LAST_LOGIN_INFO), LoginInfo.class);
        } catch (Exception e) {
            MLog.e(e);
        }
        if (loginInfo == null) {
            MLog.e("lastLoginInfo login == null");
            throw new MucAuthException();
        }
        return loginInfo;
    }

    public static void storeLoginInfo(LoginInfo loginInfo) {
        try {
            // Only info with non-empty uid and empId is saved. Otherwise nothing is stored, and
            // the user info part is reported if the SDK context implements ExceptionReporter.
            if (isValidLoginInfo(loginInfo)) {
                MLog.i("storeLoginInfo");
                save(LAST_LOGIN_INFO, new Gson().toJson(loginInfo));
                // This token password is what packAutoParams later sends for automatic login.
                if (loginInfo.getTokenPwdInfo() != null) {
                    storeAutoPassword(loginInfo.getTokenPwdInfo().getTokenPwd());
                }
            } else {//非空性校验上报
                if (MucSdk.getInstance().getContext() instanceof ExceptionReporter) {
                    ((ExceptionReporter) MucSdk.getInstance().getContext()).
                            reportException(new IllegalArgumentException("Invalid login info : " + new Gson().toJson(loginInfo == null ? null : loginInfo.getUserInfo())));
                }
            }
            // Reads the row back to log whether any login info is now stored.
            MLog.i("testMucStore:" + !TextUtils.isEmpty(query(LAST_LOGIN_INFO)));
        } catch (Exception e) {
            MLog.e("storeLoginInfo fail");
            MLog.e(e);
        }
    }

    public static void storeIdmInfo(String idmInfo) {
        try {
            save(LAST_IDM, idmInfo);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public static IdmInfo lastIdmInfo() {
        try {
            String jsonString = query(LAST_IDM);
            // An empty string, as written by logout, counts as no IDM info.
            if (!TextUtils.isEmpty(jsonString)) {
                return new Gson().fromJson(jsonString, IdmInfo.class);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    public static void storeUserInfo(UserDetail userDetail) {
        try {
            MLog.i("storeUserInfo");
            save(LAST_USER_DETAIL, new Gson().toJson(userDetail));
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Nullable
    public static UserDetail userInfo() {
        UserDetail userDetail = null;
        try {
            userDetail = new Gson().fromJson(query(LAST_USER_DETAIL), UserDetail.class);
        } catch (Exception e) {
            MLog.e(e);
        }
        return userDetail;
    }

    public static boolean isValidLoginInfo(LoginInfo loginInfo) {
        // Stricter than validateLoginResult: uid and empId must both be non-empty, not merely
        // non-null.
        return loginInfo != null
                && loginInfo.getUserInfo() != null
                && !TextUtils.isEmpty(loginInfo.getUserInfo().getUid())
                && !TextUtils.isEmpty(loginInfo.getUserInfo().getEmpId());
    }
}
