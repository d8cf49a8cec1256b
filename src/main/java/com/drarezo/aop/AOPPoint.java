package com.drarezo.aop;

/**
 * Join points that the app's aspects can attach to: loginOut runs after the MUC logout.
 */
public final class AOPPoint {
    private AOPPoint() {
    }

    public static void loginOut() {
    }
}
