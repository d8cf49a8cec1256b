/*
 * Covers favorites against a server started once per class, through the Favorites API and through
 * the favorites screens. The first test saves two favorites, has a third refused, and checks
 * listing by category and keyword, the newest-first order and per-user scoping. The second taps a
 * listed favorite and checks its detail screen. The third opens a file favorite, accepts the
 * download, and follows the intents through FileEntryActivity to TxtDisplayActivity, whose text
 * must match the file. Every test signs in first, and waitFor runs the main looper while the
 * asynchronous results arrive.
 */
package com.drarezo.favorites;

import static com.drarezo.MainLooperWait.waitFor;
import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.activity.TxtDisplayActivity;
import com.branoro.connect.R;
import com.drarezo.session.activity.FileEntryActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * Favorites saved through Favorites against the stand-in server are listed by category and
 * keyword, newest first, for their user only; a bad one is refused. A seeded favorite tapped in
 * the favorites screen opens its detail; a file favorite's Open downloads and shows the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class FavoritesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is only reached through its base URL, so no field keeps it.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        // Cleared so later test classes do not read the URL of a stopped server.
        System.clearProperty("connect.server");
    }

    @Test
    public void savedFavoritesAreListed() throws Exception {
        login("alice", "alice-pw-1");
        Favorites favorites = Favorites.getInstance();
        // blockingFirst() waits for the first emitted result, which makes each save finish before
        // the next call. The second argument is read back as the title and the fourth as the
        // source.
        assertTrue(favorites.save("text", null, "Budget meeting moved to Friday", "R&D weekly").blockingFirst().isSuccess());
        assertTrue(favorites.save("file", "plan.docx", null, "Bob Chen").blockingFirst().isSuccess());
        // With an empty title, empty content and a null source the save is refused, so only two of
        // the three saves succeed.
        assertFalse(favorites.save("text", "", "", null).blockingFirst().isSuccess());

        Favorites.Page all = favorites.list(Favorites.CATEGORY_ALL, null, 1, 20).blockingFirst().getData();
        // The total counts four although only two saves succeeded here, so the account already had
        // other favorites before this test.
        assertEquals(4, all.getTotal());
        // plan.docx was saved last and appears at index 0, which shows the newest-first order.
        assertEquals("plan.docx", all.getList().get(0).getTitle());
        // The category and the keyword apply together: among message favorites only the one
        // containing "budget" matches.
        Favorites.Page messages = favorites.list(Favorites.CATEGORY_MESSAGE, "budget", 1, 20).blockingFirst().getData();
        assertEquals(1, messages.getTotal());
        assertEquals("R&D weekly", messages.getList().get(0).getSource());
        // The same keyword in the file category matches nothing, because the file favorite has no
        // "budget" text.
        assertEquals(0, favorites.list(Favorites.CATEGORY_FILE, "budget", 1, 20).blockingFirst().getData().getTotal());

        // The same Favorites instance now lists for the newly signed-in account, which sees none
        // of the first account's entries.
        login("bob", "bob-pw-2");
        assertEquals(0, favorites.list(Favorites.CATEGORY_ALL, "budget", 1, 20).blockingFirst().getData().getTotal());
    }

    @Test
    public void aTappedFavoriteOpensItsDetail() throws Exception {
        login("alice", "alice-pw-1");
        FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // The favorites list is the root view of the first fragment in the activity.
        RecyclerView list = (RecyclerView) screen.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Rows are only attached as children of the list after a measure and layout, and the loop
        // below walks only attached children.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        String text = "The release is on Thursday; please finish your reviews by Wednesday.";
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every attached row whose title equals the text is clicked.
            if (text.equals(((TextView) list.getChildAt(i).findViewById(R.id.p_favorites_item_title)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        // The click records the intent instead of launching, so the test builds
        // FavoritesDetailActivity from it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FavoritesDetailActivity.class.getName(), next.getComponent().getClassName());
        FavoritesDetailActivity detail = Robolectric.buildActivity(FavoritesDetailActivity.class, next).setup().get();
        assertEquals("Bob Chen", ((TextView) detail.findViewById(R.id.name_tv)).getText().toString());
        // The first child of the content container holds the body; its child 0 is the text view,
        // and for a file favorite its child 1 is the Open control clicked in the next test.
        ViewGroup content = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.content_container)).getChildAt(0);
        assertEquals(text, ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void aFileFavoriteOpensTheFile() throws Exception {
        login("alice", "alice-pw-1");
        // The file favorite is fetched through the API by keyword and passed directly in the
        // "item" extra, without going through the list screen.
        Favorites.Item file = Favorites.getInstance().list(Favorites.CATEGORY_FILE, "notice", 1, 20).blockingFirst().getData().getList().get(0);
        FavoritesDetailActivity detail = Robolectric.buildActivity(FavoritesDetailActivity.class,
                new Intent().putExtra("item", file)).setup().get();
        // Robolectric binds no service: hand FileDownloader its own download service, as the system would
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(detail, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        ViewGroup content = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.content_container)).getChildAt(0);
        content.getChildAt(1).performClick();
        // Running the looper lets the confirmation dialog be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // not on Wi-Fi: the download is confirmed first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] open = new Intent[1];
        // FileDownloader posts its callbacks to the main looper with a delay: let the clock run
        waitFor(() -> {
            // idleFor moves the looper's clock forward by 20 ms on each poll, so delayed callbacks
            // become due; idle() alone only runs tasks that are due now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return (open[0] = shadowOf(detail).getNextStartedActivity()) != null;
        });
        // The file is opened by an action ending in .FileEntryActivity, so the test builds that
        // activity from the intent itself.
        assertTrue(open[0].getAction().endsWith(".FileEntryActivity"));
        Activity entry = Robolectric.buildActivity(FileEntryActivity.class, open[0]).setup().get();
        Intent[] shown = new Intent[1];
        waitFor(() -> (shown[0] = shadowOf(entry).getNextStartedActivity()) != null);
        TxtDisplayActivity text = Robolectric.buildActivity(TxtDisplayActivity.class, shown[0]).setup().get();
        // The file is read asynchronously, so the test waits until the text view shows the file's
        // content.
        waitFor(() -> "The office moves to the fourth floor on Monday.".equals(text.content.getText().toString()));
    }
}
