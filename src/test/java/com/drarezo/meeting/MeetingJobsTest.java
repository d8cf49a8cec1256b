package com.drarezo.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.drarezo.lifecycle.McLifecycleProvider;
import com.drarezo.meeting.callback.MeetingEvent;
import com.drarezo.meeting.model.MeetingDetail;
import com.drarezo.meeting.rest.MeetingApi;
import com.drarezo.meeting.ui.McMeetingActivity;
import com.drarezo.meeting.ui.MeetingRoomActivity;
import com.drarezo.widget.dialog.McActionSheet;
import com.drarezo.muc.StandInLogin;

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
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import meeting.confcloud.cn.bizaudiosdk.AudioServers;
import meeting.confcloud.cn.bizaudiosdk.BizVideoService;
import meeting.confcloud.cn.bizaudiosdk.activity.ChatMessageActivity;
import meeting.confcloud.cn.bizaudiosdk.activity.CommentActivity;
import meeting.confcloud.cn.bizaudiosdk.activity.CustomMeetingActivity;
import meeting.confcloud.cn.bizaudiosdk.utils.ToastUtils;
import standin.server.StandInServer;
import us.zoom.sdk.ZoomSDK;

/**
 * The meeting jobs through the app's own classes (McMeetingActivity, MeetingSdk, the BizConf SDK
 * over the meeting engine stand-in) against the stand-in server's meeting backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MeetingJobsTest {
    /**
     * Static because it is started once per class on a free port; its base URL is published
     * through connect.server.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("connect.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    @Before
    public void setUp() throws Exception {
        // the SDK's singletons hold the Application, which Robolectric makes anew for each test
        AudioServers.audioServers = null;
        BizVideoService.audioServers = null;
        BizVideoService.videoService = null;
        // Resets ZoomSDK's initialized flag by reflection, so the isInitialized check below waits
        // for a fresh initialisation.
        Field initialized = ZoomSDK.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(ZoomSDK.getInstance(), false);
        Application app = RuntimeEnvironment.getApplication();
        // Registers McLifecycleProvider under an authority made from the app's package name.
        Robolectric.setupContentProvider(McLifecycleProvider.class, app.getPackageName() + ".McLifecycleProvider");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Marks the active network as validated before waiting for the SDK to be ready.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // the app authorises the meeting SDK once the network is validated
        waitFor(() -> ZoomSDK.getInstance().isInitialized() && MeetingSdk.initSuccess());
    }

    @After
    public void leaveMeeting() throws Exception {
        // Leaves any meeting the test entered and waits until the SDK reports it is disconnected.
        ZoomSDK.getInstance().getMeetingService().leaveCurrentMeeting(false);
        waitFor(() -> !ZoomSDK.getInstance().getInMeetingService().isMeetingConnected());
        // A last 50 ms idle lets callbacks posted by the leave run before the next test starts.
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 50 ms, running every task due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Checks the condition first, then idles the main looper and sleeps 20 ms. Posted main-thread
     * work runs during the idle and background threads get time during the sleep. The test fails
     * with "timed out" once 20 seconds have passed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private void signIn(String account, String password) throws Exception {
        StandInLogin.login(account, password);
        // Idles so that main-thread work posted during the login runs before the test continues.
        idle();
    }

    /** The next activity the app started of that class (its intent). */
    private static Intent started(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Drains the queue of started activities; intents of other classes are consumed and
            // dropped.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static MeetingEvent lastMeetingEvent() {
        // Scans the recorded broadcasts from newest to oldest and returns the result parcel of the
        // latest meeting-result broadcast, or null when none was sent.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (MeetingEvent.ACTION_MEETING_RESULT.equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i).getParcelableExtra(MeetingEvent.EXTRA_MEETING_RESULT);
            }
        }
        return null;
    }

    /** A web page asks for a new meeting: it is created on the backend and entered as its host. */
    private CustomMeetingActivity createMeeting() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The bare FragmentActivity plays the calling page. createMeetingH5 with both flags true
        // is expected to launch McMeetingActivity, whose setup then starts CustomMeetingActivity.
        McMeetingActivity.createMeetingH5(page, true, true);
        Robolectric.buildActivity(McMeetingActivity.class, started(McMeetingActivity.class)).setup();
        Intent meetingScreen = started(CustomMeetingActivity.class);
        waitFor(() -> MeetingSdk.INSTANCE.currentMeetingStatus() == MeetingSdk.MeetingStatus.IN_MEETING);
        // The meeting screen is built only after MeetingSdk reports IN_MEETING.
        return Robolectric.buildActivity(CustomMeetingActivity.class, meetingScreen).setup().get();
    }

    @Test
    public void createdMeetingIsStartedByItsHostAndJoinedByAnotherUserWithItsPassword() throws Exception {
        signIn("alice", "alice-pw-1");
        createMeeting();
        String number = MeetingSdk.INSTANCE.currentMeetingId();
        // The SDK's numeric meeting number has to equal the string id that MeetingSdk keeps.
        assertEquals(number, String.valueOf(ZoomSDK.getInstance().getInMeetingService().getCurrentMeetingNumber()));
        assertTrue(ZoomSDK.getInstance().getInMeetingService().isMeetingHost());
        assertEquals("Alice Lin", ZoomSDK.getInstance().getInMeetingService().getMyUserInfo().getUserName());
        MeetingEvent event = lastMeetingEvent();
        assertEquals(0, event.getCode());
        assertEquals(number, event.getMeetingId());

        String password = null;
        // Looks the new meeting up among the user's started meetings to read its password; if it
        // appeared twice, the last match would win.
        for (MeetingDetail detail : MeetingApi.getClient().userStartedMeeting().blockingFirst().getData()) {
            if (number.equals(detail.getMeetingId())) {
                password = detail.getPassword();
            }
        }
        assertNotNull("not among the user's meetings in progress", password);

        // the host leaves; bob, no member of it, joins with the meeting's number and password
        MeetingSdk.logout();
        waitFor(() -> MeetingSdk.INSTANCE.currentMeetingStatus() == MeetingSdk.MeetingStatus.IDLE);
        signIn("bob", "bob-pw-2");
        McMeetingActivity.joinMeetingOnline(RuntimeEnvironment.getApplication(), number, password, true, true, false);
        Robolectric.buildActivity(McMeetingActivity.class, started(McMeetingActivity.class)).setup();
        waitFor(() -> MeetingSdk.INSTANCE.currentMeetingStatus() == MeetingSdk.MeetingStatus.IN_MEETING);
        assertEquals(number, MeetingSdk.INSTANCE.currentMeetingId());
        assertFalse(ZoomSDK.getInstance().getInMeetingService().isMeetingHost());
        assertEquals("Bob Chen", ZoomSDK.getInstance().getInMeetingService().getMyUserInfo().getUserName());
    }

    @Test
    public void wrongMeetingPasswordIsRefusedAndReportedToThePage() throws Exception {
        // Used with a password that must be refused: the test expects a nonzero code, exactly
        // 80004, and no connection.
        String webinar = "880012345";
        signIn("bob", "bob-pw-2");
        McMeetingActivity.joinMeetingOnline(RuntimeEnvironment.getApplication(), webinar, "000000x", true, true, false);
        Robolectric.buildActivity(McMeetingActivity.class, started(McMeetingActivity.class)).setup();
        // Polls until a meeting result with a nonzero code has been broadcast.
        waitFor(() -> lastMeetingEvent() != null && lastMeetingEvent().getCode() != 0);
        assertEquals(80004, lastMeetingEvent().getCode());
        assertFalse(ZoomSDK.getInstance().getInMeetingService().isMeetingConnected());
    }

    @Test
    public void hostEndsTheMeetingFromTheEndButtonSheet() throws Exception {
        signIn("alice", "alice-pw-1");
        CustomMeetingActivity screen = createMeeting();
        String number = MeetingSdk.INSTANCE.currentMeetingId();
        // Pressing back on the meeting screen is expected to open the leave/end action sheet,
        // which is looked for among the fragments after an idle.
        screen.onBackPressed();
        idle();
        McActionSheet sheet = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof McActionSheet) {
                sheet = (McActionSheet) fragment;
            }
        }
        assertNotNull("no leave/end sheet", sheet);
        RecyclerView options = sheet.requireView().findViewById(com.branoro.connect.R.id.mc_action_sheet_list);
        // The sheet must hold exactly two options; the test takes the one at position 1 as the end
        // option.
        assertEquals(2, options.getAdapter().getItemCount());
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) options.getAdapter();
        // The option view is created with view type 0 and bound at position 1 by hand, without a
        // layout pass, so its click runs the handler bound for that position.
        RecyclerView.ViewHolder end = adapter.onCreateViewHolder(options, 0);
        adapter.onBindViewHolder(end, 1);
        end.itemView.performClick();
        waitFor(() -> MeetingSdk.INSTANCE.currentMeetingStatus() == MeetingSdk.MeetingStatus.IDLE);
        assertFalse(ZoomSDK.getInstance().getInMeetingService().isMeetingConnected());
        // Ending the meeting must also remove it from the user's started meetings on the backend,
        // which is polled until it is gone.
        waitFor(() -> {
            for (MeetingDetail detail : MeetingApi.getClient().userStartedMeeting().blockingFirst().getData()) {
                if (number.equals(detail.getMeetingId())) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void chatMessageToEveryoneReachesTheChatScreen() throws Exception {
        signIn("alice", "alice-pw-1");
        createMeeting();
        // Opens the SDK's chat screen while in the meeting. Sending must echo the text into the
        // receive field, with the user's own id as the sender.
        ActivityController<ChatMessageActivity> screen = Robolectric.buildActivity(ChatMessageActivity.class).setup();
        ChatMessageActivity chat = screen.get();
        ((EditText) chat.findViewById(meeting.confcloud.cn.bizaudiosdk.R.id.etSendMsg)).setText("hello all");
        ((Button) chat.findViewById(meeting.confcloud.cn.bizaudiosdk.R.id.btnSendMore)).performClick();
        waitFor(() -> "hello all".equals(chat.etReceiveMsg.getText().toString()));
        assertEquals(ZoomSDK.getInstance().getInMeetingService().getMyUserID(), chat.senderUserId);
        // After the chat screen is destroyed, its in-meeting listener must no longer be set on the
        // AudioServers singleton.
        screen.destroy();
        assertNull(AudioServers.getInstance(chat).mBizConfInMeetingServiceListener);
    }

    @Test
    public void aMeetingToastFromAThreadWithoutLooperShowsAndTheThreadEnds() throws Exception {
        // Clears the cached toast so the call has to create one. It runs on a plain thread with no
        // Looper, which must finish within 5 seconds; the toast must appear after the main looper
        // idles.
        ToastUtils.toast = null;
        Thread thread = new Thread(() -> ToastUtils.show(RuntimeEnvironment.getApplication(), "network not connnect"));
        // Daemon, so that a thread that never ends cannot keep the JVM alive after the test fails.
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        assertFalse(thread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("network not connnect", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webinarCommentsArePagedIntoTheCommentScreen() throws Exception {
        signIn("carol", "carol-pw-3");
        // The comment screen loads the comments for this meeting number when created. The test
        // waits until mList holds two and the list adapter shows both.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("MeetingNo", "880012345");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        waitFor(() -> comments.mList.size() == 2);
        ListView list = comments.findViewById(meeting.confcloud.cn.bizaudiosdk.R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void roomDeviceIsCalledIntoTheMeeting() throws Exception {
        signIn("alice", "alice-pw-1");
        CustomMeetingActivity screen = createMeeting();
        // the host's call entry of the meeting screen's "more" menu
        screen.buttonMore.performClick();
        View calling = screen.popView.findViewById(meeting.confcloud.cn.bizaudiosdk.R.id.buttonCalling);
        assertEquals(View.VISIBLE, calling.getVisibility());
        calling.performClick();
        MeetingRoomActivity rooms = Robolectric.buildActivity(MeetingRoomActivity.class, started(MeetingRoomActivity.class)).setup().get();
        RecyclerView list = rooms.findViewById(com.branoro.connect.R.id.rv_meeting_room);
        // Waits until the room list has an adapter and two bound rows before clicking the first
        // row's call button.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View room = list.getChildAt(0);
        room.findViewById(com.branoro.connect.R.id.tv_call).performClick();
        TextView state = room.findViewById(com.branoro.connect.R.id.tv_state);
        // The row's state text is polled until it shows the expected string; the SDK's room helper
        // must then list the called device's address first.
        waitFor(() -> "呼叫成功".equals(state.getText().toString()));
        assertEquals("room301.rooms.example", ZoomSDK.getInstance().getMeetingService().getInviteRoomSystemHelper().getRoomDevices().get(0).ip);
    }

    @Test
    public void typingBeforeTheRoomsArriveKeepsTheScreen() throws Exception {
        signIn("alice", "alice-pw-1");
        // Only onCreate has run when text goes into the search field, so the typing comes before
        // the room list can arrive; after resuming, the screen must still show two rows.
        ActivityController<MeetingRoomActivity> controller = Robolectric.buildActivity(MeetingRoomActivity.class).create();
        MeetingRoomActivity rooms = controller.get();
        ((EditText) rooms.findViewById(com.branoro.connect.R.id.ed_search)).setText("301");
        controller.start().resume().visible();
        RecyclerView list = rooms.findViewById(com.branoro.connect.R.id.rv_meeting_room);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
    }
}
