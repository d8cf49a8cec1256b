/*
 * Formats epoch milliseconds as text in the default locale and time zone. It gives either a full
 * timestamp or a list-style message time whose detail shrinks as the message gets older.
 */
package com.drarezo.util;

import android.content.Context;

import com.branoro.wrap.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formats of the app.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /** "2024-03-05 14:07:09". */
    public static String formatDateToYMDHMS(long time) {
        // SimpleDateFormat isn't thread-safe, so each call builds its own formatter rather than
        // sharing one.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * A message time as a list shows it: "14:07" today, "Yesterday 14:07", "03-05 14:07" earlier
     * this year, "2023-03-05" in earlier years.
     */
    public static String transformMessageTime2(Context context, long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Date date = new Date(time);
        // The year test comes first, so a message from 31 December seen on 1 January shows its
        // full date, not "Yesterday".
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        }
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        // This is the difference in day of year within the same year. A time later today's date
        // gives a negative value, which falls through to the MM-dd form.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return hm;
        } else if (days == 1) {
            return context.getString(R.string.mc_time_yesterday) + " " + hm;
        }
        return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date) + " " + hm;
    }
}
