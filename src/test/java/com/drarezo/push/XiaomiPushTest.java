/*
 * Feeds hand-built intents straight into the app's push receiver and checks the results: the
 * account held by UnifiedPush and the broadcasts the app sends. send calls onReceive directly and
 * then idles the main looper, so work posted there finishes before the assertions run. The single
 * test goes in order: a successful registration, a failed one, then a pass-through message.
 */
package com.drarezo.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.branoro.ConnectApplication;
import com.drarezo.push.core.UnifiedPush;
import com.drarezo.push.xiaomi.XiaomiPushReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/**
 * Xiaomi push through the app's receiver: a registration binds the device's registration id as
 * the push account and is reported as a command result; a message reaches the app's own
 * broadcast with its fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class XiaomiPushTest {

    /**
     * Builds an intent with the push SDK's broadcast action, addressed to the app's package, with
     * the kind and one payload under the extra key. The intent is returned, but the test does not
     * use it.
     */
    private static Intent send(Application app, String kind, String extra, java.io.Serializable value) {
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName()).putExtra("kind", kind).putExtra(extra, value);
        new XiaomiPushReceiver().onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    @Test
    public void registrationAndMessages() {
        Application app = RuntimeEnvironment.getApplication();
        // A registration with result code 0 and one argument, reg-123, should make that argument
        // the push account.
        send(app, "register", "command", new MiPushCommandMessage("register", Collections.singletonList("reg-123"), 0, null));
        assertEquals("reg-123", UnifiedPush.getInstance().getAccount());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Command-result actions end in .push.COMMAND_RESULT after a prefix. The first one found
        // is the report for this registration.
        Intent result = broadcasts.stream().filter(i -> i.getAction().endsWith(".push.COMMAND_RESULT")).findFirst().get();
        assertEquals(2021, result.getIntExtra("cmd", 0));
        assertEquals(200, result.getIntExtra("resCode", 0));

        // A registration with a nonzero code, no arguments and a reason resets the account to an
        // empty string instead of keeping reg-123.
        send(app, "register", "command", new MiPushCommandMessage("register", Collections.emptyList(), 70000001, "network"));
        assertEquals("", UnifiedPush.getInstance().getAccount());

        send(app, "passThrough", "message", new MiPushMessage(0, null, "{\"type\":\"meeting\"}", "desc",
                Collections.singletonMap("sid", "t100")));
        // The message broadcast's action is the package name plus .push.MESSAGE. content carries
        // the message body, and extras carries the map as a Serializable.
        Intent message = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals(app.getPackageName() + ".push.MESSAGE")).findFirst().get();
        assertEquals("{\"type\":\"meeting\"}", message.getStringExtra("content"));
        assertEquals("t100", ((java.util.Map<?, ?>) message.getSerializableExtra("extras")).get("sid"));
    }
}
