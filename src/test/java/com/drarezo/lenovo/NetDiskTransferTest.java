package com.drarezo.lenovo;

import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.drarezo.lenovo.database.TransmissionDao;
import com.drarezo.lenovo.fragment.LenovoFragment;
import com.drarezo.lenovo.model.TransmissionInfo;
import com.drarezo.lenovo.model.TransmissionWrap;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.util.FileUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mmkv.MMKV;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The net-disk tab of a signed-in user (the server config turns it on at the splash): a local
 * file uploaded from it ends as a done upload and is listed, with the used space grown by its
 * size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class NetDiskTransferTest {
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

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        MucSdk.clearLoginInfo();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void fileUploadedFromTheTabIsListedWithTheNewCapacity() throws Exception {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        login("alice", "alice-pw-1");
        SplashActivity splash = open(SplashActivity.class, null);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = open(MainActivity.class, next[0]);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tab_netdisk);
        TextView capacity = main.findViewById(R.id.lenovo_capacity);
        RecyclerView files = main.findViewById(R.id.lenovo_files);
        String welcome = "Welcome to your net disk.";
        waitFor(() -> files.getAdapter().getItemCount() == 1 && files.findViewHolderForAdapterPosition(0) != null);
        assertEquals("welcome.txt", text(files, 0, android.R.id.text1));
        assertEquals(main.getString(R.string.p_lenovo_capacity, FileUtils.byte2FitMemorySize(welcome.length()), FileUtils.byte2FitMemorySize(1048576)),
                capacity.getText().toString());

        File file = new File(main.getCacheDir(), "report.txt");
        Files.write(file.toPath(), "quarterly figures".getBytes(StandardCharsets.UTF_8));
        main.findViewById(R.id.lenovo_upload).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        waitFor(() -> files.getAdapter().getItemCount() == 2 && files.findViewHolderForAdapterPosition(0) != null);
        assertEquals("report.txt", text(files, 0, android.R.id.text1));
        assertEquals(main.getString(R.string.p_lenovo_capacity, FileUtils.byte2FitMemorySize(welcome.length() + file.length()),
                FileUtils.byte2FitMemorySize(1048576)), capacity.getText().toString());
        TransmissionInfo upload = TransmissionDao.dao().queryForEq("path", file.getPath()).get(0);
        assertEquals(TransmissionInfo.UPLOAD, upload.getTransType());
        assertEquals(file.getPath(), upload.getPath());
        assertEquals(TransmissionWrap.VIEW_FINISHED, TransmissionWrap.of(upload).getViewType());
    }
}
