package com.drarezo;

import static com.drarezo.MainLooperWait.waitFor;
import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.activity.FileChooseActivity;
import com.branoro.connect.R;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.security.MxFileManager;
import com.drarezo.security.MxFileResult;
import com.google.gson.JsonObject;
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
import java.util.List;

import standin.server.StandInServer;

/**
 * The MSM file keys the app fetches at sign-in: a mail download encrypted under an older key
 * version, chosen among the app's files (FileChooseActivity), comes back decrypted with the key
 * of its own version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MsmKeysTest {
    private static StandInServer server;
    private ActivityController<FileChooseActivity> screen;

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

    @After
    public void tearDown() {
        if (screen != null) {
            screen.close();
        }
        MucSdk.clearLoginInfo();
    }

    @Test
    public void mailDownloadOfAnOlderKeyVersionIsChosenDecrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MMKV.initialize(context);
        login("alice", "alice-pw-1");
        waitFor(() -> "2".equals(MsmHelper.getVersion()));

        JsonObject oldKey = server.seed().json().getAsJsonObject("msm").getAsJsonArray("keys").get(0).getAsJsonObject();
        File plain = new File(context.getCacheDir(), "budget.txt");
        Files.write(plain.toPath(), "budget draft".getBytes(StandardCharsets.UTF_8));
        File downloads = new File(MxFileManager.getDir(context), "mail_download");
        downloads.mkdirs();
        File encrypted = new File(downloads, "budget.txt");
        MxFileResult result = MxFileManager.fileBuilder().context(context).aeks(oldKey.get("privateAeks").getAsString())
                .inputPath(plain.getPath()).outputPath(encrypted.getPath()).appKey(MucSdk.appKey())
                .version(oldKey.get("version").getAsString()).accessToken(MucSdk.accessToken()).encrypt();
        assertEquals(MxFileResult.Code.SUCCESS, result.getCode());

        screen = Robolectric.buildActivity(FileChooseActivity.class).setup();
        FileChooseActivity chooser = screen.get();
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        chooser.sendBtn.performClick();
        waitFor(() -> shadowOf(chooser).getResultCode() == Activity.RESULT_OK);
        List<String> paths = shadowOf(chooser).getResultIntent().getStringArrayListExtra("data");
        assertEquals(1, paths.size());
        assertEquals("budget draft", new String(Files.readAllBytes(new File(paths.get(0)).toPath()), StandardCharsets.UTF_8));
    }
}
