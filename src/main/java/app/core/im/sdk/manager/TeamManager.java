package app.core.im.sdk.manager;

import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.listener.TeamLoadedListener;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.MMKVExtension;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.core.request.GetTeamMembersReq;
import com.drarezo.im.core.request.LeaveTeamReq;
import com.drarezo.im.core.request.PassTeamApplyReq;
import com.drarezo.im.core.request.RejectTeamApplyReq;
import com.drarezo.im.core.request.RemoveTeamManagerReq;
import com.drarezo.im.core.request.RemoveTeamMemberReq;
import com.drarezo.im.core.request.SearchOwnTeamReq;
import com.drarezo.im.core.request.TransferManagerReq;
import com.drarezo.im.core.request.UpdateTeamHeadReq;
import com.drarezo.im.core.request.UpdateTeamMemberInfoReq;
import com.drarezo.im.core.request.UpdateTeamReq;
import com.drarezo.im.network.ImResponse;
import com.drarezo.im.rest.ImRestHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.core.im.client.chat.ChatManagerProvider;
import app.core.im.user.dao.TeamInfoDao;
import app.core.sdk.internal.manager.SqGenerator;
import app.core.sdk.user.UserHelper;
import app.data.manager.MessageDao;
import app.message.ImConnect;
import app.message.ListenerRegistry;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * The teams of the signed-in user: reads them from the local tables or the team service, and
 * sends the team operations. Each operation waits for the server's answer, throws
 * ImResponseException when the server refuses it, and applies the change to the local tables
 * (the team notification the server pushes to every member applies it again, harmlessly).
 */
public final class TeamManager {

    private static final TeamManager INSTANCE = new TeamManager();
    private final Gson gson = new Gson();

    public static TeamManager getInstance() {
        return INSTANCE;
    }

    private TeamInfoDao dao() {
        return UserHelper.get().getTeamInfoDao();
    }

    public TeamInfo getTeam(String teamId) throws ImResponseException {
        return getTeam(teamId, DataFetchType.LOCAL_REMOTE);
    }

    public TeamInfo getTeam(String teamId, DataFetchType type) throws ImResponseException {
        return getTeam(teamId, type, false);
    }

    /**
     * @param refresh also fetch from the server when the team is stored (LOCAL_REMOTE only)
     */
    public TeamInfo getTeam(String teamId, DataFetchType type, boolean refresh) throws ImResponseException {
        TeamInfo local = type == DataFetchType.REMOTE ? null : dao().queryBySid(teamId);
        if (type == DataFetchType.LOCAL || (local != null && !refresh)) {
            return local;
        }
        fetch(teamId);
        return dao().queryBySid(teamId);
    }

    public List<Member> getMembers(String teamId, DataFetchType type) throws ImResponseException {
        List<Member> local = type == DataFetchType.REMOTE ? new ArrayList<>() : dao().queryMembers(teamId);
        if (type == DataFetchType.LOCAL || !local.isEmpty()) {
            return local;
        }
        fetch(teamId);
        return dao().queryMembers(teamId);
    }

    public Member getMember(String teamId, String account, String appKey, DataFetchType type) throws ImResponseException {
        for (Member m : getMembers(teamId, type)) {
            if (TextUtils.equals(m.getAccount(), account)
                    && (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(m.getAccountApp()) || TextUtils.equals(appKey, m.getAccountApp()))) {
                return m;
            }
        }
        return null;
    }

    /**
     * Loads a team and its members from the team service into the local tables.
     */
    private void fetch(String teamId) throws ImResponseException {
        GetTeamMembersReq.GetTeamMember data = new GetTeamMembersReq.GetTeamMember();
        data.setFrom(MIMClient.getUsername());
        data.setId(teamId);
        data.setfApp(MIMClient.getAppKey());
        ImResponse answer = call(GetTeamMembersReq.Build(data));
        saveAnswer(teamId, answer);
    }

    public Boolean removeMembers(String teamId, String from, String[] accounts, String[] appkeys) throws ImResponseException {
        RemoveTeamMemberReq.RemoveTeamMember data = new RemoveTeamMemberReq.RemoveTeamMember();
        data.setFrom(from);
        data.setId(teamId);
        data.setAccounts(accounts);
        data.setAccount_appkeys(appkeys);
        data.setfApp(MIMClient.getAppKey());
        saveAnswer(teamId, call(RemoveTeamMemberReq.Build(data)));
        return Boolean.TRUE;
    }

    /**
     * Makes members of the team its managers ("add_team_managers", the same fields as
     * remove_team_managers).
     */
    public Boolean addManager(String teamId, String from, String[] accounts, String[] appkeys) throws ImResponseException {
        RemoveTeamManagerReq.RemoveTeamManager data = new RemoveTeamManagerReq.RemoveTeamManager();
        data.setFrom(from);
        data.setId(teamId);
        data.setAccounts(accounts);
        data.setAccount_appkeys(appkeys);
        data.setfApp(MIMClient.getAppKey());
        saveAnswer(teamId, call(envelope("add_team_managers", data)));
        return Boolean.TRUE;
    }

    public Boolean removeManager(String teamId, String from, String[] accounts, String[] appkeys) throws ImResponseException {
        RemoveTeamManagerReq.RemoveTeamManager data = new RemoveTeamManagerReq.RemoveTeamManager();
        data.setFrom(from);
        data.setId(teamId);
        data.setAccounts(accounts);
        data.setAccount_appkeys(appkeys);
        data.setfApp(MIMClient.getAppKey());
        saveAnswer(teamId, call(RemoveTeamManagerReq.Build(data)));
        return Boolean.TRUE;
    }

    /**
     * Hands the team over to newOwnerId; with leave the old owner also leaves the team.
     */
    public Object transferManager(String teamId, String fromId, String fromName, String newOwnerId, String appKey, boolean leave) throws ImResponseException {
        TransferManagerReq.TransferManager data = new TransferManagerReq.TransferManager();
        data.setFrom(fromId);
        data.setId(teamId);
        data.setTo(newOwnerId);
        data.setToApp(appKey);
        data.setLeave(leave);
        data.setfApp(MIMClient.getAppKey());
        ImResponse answer = call(TransferManagerReq.Build(data));
        if (leave) {
            dao().delete(teamId);
            return Boolean.TRUE;
        }
        saveAnswer(teamId, answer);
        return dao().queryBySid(teamId);
    }

    /**
     * Changes a team's name or settings (the fields of team that are set).
     */
    public TeamInfo updateTeam(TeamInfo team) throws ImResponseException {
        UpdateTeamReq.UpdateTeamInfo data = new UpdateTeamReq.UpdateTeamInfo();
        data.setFrom(MIMClient.getUsername());
        data.setTeamInfo(team);
        data.setfApp(MIMClient.getAppKey());
        saveAnswer(team.getTeam_id(), call(UpdateTeamReq.build(data)));
        return dao().queryBySid(team.getTeam_id());
    }

    public Boolean updateTeamHead(String teamId, String headinfo, String from) throws ImResponseException {
        UpdateTeamHeadReq.UpdateTeamHead data = new UpdateTeamHeadReq.UpdateTeamHead();
        data.setFrom(from);
        data.setId(teamId);
        data.setHeadinfo(headinfo);
        data.setfApp(MIMClient.getAppKey());
        saveAnswer(teamId, call(UpdateTeamHeadReq.Build(data)));
        return Boolean.TRUE;
    }

    public Boolean leave(String teamId, String from) throws ImResponseException {
        LeaveTeamReq.LeaveTeam data = new LeaveTeamReq.LeaveTeam();
        data.setFrom(from);
        data.setId(teamId);
        data.setfApp(MIMClient.getAppKey());
        call(LeaveTeamReq.build(data));
        dao().delete(teamId);
        return Boolean.TRUE;
    }

    /**
     * Accepts the request of user to (of app toApp) to join the team.
     */
    public Boolean passTeamApply(String teamId, String to, String toApp, String nickName) throws ImResponseException {
        PassTeamApplyReq.PassTeamApply data = new PassTeamApplyReq.PassTeamApply();
        data.setFrom(MIMClient.getUsername());
        data.setId(teamId);
        data.setTo(to);
        data.setToApp(toApp);
        data.setNickName(nickName);
        data.setfApp(MIMClient.getAppKey());
        saveAnswer(teamId, call(PassTeamApplyReq.build(data)));
        return Boolean.TRUE;
    }

    public Boolean rejectTeamApply(String teamId, String to, String toApp, String ps) throws ImResponseException {
        RejectTeamApplyReq.RejectTeamApply data = new RejectTeamApplyReq.RejectTeamApply();
        data.setFrom(MIMClient.getUsername());
        data.setId(teamId);
        data.setTo(to);
        data.setToApp(toApp);
        data.setPs(ps);
        data.setfApp(MIMClient.getAppKey());
        call(RejectTeamApplyReq.build(data));
        return Boolean.TRUE;
    }

    /**
     * Changes a member's information in a team (its nick and settings).
     */
    public Boolean updateMemberInfo(String teamId, Member member) throws ImResponseException {
        UpdateTeamMemberInfoReq data = new UpdateTeamMemberInfoReq();
        data.setId(teamId);
        data.setMemberinfo(member);
        saveAnswer(teamId, call(envelope("update_team_member", data)));
        return Boolean.TRUE;
    }

    /**
     * The teams of the signed-in user whose name contains value.
     */
    public List<TeamInfo> searchOwnTeam(String value) throws ImResponseException {
        SearchOwnTeamReq data = new SearchOwnTeamReq();
        data.setFrom(MIMClient.getUsername());
        data.setValue(value);
        data.setAppkey(MIMClient.getAppKey());
        ImResponse answer = call(envelope("search_own_team", data));
        JsonElement teams = answer.getData() == null ? null : answer.getData().get("teams");
        List<TeamInfo> found = teams == null ? new ArrayList<>() : gson.fromJson(teams, new TypeToken<List<TeamInfo>>() {
        }.getType());
        return found;
    }

    /**
     * Whether a file sent in a team chat is still among the session's messages here.
     */
    public boolean checkFileExist(String sid, String fileId) {
        List<IMRawColumn> rows = MessageDao.getInstance().query(
                "SELECT 1 FROM Message WHERE sId = ? AND msgIsDeleted = 0 AND instr(body, ?) > 0 LIMIT 1",
                new String[]{sid, fileId});
        return !rows.isEmpty();
    }

    private static <T> BaseInfo<T> envelope(String cid, T data) {
        BaseInfo<T> req = new BaseInfo<>();
        req.setSid("team");
        req.setCid(cid);
        req.setSq(SqGenerator.getInstance().generateSq());
        req.setData(data);
        return req;
    }

    private static ImResponse call(BaseInfo<?> request) throws ImResponseException {
        ImResponse answer = ImConnect.getInstance().request(request);
        if (answer == null) {
            throw new ImResponseException(-1, request.getCid() + ": no answer");
        }
        if (!answer.isSuccess()) {
            throw new ImResponseException(answer.getCode(), answer.getMsg());
        }
        return answer;
    }

    /**
     * Stores the team and members an answer carries; a team the user is no longer in is
     * forgotten.
     */
    private void saveAnswer(String teamId, ImResponse answer) {
        JsonObject data = answer.getData();
        if (data == null) {
            return;
        }
        if (data.has("team") && data.get("team").isJsonObject()) {
            dao().save(gson.fromJson(data.get("team"), TeamInfo.class));
        }
        if (data.has("members") && data.get("members").isJsonArray()) {
            Member[] members = gson.fromJson(data.get("members"), Member[].class);
            boolean stillIn = false;
            for (Member m : members) {
                stillIn |= TextUtils.equals(m.getAccount(), MIMClient.getUsername());
            }
            if (stillIn) {
                dao().saveMembers(teamId, Arrays.asList(members));
            } else {
                dao().delete(teamId);
            }
        }
    }

    /**
     * Loads the signed-in user's teams from the team service into the local table and tells the
     * TeamLoadedListeners.
     */
    public List<TeamInfo> loadTeams() throws ImResponseException {
        List<TeamInfo> teams = searchOwnTeam("");
        for (TeamInfo team : teams) {
            dao().save(team);
        }
        ListenerRegistry.getInstance().get(TeamLoadedListener.class).async().forEach(l -> l.success(teams));
        return teams;
    }

    /**
     * Creates a team of the signed-in user with the given members (uids of app appKeys), named
     * name; clientCustom carries the group type ({"group_type_id": id}), or is null.
     */
    public TeamInfo create(String name, String[] accounts, String[] appkeys, String clientCustom) throws ImResponseException {
        JsonObject data = new JsonObject();
        data.addProperty("from", MIMClient.getUsername());
        data.addProperty("name", name);
        data.add("accounts", gson.toJsonTree(accounts));
        data.add("account_appkeys", gson.toJsonTree(appkeys));
        data.addProperty("client_custom", clientCustom);
        data.addProperty("fApp", MIMClient.getAppKey());
        ImResponse answer = call(envelope("create_team", data));
        TeamInfo team = gson.fromJson(answer.getData().get("team"), TeamInfo.class);
        saveAnswer(team.getTeam_id(), answer);
        return dao().queryBySid(team.getTeam_id());
    }

    /**
     * Adds users (uids of app appkeys) to the team ("add_team_members").
     */
    public Boolean addMembers(String teamId, String[] accounts, String[] appkeys) throws ImResponseException {
        JsonObject data = new JsonObject();
        data.addProperty("from", MIMClient.getUsername());
        data.addProperty("id", teamId);
        data.add("accounts", gson.toJsonTree(accounts));
        data.add("account_appkeys", gson.toJsonTree(appkeys));
        data.addProperty("fApp", MIMClient.getAppKey());
        saveAnswer(teamId, call(envelope("add_team_members", data)));
        return Boolean.TRUE;
    }

    /**
     * Dismisses the team (its owner only); every member loses it.
     */
    public Boolean dismiss(String teamId, String from) throws ImResponseException {
        JsonObject data = new JsonObject();
        data.addProperty("from", from);
        data.addProperty("id", teamId);
        data.addProperty("fApp", MIMClient.getAppKey());
        call(envelope("dismiss_team", data));
        dao().delete(teamId);
        return Boolean.TRUE;
    }

    /**
     * Asks to join the team as uid, shown as showName, with a note (extra). The team's join mode
     * decides: noVerify adds the user at once, needVerify records the application for the
     * team's owner and managers. Returns the team id the server took the application for.
     */
    public String apply(String teamId, String showName, String uid, String extra) throws ImResponseException {
        JsonObject data = new JsonObject();
        data.addProperty("from", uid);
        data.addProperty("id", teamId);
        data.addProperty("nick_in_team", showName);
        data.addProperty("ps", extra);
        data.addProperty("fApp", MIMClient.getAppKey());
        ImResponse answer = call(envelope("apply_team", data));
        return answer.getData() == null ? null : answer.getData().has("teamId") ? answer.getData().get("teamId").getAsString() : null;
    }

    /**
     * Posts a group notice: a bulletin message of the signed-in user to the team's chat, which
     * every member receives (unread until read). Returns whether the server took it.
     */
    public boolean postNotice(String teamId, String text) throws ImResponseException {
        TeamInfo team = getTeam(teamId, DataFetchType.LOCAL_REMOTE);
        IMMessage message = new IMMessage();
        message.setSId(teamId);
        message.setToId(teamId);
        message.setFName(MucSdk.curUserInfo() == null ? MIMClient.getUsername() : MucSdk.curUserInfo().getName());
        message.setType(MessageType.SubType.MESSAGE_CHAT_BULLETIN.getType().getValue());
        message.setSubType(MessageType.SubType.MESSAGE_CHAT_BULLETIN.getValue());
        message.setBody(text);
        message.setfApp(team == null ? MIMClient.getAppKey() : team.getApp_key());
        return ChatManagerProvider.instance().send(message);
    }

    /**
     * Uploads the image at path as the team's head; answers its address (for updateTeamHead).
     */
    public Observable<String> uploadHead(String teamId, String path) {
        return ImRestHelper.getInstance().uploadTeamHead(teamId, new java.io.File(path))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /** The teams the signed-in user starred (kept on this device). */
    public List<TeamInfo> getLocalCategoryGroupList() {
        List<TeamInfo> teams = new ArrayList<>();
        for (String id : starred()) {
            TeamInfo team = dao().queryBySid(id);
            if (team != null) {
                teams.add(team);
            }
        }
        return teams;
    }

    public ObservableSource<TeamInfo> addCategory(TeamInfo team) {
        return Observable.fromCallable(() -> {
            Set<String> ids = starred();
            ids.add(team.getTeam_id());
            MMKVExtension.defaultMMKV().putStringSet(starKey(), ids).apply();
            return team;
        });
    }

    public ObservableSource<TeamInfo> removeCategory(TeamInfo team) {
        return Observable.fromCallable(() -> {
            Set<String> ids = starred();
            ids.remove(team.getTeam_id());
            MMKVExtension.defaultMMKV().putStringSet(starKey(), ids).apply();
            return team;
        });
    }

    private static String starKey() {
        return "star_groups_" + MIMClient.getUsername();
    }

    private static Set<String> starred() {
        Set<String> ids = MMKVExtension.defaultMMKV().getStringSet(starKey(), null);
        return ids == null ? new LinkedHashSet<>() : new LinkedHashSet<>(ids);
    }
}
