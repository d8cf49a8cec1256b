/*
 * Processes team notifications in two steps. handle() runs once per message, writes team, member
 * and role changes to TeamInfoDao at once, and queues the listener calls as Runnables in events.
 * finish() then runs that queue in arrival order and empties it. Listeners therefore hear of a
 * change only after the tables already hold it. The queue is an unsynchronized list that both
 * methods share.
 */
package app.message;

import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.core.im.user.dao.TeamInfoDao;
import app.core.sdk.user.UserHelper;
import app.core.im.util.JsonFields;

/**
 * Applies the team notifications the server pushes to a team's members (members added, removed
 * or left, owner transferred, managers changed, team updated or dismissed) to the local team
 * tables, keeps the notification as a tip of the team chat, and tells the TeamListeners in
 * finish(). Body: {"teamId", "operator", "team":{...}, "accounts":[...], "account_appkeys":[...],
 * "owner", "oldOwner", "leave", "add", "members":[...]}.
 */
public class GroupNotifyHandler {

    private final Gson gson = new Gson();
    private final List<Runnable> events = new ArrayList<>();

    /**
     * The notification is kept as a chat tip even when its body is not JSON: it joins both lists
     * before parsing, and a parse failure only skips the table updates and events.
     */
    public void handle(IMMessage message, List<IMMessage> received, List<IMMessage> forStorage) {
        received.add(message);
        forStorage.add(message);
        JsonObject body;
        try {
            body = JsonParser.parseString(message.getBody()).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        TeamInfoDao dao = UserHelper.get().getTeamInfoDao();
        String teamId = JsonFields.getString(body, "teamId");
        // A body without teamId falls back to the message's toId.
        if (TextUtils.isEmpty(teamId)) {
            teamId = message.getToId();
        }
        String operator = JsonFields.getString(body, "operator");
        String me = MIMClient.getUsername();
        // A team object in the body is saved before the subtype switch, so the queryBySid calls
        // below read the updated row.
        TeamInfo team = body.has("team") && body.get("team").isJsonObject() ? gson.fromJson(body.get("team"), TeamInfo.class) : null;
        if (team != null) {
            dao.save(team);
        }
        // accounts and account_appkeys are parallel arrays matched by index; a missing array
        // becomes empty, so the loops over it do nothing.
        String[] accounts = strings(JsonFields.getJsonArray(body, "accounts"));
        String[] apps = strings(JsonFields.getJsonArray(body, "account_appkeys"));
        final String id = teamId;
        switch (message.getMessageSubType()) {
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED: {
                Member[] members = body.has("members") ? gson.fromJson(body.get("members"), Member[].class) : new Member[0];
                boolean meAdded = false;
                List<String> uids = new ArrayList<>();
                List<String> uidApps = new ArrayList<>();
                for (Member m : members) {
                    m.team_id = teamId;
                    dao.saveMember(m);
                    // If any added member is the signed-in user, the whole notice takes the joined
                    // path (created) instead of infoChange and membersAdded.
                    meAdded |= TextUtils.equals(m.getAccount(), me);
                    uids.add(m.getAccount());
                    uidApps.add(m.getAccountApp());
                }
                TeamInfo t = dao.queryBySid(teamId);
                if (meAdded) {
                    events(l -> l.created(t));
                    if (TextUtils.equals(operator, me)) {
                        // the user joined by applying (the team's join mode let it in)
                        events(l -> l.p2pJoined(t, message));
                    }
                } else {
                    events(l -> l.infoChange(t));
                    events(l -> l.membersAdded(uids, id, operator, null, uidApps));
                }
                break;
            }
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_LEFT:
                for (int i = 0; i < accounts.length; i++) {
                    String account = accounts[i];
                    // An app key list shorter than accounts gives null for the remaining accounts;
                    // e.g. 3 accounts and 1 app key pass null for indexes 1 and 2.
                    String app = i < apps.length ? apps[i] : null;
                    if (TextUtils.equals(account, me)) {
                        // When the signed-in user is among those removed, the whole team is
                        // deleted locally and listeners hear quit instead of memberLeaved.
                        dao.delete(teamId);
                        events(l -> l.quit(id, operator, me, null));
                    } else {
                        dao.removeMember(teamId, account);
                        events(l -> l.memberLeaved(account, id, operator, null, app));
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_OWNER_TRANSFERRED: {
                String oldOwner = JsonFields.getString(body, "oldOwner");
                String owner = JsonFields.getString(body, "owner");
                boolean leave = body.has("leave") && body.get("leave").getAsBoolean();
                // An old owner who leaves and is the signed-in user loses the team entirely, so no
                // role changes are written.
                if (leave && TextUtils.equals(oldOwner, me)) {
                    dao.delete(teamId);
                    events(l -> l.quit(id, oldOwner, me, null));
                    break;
                }
                // The new owner's role is set first; the old owner is then either removed (leave
                // true) or made a member, and creatorChange is reported in both cases.
                dao.setRole(teamId, owner, Member.ROLE_OWNER);
                if (leave) {
                    dao.removeMember(teamId, oldOwner);
                    events(l -> l.memberLeaved(oldOwner, id, oldOwner, null, null));
                } else {
                    dao.setRole(teamId, oldOwner, Member.ROLE_MEMBER);
                }
                events(l -> l.creatorChange(oldOwner, owner, id));
                break;
            }
            case MESSAGE_NOTIFICATION_GROUP_MANAGERS_CHANGED: {
                boolean add = body.has("add") && body.get("add").getAsBoolean();
                for (String account : accounts) {
                    dao.setRole(teamId, account, add ? Member.ROLE_MANAGER : Member.ROLE_MEMBER);
                }
                // Manager changes go to TeamManagerListener rather than TeamListener, so this
                // queues its own Runnable instead of using events(); one call carries all
                // accounts.
                events.add(() -> ListenerRegistry.getInstance().get(TeamManagerListener.class).async().forEach(l -> {
                    if (add) {
                        l.add(id, operator, accounts, null, apps);
                    } else {
                        l.remove(id, operator, accounts, null, apps);
                    }
                }));
                break;
            }
            case MESSAGE_NOTIFICATION_GROUP_UPDATED: {
                TeamInfo t = dao.queryBySid(teamId);
                events(l -> l.infoChange(t));
                break;
            }
            case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
                dao.delete(teamId);
                events(l -> l.dismissed(id, operator, message.getSId(), null));
                break;
            default:
                break;
        }
    }

    /**
     * Runs the queued calls in the order handle() added them; each only posts work, so the
     * listeners run later on the main thread.
     */
    public void finish() {
        for (Runnable r : events) {
            r.run();
        }
        events.clear();
    }

    private void events(ListenerRegistry.Action<TeamListener> event) {
        events.add(() -> ListenerRegistry.getInstance().get(TeamListener.class).async().forEach(event));
    }

    private static String[] strings(JsonArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] s = new String[array.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = JsonFields.getAsString(array.get(i));
        }
        return s;
    }
}
