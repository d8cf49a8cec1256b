package app.core.sdk.base.manager;

import android.os.StatFs;

import com.drarezo.im.api.MIMClient;

import java.io.File;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * What the file transfers need from the device: a scheduler for blocking work, string resources
 * by name, and free space.
 */
public final class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo get() {
        return INSTANCE;
    }

    public Scheduler io() {
        return Schedulers.io();
    }

    /** The id of the app's string resource of that name (0 when there is none). */
    public int stringId(String name) {
        return MIMClient.getContext().getResources().getIdentifier(name, "string", MIMClient.getContext().getPackageName());
    }

    /** Free bytes on the file system of dir. */
    public long availableSize(String dir) {
        File f = new File(dir);
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f == null ? 0 : new StatFs(f.getPath()).getAvailableBytes();
    }
}
