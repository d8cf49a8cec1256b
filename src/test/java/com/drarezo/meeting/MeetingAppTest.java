package com.drarezo.meeting;

import static com.drarezo.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.drarezo.contacts.activity.PersonAssistantDetailActivity;
import com.drarezo.contacts.activity.PersonAssistantSettingActivity;
import com.drarezo.im.PeerClient;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ConnectUtil;
import com.drarezo.im.network.ImResponse;
import com.drarezo.lifecycle.McLifecycleProvider;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.meeting.model.NoticeInfo;
import com.drarezo.meeting.ui.InviteFloatService;
import com.drarezo.meeting.ui.McAudioVideoActivity;
import com.drarezo.meeting.ui.McMeetingActivity;
import com.drarezo.mrm.api.MrmSdk;
import com.drarezo.mrm.api.model.PersonAssistantSettingInfo;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.BuildConfigHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import meeting.confcloud.cn.bizaudiosdk.AudioServers;
import meeting.confcloud.cn.bizaudiosdk.BizVideoService;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.StandInServer;
import standin.server.im.ImPart;
import us.zoom.sdk.ZoomSDK;

/**
 * Meetings as the running app starts them (the Application authorises the meeting SDK, a chat
 * calls, a web page's plugin, the invitation window, the logout), and the MRM server's person
 * assistants, with seeded users signed in on the stand-in server (a free port: every host the app
 * reads, the meeting SDK's included, follows the connect.server setting).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MeetingAppTest {
    /**
     * Static so meetingRest can build request URLs from the same base URL that the connect.server
     * property holds.
     */
    private static StandInServer server;
    /**
     * Every controller opened through show or webPage; tearDown pauses, stops and destroys each
     * one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by peer(); it stays null when a test opens no second chat connection, and tearDown
     * checks for that.
     */
    private PeerClient peer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick any free port; the resulting base URL is published through
        // connect.server.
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
        // one meeting engine per process: the SDK's singletons held an earlier test's Application
        AudioServers.audioServers = null;
        BizVideoService.audioServers = null;
        BizVideoService.videoService = null;
        // ZoomSDK keeps an initialized flag on its singleton. Resetting it by reflection stops the
        // isInitialized check at the end of setUp from passing at once on the state an earlier
        // test left behind.
        Field initialized = ZoomSDK.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(ZoomSDK.getInstance(), false);
        Application app = RuntimeEnvironment.getApplication();
        // Registers McLifecycleProvider under an authority made from the app's package name.
        Robolectric.setupContentProvider(McLifecycleProvider.class, app.getPackageName() + ".McLifecycleProvider");
        // Drops any chat connection and username left by an earlier test, so the IM login in
        // signIn starts from nothing.
        MIMClient.disconnect();
        MIMClient.getBuilder().username = null;
        // the device's network is validated: the app authorises the meeting SDK
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Marks the active network as validated. setUp then blocks until both ZoomSDK and
        // MeetingSdk report that they are initialised.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        waitFor(() -> ZoomSDK.getInstance().isInitialized() && MeetingSdk.initSuccess());
    }

    @After
    public void tearDown() throws Exception {
        // Leaves any meeting the test entered before the screens are destroyed. It is called even
        // when no meeting is active, and the wait lets the next test start disconnected.
        ZoomSDK.getInstance().getMeetingService().leaveCurrentMeeting(false);
        waitFor(() -> !ZoomSDK.getInstance().getInMeetingService().isMeetingConnected());
        // Screens are torn down in the order they were opened. One that the app already finished
        // throws a RuntimeException, which is ignored.
        for (ActivityController<?> c : screens) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        if (peer != null) {
            peer.close();
        }
        MIMClient.disconnect();
        MucSdk.clearLoginInfo();
    }

    /**
     * Builds an activity and runs its full lifecycle up to resumed, recording the controller for
     * tearDown; a null intent is passed to Robolectric unchanged.
     */
    private <T extends android.app.Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The next activity of that class the app started (its intent). */
    private static Intent started(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            // Drains the application's queue of started activities. Intents of other classes are
            // consumed and dropped, so a later call cannot find them.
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

    /** Signs the app in (MUC login, main screen, IM login). */
    private MainActivity signIn(String account, String password) throws Exception {
        StandInLogin.login(account, password);
        // Resets ConnectUtil's last throttle time to 0 before the main screen opens and the IM
        // connection starts.
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        MainActivity main = show(MainActivity.class, null);
        // Connects IM with the uid, employee id and token that the MUC login stored. signIn
        // returns only once MIMClient reports LOGIN_SUCCESS.
        MIMClient.onResume(MucSdk.uid(), MucSdk.empId(), MucSdk.accessToken());
        waitFor(() -> StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()));
        return main;
    }

    /** A MUC login of another user, before the app's (MucSdk keeps the latest as the app's). */
    private static String token(String account, String password) throws Exception {
        return StandInLogin.pwdLogin(account, password).getAccessToken();
    }

    /** The other user on a chat connection of its own. */
    private void peer(String account, String token) throws Exception {
        // Opens a separate connection to the chat port of the current IM part. The test fails
        // unless the login with the app key and the given token succeeds.
        peer = new PeerClient(ImPart.current().chatPort());
        assertTrue(peer.login(account, BuildConfigHelper.appKey(), token).isSuccess());
    }

    /** The next message pushed to the peer with that type and sub-type: its body. */
    private JsonObject peerReceives(int type, int subType) throws InterruptedException {
        // Polls the peer's pushes for up to 20 seconds in 200 ms waits. It skips pushes without a
        // msgs array and messages of any other type or sub-type, and skipped messages are lost to
        // later calls.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ImResponse push = peer.pushes.poll(200, TimeUnit.MILLISECONDS);
            if (push != null && push.getData() != null && push.getData().has("msgs")) {
                for (com.google.gson.JsonElement e : push.getData().getAsJsonArray("msgs")) {
                    JsonObject msg = e.getAsJsonObject();
                    if (msg.get("type").getAsInt() == type && msg.get("subType").getAsInt() == subType) {
                        // A message body may arrive either as a JSON object or as a JSON string; a
                        // string is parsed into an object.
                        return msg.get("body").isJsonObject() ? msg.getAsJsonObject("body")
                                : new Gson().fromJson(msg.get("body").getAsString(), JsonObject.class);
                    }
                }
            }
        }
        throw new AssertionError("no message " + type + "/" + subType);
    }

    /** A meeting REST call as another user (JSON body). */
    private static JsonObject meetingRest(String token, String path, JsonObject body) throws Exception {
        // Posts the JSON body under meeting/v5/app/ with the other user's token in the accessToken
        // header. It returns the parsed response body, and try-with-resources closes the response.
        Request request = new Request.Builder().url(server.baseUrl() + "meeting/v5/app/" + path).header("accessToken", token)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    @Test
    public void theMeetingSdkIsAuthorisedByTheAppOnTheServerItIsPointedAt() {
        // The SDK has to hold this test's Application, which the singleton resets in setUp make
        // possible; no meeting is running yet, so its status is IDLE.
        assertEquals(RuntimeEnvironment.getApplication(), MeetingSdk.androidContext());
        assertEquals("connect-meeting", AudioServers.channelId);
        assertEquals(MeetingSdk.MeetingStatus.IDLE, MeetingSdk.INSTANCE.currentMeetingStatus());
    }

    @Test
    public void videoCallFromAChatIsAnsweredAndTheCallerJoins() throws Exception {
        String bob = token("bob", "bob-pw-2");
        signIn("alice", "alice-pw-1");
        peer("bob", bob);
        // Opens a one-to-one chat whose session id joins the two uids with a bar.
        V5ChatActivity chat = show(V5ChatActivity.class, V5ChatActivity.intent(RuntimeEnvironment.getApplication())
                .sid("alice|bob").uid("bob").appkey(BuildConfigHelper.appKey()).name("Bob Chen").get());
        chat.findViewById(R.id.chat_video_call).performClick();
        // The video call button is expected to start McAudioVideoActivity. Bringing it up runs its
        // lifecycle so the call can proceed.
        show(McAudioVideoActivity.class, started(McAudioVideoActivity.class));

        // bob's invitation: alice's video call
        NoticeInfo invitation = new Gson().fromJson(peerReceives(7, 1), NoticeInfo.class);
        invitation.parse();
        assertEquals("alice", invitation.getExtraObj().getUid());
        assertEquals(Integer.valueOf(2), invitation.getExtraObj().getContactType());
        String number = invitation.getExtraObj().getMeetingId();

        // bob answers (his link into the call); alice's waiting screen takes her into it
        JsonObject answer = new JsonObject();
        answer.addProperty("meetingId", number);
        // The other user answers through the REST join call. Code 0 and a link holding
        // /join?confno= followed by the meeting number are expected.
        JsonObject link = meetingRest(bob, "join", answer);
        assertEquals(0, link.get("code").getAsInt());
        assertTrue(link.get("data").getAsString().contains("/join?confno=" + number));
        // After the answer the app starts McMeetingActivity for the caller, who must end up in the
        // invited meeting as its host.
        show(McMeetingActivity.class, started(McMeetingActivity.class));
        waitFor(() -> MeetingSdk.INSTANCE.currentMeetingStatus() == MeetingSdk.MeetingStatus.IN_MEETING);
        assertEquals(number, MeetingSdk.INSTANCE.currentMeetingId());
        assertTrue(ZoomSDK.getInstance().getInMeetingService().isMeetingHost());
    }

    @Test
    public void callInvitationOpensTheWindowWhoseAnswerJoinsTheCall() throws Exception {
        String alice = token("alice", "alice-pw-1");
        // Overlay permission is granted so the app may open its floating invitation window.
        ShadowSettings.setCanDrawOverlays(true);
        signIn("bob", "bob-pw-2");
        peer("alice", alice);
        JsonObject call = new JsonObject();
        call.addProperty("callType", 1);
        call.addProperty("contactType", 2);
        call.addProperty("toId", "bob");
        // The other user creates a call to the signed-in user over REST; the meeting number is
        // read from data.meetingId.
        String number = meetingRest(alice, "createForChat", call).getAsJsonObject("data").get("meetingId").getAsString();

        // the invitation window over the app
        Intent window = null;
        // Polls the queue of started services for up to 20 seconds, idling the main looper each
        // round. Services of other classes are consumed and dropped.
        long end = System.currentTimeMillis() + 20000;
        while (window == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && InviteFloatService.class.getName().equals(next.getComponent().getClassName())) {
                window = next;
            }
            Thread.sleep(20);
        }
        assertNotNull("no invitation window", window);
        // The recorded intent runs the service directly: create, then startCommand with flags 0
        // and start id 1.
        InviteFloatService service = Robolectric.buildService(InviteFloatService.class, window).create().startCommand(0, 1).get();
        // The views the service added are read from the shadow window manager, and the last one
        // added is taken as the invitation window.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(service.getString(R.string.meeting_chat_invite_video_tip), ((TextView) views.get(views.size() - 1).findViewById(R.id.tv_invite_tips)).getText().toString());
        View answer = views.get(views.size() - 1).findViewById(R.id.im_answer);
        answer.performClick();

        show(McMeetingActivity.class, started(McMeetingActivity.class));
        waitFor(() -> MeetingSdk.INSTANCE.currentMeetingStatus() == MeetingSdk.MeetingStatus.IN_MEETING);
        assertEquals(number, MeetingSdk.INSTANCE.currentMeetingId());
        // Answering from the window joins the existing meeting as a participant, not as host.
        assertFalse(ZoomSDK.getInstance().getInMeetingService().isMeetingHost());
        // the caller is told: the call (MessageReceiver's meeting chat event 10), then answered (20)
        assertEquals(10, peerReceives(1, 40).get("status").getAsInt());
        assertEquals(20, peerReceives(1, 40).get("status").getAsInt());
    }

    /** The web pages' meeting plugin, as config.xml registers it for Cordova. */
    private static CordovaPlugin meetingPlugin(AppCompatActivity page) throws Exception {
        // Parses the app's config.xml through the page's context and creates the class registered
        // as McMeetingPlugin with its no-argument constructor. The plugin is initialised with a
        // CordovaInterfaceImpl over the page and no web view.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(page);
        for (PluginEntry entry : parser.getPluginEntries()) {
            if ("McMeetingPlugin".equals(entry.service)) {
                CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
                plugin.privateInitialize(entry.service, new CordovaInterfaceImpl(page), null, new CordovaPreferences());
                return plugin;
            }
        }
        throw new AssertionError("McMeetingPlugin is not in config.xml");
    }

    private AppCompatActivity webPage() {
        // The theme is set before setup because AppCompatActivity needs an AppCompat theme when it
        // creates its window.
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        screens.add(c.setup());
        return c.get();
    }

    /** The web page asks for a new meeting; the answer its callback gets. */
    private JSONObject createMeetingFromAPage() throws Exception {
        BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
        CordovaPlugin plugin = meetingPlugin(webPage());
        // Every result the plugin sends goes into the queue instead of to a web view.
        CallbackContext callback = new CallbackContext("createMeeting1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        };
        // execute returns true when the plugin handles the action. The argument array holds one
        // options object with both noVideo and noAudio set to false.
        assertTrue(plugin.execute("createMeeting", new JSONArray("[{\"noVideo\": false, \"noAudio\": false}]"), callback));
        show(McMeetingActivity.class, started(McMeetingActivity.class));
        PluginResult[] result = new PluginResult[1];
        // Waits for the first result the plugin sends; its message is parsed as a JSON object
        // carrying code and meetingId.
        waitFor(() -> (result[0] = results.poll()) != null);
        return new JSONObject(result[0].getMessage());
    }

    @Test
    public void webPageCreatesAMeetingAndGetsTheMeetingEvent() throws Exception {
        signIn("alice", "alice-pw-1");
        JSONObject event = createMeetingFromAPage();
        assertEquals(0, event.getInt("code"));
        assertEquals(MeetingSdk.INSTANCE.currentMeetingId(), event.getString("meetingId"));
        assertEquals(MeetingSdk.MeetingStatus.IN_MEETING, MeetingSdk.INSTANCE.currentMeetingStatus());
    }

    @Test
    public void loggingOutLeavesTheMeeting() throws Exception {
        signIn("alice", "alice-pw-1");
        createMeetingFromAPage();
        assertTrue(ZoomSDK.getInstance().getInMeetingService().isMeetingConnected());
        // Subscribing is what starts the logout; the test then waits for MeetingSdk to return to
        // IDLE.
        ConnectApplication.getInstance().logout().subscribe();
        waitFor(() -> MeetingSdk.INSTANCE.currentMeetingStatus() == MeetingSdk.MeetingStatus.IDLE);
        assertFalse(ZoomSDK.getInstance().getInMeetingService().isMeetingConnected());
    }

    /** Me -> Settings -> person assistants, then the first assistant's detail. */
    private PersonAssistantDetailActivity openFirstAssistant() throws Exception {
        SettingActivity settings = show(SettingActivity.class, null);
        settings.findViewById(R.id.nav_person_assistant).performClick();
        PersonAssistantSettingActivity list = show(PersonAssistantSettingActivity.class, started(PersonAssistantSettingActivity.class));
        RecyclerView rows = list.findViewById(R.id.person_assistant_setting_recycle_view);
        // Waits until three assistants are loaded, then measures and lays out the list so that
        // child views exist before the first row is clicked.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        rows.getChildAt(0).findViewById(R.id.assistant_item).performClick();
        PersonAssistantDetailActivity detail = show(PersonAssistantDetailActivity.class, started(PersonAssistantDetailActivity.class));
        return detail;
    }

    @Test
    public void personAssistantReminderIsSavedOnTheMrmServer() throws Exception {
        signIn("alice", "alice-pw-1");
        PersonAssistantDetailActivity detail = openFirstAssistant();
        // The test treats this switch as the reminder toggle: it starts unchecked, and one click
        // is expected to store status 1 on the server.
        Switch remind = detail.findViewById(R.id.person_assistant_chat_sticky_top);
        assertFalse(remind.isChecked());
        remind.performClick();

        waitFor(() -> {
            // Each poll reads the assistant pa-schedule back from the MRM server until its status
            // is 1.
            PersonAssistantSettingInfo saved = MrmSdk.getInstanceLazy().getRestClient(detail).getEmpBusinessById("pa-schedule")
                    .blockingFirst().getData();
            return saved.getStatus() == 1;
        });
    }

    @Test
    public void aReminderSavedBeforeARefreshStillReloadsTheList() throws Exception {
        signIn("bob", "bob-pw-2");
        PersonAssistantDetailActivity detail = openFirstAssistant();
        ((Switch) detail.findViewById(R.id.person_assistant_chat_sticky_top)).performClick();
        waitFor(() -> MrmSdk.getInstanceLazy().getRestClient(detail).getEmpBusinessById("pa-schedule")
                .blockingFirst().getData().getStatus() == 1);

        SwipeRefreshLayout refresh = detail.findViewById(R.id.refresh_layout);
        // Marks a refresh as running, then reloads; the wait expects initData to clear the
        // refreshing flag once it finishes.
        refresh.setRefreshing(true);
        detail.initData();
        waitFor(() -> !refresh.isRefreshing());
        detail.onBackPressed();
        // Going back from the detail screen is expected to set result code 144.
        assertEquals(144, shadowOf(detail).getResultCode());
    }
}
