package com.branoro.common.sdk.util;

import com.drarezo.base.BaseApplication;

/**
 * The app's build number and where it keeps its files: the cache folder and the folders of the
 * downloaded H5 modules.
 */
public final class URL {
    /**
     * The build number (yyMMdd + a running number); the splash shows the guide once per newer build.
     */
    public static final int APP_BUILD = 230301001;

    public static final String CACHE_PATH = BaseApplication.getInstance().getFilesDir().getPath() + "/cache/";

    private static final String MODULE_PATH = BaseApplication.getInstance().getFilesDir().getPath() + "/modules/";

    private URL() {
    }

    /**
     * The folder (ending in "/") that holds the unpacked H5 module of this identifier.
     */
    public static String getModulePath(String identifier) {
        return MODULE_PATH + identifier + "/";
    }

    /**
     * The URL of the module's start page (index.html in its folder).
     */
    public static String getSDFile(String identifier) {
        return "file://" + getModulePath(identifier) + "index.html";
    }
}
