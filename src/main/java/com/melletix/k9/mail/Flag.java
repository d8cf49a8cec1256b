package com.melletix.k9.mail;

/**
 * The message flags the app reads and sets.
 */
public enum Flag {
    SEEN,
    FLAGGED,
    DELETED
}
