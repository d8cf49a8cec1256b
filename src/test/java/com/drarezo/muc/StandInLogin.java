package com.drarezo.muc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarezo.MainLooperWait;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucLoginCallback;
import com.drarezo.muc.api.model.LoginInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Signs a seed.json user in to the stand-in server through MucSdk, as the login screen does. */
public final class StandInLogin {

    private StandInLogin() {
    }

    /** A password login of the user to the stand-in server, as the login screen makes it; its answer. */
    public static LoginInfo pwdLogin(String account, String password) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<LoginInfo> info = new AtomicReference<>();
        MucSdk.getInstance().pwdLogin(account, password, new MucLoginCallback() {
            @Override
            public void success(LoginInfo loginInfo) {
                info.set(loginInfo);
                done.countDown();
            }

            @Override
            public void error(Throwable e) {
                done.countDown();
            }
        });
        // the answer comes on the main thread
        MainLooperWait.waitFor(() -> done.getCount() == 0);
        assertNotNull("MUC login of " + account, info.get());
        return info.get();
    }

    /** The user's password login, taken as the app's sign-in. */
    public static void login(String account, String password) throws InterruptedException {
        Result<LoginInfo> result = new Result<>();
        result.setData(pwdLogin(account, password));
        MucSdk.getInstance().handlerResultListener(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(account, MucSdk.uid());
    }
}
