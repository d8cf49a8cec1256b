/*
 * Exercises service-number pushes under Robolectric against a server started once per class. The
 * first test signs in, connects the IM client, opens the session list and then the push screen,
 * and checks both the rendered rows and the server's read record. The second test binds one to-do
 * view holder on its own. Screens opened through show are recorded so tearDown can close them and
 * undo the sign-in state. The find and row helpers first lay out the window at a fixed size, then
 * locate rendered text and its list row, while waitFor runs the main looper between checks.
 */
package com.branoro.serviceno;

import static com.drarezo.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.commonui.util.WebHelper;
import com.branoro.core.impl.Organization;
import com.branoro.serviceno.adapter.helper.ToDoViewHolder;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServicePushInfo;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ConnectUtil;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.ServerNoSessionListActivity;
import com.google.gson.Gson;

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

import java.util.ArrayList;
import java.util.List;

import app.core.sdk.user.UserHelper;
import standin.server.StandInServer;
import standin.server.misc.ServiceNoPart;

/**
 * A service number's pushes, from the service-number session list, for a seeded subscriber on
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ServiceNoTest {
    /**
     * Static and shared by every test in the class; it is set in startServer and read for the
     * expected page URL.
     */
    private static StandInServer server;
    /**
     * JUnit builds a fresh instance for each test method, so this list only ever holds the current
     * test's screens.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server runs for the whole class; its base URL is published through the
        // connect.server system property so code in this JVM that reads it reaches this server.
        server = StandInServer.start(0);
        System.setProperty("connect.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        // Cleared so a later test class does not inherit a URL that points at a stopped server.
        System.clearProperty("connect.server");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) {
            // Screens are taken down before the IM client disconnects and the sign-in state is
            // reset, so no activity is still running against a cleared login.
            c.pause().stop().destroy();
        }
        MIMClient.disconnect();
        // the sign-out's reset of the organisation (the main screen's tabs use it)
        Organization.getInstance(RuntimeEnvironment.getApplication()).redirect();
        // These resets run after every test, so the next test starts with no service-number, user
        // or MUC login state left over.
        ServiceBean.doLogout();
        UserHelper.get().switchUser();
        MucSdk.clearLoginInfo();
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // tearDown can pause, stop and destroy it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The view under root (laid out first) that shows text, or null. */
    private static View find(View root, String text) {
        // Only the top-level call lays out, because for a child getRootView() returns the window
        // root rather than the child. The 20000-pixel exact height lets lists bind far more rows
        // than a phone screen would, so text lower in a list can be found too.
        if (root == root.getRootView()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 20000);
        }
        // The match is on whole, exact text, so searching for "Sign" does not match a view whose
        // text is "Sign the travel request".
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // The search is depth-first in child order, and the first match wins; a view that is not a
        // ViewGroup has no children to visit.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list that holds the view. */
    private static View row(View view) {
        // The view must sit inside a RecyclerView: the loop climbs until its parent is the list,
        // and returns the child of the list, which is the row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void aPushShowsItsRowAndItsButtonOpensItAndMarksItReadOnTheServer() throws Exception {
        StandInLogin.login("alice", "alice-pw-1");
        // The throttle time is zeroed before MIMClient.onResume starts the connection; the test
        // then polls until the status reads LOGIN_SUCCESS.
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        show(MainActivity.class, null);
        MIMClient.onResume(MucSdk.uid(), MucSdk.empId(), MucSdk.accessToken());
        waitFor(() -> StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()));

        ServerNoSessionListActivity sessions = show(ServerNoSessionListActivity.class, null);
        // A one-element array lets the lambda hand the found view back out, since a lambda can
        // only capture effectively final locals.
        View[] session = new View[1];
        // The test waits for both the session's name and the text of its latest push, so the row
        // is complete before it is clicked.
        waitFor(() -> (session[0] = find(sessions.getWindow().getDecorView(), "HR notices")) != null
                && find(sessions.getWindow().getDecorView(), "Sign the travel request") != null);
        row(session[0]).performClick();
        // Robolectric records started intents instead of launching them, so the test takes the
        // intent here and starts SnChatActivity itself with it.
        Intent started = shadowOf(sessions).getNextStartedActivity();
        assertEquals(SnChatActivity.class.getName(), started.getComponent().getClassName());

        SnChatActivity pushes = show(SnChatActivity.class, started);
        View decor = pushes.getWindow().getDecorView();
        View[] sign = new View[1];
        waitFor(() -> find(decor, "Holiday calendar 2027") != null && (sign[0] = find(decor, "Sign")) != null);
        // The Sign label's parent has to be visible, not just the label itself.
        assertEquals(View.VISIBLE, ((View) sign[0].getParent()).getVisibility());
        // The unread state is read from a TextView whose whole text is "unread " followed by the
        // push title.
        assertTrue(find(decor, "unread Sign the travel request") != null);
        row(sign[0]).performClick();
        Intent page = shadowOf(pushes).getNextStartedActivity();
        assertEquals(server.baseUrl() + "sn/todo/p-hr-2", page.getStringExtra(WebHelper.EXTRA_URL));
        // The server's read mark arrives asynchronously, so it is polled together with the row
        // still being rendered.
        waitFor(() -> ServiceNoPart.current().isRead("alice", "p-hr-2") && find(decor, "Sign the travel request") != null);
        // Opening one push marks only that push; the other push of the same account stays unread.
        assertTrue(!ServiceNoPart.current().isRead("alice", "p-hr-1"));
    }

    @Test
    public void aToDoPushWithNoMessagesShowsTheFormatError() {
        // A plain Activity is enough to provide a themed context for inflating the row layout.
        Activity screen = show(Activity.class, null);
        ToDoViewHolder holder = new ToDoViewHolder(LayoutInflater.from(screen).inflate(R.layout.sn_item_todo, null, false));
        // msgList holds the JSON string "[]" rather than an array, and bind is given a null second
        // argument and false.
        holder.bind(new Gson().fromJson("{\"msgList\":\"[]\"}", ServicePushInfo.class), null, false);
        assertEquals(screen.getString(R.string.sn_chat_error_fotmat),
                ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
    }
}
