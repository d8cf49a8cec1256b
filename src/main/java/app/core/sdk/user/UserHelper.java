package app.core.sdk.user;

import android.database.sqlite.SQLiteDatabase;

import com.drarezo.im.api.MIMClient;

import app.core.im.db.ImDbHelper;
import app.core.im.user.dao.FileDao;
import app.core.im.user.dao.TeamInfoDao;
import app.message.MessageCrypto;

/**
 * The signed-in user's IM data: the database named after the user (MessageCrypto.getDbFileName())
 * and the DAOs over it. switchUser() closes it, so the next access opens the new user's database.
 */
public final class UserHelper {

    private static final UserHelper INSTANCE = new UserHelper();

    private ImDbHelper helper;
    private final FileDao fileDao = new FileDao();
    private final TeamInfoDao teamInfoDao = new TeamInfoDao();

    public static UserHelper get() {
        return INSTANCE;
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new ImDbHelper(MIMClient.getContext(), MessageCrypto.getDbFileName());
        }
        return helper.getWritableDatabase();
    }

    public FileDao getFileDao() {
        return fileDao;
    }

    public TeamInfoDao getTeamInfoDao() {
        return teamInfoDao;
    }

    public synchronized void switchUser() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Deletes every row of the user's IM database.
     */
    public synchronized void clear() {
        SQLiteDatabase db = getDatabase();
        for (String table : new String[]{"Message", "Session", "TeamInfo", "TeamMember", "FileState", "FileSendRequest", "recall_msg"}) {
            db.delete(table, null, null);
        }
    }
}
