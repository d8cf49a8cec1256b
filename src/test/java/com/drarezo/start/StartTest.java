/*
 * Drives the app's start screens under Robolectric against a StandInServer that is started once
 * for the class, with its base URL handed over as the connect.server system property. Tests open
 * screens through open, which records each controller so the @After step can clear the login,
 * disconnect the IM client and close every recorded screen. next follows the intent one screen
 * started into the screen it names, so a test can walk login, lock and main in order. Tests that
 * change the server's seed data (the dataErase orders, bob's bound devices) undo the change in a
 * finally block, so later tests see the seed as it was.
 */
package com.drarezo.start;

import static com.drarezo.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;

import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.connect.R;
import com.branoro.events.McLoginEvent;
import com.branoro.job.DataEraseJob;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.session.bean.GroupMarkHelper;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.push.core.UnifiedPush;
import com.drarezo.start.activity.LockActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.start.fragment.DeviceBindFragment;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.DeviceHelper;
import com.drarezo.util.MMKVExtension;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The app's start, from the launcher to the main screen, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class StartTest {

    /**
     * Kept for the whole class so tests can build URLs from its base URL and edit its seed data.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        // The property is set before any test runs and is removed again in stopServer.
        System.setProperty("connect.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server and removes the property, so a later test class starts without either.
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    /** MMKV keeps the stores of the process's first Application: each test starts with its own. */
    @Before
    public void freshStores() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
    }

    /** The screens a test opened, closed after it (they would hear later tests' events). */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void logout() {
        // The stored login is cleared and the IM client disconnected before the screens close, so
        // the next test starts signed out. The list is static, so it is emptied after closing to
        // keep controllers from piling up across tests.
        MucSdk.clearLoginInfo();
        MIMClient.disconnect();
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        screens.clear();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume until it is visible; the
        // controller is recorded so logout closes the screen after the test.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails when the started intent names another activity; the same intent then opens the
        // screen, so its extras reach it.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return open(type, started[0]);
    }

    private static LoginActivity typeLogin(String user, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        // Runs the work the new screen posted to the main looper before the fields are typed into.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The click only starts the login; the caller follows the result, usually with next.
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void freshLaunchGoesFromSplashToLogin() {
        SplashActivity splash = open(SplashActivity.class, null);
        next(splash, LoginActivity.class);
        // The splash screen finishes itself once it has handed over to login.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashAdWhoseImageFailsToLoadStillMovesOnToLogin() {
        long now = System.currentTimeMillis();
        // The ad's window runs from one minute before now to one minute after, so it is current
        // when the splash opens: with now at 1,000,000 ms the window is 940,000 to 1,060,000. The
        // image URL is a path whose load the test expects to fail.
        ConfigBean.getInstance().config("sys_start_advertisement", "{\"url\":\"" + server.baseUrl() + "/no-such-ad.png\","
                + "\"duration\":3,\"startTime\":" + (now - 60_000) + ",\"endTime\":" + (now + 60_000) + "}");
        SplashActivity splash = open(SplashActivity.class, null);
        next(splash, LoginActivity.class);
    }

    @Test
    public void splashStoresTheServerConfig() {
        open(SplashActivity.class, null);
        waitFor(() -> MMKVExtension.defaultMMKV().contains("mixin_time_limit"));
        // The config value is stored as the string 30, not as a number.
        assertEquals("30", MMKVExtension.defaultMMKV().getString("mixin_time_limit", null));
    }

    @Test
    public void seededUserReachesTheMainScreenWithItsTabs() {
        LoginActivity login = typeLogin("alice", "alice-pw-1");
        LockActivity lock = next(login, LockActivity.class);
        lock.findViewById(R.id.lock_skip).performClick();
        MainActivity main = next(lock, MainActivity.class);
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation_view);
        // Five menu items, the first titled with the session tab's string.
        assertEquals(5, tabs.getMenu().size());
        assertEquals(main.getString(R.string.p_main_tab_session), tabs.getMenu().getItem(0).getTitle());
        // The login screen has finished by the time the main screen is reached.
        assertTrue(login.isFinishing());
        // the IM client on the stand-in server's sockets (the one server setting), and then push
        waitFor(() -> StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()));
        waitFor(() -> !UnifiedPush.getInstance().getAccount().isEmpty());
        // the group types for the groups' marks, asked as the main screen opens
        waitFor(() -> GroupMarkHelper.commonGroupTypeInfo() != null);
    }

    @Test
    public void afterSignInTheWorkplaceShowsItsModulesAndMeTheUsersName() {
        // Removing the sticky McLoginEvent keeps one posted by an earlier test in this process
        // from being handed to this test's screens when they register.
        EventBus.getDefault().removeStickyEvent(McLoginEvent.class);
        LoginActivity login = typeLogin("alice", "alice-pw-1");
        LockActivity lock = next(login, LockActivity.class);
        lock.findViewById(R.id.lock_skip).performClick();
        MainActivity main = next(lock, MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_apps);
        // Switching to the apps tab loads the workplace; the Mail tile showing up means its
        // modules arrived.
        waitFor(() -> moduleTile(main.getWindow().getDecorView(), "Mail") != null);
        TextView retry = main.findViewById(R.id.workplace_retry);
        // Passes when the retry view is hidden or shows any other text; only the load-failed
        // message on screen fails the test.
        assertFalse(retry.isShown() && retry.getText().toString().equals(main.getString(R.string.p_app_load_failed_retry)));
        // The tv_name view, found anywhere on the main screen, must come to show the seeded user's
        // display name.
        waitFor(() -> "Alice Lin".equals(((TextView) main.findViewById(R.id.tv_name)).getText().toString()));
    }

    /** The workplace tile of the module of that name, when the page shows it. */
    public static View moduleTile(View view, String name) {
        // Depth-first search: a shown module_name TextView with exactly that text yields its
        // parent as the tile. Otherwise each child of a ViewGroup is searched in order and the
        // first hit wins. Returns null when nothing matches, so callers can wait on it.
        if (view instanceof TextView && view.getId() == R.id.module_name && view.isShown()
                && name.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = moduleTile(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void dataEraseOrderSignsOutAndTheLoginScreenErases() {
        // The erase order names this device's id and this build's app key, and goes into the
        // seed's dataErase array before anyone signs in.
        JsonObject order = new JsonObject();
        order.addProperty("id", "erase-1");
        order.addProperty("deviceId", DeviceHelper.deviceId(RuntimeEnvironment.getApplication()));
        order.addProperty("appKey", BuildConfigHelper.appKey());
        server.seed().json().getAsJsonArray("dataErase").add(order);
        try {
            LoginActivity login = typeLogin("alice", "alice-pw-1");
            LockActivity lock = next(login, LockActivity.class);
            lock.findViewById(R.id.lock_skip).performClick();
            MainActivity main = next(lock, MainActivity.class);
            Intent[] started = new Intent[1];
            // Once the order arrives, MainActivity starts LoginActivity on its own, and the stored
            // login is already gone by then.
            waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
            assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
            assertFalse(MucSdk.canLogin());
            // no network where WorkManager looks: the erase job waits (done, it would end the
            // process to restart the app), and the login screen says it erases
            Context work = WorkManagerImpl.getInstance().getApplicationContext();
            shadowOf((ConnectivityManager) work.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // Opened with the intent MainActivity started, so the login screen gets any extras it
            // carries.
            open(LoginActivity.class, started[0]);
            String erasing = main.getString(R.string.mc_erasing_data);
            // Passes once the latest dialog is showing with the erasing text in its dialog_tip
            // view.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && erasing.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip)).getText().toString()));
        } finally {
            // Runs even when the test fails: cancels the queued erase job and takes the order out
            // of the seed, so later tests sign in normally.
            DataEraseJob.cancelAll();
            server.seed().json().getAsJsonArray("dataErase").remove(order);
        }
        // The test ends only after the erase dialog has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        typeLogin("alice", "not-her-password");
        String expected = RuntimeEnvironment.getApplication().getString(R.string.p_start_password_error);
        waitFor(() -> {
            // Every shown dialog is checked, not only the latest; a dialog that is no longer
            // showing is skipped without a lookup.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
                if (message != null && expected.equals(message.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
        // A refused password leaves no login stored.
        assertFalse(MucSdk.canLogin());
    }

    @Test
    public void emptyUserNameIsRefused() {
        // A name made only of spaces counts as empty.
        LoginActivity login = typeLogin("  ", "alice-pw-1");
        // Idling delivers the toast and any posted work before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.login_username_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedLoginAutoLogsInAndOpensTheMainScreen() {
        LoginActivity login = typeLogin("alice", "alice-pw-1");
        next(login, LockActivity.class);
        // The login is stored once the lock screen is reached, so a fresh splash goes straight to
        // MainActivity and skips login and lock.
        assertTrue(MucSdk.canLogin());
        SplashActivity splash = open(SplashActivity.class, null);
        next(splash, MainActivity.class);
    }

    @Test
    public void switchingTheLanguageRelaunchesLoginInIt() {
        LoginActivity login = open(LoginActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.language_layout).performClick();
        // The sheet is a child fragment, so the wait checks that a fragment exists and that its
        // list has been inflated.
        waitFor(() -> login.getSupportFragmentManager().getFragments().size() > 0
                && sheetList(login) != null);
        RecyclerView list = sheetList(login);
        // Measuring and laying out the list by hand binds its rows, so
        // findViewHolderForAdapterPosition can return row 1.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        LoginActivity relaunched = next(login, LoginActivity.class);
        // The relaunched login screen has zh as its first locale and shows the login button's
        // Chinese label.
        assertEquals("zh", relaunched.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("登录", ((TextView) relaunched.findViewById(R.id.login_button)).getText().toString());
    }

    @Test
    public void aRefusedDeviceBindShowsItsErrorBeforeLeavingTheScreen() throws Exception {
        // bob is seeded with a bound device other than this one; the finally block takes it off
        // again.
        server.seed().user("bob").boundDevices.add("another-phone");
        try {
            // Logs in without the UI, so the fragment can be handed the resulting LoginInfo
            // directly.
            LoginInfo info = StandInLogin.pwdLogin("bob", "bob-pw-2");
            LockActivity lock = open(LockActivity.class, null);
            DeviceBindFragment bind = DeviceBindFragment.attach(lock);
            shadowOf(Looper.getMainLooper()).idle();
            // FROM_MAIN is the source the fragment is told the login came from.
            bind.onLoginSuccess(info, DeviceBindFragment.FROM_MAIN);
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) bindDialog(lock).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> bind.getChildFragmentManager().findFragmentByTag("McDialogFragment") != null);
            assertFalse(lock.isFinishing());
        } finally {
            server.seed().user("bob").boundDevices.remove("another-phone");
        }
    }

    @Test
    public void aRecreatedLoginScreenDropsTheBindDialogItCannotAnswer() {
        typeLogin("bob", "bob-pw-2");
        // The last recorded controller is the login screen that typeLogin opened.
        ActivityController<?> screen = screens.get(screens.size() - 1);
        waitFor(() -> bindDialog((FragmentActivity) screen.get()) != null);
        // Recreating builds a new activity and restores its fragments; the check reads the new
        // instance through the controller.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bindDialog((FragmentActivity) screen.get()));
    }

    /** The device bind dialog the activity shows, if any. */
    private static DialogFragment bindDialog(FragmentActivity activity) {
        // Looks only one level down, at the children of the activity's fragments, and returns the
        // first BindDialogFragment; null when none is attached.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof DeviceBindFragment.BindDialogFragment) {
                    return (DialogFragment) child;
                }
            }
        }
        return null;
    }

    private static RecyclerView sheetList(FragmentActivity activity) {
        View view = null;
        // Each child fragment that has a view overwrites the result, so the list comes from the
        // last such child in order.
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
