/*
 * Drives activities one at a time. It builds each screen from the last intent, acts on it
 * according to its type, then polls the main looper for the next intent that screen starts,
 * waiting up to 30 seconds. Reaching MainActivity ends the walk once its tabs, the IM login and
 * the meeting SDK's initialisation have been waited for and printed. A screen that starts nothing
 * within the wait ends the walk with a message.
 */
package com.branoro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import com.branoro.connect.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.meeting.MeetingSdk;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.server.StandInServer;
import us.zoom.sdk.ZoomSDK;

/**
 * The README's start command: the app under Robolectric with the stand-in server. It launches the
 * manifest's launcher and follows the screens it opens, signing in as -Duser/-Dpassword (default
 * alice) and skipping the lock code, and prints each screen it reaches, the main screen's tabs and
 * the state of the IM connection it reaches. Not one of the tests (its name keeps it out of the
 * default run); run it with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class LaunchApp {

    /** Before the app starts: it reads all its hosts (HTTP, IM, file sockets) from this setting. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port. The property is set before Robolectric
        // creates the application, which reads its hosts from it.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void launch() throws Exception {
        // the device's network is validated (the meeting SDK's authorisation waits for it)
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The shadow capabilities start empty. Adding VALIDATED and attaching them to the active
        // network makes the app see a validated connection.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Resolves the launcher activity the way a home screen would, limited to this app's
        // package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws if the manifest declares no launcher activity. If several match, the first
        // is used.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // setClassName changes and returns the same launcher intent, so the first screen receives
        // it with its MAIN action and LAUNCHER category.
        Intent intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        while (intent != null) {
            // The class comes from the intent's component, so only explicit intents can be
            // followed. An intent without a component throws here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create, resume and visible, so each screen is fully
            // shown before it is inspected.
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("screen: " + type.getSimpleName());
            if (screen instanceof MainActivity) {
                // Reads the tab titles from the bottom navigation's menu in order and joins them
                // with commas.
                Menu tabs = ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation_view)).getMenu();
                StringBuilder titles = new StringBuilder();
                for (int i = 0; i < tabs.size(); i++) {
                    titles.append(i == 0 ? "" : ", ").append(tabs.getItem(i).getTitle());
                }
                System.out.println("tabs: " + titles);
                // One deadline covers both waits below, so a slow IM login leaves less time for
                // the meeting SDK.
                long end = System.currentTimeMillis() + 30_000;
                while (!StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()) && System.currentTimeMillis() < end) {
                    // Idling runs posted main-thread work, and the short sleep gives background
                    // threads time to deliver their results.
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("im: " + (StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus())
                        ? "connected" : "not connected, " + MIMClient.getStatus()));
                // If the meeting SDK is not initialised by the deadline, the reason printed comes
                // from MeetingSdk.initErrorMsg.
                while (!ZoomSDK.getInstance().isInitialized() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("meeting: " + (ZoomSDK.getInstance().isInitialized() ? "ready" : "not ready, " + MeetingSdk.initErrorMsg()));
                // Stops here without following anything the main screen starts afterwards.
                return;
            }
            // The -Duser and -Dpassword properties replace the seeded defaults, and the click
            // submits the login form.
            if (screen instanceof LoginActivity) {
                ((EditText) screen.findViewById(R.id.login_username)).setText(System.getProperty("user", "alice"));
                ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password", "alice-pw-1"));
                screen.findViewById(R.id.login_button).performClick();
            } else if (screen instanceof LockActivity) {
                // Presses the lock screen's skip button instead of entering a code.
                screen.findViewById(R.id.lock_skip).performClick();
            }
            // Other screen types are not touched, and the walk just waits for whatever they start
            // by themselves.
            intent = nextScreen(screen);
        }
        System.out.println("no further screen");
    }

    /**
     * Polls every 20 ms for up to 30 seconds, idling the main looper each time so posted work that
     * starts an activity gets to run. It returns the first started intent, or null on timeout,
     * which ends the walk.
     */
    private static Intent nextScreen(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each start is seen only
            // once.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
