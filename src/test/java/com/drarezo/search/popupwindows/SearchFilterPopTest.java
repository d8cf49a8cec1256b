/*
 * Drives the date-range popup and the local/roaming popup in a bare activity. It clicks their
 * views and injects touches, and it records every listener call in a list, so each test checks
 * both what the popup shows and what it reports. Days on the calendar are tapped by coordinates
 * worked out from the month's first weekday. The tests therefore rely on the calendar being laid
 * out 700 by 600 with 100-pixel cells and a Sunday-first week.
 */
package com.drarezo.search.popupwindows;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.branoro.ConnectApplication;
import com.haibin.calendarview.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The search filter popups: the date range chosen on the calendar, and the choice between the
 * local and the roaming (server) messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class SearchFilterPopTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // A fresh activity for each test, so no popup state carries over.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Taps a day of the month the calendar shows, as a finger would. */
    private static void tapDay(CalendarView calendar, int year, int month, int day) {
        // 700 pixels split into 7 columns of 100. The y arithmetic assumes 100-pixel rows starting
        // at the view's top edge.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 600);
        Calendar first = Calendar.getInstance();
        // clear() drops the time fields and the milliseconds left from now, so only the date set
        // next counts.
        first.clear();
        first.set(year, month - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday. A month that starts on a Wednesday (4) puts day 3 in cell
        // 4-1+3-1 = 5, that is column 5 of row 0, tapped at x 550, y 50.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        float x = (cell % 7 + 0.5f) * 100;
        float y = (cell / 7 + 0.5f) * 100;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart read as a tap, not a drag.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Month is 1-based, as in the popup's text, and the default time zone is used, so the expected
     * values match what the popup reports on the same machine.
     */
    private static long millis(int year, int month, int day, int h, int m, int s, int ms) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, h, m, s);
        c.set(Calendar.MILLISECOND, ms);
        return c.getTimeInMillis();
    }

    @Test
    public void datePopGivesTheWholeDaysFromStartToEnd() {
        ChooseDatePop pop = new ChooseDatePop(activity);
        List<long[]> confirmed = new ArrayList<>();
        pop.setOnPopClickListener((start, end) -> confirmed.add(new long[]{start, end}));
        // Lets the work the popup posted while opening run before anything is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // the month before the current one: every day of it may be picked
        pop.im_arrow_left.performClick();
        Calendar shown = Calendar.getInstance();
        // Adding -1 to the month rolls January back to December of the year before, the same way
        // the popup's left arrow is expected to go.
        shown.add(Calendar.MONTH, -1);
        int year = shown.get(Calendar.YEAR);
        int month = shown.get(Calendar.MONTH) + 1;
        // The month label is year-month, with no zero padding.
        assertEquals(year + "-" + month, pop.tv_date_month.getText().toString());

        // The first tap fills the begin day and the second the end day, as the two assertions
        // after them check.
        tapDay(pop.date_picker_view, year, month, 3);
        tapDay(pop.date_picker_view, year, month, 10);
        assertEquals(year + "-" + month + "-3", pop.tv_begin_time.getText().toString());
        assertEquals(year + "-" + month + "-10", pop.tv_end_time.getText().toString());

        pop.tv_confirm_right.performClick();
        assertEquals(1, confirmed.size());
        // The start is 00:00:00.000 of the first day and the end 23:59:59.999 of the last, so
        // choosing the 3rd to the 10th covers eight whole days.
        assertEquals(millis(year, month, 3, 0, 0, 0, 0), confirmed.get(0)[0]);
        assertEquals(millis(year, month, 10, 23, 59, 59, 999), confirmed.get(0)[1]);
    }

    @Test
    public void datePopWithoutEndConfirmsNothingAndUnlimitedStartIsZero() {
        ChooseDatePop pop = new ChooseDatePop(activity);
        List<long[]> confirmed = new ArrayList<>();
        pop.setOnPopClickListener((start, end) -> confirmed.add(new long[]{start, end}));
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;

        // Only a start is chosen, so confirming must not reach the listener.
        tapDay(pop.date_picker_view, year, month, 1);
        pop.tv_confirm_right.performClick();
        assertEquals(0, confirmed.size());

        // a day after today can't be the end
        pop.layout_end.performClick();
        // Guarded because on the last day of the month no later day is shown in this month.
        if (today.get(Calendar.DAY_OF_MONTH) < today.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            tapDay(pop.date_picker_view, year, month, today.get(Calendar.DAY_OF_MONTH) + 1);
            assertEquals("", pop.tv_end_time.getText().toString());
        }
        // Today itself is accepted as the end.
        tapDay(pop.date_picker_view, year, month, today.get(Calendar.DAY_OF_MONTH));
        pop.layout_start.performClick();
        // With the unlimited box checked the reported start is 0, whatever start day was tapped
        // earlier.
        pop.cb_unlimite.setChecked(true);
        pop.tv_confirm_right.performClick();
        assertEquals(1, confirmed.size());
        assertEquals(0, confirmed.get(0)[0]);
        assertEquals(millis(year, month, today.get(Calendar.DAY_OF_MONTH), 23, 59, 59, 999), confirmed.get(0)[1]);
    }

    @Test
    public void roamPopTellsLocalOrRoamingAndCancel() {
        ChooseRoamPop pop = new ChooseRoamPop(activity);
        List<String> clicks = new ArrayList<>();
        pop.setOnPopItemClick(new ChooseRoamPop.OnPopItemClick() {
            @Override
            public void onItemClick(int type) {
                clicks.add("item " + type);
            }

            @Override
            public void onCancelClick() {
                clicks.add("cancel");
            }
        });
        pop.findViewById(com.branoro.connect.R.id.tv_roam).performClick();
        pop.findViewById(com.branoro.connect.R.id.tv_local).performClick();
        pop.findViewById(com.branoro.wrap.R.id.tv_cancel).performClick();
        // Roaming reports type 1 and local type 0. The order in the list shows each click is
        // reported as it happens.
        assertEquals(List.of("item 1", "item 0", "cancel"), clicks);
    }
}
