/*
 * Starts one server for the whole class and publishes its address through the connect.server
 * system property, which is cleared after the last test. Each test logs in through pwdLogin, which
 * keeps the main looper running until the callback's latch opens and then reads back the answer or
 * the error. Tests that need a signed-in user pass the LoginInfo to handlerResultListener and idle
 * the main looper before calling autoLogin or the mail client.
 */
package com.drarezo.muc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.ConnectApplication;
import com.drarezo.MainLooperWait;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.model.LoginInfo;
import com.branoro.map.sdk.rest.result.AddMailAccountBean;
import com.branoro.map.sdk.rest.result.DeleteMailBean;
import com.branoro.map.sdk.rest.result.MailAccountData;
import com.branoro.map.sdk.rest.result.MailConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.server.StandInServer;

/**
 * The MUC password login through MucSdk against the stand-in server (its seed.json users), and
 * the signed-in user's mail accounts kept by the MAM server through MamSdk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MucLoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // baseUrl of the running server must be in the property before any test builds a client,
        // so it is set once here ahead of all tests.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // The server is stopped before the property is cleared, so a later test class in the same
        // JVM does not pick up a dead address.
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    /**
     * Records whichever callback arrives. The field is written before countDown, and
     * CountDownLatch ordering means a reader that sees a count of 0 also sees the field.
     */
    private static final class Outcome implements MucLoginCallback {
        final CountDownLatch done = new CountDownLatch(1);
        LoginInfo loginInfo;
        Throwable error;

        @Override
        public void success(LoginInfo loginInfo) {
            this.loginInfo = loginInfo;
            done.countDown();
        }

        @Override
        public void error(Throwable e) {
            this.error = e;
            done.countDown();
        }
    }

    /**
     * The answer comes on the main thread, so the wait has to keep running the main looper instead
     * of blocking on the latch. It returns once either callback has fired.
     */
    private static Outcome pwdLogin(String account, String password) throws InterruptedException {
        Outcome outcome = new Outcome();
        MucSdk.getInstance().pwdLogin(account, password, outcome);
        MainLooperWait.waitFor(() -> outcome.done.getCount() == 0);
        return outcome;
    }

    @Test
    public void seededUserLogsInAndTheStoredLoginLogsInAgain() throws Exception {
        // The account is typed as "Alice", but the uid returned is expected to be lowercase
        // "alice".
        Outcome outcome = pwdLogin("Alice", "alice-pw-1");
        assertNull(outcome.error);
        assertEquals("alice", outcome.loginInfo.getUserInfo().getUid());
        assertFalse(outcome.loginInfo.getAccessToken().isEmpty());

        // the login screen hands the result on; the listeners store it
        Result<LoginInfo> result = new Result<>();
        result.setData(outcome.loginInfo);
        MucSdk.getInstance().handlerResultListener(result);
        // Runs whatever the hand-off queued on the main looper, so canLogin and uid are checked
        // only after that work has finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MucSdk.canLogin());
        assertEquals("alice", MucSdk.uid());

        // autoLogin works from the stored login. Because the new access token differs from the
        // first one, a fresh login took place rather than the stored token being handed back.
        Result<LoginInfo> again = MucSdk.getInstance().autoLogin().blockingFirst();
        assertTrue(again.isSuccess());
        assertFalse(again.getData().getAccessToken().equals(outcome.loginInfo.getAccessToken()));
    }

    @Test
    public void wrongPasswordGivesTheServersErrorCode() throws Exception {
        // A wrong password must give no LoginInfo and an McHttpException carrying the server's
        // error code for this case.
        Outcome outcome = pwdLogin("bob", "not-bobs-password");
        assertNull(outcome.loginInfo);
        assertTrue(outcome.error instanceof McHttpException);
        assertEquals(61003, ((McHttpException) outcome.error).getErrorCode());
    }

    @Test
    public void storedMailAccountsFollowAddAndDelete() throws Exception {
        Outcome outcome = pwdLogin("alice", "alice-pw-1");
        Result<LoginInfo> login = new Result<>();
        login.setData(outcome.loginInfo);
        MucSdk.getInstance().handlerResultListener(login);
        shadowOf(Looper.getMainLooper()).idle();

        // the default configuration is the one the mail helper signs in with
        MailConfig imap = null;
        // Keeps the last configuration flagged as default. If none is flagged, imap stays null and
        // the getId call below throws a NullPointerException.
        for (MailConfig config : MamSdk.sysClient().getMultiEmailConfig().blockingFirst().getData()) {
            if (config.isDefaultX()) {
                imap = config;
            }
        }
        assertEquals("7", imap.getId());

        AddMailAccountBean add = new AddMailAccountBean();
        add.setProtocolId(imap.getId());
        add.setProtocol(imap.getEmailType());
        add.setEmailAddr("alice@example.com");
        add.setEmailPass("secret-a");
        // The account is added under the default configuration's id and protocol type.
        assertTrue(MamSdk.mailClient().addMailData(add).blockingFirst().isSuccess());
        // The list shows the added account, password included, and the string id "7" comes back as
        // the int protocolId 7.
        List<MailAccountData> list = MamSdk.mailClient().getMailList().blockingFirst().getData();
        assertEquals(1, list.size());
        assertEquals("alice@example.com", list.get(0).email);
        assertEquals("secret-a", list.get(0).password);
        assertEquals(7, list.get(0).protocolId);

        // An id that no configuration has is rejected by the server.
        add.setProtocolId("unknown");
        assertFalse(MamSdk.mailClient().addMailData(add).blockingFirst().isSuccess());

        DeleteMailBean delete = new DeleteMailBean();
        delete.emailAddr = "alice@example.com";
        // Deleting by address answers with that same address, and afterwards the stored list is
        // empty.
        assertEquals("alice@example.com", MamSdk.mailClient().delMailData(delete).blockingFirst().getData());
        assertTrue(MamSdk.mailClient().getMailList().blockingFirst().getData().isEmpty());
    }
}
