package com.drarezo.im.api.type;

/**
 * Where a team query reads from: the local database only, the server only, or the local copy
 * with the server as fallback.
 */
public enum DataFetchType {
    LOCAL,
    REMOTE,
    LOCAL_REMOTE
}
