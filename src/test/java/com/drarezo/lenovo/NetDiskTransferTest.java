package com.drarezo.lenovo;

import static com.drarezo.MainLooperWait.waitFor;
import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.drarezo.contacts.choose.ChooseActivity;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ConnectUtil;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.lenovo.database.TransmissionDao;
import com.drarezo.lenovo.model.TransmissionInfo;
import com.drarezo.lenovo.model.TransmissionWrap;
import com.drarezo.lenovo.utils.TransmissionHelper;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.util.FileUtils;
import com.drarezo.util.MMKVExtension;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.data.manager.MessageDao;
import standin.server.StandInServer;
import standin.server.im.ImPart;

/**
 * The net-disk tab of a signed-in user (the server config turns it on at the splash): a local
 * file uploaded from it ends as a done upload and is listed, with the used space grown by its
 * size; files tapped in the tab download as done transfers with the server's bytes; a finished
 * transfer sent to a chat from the transfers arrives there as a file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class NetDiskTransferTest {
    /**
     * Filled by open(); tearDown closes every controller in it, so no screen of one test keeps
     * working into the next.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port; the property is set before any test starts the
        // app's screens.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        // Drops the IM connection and login of this test, so the next test's login and IM state
        // start fresh.
        MIMClient.disconnect();
        MucSdk.clearLoginInfo();
        // the splash's server list event would connect the next classes' apps at their start
        EventBus.getDefault().removeAllStickyEvents();
        // Without this, openTab's wait on the flag would pass at once on the value the previous
        // test left, before this test's server config had arrived.
        MMKVExtension.defaultMMKV().remove("sys_show_netdisk_tab");
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // start-up work is queued when get() returns.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static String text(RecyclerView list, int row, int id) {
        // Callers wait first for the row's holder to exist: findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** The signed-in user's main screen, from the splash, on its net-disk tab. */
    private MainActivity openTab() throws Exception {
        // MMKV must be initialized before login and before the wait below reads the flag from it.
        MMKV.initialize(RuntimeEnvironment.getApplication());
        login("alice", "alice-pw-1");
        SplashActivity splash = open(SplashActivity.class, null);
        // A one-element array lets the lambda store the intent it finds; the wait ends once the
        // splash has started its next activity.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // the splash routes while the server config it asked for may still be on its way
        waitFor(() -> MMKVExtension.defaultMMKV().getBoolean("sys_show_netdisk_tab", false));
        // The main screen gets the splash's own intent, so it opens with what the splash passed
        // on.
        MainActivity main = open(MainActivity.class, next[0]);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_netdisk);
        RecyclerView files = main.findViewById(R.id.lenovo_files);
        // Tests read and tap row 0, so the wait also needs that row's holder laid out, not just a
        // non-empty adapter.
        waitFor(() -> files.getAdapter().getItemCount() >= 1 && files.findViewHolderForAdapterPosition(0) != null);
        return main;
    }

    private static List<TransmissionInfo> downloads() {
        try {
            // A SQLException becomes an AssertionError, so the method can be called inside the
            // wait condition's lambda, which cannot throw checked exceptions.
            return TransmissionDao.dao().queryForEq("transType", TransmissionInfo.DOWNLOAD);
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Uploads a new local file from the tab; its name on the net disk. */
    private static File upload(MainActivity main, String name, String content) throws Exception {
        File file = new File(main.getCacheDir(), name);
        // The file's byte length is what the used capacity must grow by after the upload.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        main.findViewById(R.id.lenovo_upload).performClick();
        // The upload button starts a GET_CONTENT picker for a result; the test answers it with the
        // file's URI as if the user had picked it.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    @Test
    public void fileUploadedFromTheTabIsListedWithTheNewCapacity() throws Exception {
        MainActivity main = openTab();
        TextView capacity = main.findViewById(R.id.lenovo_capacity);
        RecyclerView files = main.findViewById(R.id.lenovo_files);
        int listed = files.getAdapter().getItemCount();
        // Used space before the upload, read with the same helper the screen uses. The capacity
        // text shows it against a total of 1048576 bytes.
        long used = TransmissionHelper.INSTANCE.getCapacity().blockingFirst().getData().getUsed();
        assertEquals(main.getString(R.string.p_lenovo_capacity, FileUtils.byte2FitMemorySize(used), FileUtils.byte2FitMemorySize(1048576)),
                capacity.getText().toString());

        File file = upload(main, "report.txt", "quarterly figures");
        // The new file shows as row 0, which the next line checks by its name.
        waitFor(() -> files.getAdapter().getItemCount() == listed + 1 && files.findViewHolderForAdapterPosition(0) != null);
        assertEquals("report.txt", text(files, 0, android.R.id.text1));
        // "quarterly figures" is 17 bytes in UTF-8, so the expected used value is the earlier one
        // plus 17.
        assertEquals(main.getString(R.string.p_lenovo_capacity, FileUtils.byte2FitMemorySize(used + file.length()),
                FileUtils.byte2FitMemorySize(1048576)), capacity.getText().toString());
        // The upload's record is found by its local path.
        TransmissionInfo upload = TransmissionDao.dao().queryForEq("path", file.getPath()).get(0);
        assertEquals(TransmissionInfo.UPLOAD, upload.getTransType());
        // A finished view type means the upload record is done.
        assertEquals(TransmissionWrap.VIEW_FINISHED, TransmissionWrap.of(upload).getViewType());
    }

    @Test
    public void twoFilesTappedInTheTabDownloadAsDone() throws Exception {
        MainActivity main = openTab();
        // a device creates the manifest's providers; Robolectric creates none of them
        Robolectric.setupContentProvider(OkDownloadProvider.class, main.getPackageName() + ".com.liulishuo.okdownload");
        RecyclerView files = main.findViewById(R.id.lenovo_files);
        int listed = files.getAdapter().getItemCount();
        upload(main, "plan.txt", "the plan for next year");
        // Both rows are tapped next, so row 1's holder must exist as well.
        waitFor(() -> files.getAdapter().getItemCount() == listed + 1 && files.findViewHolderForAdapterPosition(1) != null);
        // The two rows are the file already on the disk (welcome.txt, checked below) and the
        // plan.txt just uploaded.
        files.findViewHolderForAdapterPosition(0).itemView.performClick();
        files.findViewHolderForAdapterPosition(1).itemView.performClick();

        // Waits until both download records have left the ongoing status; the loop then requires
        // each to be done, so a failed download fails an assertion rather than timing out.
        waitFor(() -> downloads().stream().filter(t -> t.getStatus() != TransmissionInfo.STATUS_ONGOING).count() == 2);
        for (TransmissionInfo download : downloads()) {
            assertEquals(TransmissionInfo.STATUS_DONE, download.getStatus().intValue());
            // Each downloaded file must hold the server's bytes for its name.
            assertEquals(download.getPath().endsWith("welcome.txt") ? "Welcome to your net disk." : "the plan for next year",
                    new String(Files.readAllBytes(new File(download.getPath()).toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void finishedTransferSentToAChatArrivesAsAFile() throws Exception {
        MainActivity main = openTab();
        MIMClient.getBuilder().username = null;
        ConnectUtil.INSTANCE.setLastThrottleTimeMill(0);
        // IM login uses the app session's uid, employee id and token; waiting for LOGIN_SUCCESS
        // first means the later send goes over a logged-in connection.
        MIMClient.onResume(MucSdk.uid(), MucSdk.empId(), MucSdk.accessToken());
        waitFor(() -> StatusCode.LOGIN_SUCCESS.equals(MIMClient.getStatus()));
        upload(main, "minutes.txt", "minutes of the board");
        main.findViewById(R.id.lenovo_show_transfers).performClick();
        RecyclerView transfers = main.findViewById(R.id.lenovo_transmission_list);
        // The top transfer row is ready once its second text reads as uploaded.
        waitFor(() -> transfers.findViewHolderForAdapterPosition(0) != null
                && main.getString(R.string.p_lenovo_uploaded).equals(text(transfers, 0, android.R.id.text2)));
        // The long press opens a dialog; its first item starts ChooseActivity, whose intent the
        // next line opens.
        transfers.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ChooseActivity choose = open(ChooseActivity.class, shadowOf(main).getNextStartedActivity());
        // Bob is selected, and the main looper is idled so the selection is handled before confirm
        // is tapped.
        choose.addSelected(UserSelectedItem.compact("bob", MucSdk.appKey()));
        shadowOf(Looper.getMainLooper()).idle();
        choose.findViewById(R.id.choose_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        IMMessage[] sent = new IMMessage[1];
        waitFor(() -> {
            // Scans up to 50 messages of the alice|bob session. The last sent rich-text message
            // with a non-null mid is kept.
            for (IMMessage m : MessageDao.getInstance().queryBySid("alice|bob", 50)) {
                if (m.isSender() && m.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_RICHTEXT && m.getMid() != null) {
                    sent[0] = m;
                }
            }
            return sent[0] != null;
        });
        // The server's stored bytes for the message's file id must equal what was uploaded.
        assertEquals("minutes of the board", new String(ImPart.current().fileBytes(ImMessageFileHelper.id(sent[0])), StandardCharsets.UTF_8));
    }
}
