/*
 * Static hooks, each marked @McAspect, for audio-video chat events; the working logic ties the
 * meeting float state from NoticeManager to a notice fetched from ChatNoticeApi when the app
 * returns to the foreground.
 */
package com.branoro.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.log.MLog;
import com.drarezo.meeting.model.NoticeInfo;
import com.drarezo.meeting.utils.NoticeManager;

import app.core.meeting.api.ChatNoticeApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AvChatUtil {

    public static boolean isAVChatShow() {
        return false;
    }


    public static boolean isFloatHidden() {
        // True when NoticeManager reports the float as not showing.
        return !NoticeManager.isShowFloat();
    }

    @McAspect
    public static void init(Context cx) {

    }


    @McAspect
    public static void create(String str, String[] rooms, int type, int b) {

    }

    @McAspect
    public static void join(String str, String str2, String[] str3, int i, int b) {
    }

    @McAspect
    public static void joinByGroupTop(Activity activity, String groupId, String snsId, int chatType) {

    }

    @McAspect
    public static void logout() {
    }


    @McAspect
    public static void saveOrCleanSid(String sid) {

    }

    @McAspect
    public static void onAppForeground(String activityName, long backgroundMillis) {
        // Fetches the notice only while the float is hidden; the request runs on the io scheduler,
        // the result is handled on the main thread, and errors go to MLog.e.
        if (isFloatHidden()) {
            ChatNoticeApi.getNotice()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Continues only for a successful result whose data carries a non-empty
                        // extra string, which is then parsed as NoticeInfo JSON.
                        if (result.success() && result.getData() != null && !TextUtils.isEmpty(result.getData().getExtra())) {
                            String extra = result.getData().getExtra();
                            // Checked again because the float may have appeared while the request
                            // was in flight; if the float is showing, the notice is left
                            // unhandled.
                            if (isFloatHidden()) {
                                NoticeManager.handleUserInMeeting(new Gson().fromJson(extra, NoticeInfo.class));
                            }
                        }
                    }, MLog::e);
        }
    }

    @McAspect
    public static void checkFloatPermiss(Context cx) {

    }
}
