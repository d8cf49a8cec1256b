/*
 * Part of the stand-in for the IM server (see ImPart): the team requests of the chat socket
 * (sid "team"). Each checks the caller's role, changes the team, answers with the team and its
 * members, and pushes a team notification to the members concerned.
 */
package standin.server.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class TeamService {

    private TeamService() {
    }

    static JsonObject handle(ChatServer chat, String uid, String cid, JsonObject data) {
        if ("search_own_team".equals(cid)) {
            return searchOwnTeam(chat, uid, ChatServer.string(data, "value"));
        }
        if ("create_team".equals(cid)) {
            return create(chat, uid, data);
        }
        String teamId = ChatServer.string(data, "id");
        if (teamId == null && data.has("team") && data.get("team").isJsonObject()) {
            teamId = ChatServer.string(data.getAsJsonObject("team"), "team_id");
        }
        Team team = teamId == null ? null : chat.teams().get(teamId);
        if (team == null) {
            return error(ChatServer.NOT_FOUND, "no such team");
        }
        if ("apply_team".equals(cid)) {
            return apply(chat, team, uid, ChatServer.string(data, "nick_in_team"));
        }
        if (!team.isMember(uid)) {
            if ("get_team_members".equals(cid)) {
                JsonObject result = new JsonObject();
                result.add("team", team.info());
                return result;
            }
            return error(ChatServer.FORBIDDEN, "not a member");
        }
        switch (cid) {
            case "get_team_members":
                return answer(team);
            case "leave_team":
                return leave(chat, team, uid);
            case "remove_team_members":
                return removeMembers(chat, team, uid, strings(data, "accounts"));
            case "add_team_managers":
                return addManagers(chat, team, uid, strings(data, "accounts"));
            case "remove_team_managers":
                return removeManagers(chat, team, uid, strings(data, "accounts"));
            case "transfer_managers":
                return transfer(chat, team, uid, ChatServer.string(data, "to"), data.has("leave") && data.get("leave").getAsBoolean());
            case "update_team":
                return update(chat, team, uid, data.getAsJsonObject("team"));
            case "update_team_head": {
                JsonObject change = new JsonObject();
                change.addProperty("headinfo", ChatServer.string(data, "headinfo"));
                return update(chat, team, uid, change);
            }
            case "pass_team_apply":
                return passApply(chat, team, uid, ChatServer.string(data, "to"), ChatServer.string(data, "nick_in_team"));
            case "reject_team_apply":
                return rejectApply(team, uid, ChatServer.string(data, "to"));
            case "add_team_members":
                return addMembers(chat, team, uid, strings(data, "accounts"));
            case "dismiss_team":
                return dismiss(chat, team, uid);
            case "update_team_member":
                return updateMember(chat, team, uid, data.has("memberinfo") ? data.getAsJsonObject("memberinfo") : new JsonObject());
            default:
                return error(ChatServer.BAD_REQUEST, "unknown team request " + cid);
        }
    }

    private static JsonObject leave(ChatServer chat, Team team, String uid) {
        if (uid.equals(team.owner())) {
            return error(ChatServer.FORBIDDEN, "the owner must transfer the team first");
        }
        List<String> to = new ArrayList<>(team.members.keySet());
        team.members.remove(uid);
        team.nicks.remove(uid);
        chat.notifyTeam(team, uid, ChatServer.MEMBER_LEFT, accounts(uid), to);
        return answer(team);
    }

    private static JsonObject removeMembers(ChatServer chat, Team team, String uid, List<String> accounts) {
        if (!team.canManage(uid)) {
            return error(ChatServer.FORBIDDEN, "not a manager");
        }
        for (String account : accounts) {
            if (account.equals(team.owner()) || !team.isMember(account)
                    || (Team.MANAGER.equals(team.members.get(account)) && !uid.equals(team.owner()))) {
                return error(ChatServer.FORBIDDEN, "cannot remove " + account);
            }
        }
        List<String> to = new ArrayList<>(team.members.keySet());
        for (String account : accounts) {
            team.members.remove(account);
            team.nicks.remove(account);
        }
        chat.notifyTeam(team, uid, ChatServer.MEMBER_REMOVED, accounts(accounts.toArray(new String[0])), to);
        return answer(team);
    }

    private static JsonObject addManagers(ChatServer chat, Team team, String uid, List<String> accounts) {
        if (!uid.equals(team.owner())) {
            return error(ChatServer.FORBIDDEN, "not the owner");
        }
        for (String account : accounts) {
            if (!Team.MEMBER.equals(team.members.get(account)) && !Team.MANAGER.equals(team.members.get(account))) {
                return error(ChatServer.FORBIDDEN, "cannot make " + account + " a manager");
            }
        }
        for (String account : accounts) {
            team.members.put(account, Team.MANAGER);
        }
        JsonObject body = accounts(accounts.toArray(new String[0]));
        body.addProperty("add", true);
        chat.notifyTeam(team, uid, ChatServer.MANAGERS_CHANGED, body, new ArrayList<>(team.members.keySet()));
        return answer(team);
    }

    private static JsonObject removeManagers(ChatServer chat, Team team, String uid, List<String> accounts) {
        if (!uid.equals(team.owner())) {
            return error(ChatServer.FORBIDDEN, "not the owner");
        }
        for (String account : accounts) {
            if (Team.MANAGER.equals(team.members.get(account))) {
                team.members.put(account, Team.MEMBER);
            }
        }
        JsonObject body = accounts(accounts.toArray(new String[0]));
        body.addProperty("add", false);
        chat.notifyTeam(team, uid, ChatServer.MANAGERS_CHANGED, body, new ArrayList<>(team.members.keySet()));
        return answer(team);
    }

    private static JsonObject transfer(ChatServer chat, Team team, String uid, String to, boolean leave) {
        if (!uid.equals(team.owner())) {
            return error(ChatServer.FORBIDDEN, "not the owner");
        }
        if (to == null || to.equals(uid) || !team.isMember(to)) {
            return error(ChatServer.BAD_REQUEST, "the new owner must be another member");
        }
        List<String> members = new ArrayList<>(team.members.keySet());
        team.members.put(to, Team.OWNER);
        if (leave) {
            team.members.remove(uid);
            team.nicks.remove(uid);
        } else {
            team.members.put(uid, Team.MEMBER);
        }
        JsonObject body = new JsonObject();
        body.addProperty("oldOwner", uid);
        body.addProperty("owner", to);
        body.addProperty("leave", leave);
        body.add("team", team.info());
        chat.notifyTeam(team, uid, ChatServer.OWNER_TRANSFERRED, body, members);
        return answer(team);
    }

    private static JsonObject update(ChatServer chat, Team team, String uid, JsonObject change) {
        if (!team.canManage(uid)) {
            return error(ChatServer.FORBIDDEN, "not a manager");
        }
        if (change == null) {
            return error(ChatServer.BAD_REQUEST, "no change");
        }
        if (change.has("name") && !change.get("name").isJsonNull()) {
            String name = change.get("name").getAsString().trim();
            if (name.isEmpty()) {
                return error(ChatServer.BAD_REQUEST, "empty name");
            }
            team.name = name;
        }
        if (change.has("headinfo") && !change.get("headinfo").isJsonNull()) {
            team.headinfo = change.get("headinfo").getAsString();
        }
        if (change.has("join_mode") && !change.get("join_mode").isJsonNull()) {
            team.joinMode = change.get("join_mode").getAsString();
        }
        if (change.has("client_custom") && !change.get("client_custom").isJsonNull()) {
            team.clientCustom = change.get("client_custom").getAsString();
        }
        JsonObject body = new JsonObject();
        body.add("team", team.info());
        chat.notifyTeam(team, uid, ChatServer.TEAM_UPDATED, body, new ArrayList<>(team.members.keySet()));
        JsonObject result = new JsonObject();
        result.add("team", team.info());
        return result;
    }

    private static JsonObject passApply(ChatServer chat, Team team, String uid, String to, String nick) {
        if (!team.canManage(uid)) {
            return error(ChatServer.FORBIDDEN, "not a manager");
        }
        if (to == null || chat.seed().user(to) == null) {
            return error(ChatServer.NOT_FOUND, "no such user");
        }
        team.applications.remove(to);
        if (!team.isMember(to)) {
            team.members.put(to, Team.MEMBER);
            if (nick != null) {
                team.nicks.put(to, nick);
            }
            JsonObject body = new JsonObject();
            body.add("team", team.info());
            JsonArray added = new JsonArray();
            added.add(team.member(to));
            body.add("members", added);
            chat.notifyTeam(team, uid, ChatServer.MEMBER_ADDED, body, new ArrayList<>(team.members.keySet()));
        }
        return answer(team);
    }

    /** A new team of uid (its owner) and the given accounts, named as asked. */
    private static JsonObject create(ChatServer chat, String uid, JsonObject data) {
        String name = ChatServer.string(data, "name");
        List<String> accounts = strings(data, "accounts");
        accounts.remove(uid);
        if (accounts.isEmpty()) {
            return error(ChatServer.BAD_REQUEST, "no members");
        }
        for (String account : accounts) {
            if (chat.seed().user(account) == null) {
                return error(ChatServer.NOT_FOUND, "no such user " + account);
            }
        }
        String appKey = ChatServer.string(data, "fApp");
        Team team = new Team(chat.newTeamId(), name == null || name.trim().isEmpty() ? defaultName(chat, uid, accounts) : name.trim(),
                appKey == null ? chat.seed().json().getAsJsonArray("apps").get(0).getAsJsonObject().get("appKey").getAsString() : appKey);
        String custom = ChatServer.string(data, "client_custom");
        team.clientCustom = custom == null ? "" : custom;
        team.members.put(uid, Team.OWNER);
        for (String account : accounts) {
            team.members.put(account, Team.MEMBER);
        }
        chat.teams().put(team.id, team);
        added(chat, team, uid, team.members.keySet());
        return answer(team);
    }

    private static String defaultName(ChatServer chat, String uid, List<String> accounts) {
        StringBuilder name = new StringBuilder(chat.seed().user(uid).name);
        for (String account : accounts.subList(0, Math.min(2, accounts.size()))) {
            name.append(", ").append(chat.seed().user(account).name);
        }
        return name.toString();
    }

    /** Tells the team's members that accounts joined (with their member rows). */
    static void added(ChatServer chat, Team team, String operator, Iterable<String> accounts) {
        JsonObject body = new JsonObject();
        body.add("team", team.info());
        JsonArray added = new JsonArray();
        for (String account : accounts) {
            added.add(team.member(account));
        }
        body.add("members", added);
        chat.notifyTeam(team, operator, ChatServer.MEMBER_ADDED, body, new ArrayList<>(team.members.keySet()));
    }

    private static JsonObject addMembers(ChatServer chat, Team team, String uid, List<String> accounts) {
        if (!team.canManage(uid) && !team.enableMemberInvite) {
            return error(ChatServer.FORBIDDEN, "members may not invite");
        }
        List<String> fresh = new ArrayList<>();
        for (String account : accounts) {
            if (chat.seed().user(account) == null) {
                return error(ChatServer.NOT_FOUND, "no such user " + account);
            }
            if (!team.isMember(account)) {
                fresh.add(account);
            }
        }
        for (String account : fresh) {
            team.members.put(account, Team.MEMBER);
            team.applications.remove(account);
        }
        if (!fresh.isEmpty()) {
            added(chat, team, uid, fresh);
        }
        return answer(team);
    }

    private static JsonObject dismiss(ChatServer chat, Team team, String uid) {
        if (!uid.equals(team.owner())) {
            return error(ChatServer.FORBIDDEN, "not the owner");
        }
        List<String> to = new ArrayList<>(team.members.keySet());
        chat.teams().remove(team.id);
        chat.notifyTeam(team, uid, ChatServer.DISMISSED, new JsonObject(), to);
        return new JsonObject();
    }

    /**
     * A user asks to join: noVerify adds it at once, needVerify keeps the application for the
     * owner and managers (pass_team_apply / reject_team_apply), rejectAll refuses.
     */
    private static JsonObject apply(ChatServer chat, Team team, String uid, String nick) {
        JsonObject result = new JsonObject();
        result.addProperty("teamId", team.id);
        if (team.isMember(uid)) {
            return result;
        }
        if ("rejectAll".equals(team.joinMode)) {
            return error(ChatServer.FORBIDDEN, "the team takes no applications");
        }
        if ("needVerify".equals(team.joinMode)) {
            team.applications.put(uid, nick == null ? "" : nick);
            return result;
        }
        team.members.put(uid, Team.MEMBER);
        if (nick != null) {
            team.nicks.put(uid, nick);
        }
        added(chat, team, uid, java.util.Collections.singletonList(uid));
        return result;
    }

    private static JsonObject rejectApply(Team team, String uid, String to) {
        if (!team.canManage(uid)) {
            return error(ChatServer.FORBIDDEN, "not a manager");
        }
        if (to == null || team.applications.remove(to) == null) {
            return error(ChatServer.NOT_FOUND, "no such application");
        }
        return new JsonObject();
    }

    private static JsonObject updateMember(ChatServer chat, Team team, String uid, JsonObject info) {
        String account = ChatServer.string(info, "accountid");
        if (account == null || !team.isMember(account) || (!account.equals(uid) && !team.canManage(uid))) {
            return error(ChatServer.FORBIDDEN, "cannot change this member");
        }
        if (info.has("nick_in_team") && !info.get("nick_in_team").isJsonNull()) {
            team.nicks.put(account, info.get("nick_in_team").getAsString());
        }
        return answer(team);
    }

    private static JsonObject searchOwnTeam(ChatServer chat, String uid, String value) {
        String v = value == null ? "" : value.toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (Team team : chat.teams().values()) {
            if (team.isMember(uid) && team.name.toLowerCase(Locale.ROOT).contains(v)) {
                found.add(team.info());
            }
        }
        JsonObject result = new JsonObject();
        result.add("teams", found);
        return result;
    }

    private static JsonObject answer(Team team) {
        JsonObject result = new JsonObject();
        result.add("team", team.info());
        result.add("members", team.memberList());
        return result;
    }

    private static JsonObject accounts(String... accounts) {
        JsonObject body = new JsonObject();
        JsonArray list = new JsonArray();
        for (String a : accounts) {
            list.add(a);
        }
        body.add("accounts", list);
        return body;
    }

    private static List<String> strings(JsonObject data, String key) {
        Set<String> values = new LinkedHashSet<>();
        if (data.has(key) && data.get(key).isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray(key)) {
                values.add(e.getAsString());
            }
        }
        return new ArrayList<>(values);
    }

    private static JsonObject error(int code, String msg) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("msg", msg);
        return e;
    }
}
