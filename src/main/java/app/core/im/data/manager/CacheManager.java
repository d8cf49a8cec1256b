/*
 * Reads and writes the Session table in the signed-in user's database. It maps rows to IMSession
 * objects and announces the whole list to SessionUpdateListeners. Writes here do not notify anyone
 * by themselves, so a caller that changes sessions calls notifyChanged afterwards.
 */
package app.core.im.data.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.drarezo.im.api.listener.SessionUpdateListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.IMSession;

import java.util.ArrayList;
import java.util.List;

import app.core.sdk.user.UserHelper;
import app.data.manager.MessageDao;
import app.message.ListenerRegistry;

/**
 * The session list (Session table) of the signed-in user.
 */
public final class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call, so each query goes to the database of whoever is signed in at that
     * moment.
     */
    private SQLiteDatabase db() {
        return UserHelper.get().getDatabase();
    }

    public IMSession query(String sid) {
        // Only the first matching row is used; null when there is none.
        List<IMSession> found = read("SELECT * FROM Session WHERE sid = ?", new String[]{sid});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * All sessions, pinned ones first, then the most recent first.
     */
    public List<IMSession> queryAll() {
        return read("SELECT * FROM Session ORDER BY isTop DESC, last DESC", null);
    }

    public void save(IMSession s) {
        ContentValues v = new ContentValues();
        v.put("sid", s.getSid());
        v.put("uid", s.getUid());
        v.put("name", s.getName());
        v.put("last", s.getLast());
        v.put("unread", s.getUnread());
        v.put("isTop", s.isTop() ? 1 : 0);
        v.put("isShown", s.isShown() ? 1 : 0);
        v.put("serviceNo", s.getServiceNo());
        v.put("groupId", s.getGroupId());
        v.put("extra", s.getExtra());
        v.put("lastMid", s.getLastMid());
        v.put("lastBody", s.getLastBody());
        // With CONFLICT_REPLACE, a row that clashes with a unique constraint of the table is
        // replaced as a whole, so every column takes this session's value.
        db().insertWithOnConflict("Session", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Creates (or replaces) a session, taking its latest message from the Message table.
     */
    public IMSession createWithLatestMessage(IMSession.Builder builder) {
        // At most one message is asked for.
        List<IMMessage> latest = MessageDao.getInstance().queryBySid(builder.getSid(), 1);
        if (!latest.isEmpty()) {
            IMMessage m = latest.get(0);
            // The builder is built once just to read its current time, and the later of the two
            // times wins. For example, a builder last of 1000 and a message at 900 keeps 1000,
            // while a message at 1200 gives 1200.
            builder.lastMessage(m.getMid(), m.getBody()).last(Math.max(builder.build().getLast(), m.getMillisTimestamp()));
        }
        IMSession session = builder.build();
        save(session);
        return session;
    }

    public void toggleTopSession(String sid, boolean top) {
        ContentValues v = new ContentValues();
        v.put("isTop", top ? 1 : 0);
        // Only isTop changes, and no row is written when the sid is not in the table.
        db().update("Session", v, "sid = ?", new String[]{sid});
    }

    /**
     * Tells the SessionUpdateListeners that the session list changed.
     */
    public void notifyChanged() {
        // The list is read on the calling thread before the asynchronous delivery, so every
        // listener gets the same snapshot.
        List<IMSession> all = queryAll();
        ListenerRegistry.getInstance().get(SessionUpdateListener.class).async().forEach(l -> l.afterUpdate(all));
    }

    public void clear() {
        // Removes every session row and leaves the messages alone.
        db().delete("Session", null, null);
    }

    /**
     * Rows come through MessageDao's raw query. A flag column is true only when it holds exactly
     * 1.
     */
    private List<IMSession> read(String sql, String[] args) {
        List<IMSession> sessions = new ArrayList<>();
        for (IMRawColumn r : MessageDao.getInstance().query(sql, args)) {
            sessions.add(IMSession.builder()
                    .sid(r.getString("sid"))
                    .uid(r.getString("uid"))
                    .name(r.getString("name"))
                    .last(r.getLong("last"))
                    .unread(r.getInt("unread"))
                    .isTop(r.getInt("isTop") == 1)
                    .isShown(r.getInt("isShown") == 1)
                    .serviceNo(r.getString("serviceNo"))
                    .groupId(r.getString("groupId"))
                    .extra(r.getString("extra"))
                    .lastMessage(r.getString("lastMid"), r.getString("lastBody"))
                    .build());
        }
        return sessions;
    }
}
