package app.message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Callbacks waiting for the answers of file-socket requests, by the request's sq.
 */
public final class CallbackRegistry {

    private static final Map<Integer, ResponseCallback<?>> CALLBACKS = new ConcurrentHashMap<>();

    private CallbackRegistry() {
    }

    public static void putCallback(int sq, ResponseCallback<?> callback) {
        CALLBACKS.put(sq, callback);
    }

    /**
     * Removes and returns the callback waiting for sq (null when none waits).
     */
    @SuppressWarnings("unchecked")
    public static <T> ResponseCallback<T> takeCallback(int sq) {
        return (ResponseCallback<T>) CALLBACKS.remove(sq);
    }
}
