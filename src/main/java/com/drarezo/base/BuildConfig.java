package com.drarezo.base;

/**
 * Build flags of the base library, as the build tool writes them for a debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;

    private BuildConfig() {
    }
}
