/*
 * Checks that mail downloads encrypted under two different MSM key versions come back decrypted
 * when they are chosen together in FileChooseActivity. The test initialises MMKV, signs in and
 * waits for the fetched key version, then writes two files, each encrypted with one key entry from
 * the server's seed. It selects both files and sends them, then reads the result paths back and
 * compares their contents. The server is shared per class, and tearDown closes the screen and
 * clears the MUC login.
 */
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/**
 * The MSM file keys the app fetches at sign-in: mail downloads encrypted under two key versions,
 * chosen together among the app's files (FileChooseActivity), come back decrypted, each with the
 * key of its own version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class MsmKeysTest {
    /**
     * Static so that mailDownload, which is also static, can read the key entries from the
     * server's seed.
     */
    private static StandInServer server;
    /**
     * Stays null if the test fails before the screen is built, which is why tearDown checks it.
     */
    private ActivityController<FileChooseActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; its base URL goes into connect.server for the app code under
        // test.
        server = StandInServer.start(0);
        System.setProperty("connect.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        // Cleared so later test classes do not reach the stopped server.
        System.clearProperty("connect.server");
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // The screen is closed before the login is cleared, so the activity is not left
            // running without a signed-in user.
            screen.close();
        }
        MucSdk.clearLoginInfo();
    }

    /** A mail download, encrypted under the seed's key of that index. */
    private static void mailDownload(Context context, String name, String content, int key) throws Exception {
        // key is an index into the seed's msm.keys array; the test passes 0 and 1 to get two
        // different versions.
        JsonObject secret = server.seed().json().getAsJsonObject("msm").getAsJsonArray("keys").get(key).getAsJsonObject();
        File plain = new File(context.getCacheDir(), name);
        // The plaintext is written to the cache directory and used only as the encryption input.
        Files.write(plain.toPath(), content.getBytes(StandardCharsets.UTF_8));
        File downloads = new File(MxFileManager.getDir(context), "mail_download");
        // The output path must have an existing parent directory before the encrypted file is
        // written under mail_download.
        downloads.mkdirs();
        // The encryption uses the key entry's privateAeks and version, together with the current
        // MucSdk app key and access token, so it must run after login.
        MxFileResult result = MxFileManager.fileBuilder().context(context).aeks(secret.get("privateAeks").getAsString())
                .inputPath(plain.getPath()).outputPath(new File(downloads, name).getPath()).appKey(MucSdk.appKey())
                .version(secret.get("version").getAsString()).accessToken(MucSdk.accessToken()).encrypt();
        assertEquals(MxFileResult.Code.SUCCESS, result.getCode());
    }

    @Test
    public void mailDownloadsOfTwoKeyVersionsAreChosenDecrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // MMKV has to be initialised before any code uses it, so this comes before login.
        MMKV.initialize(context);
        login("alice", "alice-pw-1");
        // The test waits until MsmHelper reports key version "2", which means the keys have been
        // fetched at sign-in before any file is decrypted.
        waitFor(() -> "2".equals(MsmHelper.getVersion()));
        mailDownload(context, "budget.txt", "budget draft", 0);
        mailDownload(context, "plan.txt", "plan draft", 1);

        screen = Robolectric.buildActivity(FileChooseActivity.class).setup();
        FileChooseActivity chooser = screen.get();
        RecyclerView list = chooser.findViewById(R.id.recyclerView);
        // Waits until both files are listed and the holder at position 1 is bound, because
        // clicking needs both rows.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Both rows are selected before send, so the result covers the two key versions in one
        // call.
        chooser.sendBtn.performClick();
        waitFor(() -> shadowOf(chooser).getResultCode() == Activity.RESULT_OK);
        List<String> contents = new ArrayList<>();
        // The chosen files come back as paths in the "data" string-list extra, and each one is
        // read as UTF-8.
        for (String path : shadowOf(chooser).getResultIntent().getStringArrayListExtra("data")) {
            contents.add(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        }
        // Sorted because the test does not depend on the order in which the paths are returned.
        Collections.sort(contents);
        assertEquals(List.of("budget draft", "plan draft"), contents);
    }
}
