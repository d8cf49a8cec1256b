package com.drarezo.im.api.manager;

/**
 * The clock of IM records (sessions' last times, messages' local times).
 */
public final class IMTime {
    private IMTime() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
