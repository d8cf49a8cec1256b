package com.melletix.k9.mail;

import java.util.ArrayList;

/**
 * What a Folder.fetch is to load for each message.
 */
public class FetchProfile extends ArrayList<FetchProfile.Item> {
    public enum Item {
        /** The whole message body. */
        BODY,
        /** A body of a sane size. */
        BODY_SANE,
        /** Loaded from the Exchange gateway. */
        EXCHANGE,
        /** Fetching marks the message read on the server. */
        IS_READ
    }
}
