/*
 * Drives the group screens end to end under Robolectric. A server runs for the whole class, the
 * app's IM client is signed in as one account, and a second PeerClient connection plays another
 * account. Each test opens a screen the way the screen before it would, by taking the next started
 * intent and building that activity from it. It then checks the result both in the UI and on the
 * server, through ImPart membership or requests sent over the peer connection. signIn rebuilds the
 * IM client and the peer before every test, and signOut closes both, so no connection or login
 * carries over between tests.
 */
package com.drarezo.im;

import static com.drarezo.MainLooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ConnectUtil;
import com.drarezo.im.network.ImResponse;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.StandInLogin;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.session.activity.DepartGroupActivity;
import com.drarezo.session.activity.GroupActivity;
import com.drarezo.session.activity.GroupAssistantActivity;
import com.drarezo.session.activity.GroupAssistantDetailActivity;
import com.drarezo.session.activity.GroupAssistantManagerActivity;
import com.drarezo.session.activity.GroupJoinActivity;
import com.drarezo.session.activity.GroupNoticeActivity;
import com.drarezo.session.activity.GroupTypeActivity;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.setting.GroupInfoActivity;
import com.drarezo.session.setting.GroupQrCodeActivity;
import com.drarezo.session.setting.GroupSettingActivity;
import com.drarezo.util.BuildConfigHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.core.im.sdk.manager.TeamManager;
import app.core.sdk.internal.manager.SqGenerator;
import app.core.sdk.user.UserHelper;
import standin.server.StandInServer;
import standin.server.im.ImPart;

/**
 * The group screens, each from the screen that starts it, with alice signed in (MUC and IM) on the
 * stand-in server; bob and carol are second connections of the app's chat classes (PeerClient).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class GroupScreensTest {
    /**
     * Static and shared by every test; it supplies the base URL used for the IM client's immHost.
     */
    private static StandInServer server;
    /**
     * Read from BuildConfigHelper in signIn and reused for the IM options, chooser selections and
     * peer logins, so all of them share one app key.
     */
    private String appKey;
    /**
     * A second, independent chat connection for another account, used to create teams as that
     * account, send team requests and receive its pushes.
     */
    private PeerClient bob;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for the class; its base URL goes into connect.server for the app code.
        server = StandInServer.start(0);
        System.setProperty("connect.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        // Cleared so later test classes do not reach the stopped server.
        System.clearProperty("connect.server");
    }

    @Before
    public void signIn() throws Exception {
        // Any client left from an earlier test is disconnected before init, so each test starts
        // from a fresh IM client.
        MIMClient.disconnect();
        MIMClient.init(RuntimeEnvironment.getApplication());
        UserHelper.get().switchUser();
        MIMSdkOption o = MIMClient.getBuilder();
        appKey = BuildConfigHelper.appKey();
        o.appKey = appKey;
        o.host = "127.0.0.1";
        o.port = ImPart.current().chatPort();
        o.fileServer = "127.0.0.1";
        o.filePort = ImPart.current().filePort();
        o.immHost = server.baseUrl();
        // The peer signs in first, and alice's MUC login comes after it, so the uid and token read
        // from MucSdk for onResume are alice's.
        bob = peer("bob", "bob-pw-2");
        StandInLogin.login("alice", "alice-pw-1");
        // The throttle time is zeroed before onResume starts the connection, and the test then
        // polls until the status is LOGIN_SUCCESS.
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        MIMClient.onResume(MucSdk.uid(), MucSdk.empId(), MucSdk.accessToken());
        waitFor(() -> StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()));
    }

    @After
    public void signOut() {
        // The peer closes first, then the app's client disconnects and the MUC login is cleared,
        // mirroring signIn in reverse.
        bob.close();
        MIMClient.disconnect();
        MucSdk.clearLoginInfo();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void invitingFromTheMemberStripAddsTheThirdMember() throws Exception {
        // The team is created with alice and bob. With two members the strip shows three items,
        // and the item at position 2, after the two members, is the one that opens the chooser.
        TeamInfo team = TeamManager.getInstance().create(null, new String[]{"bob"}, new String[]{appKey}, null);
        GroupSettingActivity settings = settings(team.getTeam_id());
        RecyclerView strip = settings.mBinding.groupSetting.memberList;
        waitFor(() -> strip.getAdapter().getItemCount() == 3 && strip.findViewHolderForAdapterPosition(2) != null);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        ChooseActivity chooser = next(settings, ChooseActivity.class);
        // Carol is added straight into the chooser's selection rather than picked through its
        // list.
        chooser.addSelected(UserSelectedItem.compact("carol", appKey));
        chooser.findViewById(R.id.choose_confirm).performClick();
        // The chooser finishes once the invite is done, and only then is membership checked.
        waitFor(chooser::isFinishing);
        for (String uid : new String[]{"alice", "bob", "carol"}) {
            // Membership is checked on the server for all three accounts, with the account as the
            // failure message.
            assertTrue(uid, ImPart.current().isTeamMember(team.getTeam_id(), uid));
        }
        JsonObject answer = request(bob, "get_team_members", team.getTeam_id()).getData();
        // The peer's own request to the server sees the same three members.
        assertEquals(3, answer.getAsJsonArray("members").size());
        // The strip grows from 3 to 4 items: three members plus the item that opens the chooser.
        waitFor(() -> strip.getAdapter().getItemCount() == 4);
    }

    @Test
    public void aNoticePostedByTheOwnerReachesTheOtherMember() throws Exception {
        // "t100" is a team that already exists on the server, with alice able to post its notices.
        GroupSettingActivity settings = settings("t100");
        settings.mBinding.groupApps.bulletin.performClick();
        GroupNoticeActivity notices = next(settings, GroupNoticeActivity.class);
        // The edit bar is visible, which confirms that posting is offered to this account.
        assertEquals(View.VISIBLE, notices.findViewById(R.id.notice_edit_bar).getVisibility());
        ((EditText) notices.findViewById(R.id.notice_input)).setText("Release on Friday");
        notices.findViewById(R.id.notice_post).performClick();
        JsonObject msg = null;
        // Pushes that are not "msg" pushes, or whose first message does not have subType 22, are
        // skipped. Each poll waits up to 15 seconds, and a null result fails the test.
        while (msg == null || msg.get("subType").getAsInt() != 22) {
            ImResponse push = bob.pushes.poll(15, TimeUnit.SECONDS);
            assertNotNull("bob got the notice", push);
            msg = "msg".equals(push.getCid()) ? push.getData().getAsJsonArray("msgs").get(0).getAsJsonObject() : null;
        }
        // The message has to belong to team t100 and carry the posted text as its body.
        assertEquals("t100", msg.get("sId").getAsString());
        assertEquals("Release on Friday", msg.get("body").getAsString());
        RecyclerView list = notices.findViewById(R.id.notice_list);
        // The posted notice also appears in the poster's own list.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theOwnerDismissesTheGroup() throws Exception {
        TeamInfo team = TeamManager.getInstance().create(null, new String[]{"bob"}, new String[]{appKey}, null);
        GroupSettingActivity settings = settings(team.getTeam_id());
        TextView quit = settings.mBinding.groupSetting.quitButton;
        // The quit button is filled in asynchronously, so the test waits for it before reading its
        // label.
        waitFor(() -> quit.getVisibility() == View.VISIBLE);
        // As the owner, alice is offered dismiss rather than quit.
        assertEquals(settings.getString(R.string.p_session_group_setting_dismiss), quit.getText().toString());
        quit.performClick();
        confirm();
        waitFor(settings::isFinishing);
        // After dismissal the other member is gone on the server, and the local team lookup
        // returns null.
        assertTrue(!ImPart.current().isTeamMember(team.getTeam_id(), "bob"));
        assertEquals(null, TeamManager.getInstance().getTeam(team.getTeam_id(), DataFetchType.LOCAL));
    }

    @Test
    public void aRenameInTheGroupInfoReachesTheSecondMember() throws Exception {
        TeamInfo team = TeamManager.getInstance().create(null, new String[]{"bob"}, new String[]{appKey}, null);
        GroupSettingActivity settings = settings(team.getTeam_id());
        View info = settings.mBinding.groupSetting.groupInfo;
        waitFor(() -> info.getVisibility() == View.VISIBLE);
        info.performClick();
        GroupInfoActivity infoScreen = next(settings, GroupInfoActivity.class);
        infoScreen.findViewById(R.id.group_info_name).performClick();
        // The rename dialog is the latest one shown, and its input is found by type because it has
        // no id used here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("Launch team");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits until the peer's server request returns the new name, and then until the
        // settings header shows it.
        waitFor(() -> "Launch team".equals(teamName(bob, team.getTeam_id())));
        waitFor(() -> "Launch team".contentEquals(settings.mBinding.name.getText()));
    }

    @Test
    public void aMemberLeavesTheGroup() throws Exception {
        // The peer creates the team with alice as a member, so alice is not the owner here.
        String teamId = createAsBob("alice");
        GroupSettingActivity settings = settings(teamId);
        TextView quit = settings.mBinding.groupSetting.quitButton;
        waitFor(() -> quit.getVisibility() == View.VISIBLE);
        // A member who is not the owner is offered quit instead of dismiss.
        assertEquals(settings.getString(R.string.p_session_group_setting_quit), quit.getText().toString());
        quit.performClick();
        confirm();
        waitFor(settings::isFinishing);
        assertTrue(!ImPart.current().isTeamMember(teamId, "alice"));
        // Leaving removes only alice; the peer, who created the team, stays a member.
        assertTrue(ImPart.current().isTeamMember(teamId, "bob"));
    }

    @Test
    public void theQrCodeDecodesToTheGroup() throws Exception {
        GroupSettingActivity settings = settings("t100");
        shadowOf(settings).clickMenuItem(R.id.action_group_setting_qrcode);
        GroupQrCodeActivity qr = next(settings, GroupQrCodeActivity.class);
        // The test waits until Glide has set a bitmap drawable, so the view's request tag is
        // already in place.
        waitFor(() -> qr.qrcode.getDrawable() instanceof BitmapDrawable);
        // the code the screen put into its image view (Glide's model: the pictures it draws from
        // it are not painted under Robolectric's graphics)
        Object request = qr.qrcode.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The request's private "model" field holds the Bitmap given to Glide, read by reflection
        // because it is not public.
        java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        Bitmap bitmap = (Bitmap) model.get(request);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing decodes the code from the ARGB pixels: RGBLuminanceSource turns them into
        // luminance, HybridBinarizer turns that into black and white, and QRCodeReader returns the
        // encoded text.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The text must carry NOTE: followed by the package name, "#groupchat#" and the team id.
        assertTrue(text, text.contains("NOTE:" + qr.getPackageName() + "#groupchat#t100"));
    }

    @Test
    public void aSavedQrCodeLandsInTheSharedPicturesFolder() {
        GroupSettingActivity settings = settings("t100");
        shadowOf(settings).clickMenuItem(R.id.action_group_setting_qrcode);
        GroupQrCodeActivity qr = next(settings, GroupQrCodeActivity.class);
        waitFor(() -> qr.qrcode.getDrawable() instanceof BitmapDrawable);
        // The write permission is granted before save is pressed, so saving is not held up by a
        // permission request.
        shadowOf(qr.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        qr.saveBtn.performClick();
        // The save is asynchronous; the test waits until the public pictures folder holds exactly
        // one file.
        waitFor(() -> pictures.list() != null && pictures.list().length == 1);
    }

    @Test
    public void joiningAnOpenGroupByItsScannedCodeEntersTheChatAndAnApprovedOneRecordsTheApplication() throws Exception {
        // The peer's team with carol is one alice does not belong to, so the join screen offers to
        // apply.
        String open = createAsBob("carol");
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.p_session_scan);
        Intent scanner = shadowOf(main).getNextStartedActivity();
        // the scanner's answer: the code GroupQrCodeActivity shows (theQrCodeDecodesToTheGroup)
        String code = "BEGIN:VCARD\nVERSION:3.0\nNOTE:" + main.getPackageName() + "#groupchat#" + open + "\nEND:VCARD";
        // The scanner's result is delivered to MainActivity as if the scan had returned this vCard
        // text, whose NOTE has the same form as the one decoded in the QR test.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        GroupJoinActivity join = next(main, GroupJoinActivity.class);
        // The test waits for both the button and the loaded teamInfo, because the screen fills in
        // both asynchronously.
        waitFor(() -> join.quitOrApplyBtn.getVisibility() == View.VISIBLE && join.teamInfo != null);
        assertEquals("a non-member is not offered Enter", View.GONE, join.startToGroupchatBtn.getVisibility());
        join.quitOrApplyBtn.performClick();
        // For a team without verification, joining goes straight into the chat screen and makes
        // alice a member on the server.
        Intent chat = waitForNext(join);
        assertEquals(V5ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(ImPart.current().isTeamMember(open, "alice"));
        // Opened again as a member, the same screen offers Enter instead of Apply.
        GroupJoinActivity member = start(GroupJoinActivity.class, new Intent().putExtra("sid", open).putExtra("name", "Open"));
        waitFor(() -> member.teamInfo != null);
        assertEquals(View.VISIBLE, member.startToGroupchatBtn.getVisibility());
        assertEquals("a member is not offered Apply", View.GONE, member.quitOrApplyBtn.getVisibility());

        String closed = createAsBob("carol");
        JsonObject change = new JsonObject();
        change.addProperty("team_id", closed);
        // Setting join_mode to needVerify through the peer's update_team makes this second team
        // one that requires approval.
        change.addProperty("join_mode", "needVerify");
        JsonObject data = new JsonObject();
        data.add("team", change);
        assertTrue(bob.request(envelope("update_team", data)).isSuccess());
        GroupJoinActivity apply = start(GroupJoinActivity.class, new Intent().putExtra("sid", closed).putExtra("name", "Closed"));
        waitFor(() -> apply.quitOrApplyBtn.getVisibility() == View.VISIBLE && apply.teamInfo != null);
        apply.quitOrApplyBtn.performClick();
        String waiting = apply.getString(R.string.mc_join_group_wait_checking);
        // After applying, the test waits for a showing dialog whose message equals the
        // waiting-for-approval text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && waiting.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        // The application does not make alice a member.
        assertTrue(!ImPart.current().isTeamMember(closed, "alice"));
        JsonObject reject = new JsonObject();
        reject.addProperty("id", closed);
        reject.addProperty("to", "alice");
        // The test takes a successful reject_team_apply from the peer as the sign that the
        // application was stored on the server.
        assertTrue("the application was recorded", bob.request(envelope("reject_team_apply", reject)).isSuccess());
    }

    @Test
    public void aGroupIsCreatedFromAChosenTypeAndTwoMembers() throws Exception {
        // With KEY_HAS_DEPART false the screen shows exactly one type card, which the test waits
        // for.
        GroupTypeActivity types = start(GroupTypeActivity.class, new Intent().putExtra(GroupTypeActivity.KEY_HAS_DEPART, false));
        android.widget.LinearLayout cards = types.findViewById(R.id.group_type_top_layout);
        waitFor(() -> cards.getChildCount() == 1);
        cards.getChildAt(0).performClick();
        ChooseActivity chooser = next(types, ChooseActivity.class);
        // Two members are added directly; together with alice, the new team has three members on
        // the server.
        chooser.addSelected(UserSelectedItem.compact("bob", appKey));
        chooser.addSelected(UserSelectedItem.compact("carol", appKey));
        chooser.findViewById(R.id.choose_confirm).performClick();
        Intent chat = waitForNext(chooser);
        // The new team's id is read from the "sid" extra of the chat intent the chooser starts.
        String sid = chat.getStringExtra("sid");
        for (String uid : new String[]{"alice", "bob", "carol"}) {
            assertTrue(uid, ImPart.current().isTeamMember(sid, uid));
        }
    }

    @Test
    public void reloadingTheGroupTypesKeepsOneCardPerType() throws Exception {
        GroupTypeActivity types = start(GroupTypeActivity.class, new Intent().putExtra(GroupTypeActivity.KEY_HAS_DEPART, false));
        android.widget.LinearLayout cards = types.findViewById(R.id.group_type_top_layout);
        waitFor(() -> cards.getChildCount() == 1);
        View first = cards.getChildAt(0);
        // The refresh event reloads the cards; the test waits until the last card is a new view,
        // which means the reload has run.
        types.onEvent(new GroupTypeActivity.Companion.RefreshEvent());
        waitFor(() -> cards.getChildAt(cards.getChildCount() - 1) != first);
        // After the reload there is still exactly one card, not the old one plus a new one.
        assertEquals(1, cards.getChildCount());
    }

    @Test
    public void aDepartmentGroupIsCreatedWhenMissingAndOpenedWhenItExists() throws Exception {
        DepartGroupActivity first = start(DepartGroupActivity.class, new Intent());
        RecyclerView list = first.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        // The first visit creates the department group through the row's action; the team id comes
        // from the next started intent.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.depart_group_action).performClick();
        String sid = waitForNext(first).getStringExtra("sid");
        assertTrue(ImPart.current().isTeamMember(sid, "bob"));

        DepartGroupActivity again = start(DepartGroupActivity.class, new Intent());
        RecyclerView list2 = again.findViewById(R.id.mRecyclerView);
        waitFor(() -> list2.getAdapter().getItemCount() == 1 && list2.findViewHolderForAdapterPosition(0) != null);
        TextView action = list2.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.depart_group_action);
        // On a second visit the same row's action is labelled open, and it leads to the same team
        // id.
        assertEquals(again.getString(R.string.p_session_depart_group_open), action.getText().toString());
        action.performClick();
        assertEquals(sid, waitForNext(again).getStringExtra("sid"));
    }

    @Test
    public void anAssistantIsAddedListedAndRemoved() throws Exception {
        GroupSettingActivity settings = settings("t100");
        settings.mBinding.groupSetting.assistant.performClick();
        GroupAssistantActivity assistants = next(settings, GroupAssistantActivity.class);
        RecyclerView list = find(assistants.getWindow().getDecorView(), RecyclerView.class);
        // The assistant list starts with one item; clicking it leads to the screen that offers two
        // assistants.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        cell(list, 0).performClick();
        GroupAssistantManagerActivity offer = next(assistants, GroupAssistantManagerActivity.class);
        RecyclerView offered = offer.findViewById(R.id.group_assistant_setting_recycle_view);
        waitFor(() -> offered.getAdapter() != null && offered.getAdapter().getItemCount() == 2
                && offered.findViewHolderForAdapterPosition(0) != null);
        cell(offered, 0).performClick();
        GroupAssistantDetailActivity add = next(offer, GroupAssistantDetailActivity.class);
        waitFor(() -> ((TextView) add.findViewById(R.id.assistant_title_tv)).getText().length() > 0);
        add.findViewById(R.id.add_assistant_detail).performClick();
        waitFor(add::isFinishing);
        // Adding an assistant finishes both the detail screen and the settings screen.
        waitFor(settings::isFinishing);

        GroupSettingActivity again = settings("t100");
        // The reopened settings screen lists one assistant, and the assistant screen now shows two
        // items.
        waitFor(() -> again.mBinding.groupSetting.assistantList.getAdapter().getItemCount() == 1);
        again.mBinding.groupSetting.assistant.performClick();
        GroupAssistantActivity listed = next(again, GroupAssistantActivity.class);
        RecyclerView list2 = find(listed.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list2.getAdapter().getItemCount() == 2 && list2.findViewHolderForAdapterPosition(0) != null);
        cell(list2, 0).performClick();
        GroupAssistantDetailActivity shown = next(listed, GroupAssistantDetailActivity.class);
        View remove = shown.findViewById(R.id.remove_assistant);
        waitFor(() -> remove.getVisibility() == View.VISIBLE);
        remove.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm) != null);
        // Removing is confirmed through a dialog with its own dialog_confirm view, not an
        // AlertDialog button, and afterwards the list drops back to one item.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(shown::isFinishing);
        waitFor(() -> list2.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theGroupListShowsTheUsersGroupsAndItsMoreMenuStartsANewGroup() throws Exception {
        GroupActivity groups = start(GroupActivity.class, new Intent());
        RecyclerView list = groups.findViewById(R.id.group_list);
        waitFor(() -> list.getAdapter().getItemCount() >= 1 && list.findViewHolderForAdapterPosition(0) != null);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.group_name);
        // The first group's name must start with the seeded group's name.
        assertTrue(first.getText().toString(), first.getText().toString().startsWith("R&D weekly"));
        // The more menu item comes from the com.branoro.wrap R class, not the app's R.
        shadowOf(groups).clickMenuItem(com.branoro.wrap.R.id.action_more);
        assertEquals(GroupTypeActivity.class.getName(), waitForNext(groups).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private GroupSettingActivity settings(String sid) {
        try {
            // The team is loaded into the local store first (LOCAL_REMOTE), so the settings screen
            // finds it. The checked exception becomes an AssertionError so callers need no throws
            // clause.
            TeamManager.getInstance().getTeam(sid, DataFetchType.LOCAL_REMOTE);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The team id is used as the sid, the name and the uid of the settings intent.
        return start(GroupSettingActivity.class, GroupSettingActivity.intent(RuntimeEnvironment.getApplication())
                .sid(sid).name(sid).uid(sid).get());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass makes the intent point at the requested activity class, whether it is a new
        // empty intent or one taken from a started intent.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Work the activity posted during setup runs before the caller uses the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen that from started next (waiting for it), started from the same intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = waitForNext(from);
        // The started intent must target the expected class before the screen is built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static Intent waitForNext(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each intent is handed out once;
        // the test waits until one is there.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void confirm() {
        // The test waits until the latest dialog is a showing AlertDialog, then presses its
        // positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first view of the type in the tree under root, or null. */
    private static <T extends View> T find(View root, Class<T> type) {
        // The search includes root itself and is depth-first in child order; the first view of the
        // type is returned.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View cell(RecyclerView list, int position) {
        // The holder at that position must already be bound, which the callers make sure of by
        // waiting first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.assistant_item);
    }

    private PeerClient peer(String account, String password) throws Exception {
        LoginInfo info = StandInLogin.pwdLogin(account, password);
        PeerClient p = new PeerClient(ImPart.current().chatPort());
        // The peer signs in on the chat port with the uid and access token from a password login
        // and the shared app key, and the test fails if that login is refused.
        assertTrue(p.login(info.getUserInfo().getUid(), appKey, info.getAccessToken()).isSuccess());
        return p;
    }

    /** A team that bob creates with the given users; its id. */
    private String createAsBob(String... others) throws Exception {
        JsonObject data = new JsonObject();
        JsonArray accounts = new JsonArray();
        for (String other : others) {
            accounts.add(other);
        }
        // The listed accounts are sent as the new team's members in a create_team request from the
        // peer, and the id is read from the answer's team object.
        data.add("accounts", accounts);
        ImResponse answer = bob.request(envelope("create_team", data));
        assertTrue(answer.isSuccess());
        return answer.getData().getAsJsonObject("team").get("team_id").getAsString();
    }

    /** The team's name as client gets it from the server. */
    private static String teamName(PeerClient client, String teamId) {
        // The InterruptedException is turned into an AssertionError so this can run inside a
        // waitFor lambda, which cannot throw checked exceptions.
        try {
            return request(client, "get_team_members", teamId).getData().getAsJsonObject("team").get("name").getAsString();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static ImResponse request(PeerClient client, String cid, String teamId) throws InterruptedException {
        JsonObject data = new JsonObject();
        // Team requests here carry the team id under "id".
        data.addProperty("id", teamId);
        return client.request(envelope(cid, data));
    }

    private static BaseInfo<JsonObject> envelope(String cid, JsonObject data) {
        BaseInfo<JsonObject> req = new BaseInfo<>();
        // Every request goes to sid "team" with the given cid, and takes a fresh sequence number
        // from SqGenerator.
        req.setSid("team");
        req.setCid(cid);
        req.setSq(SqGenerator.getInstance().generateSq());
        req.setData(data);
        return req;
    }
}
