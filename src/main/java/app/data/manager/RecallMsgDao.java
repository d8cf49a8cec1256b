/*
 * Every call gets its database from UserHelper, so after switchUser the next call works on the
 * newly signed-in user's recall_msg table.
 */
package app.data.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarezo.im.api.model.RecallMsg;

import app.core.sdk.user.UserHelper;

/**
 * The recall_msg table: mids of recalled messages, so that a recalled message arriving later
 * (offline) is dropped.
 */
public final class RecallMsgDao {

    private static final RecallMsgDao INSTANCE = new RecallMsgDao();

    public static RecallMsgDao getInstance() {
        return INSTANCE;
    }

    public void save(RecallMsg recall) {
        ContentValues v = new ContentValues();
        v.put("mid", recall.getMid());
        v.put("timestamp", recall.getTimestamp());
        // If the new row breaks a uniqueness constraint, CONFLICT_REPLACE removes the old row and
        // inserts this one, so a repeated save does not throw.
        UserHelper.get().getDatabase().insertWithOnConflict("recall_msg", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean contains(String mid) {
        try (Cursor c = UserHelper.get().getDatabase().rawQuery("SELECT 1 FROM recall_msg WHERE mid = ?", new String[]{mid})) {
            // moveToFirst is true when at least one row matched, and the try-with-resources closes
            // the cursor either way.
            return c.moveToFirst();
        }
    }
}
