package com.branoro.bean;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.drarezo.sysconfig.SysConfigLiveData;
import com.google.gson.JsonObject;

import java.util.Map;

import app.core.config.ConfigStore;

/**
 * What the app lets its users do and show: the build's own switches (bool resources), and the
 * access the server gives (the "app_access" entry of the server configuration: group creation,
 * watermarks). Observers hear of each change of the server configuration while their lifecycle
 * lasts.
 */
public final class UserAppAccess {
    private static final String CODE = "app_access";

    private UserAppAccess() {
    }

    public interface Observer {
        void refreshAccess();
    }

    /**
     * Calls the observer now and on each change of the access, until the lifecycle is destroyed.
     */
    public static void addObserver(Lifecycle lifecycle, Observer observer) {
        SysConfigLiveData configs = ConfigStore.get();
        androidx.lifecycle.Observer<Map<String, ? extends JsonObject>> onChange = value -> observer.refreshAccess();
        configs.observeForever(onChange);
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                configs.removeObserver(onChange);
            }
        });
    }

    /**
     * A switch of the build (a bool resource).
     */
    public static boolean getLocalAccessBool(Context context, int boolRes) {
        return context.getResources().getBoolean(boolRes);
    }

    public static boolean hasGroupAccess() {
        return access("group", true);
    }

    public static boolean hasGroupWithDepartAccess() {
        return access("groupWithDepart", false);
    }

    public static boolean hasBGWaterMark() {
        return access("bgWaterMark", false);
    }

    public static boolean hasImageWaterMark() {
        return access("imageWaterMark", false);
    }

    public static boolean hasOrgWaterMark() {
        return access("orgWaterMark", false);
    }

    public static boolean hasDOCWaterMark() {
        return access("docWaterMark", false);
    }

    private static boolean access(String key, boolean defValue) {
        String value = ConfigStore.get().getConfigValue(CODE, key);
        return value == null ? defValue : "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
