package com.drarezo.favorites;

import static com.drarezo.MainLooperWait.waitFor;
import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * Favorites saved through Favorites against the stand-in server are listed by category and
 * keyword, newest first, for their user only; a bad one is refused. A seeded favorite tapped in
 * the favorites screen opens its detail.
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
        assertEquals(4, all.getTotal());
        assertEquals("plan.docx", all.getList().get(0).getTitle());
        Favorites.Page messages = favorites.list(Favorites.CATEGORY_MESSAGE, "budget", 1, 20).blockingFirst().getData();
        assertEquals(1, messages.getTotal());
        assertEquals("R&D weekly", messages.getList().get(0).getSource());
        assertEquals(0, favorites.list(Favorites.CATEGORY_FILE, "budget", 1, 20).blockingFirst().getData().getTotal());

        login("bob", "bob-pw-2");
        assertEquals(0, favorites.list(Favorites.CATEGORY_ALL, "budget", 1, 20).blockingFirst().getData().getTotal());
    }

    @Test
    public void aTappedFavoriteOpensItsDetail() throws Exception {
        login("alice", "alice-pw-1");
        FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        String text = "The release is on Thursday; please finish your reviews by Wednesday.";
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.p_favorites_item_title)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FavoritesDetailActivity.class.getName(), next.getComponent().getClassName());
        FavoritesDetailActivity detail = Robolectric.buildActivity(FavoritesDetailActivity.class, next).setup().get();
        assertEquals("Bob Chen", ((TextView) detail.findViewById(R.id.name_tv)).getText().toString());
        ViewGroup content = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.content_container)).getChildAt(0);
        assertEquals(text, ((TextView) content.getChildAt(0)).getText().toString());
    }
}
