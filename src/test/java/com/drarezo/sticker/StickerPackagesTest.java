/*
 * Checks the sticker packages the StandInServer serves, read through PackageListViewModel and
 * StickerViewModel after alice signs in. await observes a LiveData and runs the main looper until
 * a value passes a test, so each step waits for the repositories' data to arrive before asserting.
 * Adding the first available package through StickerCore must then show it as installed and
 * user-added, list its two stickers and report it on the sticker-change stream.
 */
package com.drarezo.sticker;

import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.branoro.ConnectApplication;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.database.StickerRepository;
import com.drarezo.sticker.model.Sticker;
import com.drarezo.sticker.model.StickerPackage;
import com.drarezo.sticker.viewmodels.PackageListViewModel;
import com.drarezo.sticker.viewmodels.StickerViewModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.core.sticker.repository.PackageRepository;
import standin.server.StandInServer;

/**
 * The sticker packages of the stand-in server through the sticker view models: all of them are
 * available with their names in the app's language, and one the user adds becomes installed with
 * its stickers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class StickerPackagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The base URL is handed over as the connect.server system property before any test runs.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    /**
     * observeForever keeps the latest value in last; the observer stays registered after the
     * method returns.
     */
    private static <T> T await(LiveData<T> data, java.util.function.Predicate<T> done) throws InterruptedException {
        AtomicReference<T> last = new AtomicReference<>();
        data.observeForever(last::set);
        // Up to 200 rounds of 50 ms, about ten seconds, ending early once a value is present and
        // passes done.
        for (int i = 0; i < 200 && (last.get() == null || !done.test(last.get())); i++) {
            Thread.sleep(50);
            // Values posted from other threads reach the observer only when the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails when time ran out without a value that passes done.
        assertTrue(last.get() != null && done.test(last.get()));
        return last.get();
    }

    @Test
    public void addedPackageIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login("alice", "alice-pw-1");
        // The core is built after login, and both view models share it through their repositories.
        StickerCore core = StickerCore.init(app);
        PackageListViewModel packages = new PackageListViewModel(new PackageRepository(core));
        StickerViewModel stickers = new StickerViewModel(new StickerRepository(core));

        // Waits for both available packages; the first has the display name and summary checked in
        // the app's language.
        List<StickerPackage> available = await(packages.getAvailablePackages(), list -> list.size() == 2);
        assertEquals("Cats", available.get(0).getDisplayName(app));
        assertEquals("Cats at work", available.get(0).getSummary(app));
        // The predicate list -> true accepts the first value delivered, and that value must be
        // empty.
        assertEquals(0, await(packages.getInstalledPackages(), list -> true).size());

        // Marks the first package as added by the user, which must move it into the installed
        // list.
        core.setAdded(available.get(0), true);
        List<StickerPackage> installed = await(packages.getInstalledPackages(), list -> list.size() == 1);
        assertTrue(installed.get(0).isUserAdd());
        List<Sticker> mine = await(stickers.getStickers(), list -> list.size() == 2);
        assertEquals("cat-1", mine.get(0).getId());
        // The change stream reports the package that was just added.
        assertEquals("p-cat", await(stickers.getStickerChanges(), pkg -> true).getId());
    }
}
