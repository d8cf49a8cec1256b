/*
 * Runs the mail code end to end under Robolectric against a GreenMail server that serves SMTP and
 * IMAP on local ports. Each test gets a fresh server in the per-test setup, and the account config
 * is built from the ports that server actually bound. The whole class shares one StandInServer,
 * whose base URL is published as the connect.server system property. Some tests call
 * MessagingController directly and collect its listener callbacks; others build activities and
 * click views, then check what GreenMail stored or received. The await helper synchronises both
 * styles by polling a condition while draining the main looper, and showing finds views by their
 * text.
 */
package com.drarezo.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.im.api.MIMClient;
import com.drarezo.lifecycle.McLifecycleProvider;
import com.drarezo.mail.activity.MessageComposeActivity;
import com.drarezo.mail.activity.MessageViewActivity;
import com.drarezo.mail.activity.NewMessageList;
import com.drarezo.mail.controller.MessagingListener;
import com.drarezo.mail.search.LocalSearch;
import com.drarezo.mail.mailstore.LocalFolder;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.StartTest;
import com.drarezo.widget.dialog.McActionSheet;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.melletix.k9.mail.Address;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.core.mail.AccountManager;
import app.core.mail.account.AccountFactory;
import app.core.mail.message.MessageReference;
import mail.core.sdk.controller.MessagingController;
import standin.server.StandInServer;

/**
 * IMAP/SMTP accounts against GreenMail (started by the test): set up, list the folders and the
 * inbox, send, open from the workplace's mail tile, delete to the trash, mail a contact from their
 * card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ImapMailTest {
    /**
     * Replaced for each test in startServer and stopped in stopServer, so messages and users do
     * not carry over from one test to the next.
     */
    private GreenMail greenMail;
    /**
     * Built after the server starts because its url embeds the bound ports. The IMAP and SMTP
     * endpoints are joined by a semicolon in one field.
     */
    private MailConfig config;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Runs once before any test, so app code that reads connect.server already sees the
        // running server's URL.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopStandIn() {
        StandInServer.stop();
        // Cleared after stopping, so later classes in the same JVM do not pick up the URL of a
        // stopped server.
        System.clearProperty("connect.server");
    }

    @Before
    public void startServer() {
        // dynamicPort lets GreenMail choose free ports, so the 0 given here is not the final port
        // and the real ones are read back with getPort below.
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort()});
        greenMail.start();
        // The login equals the address, which is why AccountFactory.create is later given the
        // address as its user name.
        greenMail.setUser("alice@example.com", "alice@example.com", "secret-a");
        greenMail.setUser("bob@example.com", "bob@example.com", "secret-b");
        config = new Gson().fromJson("{\"id\":\"7\",\"name\":\"Company mail\",\"emailType\":\"IMAP\",\"url\":\"imap://127.0.0.1:"
                + greenMail.getImap().getPort() + ";smtp://127.0.0.1:" + greenMail.getSmtp().getPort() + "\"}", MailConfig.class);
    }

    @After
    public void stopServer() {
        greenMail.stop();
    }

    /**
     * The condition is checked before anything else, so one that is already true returns at once.
     * Otherwise the helper polls in 20 ms steps for up to 20 000 ms. fail throws, which ends the
     * loop with the message no answer.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            // Advancing the paused main looper runs tasks posted to the main thread, such as
            // listener callbacks and view updates, which would otherwise never run. The sleep
            // gives background threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void accountLogsInListsFoldersAndReadsTheInbox() throws Exception {
        // Sending before the account exists leaves exactly one unread message in the inbox, which
        // the INBOX:1 check below depends on.
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Project kickoff", "See you at ten.",
                greenMail.getSmtp().getServerSetup());
        Account account = AccountFactory.create("alice@example.com", "secret-a", config);
        // Throws on a bad login, which is the behaviour wrongPasswordIsRefused depends on.
        account.getRemoteStore().checkSettings();

        MessagingController controller = MessagingController.getInstance(ConnectApplication.getInstance());
        List<String> folders = new ArrayList<>();
        AtomicReference<String> failure = new AtomicReference<>();
        // The one-element arrays and the AtomicReference give the anonymous listener and the
        // lambdas effectively final holders they can write through.
        boolean[] finished = {false};
        controller.listFolders(account, true, new MessagingListener() {
            @Override
            public void listFolders(Account a, List<LocalFolder> list) {
                for (LocalFolder folder : list) {
                    folders.add(folder.getName() + ":" + folder.getUnreadMessageCount());
                }
            }

            @Override
            public void listFoldersFailed(Account a, String message) {
                failure.set(message);
            }

            @Override
            public void listFoldersFinished(Account a) {
                finished[0] = true;
            }
        });
        // Stopping on failure as well as on finish ends the wait early, and the next assertion
        // then reports the server's message instead of a timeout.
        await(() -> finished[0] || failure.get() != null);
        assertEquals(null, failure.get());
        // Entries are name:unread, and the whole list is the assertion message so a mismatch shows
        // what came back.
        assertTrue(folders.toString(), folders.contains("INBOX:1"));

        boolean[] opened = {false};
        // The last argument is run when the open completes, which is what the wait below watches.
        controller.openFolder(account, account.getInboxFolderName(), null, () -> opened[0] = true);
        await(() -> opened[0]);
        // Reading the local store checks that opening the folder copied the message from the
        // server into local storage.
        List<Message> inbox = account.getLocalStore().getFolder("INBOX").getMessages();
        assertEquals(1, inbox.size());
        assertEquals("Project kickoff", inbox.get(0).getSubject());
        assertEquals("bob@example.com", ((MimeMessage) inbox.get(0)).getFrom()[0].getAddress());
    }

    /**
     * Passes only if checkSettings throws AuthenticationFailedException for the wrong password.
     */
    @Test(expected = AuthenticationFailedException.class)
    public void wrongPasswordIsRefused() throws Exception {
        AccountFactory.create("alice@example.com", "not-the-password", config).getRemoteStore().checkSettings();
    }

    @Test
    public void sentMessageIsDelivered() throws Exception {
        Account account = AccountFactory.create("alice@example.com", "secret-a", config);
        MimeMessage message = new MimeMessage(null, null);
        message.setFrom(new Address("alice@example.com", "Alice"));
        message.setRecipients(Message.RecipientType.TO, new Address("bob@example.com", "Bob"));
        message.setSubject("Minutes");
        message.setText("The minutes of today's meeting.");
        // state[0] is set on success and state[1] on completion.
        boolean[] state = {false, false};
        MessagingController.getInstance(ConnectApplication.getInstance()).sendMessage(account, message, new MessagingListener() {
            @Override
            public void sendPendingMessagesSuccess(Account a) {
                state[0] = true;
            }

            @Override
            public void sendPendingMessagesCompleted(Account a) {
                state[1] = true;
            }
        });
        // The wait is on completion, and success is asserted separately, so a send that completes
        // without success fails with the message send failed.
        await(() -> state[1]);
        assertTrue("send failed", state[0]);
        javax.mail.internet.MimeMessage[] received = greenMail.getReceivedMessagesForDomain("bob@example.com");
        assertEquals(1, received.length);
        assertEquals("Minutes", received[0].getSubject());
        // trim keeps whitespace around the raw body out of the comparison.
        assertEquals("The minutes of today's meeting.", GreenMailUtil.getBody(received[0]).trim());
    }

    /** alice's IMAP account on GreenMail, the app's default, with the inbox read into it. */
    private Account defaultAccountWithTheInbox() throws Exception {
        Account account = AccountFactory.create("alice@example.com", "secret-a", config);
        // The account is marked valid, saved and made the default before the folder opens, so
        // screens that use the default account find this one.
        account.setValid(true);
        AccountManager.getInstance(ConnectApplication.getInstance()).save(account);
        AccountManager.getInstance(ConnectApplication.getInstance()).setDefaultAccount(account);
        boolean[] opened = {false};
        MessagingController.getInstance(ConnectApplication.getInstance())
                .openFolder(account, account.getInboxFolderName(), null, () -> opened[0] = true);
        // Returns only after the inbox is open, so callers can read its messages from the local
        // store at once.
        await(() -> opened[0]);
        return account;
    }

    @Test
    public void workplacesMailTileOpensTheInbox() throws Exception {
        StandInLogin.login("alice", "alice-pw-1");
        defaultAccountWithTheInbox();
        // Robolectric does not create this provider on its own, so it is registered under the
        // package name plus .McLifecycleProvider before any activity starts.
        Robolectric.setupContentProvider(McLifecycleProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".McLifecycleProvider");
        // try-with-resources closes the activity controller, and finally disconnects MIMClient
        // even when an assertion fails.
        try (ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = screen.get();
            ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_apps);
            View[] tile = new View[1];
            // The tile appears asynchronously after the tab switch, so the lookup is repeated
            // until it returns a view, which is captured in tile[0].
            await(() -> (tile[0] = StartTest.moduleTile(main.getWindow().getDecorView(), "Mail")) != null);
            tile[0].performClick();
            Intent[] started = new Intent[1];
            // getNextStartedActivity returns null until the click has started something, and it
            // removes the intent from the shadow's queue once returned.
            await(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals(NewMessageList.class.getName(), started[0].getComponent().getClassName());
        } finally {
            MIMClient.disconnect();
        }
    }

    @Test
    public void mailDeletedOnTheReadScreenGoesToTheTrash() throws Exception {
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Old news", "Out of date.",
                greenMail.getSmtp().getServerSetup());
        Account account = defaultAccountWithTheInbox();
        // The uid of the only message in the local inbox, filled by the helper's folder open.
        String uid = account.getLocalStore().getFolder("INBOX").getMessages().get(0).getUid();
        MessageViewActivity screen = Robolectric.buildActivity(MessageViewActivity.class, MessageViewActivity.intent(
                ConnectApplication.getInstance(), new MessageReference(account.getUuid(), "INBOX", uid, null, null, 0), 1))
                .setup().get();
        TextView subject = screen.findViewById(R.id.tv_subject);
        // Delete is pressed only once the subject shows, meaning the message has loaded into the
        // screen.
        await(() -> subject.getText().length() > 0);
        screen.findViewById(R.id.tv_delete).performClick();
        // The read screen finishes after the delete, and only then is the server's state checked.
        await(screen::isFinishing);
        GreenMailUser alice = greenMail.getManagers().getUserManager().getUser("alice@example.com");
        ImapHostManager folders = greenMail.getManagers().getImapHostManager();
        // Checking GreenMail's folders, not the local store, shows the message was moved to Trash
        // on the server.
        assertEquals(0, folders.getInbox(alice).getMessageCount());
        assertEquals("Old news", folders.getFolder(alice, "Trash").getMessages().get(0).getMimeMessage().getSubject());
    }

    @Test
    public void mailboxScreenShowsTheInboxWithItsUnreadCount() throws Exception {
        GreenMailUtil.sendTextEmail("alice@example.com", "bob@example.com", "Project kickoff", "See you at ten.",
                greenMail.getSmtp().getServerSetup());
        // Same setup as defaultAccountWithTheInbox but without opening the folder, so the list
        // screen must load the messages itself.
        Account account = AccountFactory.create("alice@example.com", "secret-a", config);
        account.setValid(true);
        AccountManager.getInstance(ConnectApplication.getInstance()).save(account);
        AccountManager.getInstance(ConnectApplication.getInstance()).setDefaultAccount(account);
        Robolectric.setupContentProvider(McLifecycleProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".McLifecycleProvider");
        // Limits the search to the inbox folder.
        LocalSearch search = new LocalSearch(account.getInboxFolderName());
        search.addAllowedFolder(account.getInboxFolderName());

        NewMessageList screen = Robolectric.buildActivity(NewMessageList.class,
                NewMessageList.intent(ConnectApplication.getInstance(), search)).setup().get();
        // The fragment is checked for null before isMailListEmpty is called on it.
        await(() -> screen.mMailListFragment.getCurrentFragment() != null && !screen.mMailListFragment.getCurrentFragment().isMailListEmpty());
        // the folder's unread count in the title, as the list screen reports it
        assertEquals(screen.getString(com.drarezo.mail.R.string.message_list_bar_title, "Inbox", 1), screen.mTvTitle.getText().toString());
    }

    @Test
    public void aContactsCardMailsThemFromTheAppsComposeScreen() throws Exception {
        StandInLogin.login("alice", "alice-pw-1");
        defaultAccountWithTheInbox();
        Robolectric.setupContentProvider(McLifecycleProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".McLifecycleProvider");
        // The card is opened for user id bob, with the app key taken from MucSdk.
        V5VCardActivity card = Robolectric.buildActivity(V5VCardActivity.class,
                new Intent().putExtra("uid", "bob").putExtra("appkey", MucSdk.appKey())).setup().get();
        ViewGroup fields = card.findViewById(R.id.vcard_fields);
        View[] row = new View[1];
        await(() -> (row[0] = showing(fields, "bob@example.com")) != null);
        row[0].performClick();
        RecyclerView[] sheet = new RecyclerView[1];
        // Each fragment is checked, but sheet[0] is only replaced by an action sheet whose view
        // exists, so a list already found is not cleared by later fragments.
        await(() -> {
            for (Fragment fragment : card.getSupportFragmentManager().getFragments()) {
                sheet[0] = fragment instanceof McActionSheet && fragment.getView() != null ? fragment.getView().findViewById(R.id.mc_action_sheet_list) : sheet[0];
            }
            return sheet[0] != null;
        });
        // Without a measure and a layout pass the RecyclerView has no child views, and showing
        // would find no option to click.
        sheet[0].measure(0, 0);
        sheet[0].layout(0, 0, 1000, 2000);
        showing(sheet[0], card.getString(R.string.p_contacts_vcard_sheet_mail)).performClick();
        Intent compose = shadowOf(card).getNextStartedActivity();
        assertEquals(MessageComposeActivity.class.getName(), compose.getComponent().getClassName());
        // Robolectric records the started intent without launching it, so the compose screen is
        // built from that intent here.
        MessageComposeActivity screen = Robolectric.buildActivity(MessageComposeActivity.class, compose).setup().get();
        assertEquals("bob@example.com", ((TextView) screen.findViewById(R.id.et_to)).getText().toString());
        screen.findViewById(R.id.tv_send).performClick();
        // Sending is asynchronous, so this waits up to 10 000 ms for one message to arrive.
        assertTrue(greenMail.waitForIncomingEmail(10000, 1));
        // The To header carries a display name from the contact's card, not just the address shown
        // in the field.
        assertEquals("Bob Chen <bob@example.com>", greenMail.getReceivedMessages()[0].getHeader("To", null));
    }

    /** The child of group (a row, an option) that shows text in one of its TextViews, or null. */
    private static View showing(ViewGroup group, String text) {
        // Searches depth first in child order and returns the direct child of group that holds the
        // first match, so callers click the whole row or option rather than the inner TextView.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A TextView is compared as text. Any other ViewGroup is searched recursively, and
            // other views never match.
            if (child instanceof TextView ? text.contentEquals(((TextView) child).getText())
                    : child instanceof ViewGroup && showing((ViewGroup) child, text) != null) {
                return child;
            }
        }
        return null;
    }
}
