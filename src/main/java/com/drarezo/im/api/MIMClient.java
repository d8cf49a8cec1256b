/*
 * Holds the IM client's shared state in static fields: one settings object, the application
 * context, and a cache of managers keyed by their interface. init must run before the other calls,
 * because getContext and McPreferences rely on the context it stores. onResume compares the MUC
 * login with the stored account, updates it, and decides whether to reconnect. disconnect clears
 * the token so that a later onResume reconnects. Listeners go to ListenerRegistry and, when a
 * Lifecycle is given, to that Lifecycle as well.
 */
package com.drarezo.im.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.drarezo.im.api.listener.ImListener;
import com.drarezo.im.api.manager.MiXinManager;
import com.drarezo.im.api.manager.MmkvManager;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.manager.SqManager;
import com.drarezo.im.api.manager.UserManager;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.api.utils.ConnectUtil;
import com.drarezo.im.impl.MiXinManagerImpl;
import com.drarezo.im.impl.MmkvManagerImpl;
import com.drarezo.im.impl.NonTraceManagerImpl;
import com.drarezo.im.impl.UserManagerImpl;
import com.drarezo.util.McPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.sdk.user.UserHelper;
import app.core.sdk.internal.manager.SqGenerator;
import app.message.ImConnect;
import app.message.ListenerRegistry;

/**
 * The IM client's entry point: its settings, the signed-in account, the connection status, the
 * managers and the listener registry.
 */
public final class MIMClient {

    /**
     * The single settings object: getBuilder hands it out to be filled in, the getters read it,
     * and onResume and disconnect overwrite its account fields.
     */
    private static final MIMSdkOption OPTION = new MIMSdkOption();
    /**
     * Managers are made on first request, one per interface; ConcurrentHashMap.computeIfAbsent
     * runs createManager at most once per key, even when threads ask at the same time.
     */
    private static final Map<Class<?>, Object> MANAGERS = new ConcurrentHashMap<>();
    /**
     * Null until init runs.
     */
    private static Context context;

    private MIMClient() {
    }

    /**
     * Called once by the Application before anything else of the IM client.
     */
    public static void init(Context ctx) {
        // Only the application context is kept, so this static field never holds on to an
        // activity.
        context = ctx.getApplicationContext();
        McPreferences.init(context);
    }

    public static Context getContext() {
        return context;
    }

    public static MIMSdkOption getBuilder() {
        return OPTION;
    }

    public static String getUsername() {
        return OPTION.username;
    }

    public static String getEmpId() {
        return OPTION.empId;
    }

    public static String getAppKey() {
        return OPTION.appKey;
    }

    public static boolean isDebug() {
        return OPTION.debug;
    }

    public static StatusCode getStatus() {
        return ImConnect.getInstance().getStatus();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getManager(Class<T> type) {
        // SqManager bypasses the cache, and every call returns SqGenerator's own instance.
        if (type == SqManager.class) {
            return (T) SqGenerator.getInstance();
        }
        // The unchecked cast is correct only while createManager pairs each interface with a class
        // that implements it.
        return (T) MANAGERS.computeIfAbsent(type, MIMClient::createManager);
    }

    private static Object createManager(Class<?> type) {
        if (type == UserManager.class) {
            return new UserManagerImpl();
        } else if (type == MmkvManager.class) {
            return new MmkvManagerImpl();
        } else if (type == MiXinManager.class) {
            return new MiXinManagerImpl();
        } else if (type == NonTraceManager.class) {
            return new NonTraceManagerImpl();
        }
        // Any other type throws, and computeIfAbsent then stores nothing, so every later call for
        // that type throws again.
        throw new IllegalArgumentException("no IM manager " + type.getName());
    }

    public static void registerListener(ImListener listener) {
        registerListener(null, listener);
    }

    public static void registerListener(Lifecycle lifecycle, ImListener listener) {
        ListenerRegistry.getInstance().register(listener);
        // Without a Lifecycle the listener stays registered until its remove() is called.
        if (lifecycle != null) {
            lifecycle.addObserver(listener);
        }
    }

    public static ListenerBuilder listener(ImListener listener) {
        return new ListenerBuilder(listener);
    }

    /**
     * Signs the IM client in with the account of the MUC login: a new account or a new token
     * (re)connects; an unchanged login that is connected, or in progress, is left alone.
     */
    public static void onResume(String uid, String empId, String token) {
        // A missing uid or token changes nothing, and the current connection is left as it is.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            return;
        }
        // Both comparisons run before OPTION is overwritten. On the first call after start,
        // username is null, so newAccount is true.
        boolean newAccount = !TextUtils.equals(uid, OPTION.username);
        boolean newToken = !TextUtils.equals(token, OPTION.token);
        if (newAccount) {
            // The old account's connection is closed and the user is switched before the new
            // account is stored.
            ImConnect.getInstance().close();
            UserHelper.get().switchUser();
        }
        OPTION.username = uid;
        OPTION.empId = empId;
        OPTION.token = token;
        StatusCode status = getStatus();
        // For example, when uid and token are unchanged and the status is DISCONNECT, this
        // reconnects; any status other than UNLOGIN or DISCONNECT skips the connect. A call with
        // stored u1/t1 and new u1/t2 reconnects without close or switchUser.
        if (newAccount || newToken || StatusCode.UNLOGIN.equals(status) || StatusCode.DISCONNECT.equals(status)) {
            ConnectUtil.connect(OPTION);
        }
    }

    /**
     * Closes the connection and stops reconnecting, until the next onResume.
     */
    public static void disconnect() {
        ConnectUtil.release();
        ImConnect.getInstance().close();
        // With the token cleared, the next onResume for the same uid counts as a new token and
        // connects whatever the status.
        OPTION.token = null;
    }

    /**
     * Deletes the signed-in user's IM data: messages, sessions, teams and files.
     */
    public static void clearData() {
        UserHelper.get().clear();
    }
}
