/*
 * One instance on the application context fetches module data from the MAP client on IO threads
 * and keeps ModuleDao in step with it. An install runs update, then install. install streams the
 * download to a zip beside the module folder, replaces the folder with the unpacked entries and
 * writes the version file last. installedVersion reads that file back, so it decides both isExits
 * and isUpdatable. update reports progress and failure only through EventBus.
 */
package com.branoro.map.sdk.bean;

import android.annotation.SuppressLint;
import android.content.Context;

import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.model.WithCardInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * The user's modules: loads them from the MAP server into the local module table, and downloads
 * and unpacks an H5 module's package into its folder (URL.getModulePath), telling the progress
 * through RefreshModuleProgressEvent (6 waiting, 5 downloading with percent, 2 installing,
 * 3 done, 1 failed).
 */
public class ModuleBean {
    public static final int STATE_FAILED = 1;
    public static final int STATE_INSTALLING = 2;
    public static final int STATE_DONE = 3;
    public static final int STATE_DOWNLOADING = 5;
    public static final int STATE_WAITING = 6;
    /** The installed version, written in the module's folder once it is unpacked. */
    private static final String VERSION_FILE = ".version";

    /**
     * getInstance passes only the application context, so holding this instance statically keeps
     * no screen alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static ModuleBean instance;
    private final Context context;

    public static synchronized ModuleBean getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleBean(context.getApplicationContext());
        }
        return instance;
    }

    private ModuleBean(Context context) {
        this.context = context;
    }

    public void getWidgetsWithCardInfo() {
        getWidgetsWithCardInfo(new WithCardInfo());
    }

    /**
     * Loads the user's modules and stores them; then posts MdEvent.RefreshModuleEvent with the
     * given info, so the page that asked reloads. A failed load posts nothing.
     */
    @SuppressLint("CheckResult")
    public void getWidgetsWithCardInfo(WithCardInfo withCardInfo) {
        // Runs on an IO thread with no observeOn, so the database write and the event post both
        // happen off the main thread.
        MapSDK.provideMapRestClient(context).getWidgets()
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isSuccess() && result.getData() != null) {
                        // If replaceAll throws inside this consumer, RxJava routes the exception
                        // to the error handler MLog::e, and no event is posted.
                        ModuleDao.getInstance(context).replaceAll(result.getData());
                        EventBus.getDefault().post(new MdEvent.RefreshModuleEvent(withCardInfo));
                    } else {
                        MLog.w("getWidgets failed: " + result.getCode() + " " + result.getMsg());
                    }
                }, MLog::e);
    }

    /**
     * One module from the server, stored locally, with isUpdatable set when an older version of
     * it is installed.
     */
    public Observable<Result<ModuleInfo>> getWidget(String identifier) {
        // No scheduler is set, so the caller picks the threads; the local save happens as each
        // result passes, before the subscriber sees it.
        return MapSDK.provideMapRestClient(context).getWidget(identifier)
                .doOnNext(result -> {
                    ModuleInfo module = result.getData();
                    if (result.isSuccess() && module != null) {
                        String installed = installedVersion(module);
                        // Only an installed copy with a different version text counts as
                        // updatable: installed "1.2" against server "1.3" gives true, and no
                        // version file gives false.
                        module.setUpdatable(installed != null && !installed.equals(module.getVersion()));
                        ModuleDao.getInstance(context).save(module);
                    }
                });
    }

    /**
     * Whether the module is there to open: its package is installed (any version), or it has no
     * package to install (only an H5 module, modType 0, has one; a foreign URL opens as it is).
     */
    public boolean isExits(ModuleInfo module) {
        // A module of modType 1 returns true without touching the disk; modType 0 needs the
        // version file that install writes at its end.
        return module.getModType() != 0 || installedVersion(module) != null;
    }

    /** Marks the module as the user's favourite, on the server and locally. */
    @SuppressLint("CheckResult")
    public void addFavorite2(ModuleInfo module) {
        MapSDK.provideMapRestClient(context).addFavorite(module.getIdentifier())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        // The flag changes on the object the caller passed, and only after the
                        // server reported success.
                        module.setFavorite(true);
                        ModuleDao.getInstance(context).save(module);
                    }
                }, MLog::e);
    }

    /** Downloads and installs the module's package, telling the progress by events. */
    @SuppressLint("CheckResult")
    public void update(ModuleInfo module) {
        if (module == null) {
            return;
        }
        String identifier = module.getIdentifier();
        // Posted on the calling thread before the download is subscribed.
        progress(identifier, STATE_WAITING, 0);
        MapSDK.provideMapRestClient(context).download(module.getDownloadUrl())
                .subscribeOn(Schedulers.io())
                .subscribe(body -> {
                    // install runs on the IO thread; an IOException from it goes to the error
                    // consumer, which posts FAILED and RefreshModuleFailEvent.
                    install(module, body);
                    module.setUpdatable(false);
                    progress(identifier, STATE_DONE, 100);
                }, throwable -> {
                    MLog.e(throwable);
                    progress(identifier, STATE_FAILED, 0);
                    EventBus.getDefault().post(new RefreshModuleFailEvent(module));
                });
    }

    private void install(ModuleInfo module, ResponseBody body) throws IOException {
        String identifier = module.getIdentifier();
        File dir = new File(URL.getModulePath(identifier));
        // The zip lies beside the module folder, not inside it, so deleting the folder before
        // unpacking leaves the zip in place.
        File tmp = new File(dir.getParentFile(), identifier + ".zip");
        dir.getParentFile().mkdirs();
        // OkHttp gives -1 when the size is unknown, and the percent then stays 0 for the whole
        // download.
        long total = body.contentLength();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // done is a long, so done * 100 cannot overflow; 4096 of 16384 bytes gives 25. An
                // event is posted only when the whole percent changes, so a download sends at most
                // 101 of them.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress(identifier, STATE_DOWNLOADING, percent);
                }
            }
        }
        progress(identifier, STATE_INSTALLING, 100);
        // The old install, version file included, is removed first, so files dropped from the new
        // package do not linger.
        deleteAll(dir);
        dir.mkdirs();
        // The trailing separator stops a sibling folder whose name begins with the same identifier
        // from passing the prefix check.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(tmp))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                // An entry such as "../x" resolves outside the module folder and aborts the
                // install with an IOException.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } finally {
            // The zip is removed whether unpacking worked or threw.
            tmp.delete();
        }
        // Written last, so the version file exists only after every entry was unpacked.
        try (OutputStream out = new FileOutputStream(new File(dir, VERSION_FILE))) {
            out.write(String.valueOf(module.getVersion()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns null when no package was installed or reading failed; the text is compared as it is,
     * without parsing version numbers.
     */
    private String installedVersion(ModuleInfo module) {
        File file = new File(URL.getModulePath(module.getIdentifier()), VERSION_FILE);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new java.io.FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = in.read(bytes);
            return new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Goes depth first, because File.delete removes only empty folders; a missing path lists as
     * null and its delete does nothing.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Posts on the thread that calls it: the caller's for WAITING, the IO thread during download
     * and install.
     */
    private static void progress(String identifier, int state, int progress) {
        EventBus.getDefault().post(new RefreshModuleProgressEvent(identifier, state, progress));
    }
}
