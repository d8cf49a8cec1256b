package com.drarezo.favorites;

import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.ConnectApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
