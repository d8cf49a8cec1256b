package com.branoro.database.factory;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.database.dao.OrgUserDao;
import com.drarezo.muc.api.MucSdk;

/**
 * The organisation's local tables of the signed-in user (each user has a database of their own,
 * so nothing kept for one is shown to the next).
 */
public final class OrgDaoFactory {
    private static OrgUserDao userDao;

    private OrgDaoFactory() {
    }

    public static synchronized OrgUserDao getUserDao(Context context) {
        String owner = MucSdk.uid();
        if (userDao == null || !TextUtils.equals(userDao.getOwner(), owner)) {
            if (userDao != null) {
                userDao.close();
            }
            userDao = new OrgUserDao(context.getApplicationContext(), owner);
        }
        return userDao;
    }
}
