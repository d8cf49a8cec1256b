package com.branoro.rest.result;

import android.content.Context;

import com.drarezo.http.rx.McObserver;

import app.core.ExceptionReporter;

/**
 * An observer of the organisation server's answers: McObserver whose errors are reported to the
 * application when it takes reports (ExceptionReporter).
 */
public abstract class OrgObserver<T> extends McObserver<T> {

    public OrgObserver(Context context) {
        super(context);
    }

    @Override
    public void report(Context context, Throwable e) {
        Context app = context.getApplicationContext();
        if (app instanceof ExceptionReporter) {
            ((ExceptionReporter) app).reportException(e);
        }
    }
}
