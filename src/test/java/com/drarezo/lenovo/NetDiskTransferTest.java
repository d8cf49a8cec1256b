package com.drarezo.lenovo;

import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.branoro.ConnectApplication;
import com.drarezo.http.result.Result;
import com.drarezo.lenovo.database.FileDao;
import com.drarezo.lenovo.database.TransmissionDao;
import com.drarezo.lenovo.model.CapacityInfo;
import com.drarezo.lenovo.model.PluginUploadArgsInfo;
import com.drarezo.lenovo.model.TransmissionInfo;
import com.drarezo.lenovo.model.TransmissionWrap;
import com.drarezo.lenovo.utils.TransmissionHelper;
import com.drarezo.util.AlgorithmUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

import standin.server.StandInServer;

/**
 * A local file uploaded to the user's net disk through TransmissionHelper against the stand-in
 * server: its transfer ends done with the server's file info, and the user's used space grows by
 * its size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class NetDiskTransferTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200 && value.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(value.get());
        return value.get();
    }

    @Test
    public void uploadedFileIsStoredAndCounted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        login("alice", "alice-pw-1");
        long usedBefore = TransmissionHelper.INSTANCE.getCapacity().blockingFirst().getData().getUsed();

        File file = new File(context.getCacheDir(), "report.txt");
        Files.write(file.toPath(), "quarterly figures".getBytes(StandardCharsets.UTF_8));
        PluginUploadArgsInfo args = new PluginUploadArgsInfo();
        args.setNeid("root");
        args.setNsid("root");
        TransmissionHelper.INSTANCE.upload(args, file);

        String identifier = args.toUniqueId(AlgorithmUtils.MD5.getMd5(file));
        TransmissionWrap done = await(() -> {
            TransmissionWrap wrap = TransmissionDao.queryByIdentifier(identifier);
            return wrap != null && wrap.getInfo().getStatus() != null && wrap.getInfo().getStatus() == TransmissionInfo.STATUS_DONE ? wrap : null;
        });
        assertEquals(TransmissionInfo.UPLOAD, done.getInfo().getTransType());
        assertEquals(file.getPath(), done.getInfo().getPath());
        assertEquals(TransmissionWrap.VIEW_FINISHED, done.getViewType());
        assertEquals("/report.txt", FileDao.dao().queryForId(done.getInfo().getFile().getId()).getPath());

        Result<CapacityInfo> capacity = TransmissionHelper.INSTANCE.getCapacity().blockingFirst();
        assertEquals(usedBefore + file.length(), capacity.getData().getUsed());
    }
}
