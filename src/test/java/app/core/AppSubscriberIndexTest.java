/*
 * A Robolectric test that checks the default EventBus was built with one subscriber index. It then
 * signs in a seeded user, opens the main screen and posts a LogoutEvent, after which the main
 * screen must finish and start the login screen. The server address property is set before any
 * test and cleared after all of them.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.branoro.ConnectApplication;
import com.branoro.map.sdk.event.LogoutEvent;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.StandInLogin;
import com.drarezo.start.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The app's default EventBus finds its subscribers through AppSubscriberIndex. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class AppSubscriberIndexTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets StandInServer take any free port. Its base URL is published through
        // connect.server before Robolectric creates the application that reads it.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    @Test
    public void mainScreenTakesTheLogoutEventThroughTheIndex() throws Exception {
        // EventBus.toString includes indexCount, and 1 means exactly one generated index was added
        // to the default bus. The message shows the whole string if the check fails.
        assertTrue(EventBus.getDefault().toString(), EventBus.getDefault().toString().contains("indexCount=1"));
        StandInLogin.login("alice", "alice-pw-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        EventBus.getDefault().post(new LogoutEvent());
        // Runs the pending main-looper tasks so the subscriber's reaction has happened before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
