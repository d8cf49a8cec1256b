package com.branoro.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PagerUserData;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.drarezo.base.BaseFragment;
import com.drarezo.contacts.activity.OrganizationActivity;
import com.drarezo.contacts.fragment.OrgCallFragment;
import com.drarezo.contacts.fragment.OrganizationFragment;
import com.drarezo.http.result.Result;
import com.drarezo.im.PeerClient;
import com.drarezo.im.api.MIMClient;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.search.SearchEnv;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.widget.dialog.McActionSheet;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;
import standin.server.im.ImPart;

/**
 * The organisation tree from the stand-in server through Organization, as the contacts tab
 * loads it: the top departments, the path of a user's department, its users page by page; and a
 * contact's call sheet with the numbers the user may see.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class OrganizationTreeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Publishes the server's base URL as the connect.server system property before any test
        // builds a client.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @Before
    public void pointAtThisTestsServer() {
        // the organisation outlives a test's application (the app resets it at sign-out)
        Organization.getInstance(RuntimeEnvironment.getApplication()).redirect();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        // Clearing the property keeps later test classes from picking up the address of a server
        // that is now stopped.
        System.clearProperty("connect.server");
    }

    @Test
    public void topDepartmentsThenAUsersDepartmentAndItsUsers() {
        // Signs alice in with the SDK's password login and feeds the data back to
        // handlerResultListener as a Result. Idling the main looper then runs whatever that posted
        // before the organisation is queried.
        LoginInfo login = MucSdk.getInstance().pwdLogin("alice", "alice-pw-1").blockingFirst().getData();
        Result<LoginInfo> result = new Result<>();
        result.setData(login);
        MucSdk.getInstance().handlerResultListener(result);
        ShadowLooper.idleMainLooper();

        Organization organization = Organization.getInstance(RuntimeEnvironment.getApplication());
        OrgRequestHeaderBuilder builder = OrgRequestHeaderBuilder.max();

        // Top level: one department row, d100, with an empCount of 3. The row has no uid column,
        // which is what sets department rows apart from user rows.
        Cursor top = organization.getChildrenCursor(builder, organization.getRoot(), 0).blockingFirst();
        assertEquals(1, top.getCount());
        assertTrue(top.moveToFirst());
        assertEquals(-1, top.getColumnIndex("uid"));
        assertEquals("d100", top.getString(top.getColumnIndex("id")));
        assertEquals(3, top.getInt(top.getColumnIndex("empCount")));
        // Cursors are closed here because the test owns them once blockingFirst hands them over.
        top.close();

        // Looks up alice's own record by the signed-in employee id and app key. The path from the
        // root to her department is then d100 followed by d110.
        OrganizationUser alice = organization.getUser5(builder, MucSdk.empId(), MucSdk.appKey(), null).blockingFirst();
        List<OrganizationDepart> path = organization.deptsAndEmpsInit(builder, alice, 0).blockingFirst();
        assertEquals(2, path.size());
        assertEquals("d100", path.get(0).getDeptId());
        assertEquals("d110", path.get(1).getDeptId());

        // A fresh Storage starts at page 0. One page of two users, alice then bob, both in d110,
        // leaves the page at 0.
        PagerUserData.Storage storage = new PagerUserData.Storage();
        Cursor rd = organization.getChildrenCursorByPage(storage, builder, path.get(1), storage.getPage(), 0).blockingFirst();
        assertEquals(2, rd.getCount());
        assertTrue(rd.moveToFirst());
        assertEquals("alice", rd.getString(rd.getColumnIndex("uid")));
        assertEquals("d110", rd.getString(rd.getColumnIndex("departmentNumber")));
        assertTrue(rd.moveToNext());
        assertEquals("bob", rd.getString(rd.getColumnIndex("uid")));
        assertEquals(0, storage.getPage());
        rd.close();
    }

    @Test
    public void callSheetListsTheContactsNumbers() throws Exception {
        // Fetches bob's record, employee id 10002, as alice sees it. The four numbers asserted
        // below are what his call sheet must list.
        OrganizationUser bob = seenByAlice("10002");
        // Try-with-resources closes the activity controller. The finally block then disconnects
        // MIMClient even when an assertion fails.
        try (ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup()) {
            RecyclerView list = openCallSheet(screen.get(), bob);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // Reads each row's option text by adapter position. openCallSheet laid the list
                // out at 1000 by 2000, so holders exist for all four rows.
                titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.mc_action_sheet_option))
                        .getText().toString());
            }
            assertEquals(List.of("Mobile: 13800000002", "Short mobile number: 6602", "Telephone: 0757-26338002",
                    "Short telephone number: 8002"), titles);
        } finally {
            MIMClient.disconnect();
        }
    }

    @Test
    public void pickingANumberDialsItAndClosesTheCallSheet() throws Exception {
        OrganizationUser bob = seenByAlice("10002");
        try (ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = screen.get();
            // Position 1 is the short mobile number, 6602, so the dial intent must carry tel:6602.
            openCallSheet(main, bob).findViewHolderForAdapterPosition(1).itemView.performClick();
            ShadowLooper.idleMainLooper();
            Intent dial = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:6602", dial.getDataString());
            // After the pick, no fragment with OrgCallFragment's tag is left in the manager.
            assertNull(main.getSupportFragmentManager().findFragmentByTag(OrgCallFragment.TAG));
        } finally {
            MIMClient.disconnect();
        }
    }

    @Test
    public void anotherUsersOrganizationOpensAtThatUsersDepartment() throws Exception {
        OrganizationUser carol = seenByAlice("10003");
        try (ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup()) {
            OrganizationFragment organization = OrganizationFragment.newInstance(carol);
            screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, organization).commitNow();
            // Polls up to 400 times, about 20 s. Each pass idles the main looper and then sleeps
            // 50 ms, which gives other threads time to post results for the next idle.
            for (int i = 0; i < 400 && organization.mCurrentNode == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // The screen opens at carol's department, d120, rather than at the root.
            assertEquals("d120", ((OrganizationDepart) organization.mCurrentNode).getDeptId());
        } finally {
            MIMClient.disconnect();
        }
    }

    @Test
    public void closingASecondOrganizationScreenKeepsTheFirstOnesOnlineBadges() throws Exception {
        LoginInfo bobsLogin = StandInLogin.pwdLogin("bob", "bob-pw-2");
        PeerClient bob = new PeerClient(ImPart.current().chatPort());
        assertTrue(bob.login("bob", BuildConfigHelper.appKey(), bobsLogin.getAccessToken()).isSuccess());
        StandInLogin.login("alice", "alice-pw-1");
        try (ActivityController<OrganizationActivity> first = Robolectric.buildActivity(OrganizationActivity.class).setup()) {
            RecyclerView list = first.get().findViewById(R.id.recycler_view);
            for (int i = 0; i < 400 && !bobShownOnline(list); i++) {
                // Each pass also advances the main looper's clock by 100 ms, so delayed posts such
                // as presence updates can run.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            assertTrue(bobShownOnline(list));

            // another department's screen, as a contact card opens it, closed again with back
            Intent sales = new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class).putExtra("deptId", "d120");
            // A second OrganizationActivity for d120 runs its whole lifecycle through to destroy.
            // The rebind after notifyDataSetChanged shows whether the first screen's online badges
            // survived it.
            Robolectric.buildActivity(OrganizationActivity.class, sales).setup().pause().stop().destroy();
            list.getAdapter().notifyDataSetChanged();
            assertTrue(bobShownOnline(list));
        } finally {
            // Closes bob's IM client before alice's, so neither connection outlives the test.
            bob.close();
            MIMClient.disconnect();
        }
    }

    /** Whether the list, laid out, shows Bob Chen's row with its online badge checked. */
    private static boolean bobShownOnline(RecyclerView list) {
        // Measure and layout create the child rows. Only rows actually laid out are searched, and
        // a missing Bob row counts as not online.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            // contentEquals compares against any CharSequence, including styled text, without
            // calling toString.
            if (name != null && "Bob Chen".contentEquals(name.getText())) {
                return ((CheckBox) row.findViewById(R.id.online_icon)).isChecked();
            }
        }
        return false;
    }

    /** The user of that employee id, as alice, signed in, gets it from the organisation. */
    private static OrganizationUser seenByAlice(String empId) throws Exception {
        // Signs in again on every call, so the lookup runs under alice's session whatever the test
        // did before.
        StandInLogin.login("alice", "alice-pw-1");
        return Organization.getInstance(RuntimeEnvironment.getApplication())
                .getUser5(OrgRequestHeaderBuilder.max(), empId, MucSdk.appKey(), null).blockingFirst();
    }

    /** The contact's call sheet, opened from the main screen, laid out. */
    private static RecyclerView openCallSheet(MainActivity main, OrganizationUser user) throws InterruptedException {
        // Asks SearchEnv to call the user from the fragment in main_content. The sheet is expected
        // to appear as a McActionSheet fragment.
        SearchEnv.call((BaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content), user);
        // A one-element array gives the loop a slot to fill.
        RecyclerView[] list = new RecyclerView[1];
        // Stops as soon as a McActionSheet has a view with its list, or after 400 tries of about
        // 50 ms each.
        for (int i = 0; i < 400 && list[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof McActionSheet && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.mc_action_sheet_list);
                }
            }
            Thread.sleep(50);
        }
        // If the sheet never showed, list[0] is still null and this line throws
        // NullPointerException, which fails the test.
        list[0].measure(0, 0);
        list[0].layout(0, 0, 1000, 2000);
        return list[0];
    }
}
