package com.branoro.utils;

import com.drarezo.MsmHelper;
import com.drarezo.base.BaseApplication;
import com.drarezo.log.MLog;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Chat helpers for files: the text of a text file, read off the main thread.
 */
public final class ChatUtil {

    private ChatUtil() {
    }

    public interface TxtCallback {
        void onResult(String text);

        void onError();
    }

    /**
     * Reads the file as UTF-8 text and hands it to the callback on the main thread (onError when it
     * can't be read); with decrypt, the app's encrypted file is decrypted beside it first.
     */
    public static void displayText(String path, TxtCallback callback, boolean decrypt) {
        Observable<String> plain = decrypt
                ? MsmHelper.decryptFile(BaseApplication.getInstance(), path, path + ".plain")
                : Observable.just(path);
        plain.map(p -> {
                    try {
                        return FileUtils.readFileToString(new File(p), StandardCharsets.UTF_8);
                    } finally {
                        if (decrypt) {
                            FileUtils.deleteQuietly(new File(path + ".plain"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResult, e -> {
                    MLog.e(e);
                    callback.onError();
                });
    }
}
