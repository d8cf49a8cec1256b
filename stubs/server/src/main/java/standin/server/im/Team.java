/*
 * Part of the stand-in for the IM server (see ImPart): one team and its members with their
 * roles, as the team service keeps them.
 */
package standin.server.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Team {
    static final String OWNER = "1";
    static final String MANAGER = "2";
    static final String MEMBER = "3";

    final String id;
    String name;
    String appKey;
    String headinfo = "";
    String joinMode = "noVerify";
    boolean enableMemberInvite = true;
    String clientCustom = "";
    /** account -> role (OWNER "1", MANAGER "2", MEMBER "3", as the client reads them), in joining order */
    final Map<String, String> members = new LinkedHashMap<>();
    /** account -> nick in the team */
    final Map<String, String> nicks = new LinkedHashMap<>();
    /** The department of a department group, else null. */
    String deptId;
    /** Applications waiting for the owner or a manager: account -> the nick it asked for. */
    final Map<String, String> applications = new LinkedHashMap<>();

    Team(String id, String name, String appKey) {
        this.id = id;
        this.name = name;
        this.appKey = appKey;
    }

    String owner() {
        for (Map.Entry<String, String> e : members.entrySet()) {
            if (OWNER.equals(e.getValue())) {
                return e.getKey();
            }
        }
        return null;
    }

    boolean isMember(String account) {
        return members.containsKey(account);
    }

    /** The owner or a manager. */
    boolean canManage(String account) {
        String role = members.get(account);
        return OWNER.equals(role) || MANAGER.equals(role);
    }

    JsonObject info() {
        JsonObject t = new JsonObject();
        t.addProperty("team_id", id);
        t.addProperty("name", name);
        t.addProperty("app_key", appKey);
        t.addProperty("owner", owner());
        t.addProperty("headinfo", headinfo);
        t.addProperty("join_mode", joinMode);
        t.addProperty("enable_member_invite", enableMemberInvite);
        t.addProperty("client_custom", clientCustom);
        t.addProperty("member_num", members.size());
        t.addProperty("depart", deptId == null ? 0 : 1);
        return t;
    }

    JsonObject member(String account) {
        JsonObject m = new JsonObject();
        m.addProperty("team_id", id);
        m.addProperty("accountid", account);
        m.addProperty("appKey", appKey);
        m.addProperty("nick_in_team", nicks.get(account));
        m.addProperty("role", members.get(account));
        return m;
    }

    JsonArray memberList() {
        JsonArray list = new JsonArray();
        for (String account : members.keySet()) {
            list.add(member(account));
        }
        return list;
    }
}
