/*
 * Drives the IM client end to end under Robolectric against a StandInServer started once for the
 * class, whose base URL is published through the connect.server system property that
 * BuildConfigHelper reads. Each test gets tokens through the MUC password login, signs the user
 * under test in through MIMClient.onResume, and polls until the status is LOGIN_SUCCESS. The other
 * party of a test talks over its own PeerClient socket. Results are read from local stores
 * (MessageDao, CacheManager, TeamManager, FileStateStore) and from ImPart on the server side,
 * polling with waitFor because delivery happens on other threads. setUp rebuilds the shared
 * MIMClient options before every test, and both setUp and tearDown disconnect.
 */
package com.drarezo.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.RuntimeEnvironment;

import com.branoro.ConnectApplication;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.listener.OnlineStatusListener;
import com.drarezo.im.api.listener.StatusListener;
import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.manager.NonTraceManagerKt;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.OnlineStatus;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.model.UserOnlineStatus;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ConnectUtil;
import com.drarezo.im.core.request.SendMsgReq;
import com.drarezo.im.network.ImResponse;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.McPreferences;
import com.drarezo.muc.StandInLogin;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.im.client.chat.ChatManagerProvider;
import app.core.im.data.manager.CacheManager;
import app.core.im.sdk.manager.TeamManager;
import app.core.sdk.base.manager.FileStateStore;
import app.core.sdk.internal.manager.SqGenerator;
import app.core.sdk.user.UserHelper;
import app.data.manager.MessageDao;
import app.message.ImConnect;
import standin.server.StandInServer;
import standin.server.im.ImPart;

/**
 * The IM client (MIMClient and the classes behind it) against the IM part of the stand-in server,
 * with the seeded users alice, bob and carol logged in through the MUC login. The user under test
 * goes through MIMClient; the other user of a job is a second connection of the app's own chat
 * classes (PeerClient).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ImClientTest {

    /**
     * Started once for the whole class; its baseUrl feeds both the connect.server property and the
     * immHost option.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        // Set before any test runs, so server addresses derived by BuildConfigHelper point at this
        // server; one test overrides it briefly and then restores this value.
        System.setProperty("connect.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        // Cleared so that nothing run later in the same JVM derives addresses from a server that
        // has stopped.
        System.clearProperty("connect.server");
    }

    /**
     * Filled in setUp from BuildConfigHelper, so peers, team calls and focus requests use the same
     * key as the client options.
     */
    private String appKey;

    @Before
    public void setUp() {
        // Disconnects before init so that a connection left open by an earlier failed test does
        // not carry into this one.
        MIMClient.disconnect();
        MIMClient.init(RuntimeEnvironment.getApplication());
        UserHelper.get().switchUser();
        // getBuilder hands back the options object itself, which is edited field by field and
        // never passed back. It must be complete before any onResume call.
        MIMSdkOption o = MIMClient.getBuilder();
        appKey = BuildConfigHelper.appKey();
        o.appKey = appKey;
        o.host = "127.0.0.1";
        // Chat and file sockets both go to loopback on the ports ImPart reports, not on the ports
        // BuildConfigHelper would derive from the server address.
        o.port = ImPart.current().chatPort();
        o.fileServer = "127.0.0.1";
        o.filePort = ImPart.current().filePort();
        o.immHost = server.baseUrl();
        // Cleared because the options object outlives each test, so a user name set earlier must
        // not remain.
        o.username = null;
    }

    @After
    public void tearDown() {
        MIMClient.disconnect();
    }

    // ------------------------------------------------------------------ helpers

    private static LoginInfo mucLogin(String account, String password) throws InterruptedException {
        // The returned login supplies the uid, empId and access token that imLogin and peer pass
        // on.
        return StandInLogin.pwdLogin(account, password);
    }

    /** Signs the IM client in as the user of login, as McBaseActivity.onResume does. */
    private static void imLogin(LoginInfo login) {
        // The throttle time is zeroed before every onResume here, and also in
        // refusedTokenGivesLoginFailedWithInvalidToken, so each login attempt starts from time
        // zero.
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        MIMClient.onResume(login.getUserInfo().getUid(), login.getUserInfo().getEmpId(), login.getAccessToken());
        // A refused login never reaches LOGIN_SUCCESS, so it surfaces as a timeout after waitFor's
        // 15 seconds.
        waitFor(() -> StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()), "IM login");
    }

    private PeerClient peer(LoginInfo login) throws Exception {
        // Opens its own chat socket to the same chat port, separate from MIMClient, so two users
        // can be online at once in one process.
        PeerClient p = new PeerClient(ImPart.current().chatPort());
        ImResponse answer = p.login(login.getUserInfo().getUid(), appKey, login.getAccessToken());
        // Fails the test at once if the server refuses the peer's login.
        assertTrue(answer != null && answer.isSuccess());
        return p;
    }

    /**
     * Checks the condition, then sleeps 50 ms, for up to 15 seconds. For example, a condition that
     * first becomes true at 120 ms is seen on the check at about 150 ms. On timeout it throws an
     * AssertionError that names what it was waiting for.
     */
    private static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Turning the interrupt into an AssertionError means callers do not have to handle
                // a checked exception.
                throw new AssertionError(e);
            }
        }
    }

    private String send(PeerClient from, String fromUid, String toUid, MessageType.SubType subType, String body) throws Exception {
        IMMessage m = new IMMessage();
        // Orders the two uids by compareTo so that both directions build the same session id.
        // alice to bob and bob to alice both give "alice|bob", the id the stored-message test
        // expects.
        m.setSId(fromUid.compareTo(toUid) < 0 ? fromUid + "|" + toUid : toUid + "|" + fromUid);
        m.setFId(fromUid);
        m.setFName(fromUid);
        m.setToId(toUid);
        // The type comes from the subtype's own parent type, so the type and subtype pair always
        // agree.
        m.setType(subType.getType().getValue());
        m.setSubType(subType.getValue());
        m.setBody(body);
        m.setTimestamp(System.currentTimeMillis());
        // Uses a fresh sequence number from the shared SqGenerator. The id the server gives the
        // message comes back under data.mid and is returned so the caller can look the message up.
        ImResponse answer = from.request(new SendMsgReq(m, SqGenerator.getInstance().generateSq()));
        assertTrue(answer != null && answer.isSuccess());
        return answer.getData().get("mid").getAsString();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void aServerAddressWithoutPortPutsTheImSocketsBesideItsSchemesPort() {
        // An https address with no explicit port makes the IM ports derive from 443: chat at
        // 443+2=445 and files at 443+1=444. The finally block restores the real server so later
        // tests still reach it.
        System.setProperty("connect.server", "https://connect.example.com/");
        try {
            assertEquals(443 + 2, BuildConfigHelper.imPort());
            assertEquals(443 + 1, BuildConfigHelper.imFilePort());
        } finally {
            System.setProperty("connect.server", server.baseUrl());
        }
    }

    @Test
    public void textMessageIsStoredAndBobsSessionShowsItUnread() throws Exception {
        LoginInfo alice = mucLogin("alice", "alice-pw-1");
        LoginInfo bob = mucLogin("bob", "bob-pw-2");
        imLogin(bob);
        PeerClient a = peer(alice);
        try {
            String mid = send(a, "alice", "bob", MessageType.SubType.MESSAGE_CHAT_COMMON, "hello bob");
            // Delivery is asynchronous, so the test polls until the mid appears before reading the
            // stored message.
            waitFor(() -> MessageDao.getInstance().queryByMid(mid) != null, "stored message");
            IMMessage stored = MessageDao.getInstance().queryByMid(mid);
            assertEquals("hello bob", stored.getBody());
            assertEquals("alice|bob", stored.getSId());
            // The message is stored on bob's side as received, so it is not marked as sent by him.
            assertFalse(stored.isSender());
            waitFor(() -> CacheManager.getInstance().query("alice|bob") != null, "bob's session");
            IMSession session = CacheManager.getInstance().query("alice|bob");
            assertEquals(1, session.getUnread());
            assertEquals("hello bob", session.getLastBody());
            assertEquals("alice", session.getUid());
        } finally {
            a.close();
        }
    }

    @Test
    public void offlineMessageIsDeliveredAndAcknowledgedWhenBobConnects() throws Exception {
        LoginInfo alice = mucLogin("alice", "alice-pw-1");
        LoginInfo bob = mucLogin("bob", "bob-pw-2");
        PeerClient a = peer(alice);
        try {
            String mid = send(a, "alice", "bob", MessageType.SubType.MESSAGE_CHAT_COMMON, "while you were away");
            // Bob has no connection yet, so the server holds the message for him as one pending
            // item.
            assertEquals(1, ImPart.current().pendingCount("bob"));
            imLogin(bob);
            waitFor(() -> MessageDao.getInstance().queryByMid(mid) != null, "offline message");
            // The pending count dropping to 0 is taken as the client's acknowledgement of the
            // offline message.
            waitFor(() -> ImPart.current().pendingCount("bob") == 0, "acknowledgement");
            IMSession session = CacheManager.getInstance().query("alice|bob");
            assertEquals(mid, session.getLastMid());
            assertTrue(session.getUnread() >= 1);
        } finally {
            a.close();
        }
    }

    @Test
    public void teamOperationsChangeTheTeamForOwnerAndMember() throws Exception {
        LoginInfo alice = mucLogin("alice", "alice-pw-1");
        LoginInfo bob = mucLogin("bob", "bob-pw-2");
        // bob knows the team before the changes
        imLogin(bob);
        // LOCAL_REMOTE gives bob a local copy of t100 with three members. The LOCAL reads later in
        // the test must then show the changes arriving through notifications.
        assertEquals(3, TeamManager.getInstance().getMembers("t100", DataFetchType.LOCAL_REMOTE).size());
        // Disconnects because MIMClient holds one user at a time and alice signs in next.
        MIMClient.disconnect();

        imLogin(alice);
        TeamManager teams = TeamManager.getInstance();
        // The REMOTE read confirms that alice owns t100 before she acts as owner.
        assertEquals("alice", teams.getTeam("t100", DataFetchType.REMOTE).getOwner());
        TeamInfo change = new TeamInfo();
        change.setTeam_id("t100");
        change.setName("Renamed team");
        teams.updateTeam(change);
        // Removing carol comes before the ownership transfer. After the transfer alice is a plain
        // member, so the second rename must fail with code 403.
        teams.removeMembers("t100", "alice", new String[]{"carol"}, new String[]{appKey});
        teams.transferManager("t100", "alice", "Alice Lin", "bob", appKey, false);
        try {
            teams.updateTeam(change);
            throw new AssertionError("a plain member may not rename the team");
        } catch (com.drarezo.im.api.exception.ImResponseException expected) {
            assertEquals(403, expected.getCode());
        }

        // LOCAL reads check that alice's own store already reflects her calls.
        TeamInfo mine = teams.getTeam("t100", DataFetchType.LOCAL);
        assertEquals("Renamed team", mine.getName());
        assertEquals("bob", mine.getOwner());
        assertNull(teams.getMember("t100", "carol", null, DataFetchType.LOCAL));
        assertTrue(teams.getMember("t100", "alice", null, DataFetchType.LOCAL).isGroupMember());
        MIMClient.disconnect();

        // bob gets the team notifications when he connects
        imLogin(bob);
        // Reads the team DAO directly because bob's changes arrive as notifications after login.
        // Afterwards 3 - 1 = 2 members remain, with bob as owner and carol gone.
        waitFor(() -> {
            TeamInfo t = UserHelper.get().getTeamInfoDao().queryBySid("t100");
            return t != null && "Renamed team".equals(t.getName());
        }, "bob's team renamed");
        TeamInfo his = teams.getTeam("t100", DataFetchType.LOCAL);
        assertEquals("bob", his.getOwner());
        List<Member> members = teams.getMembers("t100", DataFetchType.LOCAL);
        assertEquals(2, members.size());
        assertTrue(teams.getMember("t100", "bob", null, DataFetchType.LOCAL).isOwner());
        assertNull(teams.getMember("t100", "carol", null, DataFetchType.LOCAL));
    }

    @Test
    public void bobsOnlineStatusReachesAliceWhenHeConnectsAndLeaves() throws Exception {
        LoginInfo alice = mucLogin("alice", "alice-pw-1");
        LoginInfo bob = mucLogin("bob", "bob-pw-2");
        imLogin(alice);
        BlockingQueue<OnlineStatus> changes = new LinkedBlockingQueue<>();
        MIMClient.listener(new OnlineStatusListener() {
            @Override
            public void change(List<OnlineStatus> status) {
                changes.addAll(status);
            }
        }).register();
        UserManager.get().addFocusFriend("alice", appKey, "bob", appKey);
        // Each poll waits up to 10 seconds and returns null on timeout, so a missing change fails
        // at getId. Adding bob as a focus friend reports his current state first, which is offline
        // because he has no connection yet.
        OnlineStatus first = changes.poll(10, TimeUnit.SECONDS);
        assertEquals("bob", first.getId());
        assertFalse(first.isOnline());

        // Bob coming online through a peer socket produces the next change.
        PeerClient b = peer(bob);
        OnlineStatus online = changes.poll(10, TimeUnit.SECONDS);
        assertEquals("bob", online.getId());
        assertTrue(online.isOnline());
        // Asks the server directly to cross-check the pushed change; a peer connection counts as
        // mobile online.
        UserOnlineStatus polled = UserManager.get().refreshOnlineStatus("bob", appKey);
        assertTrue(polled.isMobileOnline());

        // Closing the peer socket produces the offline change.
        b.close();
        OnlineStatus offline = changes.poll(10, TimeUnit.SECONDS);
        assertEquals("bob", offline.getId());
        assertFalse(offline.isOnline());
        assertFalse(UserManager.get().refreshOnlineStatus("bob", appKey).isMobileOnline());
    }

    @Test
    public void fileUploadsAndDownloadsToTheSameBytes() throws Exception {
        LoginInfo alice = mucLogin("alice", "alice-pw-1");
        LoginInfo bob = mucLogin("bob", "bob-pw-2");
        imLogin(alice);
        // 120000 random bytes from fixed seed 7 give the same content on every run; the size
        // matches the fSize in the hand-built message body below.
        byte[] content = new byte[120_000];
        new Random(7).nextBytes(content);
        File source = new File(MIMClient.getContext().getCacheDir(), "report.bin");
        Files.write(source.toPath(), content);

        // The upload runs asynchronously, and its progress is recorded in the FileState table that
        // the next query reads.
        FileBean.Cmd.sendFileReq("bob", source.getPath(), IMFile.FileType.FILE_TYPE_OFFLINE, 0);
        String[] taskId = new String[1];
        waitFor(() -> {
            // Picks a finished upload row for this file path. The task id is passed out through a
            // one-element array because a lambda cannot assign a local variable.
            List<IMRawColumn> rows = MessageDao.getInstance().query(
                    "SELECT taskId FROM FileState WHERE upload = 1 AND filePath = ? AND transState = 'DONE'", new String[]{source.getPath()});
            taskId[0] = rows.isEmpty() ? null : rows.get(0).getString("taskId");
            return taskId[0] != null;
        }, "upload done");
        // The bytes the server stored under that task id must equal the source file.
        assertArrayEquals(content, ImPart.current().fileBytes(taskId[0]));
        MIMClient.disconnect();

        imLogin(bob);
        // Built by hand as a rich text message whose body carries the task id, file name and size.
        IMMessage message = new IMMessage();
        message.setType(MessageType.MESSAGE_CHAT.getValue());
        message.setSubType(MessageType.SubType.MESSAGE_CHAT_RICHTEXT.getValue());
        message.setBody("{\"taskId\":\"" + taskId[0] + "\",\"fName\":\"report.bin\",\"fSize\":120000}");
        assertTrue(FileBean.checkFileCanDown(message).blockingFirst());

        FileBean.Cmd.receiveFileReq(SqGenerator.getInstance().generateSq(), taskId[0], false);
        waitFor(() -> {
            FileStateInfo info = FileStateStore.get().fetchFileInfoByTaskId(taskId[0]);
            return info != null && info.transState == FileStateInfo.TRANS_STATE.DONE;
        }, "download done");
        FileStateInfo info = FileStateStore.get().fetchFileInfoByTaskId(taskId[0]);
        assertArrayEquals(content, Files.readAllBytes(new File(info.filePath).toPath()));

        // An unknown task id cannot be downloaded and is reported as deleted on the remote side.
        IMMessage gone = new IMMessage();
        gone.setBody("{\"taskId\":\"f-unknown\"}");
        assertFalse(FileBean.checkFileCanDown(gone).blockingFirst());
        assertTrue(FileBean.checkFileRemoteDelByCache(gone).blockingFirst());
    }

    @Test
    public void readNonTraceMessageIsDeletedOnceItsTimeIsUp() throws Exception {
        // Set to "0" before login so that a read non-trace message expires almost at once. The
        // sleep of just over a second below waits past that limit.
        McPreferences.newInstance(null, McPreferences.SINGLE_PROCESS_MODE).putString("mixin_time_limit", "0").apply();
        LoginInfo alice = mucLogin("alice", "alice-pw-1");
        LoginInfo bob = mucLogin("bob", "bob-pw-2");
        imLogin(bob);
        PeerClient a = peer(alice);
        try {
            String secret = send(a, "alice", "bob", MessageType.SubType.MESSAGE_CHAT_NON_TRACE_TEXT, "for your eyes only");
            // The plain line is sent after the secret one, and the test waits for it as the sign
            // that both messages are stored.
            String plain = send(a, "alice", "bob", MessageType.SubType.MESSAGE_CHAT_COMMON, "an ordinary line");
            waitFor(() -> MessageDao.getInstance().queryByMid(plain) != null, "messages stored");
            IMMessage message = MessageDao.getInstance().queryByMid(secret);
            assertTrue(NonTraceManagerKt.isNonTrackMsg(message));
            assertEquals(NonTraceManagerKt.NON_TRACE_STATE_UNREAD, NonTraceManagerKt.getReadState(secret));

            // Marking the message read sends a notice to alice. The loop skips other pushes until
            // one with cid "msg" arrives, and that one must mention the secret message's mid.
            ChatManagerProvider.instance().hasRead(message, "Bob Chen", appKey);
            ImResponse notice;
            do {
                notice = a.pushes.poll(10, TimeUnit.SECONDS);
                assertNotNull("alice gets the read notice", notice);
            } while (!"msg".equals(notice.getCid()));
            assertTrue(notice.getData().toString().contains(secret));

            Thread.sleep(1100);
            assertEquals(NonTraceManagerKt.NON_TRACE_STATE_READ, NonTraceManagerKt.getReadState(secret));
            // Only the expired non-trace message is removed; the plain message stays.
            NonTraceManager.get().removeInvalid();
            assertNull(MessageDao.getInstance().queryByMid(secret));
            assertNotNull(MessageDao.getInstance().queryByMid(plain));
        } finally {
            a.close();
        }
    }

    @Test
    public void secondLoginElsewhereKicksTheClientBackToTheLoginScreen() throws Exception {
        LoginInfo alice = mucLogin("alice", "alice-pw-1");
        List<StatusCode> statuses = new CopyOnWriteArrayList<>();
        // The list records every reported status in order and is read inside waitFor while
        // listener calls append to it.
        MIMClient.registerListener((StatusListener) statuses::add);
        // Created before login so that shadowOf(main) can later report the activity the app starts
        // after the kick.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        imLogin(alice);
        // A fresh MUC login of the same user on a second connection causes the kick.
        PeerClient elsewhere = peer(mucLogin("alice", "alice-pw-1"));
        try {
            // the status is set before its listeners' calls are posted to the main looper
            waitFor(() -> {
                // Idling the main looper on each round runs the posted listener calls.
                shadowOf(Looper.getMainLooper()).idle();
                return !statuses.isEmpty() && StatusCode.KICKED.equals(statuses.get(statuses.size() - 1));
            }, "kicked");
            assertEquals(StatusCode.KICKED, MIMClient.getStatus());
            // A reconnect after a kick must not bring the client back, so the status is still
            // KICKED 300 ms later.
            ImConnect.getInstance().reconnect();
            Thread.sleep(300);
            assertEquals(StatusCode.KICKED, MIMClient.getStatus());

            // the app (ConnectApplication -> MainHelper) reopens the main screen with the kicked dialog
            Intent kicked = shadowOf(main).getNextStartedActivity();
            // The started intent carries KICKED as an extra, and opening MainActivity with it
            // shows the dialog.
            assertEquals(StatusCode.KICKED, kicked.getSerializableExtra(MainActivity.EXTRA_KICKED));
            MainActivity shown = Robolectric.buildActivity(MainActivity.class, kicked).setup().get();
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }, "kicked dialog");
            // While the kicked dialog is showing, MucSdk.canLogin reports false.
            assertFalse(MucSdk.canLogin());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the dialog must finish the shown screen. A new SplashActivity must then
            // route to LoginActivity.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown.isFinishing());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(splash).peekNextStartedActivity();
                return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
            }, "login screen");
        } finally {
            elsewhere.close();
        }
    }

    @Test
    public void refusedTokenGivesLoginFailedWithInvalidToken() {
        List<StatusCode> statuses = new CopyOnWriteArrayList<>();
        MIMClient.registerListener((StatusListener) statuses::add);
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        // The server refuses this token, so the status ends at LOGIN_FAILED.
        MIMClient.onResume("alice", "10001", "not-a-token");
        waitFor(() -> StatusCode.LOGIN_FAILED.equals(MIMClient.getStatus()), "login failed");
        // Idling delivers the listener calls posted to the main looper before the list is read;
        // the last code must signal an invalid token and not a bind error.
        shadowOf(Looper.getMainLooper()).idle();
        StatusCode last = statuses.get(statuses.size() - 1);
        assertTrue(last.isInvalidToken());
        assertFalse(last.isBindError());
    }
}
