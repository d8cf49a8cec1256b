package app.message;

/**
 * Receives the answer to a request on the file socket.
 */
public interface ResponseCallback<T> {

    void callback(T result);
}
