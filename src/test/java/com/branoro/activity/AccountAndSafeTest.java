/*
 * Each test signs a seeded user in through StandInLogin, then drives real screens under
 * Robolectric. show builds and records each screen, and next checks and returns the intent a
 * screen has just started. The first test walks from the Me tab to set a lock code. The second
 * checks when the lock screen appears on returning to the app. The third changes the password
 * through the web page's own request and checks that the old password is refused. tearDown
 * destroys every recorded screen and resets the IM connection, organisation, user and stored
 * login, so one test's sign-in does not leak into the next.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static com.drarezo.MainLooperWait.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.branoro.ConnectApplication;
import com.branoro.bean.SettingBean;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.drarezo.im.api.MIMClient;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.web.CordovaFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.core.sdk.user.UserHelper;
import standin.server.StandInServer;

/**
 * Me -> Settings -> Account and safety for a seeded user: the screen lock's setting and the lock
 * it sets, and the change-password page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class AccountAndSafeTest {
    /**
     * Holds every controller built by show, in order, so tearDown can take each one down. It is an
     * instance field, and JUnit creates a new instance for each test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before any test, so the application built for each test reads the server address
        // from it.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            // Taking each screen through pause, stop and destroy lets its own teardown run before
            // the shared state below is reset.
            c.pause().stop().destroy();
        }
        // the main screen signed in to the IM server; and the sign-out's reset of the organisation
        MIMClient.disconnect();
        Organization.getInstance(RuntimeEnvironment.getApplication()).redirect();
        UserHelper.get().switchUser();
        // Clearing the stored login means the next test starts signed out until its own
        // StandInLogin call.
        MucSdk.clearLoginInfo();
    }

    private ActivityController<? extends Activity> show(Class<? extends Activity> type, Intent intent) {
        // setup brings the screen to resumed, and the idle afterwards runs whatever the screen
        // posted while starting, before the caller inspects it.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static Intent next(Activity from, Class<?> type) {
        // getNextStartedActivity consumes the intent. A screen that has started nothing makes the
        // following line throw a NullPointerException instead of failing the assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theLockCodeIsSetFromMeSettingsAccountAndSafety() throws Exception {
        StandInLogin.login("alice", "alice-pw-1");
        // With a null intent, Robolectric gives the screen a default one naming its class.
        Activity main = show(MainActivity.class, null).get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_me);
        // the row takes clicks half a second apart (SafeClickListener), the first too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.option_setting).performClick();
        Activity settings = show(SettingActivity.class, next(main, SettingActivity.class)).get();
        settings.findViewById(R.id.nav_account_safe).performClick();
        AccountAndSafeActivity account = (AccountAndSafeActivity) show(AccountAndSafeActivity.class, next(settings, AccountAndSafeActivity.class)).get();
        // The first row of the account screen's container is the one that opens the lock setting.
        account.container.getChildAt(0).performClick();
        ActivityController<? extends Activity> lock = show(SettingLockActivity.class, next(account, SettingLockActivity.class));
        SwitchCompat lockSwitch = lock.get().findViewById(R.id.setting_lock_switch);
        // No lock code has been set for this user yet, so the switch starts off.
        assertFalse(lockSwitch.isChecked());

        // Turning the switch on opens LockActivity to enter a new code.
        lockSwitch.performClick();
        Activity code = show(LockActivity.class, next(lock.get(), LockActivity.class)).get();
        // The same code goes in twice, the second entry confirming the first, before the test
        // checks that the pattern was saved.
        for (int i = 0; i < 2; i++) {
            ((EditText) code.findViewById(R.id.lock_code)).setText("2468");
            code.findViewById(R.id.lock_confirm).performClick();
        }
        assertTrue(SettingBean.getInstance().checkLockPattern("2468"));
        // back to the settings, not to another main screen
        assertTrue(code.isFinishing());
        assertNull(shadowOf(code).getNextStartedActivity());
        // Pausing and resuming the lock setting screen makes it show the current setting, so the
        // switch is now expected on.
        lock.pause().resume();
        assertTrue(lockSwitch.isChecked());
    }

    @Test
    public void aSetLockCodeIsAskedBackFromTheBackgroundButNotBackFromAPick() throws Exception {
        StandInLogin.login("bob", "bob-pw-2");
        ActivityController<? extends Activity> main = show(MainActivity.class, null);
        // The lock code is stored directly rather than through the screens, before the main screen
        // leaves the foreground.
        SettingBean.getInstance().setLockPattern("1357");
        // Starting a picker for a result counts as leaving the app to pick something, and request
        // code 7 has no other use here.
        main.get().startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 7);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main.get()).getNextStartedActivity().getAction());
        // This stop and restart is the return from the picker, and it must not ask for the code.
        main.pause().stop().restart().resume();
        // nor is the screen made anew (a rotation) a return from the background
        main.recreate();
        // No activity may have started since the picker's intent was consumed, neither on the
        // return nor on the recreate.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // A plain stop and restart, with no pick pending, is a return from the background and must
        // open LockActivity.
        main.pause().stop().restart().resume();
        Activity lock = show(LockActivity.class, next(main.get(), LockActivity.class)).get();
        EditText code = lock.findViewById(R.id.lock_code);
        // A wrong code must show the wrong-code toast and start nothing.
        code.setText("7531");
        lock.findViewById(R.id.lock_confirm).performClick();
        assertEquals(lock.getString(R.string.p_start_lock_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lock).getNextStartedActivity());
        code.setText("1357");
        lock.findViewById(R.id.lock_confirm).performClick();
        // The right code must lead on to MainActivity.
        next(lock, MainActivity.class);
    }

    @Test
    public void changePasswordsPageChangesThePasswordOfTheNextSignIn() throws Exception {
        StandInLogin.login("carol", "carol-pw-3");
        // The account screen is opened directly here, without the walk from the main screen.
        AccountAndSafeActivity account = (AccountAndSafeActivity) show(AccountAndSafeActivity.class, null).get();
        // The second row opens the change-password page in a web screen.
        account.container.getChildAt(1).performClick();
        Intent web = shadowOf(account).getNextStartedActivity();
        // The handling activity is resolved from the intent through the package manager, so the
        // test works with whichever class the manifest maps it to.
        String type = account.getPackageManager().resolveActivity(web, 0).activityInfo.name;
        WebView view = ((CordovaFragment) ((FragmentActivity) show(Class.forName(type).asSubclass(Activity.class), web).get())
                .getSupportFragmentManager().findFragmentById(R.id.web_fragment_container)).getWebView();
        // Waits until the WebView has recorded a URL, since loading happens after the screen is
        // shown.
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        URL page = new URL(shadowOf(view).getLastLoadedUrl());
        // Fetches the page again over HTTP, and its source must contain the call to the modify
        // endpoint.
        try (InputStream in = page.openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("fetch('modify'"));
        }
        // the page's call: its form to "modify" beside it, with the cookies the web screen gave it
        HttpURLConnection modify = (HttpURLConnection) new URL(page, "modify").openConnection();
        // setDoOutput makes HttpURLConnection send a POST carrying the form body written below.
        modify.setDoOutput(true);
        modify.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(page.toString()));
        modify.getOutputStream().write("oldPassword=carol-pw-3&newPassword=carol-new-4".getBytes(StandardCharsets.UTF_8));
        // Reading the answer sends the request, and the JSON answer must carry code 0.
        assertTrue(new String(modify.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0"));

        // The new password must now sign in.
        assertNotNull(StandInLogin.pwdLogin("carol", "carol-new-4"));
        // The array and the latch let the callback, which may run on another thread, hand its
        // error back to the test.
        Throwable[] refused = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        MucSdk.getInstance().pwdLogin("carol", "carol-pw-3", new MucLoginCallback() {
            @Override
            public void success(LoginInfo loginInfo) {
                done.countDown();
            }

            @Override
            public void error(Throwable e) {
                refused[0] = e;
                done.countDown();
            }
        });
        // Waits until either callback has counted the latch down.
        waitFor(() -> done.getCount() == 0);
        // Only the error callback sets this, so a non-null value shows the old password was
        // refused.
        assertNotNull(refused[0]);
    }
}
