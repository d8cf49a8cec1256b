package com.melletix.k9.mail;

/**
 * Told about each message while a folder loads a list of them.
 */
public interface MessageRetrievalListener<T extends Message> {
    void messageStarted(String uid, int number, int ofTotal);

    void messageFinished(T message, int number, int ofTotal);
}
