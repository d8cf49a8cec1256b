package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.branoro.ConnectApplication;
import com.branoro.bean.SettingBean;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.drarezo.im.api.MIMClient;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LockActivity;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.sdk.user.UserHelper;
import standin.server.StandInServer;

/**
 * The screen lock's setting, from Me -> Settings -> Account and safety, for a seeded user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class AccountAndSafeTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();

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
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            c.pause().stop().destroy();
        }
        // the main screen signed in to the IM server; and the sign-out's reset of the organisation
        MIMClient.disconnect();
        Organization.getInstance(RuntimeEnvironment.getApplication()).redirect();
        UserHelper.get().switchUser();
        MucSdk.clearLoginInfo();
    }

    private ActivityController<? extends Activity> show(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static Intent next(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theLockCodeIsSetFromMeSettingsAccountAndSafety() throws Exception {
        StandInLogin.login("alice", "alice-pw-1");
        Activity main = show(MainActivity.class, null).get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_me);
        // the row takes clicks half a second apart (SafeClickListener), the first too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.option_setting).performClick();
        Activity settings = show(SettingActivity.class, next(main, SettingActivity.class)).get();
        settings.findViewById(R.id.nav_account_safe).performClick();
        AccountAndSafeActivity account = (AccountAndSafeActivity) show(AccountAndSafeActivity.class, next(settings, AccountAndSafeActivity.class)).get();
        account.container.getChildAt(0).performClick();
        ActivityController<? extends Activity> lock = show(SettingLockActivity.class, next(account, SettingLockActivity.class));
        SwitchCompat lockSwitch = lock.get().findViewById(R.id.setting_lock_switch);
        assertFalse(lockSwitch.isChecked());

        lockSwitch.performClick();
        Activity code = show(LockActivity.class, next(lock.get(), LockActivity.class)).get();
        for (int i = 0; i < 2; i++) {
            ((EditText) code.findViewById(R.id.lock_code)).setText("2468");
            code.findViewById(R.id.lock_confirm).performClick();
        }
        assertTrue(SettingBean.getInstance().checkLockPattern("2468"));
        // back to the settings, not to another main screen
        assertTrue(code.isFinishing());
        assertNull(shadowOf(code).getNextStartedActivity());
        lock.pause().resume();
        assertTrue(lockSwitch.isChecked());
    }
}
