/*
 * A popup for picking a date range on a calendar, returning the start and end as epoch
 * milliseconds through OnPopClickListener when the user confirms. The constructor inflates the
 * layout and then calls initView, initMiddleText and initCalendarView, in that order. The start
 * and end tabs set isChooseEnd, and that flag decides which bound the next tapped day fills. The
 * calendar listener writes beginTime and endTime. The checkbox listener and the confirm button
 * read and reset those same two fields.
 */
package com.drarezo.search.popupwindows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.drarezo.util.ToastUtils;
import com.branoro.connect.R;

import app.core.util.date.DateFormatUtils;

import razerdp.basepopup.BasePopupWindow;

public class ChooseDatePop extends BasePopupWindow {
    public TextView tv_cancel_left;
    public TextView tv_confirm_right;

    public TextView tv_begin_time;
    public LinearLayout layout_start;
    public LinearLayout layout_end;
    public TextView tv_end_time;
    public ImageView im_divide;
    public TextView tv_date_month;
    public ImageView im_arrow_left;
    public ImageView im_arrow_right;
    public CheckBox cb_unlimite;
    public CalendarView date_picker_view;

    /**
     * 0 means "not chosen"; beginTime is also forced to 0 when the unlimited checkbox is ticked,
     * and confirm only rejects a zero endTime.
     */
    public Long beginTime = 0L;
    public Long endTime = 0L;


    public ChooseDatePop(Context context) {
        super(context);
        setContentView(R.layout.p_search_pop_choose_date);
        // initView must run first, because the two following methods dereference the view fields
        // it assigns.
        initView();
        initMiddleText();
        initCalendarView();
    }

    private void initCalendarView() {
        im_arrow_left.setOnClickListener(v -> date_picker_view.scrollToPre(true));
        im_arrow_right.setOnClickListener(v -> date_picker_view.scrollToNext(true));
        date_picker_view.setSelectSingleMode();
        // Selectable days run from the first day of 1974 up to and including today.
        date_picker_view.setRange(1974, 1, 1, date_picker_view.getCurYear(), date_picker_view.getCurMonth(), date_picker_view.getCurDay());
        // Posted so the scroll runs later on the UI thread, after the calendar has been attached
        // and laid out.
        date_picker_view.post(new Runnable() {
            @Override
            public void run() {
                date_picker_view.scrollToCurrent();
            }
        });
        date_picker_view.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                // Days whose timestamp is after the current instant are intercepted, so they
                // cannot be picked.
                return calendar.getTimeInMillis() > System.currentTimeMillis();
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

            }
        });
        // The label shows an unpadded year-month. The right arrow stays enabled only while the
        // shown month is before the current one. If today is in month 5 of year Y, month 4 of Y
        // enables it, month 5 of Y disables it, and any month of Y-1 enables it. The left arrow is
        // always enabled.
        date_picker_view.setOnMonthChangeListener((year, month) -> {
            tv_date_month.setText(year + "-" + month);

            java.util.Calendar current = java.util.Calendar.getInstance();
            final int calendarMonth = current.get(java.util.Calendar.MONTH) + 1;
            final int calendarYear = current.get(java.util.Calendar.YEAR);
            if (calendarYear >= year && (calendarYear != year || month < calendarMonth)) {
                im_arrow_right.setEnabled(true);
                im_arrow_left.setEnabled(true);
            } else {
                im_arrow_right.setEnabled(false);
                im_arrow_left.setEnabled(true);
            }
        });
        date_picker_view.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Only user taps count; selections made by the calendar itself are ignored.
                if (!isClick) return;
                if (isChooseEnd) {
                    String chooseDate = calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay();
                    tv_end_time.setText(chooseDate);

                    // The end bound is set to the last millisecond of the chosen day,
                    // 23:59:59.999, so the whole day is inside the range.
                    java.util.Calendar start = java.util.Calendar.getInstance();
                    start.set(java.util.Calendar.YEAR, calendar.getYear());
                    // The calendar library numbers months from 1, and java.util.Calendar numbers
                    // them from 0, hence the -1.
                    start.set(java.util.Calendar.MONTH, calendar.getMonth() - 1);
                    start.set(java.util.Calendar.DAY_OF_MONTH, calendar.getDay());
                    start.set(java.util.Calendar.HOUR_OF_DAY, 23);
                    start.set(java.util.Calendar.MINUTE, 59);
                    start.set(java.util.Calendar.SECOND, 59);
                    start.set(java.util.Calendar.MILLISECOND, 999);

                    endTime = start.getTimeInMillis();

                } else {
                    String chooseDate = calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay();
                    // This must come before setText. Unchecking fires the checkbox listener, which
                    // blanks the start label, so the date written next would be lost if the order
                    // were swapped.
                    cb_unlimite.setChecked(false);
                    tv_begin_time.setText(chooseDate);

                    java.util.Calendar select = java.util.Calendar.getInstance();
                    select.set(java.util.Calendar.YEAR, calendar.getYear());
                    select.set(java.util.Calendar.MONTH, calendar.getMonth() - 1);
                    select.set(java.util.Calendar.DAY_OF_MONTH, calendar.getDay());
                    // The start bound is midnight, 00:00:00.000, of the chosen day.
                    select.set(java.util.Calendar.HOUR_OF_DAY, 0);
                    select.set(java.util.Calendar.MINUTE, 0);
                    select.set(java.util.Calendar.SECOND, 0);
                    select.set(java.util.Calendar.MILLISECOND, 0);
                    beginTime = select.getTimeInMillis();

                    // This runs the end tab's click listener, which sets isChooseEnd, so the next
                    // tap fills the end date.
                    layout_end.performClick();
                }
            }
        });
    }

    /**
     * false means a tapped day sets beginTime; true means it sets endTime.
     */
    public boolean isChooseEnd = false;
    public boolean isFirst = true;

    private void initMiddleText() {

        // Called from the constructor while both times are still 0, so both labels start empty.
        String bgTime = beginTime > 0 ? DateFormatUtils.formatDate(beginTime) : "";
        String endTe = endTime > 0 ? DateFormatUtils.formatDate(endTime) : "";

        java.util.Calendar date = java.util.Calendar.getInstance();
        // The current month, in the same unpadded year-month form the month listener writes.
        String temp = date.get(java.util.Calendar.YEAR) + "-" + (date.get(java.util.Calendar.MONTH) + 1);
        // The calendar opens on the current month, and nothing after it is selectable, so there is
        // no next month to go to.
        im_arrow_right.setEnabled(false);//初始化
        tv_date_month.setText(temp);
        tv_begin_time.setText(TextUtils.isEmpty(bgTime) ? "" : bgTime);
        tv_end_time.setText(TextUtils.isEmpty(endTe) ? "" : endTe);

        // Starts on the start tab, matching isChooseEnd being false.
        layout_start.setSelected(true);
        layout_end.setSelected(false);
        im_divide.setSelected(false);
        layout_start.setOnClickListener((view) -> {
            layout_start.setSelected(true);
            layout_end.setSelected(false);
            im_divide.setSelected(false);
            cb_unlimite.setVisibility(View.VISIBLE);
            isChooseEnd = false;
        });
        layout_end.setOnClickListener((view) -> {
            layout_start.setSelected(false);
            layout_end.setSelected(true);
            im_divide.setSelected(true);
            // The unlimited option applies only to the start bound, so it is hidden while the end
            // is chosen.
            cb_unlimite.setVisibility(View.GONE);
            isChooseEnd = true;
        });
        cb_unlimite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking shows the unlimited text and clears beginTime. Unticking only clears the
                // label; beginTime keeps whatever value it has.
                if (isChecked) { //这里对状态进行判断
                    tv_begin_time.setText(getContext().getResources().getString(R.string.p_search_filter_unlimited));
                    beginTime = 0L;
                } else {
                    tv_begin_time.setText("");
                }
            }
        });
    }

    /**
     * Binds every view field and wires the cancel and confirm buttons.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        tv_cancel_left = (TextView) findViewById(R.id.tv_cancel_left);
        tv_confirm_right = (TextView) findViewById(R.id.tv_confirm_right);

        layout_start = (LinearLayout) findViewById(R.id.layout_start);
        layout_end = (LinearLayout) findViewById(R.id.layout_end);
        tv_begin_time = (TextView) findViewById(R.id.tv_begin_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        im_divide = (ImageView) findViewById(R.id.im_divide);
        tv_date_month = (TextView) findViewById(R.id.tv_date_month);
        im_arrow_left = (ImageView) findViewById(R.id.im_arrow_left);
        im_arrow_right = (ImageView) findViewById(R.id.im_arrow_right);
        cb_unlimite = (CheckBox) findViewById(R.id.cb_unlimite);
        date_picker_view = (CalendarView) findViewById(R.id.date_picker_view);

        tv_cancel_left.setOnClickListener(view -> dismiss());
        tv_confirm_right.setOnClickListener(view -> {
            // A missing end blocks confirm, but a zero start is passed through as "unlimited".
            // Confirm does not dismiss the popup itself.
            if (endTime == 0L) {
                ToastUtils.showShort(getContext(), "请选择合适的时间格式。");
                return;
            }
            if (onPopClickListener != null) {
                onPopClickListener.clickConfirm(beginTime, endTime);
            }
        });
    }

    /**
     * While this is null, confirm does nothing after the endTime check.
     */
    public OnPopClickListener onPopClickListener = null;

    public void setOnPopClickListener(OnPopClickListener onPopClickListener) {
        this.onPopClickListener = onPopClickListener;
    }

    public interface OnPopClickListener {
        void clickConfirm(long start, long end);
    }
}
