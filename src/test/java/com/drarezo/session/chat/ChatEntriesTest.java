/*
 * Sends a red packet, a sticker and a group QR code through the real chat screens, signing seeded
 * accounts in one after another. It then checks the result from each receiving account's own
 * screens. signIn closes every screen left open, logs in, shows the main screen and waits for the
 * IM login. Screens are kept in a list so each one is paused, stopped and destroyed before the
 * next account and after the test. Results between activities are passed by hand: the launched
 * intent is captured, the target is built from it, and its result is handed back through
 * receiveResult.
 */
package com.drarezo.session.chat;

import static com.drarezo.MainLooperWait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.branoro.core.impl.Organization;
import com.branoro.fragment.McShareDialogFragment;
import com.branoro.luckymoney.activity.CreateActivity;
import com.branoro.luckymoney.activity.LMDetailActivity;
import com.branoro.luckymoney.activity.LMRecordsActivity;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ConnectUtil;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.MessageReadStateActivityV5;
import com.drarezo.session.activity.MessageReadStateActivityV5Kt;
import com.drarezo.session.setting.GroupQrCodeActivity;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.sticker.core.StickerCore;
import com.drarezo.sticker.ui.StickerPackageListActivity;
import com.google.gson.JsonParser;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.im.sdk.manager.TeamManager;
import app.core.sdk.user.UserHelper;
import app.data.manager.MessageDao;
import com.drarezo.im.api.type.DataFetchType;
import standin.server.StandInServer;
import standin.server.im.ImPart;
import standin.server.ui.UiPart;

/**
 * What the chat's input panel and the share of an image send, with seeded users signed in in
 * turn on the stand-in server: a red packet in a group chat, a sticker chosen from the package
 * list, and a group's QR code shared to a contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class ChatEntriesTest {
    /**
     * The group's id, also passed as its name in settings and as the peer uid when a chat opens.
     */
    private static final String GROUP = "t100";

    /**
     * Controllers of every screen shown since the last sign-in, in order, for closeScreens.
     */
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

    @Before
    public void setUp() {
        MIMClient.disconnect();
        // Clearing the builder's username and destroying any sticker core keep a previous test's
        // account out of this one.
        MIMClient.getBuilder().username = null;
        if (StickerCore.isInitialized()) {
            StickerCore.getInstance().destroy();
        }
    }

    @After
    public void tearDown() {
        closeScreens();
        MIMClient.disconnect();
        // the sign-out's reset of the organisation (the main screen's tabs use it)
        Organization.getInstance(RuntimeEnvironment.getApplication()).redirect();
        if (StickerCore.isInitialized()) {
            StickerCore.getInstance().destroy();
        }
        // Switches the IM database only after the sign-out above.
        UserHelper.get().switchUser();
        MucSdk.clearLoginInfo();
    }

    private void closeScreens() {
        for (ActivityController<?> c : screens) {
            try {
                // A screen that finished on its own may throw here, and that is ignored.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        screens.clear();
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup runs create, start and resume; the controller is kept so the screen can be closed
        // later.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Intent nextForResult(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Starts made for a result are recorded apart from plain starts, so they need their
            // own getter.
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
            return (next[0] = started == null ? null : started.intent) != null;
        });
        return next[0];
    }

    /** Signs the app in as the user (MUC login, main screen, IM login); the one before signs out. */
    private void signIn(String account, String password) throws Exception {
        // Closing first means no screen of the previous account is still resumed during the new
        // login.
        closeScreens();
        StandInLogin.login(account, password);
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        show(MainActivity.class, null);
        // Zeroed again after the main screen is shown, right before the explicit onResume.
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        MIMClient.onResume(MucSdk.uid(), MucSdk.empId(), MucSdk.accessToken());
        waitFor(() -> StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()));
    }

    private V5ChatActivity chat(String sid, String name, String peer) {
        return show(V5ChatActivity.class, V5ChatActivity.intent(RuntimeEnvironment.getApplication())
                .sid(sid).name(name).uid(peer).appkey(MIMClient.getAppKey()).get());
    }

    /** Whether a TextView under root (laid out first) shows text that contains the given one. */
    private static boolean shows(View root, String text) {
        // Only a detached view or a window root is measured, so the recursion into children never
        // lays them out again. The 20000-pixel height lets long lists create every row. Text ""
        // matches any TextView, which callers use just to force this layout.
        if (root.getParent() == null || root == root.getRootView()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 20000);
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The chat row whose body shows text, once it is there. */
    private static V5ChatCellHolder waitRow(V5ChatActivity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.chat_list);
        V5ChatCellHolder[] row = new V5ChatCellHolder[1];
        waitFor(() -> {
            // Lays the window out again on each poll so newly arrived rows become children; the
            // last matching row wins.
            shows(chat.getWindow().getDecorView(), "");
            for (int i = 0; i < list.getChildCount(); i++) {
                V5ChatCellHolder holder = (V5ChatCellHolder) list.getChildViewHolder(list.getChildAt(i));
                if (holder.body.getText().toString().contains(text)) {
                    row[0] = holder;
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The message of this kind the signed-in user sent in sid, once the server took it. */
    private static IMMessage waitSent(String sid, MessageType.SubType subType) {
        IMMessage[] sent = new IMMessage[1];
        waitFor(() -> {
            for (IMMessage m : MessageDao.getInstance().queryBySid(sid, 50)) {
                // A mid marks a message the server accepted. Among the latest 50 rows, the last
                // match wins.
                if (m.isSender() && m.getMessageSubType() == subType && m.getMid() != null) {
                    sent[0] = m;
                }
            }
            return sent[0] != null;
        });
        return sent[0];
    }

    @Test
    public void aRedPacketSentInTheGroupIsGrabbedByBothOtherMembersAndInTheirRecords() throws Exception {
        signIn("alice", "alice-pw-1");
        V5ChatActivity chat = chat(GROUP, "R&D weekly", GROUP);
        chat.findViewById(R.id.chat_red_packet).performClick();
        Intent form = nextForResult(chat);
        // The form lists the group's members other than the sender, two of them.
        assertEquals(Arrays.asList("bob", "carol"), Arrays.asList(form.getStringArrayExtra(CreateActivity.EXTRA_MEMBERS)));
        CreateActivity create = show(CreateActivity.class, form);
        ((TextView) create.findViewById(com.branoro.luckymoney.R.id.quantity_et)).setText("2");
        ((TextView) create.findViewById(com.branoro.luckymoney.R.id.total_et)).setText("10.00");
        ((TextView) create.findViewById(com.branoro.luckymoney.R.id.greeting_et)).setText("Happy new year");
        create.findViewById(com.branoro.luckymoney.R.id.summit_btn).performClick();
        waitFor(create::isFinishing);
        // The form's result is handed to the chat by hand, which is what makes the chat send the
        // packet.
        shadowOf(chat).receiveResult(form, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        IMMessage sent = waitSent(GROUP, MessageType.SubType.MESSAGE_CHAT_RED_PACKET);
        // The rid the form returned must be the one in the sent message's JSON body.
        assertEquals(shadowOf(create).getResultIntent().getStringExtra(CreateActivity.EXTRA_RID),
                JsonParser.parseString(sent.getBody()).getAsJsonObject().get("rid").getAsString());

        BigDecimal grabbed = BigDecimal.ZERO;
        for (String[] user : new String[][]{{"bob", "bob-pw-2"}, {"carol", "carol-pw-3"}}) {
            signIn(user[0], user[1]);
            V5ChatActivity theirs = chat(GROUP, "R&D weekly", GROUP);
            waitRow(theirs, "[Red packet] Happy new year").bubbleLayout.performClick();
            LMDetailActivity detail = show(LMDetailActivity.class, next(theirs));
            TextView mine = detail.findViewById(com.branoro.luckymoney.R.id.lm_detail_my_amount_tv);
            waitFor(() -> mine.getText().toString().startsWith("¥"));
            // substring(1) drops the currency sign before adding the amount.
            grabbed = grabbed.add(new BigDecimal(mine.getText().toString().substring(1)));
            detail.findViewById(com.branoro.luckymoney.R.id.lm_detail_records_tv).performClick();
            LMRecordsActivity records = show(LMRecordsActivity.class, next(detail));
            View page = records.getWindow().getDecorView();
            // Each record page must show the sender's display name and the amount this account
            // grabbed.
            waitFor(() -> shows(page, "Alice Lin") && shows(page, mine.getText().toString()));
        }
        // With two packets shared by two members, the amounts grabbed must add up to the whole
        // 10.00.
        assertEquals(new BigDecimal("10.00"), grabbed);
    }

    @Test
    public void aStickerChosenFromThePackageListReachesThePeer() throws Exception {
        signIn("alice", "alice-pw-1");
        V5ChatActivity chat = chat("alice|bob", "Bob Chen", "bob");
        chat.findViewById(R.id.chat_sticker).performClick();
        Intent list = nextForResult(chat);
        StickerPackageListActivity packages = show(StickerPackageListActivity.class, list);
        RecyclerView rows = packages.findViewById(R.id.sticker_package_list);
        waitFor(() -> shows(rows.getRootView(), "Cats at work"));
        // Adds the first package; its grid is then expected to show two stickers.
        rows.getChildAt(0).findViewById(R.id.add_btn).performClick();
        RecyclerView grid = packages.findViewById(R.id.sticker_grid);
        waitFor(() -> shows(grid.getRootView(), "") && grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        assertTrue(packages.isFinishing());
        shadowOf(chat).receiveResult(list, Activity.RESULT_OK, shadowOf(packages).getResultIntent());
        IMMessage sent = waitSent("alice|bob", MessageType.SubType.MESSAGE_CHAT_IMAGE);
        // The bytes the server stored for the sent image equal the PNG drawn for the first
        // sticker.
        assertArrayEquals(UiPart.png(UiPart.color("cat-1.png")), ImPart.current().fileBytes(ImMessageFileHelper.id(sent)));

        signIn("bob", "bob-pw-2");
        waitRow(chat("alice|bob", "Alice Lin", "alice"), "[Image]");
    }

    @Test
    public void theGroupQrCodeSharedToAContactReachesTheirChat() throws Exception {
        signIn("alice", "alice-pw-1");
        // Loads the group from local and remote before the settings screen opens.
        TeamManager.getInstance().getTeam(GROUP, DataFetchType.LOCAL_REMOTE);
        GroupSettingActivity settings = show(GroupSettingActivity.class, GroupSettingActivity.intent(RuntimeEnvironment.getApplication())
                .sid(GROUP).name(GROUP).uid(GROUP).get());
        shadowOf(settings).clickMenuItem(R.id.action_group_setting_qrcode);
        GroupQrCodeActivity qr = show(GroupQrCodeActivity.class, next(settings));
        waitFor(() -> qr.qrcode.getDrawable() instanceof BitmapDrawable);
        qr.share(null);
        // Lets the share sheet's fragment commit so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        McShareDialogFragment sheet = (McShareDialogFragment) qr.getSupportFragmentManager().findFragmentByTag("McShareDialogFragment");
        RecyclerView options = sheet.requireView().findViewById(R.id.mc_action_sheet_list);
        // Lays the sheet out so its options exist as children before the first one is clicked.
        shows(options.getRootView(), "");
        options.getChildAt(0).performClick();
        Intent choose = next(qr);
        assertEquals(7, choose.getIntExtra("actionType", 0));
        ChooseActivity chooser = show(ChooseActivity.class, choose);
        // Picking the contact here sends the QR image into the one-to-one chat with them.
        chooser.setResult(UserSelectedItem.compact("bob", MIMClient.getAppKey()));
        IMMessage sent = waitSent("alice|bob", MessageType.SubType.MESSAGE_CHAT_IMAGE);
        assertTrue(ImPart.current().fileBytes(ImMessageFileHelper.id(sent)).length > 0);

        signIn("bob", "bob-pw-2");
        waitRow(chat("alice|bob", "Alice Lin", "alice"), "[Image]");
    }

    @Test
    public void aGroupMessagesReadStateListsTheMemberWhoReadIt() throws Exception {
        signIn("alice", "alice-pw-1");
        V5ChatActivity chat = chat(GROUP, "R&D weekly", GROUP);
        ((TextView) chat.findViewById(R.id.chat_input)).setText("minutes attached");
        chat.findViewById(R.id.chat_send).performClick();
        String mid = waitSent(GROUP, MessageType.SubType.MESSAGE_CHAT_COMMON).getMid();
        signIn("bob", "bob-pw-2");
        // Read before the reader opens the chat, so the wait below sees the count for the offline
        // sender grow once the message is shown.
        int waiting = ImPart.current().pendingCount("alice");
        waitRow(chat(GROUP, "R&D weekly", GROUP), "minutes attached");
        waitFor(() -> ImPart.current().pendingCount("alice") > waiting);

        signIn("alice", "alice-pw-1");
        V5ChatActivity again = chat(GROUP, "R&D weekly", GROUP);
        String oneRead = again.getString(R.string.p_session_chat_read_count, 1);
        // The row's state text must read the one-read count before it is clicked.
        waitFor(() -> waitRow(again, "minutes attached").state.getText().toString().equals(oneRead));
        waitRow(again, "minutes attached").state.performClick();
        Intent list = next(again);
        assertEquals(mid, list.getStringExtra(MessageReadStateActivityV5Kt.MSG_ID_EXTRA));
        MessageReadStateActivityV5 readState = show(MessageReadStateActivityV5.class, list);
        // The second list on the read-state screen is the one expected to name the reader.
        waitFor(() -> shows(readState.getWindow().getDecorView(), "") && shows(readState.getRecyclerViews().get(1), "bob"));
    }
}
