package com.drarezo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.ConnectApplication;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.model.LoginInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * Favorites saved through Favorites against the stand-in server are listed by category and
 * keyword, newest first, for their user only; a bad one is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class FavoritesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    private static void login(String account, String password) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<LoginInfo> info = new AtomicReference<>();
        MucSdk.getInstance().pwdLogin(account, password, new MucLoginCallback() {
            @Override
            public void success(LoginInfo loginInfo) {
                info.set(loginInfo);
                done.countDown();
            }

            @Override
            public void error(Throwable e) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        Result<LoginInfo> result = new Result<>();
        result.setData(info.get());
        MucSdk.getInstance().handlerResultListener(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(account, MucSdk.uid());
    }

    @Test
    public void savedFavoritesAreListed() throws Exception {
        login("alice", "alice-pw-1");
        Favorites favorites = Favorites.getInstance();
        assertTrue(favorites.save("text", null, "Budget meeting moved to Friday", "R&D weekly").blockingFirst().isSuccess());
        assertTrue(favorites.save("file", "plan.docx", null, "Bob Chen").blockingFirst().isSuccess());
        assertFalse(favorites.save("text", "", "", null).blockingFirst().isSuccess());

        Favorites.Page all = favorites.list(Favorites.CATEGORY_ALL, null, 1, 20).blockingFirst().getData();
        assertEquals(2, all.getTotal());
        assertEquals("plan.docx", all.getList().get(0).getTitle());
        Favorites.Page messages = favorites.list(Favorites.CATEGORY_MESSAGE, "budget", 1, 20).blockingFirst().getData();
        assertEquals(1, messages.getTotal());
        assertEquals("R&D weekly", messages.getList().get(0).getSource());
        assertEquals(0, favorites.list(Favorites.CATEGORY_FILE, "budget", 1, 20).blockingFirst().getData().getTotal());

        login("bob", "bob-pw-2");
        assertEquals(0, favorites.list(Favorites.CATEGORY_ALL, null, 1, 20).blockingFirst().getData().getTotal());
    }
}
