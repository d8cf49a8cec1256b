package com.drarezo.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.map.sdk.rest.result.AddMailAccountBean;
import com.branoro.map.sdk.rest.result.MailAccountData;
import com.drarezo.lifecycle.McLifecycleProvider;
import com.drarezo.mail.activity.AccountManageActivity;
import com.drarezo.mail.activity.AddMailActivity;
import com.drarezo.mail.activity.AttachmentDownloadActivity;
import com.drarezo.mail.activity.ExchangeMailListActivity;
import com.drarezo.mail.activity.ExchangeMessageSearchActivity;
import com.drarezo.mail.activity.MessageComposeActivity;
import com.drarezo.mail.activity.MessageViewActivity;
import com.drarezo.mail.adapter.ExchangeMailListAdapter;
import com.drarezo.mail.fragment.ExchangeSearchMailListFragment;
import com.drarezo.mail.provider.AttachmentTempFileProvider;
import com.drarezo.mam.MamSdk;
import com.drarezo.mail.controller.MessagingListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melletix.k9.mail.Address;
import com.tencent.mmkv.MMKV;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.FetchProfile;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.Part;
import com.melletix.k9.mail.internet.MimeBodyPart;
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.internet.TextBody;
import com.melletix.k9.mail.store.exchange.ExchangeFolder;
import com.melletix.k9.mail.store.exchange.ExchangeMessage;
import com.melletix.k9.mail.store.exchange.ExchangeStore;
import com.melletix.k9.mail.store.exchange.model.MailItemBean;
import com.melletix.k9.mail.store.exchange.model.MailListBodyBean;
import com.melletix.k9.mail.store.exchange.request.ExchangeOkhttp;
import com.melletix.k9.mail.store.exchange.request.MarkMessagesReadOrFlaggedRequest;
import com.drarezo.muc.StandInLogin;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.mail.AccountManager;
import app.core.mail.account.AccountFactory;
import app.core.mail.event.FoldersRefreshEvent;
import app.core.mail.message.MessageReference;
import app.core.mail.message.compose.DraftLauncher;
import app.core.mail.util.PasswordCodec;
import mail.core.sdk.controller.MessagingController;
import standin.server.StandInServer;

/**
 * An Exchange account against the stand-in server's gateway (started by the test): log in, list
 * the folders and a page of the inbox, read, mark read and flagged, search, send and reply, and
 * the list screens' REST client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ExchangeMailTest {
    /**
     * Set once in choosePort; every test's server is started at it, so the URL in connect.server
     * stays right.
     */
    private static int port;
    /**
     * The current test's server; account() builds its config URL from this server's baseUrl.
     */
    private StandInServer server;
    /**
     * Rebuilt in each setUp, saved as the default account, and its folders listed.
     */
    private Account alice;

    /** The app reads the server setting as it starts, before setUp: each test's server takes this port. */
    @BeforeClass
    public static void choosePort() throws Exception {
        port = StandInServer.start(0).port();
        // Stopped at once, so that each setUp can start its own server on the same port.
        StandInServer.stop();
        System.setProperty("connect.server", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void clearPort() {
        System.clearProperty("connect.server");
    }

    @Before
    public void setUp() throws Exception {
        // what the Application does at start (the session token is kept in MMKV)
        MMKV.initialize(ConnectApplication.getInstance());
        server = StandInServer.start(port);
        // Clears the list screens' REST client so that it is built anew for this test.
        ExchangeOkhttp.Companion.setExchangeRestClient(null);
        // The account set here comes from account() on this test's server.
        alice = account("alice@example.com", "alice-mail-1", server);
        // the account list outlives a test; its accounts name the servers of tests before
        for (Account stale : AccountManager.getInstance(ConnectApplication.getInstance()).getAccounts()) {
            AccountManager.getInstance(ConnectApplication.getInstance()).removeAccount(stale);
        }
        AccountManager.getInstance(ConnectApplication.getInstance()).save(alice);
        // The screens and the REST client follow the default account, which is alice from here on.
        AccountManager.getInstance(ConnectApplication.getInstance()).setDefaultAccount(alice);
        // Fails the test if listing fails; tests rely on the completed listing, such as the folder
        // id checks in logsInListsTheInboxAndReadsAndMarksMail.
        listFolders(alice);
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
        forgetMamClients();
    }

    /** MamSdk keeps its clients, made for the server of the test that first used them. */
    public static void forgetMamClients() throws Exception {
        // The fields are static, read by name, so set(null, null) clears them; a renamed field
        // throws NoSuchFieldException.
        for (String client : new String[]{"restClient", "sysClient", "mailClient"}) {
            java.lang.reflect.Field field = MamSdk.class.getDeclaredField(client);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds with a "timed out" failure.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each turn moves the main looper's clock on 20 ms, so delayed posts come due, then
            // sleeps so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The next activity the app started of that class (its intent). */
    private static Intent started(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Each call takes the next started intent off the application's list; intents of other
            // classes are dropped while searching.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The screens' setting: the user signed in to the app (the backend's mail calls need it), a
     * connected network, the activity stack.
     */
    private void signedInScreens(String user, String password) throws Exception {
        // Cleared before signing in, so the clients are made against this test's server.
        forgetMamClients();
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric creates none of the manifest's providers; this one is set up by hand under
        // its authority.
        Robolectric.setupContentProvider(McLifecycleProvider.class, app.getPackageName() + ".McLifecycleProvider");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The active network gets a validated capability, so the app sees a connected network.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        StandInLogin.login(user, password);
    }

    private static MailAccountData stored(String email) {
        // Blocks on the backend's mail list; gives the first entry with that email, or null when
        // there is none.
        for (MailAccountData data : MamSdk.mailClient().getMailList().blockingFirst().getData()) {
            if (data.email.equals(email)) {
                return data;
            }
        }
        return null;
    }

    @Test
    public void loginScreenAddsTheAccountAndOpensItsMailbox() throws Exception {
        signedInScreens("alice", "alice-pw-1");
        AddMailActivity screen = Robolectric.buildActivity(AddMailActivity.class).setup().get();
        // Waits until the screen has loaded and shown its configuration name.
        waitFor(() -> screen.curConfigName.getText().length() > 0);
        // the default configuration is the IMAP one; the user picks the Exchange one
        screen.config_selector.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Exchange", screen.curConfigName.getText().toString());
        screen.usernameET.setText("bob@example.com");
        screen.passwordET.setText("bob-mail-2");
        screen.loginBtn.performClick();

        // Waits until the mailbox screen has been started.
        started(ExchangeMailListActivity.class);
        Account bob = AccountManager.getInstance(ConnectApplication.getInstance()).getDefaultAccount();
        assertEquals("bob@example.com", bob.getEmail());
        assertTrue(screen.isFinishing());
        // the backend keeps the account, its password as its list gives passwords back
        assertEquals("bob-mail-2", PasswordCodec.decode(stored("bob@example.com").password));
    }

    @Test
    public void mailboxScreenListsTheInboxWithItsUnreadCount() throws Exception {
        signedInScreens("alice", "alice-pw-1");
        ExchangeMailListActivity screen = Robolectric.buildActivity(ExchangeMailListActivity.class).setup().get();
        waitFor(() -> screen.mAdapter.getData().size() == 3 && screen.mCurrentUnReadNum == 2);
        assertEquals("Build server maintenance", screen.mAdapter.getData().get(0).getSubject());
        // The title is formatted from the folder name and the unread count.
        assertEquals(screen.getString(com.drarezo.mail.R.string.message_list_bar_title, "Inbox", 2), screen.mTvTitle.getText().toString());
    }

    @Test
    public void searchResultHighlightsTheKeywordAfterADottedCapitalI() throws Exception {
        // A bare activity hosts the adapter directly, with search mode and keyword set before any
        // data arrives.
        androidx.fragment.app.FragmentActivity page = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(page);
        list.setLayoutManager(new LinearLayoutManager(page));
        page.setContentView(list);
        ExchangeMailListAdapter adapter = new ExchangeMailListAdapter();
        adapter.setSearchMode(true);
        adapter.setKeyword("report");
        list.setAdapter(adapter);
        MailItemBean mail = new MailItemBean();
        // The subject starts with U+0130, whose lowercase form in Java's toLowerCase is two chars
        // long. "report" sits at 16 to 22 in the subject as written, one place earlier than in its
        // lowercased text.
        mail.setSubject("\u0130zmir quarterly report");
        adapter.setNewInstance(new java.util.ArrayList<>(Collections.singletonList(mail)));
        waitFor(() -> list.getChildCount() == 1);
        Spanned subject = (Spanned) ((TextView) list.getChildAt(0).findViewById(com.drarezo.mail.R.id.tv_subject)).getText();
        ForegroundColorSpan[] spans = subject.getSpans(0, subject.length(), ForegroundColorSpan.class);
        // Exactly one highlight, covering "report" as shown (start 16, end 22).
        assertEquals(1, spans.length);
        assertEquals(16, subject.getSpanStart(spans[0]));
        assertEquals(22, subject.getSpanEnd(spans[0]));
    }

    @Test
    public void accountScreenListsTheAccountsTheBackendKeeps() throws Exception {
        signedInScreens("alice", "alice-pw-1");
        AddMailAccountBean add = new AddMailAccountBean();
        // Protocol id "9" and "Exchange 2016" match the config account() builds.
        add.setProtocolId("9");
        add.setProtocol("Exchange 2016");
        add.setEmailAddr("bob@example.com");
        // The backend takes the password encoded, as stored() decodes it.
        add.setEmailPass(PasswordCodec.encode("bob-mail-2"));
        assertTrue(MamSdk.mailClient().addMailData(add).blockingFirst().isSuccess());

        AccountManageActivity screen = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        // first the accounts of this device (alice's), then the backend's
        waitFor(() -> screen.accountList.size() == 1 && screen.accountList.get(0).getEmail().equals("bob@example.com"));
        // One row, for bob only.
        assertEquals(1, screen.account_list.getAdapter().getItemCount());
        // Bob, added only through the backend, is now also held by the AccountManager.
        assertNotNull(AccountManager.getInstance(ConnectApplication.getInstance()).findAccount("bob@example.com"));
    }

    @Test
    public void mailScreenReadsTheMailAndDownloadsItsAttachment() throws Exception {
        signedInScreens("alice", "alice-pw-1");
        MessageReference report = new MessageReference(alice.getUuid(), alice.getInboxFolderName(), "m-a-1", null, "", 0);
        MessageViewActivity screen = Robolectric.buildActivity(MessageViewActivity.class,
                MessageViewActivity.intent(ConnectApplication.getInstance(), report, 2)).setup().get();
        TextView subject = screen.findViewById(com.drarezo.mail.R.id.tv_subject);
        waitFor(() -> subject.getText().length() > 0);
        assertEquals("Quarterly report", subject.getText().toString());
        // Opening the mail marks it read: unread goes from 2 to 1.
        assertEquals(1, inbox(alice).getUnreadMessageCount());

        AttachmentDownloadActivity download = downloading(screen);
        // The temp file the provider keeps for the attachment's URI under the name report.txt.
        File file = AttachmentTempFileProvider.getTempFileForUri(download.attachmentViewInfo.getUri(), "report.txt", ConnectApplication.getInstance());
        // Both the completion flag and a non-empty file are needed before reading it.
        waitFor(() -> download.downloadComplete && file.length() > 0);
        assertEquals("Q1report", new String(Files.readAllBytes(file.toPath())));
    }

    /** The attachment screen of the first attachment of alice's mail, its download started. */
    private static AttachmentDownloadActivity downloading(String uid) throws Exception {
        // alice as the app holds her now (screens of earlier tests, still open, save their alice over this one)
        Account held = AccountManager.getInstance(ConnectApplication.getInstance()).findAccount("alice@example.com");
        MessageReference mail = new MessageReference(held.getUuid(), held.getInboxFolderName(), uid, null, "", 0);
        return downloading(Robolectric.buildActivity(MessageViewActivity.class,
                MessageViewActivity.intent(ConnectApplication.getInstance(), mail, 0)).setup().get());
    }

    /** The attachment screen of the mail screen's one attachment, its download started. */
    private static AttachmentDownloadActivity downloading(MessageViewActivity screen) throws Exception {
        RecyclerView attachments = screen.findViewById(com.drarezo.mail.R.id.rv_attachments);
        // The mail has exactly one attachment row.
        waitFor(() -> attachments.getChildCount() == 1);
        // Tapping it starts the attachment screen, which is built from that intent.
        attachments.getChildAt(0).performClick();
        AttachmentDownloadActivity download = Robolectric.buildActivity(AttachmentDownloadActivity.class,
                started(AttachmentDownloadActivity.class)).setup().get();
        // The download button starts the download.
        download.btn_download.performClick();
        return download;
    }

    @Test
    public void sameNamedAttachmentOfAnotherMailIsDownloadedAnew() throws Exception {
        signedInScreens("alice", "alice-pw-1");
        AttachmentDownloadActivity first = downloading("m-a-1");
        // The first report.txt, from m-a-1, is in the cache before the second mail is made.
        waitFor(() -> first.attachmentViewInfo.cached);
        // Bob sends one new mail with another report.txt holding "Q2report"; the uid is that of
        // the mail alice then sees first.
        String uid = mailsFromBob(1, "Second quarter", new MimeBodyPart(new TextBody("Q2report".getBytes()),
                "text/plain", "attachment; filename=\"report.txt\"", null)).get(0).getUid();
        AttachmentDownloadActivity second = downloading(uid);
        waitFor(() -> second.attachmentViewInfo.cached);
        File file = AttachmentTempFileProvider.getTempFileForUri(second.attachmentViewInfo.getUri(), "report.txt", ConnectApplication.getInstance());
        // The file must hold the second mail's bytes, not the cached first ones.
        assertEquals("Q2report", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void replyWrittenOnTheComposeScreenReachesTheSender() throws Exception {
        // m-a-2 is the mail whose subject is "Lunch on Friday", as the reply subject below shows.
        MessageReference lunch = new MessageReference(alice.getUuid(), alice.getInboxFolderName(), "m-a-2", null, "", 0);
        DraftLauncher.reply(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get(), lunch, false);
        MessageComposeActivity screen = Robolectric.buildActivity(MessageComposeActivity.class,
                started(MessageComposeActivity.class)).setup().get();
        EditText subject = screen.findViewById(com.drarezo.mail.R.id.et_subject);
        waitFor(() -> subject.getText().length() > 0);
        assertEquals("RE: Lunch on Friday", subject.getText().toString());
        assertEquals("bob@example.com", ((EditText) screen.findViewById(com.drarezo.mail.R.id.et_to)).getText().toString());
        ((EditText) screen.findViewById(com.drarezo.mail.R.id.et_body)).setText("Friday at noon.");
        // sent[0] is set on success, sent[1] on completion. The wait is on completion and success
        // is asserted after, so a failed send reports "send failed" instead of timing out.
        boolean[] sent = {false, false};
        MessagingListener sending = new MessagingListener() {
            @Override
            public void sendPendingMessagesSuccess(Account a) {
                sent[0] = true;
            }

            @Override
            public void sendPendingMessagesCompleted(Account a) {
                sent[1] = true;
            }
        };
        MessagingController.getInstance(ConnectApplication.getInstance()).addListener(sending);
        screen.findViewById(com.drarezo.mail.R.id.tv_send).performClick();
        // The screen finishes on send; sending carries on in the controller.
        assertTrue(screen.isFinishing());
        waitFor(() -> sent[1]);
        // Removed before the assertion, so the listener does not stay on the controller for later
        // tests.
        MessagingController.getInstance(ConnectApplication.getInstance()).removeListener(sending);
        assertTrue("send failed", sent[0]);

        // Bob signs in on the same server; his newest inbox mail must be the reply.
        Account bob = account("bob@example.com", "bob-mail-2", server);
        bob.getRemoteStore().checkSettings();
        listFolders(bob);
        assertEquals("RE: Lunch on Friday", inbox(bob).getMessages(0, 15, null, null).get(0).getSubject());
    }

    private static Account account(String email, String password, StandInServer server) {
        // The config's id 9, name and type match the Exchange entry used elsewhere; only the URL
        // changes with the server.
        MailConfig config = new Gson().fromJson("{\"id\":\"9\",\"name\":\"Exchange\",\"emailType\":\"Exchange 2016\",\"url\":\""
                + server.baseUrl() + "\"}", MailConfig.class);
        return AccountFactory.create(email, password, config);
    }

    private static void listFolders(Account account) throws InterruptedException {
        // done[0] marks a finished listing and done[1] a failed one, whose message goes to
        // failure[0].
        boolean[] done = {false, false};
        String[] failure = {null};
        MessagingController.getInstance(ConnectApplication.getInstance()).listFolders(account, true, new MessagingListener() {
            @Override
            public void listFoldersFinished(Account a) {
                done[0] = true;
            }

            @Override
            public void listFoldersFailed(Account a, String message) {
                failure[0] = message;
                done[1] = true;
            }
        });
        // A 20 s deadline like waitFor. Each turn runs the main looper's due tasks with idle(),
        // which does not move its clock on.
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && !done[1]) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // On failure the message includes the listing's own error.
        assertTrue("listing failed: " + failure[0], done[0]);
    }

    private static ExchangeFolder inbox(Account account) throws Exception {
        return ((ExchangeStore) account.getRemoteStore()).getFolder(account.getInboxFolderName());
    }

    @Test
    public void logsInListsTheInboxAndReadsAndMarksMail() throws Exception {
        // Folder ids come from the listing done in setUp.
        assertEquals("f-inbox-a", ExchangeFolder.getFolderId(alice.getInboxFolderName()));
        assertEquals("f-trash-a", ExchangeFolder.getFolderId(alice.getTrashFolderName()));
        ExchangeFolder inbox = inbox(alice);
        // The arguments act as page number and page size: with three mails, page 0 of size 2 has
        // two and page 1 has one.
        List<ExchangeMessage> page = inbox.getMessages(0, 2, null, null);
        assertEquals(2, page.size());
        assertEquals("Build server maintenance", page.get(0).getSubject());
        assertEquals("Lunch on Friday", page.get(1).getSubject());
        // Lunch on Friday is flagged on the server from the start.
        assertTrue(page.get(1).isSet(Flag.FLAGGED));
        assertEquals(1, inbox.getMessages(1, 2, null, null).size());
        assertEquals(2, inbox.getUnreadMessageCount());

        ExchangeMessage report = inbox.getMessage("m-a-1");
        FetchProfile profile = new FetchProfile();
        profile.add(FetchProfile.Item.BODY);
        // Fetching with these items also marks the mail read, so the unread count drops from 2 to
        // 1 below.
        profile.add(FetchProfile.Item.EXCHANGE);
        profile.add(FetchProfile.Item.IS_READ);
        inbox.fetch(Collections.singletonList(report), profile, null);
        // The server extra holds the body's HTML.
        assertEquals("<p>The report is attached.</p>", report.getServerExtra());
        assertEquals("bob@example.com", report.getFrom()[0].getAddress());
        assertEquals("att-a-1", report.getAttachments().get(0).getServerExtra());
        assertEquals(1, inbox.getUnreadMessageCount());

        // Marking m-a-3 seen takes unread from 1 to 0; flagged mail becomes m-a-2 and m-a-3, two
        // in all.
        inbox.setFlags(Collections.singletonList(inbox.getMessage("m-a-3")), EnumSet.of(Flag.SEEN, Flag.FLAGGED), true);
        assertEquals(0, inbox.getUnreadMessageCount());
        List<ExchangeMessage> flagged = inbox.search(null, Folder.SearchCondition.TEXT, EnumSet.of(Flag.FLAGGED), null);
        assertEquals(2, flagged.size());
        // The lowercase keyword finds "Lunch on Friday" by subject.
        List<ExchangeMessage> found = inbox.search("lunch", Folder.SearchCondition.SUBJECT, null, null);
        assertEquals(1, found.size());
        assertEquals("m-a-2", found.get(0).getUid());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheGatewaysMessage() throws Exception {
        try {
            // The account points at a fresh server on another port, with a wrong password.
            account("alice@example.com", "wrong", StandInServer.start(0)).getRemoteStore().checkSettings();
            fail("logged in");
        } catch (AuthenticationFailedException e) {
            assertNotNull(e.exResult);
            // The exception carries the gateway's result, whose msg is checked.
            assertEquals("wrong mail address or password", e.exResult.msg);
        }
    }

    @Test
    public void sentAndRepliedMailIsDelivered() throws Exception {
        ExchangeFolder inbox = inbox(alice);
        MimeMessage message = new MimeMessage(null, inbox);
        message.setRecipients(Message.RecipientType.TO, new Address("bob@example.com", null));
        message.setSubject("Budget");
        message.setText("Budget draft for next year.");
        // Sending goes through appendMessages on the inbox folder.
        inbox.appendMessages(Collections.singletonList(message));

        MimeMessage reply = new MimeMessage(null, inbox);
        // The reply has no subject of its own; bob receives "RE: Lunch on Friday", taken from the
        // mail it answers.
        reply.setHeader("In-Reply-To", "m-a-2");
        reply.setHeader("Reply_Type", "REPLY");
        reply.setText("Friday works.");
        inbox.appendMessages(Collections.singletonList(reply));

        Account bob = account("bob@example.com", "bob-mail-2", server);
        bob.getRemoteStore().checkSettings(); // switching accounts logs in (the session is the app's one)
        listFolders(bob);
        // A TreeSet sorts the subjects, so the check does not depend on the order of delivery.
        java.util.Set<String> received = new java.util.TreeSet<>();
        for (ExchangeMessage m : inbox(bob).getMessages(0, 15, null, null)) {
            assertEquals("alice@example.com", m.getFrom()[0].getAddress());
            received.add(m.getSubject());
        }
        assertEquals("[Budget, RE: Lunch on Friday]", received.toString());
    }

    @Test
    public void listScreensClientPagesAndMarksTheInbox() throws Exception {
        MailListBodyBean body = new MailListBodyBean();
        body.setFolderId("f-inbox-a");
        // A date range wide enough to hold every mail; page 0 of size 15 holds all three.
        body.setStart("1980-01-01 00:00:00");
        body.setEnd("2100-01-01 00:00:00");
        body.setPageNo(0);
        body.setPageSize(15);
        // The client the list screens use; its raw JSON body is parsed as a list of mail items.
        String json = ExchangeOkhttp.Companion.provideExchangeRestClient(ConnectApplication.getInstance())
                .getMailDataList(body).blockingFirst().string();
        List<MailItemBean> items = new Gson().fromJson(json, new TypeToken<List<MailItemBean>>() {
        }.getType());
        assertEquals(3, items.size());
        MarkMessagesReadOrFlaggedRequest read = new MarkMessagesReadOrFlaggedRequest();
        read.setItemIds(new String[]{"m-a-1", "m-a-3"});
        // m-a-1 and m-a-3 are the two unread mails, so marking both read leaves the folder at "0".
        read.setIsRead(1);
        ExchangeOkhttp.Companion.provideExchangeRestClient(ConnectApplication.getInstance()).setReadMarks(read).blockingFirst();
        com.melletix.k9.mail.store.exchange.request.FolderUnreadRequest unread = new com.melletix.k9.mail.store.exchange.request.FolderUnreadRequest();
        unread.folderId = "f-inbox-a";
        // The unread count comes back as text.
        assertEquals("0", ExchangeOkhttp.Companion.provideExchangeRestClient(ConnectApplication.getInstance())
                .getFolderUnRead(unread).blockingFirst().string());
        assertFalse(items.isEmpty());
    }

    @Test
    public void openingAFolderKeepsTheMailHeldOfTheOthers() throws Exception {
        openFolder(alice, alice.getInboxFolderName());
        openFolder(alice, alice.getDraftsFolderName());
        // After the drafts folder is opened, the local store still holds the inbox's three mails.
        assertEquals(3, alice.getLocalStore().getFolder(alice.getInboxFolderName()).getMessages().size());
    }

    private static void openFolder(Account account, String folderName) throws InterruptedException {
        boolean[] done = {false};
        // The last argument is run when opening is done.
        MessagingController.getInstance(ConnectApplication.getInstance()).openFolder(account, folderName, null, () -> done[0] = true);
        waitFor(() -> done[0]);
    }

    @Test
    public void listScreensClientFollowsTheDefaultAccountToItsServer() throws Exception {
        AccountManager accounts = AccountManager.getInstance(ConnectApplication.getInstance());
        Account earlier = AccountFactory.create("bob@example.com", "bob-mail-2", new Gson().fromJson(
                "{\"id\":\"9\",\"name\":\"Exchange\",\"emailType\":\"Exchange 2016\",\"url\":\"http://127.0.0.1:1/\"}", MailConfig.class));
        accounts.save(earlier);
        accounts.setDefaultAccount(earlier);
        // The client is made while the earlier account is default.
        ExchangeOkhttp.Companion.provideExchangeRestClient(ConnectApplication.getInstance());
        accounts.setDefaultAccount(alice);
        MailListBodyBean body = new MailListBodyBean();
        body.setFolderId("f-inbox-a");
        body.setPageNo(0);
        body.setPageSize(15);
        // With alice default again, the next call must reach this test's server and return its
        // three inbox mails.
        String json = ExchangeOkhttp.Companion.provideExchangeRestClient(ConnectApplication.getInstance())
                .getMailDataList(body).blockingFirst().string();
        assertEquals(3, new Gson().fromJson(json, List.class).size());
    }

    /** Bob sends alice that many mails of this subject (newer than hers, with these attachments); alice is signed in again. */
    private List<ExchangeMessage> mailsFromBob(int count, String subject, Part... attachments) throws Exception {
        Account bob = account("bob@example.com", "bob-mail-2", server);
        // Switching to bob signs him in, as the session belongs to the app.
        bob.getRemoteStore().checkSettings();
        listFolders(bob);
        List<Message> mails = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MimeMessage mail = new MimeMessage(null, inbox(bob));
            mail.setRecipients(Message.RecipientType.TO, new Address("alice@example.com", null));
            // Subjects are numbered, from "Friday plan 0" to "Friday plan 14" when count is 15.
            mail.setSubject(subject + " " + i);
            mail.setText("See you.");
            // The same Part objects are added to every mail.
            for (Part attachment : attachments) {
                mail.addAttachment(attachment);
            }
            mails.add(mail);
        }
        inbox(bob).appendMessages(mails);
        // Alice signs in again, so the calls that follow run as her.
        alice.getRemoteStore().checkSettings();
        // Page 0 of size count of alice's inbox holds the new mails.
        return inbox(alice).getMessages(0, count, null, null);
    }

    /** The result list of the search screen over the flagged mail. */
    private static ExchangeSearchMailListFragment flaggedSearchList() throws Exception {
        // A throwaway activity starts the search screen with "K9Mail-FLAGGED" as passed.
        ExchangeMessageSearchActivity.start(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get(),
                null, "K9Mail-FLAGGED");
        ExchangeMessageSearchActivity screen = Robolectric.buildActivity(ExchangeMessageSearchActivity.class,
                started(ExchangeMessageSearchActivity.class)).setup().get();
        // The result list is the fragment in the fl_search_result container.
        return (ExchangeSearchMailListFragment) screen.getSupportFragmentManager().findFragmentById(com.drarezo.mail.R.id.fl_search_result);
    }

    /** Searches the list's screen for the keyword, as the keyboard's search key does. */
    private static void search(ExchangeSearchMailListFragment result, String keyword) {
        EditText search = result.requireActivity().findViewById(com.drarezo.mail.R.id.et_search);
        search.setText(keyword);
        // Firing the search action on the field runs the search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchResultListComesBackFromTheBackStack() throws Exception {
        ExchangeSearchMailListFragment result = flaggedSearchList();
        FragmentManager fragments = result.getParentFragmentManager();
        // An empty fragment takes the result's place on the back stack; popping it brings the
        // result back with a view again.
        fragments.beginTransaction().replace(com.drarezo.mail.R.id.fl_search_result, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        assertNotNull(result.getView());
    }

    @Test
    public void searchResultListLeftBeforeAFolderRefreshDoesNotRefresh() throws Exception {
        ExchangeSearchMailListFragment result = flaggedSearchList();
        result.onEvent(new FoldersRefreshEvent(false, true));
        // the user leaves the screen within the 1.5 s the refresh waits
        result.getParentFragmentManager().beginTransaction().remove(result).commitNow();
        // Moves the main looper on 1500 ms, so the delayed refresh falls due after the fragment
        // was removed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertFalse(result.isAdded());
    }

    @Test
    public void flaggedSearchLoadsItsNextPage() throws Exception {
        // Fifteen new flagged "Friday plan" mails, plus the flagged "Lunch on Friday", give 16
        // matches: a first page of 15, then one more.
        inbox(alice).setFlags(mailsFromBob(15, "Friday plan"), EnumSet.of(Flag.FLAGGED), true);
        ExchangeSearchMailListFragment result = flaggedSearchList();
        search(result, "friday");
        waitFor(() -> result.mAdapter.getData().size() == 15);
        // what the list does when it is scrolled to its end
        result.mAdapter.getLoadMoreModule().loadMoreToLoading();
        waitFor(() -> result.mAdapter.getData().size() == 16);
        // The 16th and last row is the older "Lunch on Friday".
        assertEquals("Lunch on Friday", result.mAdapter.getData().get(15).getSubject());
    }

    @Test
    public void flaggedSearchOffersTheNextPageAfterAFullPageWithFewFlagged() throws Exception {
        // Only the first of the 15 new mails is flagged.
        inbox(alice).setFlags(mailsFromBob(15, "Friday plan").subList(0, 1), EnumSet.of(Flag.FLAGGED), true);
        ExchangeSearchMailListFragment result = flaggedSearchList();
        search(result, "friday");
        // One matching row plus the load-more row make two children.
        waitFor(() -> result.mAdapter.getData().size() == 1 && result.mRecyclerView.getChildCount() == 2);
        // the load-more row under the list
        result.mRecyclerView.getChildAt(1).performClick();
        waitFor(() -> result.mAdapter.getData().size() == 2);
        // The next page brings in "Lunch on Friday" as the second row.
        assertEquals("Lunch on Friday", result.mAdapter.getData().get(1).getSubject());
    }
}
