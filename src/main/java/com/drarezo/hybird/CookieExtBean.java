package com.drarezo.hybird;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.drarezo.log.MLog;
import com.drarezo.util.BuildConfigHelper;

import java.io.File;

/**
 * The web pages' cookies and caches: the sign-on cookie MUC login hands to the pages, and a full
 * wipe of what WebViews keep (cookies, storage, the HTTP cache folders).
 */
public final class CookieExtBean {
    private CookieExtBean() {
    }

    /**
     * Sets name=value for the app's base host (called by MucCoreImpl after login).
     */
    public static void setCookie(String name, String value) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setCookie(BuildConfigHelper.baseHost(), name + "=" + value);
        manager.flush();
    }

    public static void forceClearWebViewCache(Context context) {
        try {
            CookieManager manager = CookieManager.getInstance();
            manager.removeAllCookies(null);
            manager.flush();
            WebStorage.getInstance().deleteAllData();
            WebView webView = new WebView(context.getApplicationContext());
            webView.clearCache(true);
            webView.destroy();
        } catch (RuntimeException e) {
            // no WebView on this device (or it is being updated): only its folders are left
            MLog.e(e);
        }
        deleteDir(new File(context.getApplicationInfo().dataDir, "app_webview"));
        deleteDir(new File(context.getCacheDir(), "WebView"));
    }

    private static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }
}
