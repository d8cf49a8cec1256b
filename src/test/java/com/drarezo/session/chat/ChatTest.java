/*
 * Robolectric tests that drive the chat screens end to end against a server started once per
 * class, whose base URL is published in the "connect.server" system property. Each test signs the
 * app in through StandInLogin and MIMClient, often connects the other user through a PeerClient,
 * and exchanges messages. It then checks the rows of the chat or session RecyclerView, the stored
 * messages in MessageDao, and server-side state read from ImPart. Every activity opened through
 * show is kept in screens, and closeScreens tears those down before each sign-in and after each
 * test. A second user's token must be fetched before the app's own sign-in.
 */
package com.drarezo.session.chat;

import static com.drarezo.MainLooperWait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.utils.FileUtil;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.PeerClient;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ConnectUtil;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.core.request.SendMsgReq;
import com.drarezo.im.network.ImResponse;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.ChatFileActivity;
import com.drarezo.session.activity.MapActivity;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.McPreferences;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.core.sdk.base.manager.FileStateStore;
import app.core.sdk.internal.manager.SqGenerator;
import app.data.manager.MessageDao;
import standin.server.StandInServer;
import standin.server.im.ImPart;
import standin.server.ui.UiPart;

/**
 * The chat, opened from the Messages tab, with two seeded users signed in on the stand-in
 * server: the user under test in the app, the other one as a second connection of the app's own
 * chat classes (PeerClient), or in the app after the first signs out. Native graphics: the legacy
 * graphics has no ImageDecoder for a file's descriptor (SDK 35's nCreate(FileDescriptor, long,
 * boolean, Source)), which a picture row's ImageView.setImageURI uses; the whole class, as the
 * JNI stand-ins load in one sandbox of a JVM only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
    /**
     * Session id of the one-to-one chat, used both when the peer sends and when waitSent queries
     * MessageDao; the burn-after-reading test prefixes it with "mixin:".
     */
    private static final String ALICE_BOB = "alice|bob";

    /**
     * Every controller built by show is recorded here so closeScreens can take it through pause,
     * stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by peer(); stays null in tests that never connect the other user, which is why tearDown
     * checks it before closing.
     */
    private PeerClient peer;
    /**
     * Read fresh in setUp, then passed to PeerClient.login and to UserSelectedItem.compact.
     */
    private String appKey;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test; stopServer stops the server and removes the property again.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    @Before
    public void setUp() {
        // Disconnects even though tearDown also does, so each test starts with no IM connection.
        MIMClient.disconnect();
        // the next sign-in is a new account's, on a fresh database
        MIMClient.getBuilder().username = null;
        appKey = BuildConfigHelper.appKey();
    }

    @After
    public void tearDown() {
        // Screens go first, then the peer connection, the IM connection and the MUC login, leaving
        // no signed-in state for the next test.
        closeScreens();
        if (peer != null) {
            peer.close();
        }
        MIMClient.disconnect();
        MucSdk.clearLoginInfo();
        // The audio source set by the voice test is static, so it is cleared here to keep it from
        // reaching other tests.
        ShadowAudioRecord.clearSource();
    }

    // ------------------------------------------------------------------ helpers

    private void closeScreens() {
        for (ActivityController<?> c : screens) {
            try {
                // A controller whose activity already finished can throw here; the exception is
                // swallowed so the remaining controllers are still closed.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // Emptied so a later call does not revisit destroyed controllers.
        screens.clear();
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup() takes the activity through creation to resumed before it is recorded for
        // closeScreens.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of a sleep that silently ends early.
            throw new AssertionError(e);
        }
    }

    /** Signs the app in as the user (MUC login, main screen, IM login); the one before signs out. */
    private MainActivity signIn(String account, String password) throws Exception {
        // The previous user's screens are closed before the new login replaces MucSdk's current
        // user.
        closeScreens();
        StandInLogin.login(account, password);
        // The throttle time is set to 0 both before the main screen is set up and again right
        // before onResume, so each of the two steps starts from 0.
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        MainActivity main = show(MainActivity.class, null);
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        // The uid, employee id and token come from the MUC login made just above.
        MIMClient.onResume(MucSdk.uid(), MucSdk.empId(), MucSdk.accessToken());
        // Returns only after MIMClient reports LOGIN_SUCCESS, so callers can send and query
        // straight away.
        waitFor(() -> StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()));
        return main;
    }

    /**
     * A MUC login of the other user (before the app's: MucSdk keeps the latest login as the
     * app's).
     */
    private static String token(String account, String password) throws Exception {
        // Only the access token is kept; it is later handed to peer() for the chat login.
        return StandInLogin.pwdLogin(account, password).getAccessToken();
    }

    /** The other user, on a chat connection of its own. */
    private void peer(String account, String token) throws Exception {
        // Connects to the chat port of the running server, and fails the test at once if the login
        // is refused.
        peer = new PeerClient(ImPart.current().chatPort());
        assertTrue(peer.login(account, appKey, token).isSuccess());
    }

    /** The peer sends a message in sid, as the app's ChatManagerProvider builds it; returns its mid. */
    private String peerSend(String from, String sid, String to, MessageType.SubType subType, String body) throws Exception {
        IMMessage m = new IMMessage();
        m.setSId(sid);
        m.setFId(from);
        // Any sender other than "bob" gets the name "Alice Lin"; the session list is searched by
        // these names in openChat.
        m.setFName(from.equals("bob") ? "Bob Chen" : "Alice Lin");
        m.setToId(to);
        // The numeric type is derived from the sub type, so callers give only the sub type.
        m.setType(subType.getType().getValue());
        m.setSubType(subType.getValue());
        m.setBody(body);
        m.setTimestamp(System.currentTimeMillis());
        // Each request gets a new sequence number from SqGenerator.
        ImResponse answer = peer.request(new SendMsgReq(m, SqGenerator.getInstance().generateSq()));
        // A null answer or a refused send fails the test here, before the mid is read from the
        // answer's data.
        assertTrue(answer != null && answer.isSuccess());
        return answer.getData().get("mid").getAsString();
    }

    /** Opens the chat of the session row with this name on the Messages tab. */
    private V5ChatActivity openChat(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.session_list);
        // A one-element array carries the found row out of the lambda, which cannot assign a local
        // variable.
        View[] row = new View[1];
        waitFor(() -> (row[0] = find(list, R.id.session_name, name)) != null);
        row[0].performClick();
        // The row click must start V5ChatActivity. That intent is then replayed through show, so
        // the chat is really created and tracked.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(V5ChatActivity.class.getName(), started.getComponent().getClassName());
        return show(V5ChatActivity.class, started);
    }

    /** The row of a list whose TextView (id) shows text that contains the given one, or null. */
    private static View find(RecyclerView list, int id, String text) {
        // An unspecified measure followed by a 1080 by 20000 layout makes the RecyclerView bind as
        // many rows as fit, since only attached children are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // Matching uses contains, so a text such as "[Voice] 2''" or a file name finds a row
            // whose label holds more. The first matching child wins.
            if (view != null && view.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static V5ChatCellHolder row(V5ChatActivity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.chat_list);
        View row = find(list, R.id.chat_message_body, text);
        // The view holder is cast to V5ChatCellHolder so tests can reach its message, body, state,
        // image and bubble fields.
        return row == null ? null : (V5ChatCellHolder) list.getChildViewHolder(row);
    }

    private static V5ChatCellHolder waitRow(V5ChatActivity chat, String text) {
        V5ChatCellHolder[] holder = new V5ChatCellHolder[1];
        // Keeps re-querying through row until it returns a holder, then hands back that holder.
        waitFor(() -> (holder[0] = row(chat, text)) != null);
        return holder[0];
    }

    /** The message of this kind the signed-in user sent in sid, once the server took it. */
    private static IMMessage waitSent(String sid, MessageType.SubType subType) {
        IMMessage[] sent = new IMMessage[1];
        waitFor(() -> {
            // Only messages the app user sent, of the given sub type and already carrying a mid,
            // count; if several match, the last one in the query order wins because the loop
            // overwrites sent[0].
            for (IMMessage m : MessageDao.getInstance().queryBySid(sid, 50)) {
                if (m.isSender() && m.getMessageSubType() == subType && m.getMid() != null) {
                    sent[0] = m;
                }
            }
            return sent[0] != null;
        });
        return sent[0];
    }

    /** Bob says hello, so that Alice's Messages tab has their chat; then alice opens it. */
    private V5ChatActivity aliceOpensTheChatWithBob() throws Exception {
        // Bob's token is fetched before Alice signs in, then his peer connects after her sign-in
        // and sends the hello that makes the chat row appear.
        String bob = token("bob", "bob-pw-2");
        MainActivity main = signIn("alice", "alice-pw-1");
        peer("bob", bob);
        peerSend("bob", ALICE_BOB, "alice", MessageType.SubType.MESSAGE_CHAT_COMMON, "hello alice");
        return openChat(main, "Bob Chen");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void voiceRecordedByAliceReachesBobAsAVoiceRow() throws Exception {
        // The permission is granted first. The source then fills each read with the byte 9 after a
        // 20 ms pause, so the recorder receives steady non-silent data.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                sleep(20);
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 9);
                return sizeInBytes;
            }
        });
        V5ChatActivity chat = aliceOpensTheChatWithBob();
        View voice = chat.findViewById(R.id.chat_voice);
        // The button is held for 1600 ms, which Bob's row later labels as 2''.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        sleep(1600);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        IMMessage sent = waitSent(ALICE_BOB, MessageType.SubType.MESSAGE_CHAT_AUDIO);
        // The task id taken from the sent message is used to look up the uploaded audio bytes on
        // the server.
        String taskId = ImMessageFileHelper.id(sent);
        assertTrue(ImPart.current().fileBytes(taskId).length > 44);
        // Bob's peer connection closes before Bob signs into the app himself.
        peer.close();

        V5ChatActivity bobs = openChat(signIn("bob", "bob-pw-2"), "Alice Lin");
        V5ChatCellHolder row = waitRow(bobs, "[Voice] 2''");
        assertEquals(MessageType.SubType.MESSAGE_CHAT_AUDIO, row.message.getMessageSubType());
    }

    @Test
    public void pickedLocationReachesBobAndItsRowOpensTheMap() throws Exception {
        V5ChatActivity chat = aliceOpensTheChatWithBob();
        chat.findViewById(R.id.chat_location).performClick();
        // Tapping location must start MapActivity for a result. The picked place is then returned
        // under the keys latitude, longitude and address.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MapActivity.class.getName(), picker.getComponent().getClassName());
        Intent place = new Intent().putExtra("latitude", 31.2304).putExtra("longitude", 121.4737).putExtra("address", "People's Square");
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, place);
        waitSent(ALICE_BOB, MessageType.SubType.MESSAGE_CHAT_LOCATION);
        peer.close();

        V5ChatActivity bobs = openChat(signIn("bob", "bob-pw-2"), "Alice Lin");
        // Bob's row is found by the address text; tapping its bubble must open the map in navigate
        // mode.
        waitRow(bobs, "People's Square").bubbleLayout.performClick();
        Intent map = shadowOf(bobs).getNextStartedActivity();
        assertEquals(MapActivity.ACTION_NAVIGATE, map.getIntExtra(MapActivity.EXTRA_ACTION, 0));
        // The map is given the coordinates under lat and lng, not the picker's latitude and
        // longitude keys, and must match to 1e-9.
        assertEquals(31.2304, map.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(121.4737, map.getDoubleExtra("lng", 0), 1e-9);
    }

    @Test
    public void closedPlacePickerAsksForNoMoreFixes() {
        // With the permission granted and a GPS fix set, the map can ask for locations.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager system = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // the map's own single fix is answered at once
        shadowOf(system).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        show(MapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapActivity.class));
        // Destroying the map must leave the LocationManager with no update listeners still
        // registered.
        closeScreens();
        assertTrue(shadowOf(system).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void mapOfALocationRowOpens() {
        // Given navigate mode and coordinates, the map must still be open after setup rather than
        // finishing.
        MapActivity map = show(MapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra(MapActivity.EXTRA_ACTION, MapActivity.ACTION_NAVIGATE).putExtra("lat", 31.2304).putExtra("lng", 121.4737));
        assertFalse(map.isFinishing());
    }

    @Test
    public void fileSentByAliceShowsNameAndSizeAndDownloadsToTheSameBytes() throws Exception {
        // 120000 bytes from a Random seeded with 3, so the content is the same on every run and
        // can be compared after download.
        byte[] content = new byte[120_000];
        new Random(3).nextBytes(content);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        Files.write(file.toPath(), content);
        V5ChatActivity chat = aliceOpensTheChatWithBob();
        chat.findViewById(R.id.chat_file).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The file button must open a GET_CONTENT picker; the file's Uri is returned as if chosen.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // A picked file is sent with the RICHTEXT sub type, and its task id links the upload to
        // Bob's download below.
        String taskId = ImMessageFileHelper.id(waitSent(ALICE_BOB, MessageType.SubType.MESSAGE_CHAT_RICHTEXT));
        peer.close();

        V5ChatActivity bobs = openChat(signIn("bob", "bob-pw-2"), "Alice Lin");
        V5ChatCellHolder row = waitRow(bobs, "report.pdf");
        // Bob's row body is the file name, a line break, then the 120000 bytes formatted by
        // FileUtil.formatFileSize.
        assertEquals("report.pdf\n" + FileUtil.formatFileSize(120_000), row.body.getText().toString());
        row.bubbleLayout.performClick();
        Intent preview = shadowOf(bobs).getNextStartedActivity();
        assertEquals(ChatFileActivity.class.getName(), preview.getComponent().getClassName());
        // Opening the file from the preview starts the download, tracked in FileStateStore under
        // the same task id.
        show(ChatFileActivity.class, preview).findViewById(R.id.btn_open).performClick();
        waitFor(() -> {
            FileStateInfo info = FileStateStore.get().fetchFileInfoByTaskId(taskId);
            return info != null && info.transState == FileStateInfo.TRANS_STATE.DONE;
        });
        // The downloaded file at the stored path must hold exactly the bytes Alice wrote.
        assertArrayEquals(content, Files.readAllBytes(new File(FileStateStore.get().fetchFileInfoByTaskId(taskId).filePath).toPath()));
    }

    @Test
    public void pictureSentByAliceShowsInHerChat() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "whiteboard.png");
        // The picture is a PNG of the color UiPart names "whiteboard". Decoding it for the row
        // needs the native graphics mode set on the class.
        Files.write(picture.toPath(), UiPart.png(UiPart.color("whiteboard")));
        V5ChatActivity chat = aliceOpensTheChatWithBob();
        chat.findViewById(R.id.chat_media).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitSent(ALICE_BOB, MessageType.SubType.MESSAGE_CHAT_IMAGE);
        // The row is labelled "[Image]". The test passes only once that row exists and its image
        // view is visible.
        waitFor(() -> row(chat, "[Image]") != null && row(chat, "[Image]").image.getVisibility() == View.VISIBLE);
    }

    @Test
    public void recallLeavesTheOpenChatOfBothSides() throws Exception {
        V5ChatActivity chat = aliceOpensTheChatWithBob();
        ((TextView) chat.findViewById(R.id.chat_input)).setText("sent too soon");
        chat.findViewById(R.id.chat_send).performClick();
        String mid = waitSent(ALICE_BOB, MessageType.SubType.MESSAGE_CHAT_COMMON).getMid();
        // The long click must report it was handled. That shows the popup whose recall item is
        // then triggered.
        assertTrue(waitRow(chat, "sent too soon").bubbleLayout.performLongClick());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item id is the recall string's resource id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.p_session_chat_recall));
        waitFor(() -> row(chat, "sent too soon") == null);
        ImResponse notice;
        do {
            // Each poll waits up to 10 seconds and fails if nothing arrives. Pushes that do not
            // mention the recalled mid are skipped.
            notice = peer.pushes.poll(10, TimeUnit.SECONDS);
            assertNotNull("bob gets the recall", notice);
        } while (!notice.getData().toString().contains(mid));

        // bob's recall of his own message takes it out of alice's open chat
        String his = peerSend("bob", ALICE_BOB, "alice", MessageType.SubType.MESSAGE_CHAT_COMMON, "never mind");
        waitRow(chat, "never mind");
        // Bob's recall is a notification whose JSON body lists the mid under "mids". It must
        // remove the row and also delete the stored message.
        peerSend("bob", ALICE_BOB, "alice", MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_RECALL, "{\"mids\":[\"" + his + "\"]}");
        waitFor(() -> row(chat, "never mind") == null);
        assertNull(MessageDao.getInstance().queryByMid(his));
    }

    @Test
    public void bobOpeningTheChatSendsAReceiptAndAlicesRowShowsItRead() throws Exception {
        V5ChatActivity chat = aliceOpensTheChatWithBob();
        // With Bob's peer closed, Alice's sent message is expected to show as unread.
        peer.close();
        ((TextView) chat.findViewById(R.id.chat_input)).setText("are you there");
        chat.findViewById(R.id.chat_send).performClick();
        waitSent(ALICE_BOB, MessageType.SubType.MESSAGE_CHAT_COMMON);
        assertEquals(chat.getString(R.string.p_session_chat_unread), waitRow(chat, "are you there").state.getText().toString());

        MainActivity bobs = signIn("bob", "bob-pw-2");
        // The server's pending count for Alice is taken before Bob opens the chat. A rise
        // afterwards shows that opening it queued something for Alice.
        int waiting = ImPart.current().pendingCount("alice");
        openChat(bobs, "Alice Lin");
        waitFor(() -> ImPart.current().pendingCount("alice") > waiting);

        // Alice signs in again to receive what Bob's opening left for her; her row must then show
        // the read label.
        V5ChatActivity again = openChat(signIn("alice", "alice-pw-1"), "Bob Chen");
        waitFor(() -> {
            V5ChatCellHolder row = row(again, "are you there");
            return row != null && again.getString(R.string.p_session_chat_read).equals(row.state.getText().toString());
        });
    }

    @Test
    public void burnAfterReadingMessageIsGoneFromBobsChatAfterItsCountdown() throws Exception {
        // The "mixin_time_limit" preference is set to "1" before Bob signs in, and Alice's token
        // is taken before his sign-in.
        McPreferences.newInstance(null, McPreferences.SINGLE_PROCESS_MODE).putString("mixin_time_limit", "1").apply();
        String alice = token("alice", "alice-pw-1");
        MainActivity main = signIn("bob", "bob-pw-2");
        shadowOf(main).clickMenuItem(R.id.p_session_mixin_chat);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser started from the menu must carry actionType 19.
        assertEquals(19, chooser.getIntExtra("actionType", 0));
        ChooseActivity choose = show(ChooseActivity.class, chooser);
        // Choosing Alice in the chooser starts the chat, which is then shown from the chooser's
        // next started intent.
        choose.setResult(UserSelectedItem.compact("alice", appKey));
        V5ChatActivity chat = show(V5ChatActivity.class, shadowOf(choose).getNextStartedActivity());

        peer("alice", alice);
        // Alice sends into the "mixin:" form of the session id. Bob's row first shows the
        // tap-to-read label, and tapping it reveals the body.
        String mid = peerSend("alice", "mixin:" + ALICE_BOB, "bob", MessageType.SubType.MESSAGE_MIXIN_CHAT_TEXT, "burn me");
        String tapToRead = chat.getString(R.string.p_session_chat_tap_to_read);
        waitRow(chat, tapToRead).bubbleLayout.performClick();
        waitRow(chat, "burn me");
        // After reading, the message must leave MessageDao and then both its revealed and
        // tap-to-read rows must go.
        waitFor(() -> MessageDao.getInstance().queryByMid(mid) == null);
        waitFor(() -> row(chat, "burn me") == null && row(chat, tapToRead) == null);
    }

    @Test
    public void bobsOnlineStateShowsOnAlicesChatTitleAndGoesWhenHeDisconnects() throws Exception {
        V5ChatActivity chat = aliceOpensTheChatWithBob();
        TextView title = chat.findViewById(R.id.mc_toolbar_title);
        // Index 2 of getCompoundDrawables is the right-hand drawable. It must appear while Bob's
        // peer is connected and disappear once the peer closes.
        waitFor(() -> title.getCompoundDrawables()[2] != null);
        peer.close();
        waitFor(() -> title.getCompoundDrawables()[2] == null);
    }

    @Test
    public void groupRowShowsTheGroupsNameAfterSignIn() throws Exception {
        peer("bob", token("bob", "bob-pw-2"));
        // Bob sends to the group id "t100" before Alice signs in, with no group name in the
        // message.
        peerSend("bob", "t100", "t100", MessageType.SubType.MESSAGE_CHAT_COMMON, "weekly notes are up");
        MainActivity main = signIn("alice", "alice-pw-1");
        RecyclerView list = main.findViewById(R.id.session_list);
        // The session row holding the message text must show the group's name "R&D weekly" rather
        // than the sender's.
        waitFor(() -> find(list, R.id.session_content, "weekly notes are up") != null
                && ((TextView) find(list, R.id.session_content, "weekly notes are up").findViewById(R.id.session_name)).getText().toString().equals("R&D weekly"));
    }
}
