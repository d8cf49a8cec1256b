package com.branoro.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.google.gson.Gson;

/**
 * The organisation's users that were loaded, kept by uid and app key (a user without an app key
 * belongs to the signed-in user's app), in the database of one signed-in user (owner).
 */
public class OrgUserDao {
    private static final String TABLE = "org_user";

    private final Context context;
    private final String owner;
    private final SQLiteOpenHelper helper;
    private final Gson gson = new Gson();

    public OrgUserDao(Context context, String owner) {
        this.context = context;
        this.owner = owner;
        helper = new SQLiteOpenHelper(context, "org_" + (owner == null ? "" : owner) + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT NOT NULL, appkey TEXT NOT NULL, json TEXT NOT NULL,"
                        + " PRIMARY KEY (uid, appkey))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public String getOwner() {
        return owner;
    }

    /**
     * The kept user, or null.
     */
    public OrganizationUser getUserFromCache(String uid, String appKey) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"json"}, "uid = ? AND appkey = ?",
                new String[]{uid, appKey(appKey)}, null, null, null)) {
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), OrganizationUser.class) : null;
        }
    }

    /**
     * The kept user, else the org server's (then kept); null when the server does not know the
     * user or can't be reached. Blocks.
     */
    public OrganizationUser searchUserByUid(String uid, String appKey) {
        OrganizationUser user = getUserFromCache(uid, appKey);
        if (user == null && !TextUtils.isEmpty(uid)) {
            try {
                user = Organization.getInstance(context).getUser(OrgRequestHeaderBuilder.max(), uid, appKey(appKey)).blockingFirst();
                save(user);
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        return user;
    }

    public void save(OrganizationUser user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.getUid());
        values.put("appkey", appKey(user.getAppkey()));
        values.put("json", gson.toJson(user));
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void close() {
        helper.close();
    }

    private static String appKey(String appKey) {
        return TextUtils.isEmpty(appKey) ? String.valueOf(MucSdk.appKey()) : appKey;
    }
}
