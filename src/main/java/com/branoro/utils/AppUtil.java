/*
 * Holds two shared RxJava schedulers, one over a fixed pool of four threads and one over a single
 * thread. It also works out this process's name and whether it is the main process, and places
 * phone calls. getProcess falls back from getProcessName to ActivityManager when the name can't be
 * read.
 */
package com.branoro.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import androidx.core.content.ContextCompat;

import com.branoro.commonui.type.ProcessType;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * App-wide threads and process facts.
 */
public final class AppUtil {
    /**
     * Created when the class loads and kept for the life of the process. At most four tasks run at
     * once, and the rest wait in the executor's queue.
     */
    private static final Scheduler APP_POOL = Schedulers.from(Executors.newFixedThreadPool(4));
    /**
     * Tasks queue behind a long-running one, so blocking work here delays all later chat work.
     */
    private static final Scheduler CHAT_POOL = Schedulers.from(Executors.newSingleThreadExecutor());

    private AppUtil() {
    }

    /** Threads for the app's background work. */
    public static Scheduler appPool() {
        return APP_POOL;
    }

    /** One thread for chat work, which runs in the order it was asked for. */
    public static Scheduler chatPool() {
        return CHAT_POOL;
    }

    /** This process's name ("com.branoro.connect", "com.branoro.connect:push", ...). */
    public static String getProcessName() {
        // Application.getProcessName exists from Android 9 (API 28). Older versions read the name
        // from procfs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return android.app.Application.getProcessName();
        }
        // cmdline holds the process name followed by a NUL byte, and the loop cuts at the first
        // NUL. A name longer than 256 bytes is truncated.
        try (FileInputStream in = new FileInputStream("/proc/" + Process.myPid() + "/cmdline")) {
            byte[] buffer = new byte[256];
            // If read returns -1, end stays 0 and the returned name is empty.
            int n = in.read(buffer);
            int end = 0;
            while (end < n && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static ProcessType getProcess(Context context) {
        String name = getProcessName();
        if (name == null) {
            // Used only when the procfs read failed: the running-process list is searched for this
            // pid.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // A name that still can't be found counts as MAIN. A name with a suffix such as :push
        // differs from the package name and gives OTHER.
        return name == null || name.equals(context.getPackageName()) ? ProcessType.MAIN : ProcessType.OTHER;
    }

    /** Calls the number straight away when the app may place calls, else opens the dialer with it. */
    public static void doCallAction(String number, Context context) {
        // ACTION_CALL needs CALL_PHONE granted at runtime. Without it, ACTION_DIAL only fills in
        // the dialer and needs no permission.
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
