package app.data.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;

import java.util.ArrayList;
import java.util.List;

import app.core.sdk.user.UserHelper;

/**
 * The Message table of the signed-in user's IM database.
 */
public final class MessageDao {

    public static final String TABLE = "Message";
    /** The localExt key of a to-do message's state. */
    public static final String TODO = "todo";

    private static final MessageDao INSTANCE = new MessageDao();

    public static MessageDao getInstance() {
        return INSTANCE;
    }

    private SQLiteDatabase db() {
        return UserHelper.get().getDatabase();
    }

    /**
     * Stores the messages whose mid is not stored yet; the others are left as they are.
     */
    public void createIfNotExists(List<IMMessage> messages) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (IMMessage m : messages) {
                long id = db.insertWithOnConflict(TABLE, null, toValues(m), SQLiteDatabase.CONFLICT_IGNORE);
                if (id > 0) {
                    m.setRowId(id);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores a message, replacing the stored one of the same mid.
     */
    public void createOrUpdateForNotify(IMMessage message) {
        ContentValues values = toValues(message);
        int n = db().update(TABLE, values, "mid = ?", new String[]{message.getMid()});
        if (n == 0) {
            message.setRowId(db().insert(TABLE, null, values));
        }
    }

    /**
     * Stores a message the user is sending, before the server gave it a mid.
     */
    public void createLocal(IMMessage message) {
        message.setRowId(db().insertOrThrow(TABLE, null, toValues(message)));
    }

    /**
     * Records the server's answer to a message sent with the given local sequence.
     */
    public void updateSendResult(String msgLocalSeq, String mid, long timestamp, int deliveryState) {
        ContentValues values = new ContentValues();
        if (mid != null) {
            values.put("mid", mid);
        }
        if (timestamp > 0) {
            values.put("timestamp", timestamp);
        }
        values.put("msgDeliveryState", deliveryState);
        db().update(TABLE, values, "msgLocalSeq = ?", new String[]{msgLocalSeq});
    }

    public IMMessage queryByMid(String mid) {
        List<IMMessage> found = queryMessages("SELECT * FROM Message WHERE mid = ?", new String[]{mid});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The latest messages of a session that are not deleted, oldest first.
     */
    public List<IMMessage> queryBySid(String sid, int limit) {
        List<IMMessage> found = queryMessages("SELECT * FROM (SELECT * FROM Message WHERE sId = ? AND msgIsDeleted = 0"
                + " ORDER BY timestamp DESC LIMIT ?) ORDER BY timestamp ASC", new String[]{sid, String.valueOf(limit)});
        return found;
    }

    public int delete(String mid) {
        return db().delete(TABLE, "mid = ?", new String[]{mid});
    }

    /**
     * Deletes every message of a session.
     */
    public void clear(String sid) {
        db().delete(TABLE, "sId = ?", new String[]{sid});
    }

    /**
     * Runs a query on the IM database and returns its rows by column name.
     */
    public List<IMRawColumn> query(String sql, String[] args) {
        List<IMRawColumn> rows = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            String[] names = c.getColumnNames();
            while (c.moveToNext()) {
                IMRawColumn row = new IMRawColumn();
                for (int i = 0; i < names.length; i++) {
                    row.put(names[i], c.isNull(i) ? null : c.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Fills message from a row of the Message table.
     */
    public void parse(IMRawColumn row, IMMessage message) {
        message.setRowId(row.getLong("id"));
        message.setMid(row.getString("mid"));
        message.setMsgLocalSeq(row.getString("msgLocalSeq"));
        message.setSId(row.getString("sId"));
        message.setFId(row.getString("fId"));
        message.setFName(row.getString("fName"));
        message.setToId(row.getString("toId"));
        message.setType(row.getInt("type"));
        message.setSubType(row.getInt("subType"));
        message.setBody(row.getString("body"));
        message.setScene(row.getString("scene"));
        message.setSetting(row.getString("setting"));
        message.setPush(row.getString("push"));
        message.setPushsound(row.getString("pushsound"));
        message.setPushMultiLang(row.getString("pushMultiLang"));
        message.setTimestamp(row.getLong("timestamp"));
        message.setTimestamp_u(row.getLong("timestamp_u"));
        message.setAtIds(row.getString("atIds"));
        message.setAtAppkeys(row.getString("atAppkeys"));
        message.setReadIds(row.getString("readIds"));
        message.setReadAppkeys(row.getString("readAppkeys"));
        message.setForwardId(row.getString("forwardId"));
        message.setfApp(row.getString("fApp"));
        message.setApp_key(row.getString("app_key"));
        message.setRemoteExt(row.getString("remoteExt"));
        message.setLocalExt(row.getString("localExt"));
        message.setMsgDeliveryState(row.getInt("msgDeliveryState"));
        message.setIsLocalRead(row.getInt("isLocalRead"));
        message.setVisible(row.getInt("visible"));
        message.setIsAtMe(row.getInt("isAtMe"));
        message.setMsgIsDeleted(row.getInt("msgIsDeleted"));
    }

    private List<IMMessage> queryMessages(String sql, String[] args) {
        List<IMMessage> messages = new ArrayList<>();
        for (IMRawColumn row : query(sql, args)) {
            IMMessage m = new IMMessage();
            parse(row, m);
            messages.add(m);
        }
        return messages;
    }

    private static ContentValues toValues(IMMessage m) {
        ContentValues v = new ContentValues();
        v.put("mid", m.getMid());
        v.put("msgLocalSeq", m.getMsgLocalSeq());
        v.put("sId", m.getSId());
        v.put("fId", m.getFId());
        v.put("fName", m.getFName());
        v.put("toId", m.getToId());
        v.put("type", m.getType());
        v.put("subType", m.getSubType());
        v.put("body", m.getBody());
        v.put("scene", m.getScene());
        v.put("setting", m.getSetting());
        v.put("push", m.getPush());
        v.put("pushsound", m.getPushsound());
        v.put("pushMultiLang", m.getPushMultiLang());
        v.put("timestamp", m.getTimestamp());
        v.put("timestamp_u", m.getTimestamp_u());
        v.put("atIds", m.getAtIds());
        v.put("atAppkeys", m.getAtAppkeys());
        v.put("readIds", m.getReadIds());
        v.put("readAppkeys", m.getReadAppkeys());
        v.put("forwardId", m.getForwardId());
        v.put("fApp", m.getfApp());
        v.put("app_key", m.getApp_key());
        v.put("remoteExt", m.getRemoteExt());
        v.put("localExt", m.getLocalExt());
        v.put("msgDeliveryState", m.getMsgDeliveryState());
        v.put("isLocalRead", m.getIsLocalRead());
        v.put("visible", m.getVisible());
        v.put("isAtMe", m.getIsAtMe());
        v.put("msgIsDeleted", m.getMsgIsDeleted());
        return v;
    }

    /**
     * The messages that mention the signed-in user (isAtMe) since the given time (ms), newest
     * first: the read ones (isLocalRead) or the unread ones; at most limit of them, all for 0.
     */
    public List<IMMessage> queryAtMsgList(boolean read, int limit, long since) {
        return queryMessages("SELECT * FROM Message WHERE isAtMe = 1 AND isLocalRead = ? AND msgIsDeleted = 0 AND timestamp >= ?"
                + " ORDER BY timestamp DESC LIMIT ?", new String[]{read ? "1" : "0", String.valueOf(since), String.valueOf(limit > 0 ? limit : -1)});
    }

    /** How many messages queryAtMsgList gives for the same arguments. */
    public long queryAtMsgCount(boolean read, int limit, long since) {
        return queryAtMsgList(read, limit, since).size();
    }

    /**
     * The messages the user keeps as to-dos (localExt "todo") in the given state (0: still to do),
     * newest first.
     */
    public List<IMMessage> queryTodoMsgList(int state) {
        return queryMessages("SELECT * FROM Message WHERE localExt LIKE ? AND msgIsDeleted = 0 ORDER BY timestamp DESC",
                new String[]{"%\"" + TODO + "\":\"" + state + "\"%"});
    }

    public long getTodoMsgCount(int state) {
        return queryTodoMsgList(state).size();
    }

    /**
     * The received messages of a session of one sub-type (e.g. its group notices), newest first.
     */
    public List<IMMessage> queryBySubType(String sid, int type, int subType) {
        return queryMessages("SELECT * FROM Message WHERE sId = ? AND type = ? AND subType = ? AND msgIsDeleted = 0"
                + " ORDER BY timestamp DESC", new String[]{sid, String.valueOf(type), String.valueOf(subType)});
    }

    /** The message was read on this device. */
    public void setLocalRead(String mid) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("isLocalRead", 1);
        db().update(TABLE, values, "mid = ?", new String[]{mid});
    }
}
