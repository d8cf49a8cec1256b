/*
 * Fetches the latest version record for platform "android" and this app's key from the MAS base
 * URL on an io thread, then decides on the main thread whether it is newer than URL.APP_BUILD. The
 * answer goes to the callback and, if requested, to a download dialog; a failure goes only to the
 * log and optionally a toast.
 */
package com.drarezo.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.branoro.common.sdk.util.URL;
import com.branoro.connect.R;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.ToastUtils;

import app.core.http.client.HttpClientFactory;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the app store (MAS) for the newest version of the app and compares it with this build
 * (URL.APP_BUILD).
 */
public final class AppUpdateTask {

    /**
     * Retrofit interface for GET version/latest with platform and appKey as query parameters.
     */
    interface VersionClient {
        @GET("version/latest")
        Observable<Result<AppVersion>> latest(@Query("platform") String platform, @Query("appKey") String appKey);
    }

    /**
     * The data part of the response: the version number compared with this build, its display name
     * and its download url.
     */
    static class AppVersion {
        int versionCode;
        String versionName;
        String url;
    }

    private AppUpdateTask() {
    }

    /**
     * @param showDialog when a newer version exists, offer its download in a dialog
     * @param quiet      a failed check is only logged, else also shown as a toast
     */
    public static void checkUpdate(Context context, boolean showDialog, boolean quiet, AppCheckUpdateCallback callback) {
        // A new client is built for every check.
        new HttpClientFactory.Builder().baseUrl(BuildConfigHelper.masApi()).create(VersionClient.class)
                .latest("android", BuildConfigHelper.appKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    AppVersion version = result.getData();
                    // Only a successful result with data and a strictly greater versionCode
                    // counts; for example, server 42 against build 42 gives false.
                    boolean hasNewVersion = result.isSuccess() && version != null && version.versionCode > URL.APP_BUILD;
                    if (hasNewVersion && showDialog) {
                        // context must be able to show an AlertDialog, such as an Activity;
                        // "download" opens version.url with ACTION_VIEW.
                        new AlertDialog.Builder(context)
                                .setMessage(context.getString(R.string.p_main_update_found, version.versionName))
                                .setPositiveButton(R.string.p_main_update_download, (dialog, which) ->
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.url))))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                    // Called for every successful response, including false, and called after the
                    // dialog is shown.
                    callback.onSuccess(hasNewVersion);
                }, e -> {
                    // The callback is not called on an error.
                    MLog.e(e);
                    if (!quiet) {
                        ToastUtils.showShort(context, R.string.p_main_update_check_failed);
                    }
                });
    }
}
