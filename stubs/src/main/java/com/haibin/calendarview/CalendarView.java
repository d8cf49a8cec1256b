/*
 * Stand-in for haibin CalendarView (com.haibin:calendarview, not served): a month grid of days
 * (weeks from Sunday) drawn as text. A tap picks a day of the shown month within the range that
 * the intercept listener lets through; the arrows' scrollToPre/scrollToNext change the month
 * within the range. Only the members the app calls.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CalendarView extends View {
    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private int minKey = 19000101;
    private int maxKey = 29991231;
    private int year;
    private int month;
    private Calendar selected;
    private OnCalendarInterceptListener interceptListener;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener selectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        year = curYear;
        month = curMonth;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    /**
     * One day is picked at a time (the only mode of this stand-in).
     */
    public void setSelectSingleMode() {
        selected = null;
        invalidate();
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minKey = minYear * 10000 + minMonth * 100 + minDay;
        maxKey = maxYear * 10000 + maxMonth * 100 + maxDay;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void scrollToCurrent() {
        showMonth(curYear, curMonth);
    }

    public void scrollToPre(boolean smooth) {
        int y = month == 1 ? year - 1 : year;
        int m = month == 1 ? 12 : month - 1;
        if (y * 100 + m >= minKey / 100) {
            showMonth(y, m);
        }
    }

    public void scrollToNext(boolean smooth) {
        int y = month == 12 ? year + 1 : year;
        int m = month == 12 ? 1 : month + 1;
        if (y * 100 + m <= maxKey / 100) {
            showMonth(y, m);
        }
    }

    private void showMonth(int y, int m) {
        boolean changed = y != year || m != month;
        year = y;
        month = m;
        invalidate();
        if (changed && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    private int firstWeekday() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * Picks a day of the shown month as a tap on it would: out of the range it is reported as
     * such, an intercepted day is refused, any other becomes the selection.
     */
    void pick(int day) {
        Calendar calendar = new Calendar(year, month, day);
        if (calendar.key() < minKey || calendar.key() > maxKey) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        selected = calendar;
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(calendar, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int column = (int) (event.getX() * 7 / getWidth());
        int row = (int) (event.getY() * 6 / getHeight());
        int day = row * 7 + column - firstWeekday() + 1;
        if (day >= 1 && day <= daysInMonth()) {
            pick(day);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 6f;
        int first = firstWeekday();
        for (int day = 1; day <= daysInMonth(); day++) {
            int cell = first + day - 1;
            float x = (cell % 7 + 0.5f) * cellW;
            float y = (cell / 7 + 0.5f) * cellH;
            int key = year * 10000 + month * 100 + day;
            boolean isSelected = selected != null && selected.key() == key;
            if (isSelected) {
                paint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
                canvas.drawCircle(x, y, Math.min(cellW, cellH) * 0.4f, paint);
            }
            paint.setColor(isSelected ? Color.WHITE : key < minKey || key > maxKey ? Color.LTGRAY : Color.DKGRAY);
            canvas.drawText(String.valueOf(day), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
