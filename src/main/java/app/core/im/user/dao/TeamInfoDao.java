/*
 * Stores and reads the cached rows of teams and their members in two SQLite tables. Reads go
 * through MessageDao.getInstance().query, while writes use the database that UserHelper gives.
 * Each TeamInfo or Member field maps to one column. saveMembers replaces a team's whole member
 * list in one transaction, and the single-member methods change one row at a time.
 */
package app.core.im.user.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;

import java.util.ArrayList;
import java.util.List;

import app.core.sdk.user.UserHelper;
import app.data.manager.MessageDao;

/**
 * The TeamInfo and TeamMember tables: the teams the signed-in user is in, and their members.
 */
public final class TeamInfoDao {

    /**
     * Fetched from UserHelper on every call rather than held in a field.
     */
    private SQLiteDatabase db() {
        return UserHelper.get().getDatabase();
    }

    public TeamInfo queryBySid(String teamId) {
        // The loop returns on the first matching row, so at most one TeamInfo comes back; when no
        // row has this team_id the method returns null.
        for (IMRawColumn r : MessageDao.getInstance().query("SELECT * FROM TeamInfo WHERE team_id = ?", new String[]{teamId})) {
            TeamInfo t = new TeamInfo();
            t.team_id = r.getString("team_id");
            t.name = r.getString("name");
            t.app_key = r.getString("app_key");
            t.owner = r.getString("owner");
            t.headinfo = r.getString("headinfo");
            t.join_mode = r.getString("join_mode");
            // The flag is stored as an integer, 1 for true and 0 for false (see save); any other
            // stored value reads as false.
            t.enable_member_invite = r.getInt("enable_member_invite") == 1;
            t.clientCustom = r.getString("client_custom");
            t.member_num = r.getInt("member_num");
            t.depart = r.getInt("depart");
            t.timeTag = r.getString("timeTag");
            return t;
        }
        return null;
    }

    public void save(TeamInfo t) {
        ContentValues v = new ContentValues();
        v.put("team_id", t.team_id);
        v.put("name", t.name);
        v.put("app_key", t.app_key);
        v.put("owner", t.owner);
        v.put("headinfo", t.headinfo);
        v.put("join_mode", t.join_mode);
        v.put("enable_member_invite", t.enable_member_invite ? 1 : 0);
        v.put("client_custom", t.clientCustom);
        v.put("member_num", t.member_num);
        v.put("depart", t.depart);
        v.put("timeTag", t.timeTag);
        // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique or primary
        // key replaces it instead of failing, so save serves for both insert and update.
        db().insertWithOnConflict("TeamInfo", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Forgets a team and its members.
     */
    public void delete(String teamId) {
        db().delete("TeamInfo", "team_id = ?", new String[]{teamId});
        // The member rows go too, so queryMembers gives an empty list for this team afterwards.
        db().delete("TeamMember", "team_id = ?", new String[]{teamId});
    }

    public List<Member> queryMembers(String teamId) {
        List<Member> members = new ArrayList<>();
        // Ordering by rowid returns the members in the order they were inserted, which after
        // saveMembers is the order of its list.
        for (IMRawColumn r : MessageDao.getInstance().query("SELECT * FROM TeamMember WHERE team_id = ? ORDER BY rowid", new String[]{teamId})) {
            Member m = new Member();
            m.team_id = r.getString("team_id");
            m.account = r.getString("accountid");
            m.accountApp = r.getString("appKey");
            m.nick_in_team = r.getString("nick_in_team");
            m.role = r.getString("role");
            members.add(m);
        }
        return members;
    }

    /**
     * Replaces the stored members of a team.
     */
    public void saveMembers(String teamId, List<Member> members) {
        SQLiteDatabase db = db();
        // The delete and all inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the previous members stay.
        db.beginTransaction();
        try {
            db.delete("TeamMember", "team_id = ?", new String[]{teamId});
            for (Member m : members) {
                // This overwrites team_id on the caller's Member objects, so each one is stored
                // under this team whatever it held before.
                m.team_id = teamId;
                saveMember(m);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveMember(Member m) {
        ContentValues v = new ContentValues();
        v.put("team_id", m.team_id);
        v.put("accountid", m.account);
        // A null appKey is stored as an empty string, so the column never holds null from this
        // path.
        v.put("appKey", m.accountApp == null ? "" : m.accountApp);
        v.put("nick_in_team", m.nick_in_team);
        v.put("role", m.role);
        db().insertWithOnConflict("TeamMember", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeMember(String teamId, String account) {
        db().delete("TeamMember", "team_id = ? AND accountid = ?", new String[]{teamId, account});
    }

    public void setRole(String teamId, String account, String role) {
        ContentValues v = new ContentValues();
        v.put("role", role);
        // Only the role column changes; when no row matches team and account, nothing is updated
        // and no row is added.
        db().update("TeamMember", v, "team_id = ? AND accountid = ?", new String[]{teamId, account});
    }
}
