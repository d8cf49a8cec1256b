/*
 * Before each test, alice's IM client is connected to the server's chat port and bob and carol
 * each get a raw connection of their own; peer messages are then awaited in alice's local
 * MessageDao before any search screen is built. Activities are created with Robolectric and driven
 * by typing into their search views. Results arrive asynchronously, so checks first poll through
 * waitFor, which has a 20 second limit. Lists are measured and laid out with laidOut so their rows
 * can be read by child index. The keyword is fresh for each test instance, which keeps earlier
 * tests' messages out of each test's hits.
 */
package com.drarezo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.drarezo.contacts.choose.item.DeptSelectedItem;
import com.drarezo.im.PeerClient;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.model.FileStateInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ConnectUtil;
import com.drarezo.im.core.request.SendMsgReq;
import com.drarezo.im.network.ImResponse;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.search.adapter.RecordSearchAdapter;
import com.drarezo.search.adapter.SessionSearchAdapter;
import com.drarezo.search.fragment.RecordSearchFragment;
import com.drarezo.session.chat.V5ChatCellHolder;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.dialog.McActionSheet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.im.client.chat.ChatManagerProvider;
import app.core.im.data.manager.CacheManager;
import app.core.im.sdk.manager.TeamManager;
import app.core.im.user.dao.FileDao;
import app.core.sdk.internal.manager.SqGenerator;
import app.core.sdk.user.UserHelper;
import app.data.manager.MessageDao;
import standin.server.StandInServer;
import standin.server.im.ImPart;

/**
 * The message searches with alice signed in, after bob and carol (the app's chat connection
 * classes, PeerClient) sent her a few messages through the stand-in server: the global search's
 * chat-record tab and roaming search, the search inside one chat and the roaming history around a
 * message. Each test uses a keyword of its own, since the server keeps every test's messages. The
 * contacts tab finds people and departments (and picks one for the chooser); a person's row in
 * the recent chats has a call button that shows their numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MessageSearchTest {
    /**
     * Kept so signIn can pass its baseUrl to the IM options as immHost.
     */
    private static StandInServer server;

    /**
     * Every peer connection opened during a test, so signOut can close them all.
     */
    private final List<PeerClient> peers = new ArrayList<>();
    private PeerClient bob;
    private PeerClient carol;
    /**
     * kw followed by the first six characters of a random UUID, for example kw3f9a1c. JUnit makes
     * a new instance per test, so each test gets a new keyword.
     */
    private final String keyword = "kw" + UUID.randomUUID().toString().substring(0, 6);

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
    public void signIn() throws Exception {
        // Disconnecting before init drops any connection an earlier test left on the static
        // client.
        MIMClient.disconnect();
        MIMClient.init(RuntimeEnvironment.getApplication());
        UserHelper.get().switchUser();
        // Points the IM client at localhost on the server's chat port, with the server's HTTP base
        // as immHost.
        MIMSdkOption o = MIMClient.getBuilder();
        o.appKey = BuildConfigHelper.appKey();
        o.host = "127.0.0.1";
        o.port = ImPart.current().chatPort();
        o.immHost = server.baseUrl();
        o.username = null;
        // Both peers log in before alice, each with its own MUC access token, so they can send as
        // soon as a test starts.
        bob = peer("bob", "bob-pw-2");
        carol = peer("carol", "carol-pw-3");
        StandInLogin.login("alice", "alice-pw-1");
        // The throttle timestamp is reset to 0 before onResume, so this connect is not measured
        // against an earlier test's attempt.
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        MIMClient.onResume(MucSdk.uid(), MucSdk.empId(), MucSdk.accessToken());
        // Setup finishes only once alice's IM status reads LOGIN_SUCCESS.
        waitFor(() -> StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()));
    }

    @After
    public void signOut() {
        // Closes the peers first, then alice's client, then clears the stored MUC login so the
        // next signIn starts with no user.
        for (PeerClient p : peers) {
            p.close();
        }
        MIMClient.disconnect();
        MucSdk.clearLoginInfo();
    }

    /** Runs the main looper until the condition holds (searches answer on it). */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once 20 seconds of wall time pass while the condition is
            // still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper clock by 20 ms and then sleeps 20 ms of real
            // time, giving background threads a chance to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Gets a MUC token through the same password login, then logs a raw chat connection in with
     * it. The peer is added to peers before the login is asserted, so it is still closed if the
     * assertion fails.
     */
    private PeerClient peer(String account, String password) throws Exception {
        LoginInfo info = StandInLogin.pwdLogin(account, password);
        PeerClient p = new PeerClient(ImPart.current().chatPort());
        peers.add(p);
        assertTrue(p.login(account, BuildConfigHelper.appKey(), info.getAccessToken()).isSuccess());
        return p;
    }

    /** from sends text to alice; returns the message's mid once alice's device keeps it. */
    private static String send(PeerClient from, String fromUid, String text) throws Exception {
        // A one-to-one chat's sid is alice| followed by the sender, for example alice|bob.
        return send(from, fromUid, "alice|" + fromUid, MessageType.SubType.MESSAGE_CHAT_COMMON, text);
    }

    /** from sends alice a message of subType in sid; returns its mid once alice's device keeps it. */
    private static String send(PeerClient from, String fromUid, String sid, MessageType.SubType subType, String body) throws Exception {
        IMMessage m = new IMMessage();
        m.setSId(sid);
        m.setFId(fromUid);
        m.setFName(fromUid);
        m.setToId("alice");
        // The type is taken from the subtype, so the two always agree.
        m.setType(subType.getType().getValue());
        m.setSubType(subType.getValue());
        m.setBody(body);
        m.setTimestamp(System.currentTimeMillis());
        // The server's answer carries the new message id under mid. The wait that follows ties the
        // return to alice's MessageDao having that message, so callers can search straight away.
        ImResponse answer = from.request(new SendMsgReq(m, SqGenerator.getInstance().generateSq()));
        String mid = answer.getData().get("mid").getAsString();
        waitFor(() -> MessageDao.getInstance().queryByMid(mid) != null);
        return mid;
    }

    /**
     * Measures at exactly 720 by 4000 and lays out, so the adapter binds every row that fits and
     * tests can read rows through getChildAt.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    /**
     * Takes the next activity the given one started, checks that it is of the given class, and
     * builds it from that same intent. It fails if another class was started.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void chatRecordTabListsEachSessionWithItsCount() throws Exception {
        // Bob sends two keyword messages and one without it; carol sends one with it.
        send(bob, "bob", "the " + keyword + " draft");
        send(bob, "bob", "lunch?");
        send(bob, "bob", keyword + " final");
        send(carol, "carol", "about the " + keyword);

        V5SearchActivity search = Robolectric.buildActivity(V5SearchActivity.class,
                new V5SearchActivity.IntentBuilder(RuntimeEnvironment.getApplication()).type(3).get()).setup().get();
        // Tab 2 is the chat-record tab, whose fragment is a RecordSearchFragment.
        search.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((McSearchView) search.findViewById(com.aima.connect.ame.R.id.search_view)).getEditText().setText(keyword);
        RecordSearchFragment records = (RecordSearchFragment) search.getFragmentArrayMap().get(2);
        RecyclerView list = (RecyclerView) records.getView();
        RecordSearchAdapter adapter = (RecordSearchAdapter) list.getAdapter();
        // Waits until more than one item is present. Rows that are not ItemHolders are skipped
        // below.
        waitFor(() -> adapter.getItemCount() > 1);
        laidOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof RecordSearchAdapter.ItemHolder) {
                RecordSearchAdapter.ItemHolder row = (RecordSearchAdapter.ItemHolder) holder;
                rows.add(row.name.getText() + ": " + row.description.getText());
            }
        }
        // Carol's single hit shows its text, while bob's two hits collapse into one row with the
        // count format for 2. Carol's row comes first.
        assertEquals(List.of("carol: about the " + keyword,
                "bob: " + search.getString(com.branoro.connect.R.string.p_search_relative_record_count_format, 2)), rows);
    }

    /** The search (as started with intent) on tab for keyword, once its list shows something. */
    private static RecyclerView searched(Intent intent, int tab, String keyword) {
        V5SearchActivity search = Robolectric.buildActivity(V5SearchActivity.class, intent).setup().get();
        search.setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        ((McSearchView) search.findViewById(com.aima.connect.ame.R.id.search_view)).getEditText().setText(keyword);
        RecyclerView list = (RecyclerView) search.getFragmentArrayMap().get(tab).getView();
        // Waits until more than one item is present; callers read the first result at child 1.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        return laidOut(list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(com.branoro.wrap.R.id.name)).getText().toString();
    }

    @Test
    public void theContactsTabFindsPeopleAndTheChooserPicksADepartment() {
        RecyclerView people = searched(new V5SearchActivity.IntentBuilder(RuntimeEnvironment.getApplication()).type(3).get(), 0, "Carol");
        assertEquals("Carol Wu", name(people.getChildAt(1)));

        RecyclerView departs = searched(new V5SearchActivity.IntentBuilder(RuntimeEnvironment.getApplication())
                .toSelect().type(2).get(), 0, "Sales");
        assertEquals("Sales", name(departs.getChildAt(1)));
        departs.getChildAt(1).performClick();
        V5SearchActivity chooser = (V5SearchActivity) departs.getContext();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(chooser.getSelectedItemSet().stream().anyMatch(item -> item instanceof DeptSelectedItem && item.uniqueKey().equals("d120")));
    }

    @Test
    public void aPersonsCallButtonShowsTheirNumbers() throws Exception {
        // Carol sends a message first, so a chat with her exists for tab 1 to find.
        send(carol, "carol", "call me " + keyword);
        RecyclerView list = searched(new V5SearchActivity.IntentBuilder(RuntimeEnvironment.getApplication()).type(3).get(), 1, "carol");
        SessionSearchAdapter.ItemHolder row = (SessionSearchAdapter.ItemHolder) list.getChildViewHolder(list.getChildAt(1));
        assertEquals(View.VISIBLE, row.callBtn.getVisibility());
        row.callBtn.performClick();
        FragmentActivity search = (FragmentActivity) list.getContext();
        RecyclerView[] sheet = new RecyclerView[1];
        // The action sheet is a fragment that appears after the click. The poll lasts until its
        // view exists, then lays out its list so the option titles can be read.
        waitFor(() -> {
            for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof McActionSheet && fragment.getView() != null) {
                    sheet[0] = laidOut(fragment.getView().findViewById(com.branoro.connect.R.id.mc_action_sheet_list));
                }
            }
            return sheet[0] != null;
        });
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < sheet[0].getChildCount(); i++) {
            titles.add(((TextView) sheet[0].getChildAt(i).findViewById(com.branoro.connect.R.id.mc_action_sheet_option)).getText().toString());
        }
        // One mobile number and one desk number, in that order, each shown through its own format
        // string.
        assertEquals(List.of(search.getString(com.branoro.connect.R.string.p_search_mobile_format, "13800000003"),
                search.getString(com.branoro.connect.R.string.p_search_tel_format, "0757-26338003")), titles);
    }

    @Test
    public void thePickingSearchAfterAGroupIsDismissedFindsThePerson() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup(); // its Messages tab names the sessions
        send(bob, "bob", "hello " + keyword);
        String appKey = BuildConfigHelper.appKey();
        // Alice creates a group with bob and carol. The wait lasts until the group's session is
        // cached with a name, so the dismissal acts on a session that is fully set up.
        TeamInfo team = TeamManager.getInstance().create(null, new String[]{"bob", "carol"}, new String[]{appKey, appKey}, null);
        waitFor(() -> {
            IMSession session = CacheManager.getInstance().query(team.getTeam_id());
            return session != null && session.getName() != null;
        });
        TeamManager.getInstance().dismiss(team.getTeam_id(), "alice");
        RecyclerView list = searched(new V5SearchActivity.IntentBuilder(RuntimeEnvironment.getApplication())
                .toSelect().multiSelect(true).type(1).get(), 1, "Bob");
        List<String> names = new ArrayList<>();
        // Starting at 1 skips the first child. Only bob's row may remain, with no entry for the
        // dismissed group.
        for (int i = 1; i < list.getChildCount(); i++) {
            names.add(name(list.getChildAt(i)));
        }
        assertEquals(List.of("bob"), names);
    }

    private static List<String> bodies(List<IMMessage> messages) {
        List<String> found = new ArrayList<>();
        for (IMMessage m : messages) {
            found.add(m.getBody());
        }
        return found;
    }

    @Test
    public void roamingSearchAnswersFromTheServerBySenderAndDate() throws Exception {
        send(bob, "bob", "early " + keyword);
        send(carol, "carol", "carol's " + keyword);
        // next is the start of the following whole second. For example, 12345678 ms gives (12345 +
        // 1) * 1000 = 12346000. Sleeping until then puts the late message at or after next and
        // both earlier ones before it.
        long next = (System.currentTimeMillis() / 1000 + 1) * 1000;
        Thread.sleep(next - System.currentTimeMillis());
        send(bob, "bob", "late " + keyword);

        V5SearchActivity search = Robolectric.buildActivity(V5SearchActivity.class,
                new V5SearchActivity.IntentBuilder(RuntimeEnvironment.getApplication()).type(3).get()).setup().get();
        search.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((McSearchView) search.findViewById(com.aima.connect.ame.R.id.search_view)).getEditText().setText(keyword);
        // Waits until the activity has taken the keyword before the footer is clicked.
        waitFor(() -> search.getKeyword() != null);
        ((RecordSearchFragment) search.getFragmentArrayMap().get(2)).onFooterTipsClick();
        RoamSearchActivity roam = started(search, RoamSearchActivity.class);
        roam.search_view.getEditText().setText(keyword);
        waitFor(() -> roam.roamDataAdapter.getDatas() != null && roam.roamDataAdapter.getDatas().size() == 3);
        // Roaming hits come newest first.
        assertEquals(List.of("late " + keyword, "carol's " + keyword, "early " + keyword), bodies(roam.roamDataAdapter.getDatas()));

        // Filters from next to one day later, and the result narrows the search to the alice|bob
        // chat and bob. Only the late message qualifies, since the early one precedes next and
        // carol's is in another chat.
        roam.viewModel.filterBegin = next;
        roam.viewModel.filterEnd = next + TimeUnit.DAYS.toMillis(1);
        roam.onActivityResult(21, Activity.RESULT_OK, new Intent().putExtra("sid", "alice|bob").putExtra("uid", "bob"));
        waitFor(() -> roam.roamDataAdapter.getDatas().size() == 1);
        assertEquals(List.of("late " + keyword), bodies(roam.roamDataAdapter.getDatas()));
    }

    @Test
    public void searchInOneChatFindsOnlyThatChatsMessages() throws Exception {
        send(bob, "bob", "first " + keyword);
        send(carol, "carol", "carol's " + keyword);
        send(bob, "bob", "second " + keyword);

        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the search inside the alice|bob chat only.
        RoamSearchGroupActivity.startBySingleSearch(settings, "alice|bob", "bob");
        RoamSearchGroupActivity chat = started(settings, RoamSearchGroupActivity.class);
        chat.search_view.getEditText().setText(keyword);
        waitFor(() -> chat.listDataAdapter.getDatas() != null && chat.listDataAdapter.getDatas().size() == 2);
        // Only bob's two hits, newest first. Carol's message in her own chat is left out.
        assertEquals(List.of("second " + keyword, "first " + keyword), bodies(chat.listDataAdapter.getDatas()));
    }

    @Test
    public void roamingHistoryShowsTheMessagesAroundTheFoundOne() throws Exception {
        send(bob, "bob", "before");
        String found = send(bob, "bob", "found " + keyword);
        send(bob, "bob", "after");

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoamSearchActivity.startByRoamSearch(from, keyword);
        RoamSearchActivity roam = started(from, RoamSearchActivity.class);
        roam.search_view.getEditText().setText(keyword);
        waitFor(() -> roam.roamDataAdapter.getDatas() != null && roam.roamDataAdapter.getDatas().size() == 1);
        // The only hit must be the message sent between before and after.
        assertEquals(found, roam.roamDataAdapter.getItem(0).getMid());
        // Clicking the hit should open the roaming history around it.
        laidOut(roam.roam_data).getChildAt(0).performClick();
        RoamDetailActivity detail = started(roam, RoamDetailActivity.class);
        waitFor(() -> detail.mAdapter.getItemCount() > 0);
        List<String> history = bodies(detail.mAdapter.getMsgList());
        // The history may begin with other messages bob sent alice earlier in this class, so only
        // the tail from one message before the hit is compared. If the hit were first, at - 1
        // would be -1 and subList would throw.
        int at = history.indexOf("found " + keyword);
        assertEquals(List.of("before", "found " + keyword, "after"), history.subList(at - 1, history.size()));
    }

    @Test
    public void aBurnAfterReadingVideoOnTheDeviceIsReadAndThenPlayed() throws Exception {
        // A video subtype in sid mixin:alice|bob whose body names the task (the keyword) and the
        // file name.
        String mid = send(bob, "bob", "mixin:alice|bob", MessageType.SubType.MESSAGE_MIXIN_CHAT_VIDEO,
                "{\"taskId\":\"" + keyword + "\",\"fName\":\"clip.mp4\"}");
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // A one-byte file in the cache directory, plus a file record marking that task DONE at
        // that path, puts the video on the device before the detail screen opens.
        Files.write(clip.toPath(), new byte[]{1});
        FileStateInfo local = new FileStateInfo();
        local.taskId = keyword;
        local.filePath = clip.getPath();
        local.transState = FileStateInfo.TRANS_STATE.DONE;
        new FileDao().saveFileInfo(local);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoamDetailActivity.startRoamDetailActivity(from, MessageDao.getInstance().queryByMid(mid), "bob");
        RoamDetailActivity detail = started(from, RoamDetailActivity.class);
        waitFor(() -> detail.mAdapter.getItemCount() > 0);
        RecyclerView list = laidOut(detail.detail_list);
        ((V5ChatCellHolder) list.getChildViewHolder(list.getChildAt(0))).bubbleLayout.performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Playback starts an intent whose action is the package name plus .player, and the detail
        // screen then reports isShowing as false.
        assertEquals(detail.getPackageName() + ".player", shadowOf(detail).getNextStartedActivity().getAction());
        assertFalse(detail.isShowing());
    }

    @Test
    public void aChatWhoseLatestHitIsAlicesOwnOpensUnderThePeersName() throws Exception {
        send(bob, "bob", "hello");
        // Alice's own message in the bob chat, sent through her chat manager. send must return
        // true.
        IMMessage mine = new IMMessage();
        mine.setSId("alice|bob");
        mine.setToId("bob");
        mine.setFName(MucSdk.curUserInfo().getName());
        mine.setType(MessageType.MESSAGE_CHAT.getValue());
        mine.setSubType(MessageType.SubType.MESSAGE_CHAT_COMMON.getValue());
        mine.setBody("my " + keyword);
        assertTrue(ChatManagerProvider.instance().send(mine));
        // Alice's own message is the latest hit in tab 2. Opening that row must pass bob as the
        // name extra, not alice's name.
        RecyclerView list = searched(new V5SearchActivity.IntentBuilder(RuntimeEnvironment.getApplication()).type(3).get(), 2, keyword);
        list.getChildAt(0).performClick();
        assertEquals("bob", shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void anEmptyKeywordIsNotSearched() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the roaming search with an empty keyword and then types empty text.
        RoamSearchActivity.startByRoamSearch(from, "");
        RoamSearchActivity roam = started(from, RoamSearchActivity.class);
        roam.search_view.getEditText().setText("");
        // With no keyword, the no-condition view shows, the results list is gone, and the adapter
        // holds no data.
        waitFor(() -> roam.layout_no_condition_view.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, roam.roam_data.getVisibility());
        assertTrue(roam.roamDataAdapter.getDatas() == null || roam.roamDataAdapter.getDatas().isEmpty());
    }

    @Test
    public void theSearchStartedWithoutExtrasShowsItsTabs() {
        // A bare intent with no builder extras must still set up the activity and add the fragment
        // for tab 0.
        V5SearchActivity search = Robolectric.buildActivity(V5SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), V5SearchActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.getFragmentArrayMap().get(0).isAdded());
    }
}
