package com.branoro.luckymoney.activity;

import static com.drarezo.muc.StandInLogin.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.luckymoney.model.LMData;
import com.branoro.luckymoney.model.LMGetStatisticalByReceivedIdInfo;
import com.branoro.luckymoney.presenter.LMReceivedPresenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * A red packet made on the create screen by one user and opened by two others on the detail
 * screen, against the stand-in server: the shares add up to the amount, a third grab finds none
 * left, and the received list and summary show the share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class RedPacketTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("connect.server", StandInServer.start(0).baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("connect.server");
    }

    /**
     * Runs up to 200 passes, about 10 s, each a 50 ms sleep followed by a main looper idle. The
     * test fails if the condition still does not hold afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens rid on the detail screen with a grab; the text of the user's share there. */
    private static String grab(String rid) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<LMDetailActivity> controller = Robolectric.buildActivity(LMDetailActivity.class,
                LMDetailActivity.createIntent(context, Integer.parseInt(rid), true)).setup();
        TextView mine = controller.get().findViewById(com.branoro.luckymoney.R.id.lm_detail_my_amount_tv);
        TextView summary = controller.get().findViewById(com.branoro.luckymoney.R.id.lm_detail_summary_tv);
        // Both texts must be filled before the share is read; reading earlier could return an
        // empty string.
        await(() -> summary.length() > 0 && mine.length() > 0);
        String text = mine.getText().toString();
        // Destroys the screen so the next grab, under another user, starts from a new activity.
        controller.pause().stop().destroy();
        return text;
    }

    @Test
    public void createdGrabbedAndListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        login("alice", "alice-pw-1");

        ActivityController<CreateActivity> create = Robolectric.buildActivity(CreateActivity.class,
                CreateActivity.createIntent(context, "t100", new String[]{"bob", "carol"})).setup();
        CreateActivity activity = create.get();
        activity.quantityEt.setText("2");
        activity.totalEt.setText("10.00");
        // Two shares with a total of 10.00 show ¥10.00. The total of 300 that follows shows the
        // error layout and disables submit.
        assertEquals("¥10.00", activity.sumTv.getText().toString());
        activity.totalEt.setText("300");
        assertEquals(View.VISIBLE, activity.layoutError.getVisibility());
        assertFalse(activity.summitBtn.isEnabled());
        activity.totalEt.setText("10.00");
        activity.greetingEt.setText("Happy new year");
        assertTrue(activity.summitBtn.isEnabled());
        activity.summitBtn.performClick();
        // Submitting finishes the activity with RESULT_OK, putting the new packet's rid and
        // greeting in the result intent.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String rid = result.getStringExtra(CreateActivity.EXTRA_RID);
        assertNotNull(rid);
        assertEquals("Happy new year", result.getStringExtra(CreateActivity.EXTRA_GREETING));

        login("bob", "bob-pw-2");
        String bobShare = grab(rid);
        login("carol", "carol-pw-3");
        String carolShare = grab(rid);
        // substring(1) drops the currency sign. BigDecimal then adds the two shares exactly, for
        // example 3.27 plus 6.73 gives 10.00.
        assertEquals(new BigDecimal("10.00"), new BigDecimal(bobShare.substring(1)).add(new BigDecimal(carolShare.substring(1))));

        login("alice", "alice-pw-1");
        // A third grab, by alice, gets the none-left text instead of an amount.
        assertEquals("all shares are taken", grab(rid));

        login("bob", "bob-pw-2");
        AtomicReference<LMData> received = new AtomicReference<>();
        AtomicReference<LMGetStatisticalByReceivedIdInfo.Data> statistics = new AtomicReference<>();
        // The callbacks store their results in atomic references, so await on the test thread sees
        // them once they are set.
        LMReceivedPresenter presenter = new LMReceivedPresenter(context, new LMReceivedPresenter.Callback() {
            @Override
            public void loadDataSuccess(LMGetStatisticalByReceivedIdInfo.Data data) {
                statistics.set(data);
            }

            @Override
            public void onLoadDataFinish(LMData data, int pageIndex, boolean isRefresh) {
                received.set(data);
            }

            @Override
            public void onLoadDataFailed(int pageIndex, boolean isRefresh) {
            }
        });
        // Uses the current year, because the packet was created during this run.
        presenter.setCurrYear(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        presenter.loadData(1, true);
        presenter.loadStatistics();
        await(() -> received.get() != null && statistics.get() != null);
        // Bob received exactly one packet, from Alice Lin, with the amount he grabbed; the summary
        // shows the same count and total.
        assertEquals(1, received.get().getTotal());
        assertEquals(bobShare.substring(1), received.get().getList().get(0).getAmount());
        assertEquals("Alice Lin", received.get().getList().get(0).getName());
        assertEquals(1, statistics.get().getCount());
        assertEquals(bobShare.substring(1), statistics.get().getAmount());
    }
}
