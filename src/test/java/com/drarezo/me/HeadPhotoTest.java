/*
 * Checks that a picture picked from the Me screen's head photo reaches the server. The test signs
 * in, opens the photo action sheet and picks its first option. It then answers the picker with a
 * local file and polls the server until the photo it serves for the user matches that file. The
 * server starts once per class on a free port, and its base URL goes through the connect.server
 * system property, which photo() also reads. After each test the screen is closed and the login
 * cleared.
 */
package com.drarezo.me;

import static com.drarezo.MainLooperWait.waitFor;
import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ConnectApplication;
import com.branoro.connect.R;
import com.drarezo.me.activity.V5MeActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.widget.dialog.McActionSheet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.server.StandInServer;

/**
 * My information's head photo: a picture picked there becomes the head photo the server gives
 * for the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class HeadPhotoTest {
    private ActivityController<V5MeActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port, so the URL is only known at run time and has
        // to be handed on through the property.
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    @After
    public void tearDown() {
        screen.close();
        MucSdk.clearLoginInfo();
    }

    private static byte[] photo() throws Exception {
        // Fetches the photo the server currently holds for this uid. The path is appended straight
        // after the base URL, so that URL is expected to end with a slash.
        try (InputStream in = new URL(System.getProperty("connect.server") + "muc/v5/app/emp/photo?uid=alice").openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void pickedPictureBecomesTheUsersHeadPhoto() throws Exception {
        login("alice", "alice-pw-1");
        screen = Robolectric.buildActivity(V5MeActivity.class, new Intent().putExtra("state", "")).setup();
        V5MeActivity me = screen.get();
        me.findViewById(R.id.me_info_photo).performClick();
        RecyclerView[] options = new RecyclerView[1];
        // The action sheet appears asynchronously, so the fragment list is polled until an
        // McActionSheet with a created view exposes its option list. The one-element array carries
        // the found view out of the lambda.
        waitFor(() -> {
            for (Fragment fragment : me.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof McActionSheet && fragment.getView() != null) {
                    options[0] = fragment.getView().findViewById(R.id.mc_action_sheet_list);
                }
            }
            return options[0] != null;
        });
        // A RecyclerView creates no view holders until it is measured and laid out. Without these
        // two calls, findViewHolderForAdapterPosition(0) would return null.
        options[0].measure(0, 0);
        options[0].layout(0, 0, 1000, 2000);
        options[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first option is expected to launch a picker with startActivityForResult, which the
        // shadow records so its intent can be answered below.
        Intent picker = shadowOf(me).getNextStartedActivityForResult().intent;
        byte[] picture = photo();
        // Flipping one bit in the middle of the current photo makes the new picture differ from
        // what the server already serves. A later match therefore shows the upload happened rather
        // than an unchanged photo.
        picture[picture.length / 2] ^= 1;
        File file = new File(me.getCacheDir(), "me.png");
        Files.write(file.toPath(), picture);
        // Hands the file back to the activity as the picker's OK result, using the same intent the
        // shadow recorded.
        shadowOf(me).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The supplier cannot throw checked exceptions, so an I/O failure while polling is
        // rethrown as an AssertionError.
        waitFor(() -> {
            try {
                return java.util.Arrays.equals(picture, photo());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertArrayEquals(picture, photo());
    }
}
