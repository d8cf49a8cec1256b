package com.melletix.k9.mail.internet;

/**
 * Header names and values of the app's own.
 */
public class MimeHeader {
    /** Header that tells how a composed message relates to the one in its In-Reply-To header. */
    public static final String HEADER_REPLY_TYPE = "Reply_Type";

    public enum ReplyType {
        DRAFT, FORWARD, REPLY, REPLY_ALL
    }
}
