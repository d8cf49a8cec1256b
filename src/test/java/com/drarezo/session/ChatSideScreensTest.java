/*
 * Starts one local server per class and signs seeded accounts in one after another against it.
 * Messages are sent as one account; the test then signs in as another to see them arrive, and
 * drives the real screens. signIn does the MUC login, zeroes the throttle time, starts the IM
 * login and waits for LOGIN_SUCCESS, and tests disconnect between accounts so each login starts
 * fresh. Waiting polls with the main looper idled between checks, because background work posts
 * its results back to it; each wait fails after 20 seconds.
 */
package com.drarezo.session;

import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.activity.TxtDisplayActivity;
import com.branoro.bean.ChatBean;
import com.branoro.connect.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.FileBean;
import com.drarezo.im.api.model.IMFile;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ConnectUtil;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.AtMeListActivity;
import com.drarezo.session.activity.FileEntryActivity;
import com.drarezo.session.activity.MessageReadStateActivityV5;
import com.drarezo.session.activity.MessageReadStateActivityV5Kt;
import com.drarezo.session.activity.NotSupportedAttachmentActivity;
import com.drarezo.session.bean.V5SessionBean;
import com.drarezo.session.setting.V5ChatSettingActivity;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.RxBus;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.AttachmentOpener;
import app.core.im.client.chat.ChatManagerProvider;
import app.core.sdk.user.UserHelper;
import app.data.manager.MessageDao;
import io.reactivex.disposables.Disposable;
import standin.server.StandInServer;

/**
 * The chat-side screens with seeded users signed in on the stand-in server: a chat pinned from its
 * settings, who read a group message, the @-me count and list from the session list's header, and
 * chat files opened in the text viewer or the unsupported-attachment screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ChatSideScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The base URL is set as connect.server before
        // any test runs and cleared after the last one.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    @Before
    public void openThisTestsImDatabase() {
        // Drops any connection an earlier test left open before this test's database is opened.
        MIMClient.disconnect();
        // the IM core's singletons outlive a test's application: open this test's database
        UserHelper.get().switchUser();
    }

    @After
    public void signOut() {
        // Both the IM connection and the MUC login are cleared, so the next test signs in from
        // scratch.
        MIMClient.disconnect();
        MucSdk.clearLoginInfo();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    private static void waitFor(BooleanSupplier condition, String what) {
        // A condition that already holds returns without idling. The deadline is checked only
        // while waiting, and each round sleeps 20 ms so background threads can run.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The MUC login, then the IM login that a screen's onResume makes. */
    private static void signIn(String account, String password) throws InterruptedException {
        login(account, password);
        // Zeroed before each onResume, since these tests sign in several accounts in quick
        // succession.
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        MIMClient.onResume(MucSdk.uid(), MucSdk.empId(), MucSdk.accessToken());
        waitFor(() -> StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()), "IM login of " + account);
    }

    private static IMMessage send(String sid, String to, MessageType.SubType subType, String body, String atIds) {
        IMMessage m = new IMMessage();
        m.setSId(sid);
        m.setToId(to);
        m.setType(subType.getType().getValue());
        m.setSubType(subType.getValue());
        m.setBody(body);
        m.setAtIds(atIds);
        // The caller reads getMid from the same object after sending.
        assertTrue(ChatManagerProvider.instance().send(m));
        return m;
    }

    private static IMMessage received(String mid) {
        // The message shows up in the local table only once the IM connection has delivered it to
        // the signed-in account.
        waitFor(() -> MessageDao.getInstance().queryByMid(mid) != null, "message " + mid);
        return MessageDao.getInstance().queryByMid(mid);
    }

    /** The sessions the session list shows, in its order. */
    private static List<IMSession> shownSessions() {
        List<IMSession> shown = V5SessionBean.getInstance().getSessions().getValue();
        // The session list's value is null until it is first posted, and it is read as empty then.
        return shown == null ? Collections.emptyList() : shown;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it found. An implicit intent has no component,
        // so its target is resolved through the package manager before the class name is compared.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, type.getSimpleName());
        assertEquals(type.getName(), started[0].getComponent() != null ? started[0].getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started[0], 0).activityInfo.name);
        // Robolectric only records the start, so the target activity is built here from the
        // recorded intent.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    @Test
    public void chatPinnedFromItsSettingsComesFirstInTheSessionList() throws Exception {
        signIn("alice", "alice-pw-1");
        send("alice|bob", "bob", MessageType.SubType.MESSAGE_CHAT_COMMON, "see you at ten", null);
        MIMClient.disconnect();
        signIn("carol", "carol-pw-3");
        // The third account's message is sent last, and the list is expected to show it first
        // before any pin.
        send("bob|carol", "bob", MessageType.SubType.MESSAGE_CHAT_COMMON, "the report is out", null);
        MIMClient.disconnect();

        // Only the MUC login here; the IM login is made by the main screen's own resume.
        login("bob", "bob-pw-2");
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shownSessions().size() == 2, "bob's two chats");
        assertEquals("bob|carol", shownSessions().get(0).getSid());

        Intent settings = V5ChatSettingActivity.intent(main).sid("alice|bob").uid("alice").name("Alice Lin")
                .appkey(BuildConfigHelper.appKey()).get();
        V5ChatSettingActivity screen = Robolectric.buildActivity(V5ChatSettingActivity.class, settings).setup().get();
        // Gives the settings screen's loading time to finish and post back before the pin switch
        // is toggled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        screen.stickySwitch.toggle();
        waitFor(() -> "alice|bob".equals(shownSessions().get(0).getSid()), "the pinned chat first");
        assertTrue(shownSessions().get(0).isTop());
    }

    @Test
    public void groupMessageReadByOneOfTwoMembersShowsOneReadAndOneUnread() throws Exception {
        signIn("alice", "alice-pw-1");
        // The group id serves as both sid and target, and the mention ids go as a JSON array of
        // two members.
        String mid = send("t100", "t100", MessageType.SubType.MESSAGE_CHAT_COMMON, "Lunch at noon", "[\"bob\",\"carol\"]").getMid();
        MIMClient.disconnect();

        signIn("bob", "bob-pw-2");
        // The reader sends the receipt; the sender's copy is updated only after the sender signs
        // in again.
        ChatManagerProvider.instance().hasRead(received(mid), "Bob Chen", BuildConfigHelper.appKey());
        MIMClient.disconnect();

        signIn("alice", "alice-pw-1");
        // String.valueOf turns a null readIds into "null", so the check is false without throwing
        // until the receipt lands.
        waitFor(() -> String.valueOf(MessageDao.getInstance().queryByMid(mid).getReadIds()).contains("bob"), "bob's receipt");
        Intent intent = new Intent().putExtra(MessageReadStateActivityV5Kt.MSG_ID_EXTRA, mid);
        MessageReadStateActivityV5 screen = Robolectric.buildActivity(MessageReadStateActivityV5.class, intent).setup().get();
        waitFor(() -> screen.readAdapter.getItemCount() == 1, "the read list");
        assertEquals(1, screen.unreadAdapter.getItemCount());
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Tab 0 counts the unread member and tab 1 the reader, each with 1.
        assertEquals(screen.getString(R.string.unread, 1), tabs.getTabAt(0).getText().toString());
        assertEquals(screen.getString(R.string.readed, 1), tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void mentionOfBobAppearsInHisMentionCountAndList() throws Exception {
        signIn("alice", "alice-pw-1");
        send("t100", "t100", MessageType.SubType.MESSAGE_CHAT_COMMON, "@Bob Chen the plan is ready", "[\"bob\"]");
        // Only the first message mentions anyone, so the header count must be exactly 1.
        send("t100", "t100", MessageType.SubType.MESSAGE_CHAT_COMMON, "thanks all", null);
        MIMClient.disconnect();

        login("bob", "bob-pw-2");
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            TextView at = main.findViewById(R.id.tv_at);
            return at != null && "1".equals(at.getText().toString());
        }, "the @-me count in the session list's header");

        main.findViewById(R.id.tv_at).performClick();
        AtMeListActivity list = next(main, AtMeListActivity.class);
        waitFor(() -> list.adapter.getItemCount() == 1, "the @-me list");
    }

    @Test
    public void mentionOfAnIdThatOnlyContainsBobsIsNotBobs() throws Exception {
        signIn("alice", "alice-pw-1");
        // "bobby" contains "bob", so a flag of 0 shows that a mention must match the whole id.
        String mid = send("t100", "t100", MessageType.SubType.MESSAGE_CHAT_COMMON, "@Bobby the plan is ready", "[\"bobby\"]").getMid();
        MIMClient.disconnect();

        signIn("bob", "bob-pw-2");
        assertEquals(0, received(mid).getIsAtMe());
    }

    @Test
    public void receivedTextFileOpensInTheTextViewerAndAnUnknownKindInTheUnsupportedScreen() throws Exception {
        signIn("alice", "alice-pw-1");
        // The nanoTime suffix makes the path unique, so the FileState query matches only this
        // upload.
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes-" + System.nanoTime() + ".txt");
        Files.write(source.toPath(), "Agenda: budget, hiring".getBytes(StandardCharsets.UTF_8));
        FileBean.Cmd.sendFileReq("bob", source.getPath(), IMFile.FileType.FILE_TYPE_OFFLINE, 0);
        String[] taskId = new String[1];
        waitFor(() -> {
            List<IMRawColumn> rows = MessageDao.getInstance().query(
                    "SELECT taskId FROM FileState WHERE upload = 1 AND filePath = ? AND transState = 'DONE'", new String[]{source.getPath()});
            return (taskId[0] = rows.isEmpty() ? null : rows.get(0).getString("taskId")) != null;
        }, "upload");
        String mid = send("alice|bob", "bob", MessageType.SubType.MESSAGE_CHAT_RICHTEXT,
                "{\"taskId\":\"" + taskId[0] + "\",\"fName\":\"notes.txt\",\"fSize\":" + source.length() + "}", null).getMid();
        MIMClient.disconnect();

        signIn("bob", "bob-pw-2");
        IMMessage message = received(mid);
        BlockingQueue<IMFileEvent> events = new LinkedBlockingQueue<>();
        // Subscribing before downFile ensures the DONE event cannot be missed; the wait is at most
        // 20 seconds.
        Disposable d = RxBus.getDefault().toObservable(IMFileEvent.class).subscribe(events::add);
        ChatBean.getInstance().downFile(message);
        IMFileEvent event = events.poll(20, TimeUnit.SECONDS);
        d.dispose();
        assertNotNull(event);
        assertEquals(IMFileEvent.STATE.DONE, event.getState());
        // The download request is tagged with the message it came from.
        assertEquals(message, event.getRequest().tag);

        // An implicit action built from the package name, which next() resolves to the activity
        // class.
        Intent open = new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".FileEntryActivity")
                .putExtra("path", ImMessageFileHelper.getLocalPath(message)).putExtra("name", "notes.txt");
        FileEntryActivity entry = Robolectric.buildActivity(FileEntryActivity.class, open).setup().get();
        TxtDisplayActivity text = next(entry, TxtDisplayActivity.class);
        waitFor(() -> "Agenda: budget, hiring".equals(text.content.getText().toString()), "the text");

        // An unknown extension sends the opener to the unsupported screen, and its open button
        // leads back to FileEntryActivity.
        AttachmentOpener.INSTANCE.openAttachment(text, source.getPath(), "data.xyz");
        NotSupportedAttachmentActivity unsupported = next(text, NotSupportedAttachmentActivity.class);
        assertEquals("data.xyz", ((TextView) unsupported.findViewById(R.id.tv_file_name)).getText().toString());
        unsupported.findViewById(R.id.btn_open).performClick();
        assertEquals(FileEntryActivity.class.getName(), shadowOf(unsupported).getNextStartedActivity().getComponent().getClassName());
    }
}
