package com.drarezo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.util.MMKVExtension;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The app's start, from the launcher to the main screen, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    @After
    public void logout() {
        MucSdk.clearLoginInfo();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    private static LoginActivity typeLogin(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void freshLaunchGoesFromSplashToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashStoresTheServerConfig() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> MMKVExtension.defaultMMKV().contains("mixin_time_limit"));
        assertEquals("30", MMKVExtension.defaultMMKV().getString("mixin_time_limit", null));
    }

    @Test
    public void seededUserReachesTheMainScreenWithItsTabs() {
        LoginActivity login = typeLogin("alice", "alice-pw-1");
        LockActivity lock = next(login, LockActivity.class);
        lock.findViewById(R.id.lock_skip).performClick();
        MainActivity main = next(lock, MainActivity.class);
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation_view);
        assertEquals(4, tabs.getMenu().size());
        assertEquals(main.getString(R.string.p_main_tab_session), tabs.getMenu().getItem(0).getTitle());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        typeLogin("alice", "not-her-password");
        String expected = RuntimeEnvironment.getApplication().getString(R.string.p_start_password_error);
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
                if (message != null && expected.equals(message.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        assertFalse(MucSdk.canLogin());
    }

    @Test
    public void emptyUserNameIsRefused() {
        LoginActivity login = typeLogin("  ", "alice-pw-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.login_username_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedLoginAutoLogsInAndOpensTheMainScreen() {
        LoginActivity login = typeLogin("alice", "alice-pw-1");
        next(login, LockActivity.class);
        assertTrue(MucSdk.canLogin());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash, MainActivity.class);
    }

    @Test
    public void switchingTheLanguageRelaunchesLoginInIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.language_layout).performClick();
        waitFor(() -> login.getSupportFragmentManager().getFragments().size() > 0
                && sheetList(login) != null);
        RecyclerView list = sheetList(login);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        LoginActivity relaunched = next(login, LoginActivity.class);
        assertEquals("zh", relaunched.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("登录", ((TextView) relaunched.findViewById(R.id.login_button)).getText().toString());
    }

    private static RecyclerView sheetList(FragmentActivity activity) {
        View view = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child.getView() != null) {
                    view = child.getView().findViewById(R.id.mc_action_sheet_list);
                }
            }
        }
        return (RecyclerView) view;
    }
}
