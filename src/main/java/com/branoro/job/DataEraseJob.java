/*
 * Wipes local app data in a WorkManager worker and reports the outcome when a data-erase request
 * is pending in the default SharedPreferences under ERASE_KEY. doWork always clears caches first.
 * Only when a request is pending does it delete app files, report completion or error through the
 * MamSdk rest client, and purge every preference except keys starting with
 * erase_data_last_session. Removing ERASE_KEY in that purge is what ends the request, and a failed
 * deletion returns retry so that WorkManager runs the job again. enqueue2 schedules the job,
 * cancelAll cancels it by tag, and restartApp relaunches the app.
 */
package com.branoro.job;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.drarezo.hybird.CookieExtBean;
import com.drarezo.im.api.MIMClient;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.util.FileUtils;
import com.drarezo.util.McPreferences;
import com.branoro.bean.ConfigBean;
import com.branoro.glide.GlideApp;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.transfer.Transfer;

import app.core.im.data.manager.CacheManager;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.Future;

public class DataEraseJob extends Worker {
    public static final String JOB_TAG   = "DataEraseJob";
    public static final String ERASE_KEY = "DataErase";

    public DataEraseJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void cancelAll() {
        WorkManager.getInstance().cancelAllWorkByTag(JOB_TAG);
    }

    /**
     * A request counts as pending when any non-empty string is stored under ERASE_KEY; doWork
     * later passes that same string to the report calls.
     */
    public static boolean hasEraseRequest(Context context) {
        return !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString(ERASE_KEY, null));
    }

    /**
     * Schedules SplashActivity on an RTC alarm 100 ms ahead and then ends the process. The random
     * request code keeps this PendingIntent from matching an earlier one. Without an AlarmManager
     * the process still exits, but nothing relaunches it.
     */
    public static void restartApp(@NonNull Context context) {
        final Intent intent = new Intent(context, SplashActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(context,
                new Random().nextInt(), intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // 100ms后重启
        }
        System.exit(0);
    }

    /**
     * The network constraint holds the job until a connection exists. JOB_TAG is the tag cancelAll
     * matches, and the returned LiveData tracks this one request's state.
     */
    public static LiveData<WorkInfo> enqueue2() {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DataEraseJob.class)
                .setConstraints(constraints)
                .addTag(JOB_TAG).build();
        WorkManager.getInstance().enqueue(request);
        return WorkManager.getInstance().getWorkInfoByIdLiveData(request.getId());
    }

    @NonNull
    @Override
    public Result doWork() {
        String eraseData = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(ERASE_KEY, null);
        boolean hasErase = !TextUtils.isEmpty(eraseData);
        // =========== 以下是真正的数据清理 START ===========
        {
            // All the cache steps share one try, so the first exception skips the rest; these
            // failures are only logged and never affect the result.
            try {
                FileUtils.deleteAllInDir(getApplicationContext().getCacheDir());
                FileUtils.deleteAllInDir(getApplicationContext().getExternalCacheDir());
                Transfer.e();
                CookieExtBean.forceClearWebViewCache(getApplicationContext());
                MIMClient.clearData();
                ServiceBean.getInstance().clearData();
                CacheManager.getInstance().clear();
                GlideApp.get(getApplicationContext()).clearDiskCache();
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        // =========== 以下是真正的数据清理 END =============
        boolean internalDelResult = false;
        boolean externalDelResult = false;
        if (hasErase) {
            try {
                // Works on the app's data directory, the parent of the cache dir, and filters by
                // entry names file or files, ignoring case. Any throwable leaves internalDelResult
                // false.
                FileUtils.deleteFilesInDirWithFilter(getApplicationContext().
                        getCacheDir().getParentFile(), pathname -> {
                    MLog.d("pathname1=" + pathname.getName());
                    return pathname.getName().equalsIgnoreCase("file") || pathname.getName().equalsIgnoreCase("files");
                });
                internalDelResult = true;
            } catch (Throwable t) {
            }
            // External data is attempted when storage is mounted or is not removable. Removable
            // storage that is absent counts as success. A null external cache dir throws inside
            // the try and counts as failure. The filter passes every entry except lib.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                try {
                    FileUtils.deleteFilesInDirWithFilter(getApplicationContext().
                            getExternalCacheDir().getParentFile(), pathname -> !"lib".equals(pathname.getName()));
                    externalDelResult = true;
                } catch (Throwable t) {
                }
            } else {
                externalDelResult = true;
            }

            // 上报杀掉文件的结果
            boolean success = true;
            StringBuilder errorMsg = new StringBuilder();
            if (!internalDelResult) {
                errorMsg.append("clear internal data error;");
                success = false;
            }
            if (!externalDelResult) {
                errorMsg.append("clear external data error;");
                success = false;
            }
            // The report waits on future.get; a failed report is only logged and does not cause a
            // retry.
            Future<com.drarezo.http.result.Result> future = success ?
                    MamSdk.restClient().dataEraseComplete(eraseData).toFuture() :
                    MamSdk.restClient().dataEraseError(eraseData, errorMsg.toString()).toFuture();
            try {
                future.get();
            } catch (Throwable e) {
                MLog.e(e);
            }
        }
        // The job succeeds when both deletions worked, or when no request was pending and only
        // caches were cleared. For example, internal true and external false gives retry, and
        // since ERASE_KEY is still set, the next run repeats every step.
        boolean isSubmitDataEraseResult = (internalDelResult && externalDelResult) || !hasErase;

        // 将数据清理标识位处理掉
        {
            if (internalDelResult && externalDelResult) {
                // 1.Shared Preference
                {
                    // 1.1 与UID强相关的SP
                    {
                        // The uid saved under erase_data_uid selects the per-user stores. The true
                        // store is cleared outright, while the false store keeps keys starting
                        // with erase_data_last_session.
                        String uid = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("erase_data_uid", "");
                        McPreferences preferences = ConfigBean.getInstance().getPreferences(uid, true);
                        preferences.clear(); // only clear own data, notice, not save erase last session status
                        preferences = ConfigBean.getInstance().getPreferences(uid, false);
                        String[] allKeys = preferences.allKeys();
                        if (allKeys != null && allKeys.length > 0) {
                            for (String key : allKeys) {
                                if (!key.startsWith("erase_data_last_session")) {
                                    preferences.remove(key);
                                }
                            }
                        }
                    }

                    // 1.2 与UID不相关的SP
                    {
                        // Each removal is its own edit, applied asynchronously through the editor
                        // rather than on the map from getAll. ERASE_KEY is removed here too, so
                        // hasEraseRequest returns false afterwards.
                        Map<String, ?> preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getAll();
                        for (Map.Entry<String, ?> entry : preference.entrySet()) {
                            if (!entry.getKey().startsWith("erase_data_last_session")) {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove(entry.getKey()).apply();
                            }
                        }
                    }
                }
            }
        }

        return isSubmitDataEraseResult ? Result.success() : Result.retry();
    }
}
