package com.drarezo.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.ConnectApplication;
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
import com.melletix.k9.mail.internet.MimeMessage;
import com.melletix.k9.mail.store.exchange.ExchangeFolder;
import com.melletix.k9.mail.store.exchange.ExchangeMessage;
import com.melletix.k9.mail.store.exchange.ExchangeStore;
import com.melletix.k9.mail.store.exchange.model.MailItemBean;
import com.melletix.k9.mail.store.exchange.model.MailListBodyBean;
import com.melletix.k9.mail.store.exchange.request.ExchangeOkhttp;
import com.melletix.k9.mail.store.exchange.request.MarkMessagesReadOrFlaggedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import app.core.mail.AccountManager;
import app.core.mail.account.AccountFactory;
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
    private StandInServer server;
    private Account alice;

    @Before
    public void setUp() throws Exception {
        // what the Application does at start (the session token is kept in MMKV)
        MMKV.initialize(ConnectApplication.getInstance());
        server = StandInServer.start(0);
        ExchangeOkhttp.Companion.setExchangeRestClient(null);
        alice = account("alice@example.com", "alice-mail-1", server);
        AccountManager.getInstance(ConnectApplication.getInstance()).save(alice);
        AccountManager.getInstance(ConnectApplication.getInstance()).setDefaultAccount(alice);
        listFolders(alice);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static Account account(String email, String password, StandInServer server) {
        MailConfig config = new Gson().fromJson("{\"id\":\"9\",\"name\":\"Exchange\",\"emailType\":\"Exchange 2016\",\"url\":\""
                + server.baseUrl() + "\"}", MailConfig.class);
        return AccountFactory.create(email, password, config);
    }

    private static void listFolders(Account account) throws InterruptedException {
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
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && !done[1]) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("listing failed: " + failure[0], done[0]);
    }

    private static ExchangeFolder inbox(Account account) throws Exception {
        return ((ExchangeStore) account.getRemoteStore()).getFolder(account.getInboxFolderName());
    }

    @Test
    public void logsInListsTheInboxAndReadsAndMarksMail() throws Exception {
        assertEquals("f-inbox-a", ExchangeFolder.getFolderId(alice.getInboxFolderName()));
        assertEquals("f-trash-a", ExchangeFolder.getFolderId(alice.getTrashFolderName()));
        ExchangeFolder inbox = inbox(alice);
        List<ExchangeMessage> page = inbox.getMessages(0, 2, null, null);
        assertEquals(2, page.size());
        assertEquals("Build server maintenance", page.get(0).getSubject());
        assertEquals("Lunch on Friday", page.get(1).getSubject());
        assertTrue(page.get(1).isSet(Flag.FLAGGED));
        assertEquals(1, inbox.getMessages(1, 2, null, null).size());
        assertEquals(2, inbox.getUnreadMessageCount());

        ExchangeMessage report = inbox.getMessage("m-a-1");
        FetchProfile profile = new FetchProfile();
        profile.add(FetchProfile.Item.BODY);
        profile.add(FetchProfile.Item.EXCHANGE);
        profile.add(FetchProfile.Item.IS_READ);
        inbox.fetch(Collections.singletonList(report), profile, null);
        assertEquals("<p>The report is attached.</p>", report.getServerExtra());
        assertEquals("bob@example.com", report.getFrom()[0].getAddress());
        assertEquals("att-a-1", report.getAttachments().get(0).getServerExtra());
        assertEquals(1, inbox.getUnreadMessageCount());

        inbox.setFlags(Collections.singletonList(inbox.getMessage("m-a-3")), EnumSet.of(Flag.SEEN, Flag.FLAGGED), true);
        assertEquals(0, inbox.getUnreadMessageCount());
        List<ExchangeMessage> flagged = inbox.search(null, Folder.SearchCondition.TEXT, EnumSet.of(Flag.FLAGGED), null);
        assertEquals(2, flagged.size());
        List<ExchangeMessage> found = inbox.search("lunch", Folder.SearchCondition.SUBJECT, null, null);
        assertEquals(1, found.size());
        assertEquals("m-a-2", found.get(0).getUid());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheGatewaysMessage() throws Exception {
        try {
            account("alice@example.com", "wrong", StandInServer.start(0)).getRemoteStore().checkSettings();
            fail("logged in");
        } catch (AuthenticationFailedException e) {
            assertNotNull(e.exResult);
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
        inbox.appendMessages(Collections.singletonList(message));

        MimeMessage reply = new MimeMessage(null, inbox);
        reply.setHeader("In-Reply-To", "m-a-2");
        reply.setHeader("Reply_Type", "REPLY");
        reply.setText("Friday works.");
        inbox.appendMessages(Collections.singletonList(reply));

        Account bob = account("bob@example.com", "bob-mail-2", server);
        bob.getRemoteStore().checkSettings(); // switching accounts logs in (the session is the app's one)
        listFolders(bob);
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
        body.setStart("1980-01-01 00:00:00");
        body.setEnd("2100-01-01 00:00:00");
        body.setPageNo(0);
        body.setPageSize(15);
        String json = ExchangeOkhttp.Companion.provideExchangeRestClient(ConnectApplication.getInstance())
                .getMailDataList(body).blockingFirst().string();
        List<MailItemBean> items = new Gson().fromJson(json, new TypeToken<List<MailItemBean>>() {
        }.getType());
        assertEquals(3, items.size());
        MarkMessagesReadOrFlaggedRequest read = new MarkMessagesReadOrFlaggedRequest();
        read.setItemIds(new String[]{"m-a-1", "m-a-3"});
        read.setIsRead(1);
        ExchangeOkhttp.Companion.provideExchangeRestClient(ConnectApplication.getInstance()).setReadMarks(read).blockingFirst();
        com.melletix.k9.mail.store.exchange.request.FolderUnreadRequest unread = new com.melletix.k9.mail.store.exchange.request.FolderUnreadRequest();
        unread.folderId = "f-inbox-a";
        assertEquals("0", ExchangeOkhttp.Companion.provideExchangeRestClient(ConnectApplication.getInstance())
                .getFolderUnRead(unread).blockingFirst().string());
        assertFalse(items.isEmpty());
    }
}
