/*
 * The push code logs through this interface, so the logging backend can be swapped. Each of the
 * five levels has a message form and a message-plus-Throwable form.
 */
package com.drarezo.push.core;

/**
 * Where the push code writes its log lines (d/e/i/v/w as in android.util.Log).
 */
public interface LogPrinter {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void v(String tag, String msg);

    void w(String tag, String msg);

    void d(String tag, String msg, Throwable throwable);

    void e(String tag, String msg, Throwable throwable);

    void i(String tag, String msg, Throwable throwable);

    void v(String tag, String msg, Throwable throwable);

    void w(String tag, String msg, Throwable throwable);

    /**
     * Only the warning level also has a form that takes a Throwable with no message.
     */
    void w(String tag, Throwable throwable);
}
