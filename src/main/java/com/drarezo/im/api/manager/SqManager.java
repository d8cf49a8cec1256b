package com.drarezo.im.api.manager;

/**
 * The sequence numbers of requests, so that an answer can be matched with its request.
 */
public interface SqManager {

    int generateSq();
}
