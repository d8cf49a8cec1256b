package app.core;

/**
 * Something (the Application, the organisation host) that takes exceptions the app reports
 * without crashing.
 */
public interface ExceptionReporter {
    void reportException(Throwable e);
}
